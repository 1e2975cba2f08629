/*
 * Shows one month of a diary as a calendar grid, paints each day's colors, symbols and entry
 * icons, and places a banner ad and an optional WebView under it. onCreateView inflates the
 * layout, restores the selected day from the host activity's intent and sets the week start.
 * reDraw picks the background mode, restarts CalendarCreateTask and loads an ad. The task walks
 * every day of the shown month off the main thread, then adds entry icons in onPostExecute. A long
 * press opens an icon dialog whose choice setIcon saves, and onPause writes the shown month and
 * selected day back into the intent.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.five_corp.ad.AdLoader;
import com.five_corp.ad.AdSlotConfig;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdFormat;
import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.CalendarView;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalScheduleManager;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.IconSelectDialog;
import jp.co.welnolio.rhythm_diary.lib.IconSelectDialogFragment;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

public class DiaryMonthFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "DiaryMonthFragment";
	/**
	 * The same key is read in onCreateView and written in onPause, so the selected day survives
	 * this fragment being rebuilt inside the same activity.
	 */
	protected static final String EXTRA_SELECTED_CAL = "selected_cal_day";
	protected View mMonthView = null;
	private CalendarView mCalendarView;
	private Calendar selectedCal = null;
	/**
	 * At most one task is kept here; reDraw cancels and replaces it, and onDestroyView cancels it
	 * and drops the reference.
	 */
	private CalendarCreateTask mCalendarCreateTask = null;
	private MaternityManager mMaternityMng;
	private DiaryBaseActivity mBase;
	private DesignParam mDesign;
	/**
	 * Stays null until setHolidays is called, and updateHolidayDateColor does nothing while it is
	 * null.
	 */
	private ArrayList<Calendar> mHolidays = null;
	private IconSelectDialogFragment mIconDialog = null;
	private FiveAdCustomLayout mFiveAdView = null;
	private AdLoader mAdLoader;
	/**
	 * Holds a WebView handed to setWebView before the view existed; onCreateView attaches it and
	 * clears this field.
	 */
	private WebView mContentsWebView;
	/**
	 * Created again by each CalendarCreateTask run and then also read by isSeiriEndDate during
	 * that run.
	 */
	private SeiriManager seiriM;

	//PREFERENCES
	public static final int PREF_CALENDAR_START_WEEK_SUN = 0; //日曜始まり
	public static final int PREF_CALENDAR_START_WEEK_MON = 1; //月曜始まり
	public static final int PREF_CALENDAR_START_WEEK_TUE = 2; //火曜始まり
	public static final int PREF_CALENDAR_START_WEEK_WED = 3; //水曜始まり
	public static final int PREF_CALENDAR_START_WEEK_THU = 4; //木曜始まり
	public static final int PREF_CALENDAR_START_WEEK_FRI = 5; //金曜始まり
	public static final int PREF_CALENDAR_START_WEEK_SAT = 6; //土曜始まり
	public static final String PREF_KEY_CALENDAR_START_WEEK = "start_week"; //カレンダー始まり週
	/**
	 * -1 matches no case in setStartWeek, so it falls to the default branch and the week starts on
	 * Sunday.
	 */
	public static final int PREF_CALEMDAR_START_WEEK_DEFAULT = -1; //デフォルト

	private ADG mAdg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate so the ad loader exists before the first reDraw; requireActivity means
		// the fragment must already be attached here.
		initFiveAd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be a DiaryBaseActivity, because every later call to mBase depends
		// on this cast.
		mBase = (DiaryBaseActivity) getActivity();
		addAddress(getString(R.string.page_DiaryMonthActivity));

		super.onCreate(savedInstanceState);

		mMaternityMng = new MaternityManager(getActivity());
		mDesign = DesignParam.getInstance(getActivity());

		Bundle extras = mBase.getIntent().getExtras();
		if (extras != null) {
			// The instanceof check covers both a missing extra and one of another type; in either
			// case selectedCal stays null.
			if (extras.getSerializable(EXTRA_SELECTED_CAL) instanceof Calendar) {
				selectedCal = (Calendar) extras.getSerializable(EXTRA_SELECTED_CAL);
			}
		}
		mMonthView = inflater.inflate(getMonthViewId(), container, false);

		mCalendarView = (CalendarView) mMonthView.findViewById(R.id.calendarview);
		mCalendarView.setOnDateClickListener(mDateClickListener);
		// makeTab is empty here and is left for subclasses. setStartWeek must come after
		// mCalendarView is found, because it hands the calendar to that view.
		makeTab();
		setStartWeek();
		// The WebView is attached once and the field is cleared, so a later onCreateView does not
		// add the same view again.
		if (mContentsWebView != null) {
			ViewGroup column = mMonthView.findViewById(R.id.calendar_column);
			column.addView(mContentsWebView);
			mContentsWebView = null;
		}
		return mMonthView;
	}

	/**
	 * Subclasses can override this to inflate another layout, but that layout still needs the ids
	 * looked up here and in the ad code.
	 */
	protected int getMonthViewId() {
	    return R.layout.diary_month;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the web page only when the service flag is on and the monthly purchase is paid,
        // and this check repeats on every resume.
        if (Config.getInstance().isDirServiceEnabled()) {
            MonthlyBelling billing = new MonthlyBelling(getContext());
            if(billing.isPaidGoogle()) {
                navigateToHearbitPage();
            }
        }
    }

    @Override
	public void onDestroyView(){
		super.onDestroyView();

		if(mCalendarCreateTask!=null){
			//バックグランドで動いてる処理があれば中止する
			mCalendarCreateTask.cancel(true);
			mCalendarCreateTask = null;
		}
	}
	@Override
	public void reDraw() {
		super.reDraw();

		// Maternity mode or the "mode_no_cycle" setting turns day backgrounds off. Otherwise the
		// private "diary_month_fill" flag chooses solid fill, and when it is off RateImage is
		// used.
		if (mMaternityMng.isMaternityMode() || PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("mode", null).equals("mode_no_cycle") ) {
			// 妊娠モードの場合、背景色としない（ただし、マーカーは表示する）
			mCalendarView.setDateBgMode(CalendarView.DateBgMode.None);
		} else {
			SharedPreferences diaryMonthFill = getActivity().getSharedPreferences("settings", Activity.MODE_PRIVATE);
			if (diaryMonthFill.getBoolean("diary_month_fill", false)) {
				mCalendarView.setDateBgMode(CalendarView.DateBgMode.Fill);
			} else {
				mCalendarView.setDateBgMode(CalendarView.DateBgMode.RateImage);
			}
		}

		// The old task is cancelled first so it stops writing to the same view; doInBackground
		// checks isCancelled once per day.
		if(mCalendarCreateTask!=null){
			//バックグランドで動いてる処理があれば中止する
			mCalendarCreateTask.cancel(true);
		}
		mCalendarCreateTask = new CalendarCreateTask();
		mCalendarCreateTask.execute();

        // No ad is requested while the activity reports ads as cleared.
        if (!mBase.isAdClear()) {
			loadFiveAd();
        }

	}

	private void initFiveAd() {
		// This guard means the loader is built only once for each fragment instance, even if
		// onCreate runs again.
		if (mAdLoader != null) {
			return;
		}
		FiveAdConfig fiveConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
		fiveConfig.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT);
		fiveConfig.isTest = false; // リリースビルドでfalseにしてください
		Context context = requireActivity().getApplicationContext();
		mAdLoader = AdLoader.forConfig(context, fiveConfig);
		// Initialization is process-wide, so it is skipped when an earlier instance has already
		// done it.
		if (!FiveAd.isInitialized()) {
			FiveAd.initialize(context, fiveConfig);
		}
	}

	private void loadFiveAd() {
		if (mAdLoader == null) {
			return;
		}
		AdSlotConfig cfg = new AdSlotConfig("YOUR_FIVE_SLOT_ID");
		// The width is read at call time, so it is whatever the last layout pass gave mMonthView.
		mAdLoader.loadBannerAd(cfg, mMonthView.getWidth(), new AdLoader.LoadBannerAdCallback() {
			@Override
			public void onLoad(FiveAdCustomLayout fiveAdView) {
				// The previous banner is detached before the new one is added, so repeated reDraw
				// calls leave only one banner in the container.
				if (mFiveAdView != null) {
					if (mFiveAdView.getParent() != null) {
						((ViewGroup) mFiveAdView.getParent()).removeView(mFiveAdView);
					}
				}
				mFiveAdView = fiveAdView;
				ViewGroup container = mMonthView.findViewById(R.id.calendar_native_ad);
				container.addView(mFiveAdView);

				mFiveAdView.loadAdAsync();
			}

			@Override
			public void onError(FiveAdErrorCode errorCode) {
				Log.d(TAG, "errorCode: " + errorCode.name());
			}
		});
	}

	@Override
    public void onClick(View v) {
		// Only the previous and next buttons act; clicks from any other view are ignored.
		int id = v.getId();
		if (id == R.id.btn_prev) {
			changeDate(-1);
		} else if (id == R.id.btn_next) {
			changeDate(1);
		}
	}

	/**
	 * Moves the shown date by num months through the activity and redraws, so -1 on a March page
	 * shows February.
	 */
	private void changeDate(int num) {
		mBase.changeDate(Calendar.MONTH, num);
		reDraw();
	}

	protected void makeTab() {
	}

	/**
	 * Builds a day string from the shown year and month and the given day of the month, using the
	 * same format resource as the activity's today string, and compares the two texts.
	 */
	private boolean isToday(int date) {
		String sToday = mBase.getToday();
		String sCal = getString(R.string.com_query_string_day, getDate(Calendar.YEAR), getDate(Calendar.MONTH), date);
		if(sToday.equals(sCal)) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Saves the shown year and month and the selected day into the activity's intent so the
		// same month reopens when this fragment is created again.
		Intent intent = mBase.getIntent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		mBase.setIntent(intent);

		Intent i = mBase.getIntent();
		i.putExtra(EXTRA_SELECTED_CAL, selectedCal);
		mBase.setIntent(i);
		super.onPause();
	}
	/**
	 * A tap switches to the day tab for that date. A long press prepares a new entry for the date
	 * and opens the icon dialog.
	 */
	private CalendarView.OnDateClickListener mDateClickListener = new CalendarView.OnDateClickListener() {
		@Override
		public void onClick(Calendar cal) {
			mBase.changeSelectedTab(R.id.tabitem_day, cal);
		}

		@Override
		public void onLongClick(Calendar cal) {
			// Hour, minute and second are zeroed so the new entry's timestamp is the start of the
			// pressed day.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			data = new DataYotei(Long.valueOf(cal.getTimeInMillis()));
			showIcon();
		}
	};

	protected void showIcon() {
		// Skips the dialog when the activity is already finishing, so no dialog is shown on a
		// closing screen.
		if (!mBase.isFinishing()) {
			mIconDialog = new IconSelectDialogFragment();
			mIconDialog.setOnIconSelectListener(mIconSelectListener);
			mIconDialog.show(mBase.getSupportFragmentManager(), "IconSelectDialog");
		}
	}

	/**
	 * Returns false until a dialog has been created at least once.
	 */
	public boolean isShowIconDialog() {
		if (mIconDialog == null) {
			return false;
		}
		return mIconDialog.isShowDialog();
	}

	/**
	 * The two overloads forward a resource id as an Integer and a file path as a String, and
	 * setIcon tells them apart by type.
	 */
	private IconSelectDialog.OnIconSelectListener mIconSelectListener = new IconSelectDialog.OnIconSelectListener() {
		@Override
		public void OnIconSelected(int id) {
			setIcon(Integer.valueOf(id));
		}

		@Override
		public void OnIconSelected(String path) {
			setIcon(path);
		}
	};
	/**
	 * Uses the entry prepared by a long press or, if none exists, builds one at the start of
	 * selectedCal. It then clears the time and message, sets the icon, saves the entry, resets
	 * id_category, redraws and shows a toast.
	 */
	public void setIcon(Object item) {
		if (data == null) {
			Calendar cal = selectedCal;
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			data = new DataYotei(Long.valueOf(cal.getTimeInMillis()));
		}
		data.setTime(null);
		data.setMessage("");
		// A String is stored as an icon path; any other item is cast to Integer and stored as a
		// Long resource id.
		if (item instanceof String) {
			data.setIcon((String) item);
		} else {
			data.setIcon(Long.valueOf(((Integer)item).intValue()));
		}
		DbYoteiManager dbManager = new DbYoteiManager(mBase);
		dbManager.save(data);

		// 選択項目チェック クリア
		id_category = 0;

		// 再描画
        reDraw();

        // 保存メッセージ
        Toast.makeText(mBase, getString(R.string.com_saved), Toast.LENGTH_SHORT).show();
	}
	// アイコン用
	IconSelectDialog iconDialog = null;
	protected int ICON_SIZE = 40;
	protected int id_category;
	protected int default_history_cnt = 1;
	/**
	 * Set by a long press and by the fallback in setIcon, and kept afterwards, so later setIcon
	 * calls reuse it.
	 */
	private DataYotei data;

    class DateColumn {
    	Calendar cal;
    	boolean isToday;
    	Estimation estimation;
    	Integer date;
    	Integer color;
    	Integer fontColor = null;
    	boolean isSeiriEnd = false;
    	ArrayList<Object> icons = new ArrayList<Object>();
    }
    /**
     * Chooses which symbol a day gets in CalendarCreateTask: Physiology, RealPhysiology or
     * Ovulation.
     */
    enum Estimation {
    	Physiology,
    	Ovulation,
    	RealPhysiology,
    }

    /**
     * Static, so only one CalendarCreateTask body runs at a time across all instances of this
     * fragment.
     */
    private static Object mCalendarCreateMutext = new Object();

    /**
     * Computes the per-day decorations in doInBackground and adds entry icons in onPostExecute,
     * which runs on the main thread.
     */
    private class CalendarCreateTask extends AsyncTask<Object, Integer, Object>{
    	/**
    	 * mSeiriEndList is cached for the year-month stored in mWhereYearMonth and is reloaded by
    	 * isSeiriEndDate only when that month changes.
    	 */
    	private ArrayList<DataCalender> mSeiriEndList = null;
    	private String mWhereYearMonth = "";
		/**
		 * Filled only in maternity mode and used to write the week-count memos.
		 */
		private Calendar mMaternityStandardDate;
		/**
		 * Entries for every month the grid touches, filled in doInBackground and read in
		 * onPostExecute.
		 */
		private ArrayList<DataYotei> mDataYoteiList;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			synchronized(mCalendarCreateMutext) {

				// The standard date is fetched only in maternity mode; otherwise it stays null and
				// no week memos are written.
				if(mMaternityMng.isMaternityMode()) {
					mMaternityStandardDate = mMaternityMng.getMaternityStandardDate();
				}

				seiriM = new SeiriManager(mBase.getApplicationContext());

				Calendar[] calendars;
				{
					// カレンダーの日付における月のリストを作る
					ArrayList<Calendar> cals = new ArrayList<Calendar>();
					// Collects each month from the grid's first month through its last month. For
					// a grid from late February to early April, endMonth is May, so February,
					// March and April are added. The second add on end undoes the first.
					Calendar start = mCalendarView.getCalendarStart();
					Calendar end   = mCalendarView.getCalendarEnd();
					end.add(Calendar.MONTH, 1);
					int endMonth = end.get(Calendar.MONTH);
					end.add(Calendar.MONTH, -1);

					while (start.get(Calendar.MONTH) != endMonth) {
						cals.add((Calendar) start.clone());
						start.add(Calendar.MONTH, 1);
					}
					calendars = cals.toArray(new Calendar[0]);
				}

				{
					DbYoteiManager dbYoteiManager = new DbYoteiManager(mBase.getApplicationContext());
					// Loads entries for all months visible in the grid, including the edge days of
					// the neighbouring months.
					mDataYoteiList = dbYoteiManager.get(calendars, Calendar.MONTH, false);
				}

				{
					// Holds predicted next dates as day strings. If the last day of the previous
					// month already has seiri data, its prediction is added first so it carries
					// into this month.
					ArrayList<String> seiriYoteiDateList = new ArrayList<String>();
					DataCalender preSeiri = new DataCalender();

					// Steps back to the last day of the previous month; getActualMaximum gives 29
					// for a leap-year February and 28 otherwise.
					Calendar date = getDateClone();
					date.add(Calendar.MONTH, -1);
					date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));

					// Calendar months start at zero, so one is added before the month is put into
					// the day string.
					preSeiri.date_target = mBase.getString(R.string.com_query_string_day,
					date.get(Calendar.YEAR),date.get(Calendar.MONTH)+1,date.get(Calendar.DAY_OF_MONTH));

					if(seiriM.getDateOfSeiriData(preSeiri) != -1){
						seiriYoteiDateList.add(seiriM.getStrNextSeiriDate(R.string.com_query_string_day));
					}

                    // Walks from day 1 until the month changes, so each day of the shown month is
                    // visited once.
                    Calendar first = getDateClone();
                    first.set(Calendar.DAY_OF_MONTH, 1);
                    int month = first.get(Calendar.MONTH);

                    while (first.get(Calendar.MONTH) == month) {
                        // Returning null here stops a replaced task part-way through;
                        // onPostExecute then also skips because the task was cancelled.
                        if (isCancelled()){
                            return null;
                        }

                        // Only today gets a frame color, and every other day's frame is reset to
                        // null so a stale highlight is cleared.
                        if(isToday(first.get(Calendar.DAY_OF_MONTH))){
                            mCalendarView.setDateFrameColor(Color.argb(0xff, 0x00, 0xff, 0xff), first);
                        } else {
                            mCalendarView.setDateFrameColor(null, first);
                        }

						// マタニティモード
						if(mMaternityMng.isMaternityMode()) {
							// The safe-birth mark takes precedence over the schedule mark. If
							// neither applies, the symbol is left as it is.
							long childId = MaternityManager.getCurrentChildId();
							DbMaternityMedicalScheduleManager.Data data = mMaternityMng.getDbMaternityMedicalScheduleManager().getData(childId, first);

							Drawable mark = null;
							if (mMaternityMng.checkSafeBirth(first)) {
								mark =mDesign.loadCalendarInuImage();
							} else if (data != null) {
								mark = mDesign.loadCalendarKenshinImage();
							}
							if (mark != null) {
								mCalendarView.setDateSybmol(mark, first);
							}

							// A memo appears only when diff is zero or a positive multiple of 7;
							// diff 14 writes the week count 2.
							if (mMaternityStandardDate != null) {
								int diff = BaseActivity.getDiffDays(first, mMaternityStandardDate);
								if (diff >= 0 && diff % 7 == 0) {
									mCalendarView.setDateMemo(
											getResources().getString(R.string.con_calendar_weekcount, (diff / 7)),
											mDesign.loadCalendarDateSundayTextColor(), first);
								}
							}
						// マタニティモード以外
						} else {
                            // In "mode_no_cycle" only RealPhysiology days get the past image, and
                            // every other day gets a null symbol, which clears any old one.
                            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("mode", null).equals("mode_no_cycle"))
							{
	                            String date_target = DateFormat.format("yyyy-MM-dd", first).toString();
	                            Estimation estimation = null;

								DataCalender ds = new DataCalender();
	                            ds.date_target = date_target;
								Drawable image = null;
	                            if (seiriM.isRealPhysiologyDate(date_target)) {

		                            estimation = seiriM.isRealPhysiologyDate(ds.date_target) ? Estimation.RealPhysiology : null;
									image = estimation == Estimation.RealPhysiology ? mDesign.loadCalendarSymbolPastSeiriImage() : null;
								}
								mCalendarView.setDateSybmol(image, first);
							} else { // ピルモード以外
								// getDateOfSeiriData's result for the day chooses both the
								// background color and the rate image.
								DataCalender ds = new DataCalender();
								ds.date_target = DateFormat.format("yyyy-MM-dd", first).toString();
								int isSeiriDate = seiriM.getDateOfSeiriData(ds);					//生理期間を表する？

								int color_id = Color.parseColor(seiriM.getColor(isSeiriDate));
								mCalendarView.setDateBgColor(color_id, first);

								Drawable rateImage = seiriM.getRateImage(isSeiriDate);
								mCalendarView.setDateRateImage(rateImage, first);

								// A day with seiri data adds the next predicted date to the list,
								// once only. A day in that list becomes RealPhysiology, or
								// Physiology if isAfterFirstData holds.
								String nextDate = seiriM.getStrNextSeiriDate(R.string.com_query_string_day);
								if (isSeiriDate != -1 && !seiriYoteiDateList.contains(nextDate) ) {
									seiriYoteiDateList.add(nextDate);
								}
								Estimation estimation = null;
								if (seiriYoteiDateList.contains(ds.date_target) ) {
									estimation = seiriM.isRealPhysiologyDate(ds.date_target) ? Estimation.RealPhysiology : seiriM.isAfterFirstData(ds.date_target) ? Estimation.Physiology : null;
								}

								// 次回排卵日
								if (isSeiriDate > 0) {
									// In pregnancy mode the ovulation date recorded for the cycle of
									// her latest period is used when one exists. Otherwise the
									// predicted date is used.
									String strNextDate = seiriM.getStrOvulationDate(R.string.com_query_string_day);
									// This needs isSeiriDate above zero, which is stricter than
									// the -1 check used for predictions, and it overrides any
									// Physiology result set just above.
									if (ds.date_target.equals(strNextDate) && seiriM.isAfterLastData(ds.date_target)) {
										estimation = Estimation.Ovulation;
									}
								}

								// Symbol order is Physiology, then RealPhysiology, then Ovulation;
								// the seiri-end image is used only when none of them applies.
								Drawable drawable = null;
								if (estimation == Estimation.Physiology) {
									drawable = mDesign.loadCalendarSymbolEstimateSeiriImage();
								} else if (estimation == Estimation.RealPhysiology) {
									drawable = mDesign.loadCalendarSymbolPastSeiriImage();
								} else if (estimation == Estimation.Ovulation) {
									drawable = mDesign.loadCalendarSymbolEstimateHairanImage();
								} else if (isSeiriEndDate(ds.date_target)){
									drawable = mDesign.loadCalendarSymbolSeiriEndImage();
								}

                                // With sIsMonthlyAmount set, each day gets a low, high or no
                                // temperature image. A Low day followed by a High day replaces the
                                // symbol with a hairan image, using the W version if the day was
                                // already Ovulation.
                                if (BaseActivity.sIsMonthlyAmount) {
                                    // 体温判定
                                    SeiriManager.TemperaturePeriod period = seiriM.checkTemperaturePeriod(ds);
                                    if (period == SeiriManager.TemperaturePeriod.Low) {
                                        mCalendarView.setDateTaionImage(mDesign.loadCalendarTemperatureLowImage(), first);
                                    } else if (period == SeiriManager.TemperaturePeriod.High) {
                                        mCalendarView.setDateTaionImage(mDesign.loadCalendarTemperatureHighImage(), first);
                                    } else {
                                        mCalendarView.setDateTaionImage(null, first);
                                    }

                                    // 排卵日
                                    if (period == SeiriManager.TemperaturePeriod.Low) {
                                        DataCalender ds2 = new DataCalender();
                                        Calendar calendar = Calendar.getInstance();
                                        // getMonth() minus one is passed as the Calendar month,
                                        // and adding one day rolls over month ends, so the last
                                        // day of January becomes February 1.
                                        calendar.set(ds.getYear(), ds.getMonth() - 1, ds.getDay());
                                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                                        ds2.date_target = mBase.getString(R.string.com_query_string_day,
                                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                                        if (seiriM.checkTemperaturePeriod(ds2) == SeiriManager.TemperaturePeriod.High) {
                                            drawable = estimation == Estimation.Ovulation ?
                                                    mDesign.loadCalendarSymbolEstimateHairanWImage() : mDesign.loadCalendarSymbolEstimateHairanTaionImage();
                                        }
                                    }
                                }
                                // Called for every day, even when drawable is null, so symbols
                                // from an earlier draw are cleared.
                                mCalendarView.setDateSybmol(drawable, first);
                            }
                        }

                        // Advancing by one day also ends the loop once the next month is reached.
                        first.add(Calendar.DATE, 1);
                    }
                }
				return null;
            }
		}

		/**
		 * The list is fetched only when the shown year-month string differs from the cached one,
		 * and it is then scanned in order for an exact text match.
		 */
		private boolean isSeiriEndDate(String date) {
			// Builds the cache key with a zero-padded month, so month 3 becomes "03".
			String month =  String.format("%d-%02d", getDate(Calendar.YEAR), getDate(Calendar.MONTH));
			if (!mWhereYearMonth.equals(month)) {
				mSeiriEndList = seiriM.getSeiriEndDataList(month);
				mWhereYearMonth = month;
			}

			for (int i = 0; i < mSeiriEndList.size(); i++) {
				if (mSeiriEndList.get(i).str_seiri_end_date.equals(date)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Object result){
			// Skips the work when the task was replaced or the view has been destroyed, so a stale
			// or detached grid is never touched.
			if(isCancelled() || getView() == null) return;
			// Maps each entry date to whether any entry on it has an icon. Keys are the dates at
			// 00:00, so all entries of a day share one key.
			HashMap<Calendar, Boolean> dateIconType = new HashMap<Calendar, Boolean>();
			mCalendarView.clearDateIcon();

			// Each entry's date is cut to midnight so that all entries on one day share one key.
			// The first entry puts false, and any entry with an icon sets it to true. A resource
			// id takes precedence over a path.
			for(DataYotei data: mDataYoteiList) {
				Calendar cal = data.getDateTime();
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
				cal.set(Calendar.MILLISECOND, 0);
				if(!dateIconType.containsKey(cal)){
					dateIconType.put(cal, false);
				}
				Object icon = data.getIconResId();
				if(icon == null) {
					icon = data.getIconPath();
				}
				if(icon != null) {
					mCalendarView.addDateIcon(icon, data.getDateTime());
					dateIconType.put(cal, true);
				}
			}

			// Days that have entries but no icon at all get the default registration image.
			for(Map.Entry<Calendar, Boolean> ent: dateIconType.entrySet()){
				if(ent.getValue()==false){
					Drawable d = getActivity().getResources().getDrawable(R.drawable.icon_touroku);
					mCalendarView.setDateScheduleIconImage(d, ent.getKey());
				}
			}
		}
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();

		if(getBase() != null){
			updateTitle();
		}

		// Nothing below can run before onCreateView, so an early skin update changes only the
		// title.
		if(mMonthView == null) return;

		mCalendarView.setBackgroundColor(mDesign.loadFrameBorderColor());

		int numWeek = mCalendarView.getWeekViewLength();
		// Header colors are chosen by column index, with 1 as Sunday and 7 as Saturday, whatever
		// start day setStartWeek chose.
		for (int i=1; i<=numWeek; i++) {
			if(i == 1){//日曜
				mCalendarView.setWeekBgColor(i, mDesign.loadCalendarSundayBackColor());
				mCalendarView.setWeekTextColor(i, mDesign.loadCalendarSundayTextColor());
			}
			else if(i == 7){//土曜
				mCalendarView.setWeekBgColor(i, mDesign.loadCalendarSaturdayBackColor());
				mCalendarView.setWeekTextColor(i, mDesign.loadCalendarSaturdayTextColor());
			}
			else{
				mCalendarView.setWeekBgColor(i, mDesign.loadCalendarWeekdayBackColor());
				mCalendarView.setWeekTextColor(i, mDesign.loadCalendarWeekdayTextColor());
			}
		}
		// それぞれの日付の表示色を設定する
		Calendar cls = getDateClone();
		cls.set(Calendar.DAY_OF_MONTH, 1);

		// lastMonth is the month after the shown one, and the do-while colors day 1 through the
		// last day of the month.
		cls.add(Calendar.MONTH, 1);
		int lastMonth = cls.get(Calendar.MONTH);
		cls.add(Calendar.MONTH, -1);

		do {
			int dayOfWeek = cls.get(Calendar.DAY_OF_WEEK);
			final int color;
			if (dayOfWeek == Calendar.SUNDAY) {
				color = mDesign.loadCalendarDateSundayTextColor();
			} else if (dayOfWeek == Calendar.SATURDAY) {
				color = mDesign.loadCalendarDateSaturdayTextColor();
			} else {
				color = mDesign.loadCalendarDateWeekdayTextColor();
			}
			mCalendarView.setDateTextColor(color, cls);
            cls.add(Calendar.DATE, 1);
		} while (cls.get(Calendar.MONTH) != lastMonth);

        // 祝日の日付の色を更新する
        updateHolidayDateColor();
	}

    public void setHolidays(ArrayList<Calendar> holidays) {
        mHolidays = holidays;
        updateHolidayDateColor();
    }

    /**
     * Walks the shown month and compares each day with the holiday list. Minute, second and
     * millisecond are zeroed first because Calendar equality needs the same instant.
     */
    public void updateHolidayDateColor() {
        if ((mCalendarView != null) && (mHolidays != null)) {
            final int color = mDesign.loadCalendarDateSundayTextColor();
            final Calendar calendar = getDateClone();
            calendar.set(Calendar.DATE, 1);
            final int targetMonth = calendar.get(Calendar.MONTH);
			while (calendar.get(Calendar.MONTH) == targetMonth) {
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				if (mHolidays.contains(calendar)) {
					mCalendarView.setDateTextColor(color, calendar);
				}
				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Maps the stored setting to a Calendar weekday and hands the calendar to the view. Any value
	 * outside 0–6, the default -1 included, gives Sunday.
	 */
	private void setStartWeek() {
		Calendar cal = getDateClone();
        SharedPreferences settings = getActivity().getSharedPreferences("settings",
        		Activity.MODE_PRIVATE);
        int startWeek = settings.getInt(PREF_KEY_CALENDAR_START_WEEK, PREF_CALEMDAR_START_WEEK_DEFAULT);
		int firstDay;
		switch (startWeek) {
			case PREF_CALENDAR_START_WEEK_MON:
				firstDay = Calendar.MONDAY;
				break;
			case PREF_CALENDAR_START_WEEK_TUE:
				firstDay = Calendar.TUESDAY;
				break;
			case PREF_CALENDAR_START_WEEK_WED:
				firstDay = Calendar.WEDNESDAY;
				break;
			case PREF_CALENDAR_START_WEEK_THU:
				firstDay = Calendar.THURSDAY;
				break;
			case PREF_CALENDAR_START_WEEK_FRI:
				firstDay = Calendar.FRIDAY;
				break;
			case PREF_CALENDAR_START_WEEK_SAT:
				firstDay = Calendar.SATURDAY;
				break;
			case PREF_CALENDAR_START_WEEK_SUN:
			default:
				firstDay = Calendar.SUNDAY;
				break;
		}
		cal.setFirstDayOfWeek(firstDay);
        mCalendarView.setCalendar(cal);
	}

	@Override
	public void updateTitle() {
		String template = getDateTitleString(Calendar.MONTH);
		mBase.setActionBarTitle(template, null);
	}

	/**
	 * Detaches the WebView from its current parent first, because a view can have only one parent.
	 * It is attached now if the view exists; otherwise it is kept for onCreateView.
	 */
	public void setWebView(WebView webView) {
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		if (getView() != null) {
			ViewGroup v = getView().findViewById(R.id.calendar_column);
			v.addView(webView);
		}
		else {
			mContentsWebView = webView;
		}
	}

    /**
     * REORDER_TO_FRONT and SINGLE_TOP bring an open instance of the page forward instead of
     * stacking a new one each time onResume calls this.
     */
    private void navigateToHearbitPage() {
        Intent intent = NewsEventActivity.createIntent(getContext(), "https://app.example/web/hearbit", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

}
