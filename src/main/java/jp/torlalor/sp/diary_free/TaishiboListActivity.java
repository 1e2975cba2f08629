/*
 * Shows body fat records as a ViewPager of TaishiboListFragment pages, one month each, opening on
 * the last page, whose month offset is zero. Page position p maps to a calendar offset of p minus
 * PAGE_DEFAULT months. The page listener tells the newly selected fragment whether the user moved
 * back or forward and refreshes its title; back returns to the graph screen, and onPause saves the
 * held date into the intent.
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

/**
 * 体脂肪リストクラスです。
 */
public class TaishiboListActivity extends BaseActivity
{

	/** ページャのページ数 */
	private static final int PAGE_MAX = 20000;

	/** ページャのデフォルトページ */
	private static final int PAGE_DEFAULT = PAGE_MAX - 1;

	// 変数宣言
	private ArrayList<DataCalender> list_data;
	private DbCalenderManager calenderM;
	private TaionAdapter adapter;
	private LinearLayout taishiboList;
	private ViewPager mPager;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate( Bundle savedInstanceState ) {

		addAddress(getString(R.string.page_TaionListActivity));
		setClickableSelected(true);
		location = Location.TAISHIBO;

	        inflateLayoutId = R.layout.seiri_list_base;
		super.onCreate(savedInstanceState);

		mPager = (ViewPager)findViewById( R.id.viewpager_main );
		TaishiboListPagerAdapter adapter = new TaishiboListPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener( mPageChangeListener );
		mPager.setCurrentItem( PAGE_DEFAULT );
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {

		super.onWindowFocusChanged(hasFocus);

        // instantiateItem is asked for the fragment at the current page; updateTitle runs only
        // once that fragment's view exists.
        BaseFragment fragment = (BaseFragment)((BasePagerAdapter)mPager.getAdapter()).instantiateItem( mPager, mPager.getCurrentItem() );

		if ( fragment.getView() != null ) {

			fragment.updateTitle();
		}
	}

	@Override
	public void onBackPressed() {

		// The graph screen is started before the default back handling runs, so back leads to the
		// graph rather than only leaving this screen.
		startActivity( new Intent( getApplicationContext(), TaishiboGraphActivity.class ) );

		super.onBackPressed();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){

		private int mScrollStartPosition;

		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {};

		public void onPageScrollStateChanged( int state ) {

			if ( state == ViewPager.SCROLL_STATE_DRAGGING ) {

				// The page a drag starts from is recorded so onPageSelected can tell the direction
				// of the move.
				mScrollStartPosition = mPager.getCurrentItem();
	        }
		}

		public void onPageSelected( final int position ) {

			// A selection equal to the drag start does nothing; a lower page calls pagerPrev and a
			// higher one pagerNext, so dragging from 19999 to 19998 calls pagerPrev.
			if ( position != mScrollStartPosition ) {

		        BaseFragment fragment = (BaseFragment)((BasePagerAdapter)mPager.getAdapter()).instantiateItem( mPager, position );

				if ( fragment.getView() != null ) {

					if ( position < mScrollStartPosition ) {

						fragment.pagerPrev();
					} else {

						fragment.pagerNext();
					}

					fragment.updateTitle();
				}
			}

		};
	};

	public class TaishiboListPagerAdapter extends BasePagerAdapter {

		public TaishiboListPagerAdapter( FragmentManager fm ) {

			super( fm, PAGE_MAX );
		}

		@Override
		protected BaseFragment newFragment() {

			return new TaishiboListFragment();
		}

		@Override
		protected Calendar getTargetCalendar( int position ) {

			// Position 19997 gives newCalendar(Calendar.MONTH, -2), two months before the default
			// page's offset of zero.
			return newCalendar( Calendar.MONTH, position - PAGE_DEFAULT );
		}
	}

	/**
	 * 画面遷移の後処理を行います。
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// Stores the held year, month and day in this activity's intent extras so getIntent()
		// returns them later.
		Intent it = getIntent();
		it.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		it.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		it.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
		setIntent(it);
	}
}
