/*
 * Shows temperature entries one month per page in a ViewPager of 20000 pages. Page 19999 is the
 * current month, and a position p shows the month offset p - 19999 through newCalendar. The page
 * change listener remembers the position where a drag started and calls pagerPrev or pagerNext on
 * the newly selected fragment before refreshing its title. onPause writes the selected date back
 * into the activity intent, and Back starts the graph screen before leaving.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.TaionAdapter;

public class TaionListActivity extends BaseActivity {

	// 変数宣言
	private LinearLayout taionList;
	//カレンダーデータ
	private DbCalenderManager calenderM;
	//基礎体温データリスト
	private ArrayList<DataCalender> list_data;
	private TaionAdapter adapter;

	// 現在月を表示するページ
	private static final int PAGE_DEFAULT = 19999;
	/**
	 * PAGE_DEFAULT is one below PAGE_MAX, so there is one page after the current month and 19999
	 * before it. For example, position 19998 shows the previous month.
	 */
	private static final int PAGE_MAX = 20000;

	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Address, selection mode, location and layout id are set before super.onCreate, so the
		// base activity sees them when it builds the screen.
		addAddress(getString(R.string.page_TaionListActivity));
		setClickableSelected(true);
		location = Location.TAION;
		//レイアウトID設定
		inflateLayoutId = R.layout.seiri_list_base;
		//ベースのoncreate呼び出し
		super.onCreate(savedInstanceState);

		mPager = (ViewPager)findViewById(R.id.viewpager_main);


		//FragmentManagerを取る
		FragmentManager fm = getSupportFragmentManager();
		//PagerAdapterを生成
		TaionListPagerAdapter adapter = new TaionListPagerAdapter(fm);
		mPager.setAdapter(adapter);
		//ページ切替時のリスナーを設定
		mPager.setOnPageChangeListener(mPageChangeListener);
		mPager.setCurrentItem(PAGE_DEFAULT);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		BasePagerAdapter adapter = (BasePagerAdapter) mPager.getAdapter();
		// フラグメントを取得
		BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mPager, mPager.getCurrentItem());

		// The title is refreshed only when the current fragment already has a view. A fragment
		// without one is skipped.
		if (fragment.getView() != null) {
			// タイトルを再設定
			fragment.updateTitle();
		}
	}

	@Override
	public void onBackPressed() {
		// The graph screen is started explicitly before the normal back handling finishes this
		// activity.
		startActivity(new Intent(getApplicationContext(), TaionGraphActivity.class));
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The date currently held by the activity is stored as TARGET_YEAR, TARGET_MONTH and
		// TARGET_DAY in its own intent, so a later getIntent call sees the last selection.
		Intent oldIntent = getIntent();
		//以前選択された日時をintentに登録
		oldIntent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		oldIntent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		oldIntent.putExtra("TARGET_DAY", getDate(Calendar.DATE));

		setIntent(oldIntent);
	}

	public class TaionListPagerAdapter extends BasePagerAdapter {

		public TaionListPagerAdapter(FragmentManager fm) {
			super(fm, PAGE_MAX);
		}

		@Override
		protected BaseFragment newFragment() {
			return new TaionListFragment();
		}

		@Override
		protected Calendar getTargetCalendar(int position) {
			return newCalendar(Calendar.MONTH, position - PAGE_DEFAULT);
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		private int mScrollStartPosition = 0;

		@Override
		public void onPageSelected(int newPosition) {
			// mScrollStartPosition changes only when a drag begins. The direction is chosen by
			// comparing with it: a start at 19999 and a new position of 19998 calls pagerPrev, and
			// a higher position calls pagerNext.
			if (newPosition != mScrollStartPosition) {
				BasePagerAdapter adapter = (BasePagerAdapter) mPager.getAdapter();
				// フラグメントを取得
				BaseFragment fragment = (BaseFragment) adapter.instantiateItem(mPager, newPosition);

				if (fragment.getView() != null) {
					if (newPosition < mScrollStartPosition) {
						fragment.pagerPrev();
					} else {
						fragment.pagerNext();
					}
					// タイトルを再設定
					fragment.updateTitle();
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mScrollStartPosition = mPager.getCurrentItem();
			}
		}

	};
}
