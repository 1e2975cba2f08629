/*
 * Shows the weight graph with two tabs, pregnancy and normal, each backed by its own cached pager
 * adapter. mCurrentTabId decides which pager adapter, default page, graph adapter and full-screen
 * detail activity the inherited graph code receives. setCurrentTab stores the tab and then
 * rebuilds the pager. The pregnancy pager has 10 pages of 28 days from the maternity standard
 * date, and onResume drops it when that date has moved. The selected tab is kept across recreation
 * through the saved instance state.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * 体重グラフ画面
 *
 */
public class MaternityTaijyuGraphActivity extends TaijyuGraphActivity {

	private MaternityManager mMaternityMng;
	private DesignParam mDesign;

	/**
	 * Each adapter is created on first use for its tab and then reused. mMaternityPagerAdapter is
	 * cleared when the start date changes.
	 */
	private GraphPagerAdapter mNormalPagerAdapter;
	private GraphPagerAdapter mMaternityPagerAdapter;
	/**
	 * Holds a tab view id. It starts at 0, and because every check compares only with the normal
	 * tab id, 0 acts as the pregnancy tab.
	 */
	private int mCurrentTabId;

	/** Intent 生成 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MaternityTaijyuGraphActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.maternity_taijyu_graph;
		super.onCreate(savedInstanceState);
		mDesign = DesignParam.getInstance(this);
		mMaternityMng = new MaternityManager(this);

		findViewById(R.id.maternity_graph_tab_ninshin).setOnClickListener(this);
		findViewById(R.id.maternity_graph_tab_normal).setOnClickListener(this);
		// The pregnancy tab is drawn selected at start, matching the default of mCurrentTabId.
		findViewById(R.id.maternity_graph_tab_ninshin).setSelected(true);

		setMaternityMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A due date changed in the maternity settings moves the pregnancy pages' start date. With
		// no current child there is no date, and the pages stay as they are.
		Calendar standardDate = mMaternityMng.getMaternityStandardDate();
		if (mMaternityPagerAdapter != null && standardDate != null
				&& BaseActivity.getDiffDays(mMaternityPagerAdapter.getCalendar(0), standardDate) != 0) {
			// Cleared so that newPagerAdapter builds a new adapter from the updated date. On the
			// normal tab, it is rebuilt only when the user switches back.
			mMaternityPagerAdapter = null;
			if (mCurrentTabId != R.id.maternity_graph_tab_normal) {
				updatePagerAdapter();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVED_INSTANCE_CURRENT_TAB_ID, mCurrentTabId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to the pregnancy tab when no id was saved.
		mCurrentTabId = savedInstanceState.getInt(SAVED_INSTANCE_CURRENT_TAB_ID, R.id.maternity_graph_tab_ninshin);
		setCurrentTab(mCurrentTabId);
	}

	private static final String SAVED_INSTANCE_CURRENT_TAB_ID = "current_tab_id";

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.maternity_graph_tab_ninshin) {
			setCurrentTab(id);
		}
		else if (id == R.id.maternity_graph_tab_normal) {
			setCurrentTab(id);
		}
	}

	/**
	 * タブ切り替え
	 */
	private void setCurrentTab(int tabId) {

		// Stored before updatePagerAdapter, because newPagerAdapter, getPageDefault and
		// getGraphAdapter all branch on it.
		mCurrentTabId = tabId;
		updatePagerAdapter();

		View tabNormal = findViewById(R.id.maternity_graph_tab_normal);
		View tabNinshin = findViewById(R.id.maternity_graph_tab_ninshin);
		View bg = findViewById(R.id.maternity_graph_background);
		View line = findViewById(R.id.maternity_graph_tab_line);

		if (tabId == R.id.maternity_graph_tab_normal) {
			tabNormal.setSelected(true);
			tabNinshin.setSelected(false);
			line.setBackgroundColor(mDesign.loadTabNormalTaijyuHighLightColor());
			// On tablets the background is left as it is, and onSkinUpdate paints it white there.
			if (BaseActivity.isTablet(this)) { return; }
			bg.setBackgroundColor(mDesign.loadTabNormalTaijyuHighLightColor());
		}
		else {
			tabNormal.setSelected(false);
			tabNinshin.setSelected(true);
			line.setBackgroundColor(mDesign.loadTabNinshinTaijyuHighLightColor());
			if (BaseActivity.isTablet(this)) { return; }
			bg.setBackgroundColor(mDesign.loadTabNinshinTaijyuHighLightColor());
		}
	}

	@Override
	protected ViewPager getViewPager() {
		return (ViewPager)findViewById(R.id.maternity_graph_viewpager);
	}

	@Override
	protected GraphPagerAdapter newPagerAdapter() {
		if (mCurrentTabId == R.id.maternity_graph_tab_normal) {
			if (mNormalPagerAdapter == null) {
				mNormalPagerAdapter = new GraphPagerAdapter();
			}
			return mNormalPagerAdapter;
		}
		else {
			if (mMaternityPagerAdapter == null) {
				mMaternityPagerAdapter = new MaternityGraphPagerAdapter();
			}
			return mMaternityPagerAdapter;
		}
	}

	@Override
	protected int getPageDefault() {
		if (mCurrentTabId == R.id.maternity_graph_tab_normal) {
			return super.getPageDefault();
		}
		else {
			// Pregnancy pages open at page 0, the first 28 days from the standard date.
			return 0;
		}
	}

	@Override
	protected Class<?> getGraphDetailClass() {
		if (mCurrentTabId == R.id.maternity_graph_tab_normal) {
			return TaijyuGraph2Activity.class;
		}
		else {
			return MaternityTaijyuGraph2Activity.class;
		}
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		TextView tabNinshin = (TextView) findViewById(R.id.maternity_graph_tab_ninshin);
		setBackgroundDrawable(tabNinshin, mDesign.loadTabNinshinTaijyu());
		tabNinshin.setTextColor(mDesign.loadTabNinshinTaijyuTextColor());
		TextView tabNormal = (TextView) findViewById(R.id.maternity_graph_tab_normal);
		setBackgroundDrawable(tabNormal, mDesign.loadTabNormalTaijyu());
		tabNormal.setTextColor(mDesign.loadTabNinshinTaijyuTextColor());

		if(BaseActivity.isTablet(this)) {
			View bg = findViewById(R.id.maternity_graph_background);
			bg.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * This override and updateActionBarTitle have empty bodies, so calls to them do nothing on
	 * this screen.
	 */
	@Override
	protected void addSpace(View view) {
	}

	@Override
	protected void updateActionBarTitle(int position) {
	}

	private void hideView() {
		// Only the tablet landscape layout hides these areas. Other layouts are left untouched.
		if (BaseActivity.isTabletLandscape(this)) {
			findViewById(R.id.maternity_taijyu_graph_target_weight_layout).setVisibility(View.GONE);

			findViewById(R.id.maternity_taijyu_graph_taijyu_list_area).setVisibility(View.GONE);
		}
	}

	private void showView() {
		if (BaseActivity.isTabletLandscape(this)) {
			findViewById(R.id.maternity_taijyu_graph_target_weight_layout).setVisibility(View.VISIBLE);

			findViewById(R.id.maternity_taijyu_graph_taijyu_list_area).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar date) {
		if (mCurrentTabId == R.id.maternity_graph_tab_normal) {
			return TaijyuGraphActivity.getGraphAdapter(MaternityTaijyuGraphActivity.this, date);
		}
		else {
			// Calls the static two-argument overload below, not itself, so it does not recurse.
			return getGraphAdapter(MaternityTaijyuGraphActivity.this, date);
		}
	}

	/**
	 * グラフAdapter生成
	 */
	public static GraphView.Adapter getGraphAdapter(Context context, Calendar date) {
		return (new MaternityTaijyuGraphAdapter(context, date));
	}

	private static class MaternityTaijyuGraphAdapter extends TaijyuGraphAdapter {

		public MaternityTaijyuGraphAdapter(Context context, Calendar date) {
			super(context, date);
		}

		@Override
		protected Calendar getCalendarStart(Calendar date) {
			// Copied so that later adds do not change the caller's calendar.
			return (Calendar)date.clone();
		}

		/**
		 * 開始日の28日後を終了日とする。
		 */
		@Override
		protected Calendar getCalendarEnd(Calendar date) {
			Calendar end = (Calendar)date.clone();
			// For a start of March 1, the end is March 29.
			end.add(Calendar.DATE, 28);
			return end;
		}
	}

	/**
	 * ViewPagerAdapter
	 */
	private class MaternityGraphPagerAdapter extends GraphPagerAdapter {
		private Calendar mCalStart;

		public MaternityGraphPagerAdapter() {
			// Read once only. A later change to the date needs a new adapter, which onResume
			// handles by clearing the cached one.
			mCalStart = mMaternityMng.getMaternityStandardDate();
		}

		/**
		 * Viewの数を返す
		 */
		@Override
		public int getCount() {
			// Ten 28-day pages cover 280 days from the start date.
			return 10;
		}

		/**
		 * Viewのカレンダー取得
		 */
		@Override
		public Calendar getCalendar(int position) {
			// Cloned so mCalStart stays unchanged. Position 3 gives the start date plus 84 days.
			Calendar cal = (Calendar)mCalStart.clone();
			cal.add(Calendar.DAY_OF_MONTH, position * 28);
			return cal;
		}
	}
}
