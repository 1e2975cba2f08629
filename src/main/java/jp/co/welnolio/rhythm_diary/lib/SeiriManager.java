/*
 * Predicts menstrual-cycle dates and phases from the period-start rows (non-empty str_seiri_date)
 * of the calendar table, read through DbCalenderManager. The constructor loads the latest start
 * and a list of predicted starts spaced by the average cycle from getAvgSeiriDate.
 * getDateOfSeiriData keeps preview, future, base_term and is_first between calls, so a run of days
 * inside one cycle reuses them; it walks ten phase lengths from getTermPhase to give a rating of 1
 * to 4. getString, getColor and getRateImage turn that rating into text, colour and image. The
 * temperature methods find each cycle's low-temperature span from a rise of 0.5 or more and cache
 * it per cycle start.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import jp.torlalor.sp.diary_free.R;

/**
 * 生理日期　各種処理を行う
 */
public class SeiriManager {

	/**
	 * Preferences key, in the file named after this class, for the average stored by setAverage
	 * and setAverageFromDB.
	 */
	public static final String AVERAGE_CYCLE = "average";
	/**
	 * Preferences key for the user cycle; getAvgSeiriDate adds it as one extra sample, and
	 * setAverage adds it when it has fewer than 3 valid gaps.
	 */
	public static String DEFAULT_CYCLE = "cycle";
	public static int DEFAULT_CYCLE_VALUE = 25;

	/**
	 * Result of checkTemperaturePeriod; Other means no recorded period or no low-temperature span
	 * for that cycle.
	 */
	public enum TemperaturePeriod {
		Low,
		High,
		Other,
	}

	//生理周期(利用しない)
	static final int MENSE_CYCLE_UNUSE_DEFAULT = 3;
	//生理周期(通常)
	static final int MENSE_CYCLE_DEFAULT = 28;
	//生理周期(最小値)
	static final int MENSE_CYCLE_MIN = 25;
	//生理周期(最大値)
	static final int MENSE_CYCLE_MAX = 55;

	/**
	 * Divides millisecond differences into whole days, truncating any remainder.
	 */
	private static final long ONE_DATE_TIME_MILLIS = (24L * 60L * 60L * 1000L);
	// 予測する未来の生理周期の最大数
	private static final int MAX_FUTURE_CYCLE = 3;

	static final String PARSE = "yyyy-MM-dd";
	/**
	 * Static formatter shared by setAverage and parseStringToDate; it matches the date_target text
	 * form.
	 */
	static final SimpleDateFormat sdf = new SimpleDateFormat(PARSE);

	private Context mContext;
	/**
	 * Running total of day gaps in getAvgSeiriDate, seeded with the preference cycle on the first
	 * record.
	 */
	private int all_seiri_date = 0;
	private int avg_seiri_date = 0;
	/**
	 * Length in days of the cycle now held between preview and future, set by getDateOfSeiriData.
	 */
	private int cnt_seiri_day = 0;

	/**
	 * Phase index 0 to 9 from the last getDateOfSeiriData walk; 9 is the first day of the cycle
	 * and counts down.
	 */
	private int num_now_term = 0;		///生理サイクル内のフェーズ

	/**
	 * Reused by every query method, each of which opens a fresh writable database and closes it
	 * straight after.
	 */
	private DbCalenderManager calenderM;
	/**
	 * Shared by getAvgSeiriDate and getDateOfSeiriData; each overwrites it before reading it.
	 */
	private ArrayList<DataCalender> list_data;
	private Iterator<DataCalender> ite;
	private DataCalender data_calender;
	private DataCalender data_mirai = null;
	private DataCalender data_kako = null;

	/**
	 * While true, the next getDateOfSeiriData call skips the cached-range check and reloads
	 * preview and future from the database.
	 */
	private boolean is_first = true;	///初めて日付を取得する時
	/**
	 * Once set, every later getDateOfSeiriData call on this instance returns -1 without querying.
	 */
	private boolean is_nodata = false;

	/**
	 * Ten phase lengths from getTermPhase; the walk in getDateOfSeiriData counts entries down to
	 * zero, so copy_term holds the untouched values to restore.
	 */
	private int[] base_term;			///生理周期の各期間の基準値(固定)
	private int[] copy_term;			///生理周期の各期間の基準値(期間推移)

	/**
	 * future and preview bound the cached cycle as [preview, future); target is reset on each
	 * getDateOfSeiriData call.
	 */
	private Calendar future = new GregorianCalendar();			///次回の生理日
	private Calendar target = new GregorianCalendar();			///ターゲットは今見ている画面の日だ
	private Calendar preview = new GregorianCalendar();			///前回の生理日

	/**
	 * Cursor moved one day at a time from preview to target during the phase walk.
	 */
	private Calendar cal_del = new GregorianCalendar();	///サイクルを消化して行くもの

	private long wk_time1,wk_time2,wk_time3;		//ミリ秒　目視デバック用

	/**
	 * Date of the latest period-start record, or null when none exists; the time of day is the
	 * construction time.
	 */
	private Calendar mCalLastPeriod = null;
	/**
	 * Four predicted starts, each the average cycle after the one before; index MAX_FUTURE_CYCLE
	 * is the last.
	 */
	private ArrayList<Calendar> mFutureList = new ArrayList<Calendar>();
	/**
	 * -1 before the first computation; only a positive result is cached, so a result of 0 is
	 * recomputed on the next call.
	 */
	private int mAvgLowTemperaturePeriod = -1;
	/**
	 * Key is a cycle start as yyyyMMdd, value the number of low-temperature days in that cycle.
	 */
	private HashMap<String, Integer> mTemperaturePeriodList = new HashMap<String, Integer>();

	// コンストラクタ
	public SeiriManager(Context context)
	{
		mContext = context;

		///最新の生理日データを取得
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		list_data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();

		// With no period record mCalLastPeriod stays null, setFutureList adds nothing and the
		// temperature methods return early.
		if (list_data.size() > 0) {
			DataCalender calender = list_data.get(0);
			mCalLastPeriod = new GregorianCalendar();
			mCalLastPeriod.set(Calendar.YEAR, calender.getYear());
			mCalLastPeriod.set(Calendar.MONTH, calender.getMonth() -1 );
			mCalLastPeriod.set(Calendar.DAY_OF_MONTH, calender.getDay());
		}
		// Needs mCalLastPeriod set first. The time fields of future and preview are zeroed next so
		// that their later date-only set calls leave them at midnight.
		setFutureList();

		//時間は0時0分秒にセット
		future.set(Calendar.HOUR_OF_DAY, 0);
		future.set(Calendar.MINUTE, 0);
		future.set(Calendar.SECOND, 0);
		future.set(Calendar.MILLISECOND, 0);
		preview.set(Calendar.HOUR_OF_DAY, 0);
		preview.set(Calendar.MINUTE, 0);
		preview.set(Calendar.SECOND, 0);
		preview.set(Calendar.MILLISECOND, 0);
	}

	//最後に生理記録した日付を取得
	public Calendar getLastSeiriDate()
	{
		return mCalLastPeriod;
	}

	/**
	 * Fills mFutureList by chaining: each entry is built from the previous one plus the average
	 * cycle; e.g. last start Jan 1 and cycle 28 give Jan 29, Feb 26, Mar 26 and Apr 23.
	 */
	private void setFutureList()
	{
		//直近未来の生理開始日予測を取得
		if (mCalLastPeriod != null) {
			int cycle = getAvgSeiriDate();
			Calendar lastCal = mCalLastPeriod;
			// Runs MAX_FUTURE_CYCLE + 1 times so that index MAX_FUTURE_CYCLE exists for the limit
			// check in getDateOfSeiriData.
			for (int i = 0; i < MAX_FUTURE_CYCLE + 1; i++) {
				Calendar calFuture = new GregorianCalendar();
				calFuture.set(lastCal.get(Calendar.YEAR), lastCal.get(Calendar.MONTH),
						lastCal.get(Calendar.DAY_OF_MONTH) + cycle);
				mFutureList.add(calFuture);
				lastCal = calFuture;
			}
		}
	}

	//時間を比較したくないので日付のみ比較する
	private int compareCalendar(Calendar cal1, Calendar cal2)
	{
		// Same calendar date gives 0 whatever the time of day; when the dates differ, compareTo's
		// sign already follows the date order.
		if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
				cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
			return 0;

		return cal1.compareTo(cal2);
	}

	// SQLの文字列リテラル用にシングルクォートをエスケープする
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value can sit inside a '...' literal in the where
		// strings below; null is passed through.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Folds the ten phases into seven numbers in cycle order through case fall-through: phases 8
	 * and 9 give 1, 7 gives 2, 6 gives 3, 4 and 5 give 4, 3 gives 5, 2 gives 6, 0 and 1 give 7.
	 */
	public int getNowTermIdOf7()		///サイクル中の7分割の番号を取得
	{
		int termId = 0;

		// Each case adds one for every later case it falls into; e.g. phase 6 adds at cases 6, 7
		// and 8/9 for 3, while cases 0 and 1 start from 1 and reach 7.
		switch (num_now_term) {
			case 0:
			case 1:
				termId = 1;
			case 2:
				termId++;
			case 3:
				termId++;
			case 4:
			case 5:
				termId++;
			case 6:
				termId++;
			case 7:
				termId++;
			case 8:
			case 9:
				termId++;
				return termId;
			default:
				return 0;
		}
	}

	public int getNowTermId()		///サイクル中のフェーズ番号を取得
	{
		return num_now_term;
	}

	public int getSeiriTermDayInt()
	{
		return cnt_seiri_day;
	}

	public String getSeiriTermDay()		///予想サイクルの周期日数を取得
	{
		return cnt_seiri_day + mContext.getString(R.string.com_between_date);
	}

	/**
	 * Returns a clone so callers cannot move the cached future date.
	 */
	public Calendar getCalendarNextSeiriDateFromCurrentDateTarget()		///予想された次の生理日を取得
	{
		return (Calendar)future.clone();
	}

	/**
	 * Null until getDateOfSeiriData has filled base_term; otherwise the cached future minus the
	 * day count below.
	 */
	public Calendar getCalendarHairanYosokuDateFromCurrentDateTarget()	///予想された排卵日をクローンで取得
	{
		if(base_term == null){
			return null;
		}
		Calendar tmp = getCalendarNextSeiriDateFromCurrentDateTarget();
		// For any cycle of 22 days or more getTermPhase leaves these five entries at 3, 4, 4, 2
		// and 1, so the offset is 14 days.
		int term = base_term[0] + base_term[1] + base_term[2] + base_term[3] + base_term[9];
		tmp.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH) - term);
		return tmp;
	}

	
	/**
	 * Reads the latest start again on each call and adds the average cycle, unlike the
	 * FromCurrentDateTarget variant, which uses the cached future.
	 */
	public Calendar getCalendarNextSeiriDate()		///予想された次の生理日を取得
	{
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		ArrayList<DataCalender> list_data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();

		if( list_data.size() > 0 )
		{
			// date_target is split on '-' as year, month and day; the month is made zero-based for
			// Calendar.
			String target = list_data.get(0).date_target;
			String[] targetArrays = target.split("-");
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(targetArrays[0]), Integer.parseInt(targetArrays[1])-1, Integer.parseInt(targetArrays[2]));
			cal.add(Calendar.DATE, getAvgSeiriDate());
			return cal;
		}
		
		return null;
	}
	
	/**
	 * Returns an empty string when no period start is recorded.
	 */
	public String getStrNextSeiriDate()		///次の生理日の文字列表示を取得
	{
		Calendar tmp = getCalendarNextSeiriDate();
		if(tmp != null){
			return getStrDate(tmp, R.string.com_date_string_mdw);
		}
		return "";
	}

	/**
	 * Uses the cached future, so it reflects the day last passed to getDateOfSeiriData.
	 */
	public String getStrNextSeiriDate(int iTypeId)	/// 次の生理日の文字列表示を取得型を指定して
	{
		return getStrDate(future, iTypeId);
	}
	
	/**
	 * Formats the latest recorded start itself, with no cycle added.
	 */
	public String getStrPrevSeiriDate(int iTypeId)	/// 最近の生理日の文字列表示を取得型を指定して
	{
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		ArrayList<DataCalender> list_data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();
		
		if( list_data.size() > 0 ){
			String target = list_data.get(0).date_target;
			String[] targetArrays = target.split("-");
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(targetArrays[0]), Integer.parseInt(targetArrays[1])-1, Integer.parseInt(targetArrays[2]));
			
			return getStrDate(cal, iTypeId);
			
		}
		return "";
	}
	
	/**
	 * Only com_query_string_day takes year, month and day; every other id takes month, day and a
	 * weekday name.
	 */
	protected String getStrDate(Calendar cal, int iTypeId)	///カレンダーから様々に文字列取得、iTypeIdで種類指定
	{
		if(iTypeId == R.string.com_date_string_mdw){
			// DAY_OF_WEEK runs from 1 (Sunday), so 1 is subtracted to index the week array.
			String week = mContext.getResources().getStringArray(R.array.week)[cal.get(Calendar.DAY_OF_WEEK)-1];
			return mContext.getString(iTypeId, cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),week);

		}else if(iTypeId == R.string.com_query_string_day){
			return mContext.getString(iTypeId, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));

		}else{
			String week = mContext.getResources().getStringArray(R.array.week)[cal.get(Calendar.DAY_OF_WEEK)-1];
			return mContext.getString(iTypeId, cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),week);
		}
	}

	protected String getStrDate(Calendar cal)		///カレンダーから文字列取得
	{
		return getStrDate(cal,R.string.com_date_string_mdw);
	}
	
	/**
	 * Same 14-day offset as above, but counted back from the latest record plus the average cycle
	 * instead of the cached future; base_term must still be filled for the offset.
	 */
	public Calendar getCalendarHairanYosokuDate()	///予想された排卵日をクローンで取得
	{
		if(base_term == null){
			return null;
		}
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> list_data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();
		
		if(list_data.size() > 0 )
		{
			String target = list_data.get(0).date_target;
			String[] targetArrays = target.split("-");
			Calendar cal = Calendar.getInstance();
			cal.set( Integer.parseInt(targetArrays[0]), Integer.parseInt(targetArrays[1])-1, Integer.parseInt(targetArrays[2]));
			cal.add(Calendar.DATE, getAvgSeiriDate());
			
			Calendar hairanYosoku = (Calendar)cal.clone();
			int term = base_term[0] + base_term[1] + base_term[2] + base_term[3] + base_term[9];
			hairanYosoku.set(hairanYosoku.get(Calendar.YEAR), hairanYosoku.get(Calendar.MONTH), hairanYosoku.get(Calendar.DAY_OF_MONTH) - term);
			
			return hairanYosoku;
		}		
		
		return null;
	}
	
	
	public String getStrHairanYosokuDate()	///排卵日の文字列表現取得
	{
		Calendar tmp = getCalendarHairanYosokuDate();
		if(tmp != null){
			return getStrDate(tmp, R.string.com_date_string_mdw);
		}
		return "";
	}
	
	/**
	 * The ovulation date of the day's cycle: in pregnancy mode the date recorded for the cycle of
	 * her latest period when there is one, otherwise the predicted date.
	 */
	public String getStrOvulationDate(int iTypeId)
	{
		// The recorded date is used only when the cached future equals the latest start plus the
		// average, that is when the viewed day lies in the newest cycle.
		if("mode_pregnancy".equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("mode", null))
				&& getCalendarNextSeiriDate() != null
				&& BaseActivity.getDiffDays(getCalendarNextSeiriDateFromCurrentDateTarget(), getCalendarNextSeiriDate()) == 0)
		{
			// An empty result means the latest record has no str_hairan_date, so the prediction is
			// used instead.
			String recorded = getStrHairanDate(iTypeId);
			if(!recorded.equals(""))
			{
				return recorded;
			}
		}
		return getStrHairanYosokuDate(iTypeId);
	}

	/**
	 * Returns an empty string when there is no record or its str_hairan_date is empty.
	 */
	public String getStrHairanDate(int iTypeId)	///最新の生理記録の排卵日を取得
	{
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> list_data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();
		
		if( list_data.size() > 0 && !list_data.get(0).str_hairan_date.equals("") )
		{
			String target = list_data.get(0).str_hairan_date;
			String[] targetArrays = target.split("-");
			Calendar cal = Calendar.getInstance();
			cal.set( Integer.parseInt(targetArrays[0]), Integer.parseInt(targetArrays[1])-1, Integer.parseInt(targetArrays[2]));
			
			return getStrDate(cal, iTypeId);
		}
		
		return "";
	}

	/**
	 * True only when a period start is recorded on exactly this date.
	 */
	public boolean isRealPhysiologyDate( String date_target ){
		boolean lRet = true;
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> lArrayList = calenderM.getList("str_seiri_date<>'' and date_target='"+escapeSql(date_target)+"'", "date_target DESC", "0,1", "");
		calenderM.close();
		if( lArrayList.size() > 0 ){	lRet = true;
		}else{							lRet = false; }
		return lRet;
	}

	/**
	 * True when some period start is recorded on or before the date, so the date is not before the
	 * first record.
	 */
	public boolean isAfterFirstData( String date_target ){
		boolean lRet = true;
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> lArrayList = calenderM.getList("str_seiri_date<>'' and date_target<='"+escapeSql(date_target)+"'", "date_target DESC", "0,1", "");
		calenderM.close();
		if( lArrayList.size() > 0 ){	lRet = true;
		}else{							lRet = false; }
		return lRet;
	}

	/**
	 * True when no period start is recorded after the date.
	 */
	public boolean isAfterLastData( String date_target ){
		boolean lRet = true;
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> lArrayList = calenderM.getList("str_seiri_date<>'' and date_target>'"+escapeSql(date_target)+"'", "date_target ASC", "0,1", "");
		calenderM.close();
		if( lArrayList.size() > 0 ){	lRet = false;
		}else{							lRet = true; }
		return lRet;
	}

	/**
	 * base_term must already be filled by getDateOfSeiriData; the offset is counted back from the
	 * cached future.
	 */
	public String getStrHairanYosokuDate(int iTypeId)	///予想された排卵日を取得。「何月何日（曜日）」の方
	{
		Calendar cal = (Calendar)future.clone();
		int term = base_term[0] + base_term[1] + base_term[2] + base_term[3] + base_term[9];
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) - term);
		return getStrDate(cal, iTypeId);
	}
	
	/**
	 * Returns four M/D ranges from preview, each joined with com_kara, indexed by rating minus
	 * one: [1] phases 9 to 7, [2] phase 6 then, after com_dot, phase 2, [3] phases 5 to 3, [0]
	 * phases 1 and 0. With a 28-day cycle starting 3/1 the ranges are 3/1–3/6, 3/7–3/12 and
	 * 3/18–3/21, 3/13–3/17, and 3/22–3/28.
	 */
	public String[] getTermOfData(DataCalender data)	///各フェーズ期間の文字列を取得
	{
		Calendar cal = (Calendar)preview.clone();	
		String[] list_term = new String[4];
	    //生理周期内の各フェーズの期間を[9,8,7]→1、[6]と[2]→2、[5,4,3]→3、[1,0]→0 としてlist_termに
		int term;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) );
		list_term[1] = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		// Each step adds the span length minus one to reach the last day, then the following set
		// adds one to start the next span.
		term = base_term[9] + base_term[8] + base_term[7] - 1;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + term );
		list_term[1] = list_term[1] + mContext.getString(R.string.com_kara) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1 );
		list_term[2] = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		term = base_term[6] - 1;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + term );
		list_term[2] = list_term[2] + mContext.getString(R.string.com_kara) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1 );
		list_term[3] = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		term = base_term[5] + base_term[4] + base_term[3] - 1;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + term );
		list_term[3] = list_term[3] + mContext.getString(R.string.com_kara) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1 );
		// Phase 2 comes after phases 5 to 3 in time, so it is appended to [2] here rather than
		// where [2] is built.
		list_term[2] = list_term[2] + mContext.getString(R.string.com_dot) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		term = base_term[2] - 1;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + term );
		list_term[2] = list_term[2] + mContext.getString(R.string.com_kara) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + 1 );
		list_term[0] = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		term = base_term[1] + base_term[0] - 1;
		cal.set( cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + term );
		list_term[0] = list_term[0] + mContext.getString(R.string.com_kara) + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);

		return list_term;
	}

	/**
	 * With compareEqual false a target equal to a predicted start opens the new cycle; with true
	 * it is the last day of the old one.
	 */
	public int getDateOfSeiriData(DataCalender data)		///指定日のフェーズに応じた値を取得
	{
		return getDateOfSeiriData(data, false);
	}

	///指定された日付が生理周期の第何フェーズかを探す
	public int getDateOfSeiriData(DataCalender data, boolean compareEqual)
	{
		// Current time; used only for the limit check against the fourth predicted start.
		Calendar wk_cal = new GregorianCalendar();

		//処理対象カレンダーセット
		target.set( data.getYear(), data.getMonth()-1, data.getDay() );

		///データが無い時は無し日表記
		if( is_nodata ){ return -1; }

		// True means the cached preview, future and phase lengths can be reused without querying.
		boolean is_do_futuredata = false;

		///初回とか、次回生理日を過ぎていた場合はdb読み込みしてサイクルを検酌しスタートの初期化をする
		int ret = 0;

		// Cache applies only when the target lies in [preview, future) by date.
		if(!is_first)
		{
			wk_time1 = future.getTimeInMillis();
			wk_time2 = target.getTimeInMillis();
			wk_time3 = preview.getTimeInMillis();

			//表示日が前回生理日から次回生理日の間にあるかを判定する
			if( compareCalendar(future, target) > 0 &&
					compareCalendar(target, preview) >= 0 ){
				is_do_futuredata = true;
			}
		}

		// 次回生理の予想日が最大想定サイクル数経過しても訪れていない場合
		if (mFutureList.size() > 0) {
			// Once both the present time and the target are past the fourth predicted start, the
			// cache is dropped and the range is recomputed from the database.
			Calendar calLimit = mFutureList.get(MAX_FUTURE_CYCLE);
			if (wk_cal.compareTo(calLimit) >= 0 && target.compareTo(calLimit) >= 0)
				is_do_futuredata = false;
		}

		if( !is_do_futuredata )
		{
			//表示日の次回生理を検索
			calenderM = new DbCalenderManager( new DbHelper(mContext).getWritableDatabase() );
			// First recorded start after the viewed day, if any.
			list_data = calenderM.getList("str_seiri_date<>'' AND date_target>'" + data.date_target + "'", "date_target", "0,1", "");
			calenderM.close();
			// No later record: the cycle is taken from the latest start on or before the day,
			// stepped forward by the average cycle.
			if( list_data.size() == 0 )	///表示中の生理日から見て、未来生理日は無い場合
			{
				cnt_seiri_day = getAvgSeiriDate();
				calenderM = new DbCalenderManager( new DbHelper(mContext).getWritableDatabase() );
				//表示日に最も近い過去生理日を検索
				list_data = calenderM.getList("str_seiri_date<>'' AND date_target<='" + data.date_target + "'", "date_target DESC", "0,1", "");
				if( list_data.size() > 0 )	///過去はある
				{
					data_kako = list_data.get(0);
					preview.set(data_kako.getYear(), data_kako.getMonth()-1, data_kako.getDay());		///previewセット
					future.set(data_kako.getYear(), data_kako.getMonth()-1, data_kako.getDay() + cnt_seiri_day);	///futureセット
	
					// Adds whole cycles to future until it is after the target (or on or after it
					// with compareEqual); e.g. start 3/1, cycle 28, target 4/10 gives future 4/26.
					while (true)///表示日に届くまで次回生理予測日をサイクル日数たしていく
					{
						wk_time1 = future.getTimeInMillis();
						wk_time2 = target.getTimeInMillis();
						
						if( compareEqual ){
							if( compareCalendar(target, future) <= 0 )
								break;
						} else {
							if( compareCalendar(target, future) < 0 )
								break;						
						}
						future.set(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH) + cnt_seiri_day);
					}
					// preview becomes one cycle before the final future, so it is on or before the
					// target.
					preview.set(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH) - cnt_seiri_day);
				}
				else {
					// Neither an earlier nor a later start exists, so the instance is marked as
					// having no data.
					is_first = false;
					is_nodata = true;		///次回生理なくて、今回生理もなかった時
					calenderM.close();
					return -1;
				}
				calenderM.close();
			}
			else	///表示日から見て、次回生理はある場合
			{
				data_mirai = list_data.get(0);
				future.set(data_mirai.getYear(), data_mirai.getMonth() -1, data_mirai.getDay());
				calenderM = new DbCalenderManager( new DbHelper( mContext ).getWritableDatabase() );

				//表示日の過去の生理日を検索
				list_data = calenderM.getList("str_seiri_date<>'' AND date_target<='"+data.date_target+"'", "date_target DESC", "0,1", "");
				if( list_data.size() > 0 )	///表示日の過去の生理日
				{
					data_kako = list_data.get(0);
					
					preview.set( data_kako.getYear(), data_kako.getMonth() -1, data_kako.getDay() );			///previewセット

					wk_time1 = future.getTimeInMillis();
					wk_time2 = preview.getTimeInMillis();
					
					// Both dates are at midnight, so this is the whole days between the two
					// records, e.g. 3/1 to 3/31 gives 30.
					cnt_seiri_day = (int)((wk_time1-wk_time2)/ONE_DATE_TIME_MILLIS);///生理周期の日数
				}
				else {
					calenderM.close();
					// A later record exists but none on or before the target: preview is stepped
					// back by the average cycle from that record until it is not after the target.
					cnt_seiri_day = getAvgSeiriDate();

					preview.set(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH)-cnt_seiri_day);

					while (true)
					{
						wk_time1 = preview.getTimeInMillis();
						wk_time2 = target.getTimeInMillis();
						
						if( wk_time2 >= wk_time1 ){
							break;
						}
						preview.set(preview.get(Calendar.YEAR), preview.get(Calendar.MONTH), preview.get(Calendar.DAY_OF_MONTH)-cnt_seiri_day);
					}
					future.set(preview.get(Calendar.YEAR), preview.get(Calendar.MONTH), preview.get(Calendar.DAY_OF_MONTH)+cnt_seiri_day);
					
					// Leaves is_first true so the next call reloads, and returns -3 without
					// computing a phase or rating.
					is_first = true;

					return -3;
				}
			}

			calenderM.close();
			// Phase lengths are rebuilt only when the range was reloaded; copy_term keeps the
			// untouched values.
			base_term = getTermPhase(cnt_seiri_day);
			copy_term = base_term.clone();
		}
		
		
		// Counts phases down from 9 day by day; e.g. for 28 days the target 14 days after preview
		// ends in phase 4, giving rating 4.
		cal_del = (Calendar)preview.clone();
		int count = 9;		///ターゲット日に到達するまで経過日数をひく
		while( true )
		{
			if( cal_del.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
				cal_del.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
				cal_del.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH))
			{
				break;
			}
			cal_del.set(cal_del.get(Calendar.YEAR), cal_del.get(Calendar.MONTH), cal_del.get(Calendar.DAY_OF_MONTH) + 1);
			// count drops only when the current phase reaches zero; once phase 0 is used up it
			// stays 0, as its length goes negative and never hits zero again.
			if((--base_term[count])==0 && --count<0 )
			{	count=0;
			}
		}

		// Restores the lengths consumed by the walk so the next cached call starts from full
		// values.
		base_term = copy_term.clone(); 	///copy_termをコピーしてbase_termに
		num_now_term = count;			///調整されたcountをサイクル中フェーズを知らせるnum_now_term変数にコピーする

		// Rating: phases 0 and 1 give 1, 7 to 9 give 2, 2 and 6 give 3, 3 to 5 give 4.
		switch(count){
			case 0:
				ret = 1;	break;
			case 1:
				ret = 1;	break;
			case 2:
				ret = 3;	break;
			case 3:
			case 4:
			case 5:
				ret = 4;	break;
			case 6:
				ret = 3;	break;
			case 7:
				ret = 2;	break;
			case 8:
			case 9:
				ret = 2;	break;
		}

		is_first = false;
		// A cycle outside 25 to 55 days returns -2, though num_now_term and the cache are still
		// updated.
		if( cnt_seiri_day < MENSE_CYCLE_MIN || MENSE_CYCLE_MAX < cnt_seiri_day ){
			return -2;
		}
		return ret;
	}

	
	/**
	 * Text for ratings 1 to 4; any other value yields an empty string.
	 */
	public String getString(int value)
	{
		if( value == 1 ){		return mContext.getString(R.string.com_kiken_ninshin_1); }
		else if( value == 2 ){	return mContext.getString(R.string.com_kiken_ninshin_2); }
		else if( value == 3 ){	return mContext.getString(R.string.com_kiken_ninshin_3); }
		else if( value == 4 ){	return mContext.getString(R.string.com_kiken_ninshin_4); }
		return "";
	}
	
	/**
	 * Ratings 1 to 4 map to their colours; -1, -2 and other values use the nouse colour.
	 */
	public String getColor(int value)		///指定された値に応じた色文字列を取得
	{
		int id;
		
		if( value == 1 ) {		id = R.color.com_color_ninshin_1;
		} else if( value == 2 ) {id = R.color.com_color_ninshin_2;
		} else if( value == 3 ) {id = R.color.com_color_ninshin_3;
		} else if( value == 4 ) {id = R.color.com_color_ninshin_4;
		} else {				id = R.color.com_color_ninshin_nouse;
		}
		
		String strColor = mContext.getString(id);
		
		// A colour string longer than #RRGGBB, e.g. #AARRGGBB, has its two alpha digits after '#'
		// removed.
		if( strColor.length() > 7 ){
			strColor = "#" + strColor.substring(3);
		}

		return strColor;
	}
	
	/**
	 * Returns null for any rating other than 1 to 4.
	 */
	public Drawable getRateImage(int rate)
	{
		Drawable draw = null;	
		DesignParam dp = DesignParam.getInstance(mContext);
		
		if( rate == 1 ){
			draw = dp.loadCalendarNinshinLowestImage();
		} else if( rate == 2 ){
			draw = dp.loadCalendarNinshinLowImage();
		} else if( rate == 3 ){
			draw = dp.loadCalendarNinshinHighImage();
		} else if( rate == 4 ){
			draw = dp.loadCalendarNinshinHighestImage();
		}
		
		return draw;
	}
	
	/**
	 * Second text set for ratings 1 to 4; any other value yields an empty string.
	 */
	public String getString2(int value)
	{
		if( value == 1 ){		return mContext.getString(R.string.seiri_kiken_ninshin_1); }
		else if( value == 2 ){	return mContext.getString(R.string.seiri_kiken_ninshin_2); }
		else if( value == 3 ){	return mContext.getString(R.string.seiri_kiken_ninshin_3); }
		else if( value == 4 ){	return mContext.getString(R.string.seiri_kiken_ninshin_4); }
		return "";
	}
	
	/**
	 * Averages the gaps between consecutive starts that fall in 25 to 55 days, with the preference
	 * cycle counted as one extra sample while fewer than two gaps qualify.
	 */
	public int getAvgSeiriDate()		// 生理日 間隔のデータ取得
	{
		int ret = 0;
		Calendar target_last_date = null;	///前回の生理起算日
		Calendar cal;
		String sql = "str_seiri_date<>''";	///生理日種別の設定がされていれば
		// When the flag is set, only records from 548 days ago onward are used, or from the latest
		// child birth date if that is later.
		if(BaseActivity.sIsMonthlyAmount) {
			// 課金ユーザの場合は、1年半前以降のデータのみ参照する
			Calendar cal3 = Calendar.getInstance();
			cal3.add(Calendar.DATE, (-365-183)); // 1年半の期間を指定
			MaternityManager mm = new MaternityManager(mContext);
			ArrayList<DbMaternityChildManager.Data> baby_list = mm.getDbMaternityChildManager().getDataAll();	// 子供のデータ取得
			if (baby_list.size() > 0) {
				// 一番最後に生れた子供の日を取得
				Calendar last_date = null;
				for (int i = 0; i < baby_list.size(); i++) {
					DbMaternityChildManager.Data d = baby_list.get(i);
					if (d.birthDate != null && (last_date == null || last_date.before(d.birthDate))) {
						last_date = d.birthDate;
					}
				}
				// 期間を設定
				if (last_date != null && cal3.before(last_date)) {
					// 一番最後に生れた子供の日から
					cal3 = last_date;
				}
			}
			sql += " AND '" + DateFormat.format(PARSE, cal3) + "'<=" + "date_target";
		}
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());

		// Ascending order so that each record is compared with the one before it.
		list_data = calenderM.getList(sql, "date_target", null, "");
		calenderM.close();

		ite = list_data.iterator();
		all_seiri_date = 0;
		int cnt_check_data = 0;
		while( ite.hasNext() ){
			data_calender = ite.next();
			cal = new GregorianCalendar();
			cal.set( data_calender.getYear(), data_calender.getMonth() -1, data_calender.getDay() );
			if( target_last_date != null ){
				wk_time1 = cal.getTimeInMillis();
				wk_time2 = target_last_date.getTimeInMillis();
				
				Long wk_long = ((Math.abs(wk_time2-wk_time1))/ONE_DATE_TIME_MILLIS);
				int wk = wk_long.intValue();
				if( MENSE_CYCLE_MIN <= wk && wk <= MENSE_CYCLE_MAX ){
					all_seiri_date += wk;
					++cnt_check_data;
				}
			} else {
				// Added only for the first record, so the preference cycle (default 28) enters the
				// total once.
				SharedPreferences preferences = mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE);
				all_seiri_date = all_seiri_date + preferences.getInt(DEFAULT_CYCLE, MENSE_CYCLE_DEFAULT );
			}
			target_last_date = (Calendar)cal.clone();
		}

		// e.g. preference 28 and one valid gap of 30 gives (28 + 30) / 2 = 29; no valid gap gives
		// 28.
		if( cnt_check_data < 2 ){
			avg_seiri_date = all_seiri_date / (cnt_check_data + 1);
		} else {
			SharedPreferences preferences = mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE);
			// With two or more gaps the seed is removed, e.g. gaps 30 and 32 give (28 + 62 - 28) /
			// 2 = 31.
			avg_seiri_date = (all_seiri_date - preferences.getInt(DEFAULT_CYCLE, MENSE_CYCLE_DEFAULT )) / cnt_check_data;
		}
		
		// Zero only when there are no records at all, since the seed is then never added.
		if( avg_seiri_date == 0 ){
			avg_seiri_date = MENSE_CYCLE_DEFAULT;
		}

		ret = avg_seiri_date;
		
		return ret;
	}
	
	/**
	 * cnt is a zero-based day offset from the cycle start; e.g. cycle 28 and cnt 14 land in phase
	 * 4, giving colour 4.
	 */
	public String getColor(int cycle, int cnt)	///指定された値に応じた色文字列を取得
	{
		///init
		String color = null;
		
		if( cycle < MENSE_CYCLE_MIN || MENSE_CYCLE_MAX < cycle ){
			return getColor(-2);
		}
		
		int[] term_phase = getTermPhase(cycle);

		// Walks phases from 9 down, spending one unit of cnt per day; the inner break leaves only
		// the inner loop, so cnt < 0 is checked again.
		for( int i = term_phase.length-1; i >= 0; --i ){			
			for( int j = 0; j < term_phase[i]; ++j ){
				if( --cnt < 0 ){
					break;
				}
			}
			
			if( cnt < 0 ){
				color = changePhase2Color(i);
				break;
			}
		}

		// cnt at or past the cycle length uses up every phase and gets the nouse colour.
		if( color == null ){
			return getColor(-1);
		}

		return color;
	}
	
	/**
	 * Same phase-to-rating grouping as the switch in getDateOfSeiriData; an index outside 0 to 9
	 * gives null.
	 */
	private String changePhase2Color(int index)		///フェーズに応じた色文字列を取得
	{
		String ret = null;
		
		switch(index){
		case 0:
		case 1:
			ret = getColor(1);
			break;
		case 2:
		case 6:
			ret = getColor(3);
			break;
		case 3:
		case 4:
		case 5:
			ret = getColor(4);
			break;
		case 7:
		case 8:
		case 9:
			ret = getColor(2);
			break;
		default:
		}
		return ret;		
	}
	
	private int[] getTermPhase(int cycle)		///生理周期の各期間の初期化
	{
		// Lengths, indexed from the end of the cycle, sum to 28 (MENSE_CYCLE_DEFAULT).
		int[] term_phase = {3,4,4,2,1,2,6,3,2,1};
		
		// Cycles above 28 lengthen phase 6 by the difference, e.g. 30 gives phase 6 a length of 8.
		int differ = MENSE_CYCLE_DEFAULT - cycle;
		
		if( differ > 0 ){
			// 8日単位で各期間を短くしながら周期日数に合わせる
			int days = MENSE_CYCLE_DEFAULT;
			// Shorter cycles are cut in rounds of up to 8 days: at most 4 from phase 6; up to 6 as
			// phase 7 minus one and phase 6 minus the rest; 7 as phases 7 and 0 minus one each and
			// phase 6 minus 5; otherwise 8, with phase 6 minus 6, and the loop goes on. For 25,
			// phase 6 becomes 3.
			while( days != cycle ){
				int rest = days - cycle;
				if( rest <= 4 ){
					term_phase[6] -= rest;
					break;
				}
				--term_phase[7];
				if( rest <= 6 ){
					term_phase[6] -= rest - 1;
					break;
				}
				--term_phase[0];
				if( rest == 7 ){
					term_phase[6] -= 5;
					break;
				}
				term_phase[6] -= 6;
				days -= 8;
			}
		} else {
			if( MENSE_CYCLE_DEFAULT != cycle ){
				term_phase[6] += Math.abs(differ);
			}
		}
		return term_phase;
	}
	
	//平均生理期間を返す
	public int getAverage()
	{
		// Returns 25 when setAverage or setAverageFromDB has not stored a value.
		SharedPreferences preferences = mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE);
		return preferences.getInt(AVERAGE_CYCLE, MENSE_CYCLE_MIN);
	}

	//平均生理期間の取得、設定する
	public void setAverage()
	{
		// Unlike getAvgSeiriDate it scans every record with no date filter and falls back to 25,
		// not 28, for the preference cycle.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try{
			DbHelper dbHelper = new DbHelper(mContext);
			String[] col = {"date_target"};
			db = dbHelper.getReadableDatabase();
			//strSeiriDateが空だけれど日付が入っていることもあるので除く
			cursor = db.query("tbl_calender", col, "str_seiri_date<>''", null, null, null, "date_target");

			Date dateOnFormer = null;
			long totalDays = 0;
			long cnt = 0;

			// Gaps outside 25 to 55 days are skipped, though their later date still becomes the
			// base for the next gap.
			while(cursor.moveToNext()){
				Date dateOnLatter = sdf.parse(cursor.getString(0));
				if(dateOnFormer != null){
					long latterDays = (dateOnLatter.getTime() - dateOnFormer.getTime()) / ONE_DATE_TIME_MILLIS;
					if(SeiriManager.MENSE_CYCLE_MIN <= latterDays && latterDays <= SeiriManager.MENSE_CYCLE_MAX){
						totalDays += latterDays;
						cnt++;
					}
				}
				dateOnFormer = dateOnLatter;
			}

			SharedPreferences preferences = mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE);
			if(cnt <= 0){
				preferences.edit().putInt(AVERAGE_CYCLE, MENSE_CYCLE_MIN).commit();
			} else {
				// With one or two valid gaps the preference cycle joins as one more sample, e.g.
				// gaps 30 and 32 with preference 28 give 90 / 3 = 30.
				if(cnt < 3){
					cnt++;
					totalDays += preferences.getInt(DEFAULT_CYCLE, MENSE_CYCLE_MIN);
				}
				preferences.edit().putInt(AVERAGE_CYCLE, (int)(totalDays / cnt)).commit();
			}
		} catch(Exception e){
			// A parse or database error is only printed; the stored average is then left
			// unchanged.
			e.printStackTrace();
		} finally {
			// The cursor is closed only inside this check, which holds whenever the query ran.
			if(db != null){
				if(cursor != null){
					cursor.close();
				}
				db.close();
			}
		}
	}

	public void setCycleFromDB(int cycle)	///preferenceに生理周期を保存
	{
		mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE).edit().putInt(DEFAULT_CYCLE, cycle).commit();
	}
	
	public void setAverageFromDB(int average)	///preferenceに平均生理周期を保存
	{
		mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE).edit().putInt(AVERAGE_CYCLE, average).commit();
	}

	///保存した設定を全て消去
	public void setClear()
	{
		// Removes both the cycle and the average keys, so the readers fall back to 28 or 25.
		mContext.getSharedPreferences(SeiriManager.class.getName(), mContext.MODE_PRIVATE).edit().clear().commit();
	}

	///生理終了日のデータ一覧取得
	public ArrayList<DataCalender> getSeiriEndDataList(String year_month)
	{
		// 指定年月に生理終了日があるものを生理終了日でまとめて取り出す
		calenderM = new DbCalenderManager( new DbHelper( mContext ).getWritableDatabase() );
		// Matches end dates whose year-month equals year_month, which is therefore in yyyy-MM
		// form, with one row per distinct end date.
		ArrayList<DataCalender> lRet = calenderM.getListGroupBy("str_seiri_date<>'' and strftime('%Y-%m', str_seiri_end_date) = '" + escapeSql(year_month) + "'",
				"str_seiri_end_date", "str_seiri_end_date", null, "");
		calenderM.close();
		return lRet;
	}

	/**
	 * 日付範囲で平熱期を調べて、経過日数を返す
	 */
	private int getLowTemperaturePeriod(Calendar dayStart, Calendar dayEnd)
	{
		// Both bounds are inclusive and only rows with a temperature are read.
		String where = "str_taion<>'' AND '" + DateFormat.format(PARSE, dayStart) + "'<=" + "date_target" + " AND'" + DateFormat.format(PARSE, dayEnd) + "'>=date_target";
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> listData = calenderM.getList(where, "date_target", "", "");
		calenderM.close();

		// Holds the previous reading rather than a minimum; 0 means none has been read yet.
		float minLatterTemp = 0;
		for (int n = 0; n < listData.size(); n++) {
			DataCalender data = listData.get(n);
			Calendar cal = (Calendar) dayStart.clone();
			cal.set(data.getYear(), data.getMonth() - 1, data.getDay());
			if (data.str_taion != null && !data.str_taion.isEmpty()) {
				// e.g. start 3/1, readings 36.2 on 3/10 and 36.8 on 3/11: the rise is found on
				// 3/11 and 3/1 to 3/10 gives 9 days.
				if (minLatterTemp != 0 && minLatterTemp + 0.5f <= Float.parseFloat(data.str_taion)) {
					// 体温が上がった日の前日までを平熱期とする
					cal.add(Calendar.DATE, -1);
					// cal is a clone of dayStart with only the date changed, so the time of day
					// cancels and the division is exact.
					return (int) ((cal.getTimeInMillis() - dayStart.getTimeInMillis()) / ONE_DATE_TIME_MILLIS);
				} else {
					minLatterTemp = Float.parseFloat(data.str_taion);
				}
			}
		}
		// Also returned when no rise is found; a rise on the day after dayStart gives 0 as well,
		// and callers treat both as missing.
		return 0;
	}

	/**
	 * 直近の平熱期の経過日数平均を返す
	 */
	public int getAvgLowTemperaturePeriod()
	{
		// A positive cached value is returned without querying; without any recorded period the
		// result is 0.
		if (mCalLastPeriod == null)
			return 0;
		if (mAvgLowTemperaturePeriod > 0)
			return mAvgLowTemperaturePeriod;

		int cycle = getAvgSeiriDate();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -6);	// 過去６ヶ月のデータを対象とする

		//生理日種別の設定されているものの時系列順リスト取得
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		String where = "str_seiri_date<>'' AND '" + DateFormat.format(PARSE, cal) + "'<=date_target";
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> list_data = calenderM.getList(where, "date_target", "", "");
		calenderM.close();
		if (list_data.size() == 0)
			return 0;

		// Starting from the newest record in the last six months, predicted starts are appended
		// every cycle days while they are before today, e.g. last 1/1, cycle 28, today 2/15
		// appends 1/29 only.
		DataCalender tmpData = list_data.get(list_data.size() - 1);

		Calendar today = Calendar.getInstance();
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.set(tmpData.getYear(), tmpData.getMonth() - 1, tmpData.getDay());
		tmpCal.add(Calendar.DATE, cycle);

		while (compareCalendar(today, tmpCal) > 0) {
			// 次の生理周期を求める
			DataCalender data = new DataCalender();
			data.date_target = (String) DateFormat.format(PARSE, tmpCal);
			list_data.add(data);
			tmpCal.add(Calendar.DATE, cycle);
		}

		// 平熱期がある生理周期を数え、日数を積算する
		int cntCycle = 0;
		float periodTotal = 0;
		for (int n = 0; n < list_data.size(); n++) {
			DataCalender data = list_data.get(n);
			Calendar startCal = Calendar.getInstance();
			startCal.set(data.getYear(), data.getMonth() - 1, data.getDay());
			Calendar endCal = Calendar.getInstance();
			// Each cycle ends at the next start in the list; the last ends one average cycle after
			// its own start.
			if (list_data.size() > n + 1) {
				data = list_data.get(n + 1);
				endCal.set(data.getYear(), data.getMonth() - 1, data.getDay());
			} else {
				endCal = (Calendar) startCal.clone();
				endCal.add(Calendar.DATE, cycle);
			}
			// Only cycles with a found rise enter the average, which is truncated to whole days.
			int period = getLowTemperaturePeriod(startCal, endCal);
			if (period > 0) {
				periodTotal += period;
				cntCycle++;
			}
		}
		if (cntCycle > 0)
			mAvgLowTemperaturePeriod = (int) (periodTotal / cntCycle);
		else
			mAvgLowTemperaturePeriod = 0;
		return mAvgLowTemperaturePeriod;
	}

	/**
	 * 指定日が平熱期か高温期かをTemperaturePeriodで返す
	 */
	public TemperaturePeriod checkTemperaturePeriod(DataCalender data)
	{
		// Without any recorded period, or with none on or before the given day, the result is
		// Other.
		if (mCalLastPeriod == null)
			return TemperaturePeriod.Other;
		int cycle = getAvgSeiriDate();

		Calendar todayCal = Calendar.getInstance();
		todayCal.set(data.getYear(), data.getMonth() -1,data.getDay());
		//生理日種別の設定されているものの時系列順リスト取得
		//strSeiriDateが空だけれど日付が入っていることもあるので除く
		String where = "str_seiri_date<>'' AND '" + DateFormat.format(PARSE, todayCal) + "'>=date_target";
		calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
		ArrayList<DataCalender> list_data = calenderM.getList(where, "date_target DESC", "0,1", "");
		calenderM.close();
		if (list_data.size() <= 0)
			return TemperaturePeriod.Other;

		Calendar lastPeriod = Calendar.getInstance();
		lastPeriod.set(list_data.get(0).getYear(), list_data.get(0).getMonth() - 1, list_data.get(0).getDay());
		// 直近の生理日が最後に記録された生理日の場合
		if (compareCalendar(lastPeriod, mCalLastPeriod) == 0) {
			// 平均周期から表示日を含む周期の開始日を推定する
			int days = ((int)((todayCal.getTimeInMillis() - lastPeriod.getTimeInMillis()) / ONE_DATE_TIME_MILLIS)) + 1;
			// When the day lies past the newest record, the cycle start is taken as the day minus
			// days modulo the average cycle, e.g. days 36 and cycle 28 put the start 8 days
			// earlier.
			lastPeriod = (Calendar) todayCal.clone();
			lastPeriod.add(Calendar.DATE, -(days % cycle));
		}
		// Each estimated cycle start is measured once; later calls in the same cycle reuse the
		// stored span.
		String key = (String) DateFormat.format("yyyyMMdd", lastPeriod);
		if (mTemperaturePeriodList == null || !mTemperaturePeriodList.containsKey(key)) {
			// 次の生理日を取得
			where = "str_seiri_date<>'' AND '" + DateFormat.format(PARSE, (Calendar) lastPeriod.clone()) + "'<" + "date_target";
			calenderM = new DbCalenderManager(new DbHelper(mContext).getWritableDatabase());
			ArrayList<DataCalender> list_data2 = calenderM.getList(where, "date_target", "0,1", "");
			calenderM.close();
			Calendar nextPeriod = Calendar.getInstance();
			if (list_data2.size() > 0) {
				nextPeriod.set(list_data2.get(0).getYear(), list_data2.get(0).getMonth() - 1, list_data2.get(0).getDay());
			} else {
				nextPeriod = (Calendar) lastPeriod.clone();
				nextPeriod.add(Calendar.DATE, cycle);
			}
			// The end is the next recorded start after lastPeriod, or lastPeriod plus the average
			// cycle when none follows.
			int period = getLowTemperaturePeriod(lastPeriod, nextPeriod);
			// When this cycle has no rise, the six-month average is stored if positive; otherwise
			// nothing is stored and the result is Other.
			if (period > 0) {
				mTemperaturePeriodList.put(key, period);
			} else {
				// 平熱期が取得できない場合は、平均平熱期で判定する
				if (getAvgLowTemperaturePeriod() > 0)
					mTemperaturePeriodList.put(key, getAvgLowTemperaturePeriod());
			}
		}
		// 平熱期のリストに取得されていれば、平熱期か高温期かを判定する
		if (mTemperaturePeriodList.containsKey(key)) {
			// Zeroing both times makes the division an exact day count.
			todayCal.set(Calendar.HOUR_OF_DAY, 0);
			todayCal.set(Calendar.MINUTE, 0);
			todayCal.set(Calendar.SECOND, 0);
			todayCal.set(Calendar.MILLISECOND, 0);
			lastPeriod.set(Calendar.HOUR_OF_DAY, 0);
			lastPeriod.set(Calendar.MINUTE, 0);
			lastPeriod.set(Calendar.SECOND, 0);
			lastPeriod.set(Calendar.MILLISECOND, 0);
			int days = ((int) ((todayCal.getTimeInMillis() - lastPeriod.getTimeInMillis()) / ONE_DATE_TIME_MILLIS));
			// A day counts as low while its offset from the start is no more than the stored span,
			// e.g. span 13: day 13 is Low, day 14 High.
			if (mTemperaturePeriodList.get(key) >= days)
				return TemperaturePeriod.Low;
			else
				return TemperaturePeriod.High;
		} else {
			return TemperaturePeriod.Other;
		}
	}

	//平熱期リスト取得
	public HashMap<String, Integer> getTemperaturePeriodList() {
		return mTemperaturePeriodList;
	}

	/**
	 * Parses yyyy-MM-dd text and returns null when parsing fails.
	 */
	public static Date parseStringToDate(String strDate) {
		try {
			Date date = sdf.parse(strDate);
			return date;
		} catch (ParseException e) {
			return null;
		}
	}
}
