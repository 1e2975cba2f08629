/*
 * Shows pregnancy advice for one month at a time, with three tabs and a pager of advice images.
 * onCreate turns the maternity day count into a week count and a month index (week / 4), then
 * loads that week's advice. The arrow listener moves the week by four, reloads the advice and the
 * pager, and replays the stored tab click so the open tab follows the new month. That replay
 * depends on mNowTabViewId, which onCreate sets by clicking the default tab.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityAdviceActivity extends BaseActivity {
	/**
	 * Intent extra key whose value is one of the DEFAULT_TAB_* constants; a missing extra reads as
	 * 0, the mama tab.
	 */
	public static final String DEFAULT_TAB = "default_tab";
	public static final int DEFAULT_TAB_MAMA = 0;
	public static final int DEFAULT_TAB_BABY = 1;
	public static final int DEFAULT_TAB_LIFE = 2;

	private ViewPager mPager;
	private MaternityTopActivity.ImagePagerAdapter mAdapter;
	private MaternityManager.Advice mAdvice;
	private MaternityManager mMaternityMng;

	private int mWeekCount;
	private int mMonthCount;
	/**
	 * Id of the last clicked view, replayed after every month change.
	 */
	private int mNowTabViewId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.maternity_advice;
		super.onCreate(savedInstanceState);
		mMaternityMng = new MaternityManager(this);
		// Counts whole weeks: 100 days gives week 14 and month index 3, which is shown as month 4.
		mWeekCount = mMaternityMng.getMaternityDateCount() / 7;
		mAdvice = mMaternityMng.getAdvice(mWeekCount);

		TextView ninshinNavigation = (TextView)findViewById(R.id.maternity_advice_navigation);
		mMonthCount = mWeekCount / 4;
		// The left arrow starts hidden for month index 0.
		if (mMonthCount < 1) {
			findViewById(R.id.maternity_advice_arrow_left).setVisibility(View.GONE);
		}
		// From month 10 on (past the due date too) it opens on month 10 with no month after it, as
		// the right arrow caps it.
		if (mMonthCount > 8) {
			mWeekCount = 4*9;
			mMonthCount = mWeekCount / 4;
			findViewById(R.id.maternity_advice_arrow_right).setVisibility(View.GONE);
		}

		ninshinNavigation.setText(getString(R.string.maternity_advice_pregnant_month, mMonthCount + 1));

		// The default tab is chosen by calling the listener directly, before any listener is
		// registered, which also stores mNowTabViewId; a value outside 0 to 2 selects nothing.
		int defTab = getIntent().getIntExtra(DEFAULT_TAB, 0);
		switch (defTab) {
		case DEFAULT_TAB_MAMA:
			mAdviceTabClickListener.onClick(findViewById(R.id.maternity_advice_tab_mama));
			break;
		case DEFAULT_TAB_BABY:
			mAdviceTabClickListener.onClick(findViewById(R.id.maternity_advice_tab_baby));
			break;
		case DEFAULT_TAB_LIFE:
			mAdviceTabClickListener.onClick(findViewById(R.id.maternity_advice_tab_life));
			break;
		}

		findViewById(R.id.maternity_advice_tab_mama).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_tab_baby).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_tab_life).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_arrow_left).setOnClickListener(mNinshinNaviClickListener);
		findViewById(R.id.maternity_advice_arrow_right).setOnClickListener(mNinshinNaviClickListener);
		findViewById(R.id.maternity_advice_btn_modoru).setOnClickListener(mAdviceTabClickListener);
		mAdapter = new MaternityTopActivity.ImagePagerAdapter(this);
		mAdapter.setImageIds(mAdvice.adviceImageIds);
		mPager = (ViewPager)findViewById(R.id.maternity_advice_viewpager);
		mPager.setAdapter(mAdapter);

		setActionBarTitle(getString(R.string.maternity_advice_title), null);

		// With two or more children, their names are joined with "&" and a null name becomes the
		// default baby name; the substring drops the trailing "&". With no list or one child, the
		// name view stays as it is.
		if (sIsMonthlyAmount) {
			StringBuilder strBuf = new StringBuilder();
			ArrayList<DbMaternityChildV5Manager.Data> nameList = mMaternityMng.getCurrentMaternityChildListV5();
			if (nameList != null && nameList.size() > 1) {
				for (int i = 0; i < nameList.size(); i++) {
					String name = (nameList.get(i).name == null) ?
							getString(R.string.default_baby_name) :
							nameList.get(i).name;
					strBuf.append(name).append("&");
				}
				String babyNameText = strBuf.substring(0, strBuf.length() - 1);

		    	TextView babyNameView = (TextView)findViewById(R.id.matanity_top_name);
		    	babyNameView.setText(babyNameText);
			}
		}
	}

	/**
	 * Applies the current skin to the back button, both arrows and the advice tabs.
	 */
	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();

		DesignParam mDesignParam = DesignParam.getInstance(getApplicationContext());
		setSkinPopupButton(R.id.maternity_advice_btn_modoru);
		setSkinBackground(mDesignParam.loadNavigationImageLeft(), R.id.maternity_advice_arrow_left);
		setSkinBackground(mDesignParam.loadNavigationImageRight(), R.id.maternity_advice_arrow_right);
		setSkinTabMaternityAdvice();
	}

	private View.OnClickListener mAdviceTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button also comes through here and closes the screen, and its id is stored
			// too.
			int tabId = v.getId();
			if (tabId == R.id.maternity_advice_tab_mama
					|| tabId == R.id.maternity_advice_tab_baby
					|| tabId == R.id.maternity_advice_tab_life) {
				selectTabMaternityAdvice(tabId, mAdvice);
			} else if (tabId == R.id.maternity_advice_btn_modoru) {
				finish();
			}

			mNowTabViewId = tabId;
		}
	};

	private View.OnClickListener mNinshinNaviClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView ninshinNavigation = (TextView)findViewById(R.id.maternity_advice_navigation);
			int id = v.getId();
			if (id == R.id.maternity_advice_arrow_left) {
				// A step keeps the week's offset within its month: week 10 (month index 2) becomes
				// week 6 (index 1). Reaching index 0 resets the week to 0 and hides the left
				// arrow.
				mWeekCount -= 4;
				mMonthCount = mWeekCount / 4;
				if (mMonthCount <= 0) {
					mWeekCount = 0;
					mMonthCount = mWeekCount / 4;
					findViewById(R.id.maternity_advice_arrow_left).setVisibility(View.GONE);
				}
				findViewById(R.id.maternity_advice_arrow_right).setVisibility(View.VISIBLE);
			} else if (id == R.id.maternity_advice_arrow_right) {
				// Past index 8 the week is clamped to 36: week 35 steps to 39, is clamped to 36
				// (shown as month 10), and the right arrow is hidden.
				mWeekCount += 4;
				mMonthCount = mWeekCount / 4;
				if (mMonthCount > 8) {
					mWeekCount = 4*9;
					mMonthCount = mWeekCount / 4;
					findViewById(R.id.maternity_advice_arrow_right).setVisibility(View.GONE);
				}
				findViewById(R.id.maternity_advice_arrow_left).setVisibility(View.VISIBLE);
			}

			ninshinNavigation.setText(getString(R.string.maternity_advice_pregnant_month, mMonthCount + 1));

			// The new week's image ids go into the adapter, and the adapter is set on the pager
			// again so its pages are rebuilt from those ids.
			mAdvice = mMaternityMng.getAdvice(mWeekCount);
			mAdapter.setImageIds(mAdvice.adviceImageIds);
			mPager = (ViewPager)findViewById(R.id.maternity_advice_viewpager);
			mPager.setAdapter(mAdapter);

			// Re-renders the stored tab with the new mAdvice.
			mAdviceTabClickListener.onClick(findViewById(mNowTabViewId));
		}
	};
}
