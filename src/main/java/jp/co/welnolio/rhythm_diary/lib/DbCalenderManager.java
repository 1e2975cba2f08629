/*
 * Reads and writes per-day rows of the tbl_calender SQLite table, keyed by the text date in
 * date_target, and converts between Calendar objects and formatted date strings. Each query opens
 * a cursor over COLUMS and copies the columns by position into DataCalender objects, returning a
 * list, one row, or null when nothing matches. getWeekList asks getWeekStartCalendar, which reads
 * a start-day setting from shared preferences, where the week begins, then returns seven
 * consecutive days and pads days that have no row with empty entries. set_data inserts or updates
 * by date and treats the marker "d" as a request to blank a column; resetSeiriData relies on this
 * to clear the seiri, seiri end and hairan columns. The static helpers take their date formats
 * from string resources when a Context is given and fall back to fixed patterns otherwise.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class DbCalenderManager {
	public static final String TABLE = "tbl_calender";

	public static final String CALENDAR_COLUMN_TAIJYU = "str_taijyu";
	public static final String CALENDAR_COLUMN_TAION = "str_taion";
	public static final String CALENDAR_COLUMN_TAISHIBO = "str_taishibo";
	public static final String CALENDAR_COLUMN_SEIRI = "str_seiri_date";
	public static final String CALENDAR_COLUMN_SEIRI_END = "str_seiri_end_date";
	public static final String CALENDAR_COLUMN_HAIRAN_DATE = "str_hairan_date";

	public static final String DATE = "date_target";

	/**
	 * The order here is what every cursor.getInt(0) to getString(7) below depends on, with DATE at
	 * index 5 between SEIRI and SEIRI_END; inserting or reordering a column means changing every
	 * reader in this class.
	 */
	public static final String[] COLUMS = { "id", CALENDAR_COLUMN_TAIJYU,
			CALENDAR_COLUMN_TAION, CALENDAR_COLUMN_TAISHIBO,
			CALENDAR_COLUMN_SEIRI, DATE, CALENDAR_COLUMN_SEIRI_END,
			CALENDAR_COLUMN_HAIRAN_DATE };

	/**
	 * Passed in by the caller, but close() closes it, so after close() this manager cannot run
	 * further queries.
	 */
	private SQLiteDatabase db;

	public DbCalenderManager(SQLiteDatabase db) {
		this.db = db;
	}

	public ArrayList<DataCalender> getList(String where, String order,
			String limit, String str_tani) {
		return getListGroupBy(where, null, order, limit, str_tani);
	}

	/**
	 * where, groupBy, order and limit go into the SQL as raw text with no bound arguments, so
	 * callers supply complete clause fragments; getList passes null for groupBy.
	 */
	public ArrayList<DataCalender> getListGroupBy(String where, String groupBy, String order,
			String limit, String str_tani) {
		ArrayList<DataCalender> list = new ArrayList<DataCalender>();

		Cursor cursor = db.query(TABLE, COLUMS, where, null, groupBy, null,
				order, limit);
		while (cursor.moveToNext()) {
			DataCalender data = new DataCalender();
			data.id = cursor.getInt(0);
			data.str_taijyu = cursor.getString(1);
			data.str_taion = cursor.getString(2);
			data.str_taishibo = cursor.getString(3);
			data.str_seiri_date = cursor.getString(4);
			data.date_target = cursor.getString(5);
			data.str_seiri_end_date = cursor.getString(6);
			data.str_hairan_date = cursor.getString(7);
			// str_tani is not a table column; the caller's value is copied onto every row.
			data.str_tani = str_tani;
			list.add(data);
		}
		cursor.close();
		return list;
	}

	/**
	 * 週ごとのリストを返す。
	 * 
	 * @param date
	 *            日付
	 * @return 週単位のList(７つ分あります)
	 */
	public ArrayList<DataCalender> getWeekList(Context con, Calendar date) {

		// The date is cloned before and inside getWeekStartCalendar, so the caller's Calendar is
		// never moved. The result is a day 0 to 6 days on or before it.
		Calendar calendar = this.getWeekStartCalendar(con, (Calendar) date.clone());
	
			ArrayList<DataCalender> list = new ArrayList<DataCalender>();
			ArrayList<DataCalender> retList = new ArrayList<DataCalender>();

			// Calendar.MONTH is zero-based, hence the mm + 1 below; month and day are zero-padded
			// to give yyyy-MM-dd, e.g. 2024, month 0, day 5 becomes "2024-01-05".
			int yy = calendar.get(Calendar.YEAR), mm = calendar.get(Calendar.MONTH), dd = calendar.get(Calendar.DAY_OF_MONTH);

			String s_yy = (yy + "-");
			String s_mm, s_dd;

			if ((mm + 1) < 10) {
				s_mm = (s_yy + "0" + (mm + 1) + "-");
			} else {
				s_mm = (s_yy + (mm + 1) + "-");
			}

			if (dd < 10) {
				s_dd = (s_mm + "0" + dd);
			} else {
				s_dd = (s_mm + dd);
			}

			// 週の開始日
			String startDate = s_dd;

			// A lenient Calendar normalises an overflowing day, so day 28 of January plus 6
			// becomes February 3 and the week end crosses month and year boundaries correctly.
			calendar.set(yy, mm, dd + 6);
			yy = calendar.get(Calendar.YEAR);
			mm = calendar.get(Calendar.MONTH);
			dd = calendar.get(Calendar.DAY_OF_MONTH);
			s_yy = (yy + "-");
			if ((mm + 1) < 10) {
				s_mm = (s_yy + "0" + (mm + 1) + "-");
			} else {
				s_mm = (s_yy + (mm + 1) + "-");
			}
			if (dd < 10) {
				s_dd = (s_mm + "0" + dd);
			} else {
				s_dd = (s_mm + dd);
			}

			// Compares dates as text, which matches date order only because both bounds and the
			// stored values use the zero-padded yyyy-MM-dd form; the range includes both ends,
			// giving the seven days.
			String where = "'" + startDate + "'<=date_target AND date_target<='" + s_dd + "'";

			Cursor cursor = db.query(TABLE, COLUMS, where, null, null, null, DATE);

			while (cursor.moveToNext()) {
				DataCalender data = new DataCalender();
				data.id = cursor.getInt(0);
				data.str_taijyu = cursor.getString(1);
				data.str_taion = cursor.getString(2);
				data.str_taishibo = cursor.getString(3);
				data.str_seiri_date = cursor.getString(4);
				data.date_target = cursor.getString(5);
				data.str_seiri_end_date = cursor.getString(6);
				data.str_hairan_date = cursor.getString(7);
				list.add(data);
			}
			cursor.close();

			// Steps back from the week end to the week start so the loop below can walk forward
			// one day at a time.
			calendar.set(yy, mm, dd - 6);
			for (int i = 0; i < 7; i++) {

				yy = calendar.get(Calendar.YEAR);
				mm = calendar.get(Calendar.MONTH);
				dd = calendar.get(Calendar.DAY_OF_MONTH);
				s_yy = (yy + "-");

				if ((mm + 1) < 10) {
					s_mm = (s_yy + "0" + (mm + 1) + "-");
				} else {
					s_mm = (s_yy + (mm + 1) + "-");
				}
				if (dd < 10) {
					s_dd = (s_mm + "0" + dd);
				} else {
					s_dd = (s_mm + dd);
				}

				// Each of the seven days is matched against the queried rows by exact date string;
				// the first match is used, and a day with no row gets a new DataCalender holding
				// only the date, so the result always has seven entries in date order.
				boolean nullFlag = true;
				for (int j = 0; j < list.size(); j++) {
					DataCalender dataCalender = list.get(j);
					if (dataCalender.date_target.equals(s_dd)) {
						retList.add(dataCalender);
						nullFlag = false;
						break;
					}

				}
				if (nullFlag) {
					DataCalender data = new DataCalender();
					data.date_target = s_dd;
					retList.add(data);
				}

				// Day overflow is normalised again here, e.g. day 31 plus 1 rolls into the next
				// month.
				calendar.set(yy, mm, dd + 1);
			}
	
		return retList;
	
	}
	
	/**
	 * スタート週を取得する
	 * 設定値 start_week: １〜６が月〜土、それ以外は日曜始まり
	 * 
	 * @return スタート時のカレンダー
	 */
	public Calendar getWeekStartCalendar(Context con, Calendar targetCalendar) {

		SharedPreferences data = con.getSharedPreferences("settings", con.MODE_PRIVATE);
		// A missing setting yields -1, which like any value outside 1 to 6 falls to the Sunday
		// default.
		int str_week = data.getInt("start_week", -1);
		int startWeekType;
		switch (str_week) {
		case 1:
			startWeekType = Calendar.MONDAY;
			break;
		case 2:
			startWeekType = Calendar.TUESDAY;
			break;
		case 3:
			startWeekType = Calendar.WEDNESDAY;
			break;
		case 4:
			startWeekType = Calendar.THURSDAY;
			break;
		case 5:
			startWeekType = Calendar.FRIDAY;
			break;
		case 6:
			startWeekType = Calendar.SATURDAY;
			break;
		default:
			startWeekType = Calendar.SUNDAY;
			break;
		}

		Calendar calendar = (Calendar) targetCalendar.clone();
		int dayOffset = 0;
		calendar.setFirstDayOfWeek(startWeekType);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar day constants run from SUNDAY = 1 to SATURDAY = 7. A positive difference would
		// move forward, so 7 is taken off to land on the previous start day. For example, a Monday
		// start (2) on a Sunday (1) gives 1, which becomes -6, the Monday before; on a Wednesday
		// (4) it gives -2. The offset is always between -6 and 0.
		dayOffset = startWeekType - dayOfWeek;
		if (dayOffset > 0) {
			dayOffset = dayOffset - 7;
		}
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return calendar;
	}
	
	/**
	 * @param date
	 * @return 指定した日付のデータを取得する。無ければnullをかえす。
	 */
	public DataCalender getData(String date) {
		String where = "date_target=?";
		// The date is bound as an argument rather than spliced into the SQL; only the first
		// matching row is read.
		Cursor cursor = db.query(TABLE, COLUMS, where, new String[] { String.valueOf(date) }, null, null, null);
		DataCalender data = null;
		if (cursor.moveToNext()) {
			data = new DataCalender();
			data.id = cursor.getInt(0);
			data.str_taijyu = cursor.getString(1);
			data.str_taion = cursor.getString(2);
			data.str_taishibo = cursor.getString(3);
			data.str_seiri_date = cursor.getString(4);
			data.date_target = cursor.getString(5);
			data.str_seiri_end_date = cursor.getString(6);
			data.str_hairan_date = cursor.getString(7);
		}
		cursor.close();
		return data;
	}
	
	/**
	 * 指定された日付に最も近い、生理日の設定されたデータを返す
	 * 
	 * @param date
	 */
	public DataCalender getPrevData(String date) {
		return getPrevData(date, null);
	}
	
    /**
     * 指定された日付に最も近い、生理日の設定されたデータを返す
     * 
     * @param date
     */
    public DataCalender getPrevData(String date, String deleteDate) {
        // In SQL, NULL<>'' is not true, so rows whose seiri column is NULL are skipped along with
        // empty ones; "0,1" below is offset 0, count 1, and descending order picks the latest date
        // before the given one.
        String where = "str_seiri_date<>'' AND date_target<?";
        String[] args = { String.valueOf(date) };
        // 削除しようとしている日を除外する
        if (deleteDate != null) {
            where += " AND date_target <> ?";
            args = new String[] { String.valueOf(date), deleteDate };
        }
        Cursor cursor = db.query(TABLE, COLUMS, where, args, null, null, "date_target DESC", "0,1");
        DataCalender data = null;
        if (cursor.moveToNext()) {
            data = new DataCalender();
            data.id = cursor.getInt(0);
            data.str_taijyu = cursor.getString(1);
            data.str_taion = cursor.getString(2);
            data.str_taishibo = cursor.getString(3);
            data.str_seiri_date = cursor.getString(4);
            data.date_target = cursor.getString(5);
            data.str_seiri_end_date = cursor.getString(6);
            data.str_hairan_date = cursor.getString(7);
        }
        cursor.close();
        return data;
    }
    
    /**
     * 指定された日付より前で、chartTypeカラムのデータが入っている最も近い日付のデータを返す
     * @param date 選択日付
     * @param chartType 対象カラム名(ex:CALENDAR_COLUMN_SEIRI)
     */
    public DataCalender getPrev(String date, String chartType) {
        // chartType is spliced into the SQL as a column name, so it must be one of the column
        // constants above, not user text; only date is bound.
        String where = chartType + " <> '' AND date_target < ?";
        Cursor cursor = db.query(TABLE, COLUMS, where, new String[] { date }, null, null, 
                "date_target DESC", "0,1");
        DataCalender data = null;
        if (cursor.moveToNext()) {
            data = new DataCalender();
            data.id = cursor.getInt(0);
            data.str_taijyu = cursor.getString(1);
            data.str_taion = cursor.getString(2);
            data.str_taishibo = cursor.getString(3);
            data.str_seiri_date = cursor.getString(4);
            data.date_target = cursor.getString(5);
            data.str_seiri_end_date = cursor.getString(6);
            data.str_hairan_date = cursor.getString(7);
        }
        cursor.close();
        return data;
    }
	
	/**
	 * 指定された日付に最も近い次の生理日の設定されたデータを返す
	 * 
	 * @param date
	 */
	public DataCalender getNextData(String date) {
		return getNextData(date, null);
	}
	
    /**
     * 指定された日付に最も近い次の生理日の設定されたデータを返す
     * @param deleteDate 削除しようとしてる日
     * @param date
     */
    public DataCalender getNextData(String date, String deleteDate) {
        // Mirror of getPrevData with date_target>? and ascending order, so the single row returned
        // is the earliest later date with a seiri value.
        String where = "str_seiri_date<>'' AND date_target>?";
        String[] args = { String.valueOf(date) };
        // 削除しようとしている日を除外する
        if (deleteDate != null) {
            where += " AND date_target <> ?";
            args = new String[] { String.valueOf(date), deleteDate };
        }
        Cursor cursor = db.query(TABLE, COLUMS, where, args, null, null, "date_target ASC", "0,1");
        DataCalender data = null;
        if (cursor.moveToNext()) {
            data = new DataCalender();
            data.id = cursor.getInt(0);
            data.str_taijyu = cursor.getString(1);
            data.str_taion = cursor.getString(2);
            data.str_taishibo = cursor.getString(3);
            data.str_seiri_date = cursor.getString(4);
            data.date_target = cursor.getString(5);
            data.str_seiri_end_date = cursor.getString(6);
            data.str_hairan_date = cursor.getString(7);
        }
        cursor.close();
        return data;
    }	
	
	/**
	 * Upserts by date_target: updates the row for that date if one exists, otherwise inserts one.
	 * Returns the number of rows updated, or the new row id from insert, which Android reports as
	 * -1 on failure.
	 */
	public long set_data(DataCalender source) {
		ContentValues values = new ContentValues();

		if (source.str_taijyu != "") {
			values.put(CALENDAR_COLUMN_TAIJYU, source.str_taijyu);
		}
		if (source.str_taion != "") {
			values.put(CALENDAR_COLUMN_TAION, source.str_taion);
		}
		if (source.str_taishibo != "") {
			values.put(CALENDAR_COLUMN_TAISHIBO, source.str_taishibo);
		}
		if (source.str_seiri_date != "") {
			values.put(CALENDAR_COLUMN_SEIRI, source.str_seiri_date);
		}
		if (source.str_seiri_end_date != "") {
			values.put(CALENDAR_COLUMN_SEIRI_END, source.str_seiri_end_date);
		}
		if (source.str_hairan_date != "") {
			values.put(CALENDAR_COLUMN_HAIRAN_DATE, source.str_hairan_date);
		}

		// These checks must follow the block above: a "d" field was already put there as "d"
		// because it is not "", and this overwrites it with "" so the column is blanked rather
		// than storing the marker.
		if (source.str_seiri_date == "d") {
			values.put(CALENDAR_COLUMN_SEIRI, "");
		}
		if (source.str_taion == "d") {
			values.put(CALENDAR_COLUMN_TAION, "");
		}
		if (source.str_taijyu == "d") {
			values.put(CALENDAR_COLUMN_TAIJYU, "");
		}
		if (source.str_taishibo == "d") {
			values.put(CALENDAR_COLUMN_TAISHIBO, "");
		}

		if (source.str_seiri_end_date == "d") {
			values.put(CALENDAR_COLUMN_SEIRI_END, "");
		}
		if (source.str_hairan_date == "d") {
			values.put(CALENDAR_COLUMN_HAIRAN_DATE, "");
		}

		String where = DATE + "=?";
		String[] whereArgs = { String.valueOf(source.date_target) };

		// 同じ日付のデータが存在するか確認
		Cursor cursor = db.query(TABLE, COLUMS, where, whereArgs, null, null, null);

		long ret;
		// An existing row is updated only with the columns collected above, so fields left as ""
		// keep their stored values.
		if (cursor.moveToNext()) {

			// 更新
			ret = db.update(TABLE, values, where, whereArgs);
		} else {
			// A new row gets "" for each field passed as "", so the <>'' queries treat it as
			// having no value rather than storing NULL.
			if (source.str_taijyu == "") {
				values.put(CALENDAR_COLUMN_TAIJYU, "");
			}
			if (source.str_taion == "") {
				values.put(CALENDAR_COLUMN_TAION, "");
			}
			if (source.str_taishibo == "") {
				values.put(CALENDAR_COLUMN_TAISHIBO, "");
			}
			if (source.str_seiri_date == "") {
				values.put(CALENDAR_COLUMN_SEIRI, "");
			}

			if (source.str_seiri_end_date == "") {
				values.put(CALENDAR_COLUMN_SEIRI_END, "");
			}
			if (source.str_hairan_date == "") {
				values.put(CALENDAR_COLUMN_HAIRAN_DATE, "");
			}

			// The date is put only on insert, since on update it is already the match key.
			values.put(DATE, source.date_target);

			// 添加
			ret = db.insert(TABLE, null, values);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Plain insert with no existence check: null fields are left out so the database default
	 * applies, and date_target is always written.
	 */
	public long insert(DataCalender calender) {
		ContentValues values = new ContentValues();

		if (calender.str_taijyu != null) {
			values.put(CALENDAR_COLUMN_TAIJYU, calender.str_taijyu);
		}
		if (calender.str_taion != null) {
			values.put(CALENDAR_COLUMN_TAION, calender.str_taion);
		}
		if (calender.str_taishibo != null) {
			values.put(CALENDAR_COLUMN_TAISHIBO, calender.str_taishibo);
		}
		if (calender.str_seiri_date != null) {
			values.put(CALENDAR_COLUMN_SEIRI, calender.str_seiri_date);
		}

		if (calender.str_seiri_end_date != null) {
			values.put(CALENDAR_COLUMN_SEIRI_END, calender.str_seiri_end_date);
		}
		if (calender.str_hairan_date != null) {
			values.put(CALENDAR_COLUMN_HAIRAN_DATE, calender.str_hairan_date);
		}
		values.put(DATE, calender.date_target);
		return db.insert(TABLE, null, values);
	}

	/**
	 * Updates every row whose date_target equals the given date and returns how many rows changed;
	 * fields equal to "" are left out so their stored values stay.
	 */
	public long update(DataCalender calender) {
		ContentValues values = new ContentValues();

		if (calender.str_taijyu != "") {
			values.put(CALENDAR_COLUMN_TAIJYU, calender.str_taijyu);
		}
		if (calender.str_taion != "") {
			values.put(CALENDAR_COLUMN_TAION, calender.str_taion);
		}
		if (calender.str_taishibo != "") {
			values.put(CALENDAR_COLUMN_TAISHIBO, calender.str_taishibo);
		}
		if (calender.str_seiri_date != "") {
			values.put(CALENDAR_COLUMN_SEIRI, calender.str_seiri_date);
		}
		if (calender.str_seiri_end_date != "") {
			values.put(CALENDAR_COLUMN_SEIRI_END, calender.str_seiri_end_date);
		}
		if (calender.str_hairan_date != "") {
			values.put(CALENDAR_COLUMN_HAIRAN_DATE, calender.str_hairan_date);
		}

		return db.update(TABLE, values, DATE + "=?", new String[] { String.valueOf(calender.date_target) });
	}

	/**
	 * 生理日のリセット
	 * 
	 */
	public void resetSeiriData() {
		// Selects every row with a non-empty seiri column; str_tani is irrelevant here, so null is
		// passed.
		ArrayList<DataCalender> list = getList(CALENDAR_COLUMN_SEIRI + "<>''", null, null, null);
		
		for (int i = 0; i < list.size(); i++) {
			DataCalender calender = list.get(i);
			// "d" makes set_data write "" to these three columns; the other fields keep their
			// loaded values and are written back unchanged, and because the row exists set_data
			// takes the update path.
			calender.str_seiri_date = "d";
			calender.str_seiri_end_date = "d";
			calender.str_hairan_date = "d";
			set_data(calender);
		}
	}

	/**
	 * データベース接続を閉じる
	 * 
	 */
	public void close() {
		db.close();
	}
	
    /**
     * Calendarを年月日の書式付き文字列に変換する<br>
     * calがnullの場合は空文字を返す。
     * 
     * @param cal
     * @return 年月日の文字列
     */
    public static String calendarToText(Context con, Calendar cal) {
        // A null Calendar gives "", unlike calendarToShowText, which returns null.
        if (cal == null) { return ""; }

        return (String) DateFormat.format(getCalendarFormat(con), cal);
    }
    
    /**
     * Calendarを年月日＋時間の書式付き文字列に変換する
     * 
     * @param cal
     * @return 日付＋時間の文字列
     */
    public static String calendarToTextInTime(Context con, Calendar cal) {
        return (String) DateFormat.format(getCalendarFormatInTime(con), cal);
    }    
    
    /**
     * 書式付き文字列から日付に変換する
     * @return null or Calendar
     */
    public static Calendar textToCalendar(Context con, String text) {
        // Uses the same format as calendarToText, so text made there parses back; time fields come
        // from the parsed Date, and the default time zone applies.
        SimpleDateFormat sd = new SimpleDateFormat(getCalendarFormat(con));
        
        Calendar cld = Calendar.getInstance();
        try {
            cld.setTime(sd.parse(text));
        } catch (ParseException e) {
            // Any text that does not match the format gives null rather than an exception, so
            // callers must check for null.
            return null;
        }
        
        return cld;
    }
    
    /**
     * 書式付き文字列から日時に変換する
     * @return null or Calendar
     */
    public static Calendar textToCalendarInTime(Context con, String text) {
    	SimpleDateFormat sd = new SimpleDateFormat(getCalendarFormatInTime(con));
        
        Calendar cld = Calendar.getInstance();
        try {
            cld.setTime(sd.parse(text));
        } catch (ParseException e) {
            return null;
        }
        
        return cld;
    }
    
    /**
     * 画面表示用の日付文字列
     * @param cal
     * @return "yyyy/MM/dd"
     */
    public static String calendarToShowText(Calendar cal) {
        // Uses a fixed display pattern independent of the resource formats, so its output is not
        // meant for textToCalendar.
        if (cal == null) { return null; }

        return (String) DateFormat.format("yyyy/MM/dd", cal);
    }    
    
    /**
     * 引数にセットされた年月日をCalendarに変換する
     * @param con
     * @param year
     * @param month
     * @param day
     */
    public static Calendar numberToCalendar(Context con, int year, int month, int day) {
        SimpleDateFormat sd = new SimpleDateFormat(getCalendarFormat(con));

        // Builds the date text from the com_query_string_day resource with the three numbers, then
        // parses it with the query format, so year, month and day must be in the form that
        // resource expects; null comes back if the text does not parse.
        return textToCalendar(con, con.getString(R.string.com_query_string_day, year, month, day));
    }    
    
    /**
     * 年月日を日付フォーマットに変換する場合に使用する書式
     */
    private static String getCalendarFormat(Context con) {
        String ret = "";

        // Without a Context the resource cannot be read, so a zero-padded yyyy-MM-dd pattern is
        // used, the same form date_target comparisons in this class rely on.
        if (con != null) {
            ret = con.getString(R.string.com_query_format);
        } else {
            ret = "yyyy-MM-dd";
        }

        return ret;
    }    
    
    /**
     * 年月日＋時間を日付フォーマットに変換する場合に使用する書式
     */
    private static String getCalendarFormatInTime(Context con) {
        String ret = "";

        if (con != null) {
            ret = con.getString(R.string.com_date_format);
        } else {
            // In this pattern kk is the hour numbered 1 to 24, not 0 to 23.
            ret = "yyyy.MM.dd kk:mm:ss";
        }

        return ret;
    }        
	
}
