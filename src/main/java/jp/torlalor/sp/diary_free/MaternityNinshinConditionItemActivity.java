/*
 * Shows pregnancy body-condition records as selectable star graphs and as a short list of recent
 * entries. onResume loads the saved selection from preferences, builds the checkbox list of
 * condition names, creates a ten-page ViewPager of graphs and refills the entry list. mCheckList
 * is shared by the checkbox rows, the graph pages and the preferences. Each of its five slots
 * holds a condition index or -1, and the slot number picks the line colour. Tapping a row updates
 * mCheckList and rebuilds every page. onPause writes the selection back.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MaternityNinshinConditionItemActivity extends BaseActivity {
	/**
	 * Each pager page starts STANDARD_NUMBER_OF_DAY days after the previous one and spans
	 * START_END_DIFF days; controlArrowBtn and the swipe hints treat page PAGE_MAX - 1 as the
	 * last.
	 */
	private static final int         PAGE_MAX                 = 10;
	private static final int         STANDARD_NUMBER_OF_DAY   = 28; // 28日ごと
	private static final int         START_END_DIFF           = 31; // index0から最終までの日数
	private static final int         AXIS_COUNT_X             = 8;
	private static final int         AXIS_COUNT_Y             = 6;
	/**
	 * Caps how many stored records BodyConditionListAdapter shows, not counting the extra entry
	 * row added in maternity mode.
	 */
	private static int               MAX_SET_BODY_CONDITION   = 5;
	private static final String      PREF_SELECT_CONDITION_JSON = "selectcondition.json";


	private MaternityManager         mMaternityMng;
	private DbMaternityChildV5Manager.Data   mChildData;
	private String[]                 mStrCondition;
	private int[]                    mGraphLineColor;
	protected DesignParam            mDesign;

	protected boolean                mDefaultPageSet = false; // trueの場合、現在妊娠週に当たるページに遷移する
	private ViewPager                mPager;
	private GraphPagerAdapter        mPagerAdapter;
	/**
	 * Slot-to-condition map: the value is an index into mStrCondition (and into getConditionItem),
	 * -1 means the slot is free, and the slot position selects the colour in mGraphLineColor.
	 */
	protected int[]                  mCheckList;
	/**
	 * Must equal the number of non-negative slots in mCheckList; onCheck and getConditionFromPref
	 * keep it so, and getGraphAdapters sizes its array from it.
	 */
	protected int                    mCheckCount     = 0;
	private int                      MAX_CHECK_NUM   = 5;

	ArrayList<DbMaternityConditionManager.Data> mBodyConditionList;
	BodyConditionListAdapter         mBodyConditionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets inflateLayoutId before the base onCreate runs, so the id is in place by the time
		// the base class runs.
		setInflateLayout();
		super.onCreate(savedInstanceState);
		mMaternityMng    = new MaternityManager(this);
		mChildData = mMaternityMng.getCurrentMaternityChildDataV5();
		mStrCondition = getBodyConditionText();
		mCheckList	 = new int[MAX_CHECK_NUM];
		// -1は未選択
		Arrays.fill(mCheckList, -1);
		mDesign = DesignParam.getInstance(this);
		mGraphLineColor = getBodyConditionGraphLineColor();

		setActionBarTitle(getString(R.string.maternity_body_condition_label_recode), null);
		setMaternityMenu();

		// ボタンの設定
		findViewById(R.id.maternity_health_graph_arrow_prev).setOnClickListener(this);
		findViewById(R.id.maternity_health_graph_arrow_next).setOnClickListener(this);
		findViewById(R.id.body_condition_list_more        ).setOnClickListener(this);
	}

	//inflateするlayoutのID
	protected void setInflateLayout() {
		inflateLayoutId = R.layout.maternity_ninshin_condition_item;
	}

	protected void viewSetting() {
		// 妊娠コンディションリスト表示
		LinearLayout lMaternityConditionList = (LinearLayout)findViewById(R.id.maternity_ninshin_condition_item);
		addMaternityConditionListData(lMaternityConditionList);
	}

	/**
	 * Rebuilds the rows from scratch each time, then restores checked state from mCheckList. Each
	 * clickable RelativeLayout is tagged with its condition index so onCheck can read it back and
	 * findViewWithTag can locate it.
	 */
	protected void addMaternityConditionListData(LinearLayout lMaternityConditionList) {
		LayoutInflater inflater = getLayoutInflater();
		lMaternityConditionList.removeAllViews();
		for(int i = 0; i < mStrCondition.length; i++){
			FrameLayout row = (FrameLayout)inflater.inflate(R.layout.maternity_select_condition_list_row, null);
			CheckBox check = (CheckBox) row.findViewById(R.id.maternity_select_condition_list_row_check);
			TextView text = (TextView)row.findViewById(R.id.maternity_select_condition_list_row_text);
			setBackgroundDrawable(check, mDesign.loadCheckboxImage());
			text.setText(mStrCondition[i]);
			text.setTextColor(mDesign.loadContentsTextColor());

			RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.maternity_select_condition_list_row);
			// A single-condition list takes the top-border branch because i == 0 is tested first.
			if(i == 0){ // 一番上
				setBackgroundDrawable(layout, mDesign.loadFrameBorderTopButton());
			} else if(i == mStrCondition.length - 1) { // 一番下
				setBackgroundDrawable(layout, mDesign.loadFrameBorderBottomButton());
			} else { // 中ほど
				setBackgroundDrawable(layout, mDesign.loadFrameBorderButton());
			}

			lMaternityConditionList.addView(row);
			// The checkbox ignores touches so taps reach the row layout, whose id onClick matches;
			// checked state is changed only by onCheck.
			check.setClickable(false);
			layout.setOnClickListener(this);
			layout.setTag(i);
		}

		// Colours by slot i, not by condition n, so a condition drawn in the graph and its label
		// share the same colour.
		for(int i = 0; i < mCheckList.length; i++){
			int n = mCheckList[i];
			if(n >= 0){
				View v = lMaternityConditionList.findViewWithTag(n);
				CheckBox cb = (CheckBox)v.findViewById(R.id.maternity_select_condition_list_row_check);
				TextView tv = (TextView)v.findViewById(R.id.maternity_select_condition_list_row_text);

				cb.setChecked(true);
				tv.setTextColor(mGraphLineColor[i]);
			}
		}
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		// 本具合スキンイメージ画像を設定
		setSkinKinouLabel(R.id.maternity_health_title);
		setSkinImageDrawable(mDesign.loadHeaderPrevImage(), R.id.maternity_health_graph_arrow_prev);
		setSkinImageDrawable(mDesign.loadHeaderNextImage(), R.id.maternity_health_graph_arrow_next);
		setDesign();
	}

	protected void setDesign() {
		setSkinKinouLabel(R.id.body_condition_list_label);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.maternity_select_condition_list_row) {
			onCheck(v);
			// getItemPosition returns POSITION_NONE, so this call makes the pager destroy and
			// re-instantiate its pages, re-querying data with the new selection.
			mPagerAdapter.notifyDataSetChanged();
		} else if(id == R.id.body_condition_list_more) {
			Intent i = new Intent(this, MaternityHealthListConditionActivity.class);
			startActivity(i);
		} else if(    id == R.id.maternity_health_graph_arrow_next
				   || id == R.id.maternity_health_graph_arrow_prev) {
			changePager(v.getId());
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Toggles one condition. A checked row is cleared from the slot holding it. An unchecked row
	 * takes the first free slot, but only while fewer than MAX_CHECK_NUM are selected, otherwise
	 * the tap does nothing. Example: with slots [2,-1,4,-1,-1], checking condition 7 fills slot 1
	 * and colours the label with mGraphLineColor[1].
	 */
	protected void onCheck(View v) {
		int n = (Integer)v.getTag();
		CheckBox cb = (CheckBox)v.findViewById(R.id.maternity_select_condition_list_row_check);
		TextView tv = (TextView)v.findViewById(R.id.maternity_select_condition_list_row_text);

		if(cb.isChecked()){
			for(int i = 0; i < mCheckList.length; i++){
				if(mCheckList[i] == n){
					mCheckList[i] = -1;
					cb.setChecked(false);
					tv.setTextColor(mDesign.loadContentsTextColor());
					--mCheckCount;

					break;
				}
			}
		} else {
			if(mCheckCount < MAX_CHECK_NUM){
				for(int i = 0; i < mCheckList.length; i++){
					if(mCheckList[i] < 0){
						mCheckList[i] = n;
						cb.setChecked(true);
						tv.setTextColor(mGraphLineColor[i]);

						++mCheckCount;

						break;
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		saveConditionToPref();
	}

	@Override
	public void onResume() {
		super.onResume();
		getConditionFromPref();
		viewSetting();
		graphSetting();
		updateListBodyConditon();
	}

	/**
	 * Stores slots as JSON keyed by slot number, e.g. {"0":2,"1":-1,"2":4,"3":-1,"4":-1}; commit
	 * writes synchronously before the activity is paused. A JSONException skips the write, leaving
	 * the previous value.
	 */
	private void saveConditionToPref(){
		JSONObject json = new JSONObject();
		try {
			for(int i = 0; i < mCheckList.length; i++){
				json.put("" + i, mCheckList[i]);
			}

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString(PREF_SELECT_CONDITION_JSON, json.toString()).commit();
		} catch (JSONException e) {}

	}

	/**
	 * With no saved string, mCheckList keeps its current contents, all -1 on first launch. A
	 * missing key makes getInt throw, which ends the loop at that slot.
	 */
	private void getConditionFromPref(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String data = pref.getString(PREF_SELECT_CONDITION_JSON, null);
		if(data != null){
			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(data);

				mCheckCount = 0;
				for(int i = 0; i < mCheckList.length; i++){
					mCheckList[i] = json.getInt("" + i);

					if(mCheckList[i] >= 0){
						++mCheckCount;
					}
				}
			} catch (JSONException e) { }
		};
	}

	/**
	 * Runs on every resume with a fresh adapter, so the pager returns to page 0 unless the
	 * default-page jump applies.
	 */
	private void graphSetting() {
		mPager = (ViewPager)findViewById(R.id.viewpager);
		mPagerAdapter = new GraphPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);
		mPager.setOnTouchListener(mPageTouchListener);

		// 現在妊娠週のページに飛ぶ
		if (mDefaultPageSet) {
			// Whole 28-day periods elapsed pick the page: 100 days gives page 3, shown as month 4
			// by updateGraphTitle. A result of 10 or more fails the check below and the pager
			// stays on page 0.
			int currentShokuminGraphPage = mMaternityMng.getMaternityDateCount() / STANDARD_NUMBER_OF_DAY;
			if(mPagerAdapter.getCount() > currentShokuminGraphPage) {
				mPager.setCurrentItem(currentShokuminGraphPage);
			}
		}
		updateGraphTitle();
		controlArrowBtn();
		findViewById(R.id.maternity_ninshin_condition_swipe_navi).setVisibility(View.GONE);
	}

	private void updateGraphTitle() {
		((TextView)findViewById(R.id.maternity_health_title)).
			setText(getResources().getString(R.string.maternity_ninshin_condition_pregnant_month, (mPager.getCurrentItem() + 1)));
	}

	/**
	 * Supplies one condition's star values for one page to GraphView, with x as days from the page
	 * start and y as star count scaled to 0..1.
	 */
	private class GraphAdapter implements GraphView.Adapter{
		private ArrayList<DbMaternityConditionManager.Data> mDatas;
		private ArrayList<GraphView.Data> mGraphDatas;
		private int mLineColor;
		/**
		 * Starting at -1 makes the constructor's update() add no points; setShowItemIndex then
		 * fills the list. The dummy adapter built in getGraphAdapters never gets an index, so it
		 * draws axes with no points.
		 */
		private int mShowItemIndex = -1;
		private Calendar mStartDate;

		public GraphAdapter(Calendar startDate, ArrayList<DbMaternityConditionManager.Data> datas, int lineColor) {
			mDatas = datas;
			mLineColor = lineColor;
			mStartDate = startDate;
			mGraphDatas = new ArrayList<GraphView.Data>();
			update();
		}

		public void setShowItemIndex(int showItemIndex) {
			mShowItemIndex = showItemIndex;
			update();
		}

		@Override
		public int getAxisCount(GraphView.Dir dir) {
			switch (dir){
			case X: return AXIS_COUNT_X;
			case Y: return AXIS_COUNT_Y;
			default:
				return 0;
			}
		}

		@Override
		public Object getAxisValue(int position, GraphView.Dir dir) {
			switch (dir){
			case X:
				Calendar result = (Calendar)mStartDate.clone();
				if (position == 0) {
					// With 8 x ticks, position 0 is the page start and positions 1 to 7 step about
					// five days from start+1 to start+31 (1 + (p-1)*30/6).
					result.add(Calendar.DAY_OF_MONTH,(int)( (1f / (getAxisCount(dir) - 1)) * position * (float)START_END_DIFF));
					return result;
				} else {
					result.add(Calendar.DAY_OF_MONTH, 1);
					result.add(Calendar.DAY_OF_MONTH,(int)( (1f / (getAxisCount(dir) - 2)) * (position - 1) * (float)(START_END_DIFF - 1)));
					return result;
				}
			// Six y ticks give 0, 0.2, ..., 1.0, i.e. zero to five stars.
			case Y: return (1f / (getAxisCount(dir) - 1)) * position;
			default:
				return null;
			}
		}

		@Override
		public String getAxisValueText(int position, GraphView.Dir dir) {
			// The origin tick gets no label, so neither axis prints a value at the corner.
			if (position == 0) {
				return "";
			} else {
				return getValueText(getAxisValue(position, dir), dir);
			}
		}

		@Override
		public String getValueText(Object value, GraphView.Dir dir) {
			switch (dir) {
			case X: return (String)DateFormat.format("M/d", (Calendar)value);
			case Y: return String.format("%s%d",
						getString(R.string.com_star),
						(int)((Float)value * (getAxisCount(dir) - 1))
					);
			default:
				return "";
			}
		}

		@Override
		public float getValueRatio(Object value, GraphView.Dir dir) {
			float result = 0;

			switch (dir) {
			case X:
				// 86400000L = 1日のミリ秒
				result = (((Calendar)value).getTimeInMillis() - mStartDate.getTimeInMillis())/ 86400000L / (float)START_END_DIFF ;
				break;
			case Y: result = (Float)value;
				break;
			default:
				break;
			}

			if (1f < result) return 1;
			if (0f > result) return 0;
			return result;
		}

		@Override
		public int getDataCount() {
			return mGraphDatas.size();
		}

		@Override
		public GraphView.Data getData(int position) {
			return mGraphDatas.get(position);
		}

		@Override
		public int getGraphLineColor() {
			return mLineColor;
		}

		@Override
		public GraphView.OverlayLine getOverlayLine(int position) {
			return null;
		}

		@Override
		public int getOverlayLineCount() {
			return 0;
		}

		@Override
		public GraphView.UnderColorRange getUnderColorRange(int position) {
			return null;
		}

		@Override
		public int getUnderColorRangeCount() {
			return 0;
		}

		public void update(){
			if (0 <= mShowItemIndex) {
				for (int i = 0; i < mDatas.size(); i++) {
					DbMaternityConditionManager.Data data = mDatas.get(i);
					// Only ratings above zero become points, so days without a rating for this
					// condition leave gaps rather than zeros.
					int star = data.getConditionItem(mShowItemIndex).star;
					if (0 < star) {
						Calendar c = (Calendar)data.date.clone();
						// Time of day is zeroed so getValueRatio counts exact whole days from the
						// page start.
						c.set(Calendar.HOUR_OF_DAY, 0);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);

						GraphView.Data graphData = new GraphView.Data();
						graphData.x = c;
						// Star s maps to y = 0.2 * s, e.g. three stars plot at 0.6.
						graphData.y = (1f / (getAxisCount(GraphView.Dir.Y) - 1)) * star;

						mGraphDatas.add(graphData);
					}
				}
			}
		}
	}

	public class GraphPagerAdapter extends PagerAdapter {
		private final LayoutInflater mInflater;
		private View mCurrentView;

		public GraphPagerAdapter(){
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return PAGE_MAX;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated and filled on demand; getGraphAdapters queries the database
			// for that page's date range every time a page is instantiated.
			View view = mInflater.inflate(R.layout.com_graph2, null);
			container.addView(view);
			GraphView graphView = (GraphView)view.findViewById(R.id.graph_view);
			graphView.setAdapters(getGraphAdapters(position));
			return view;
		}

		public Calendar[] getCalendar(int position) {
			Calendar startCalendar = mMaternityMng.getMaternityStandardDate();
			// Pages start every 28 days from the pregnancy's start (the due date less 280 days when
			// one is set, else lastSeiriDate) but each spans 31 days, so neighbouring
			// pages overlap by 3 days. Page 2 covers day 56 to day 87; the ten pages reach day
			// 9*28+31 = 283.
			startCalendar.add(Calendar.DAY_OF_MONTH, position * STANDARD_NUMBER_OF_DAY);
			Calendar endCalendar = (Calendar)startCalendar.clone();
			endCalendar.add(Calendar.DAY_OF_MONTH, START_END_DIFF);
			return new Calendar[]{startCalendar, endCalendar};
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Records the container, not the page view, so getCurrentView returns the pager
			// itself.
			mCurrentView = container;
			super.setPrimaryItem(container, position, object);
		}

		public View getCurrentView() {
			return mCurrentView;
		}

		private GraphAdapter[] getGraphAdapters(int position) {
			// Adapters follow slot order so each line keeps its slot colour.
			GraphAdapter[] adapters = new GraphAdapter[mCheckCount];
			int checkCount = 0;

			DbMaternityConditionManager db = mMaternityMng.getDbMaternityConditionManager();
			Calendar[] calendar = getCalendar(position);
			ArrayList<DbMaternityConditionManager.Data> datas = db.getDataRange(MaternityManager.getCurrentChildId(), calendar[0], calendar[1]);

			for (int i = 0; i < mCheckList.length; i++) {
				if(mCheckList[i] >= 0){
					GraphAdapter graphAdapter = new GraphAdapter(calendar[0], datas, mGraphLineColor[i]);
					graphAdapter.setShowItemIndex(mCheckList[i]);
					adapters[checkCount++] = graphAdapter;
				}
			}
			// 値無しの場合はダミーを1つ
			if(mCheckCount < 1){
				GraphAdapter graphAdapter = new GraphAdapter(calendar[0], datas, mGraphLineColor[0]);
				adapters     = new GraphAdapter[1];
				adapters[0]  = graphAdapter;
			}

			return adapters;
		}
	}

	// 横スクロールさせた場合のリスナ
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the month title and arrow enablement in step with swipes as well as arrow
			// taps.
			updateGraphTitle();
			controlArrowBtn();
		}
	};

	private void changePager(int id) {
		if (id == R.id.maternity_health_graph_arrow_prev) {
			// arrowScroll moves one page; the resulting page change reaches onPageSelected, which
			// updates the title and arrows.
			mPager.arrowScroll(View.FOCUS_LEFT);
			return;
		}
		if (id == R.id.maternity_health_graph_arrow_next) {
			mPager.arrowScroll(View.FOCUS_RIGHT);
			return;
		}
	}

	private void controlArrowBtn() {
		int pos = mPager.getCurrentItem();
		// Prev is disabled on page 0 and next on page PAGE_MAX - 1, so arrows never point past the
		// ends.
		if (pos == 0) {
			findViewById(R.id.maternity_health_graph_arrow_prev).setEnabled(false);
		} else {
			findViewById(R.id.maternity_health_graph_arrow_prev).setEnabled(true);
		}

		if (pos == PAGE_MAX - 1) {
			findViewById(R.id.maternity_health_graph_arrow_next).setEnabled(false);
		} else {
			findViewById(R.id.maternity_health_graph_arrow_next).setEnabled(true);
		}
	}


	/**
	 * While a finger is down over the pager, shows only the swipe hints toward pages that exist
	 * and hides them on release or cancel. Returning false leaves the touch to the pager so
	 * swiping still works.
	 */
	protected View.OnTouchListener mPageTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// スワイプナビを表示
				int page = mPager.getCurrentItem();
				if (page == 0) {
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_left).setVisibility(View.VISIBLE);
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_right).setVisibility(View.INVISIBLE);
				} else if (page == PAGE_MAX -1) {
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_left).setVisibility(View.INVISIBLE);
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_right).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_left).setVisibility(View.VISIBLE);
					findViewById(R.id.maternity_ninshin_condition_swipe_navi_right).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.maternity_ninshin_condition_swipe_navi).setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				findViewById(R.id.maternity_ninshin_condition_swipe_navi).setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_CANCEL:
				findViewById(R.id.maternity_ninshin_condition_swipe_navi).setVisibility(View.GONE);
			}
			return false;
		}
	};

	/**
	 * Rows are fed into a LinearLayout by updateListBodyConditon rather than a ListView. In
	 * maternity mode row 0 is an entry row with no record, and later rows are shifted down by one.
	 * Example: eight records in maternity mode give six rows, row 0 for entry and rows 1 to 5 for
	 * records 0 to 4.
	 */
	private class BodyConditionListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private DesignParam mDesign;

		public BodyConditionListAdapter(Context context) {
			mContext     = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDesign  = DesignParam.getInstance(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Text and click handling are set only for a new view; updateListBodyConditon always
			// passes null, so every row is built fresh.
			if (view == null) {
				view = mInflater.inflate(R.layout.list_row, null);

					DbMaternityConditionManager.Data data = (DbMaternityConditionManager.Data)getItem(position);

					TextView strMessage =  (TextView)view.findViewById(R.id.str_message);
					if (data != null) {
						strMessage.setText(DateFormat.format(getString(R.string.com_date_popup_dialog), data.date).toString());
						strMessage.setTextColor(mDesign.loadContentsTextColor());
					} else {
						// The entry row has no record and gets only the not-set colour, keeping
						// the layout's own text.
						strMessage.setTextColor(getResources().getColor(R.color.text_data_not_set));
					}
				view.setTag(position);
				view.setOnClickListener(mBodyListListener);
			}

			// Background follows position: one-row border for a single row, otherwise top, bottom
			// or middle borders.
			if (getCount() == 1) {
				BaseActivity.setBackgroundDrawable(view, mDesign.loadFrameBorderOneButton());
			} else {
				if (position == 0) {
					BaseActivity.setBackgroundDrawable(view, mDesign.loadFrameBorderTopButton());
				} else if (position == getCount() -1) {
					BaseActivity.setBackgroundDrawable(view, mDesign.loadFrameBorderBottomButton());
				} else {
					BaseActivity.setBackgroundDrawable(view, mDesign.loadFrameBorderButton());
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			int size = mBodyConditionList.size();
			if (MAX_SET_BODY_CONDITION < size) {
				size = MAX_SET_BODY_CONDITION;
			}
			if (mMaternityMng.isMaternityMode()) {
				size += 1;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			if(mMaternityMng.isMaternityMode()) {
				// Undoes the entry-row offset, so maternity-mode row 0 becomes -1 and returns
				// null.
				position -= 1;
			}

			if (0 <= position && position <= mBodyConditionList.size()) {
				return mBodyConditionList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		View.OnClickListener mBodyListListener = new View.OnClickListener() {
			@SuppressWarnings("rawtypes")

			@Override
			public void onClick(View v) {
				int listPosition = (Integer)v.getTag();
				DbMaternityConditionManager.Data data = (DbMaternityConditionManager.Data)getItem(listPosition);
				Class cls;
				// 遷移先を決定
				if (data == null) {
					cls = DiaryBaseActivity.class;
				} else {
					cls = MaternityBodyConditionActivity.class;
				}
				Intent intent = new Intent(mContext, cls);

				// MaternityBodyConditionActivityに変数を渡す
				if(MaternityBodyConditionActivity.class.equals(cls)) {
					Calendar date = (Calendar)data.date.clone();
					intent.putExtra("TARGET_YEAR",  date.get(Calendar.YEAR)        );
					// Calendar.MONTH is zero-based, so one is added to give 1 to 12.
					intent.putExtra("TARGET_MONTH", date.get(Calendar.MONTH) +  1  );
					intent.putExtra("TARGET_DAY",   date.get(Calendar.DAY_OF_MONTH));
					// Outside maternity mode the record opens as read-only.
					if(!mMaternityMng.isMaternityMode()) { // 未設定状態は編集不可に
						intent.putExtra("read_only", true);
					}
				}

				// DiaryBaseActivityに表示するカレンダーのタイプを教える
				if(DiaryBaseActivity.class.equals(cls)) {
					// Tells DiaryBaseActivity which calendar type to show, and the next extra
					// marks that it was opened from this screen.
					intent.putExtra("show_calendar_type", 3);

					// 本具合投稿カレンダー画面に遷移することを教える
					intent.putExtra("from_maternity_health_activity", true);
				}

				startActivity(intent);
			}
		};
	}

	/**
	 * Re-reads every record for the current child on each resume; the adapter, created once, reads
	 * mBodyConditionList live, so its count and items follow the new list.
	 */
	private void updateListBodyConditon() {
		mBodyConditionList = mMaternityMng.getDbMaternityConditionManager().getDataAll(MaternityManager.getCurrentChildId());

		if (mBodyConditionAdapter== null) {
			mBodyConditionAdapter= new BodyConditionListAdapter(this);
		}

		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.body_condition_list_parent);
		linearLayout.removeAllViews();

		for (int i = 0; i < mBodyConditionAdapter.getCount(); i++) {
			// A null convertView makes getView inflate a new row each time, and a null parent is
			// passed because rows are attached directly to this LinearLayout.
			View view = mBodyConditionAdapter.getView(i, null, null);
			linearLayout.addView(view);
		}
	}
}
