/*
 * Base activity for the graph screens. It shows a pager of month-by-month graphs, a list of recent
 * values and, depending on subclass switches, a period list, a latest-weight list and target
 * weight and body-fat rows. Lists are read on background threads and applied to views through
 * runOnUiThread. Click handlers open editor activities and set mNeedUpdate* flags, which onResume
 * consumes to reload only the affected section. The pager adapter is built lazily on the first
 * window focus, and each page gets a GraphBaseAdapter that queries tbl_calender for its date range
 * and works out the y range, background colour bands and overlay lines.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.SeiriAdapter;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;
import jp.co.welnolio.rhythm_diary.lib.TaijyuAdapter;

/**
 * 各グラフアクティビティのベース
 *
 */
public abstract class GraphBaseActivity extends BaseActivity {

	/**
	 * Created in onCreate before any list load is started; the background period and weight list
	 * threads query through it.
	 */
	protected DbCalenderManager mCalenderMng;

	private ViewPager mPager;
	private GraphPagerAdapter mPagerAdapter;
	private int mPagerCurrentItem;

	/**
	 * PAGE_DEFAULT is the last page (19999), so the base month sits at the far right and swiping
	 * left goes back in time. getCalendar adds position minus the default page in months, so page
	 * 19997 is two months before.
	 */
	private static final int PAGE_MAX = 20000;
	private static final int PAGE_DEFAULT = PAGE_MAX - 1;

	/**
	 * Returned by getAxisCount: 8 x gridlines and 5 y gridlines, which gives 4 y intervals, the
	 * value the y-range fitting in update assumes.
	 */
	public static final int GRAPH_AXIS_COUNT_X = 8;
	public static final int GRAPH_AXIS_COUNT_Y = 5;

	/** 生理予測線の色 */
	private static final int COLOR_PHYSIO_NEXT_LINE = Color.rgb(255, 0, 0);
	/** 生理実績線の色 */
	private static final int COLOR_PHYSIO_PREV_LINE = Color.rgb(0, 204, 0);
	/** 排卵予測線の色 */
	private static final int COLOR_OVULATIONS_LINE  = Color.rgb(255, 204, 0);
	/**
	 * With an empty value list, mUpdateList shows mTapToRegistCount minus this constant
	 * placeholder rows. With the default of 1 that is zero rows; a subclass raising the count to 3
	 * gets placeholders in rows 0 and 1.
	 */
	protected static final int TAP_TO_REGIST_COUNT = 1;
	protected int mTapToRegistCount = TAP_TO_REGIST_COUNT;

	/**
	 * Period-term text. Null means it must be recomputed; onResume resets it to null after a
	 * period edit that started from this screen.
	 */
	private String mSeiriTermDay = null;
	/**
	 * Formatted value rows. They are written on the UI thread just before mUpdateList runs, which
	 * reads them.
	 */
	private String[] mTextList = null;

	/**
	 * Dirty flags. Click handlers set them before opening an editor, and onResume reloads and
	 * clears each one that is set.
	 */
	private boolean mNeedUpdateList = false;
	private boolean mNeedUpdateSeiriList = false;
	private boolean mNeedUpdateWeightList = false;
	/**
	 * Set in onPause and cleared in onWindowFocusChanged once every built graph page has been
	 * updated.
	 */
	private boolean mWebViewRelaod = false;

	private boolean mNeedUpdateTargetWeight = false;
	private boolean mNeedUpdateTargetTaishibo  = false;

	/** 生理周期表示 */
	protected abstract boolean isShowSeiriList();
	/** 目標体重表示 */
	protected abstract boolean isShowTargetWeight();
	/** 目標体脂肪表示 */
	protected abstract boolean isShowTargetTaishibo();
	/** 最新体重表示 */
	protected abstract boolean isShowLatestWeight();

	/**
	 * Overridable, so a subclass can move the page that maps to the base month; getCalendar
	 * measures month offsets from this value.
	 */
	protected int getPageDefault() { return PAGE_DEFAULT; }

	protected abstract Class<?> getGraphDetailClass();
	protected abstract Class<?> getListTapToRegistClass();
	protected abstract Class<?> getListMoreClass();
	/**
	 * Null makes setCaller add no "caller" extra.
	 */
	protected String getCallerString() {
		return null;
	}

	protected abstract String getActionBarTitle();
	protected abstract GraphView.Adapter getGraphAdapter(Calendar cal);

	protected abstract ArrayList<DataCalender> getListData();
	protected abstract String getListValue(DataCalender data);
	protected abstract String getListTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.reDraw();
		// listMore click
		findViewById(R.id.str_btn_list_more).setOnClickListener(mViewClickListener);

		if (isShowSeiriList()) {
			// seiriMore click
			findViewById(R.id.str_btn_seiri_more).setOnClickListener(mViewClickListener);
			findViewById(R.id.seiri_list_tap_to_regist).setOnClickListener(mViewClickListener);
		}

		// listTapToRegist
		View view = findViewById(R.id.list_tap_to_regist);
		// Row click is dispatched by view id in mViewClickListener, which sends list_tap_to_regist
		// to onClick_listTapToRegist.
		view.setOnClickListener(mViewClickListener);
		((TextView) view.findViewById(R.id.str_message)).setTextColor(getResources().getColor(R.color.text_data_not_set));

		// latest_xx
		((TextView) findViewById(R.id.text_latest_xx)).setText(getListTitle());
		// ActionBar
		setActionBarTitle(getActionBarTitle()," ");
		// calendarMng
		mCalenderMng = new DbCalenderManager(new DbHelper(this.getApplicationContext()).getWritableDatabase());
		// pager
		mPager =  this.getViewPager();

		// The first value-list load starts here; mCalenderMng has to be assigned before this
		// point.
		requestUpdateList();

		// Widens main_content on large screens. Any exception in this block, such as a null view,
		// is swallowed, leaving the default width and background.
		try {
			// 大画面に余白を追加する
			View v = findViewById(R.id.main_content);
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelSize(R.dimen.tablet_view_width);
			v.setLayoutParams(layoutParams);

			findViewById(R.id.global_template).setBackgroundColor(getResources().getColor(R.color.bg_color_large_wide_lr));

		} catch (Exception e) {
		}

		// Target rows are wired and filled only when the subclass enables them; otherwise their
		// views are never touched.
		if (isShowTargetWeight()) {
			findViewById(R.id.target_row).setOnClickListener(mViewClickListener);
			updateTargetWeight();
		}
		if (isShowTargetTaishibo()) {
			findViewById(R.id.str_btn_list_taijyu_more).setOnClickListener(mViewClickListener);
			findViewById(R.id.target_row_taishibo).setOnClickListener(mViewClickListener);
			updateTargetTaishibo();
		}

	}

	@Override
	protected void onDestroy() {
		if (mPagerAdapter != null) {
			mPagerAdapter.destroyWebViews();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = this.getIntent();
		intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
		setIntent(intent);
		// Asks onWindowFocusChanged to rebuild the built pages' graph data once focus returns.
		mWebViewRelaod = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNeedUpdateList) {
			requestUpdateList();
			mNeedUpdateList = false;
		}
		if (mNeedUpdateSeiriList) {
			requestUpdateSeiriList();
			// Clearing the cached term text makes requestUpdateSeiriTermDay recompute it on the
			// next focus gain instead of returning early.
			mSeiriTermDay = null;
			mNeedUpdateSeiriList = false;
		}
		if (mNeedUpdateWeightList) {
			requestUpdateWeightList();
			mNeedUpdateWeightList = false;
		}
		if (mNeedUpdateTargetWeight) {
			updateTargetWeight();
			mNeedUpdateTargetWeight = false;
		}
		if (mNeedUpdateTargetTaishibo) {
			updateTargetTaishibo();
			mNeedUpdateTargetTaishibo = false;
		}
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		DesignParam design = DesignParam.getInstance(this);
		// listMore
		View viewListMore = findViewById(R.id.btn_list_more);
		TextView textListMore = (TextView)findViewById(R.id.str_btn_list_more);
		TextView textLatestXX = (TextView)findViewById(R.id.text_latest_xx);
		View listTapToRegist = findViewById(R.id.list_tap_to_regist);

		textListMore.setTextColor(design.loadFrameBorderColor());
		setBackgroundDrawable(viewListMore, design.loadFrameBorderBottom());
		setBackgroundDrawable(textListMore, design.loadTextButton());
		setBackgroundDrawable(textLatestXX, design.loadKinouLabelBackGround());
		textLatestXX.setTextColor(design.loadKinouLabelTextColor());
		setBackgroundDrawable(listTapToRegist, design.loadFrameBorderTopButton());

		requestUpdateList();
		// The reload just started covers any pending edit, so the flag is cleared to avoid a
		// second load in onResume.
		mNeedUpdateList = false;

		if (isShowSeiriList()) {
			// 生理期間
			((TextView)findViewById(R.id.str_seiri_saikin)).setTextColor(design.loadFrameBorderColor());
			requestUpdateSeiriList();
			mNeedUpdateSeiriList = false;
		}

		// updateActionBarTitle reads months through mPagerAdapter, which stays null until the
		// first window focus builds it.
		if (mPagerAdapter != null) {
			updateActionBarTitle(mPagerCurrentItem);
		}

		if (isShowTargetWeight()) {
			TextView textTargetWeight = (TextView)findViewById(R.id.target_weight_title);
			setBackgroundDrawable(textTargetWeight, design.loadKinouLabelBackGround());
			textTargetWeight.setTextColor(design.loadKinouLabelTextColor());
			setBackgroundDrawable(findViewById(R.id.target_row), design.loadFrameBorderOneButton());
			updateTargetWeight();
		}
		if (isShowLatestWeight()) {
			((TextView) findViewById(R.id.latest_taijyu_title)).setText(R.string.label_text_latest_taijyu);
			requestUpdateWeightList();
		}
		if (isShowTargetTaishibo()) {
			TextView textTargetTaishibo = (TextView)findViewById(R.id.target_taishibo_title);
			setBackgroundDrawable(textTargetTaishibo, design.loadKinouLabelBackGround());
			textTargetTaishibo.setTextColor(design.loadKinouLabelTextColor());
			setBackgroundDrawable(findViewById(R.id.target_row_taishibo), design.loadFrameBorderOneButton());
			updateTargetTaishibo();
		}
	}

	/**
	 * The presence of the "target_weight" preference decides between showing the value and showing
	 * the tap prompt, so the default of 50 is never displayed. A stored 7 shows as "7.0" followed
	 * by the unit string.
	 */
	private void updateTargetWeight() {
		if (isShowTargetWeight()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			View viewTarget = findViewById(R.id.target_row);
			TextView target = (TextView) viewTarget.findViewById(R.id.str_message);
			if (sp.contains("target_weight")) {
				// DecimalFormat "##0.0" always prints one decimal place and at least one integer
				// digit.
				float data = sp.getFloat("target_weight", 50);
				target.setText(String.format("%s %s", new DecimalFormat("##0.0").format(data), getString(R.string.com_tani_taijyu)));
				// data set color
				DesignParam design = DesignParam.getInstance(this);
				((TextView) viewTarget.findViewById(R.id.str_message)).setTextColor(design.loadInputTextColor());
			} else {
				target.setText(getString(R.string.com_tap));
				((TextView) viewTarget.findViewById(R.id.str_message)).setTextColor(getResources().getColor(R.color.text_data_not_set));
			}
		}
	}

	/**
	 * 目標体脂肪の表示を更新する
	 */
	private void updateTargetTaishibo() {
		// Same flow as updateTargetWeight, but for the "target_bodyfat" preference and the
		// body-fat unit; its default of 30 is never shown because of the contains check.
		if (isShowTargetTaishibo()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			View viewTarget = findViewById(R.id.target_row_taishibo);
			TextView target = (TextView) viewTarget.findViewById(R.id.str_message);
			if (sp.contains("target_bodyfat")) {
				float data = sp.getFloat("target_bodyfat", 30);
				target.setText(String.format("%s %s", new DecimalFormat("##0.0").format(data), getString(R.string.com_tani_taishibo)));
				// data set color
				DesignParam design = DesignParam.getInstance(this.getApplicationContext());
				((TextView)viewTarget.findViewById(R.id.str_message)).setTextColor(design.loadInputTextColor());
			} else {
				target.setText(getString(R.string.com_tap));
				((TextView)viewTarget.findViewById(R.id.str_message)).setTextColor(getResources().getColor(R.color.text_data_not_set));
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (isShowSeiriList()) {
				requestUpdateSeiriTermDay();
				requestUpdateSeiriList();
			}
			// The pager adapter is built on the first focus gain only; later gains reuse it.
			if (mPagerAdapter == null) {
				updatePagerAdapter();
			}
			if (hasFocus) {
				// Every built page is refreshed; placeholder pages have no graph view.
				if (mWebViewRelaod) {
					for (View view : mPagerAdapter.mViews.values()) {
						GraphView graphView = (GraphView)view.findViewById(R.id.graph_view);
						if (graphView != null) {
							((GraphBaseAdapter)graphView.getAdapter()).update();
							// 再描画
							graphView.invalidate();
						}
					}
					mWebViewRelaod = false;
				}

			}
		}
	}

	protected void updatePagerAdapter() {
		// mPagerCurrentItem must be set before the adapter is attached, because instantiateItem
		// builds a real graph only for pages within two of it.
		mPagerCurrentItem = getPageDefault();
		mPagerAdapter = newPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);
		mPager.setCurrentItem(getPageDefault());
		updateActionBarTitle(getPageDefault());
	}

	/**
	 * Records the selected page so that pages instantiated later near it get real graphs, and
	 * retitles the action bar with that page's month.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			GraphBaseActivity.super.reDraw();
			mPagerCurrentItem = position;
			updateActionBarTitle(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public Intent setCaller(Intent intent) {
		if (getCallerString() != null) {
			intent.putExtra("caller", getCallerString());
		}
		return super.setCaller(intent);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this.getApplicationContext(), DiaryBaseActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * isStart picks the start-date editor or the end-date editor; both receive the same date
	 * extras and the caller tag.
	 */
	private Intent getSeiriEditIntent(int year, int month, int day, boolean isStart) {
		Intent intent = null;
		if (isStart) {
			intent = new Intent(this, SeiriEditActivity.class);
		} else {
			intent = new Intent(this, SeiriEndEditActivity.class);
		}
		intent.putExtra("TARGET_YEAR", year);
		intent.putExtra("TARGET_MONTH", month);
		intent.putExtra("TARGET_DAY", day);
		return setCaller(intent);
	}

	private Intent getTaijyuEditIntent(int year, int month, int day) {
		Intent intent = new Intent(this, TaijyuEditActivity.class);
		intent.putExtra("TARGET_YEAR", year);
		intent.putExtra("TARGET_MONTH", month);
		intent.putExtra("TARGET_DAY", day);
		return setCaller(intent);
	}

	/**
	 * The row's DataCalender, set as the tag in mUpdateSeiriList, supplies the date the start
	 * editor opens on.
	 */
	private void onClick_seiriStart(View view) {
		int year, month, day;
		DataCalender data = (DataCalender)view.getTag();
		year = data.getYear();
		month = data.getMonth();
		day = data.getDay();
		startActivityForResult(getSeiriEditIntent(year, month, day, true), 0);
	}

	private void onClick_taijyu(View view) {
		int year, month, day;
		DataCalender data = (DataCalender)view.getTag();
		year = data.getYear();
		month = data.getMonth();
		day = data.getDay();
		startActivityForResult(getTaijyuEditIntent(year, month, day), 0);
	}

	/**
	 * Opens the end editor on the recorded end date when one exists, otherwise on the start date.
	 * original_date always carries the record's own date_target.
	 */
	private void onClick_seiriEnd(View view) {
		int year, month, day;
		DataCalender data = (DataCalender)view.getTag();
		if (!data.str_seiri_end_date.isEmpty()) {
			year = data.getYearSeiriEnd();
			month = data.getMonthSeiriEnd();
			day = data.getDaySeiriEnd();
		} else {
			year = data.getYear();
			month = data.getMonth();
			day = data.getDay();
		}
		Intent intent = getSeiriEditIntent(year, month, day, false);
		intent.putExtra("original_date", data.date_target);
		startActivityForResult(intent, 0);
	}

	private void requestUpdateSeiriTermDay() {
		// The term text is computed once, and again after a period edit started here. Other focus
		// gains reuse the cached value.
		if (mSeiriTermDay != null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				SeiriManager mng = new SeiriManager(getApplicationContext());
				// The date is built zero-padded as year-month-day from the activity's current
				// date, and the data lookup runs off the UI thread.
				String date = String.format("%04d-%02d-%02d", getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DAY_OF_MONTH));
				DataCalender data = new DataCalender();
				data.date_target = date;
				mng.getDateOfSeiriData(data);
				// Written on the worker thread and then read by mUpdateSeiriTermDay on the UI
				// thread.
				mSeiriTermDay = mng.getSeiriTermDay();
				runOnUiThread(mUpdateSeiriTermDay);
			}
		}.start();
	}

	/**
	 * Puts the cached term text into the period label and recolours it with the skin's frame
	 * border colour.
	 */
	private Runnable mUpdateSeiriTermDay = new Runnable() {
		@Override
		public void run() {
			DesignParam design = DesignParam.getInstance(GraphBaseActivity.this);
			TextView txtView = (TextView)findViewById(R.id.str_seiri_saikin);
			txtView.setText(getString(R.string.seiri_saikin, mSeiriTermDay));
			txtView.setTextColor(design.loadFrameBorderColor());
		}
	};

	private void requestUpdateList() {
		new Thread() {
			@Override
			public void run() {
				// The slot ids are filled in order, so row i of the loaded data goes into ids[i].
				final int[] ids = {
						R.id.list1,
						R.id.list2,
						R.id.list3,
						R.id.list4,
						R.id.list5,
						R.id.list6,
						R.id.list7,
						R.id.list8,
						R.id.list9,
						R.id.list10,
				};

				// set values
				final ArrayList<DataCalender> listData = getListData();
				// Each row reads year/month/day, then " : ", the subclass value and the record's
				// unit field.
				final String[] textList = new String[listData.size()];

				for (int i = 0; i < textList.length; i++) {
					DataCalender data = listData.get(i);
					textList[i] = String.format("%s/%s/%s : %s %s",
							data.getStrYear(),
							data.getStrMonth(),
							data.getStrDay(),
							getListValue(data),
							data.str_tani
							);
				}
				// View tags and mTextList are set on the UI thread. The tag lets mClickListItem
				// recover the record that was tapped.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTextList = textList;
						for (int i = 0; i < textList.length; i++) {
							View v = findViewById(ids[i]);
							if (v != null) {
								v.setTag(listData.get(i));
								v.setOnClickListener(mClickListItem);
							}
						}
						mUpdateList.run();
					}
				});
			}
		}.start();
	}

	/**
	 * Opens the subclass's register screen on the tapped record's date and marks the value list
	 * for reload in onResume.
	 */
	private View.OnClickListener mClickListItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DataCalender d = (DataCalender)v.getTag();
			Intent intent = new Intent(getApplicationContext(), getListTapToRegistClass());
			intent.putExtra("TARGET_YEAR", d.getYear());
			intent.putExtra("TARGET_MONTH", d.getMonth());
			intent.putExtra("TARGET_DAY", d.getDay());
			startActivityForResult(intent, 0);
			mNeedUpdateList = true;
		}
	};

	/**
	 * Hides every slot first, then reshows either the data rows or, when there is no data, the
	 * placeholder rows. Slots that no longer have data therefore disappear.
	 */
	private Runnable mUpdateList = new Runnable() {
		@Override
		public void run() {
			DesignParam design = DesignParam.getInstance(GraphBaseActivity.this);
			int[] ids = {
					R.id.list1,
					R.id.list2,
					R.id.list3,
					R.id.list4,
					R.id.list5,
					R.id.list6,
					R.id.list7,
					R.id.list8,
					R.id.list9,
					R.id.list10,
			};

			for (int i = 0; i < ids.length; i++) {
				View v = findViewById(ids[i]);
				if (v != null) {
					TextView message = (TextView) v.findViewById(R.id.str_message);

					setBackgroundDrawable(v, design.loadFrameBorderButton());
					v.setVisibility(View.GONE);
					message.setVisibility(View.VISIBLE);

					// Placeholders appear only when the list is completely empty; a short
					// non-empty list leaves its remaining slots hidden.
					if (mTextList.length > 0) {
						if (i < mTextList.length) {
							v.setVisibility(View.VISIBLE);
							message.setText(mTextList[i]);
							// data set color
							message.setTextColor(design.loadInputTextColor());
						}
					}
					else {
						// Placeholder rows are tagged with the list_tap_to_regist id, so the last
						// branch of mViewClickListener sends them to onClick_listTapToRegist.
						if (i < mTapToRegistCount - TAP_TO_REGIST_COUNT) {
							v.setVisibility(View.VISIBLE);
							v.setOnClickListener(mViewClickListener);
							v.setTag(R.id.list_tap_to_regist);
							message.setText(getResources().getString(R.string.com_tap));
							// data not set color
							message.setTextColor(getResources().getColor(R.color.text_data_not_set));
						}
					}
				}
			}
		}
	};

	private void requestUpdateSeiriList() {
		new Thread() {
			@Override
			public void run() {
				// The limit string "0,N" means offset 0 with N rows, where N comes from the
				// graph_base_list_limit resource; rows are the records with a period start date,
				// newest first.
				String limit = "0," + Integer.toString(getResources().getInteger(R.integer.graph_base_list_limit));
				final ArrayList<DataCalender> list = mCalenderMng.getList("str_seiri_date<>''",
						"date_target DESC",
						limit,
						"");
				// The blank DataCalender at index 0 lines up with the first slot, which is the
				// tap-to-register row, so real records fill slots 1 and up.
				list.add(0, new DataCalender());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSeiriList = list;
						mUpdateSeiriList.run();
					}
				});
			}
		}.start();
	}

	/**
	 * Same as the period list, but for records with a stored weight, passing the weight unit to
	 * the query.
	 */
	private void requestUpdateWeightList() {
		new Thread() {
			@Override
			public void run() {
				String limit = "0," + Integer.toString(getResources().getInteger(R.integer.graph_base_list_limit));
				final ArrayList<DataCalender> list = mCalenderMng.getList(
						"str_taijyu<>''",
						"date_target DESC",
						limit,
						getString(R.string.com_tani_taijyu));
				list.add(0, new DataCalender());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLatestWeightList = list;
						mUpdateWeightList.run();
					}
				});
			}
		}.start();
	}

	/**
	 * Turns a row into an inert spacer: visible, framed, with its message hidden and no click
	 * handler.
	 */
	protected void addSpace(View spaceView) {
		DesignParam design = DesignParam.getInstance(getApplicationContext());
		spaceView.setVisibility(View.VISIBLE);
		setBackgroundDrawable(spaceView, design.loadFrameBorder());
		spaceView.findViewById(R.id.str_message).setVisibility(View.GONE);
		spaceView.setOnClickListener(null);
	}

	/** 広告WebViewのリンクの処理 */
	protected WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return processUrl(view, url);
		}
	};

	/**
	 * Written on the UI thread by the request methods, immediately before the matching update
	 * runnable reads them.
	 */
	private ArrayList<DataCalender> mSeiriList = null;
	private ArrayList<DataCalender> mLatestWeightList = null;

	/**
	 * Index 0 of ids is the tap-to-register slot and the rest hold records. Slots past the end of
	 * mSeiriList are hidden.
	 */
	private Runnable mUpdateSeiriList = new Runnable() {
		@Override
		public void run() {
			findViewById(R.id.list_seiri).setVisibility(View.VISIBLE);

			DesignParam design = DesignParam.getInstance(GraphBaseActivity.this);
			TextView seiriMore = (TextView)findViewById(R.id.str_btn_seiri_more);
			View viewSeiriMore = (View)findViewById(R.id.btn_seiri_more);
			TextView latestSeiri = (TextView)findViewById(R.id.str_latest_seiri_label);

			seiriMore.setTextColor(design.loadFrameBorderColor());
			setBackgroundDrawable(seiriMore, design.loadTextButton());
			setBackgroundDrawable(viewSeiriMore, design.loadFrameBorderBottom());
			setBackgroundDrawable(latestSeiri, design.loadKinouLabelBackGround());
			latestSeiri.setTextColor(design.loadKinouLabelTextColor());

			int[] ids = {
					R.id.seiri_list_tap_to_regist,
					R.id.seiri_list1,
					R.id.seiri_list2,
					R.id.seiri_list3,
					R.id.seiri_list4,
					R.id.seiri_list5,
					R.id.seiri_list6,
					R.id.seiri_list7,
					R.id.seiri_list8,
					R.id.seiri_list9,
					R.id.seiri_list10,
			};

			int[] cmood_ids = {
					R.id.seiri_start_area,
					R.id.seiri_end_area
			};

			SeiriAdapter seiriAdapter = new SeiriAdapter(
					getApplicationContext(),
					R.layout.list_seiri_row,
					mSeiriList);

			// UI反映
			for (int i = 0; i < ids.length; i++) {

				View parent = findViewById(ids[i]);
				if (parent != null) {

					// On tablets every record slot, but not the tap row, loses its title and
					// vertical padding.
					if (i != 0 && isTablet(getApplicationContext()))  {
						// title消す
						tabletTaionSeiriDesign(parent);
					}

					if (i < mSeiriList.size()) {

						View v = seiriAdapter.getView(i, parent, null);
						v.setVisibility(View.VISIBLE);

						// For record rows the row itself is made unclickable; its start and end
						// areas each carry the record as tag and route taps through
						// mClickSeiriListItem.
						if (v.getId() != R.id.seiri_list_tap_to_regist) {
							v.setClickable(false);
							for (int id : cmood_ids) {
								View view = (View)v.findViewById(id);
								view.setOnClickListener(mClickSeiriListItem);
								view.setTag(mSeiriList.get(i));
								setBackgroundDrawable(view, design.loadTextButton());
							}

							if (isTablet(getApplicationContext())) {
								// tablet
								setBackgroundDrawable(v, design.loadFrameBorderButton());
							} else {
								// phone
								setBackgroundDrawable(v, design.loadFrameBorder());
							}

						} else {
							setBackgroundDrawable(v, design.loadFrameBorderTopButton());
						}

					} else {
						parent.setVisibility(View.GONE);
					}

				}
			}
		}
	};

	/**
	 * Same layout as the period list: slot 0 is the tap row, which goes to mViewClickListener, and
	 * record rows open the weight editor for their tagged record.
	 */
	private Runnable mUpdateWeightList = new Runnable() {
		@Override
		public void run() {
			findViewById(R.id.list_taijyu).setVisibility(View.VISIBLE);

			DesignParam design = DesignParam.getInstance(getApplicationContext());
			TextView latestTaijyu = (TextView)findViewById(R.id.latest_taijyu_title);
			setBackgroundDrawable(latestTaijyu, design.loadKinouLabelBackGround());
			latestTaijyu.setTextColor(design.loadKinouLabelTextColor());


			TextView textListTaijyuMore = (TextView)findViewById(R.id.str_btn_list_taijyu_more);
			View viewListTaijyuMore = findViewById(R.id.btn_list_taijyu_more);
			textListTaijyuMore.setTextColor(design.loadFrameBorderColor());
			setBackgroundDrawable(textListTaijyuMore, design.loadTextButton());
			setBackgroundDrawable(viewListTaijyuMore, design.loadFrameBorderBottom());

			int[] ids = {
					R.id.list_taijyu_tap_to_regist,
					R.id.taijyu_list1,
					R.id.taijyu_list2,
					R.id.taijyu_list3,
					R.id.taijyu_list4,
					R.id.taijyu_list5,
					R.id.taijyu_list6,
					R.id.taijyu_list7,
					R.id.taijyu_list8,
					R.id.taijyu_list9,
					R.id.taijyu_list10,
			};

			TaijyuAdapter adapter = new TaijyuAdapter(
					getApplicationContext(),
					R.layout.list_row,
					mLatestWeightList);

			for (int i = 0; i < ids.length; i++) {
				View parent = findViewById(ids[i]);

				if (parent != null) {
					if (i < mLatestWeightList.size()) {
						DataCalender data = mLatestWeightList.get(i);
						View v = adapter.getView(i, parent, null);
						v.setVisibility(View.VISIBLE);
						if (v.getId() != R.id.list_taijyu_tap_to_regist) {
							v.setTag(data);
							v.setOnClickListener(mClickWeightListItem);
							setBackgroundDrawable(v, design.loadFrameBorderButton());
						} else {
							v.setOnClickListener(mViewClickListener);
							setBackgroundDrawable(v, design.loadFrameBorderTopButton());
						}
					} else {
						parent.setVisibility(View.GONE);
					}
				}
			}

		}
	};

	/**
	 * Hides the slot title, zeroes top and bottom padding on the slot and its item area, and sets
	 * 2-pixel top and bottom margins on the item area.
	 */
	private void tabletTaionSeiriDesign(View parent) {
		parent.findViewById(R.id.seiri_item_title).setVisibility(View.GONE);
		// padding
		parent.setPadding(
				parent.getPaddingLeft(),
				0,
				parent.getPaddingRight(),
				0);
		View seiriItemArea = (View)parent.findViewById(R.id.seiri_item_area);
		seiriItemArea.setPadding(
				seiriItemArea.getPaddingLeft(),
				0,
				seiriItemArea.getPaddingRight(),
				0);
		// margin
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seiriItemArea.getLayoutParams();
		params.setMargins(params.leftMargin, 2, params.rightMargin, 2);
	}

	/**
	 * Dispatches by which area was tapped. The list is marked for reload even if the id matches
	 * neither area.
	 */
	private View.OnClickListener mClickSeiriListItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.seiri_start_area) {
				onClick_seiriStart(v);
			} else if (viewId == R.id.seiri_end_area) {
				onClick_seiriEnd(v);
			}
			mNeedUpdateSeiriList = true;
		}
	};

	/**
	 * Opens the weight editor for the tagged record and marks the weight list for reload on
	 * resume.
	 */
	private View.OnClickListener mClickWeightListItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClick_taijyu(v);
			mNeedUpdateWeightList = true;
		}
	};

	/**
	 * The "more" handlers start their list screen and finish this one, so going back does not
	 * return here.
	 */
	private void onClick_listMore() {
		startActivity(new Intent(this.getApplicationContext(), getListMoreClass()));
		finish();
	}

	private void onClick_seiriMore() {
		Intent intent = new Intent(this.getApplicationContext(), SeiriListActivity.class);
		startActivity(setCaller(intent));
		finish();
	}

	private void onClick_taijyuMore() {
		Intent intent = new Intent(this.getApplicationContext(), TaijyuListActivity.class);
		intent.putExtra("show_caller", 1);
		startActivity(setCaller(intent));
		finish();
	}

	/**
	 * Opens the register screen without any date extras, flagged with TARGET_SELECTED false, and
	 * marks the value list for reload.
	 */
	private void onClick_listTapToRegist() {
		Intent intent = new Intent(this.getApplicationContext(), getListTapToRegistClass());
		intent.putExtra("TARGET_SELECTED", false);
		startActivity(intent);
		mNeedUpdateList = true;
	}

	/**
	 * Like the value-list register, but opens the period start editor for a result, with the
	 * caller tag set.
	 */
	private void onClick_seiriListTapToRegist() {
		Intent intent = new Intent(getApplicationContext(), SeiriEditActivity.class);
		intent = setCaller(intent);
		intent.putExtra("TARGET_SELECTED", false);
		startActivityForResult(intent, 0);
		mNeedUpdateSeiriList = true;
	}

	private void onClick_weightListTapToRegist() {
		Intent intent = new Intent(getApplicationContext(), TaijyuEditActivity.class);
		intent = setCaller(intent);
		intent.putExtra("TARGET_SELECTED", false);
		startActivityForResult(intent, 0);
		mNeedUpdateWeightList = true;
	}

	/**
	 * The Calendar tag was set by drawGraph, so a tap opens the detail screen for that page's
	 * month.
	 */
	private View.OnClickListener mClickGraph = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal = (Calendar)v.getTag();
			onClick_graph(cal);
		}
	};

	private void onClick_graph(Calendar cal) {
		Intent intent = new Intent(this.getApplicationContext(), getGraphDetailClass());
		intent.putExtra("TARGET_YEAR", cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so 1 is added and the detail screen receives a month from
		// 1 to 12.
		intent.putExtra("TARGET_MONTH", cal.get(Calendar.MONTH) + 1);
		intent.putExtra("TARGET_DAY", cal.get(Calendar.DAY_OF_MONTH));
		startActivity(intent);
	}

	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids are checked first; the final tag comparison catches the value-list placeholder
			// rows tagged in mUpdateList.
			int viewId = v.getId();
			if (viewId == R.id.list_tap_to_regist) {
				onClick_listTapToRegist();
			} else if (viewId == R.id.seiri_list_tap_to_regist) {
				onClick_seiriListTapToRegist();
			} else if (viewId == R.id.list_taijyu_tap_to_regist) {
				System.out.println("onclick");
				onClick_weightListTapToRegist();
			} else if (viewId == R.id.str_btn_list_more) {
				onClick_listMore();
			} else if (viewId == R.id.str_btn_seiri_more) {
				onClick_seiriMore();
			} else if (viewId == R.id.str_btn_list_taijyu_more) {
				onClick_taijyuMore();
			} else if (viewId == R.id.target_row) {
				onClick_targetWeight();
			} else if (viewId == R.id.target_row_taishibo) {
				onClick_targetTaishibo();
			} else if (v.getTag().equals(R.id.list_tap_to_regist)) {
				onClick_listTapToRegist();
			}
		}
	};

	/**
	 * Opens the target editor without waiting for a result; the set flag makes onResume refresh
	 * the target row.
	 */
	private void onClick_targetWeight() {
		Intent intent =  new Intent(getApplicationContext(), TaijyuTargetEditActivity.class);
		startActivity(intent);
		mNeedUpdateTargetWeight = true;
	}

	private void onClick_targetTaishibo() {
		Intent intent =  new Intent(getApplicationContext(), TaishiboTargetEditActivity.class);
		startActivity(intent);
		mNeedUpdateTargetTaishibo = true;
	}

	/**
	 * Provides PAGE_MAX pages, one month each. Only pages within two of mPagerCurrentItem get a
	 * real graph; others get an empty plain View. mViews maps position to the built view for
	 * refresh and teardown.
	 */
	public class GraphPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater =  getLayoutInflater();

		private HashMap<Integer, View> mViews = new HashMap<Integer, View>();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			// With the current item at 19999, position 19997 gets a graph but 19996 (distance 3)
			// gets a placeholder, which stays blank until the pager destroys and recreates it.
			if (Math.abs(mPagerCurrentItem - position) <= 2) {
				v = mInflater.inflate(R.layout.com_graph, null);
				drawGraph(v, getCalendar(position));
			} else {
				v = new View(GraphBaseActivity.this);
			}
			container.addView(v);
			mViews.put(position, v);
			return v;
		}

		/**
		 * Starts from a copy of the base date and shifts it by whole months. With the default page
		 * 19999, position 19998 is one month earlier.
		 */
		public Calendar getCalendar(int position) {
			Calendar cal = getDateClone();
			cal.add(Calendar.MONTH, position - getPageDefault());
			return cal;
		}

		@Override
		public int getCount() {
			return PAGE_MAX;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			// Graph pages are ViewGroups whose GraphView is detached before the page leaves the
			// container; placeholder Views skip this step.
			if (v instanceof ViewGroup) {
				ViewGroup vg = ((ViewGroup)v);
				GraphView wv = (GraphView) vg.findViewById(R.id.graph_view);
				vg.removeView(wv);
			}
			container.removeView(v);
			mViews.remove(Integer.valueOf(position));
		}

		/**
		 * Returns null when the current page has not been built or has already been destroyed.
		 */
		public View getCurrentView() {
			return mViews.get(mPager.getCurrentItem());
		}

		/**
		 * Detaches the GraphView from each page still held in mViews; the page views stay in the
		 * map.
		 */
		public void destroyWebViews() {
			Iterator<View> i = mViews.values().iterator();
			while (i.hasNext()) {
				View v = i.next();
				ViewGroup vg = ((ViewGroup)v);
				GraphView wv = (GraphView) vg.findViewById(R.id.graph_view);
				vg.removeView(wv);
			}
		}
	}

	/**
	 * Binds the subclass adapter for the page's month and tags the graph with its Calendar, which
	 * mClickGraph later reads.
	 */
	protected synchronized void drawGraph(View view, Calendar cal) {
		GraphView graphView = (GraphView) view.findViewById(R.id.graph_view);
		graphView.setAdapter(getGraphAdapter(cal));
		graphView.setOnClickListener(mClickGraph);
		graphView.setTag(cal);
	}

	protected void updateActionBarTitle(int position) {
		Calendar cal = mPagerAdapter.getCalendar(position);
		Calendar beforCal = (Calendar)cal.clone();
		beforCal.add(Calendar.DATE, -30);

		// Compares the page month with the month 30 days earlier. For a March page where 30 days
		// back falls in February, this is -((2+1-1)+11)%12 = -1; if 30 days back stays in the same
		// month it gives 0, and if it lands two months back it gives -2.
		int diffMonth = -((cal.get(Calendar.MONTH) + 1 - beforCal.get(Calendar.MONTH)) + 11) % 12;
		String strMonth = getDateTitleString(this, cal, Calendar.MONTH, diffMonth);

		setActionBarTitle(getActionBarTitle(), strMonth);
	}

	/**
	 * Overridable hooks let a subclass supply its own pager view or adapter subclass.
	 */
	protected ViewPager getViewPager() {
		return (ViewPager) findViewById(R.id.viewpager);
	}

	protected GraphPagerAdapter newPagerAdapter() {
		return new GraphPagerAdapter();
	}


	/**
	 * Per-page graph data source. The constructor fixes a date range ending at the page date, and
	 * update loads the values, y range, background bands and overlay lines for it.
	 */
	protected static abstract class GraphBaseAdapter implements GraphView.Adapter {

		private Calendar mCalStart;
		private Calendar mCalEnd;

		/**
		 * Day span from mCalStart to mCalEnd as returned by getDiffDays; it drives the x-axis
		 * spacing and x ratios.
		 */
		private int mStartEndDiffDay;

		protected Context mContext;

		/**
		 * Rounding step for the y range; min and max are snapped to multiples of it.
		 */
		protected float mUnitY;

		protected float mMinValueY;
		protected float mMaxValueY;

		protected float mDiffValueY;

		/**
		 * Rebuilt from scratch by every update call.
		 */
		protected ArrayList<GraphView.OverlayLine> mOverlayLines;

		public abstract float getDefaultMinValueY();
		public abstract float getDefaultMaxValueY();

		public abstract ArrayList<GraphView.OverlayLine> getAppendOverlayLines();

		/**
		 * Printf pattern applied to y values in getValueText.
		 */
		private String mFormatAxisY;
		private ArrayList<GraphView.UnderColorRange> mUnderColors;
		private int mColorAvrLine;

		private ArrayList<GraphView.Data> mDatas;
		private MaternityManager mMaternityMng;
		private DesignParam mDesign;

		/**
		 * Inserted as is into the SQL column list and WHERE text, so it must be a column of
		 * tbl_calender.
		 */
		private String mDbColumnName;

		/**
		 * update runs at the end of this constructor, so subclass overrides of getDefaultMinValueY
		 * and getAppendOverlayLines run before the subclass's own fields are initialised.
		 */
		public GraphBaseAdapter(Context context, Calendar now, String dbColumnName, String formatAxisY, float unitY) {

			mContext = context;
			mUnitY = unitY;
			mFormatAxisY = formatAxisY;

			mDbColumnName = dbColumnName;

			mDesign = DesignParam.getInstance(mContext);
			mColorAvrLine = mContext.getResources().getColor(R.color.graphChangeLineColor);
			mMaternityMng = new MaternityManager(context);
			mCalStart = getCalendarStart(now);
			mCalEnd = getCalendarEnd(now);
			mCalStart.set(Calendar.HOUR_OF_DAY, 0);
			mCalStart.set(Calendar.MINUTE, 0);
			mCalStart.set(Calendar.SECOND, 0);
			mCalStart.set(Calendar.MILLISECOND, 0);
			mCalEnd.set(Calendar.HOUR_OF_DAY, 0);
			mCalEnd.set(Calendar.MINUTE, 0);
			mCalEnd.set(Calendar.SECOND, 0);
			mCalEnd.set(Calendar.MILLISECOND, 0);
			mStartEndDiffDay = getDiffDays(mCalEnd, mCalStart);
			update();
		}

		/**
		 * Overridable; by default the range starts 31 days before the page date.
		 */
		protected Calendar getCalendarStart(Calendar now) {
			Calendar cal;
			cal = (Calendar)now.clone();
			cal.add(Calendar.DATE, -31);
			return cal;
		}

		protected Calendar getCalendarEnd(Calendar now) {
			Calendar cal;
			cal = (Calendar)now.clone();
			return cal;
		}


		// カレンダーバックアップ
		private Calendar mCalStartBackup;
		/**
		 * Range saved by setCalenderTerm so that resetCalenderTerm can restore it.
		 */
		private Calendar mCalEndBackup;

		/**
		 * The passed Calendar itself becomes mCalStart and is set to midnight; the end is start
		 * plus diff days. A second call backs up the range set by the first call, not the
		 * constructor's range.
		 */
		public void setCalenderTerm(Calendar cal, int diff) {
			// 範囲バックアップ
			mCalStartBackup = (Calendar)mCalStart.clone();
			mCalEndBackup = (Calendar)mCalEnd.clone();

			// 範囲指定
			mCalStart = cal;
			mCalStart.set(Calendar.HOUR_OF_DAY, 0);
			mCalStart.set(Calendar.MINUTE, 0);
			mCalStart.set(Calendar.SECOND, 0);
			mCalStart.set(Calendar.MILLISECOND, 0);
			Calendar endCal = (Calendar)cal.clone();
			// 範囲終了算出
			endCal.add(Calendar.DATE, diff);
			mCalEnd = (Calendar)endCal.clone();

			mStartEndDiffDay = getDiffDays(endCal, mCalStart);
			update();
		}

		/**
		 * Does nothing until setCalenderTerm has stored a backup.
		 */
		public void resetCalenderTerm() {
			if (mCalStartBackup != null && mCalEndBackup != null) {

				mCalStart = mCalStartBackup;
				mCalEnd = mCalEndBackup;

				mStartEndDiffDay = getDiffDays(mCalEnd, mCalStart);
				update();
			}
		}


		/**
		 * Loads the rows where the column is non-empty and date_target lies between start and end
		 * inclusive, compared through SQLite date(), sorted by date.
		 */
		public void update() {
			String date_start = DbCalenderManager.calendarToText(mContext, mCalStart);
			String date_end = DbCalenderManager.calendarToText(mContext, mCalEnd);
			String where = String.format("%s <> '' AND %s >= date('%s') AND %s <= date('%s')",
					mDbColumnName,
					"date_target",
					date_start,
					"date_target",
					date_end);
			SQLiteDatabase db = new DbHelper(mContext).getReadableDatabase();
			Cursor c = db.query("tbl_calender",
					new String[]{mDbColumnName, "date_target"},
					where,
					null,
					null,
					null,
					"date_target");

			mDatas = new ArrayList<GraphView.Data>();
			int col_value = c.getColumnIndex(mDbColumnName);
			int col_date = c.getColumnIndex("date_target");

			float values_sum = 0;
			Calendar c_min = null;
			Calendar c_max = null;
			while (c.moveToNext()) {
				GraphView.Data d = new GraphView.Data();
				// Dates are truncated to midnight so they compare cleanly with the range ends and
				// with each other.
				Calendar cal = DbCalenderManager.textToCalendar(mContext, c.getString(col_date));
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				d.x = cal;
				// A stored value that is not a number makes parseFloat throw
				// NumberFormatException, and the whole update fails.
				d.y = Float.parseFloat(c.getString(col_value));
				values_sum += (Float) d.y;
				mDatas.add(d);

				// minmax date
				if (c_min == null || cal.compareTo(c_min) < 0) {
					// c_min and c_max bound the background band walk below; both stay null when no
					// rows match.
					c_min = cal;
				}
				if (c_max == null || cal.compareTo(c_max) > 0) {
					c_max = cal;
				}
			}
			c.close();
			db.close();
			// Values 52.3 and 53.1 with a unit of 0.5 give min roundDown 52.0 and max roundUp
			// 53.5. The max starts at 0, so data below zero still leaves the top at 0.
			if (mDatas.size() > 0) {
				mMinValueY = Float.MAX_VALUE;
				mMaxValueY = 0;
				for (GraphView.Data d : mDatas) {
					float f = (Float) d.y;
					mMinValueY = Math.min(roundDown(f, mUnitY), mMinValueY);
					mMaxValueY = Math.max(roundUp(f, mUnitY), mMaxValueY);
				}
			} else {
				mMinValueY = getDefaultMinValueY();
				mMaxValueY = getDefaultMaxValueY();
			}

			mUnderColors = new ArrayList<GraphView.UnderColorRange>();
			mOverlayLines = new ArrayList<GraphView.OverlayLine>();

			// Bands and predicted lines are skipped in maternity mode and when the "mode"
			// preference is "mode_no_cycle".
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

			// [女性ホルモン周期設定]無効設定時に生理周期背景を表示しない
			if (! mMaternityMng.isMaternityMode() && ! sp.getString("mode", null).equals("mode_no_cycle")) {
				// 背景
				SeiriManager mng = new SeiriManager(mContext);
				DataCalender cd = new DataCalender();
				// Walks day by day from the earliest to the latest data date. Phases 1 to 4 get
				// the phase colour with alpha 80 (half opacity), and other phases are white.
				// Consecutive days of the same colour merge into one range.
				if (c_min != null && c_max != null) {
					Calendar cal = (Calendar)c_min.clone();
					GraphView.UnderColorRange urr = null;
					while (true) {
						cd.date_target = android.text.format.DateFormat.format("yyyy-MM-dd", cal).toString();
						int phase = mng.getDateOfSeiriData(cd);
						int color = Color.WHITE;
						if (phase >= 1 && phase <= 4) {
							color = phase;
							color = Color.parseColor(String.format("#80%s", mng.getColor(color).replace("#", "")));
						}
						// A colour change closes the open range at this day. If the new colour is
						// not white, a new range opens on the same day, so with phases white, 1,
						// 1, 2 the first range runs from day 2 to day 4 and the next starts on day
						// 4.
						if (urr != null && urr.color != color) {
							urr.endX = (Calendar)cal.clone();
							mUnderColors.add(urr);
							urr = null;
						}
						// The walk stops on the day whose month and date match c_max; the year is
						// not compared. That last day closes any open range but never starts a new
						// one.
						if (cal.get(Calendar.MONTH) == c_max.get(Calendar.MONTH) && cal.get(Calendar.DATE) == c_max.get(Calendar.DATE))  {
							// 終了
							if (urr != null) {
								urr.endX = (Calendar)cal.clone();
								mUnderColors.add(urr);
							}
							break;
						}
						if (urr == null && color != Color.WHITE) {
							urr = new GraphView.UnderColorRange();
							urr.startX = (Calendar)cal.clone();
							urr.color = color;
						}
						cal.add(Calendar.DATE, 1);
					}
				}
			}

			// 平均線
			if (mDatas.size() > 0) {
				// A horizontal line at the mean of the loaded values; 52, 53 and 54.5 give about
				// 53.17.
				GraphView.OverlayLine ol = new GraphView.OverlayLine();
				ol.value = values_sum / mDatas.size();
				ol.color = mColorAvrLine;
				ol.dir = GraphView.Dir.X;
				mOverlayLines.add(ol);
			}
			// 生理予測線
			if (! mMaternityMng.isMaternityMode() && ! sp.getString("mode", null).equals("mode_no_cycle")) {
				// Walks every day of the range. Each lookup updates smng's state, and the next
				// predicted start it reports is remembered in listExist, so a date gets a line
				// only once it has been collected on the same or an earlier day of the walk.
				ArrayList<String> listExist = new ArrayList<String>();
				Calendar cal = (Calendar)mCalStart.clone();
				SeiriManager smng = new SeiriManager(mContext);
				while (cal.compareTo(mCalEnd) <= 0) {
					DataCalender cd = new DataCalender();
					cd.date_target = DbCalenderManager.calendarToText(mContext, cal);
					int type = smng.getDateOfSeiriData(cd);
					String next_smng = smng.getStrNextSeiriDate(R.string.com_query_string_day);

					if (type != -1 && !listExist.contains(next_smng)) {
						listExist.add(next_smng);
					}
					// A collected date gets a green past-period line when it is a recorded start,
					// otherwise a red predicted line if it falls after the first data.
					if (listExist.contains(cd.date_target)) {
						// 履歴生理線・生理予測線
						if (smng.isRealPhysiologyDate(cd.date_target)) {
							// 実生理
							GraphView.OverlayLine ol = new GraphView.OverlayLine();
							ol.value = cal.clone();
							ol.color = COLOR_PHYSIO_PREV_LINE;
							ol.dir = GraphView.Dir.Y;
							ol.icon = mDesign.loadCalendarSymbolPastSeiriImage();
							mOverlayLines.add(ol);
						} else if (smng.isAfterFirstData(cd.date_target)) {
							GraphView.OverlayLine ol = new GraphView.OverlayLine();
							ol.value = cal.clone();
							ol.color = COLOR_PHYSIO_NEXT_LINE;
							ol.dir = GraphView.Dir.Y;
							ol.icon = mDesign.loadCalendarSymbolEstimateSeiriImage();
							mOverlayLines.add(ol);
						}
					}

					// The ovulation line is drawn only for predictions after the last record. In
					// pregnancy mode the date recorded for the cycle of her latest period stands in
					// for the prediction, as on the calendar.
					if (type > 0) {
						// The ovulation date comes from the state left by this day's
						// getDateOfSeiriData call.
						String strHairanYosokuDate = smng.getStrOvulationDate(R.string.com_query_string_day);
						if (cd.date_target.equals(strHairanYosokuDate)) {
							if (smng.isAfterLastData(cd.date_target)) {

								// 排卵予測線
								GraphView.OverlayLine ol = new GraphView.OverlayLine();
								ol.value = cal.clone();
								ol.color = COLOR_OVULATIONS_LINE;
								ol.dir = GraphView.Dir.Y;
								ol.icon = mDesign.loadCalendarSymbolEstimateHairanImage();
								mOverlayLines.add(ol);
							}
						}
					}
					cal.add(Calendar.DATE, 1);
				}
			}

			// 拡張線
			ArrayList<GraphView.OverlayLine> lineList = getAppendOverlayLines();
			// Subclass lines are drawn, and horizontal ones also widen the y range. When the top
			// is exceeded only the top is widened; the bottom is checked only otherwise. A target
			// of 48 over a 50 to 55 range lowers the min to 48 rounded down.
			if (lineList != null) {
				mOverlayLines.addAll(lineList);
				float x_min = mMinValueY;
				float x_max = mMaxValueY;
				for (GraphView.OverlayLine l : lineList) {
					if (l.dir == GraphView.Dir.X) {
						x_min = Math.min(x_min, ((Float)l.value));
						x_max = Math.max(x_max, ((Float)l.value));

					}
				}
				if (x_max > mMaxValueY) {
					mMaxValueY = roundUp(x_max, mUnitY);
				} else if (x_min < mMinValueY) {
					mMinValueY = roundDown(x_min, mUnitY);
				}
			}

			// Makes each of the 4 y intervals a whole number of units. With min 52.0, max 53.5 and
			// unit 0.5, the value is 3/4 = 0.75, so ratio is 1, the centre 52.75 rounds down to
			// 52.5, and the range becomes 51.5 to 53.5.
			int axisY = getAxisCount(GraphView.Dir.Y);
			float unit = (mMaxValueY - mMinValueY) / mUnitY / (axisY - 1);
			float unitI = (float) Math.floor(unit);
			// An exact whole, non-zero step leaves the range unchanged. Otherwise the range is
			// rebuilt around the centre at 2 × ratio units each side, which matches the 4
			// intervals of GRAPH_AXIS_COUNT_Y.
			if (unitI != unit || unitI == 0) {
				float ratio = unitI + 1;
				float center = (mMaxValueY + mMinValueY) / 2;
				center = roundDown(center, mUnitY);
				mMaxValueY = center + mUnitY * ratio * 2;
				mMinValueY = center - mUnitY * ratio * 2;
			}
			mDiffValueY = mMaxValueY - mMinValueY;
		}

		/**
		 * Returns f when it is already a multiple of unit, otherwise the next multiple up: 53.1
		 * with 0.5 gives 53.5.
		 */
		private float roundUp(float f, float unit) {
			float ret = (float) (Math.floor(f / unit) * unit);
			if (ret != f) {
				ret += unit;
			}
			return ret;
		}
		/**
		 * Next multiple at or below f: 52.3 with 0.5 gives 52.0.
		 */
		private float roundDown(float f, float unit) {
			return (float) Math.floor(f / unit) * unit;
		}

		@Override
		public int getAxisCount(GraphView.Dir dir) {
			switch (dir) {
			case X: return GRAPH_AXIS_COUNT_X;
			case Y: return GRAPH_AXIS_COUNT_Y;
			}
			return 0;
		}

		/**
		 * X index 0 is the range start. Indexes 1 to 7 start one day later and spread the
		 * remaining days evenly; with a 31-day span, index 1 is start+1, index 4 is start+16 and
		 * index 7 is start+31. Y index i is min + span × i/4.
		 */
		@Override
		public Object getAxisValue(int index, GraphView.Dir dir) {
			switch (dir) {
			case X: {
				Calendar cal = (Calendar) mCalStart.clone();
				if (index == 0) {
					float ratio = 1.0f / (getAxisCount(dir) - 1) * index;
					cal.add(Calendar.DATE, (int)(mStartEndDiffDay * ratio));
					return cal;
				} else {
					cal.add(Calendar.DATE, 1);
					float ratio = 1.0f / (getAxisCount(dir) - 2) * (index - 1);
					cal.add(Calendar.DATE, (int)((mStartEndDiffDay - 1) * ratio));
					return cal;
				}
			}
			case Y: {
				float ratio = 1.0f / (getAxisCount(dir) - 1) * index;
				return mMinValueY + mDiffValueY * ratio;
			}
			}
			return null;
		}

		/**
		 * The first x label is blank so it does not clash with the y labels at the same corner.
		 */
		@Override
		public String getAxisValueText(int index, GraphView.Dir dir) {
			// 先頭のX軸ラベルは表示しない
			if (dir == GraphView.Dir.X && index == 0) {
				return "";
			}
			return getValueText(getAxisValue(index, dir), dir);
		}

		/**
		 * Dates are shown as "M/d"; y values use the pattern given to the constructor.
		 */
		@Override
		public String getValueText(Object obj, GraphView.Dir dir) {
			switch (dir) {
			case X:
				return (String) DateFormat.format("M/d", (Calendar) obj);
			case Y:
				return String.format(mFormatAxisY, (Float) obj);
			}
			return "";
		}

		@Override
		public float getValueRatio(Object obj, GraphView.Dir dir) {
			float ratio = 0;
			switch (dir) {
			case X:
				// The millisecond difference is divided by a day in whole-number arithmetic, so
				// partial days are dropped before dividing by the span; day 10 of a 31-day span
				// gives about 0.32.
				ratio = (((Calendar) obj).getTimeInMillis() - mCalStart.getTimeInMillis()) / (1000 * 60 * 60 * 24);
				ratio /= mStartEndDiffDay;
				break;
			case Y:
				ratio = ((Float) obj - mMinValueY) / mDiffValueY;
				break;
			}
			// Values outside the range are clamped to the edge rather than drawn off the graph.
			if (ratio > 1) {
				ratio = 1;
			} else if (ratio < 0) {
				ratio = 0;
			}
			return ratio;
		}

		/**
		 * These accessors read the lists built by the last update, which the constructor always
		 * runs first; an index outside a list throws.
		 */
		@Override
		public int getDataCount() {
			return mDatas.size();
		}

		@Override
		public GraphView.Data getData(int index) {
			return mDatas.get(index);
		}

		@Override
		public GraphView.UnderColorRange getUnderColorRange(int index) {
			return mUnderColors.get(index);
		}

		@Override
		public int getUnderColorRangeCount() {
			return mUnderColors.size();
		}

		@Override
		public int getOverlayLineCount() {
			return mOverlayLines.size();
		}

		@Override
		public GraphView.OverlayLine getOverlayLine(int index) {
			return mOverlayLines.get(index);
		}

		@Override
		public int getGraphLineColor() {
			return mContext.getResources().getColor(R.color.graphLineColor);
		}

	}

}
