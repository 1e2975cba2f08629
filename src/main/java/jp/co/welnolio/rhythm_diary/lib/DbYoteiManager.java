/*
 * Reads, writes and deletes rows of a schedule table in SQLite, turning stored date, time and icon
 * text into DataYotei objects and back. The constructor opens a writable database through DbHelper
 * and builds one date format from a string resource. Every public query or write method closes
 * that database before it returns, so an instance serves one call and a new one is needed for the
 * next. Date and time are stored as text in that one format. An icon is stored either as a raw
 * resource entry name or as a path containing a slash.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class DbYoteiManager {

	// カラム名
	public static final String _ID = "_id";
	public static final String MESSAGE = "message";
	public static final String ICON = "icon";
	public static final String ICONNAME = "iconname";
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String NOTIFY = "notify";

	// テーブル名
	public static final String TABLE = "schedule";

	// 取得カラム
	private static final String[] COLUMNS = { _ID, MESSAGE, ICON, ICONNAME, DATE, TIME, NOTIFY};

	// データベース
	private SQLiteDatabase db;

	/**
	 * One pattern for both the DATE and TIME text, used to parse in get and to format in save; a
	 * SimpleDateFormat is not thread-safe, so an instance should stay on one thread.
	 */
	private SimpleDateFormat format;

	private Context mContext;

	/**
	 * コンストラクタ
	 */
	public DbYoteiManager(Context context) {
		DbHelper helper = new DbHelper(context); // テーブル作り
		db = helper.getWritableDatabase(); // 書き込み可能＞読み込みも含む
		mContext = context;
		format = new SimpleDateFormat(mContext.getString(R.string.com_date_format));

	}

	/**
	 * 指定したIDのレコードを削除
	 *
	 * @param id
	 *            ID
	 */
	public long delete(long id) {
		// Returns the number of rows removed, which is 0 when no row has that id; save turns this
		// count into its result.
		long _return = db.delete(TABLE, _ID + " = ?", new String[] { String.valueOf(id) });
		// 閉じる
		close();
		return _return;
	}

	/**
	 * データが存在するか確認
	 */
	public boolean dataExists() {
		// The "0,1" limit fetches at most one row, which is enough to tell whether the table is
		// empty.
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, null, "0,1");
		boolean _return = (c.getCount() > 0);
		c.close();

		// 閉じる
		close();

		return _return;
	}

	public void close() {
		db.close();
	}

	/**
	 * 特定の日付のデータを取得
	 */
	public ArrayList<DataYotei> get(Calendar calendar, int range) {
		return get(new Calendar[] { calendar }, range);
	}

	/**
	 * 特定の日付リストのデータを取得
	 */
	public ArrayList<DataYotei> get(Calendar[] calendars, int range) {
		return get(calendars, range, false);
	}
	/**
	 * Builds one prefix term per calendar, joined by OR. With two calendars the selection reads
	 * (date like (? || '%') OR date like (? || '%')), and includeIcon appends AND (iconname <>
	 * ''). range sets how long the prefix is: YEAR, MONTH, or any other value as a full day. Rows
	 * come back sorted by date, then time.
	 */
	public ArrayList<DataYotei> get(Calendar[] calendars, int range, boolean includeIcon) {
		ArrayList<DataYotei> list = new ArrayList<DataYotei>();

		// クエリを生成
		StringBuffer query = new StringBuffer("(");
		ArrayList<String> dates = new ArrayList<String>();
		for ( int i = 0; i < calendars.length; i++ ) {
			Calendar c = calendars[i];
			String date = null;
			switch ( range ) {
				case Calendar.YEAR:
					date = mContext.getString(R.string.com_date_query_year, c.get(Calendar.YEAR));
					break;
				case Calendar.MONTH:
					// Calendar months start at 0, so March is passed as 3.
					date = mContext.getString(R.string.com_date_query_month, c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1);
					break;
				case Calendar.DATE:
				default:
					date = mContext.getString(R.string.com_date_query_day, c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
					break;
			}

			// The prefix is bound as a parameter and '%' is joined on in SQL, so a row matches
			// when its stored date text starts with the prefix.
			query.append(DATE + " like (? || '%')");
			dates.add(date);
			if ( i < calendars.length - 1 ) {
				query.append(" OR ");
			}
		}
		query.append(")");

		if ( includeIcon ) {
			query.append(String.format(" AND (%s <> '')", ICONNAME));
		}

		// SELECT * FROM スケジュール WHERE 日付 LIKE 指定日付+%
		Cursor c = db.query(TABLE, COLUMNS, query.toString(), dates.toArray(new String[]{}), null, null, DATE + ", " +TIME);

		// インデックスを取得
		int idIndex = c.getColumnIndex(_ID);
		int messageIndex = c.getColumnIndex(MESSAGE);
		int iconNameIndex = c.getColumnIndex(ICONNAME);
		int dateIndex = c.getColumnIndex(DATE);
		int timeIndex = c.getColumnIndex(TIME);
		int notifyIndex = c.getColumnIndex(NOTIFY);

		// データを取得
		while ( c.moveToNext() ) {
			DataYotei data = new DataYotei();

			Long date = null;
			try {
				// A date that is null or can't be parsed falls back to the current time, so the
				// row is still listed.
				date = format.parse(c.getString(dateIndex)).getTime();
			} catch (Exception e) {
				date = System.currentTimeMillis();
			}

			Long time = null;
			try {
				// A time that fails to parse leaves time null.
				time = format.parse(c.getString(timeIndex)).getTime();
			} catch (Exception e) {
			}

			String iconPath = c.getString(iconNameIndex);
			Long iconResId = null;
			if ( iconPath != null ) {
				// A name with no slash is taken as a raw resource entry name and resolved to its
				// id (getIdentifier gives 0 when there is none). A name with a slash stays a path.
				// A null name leaves both null.
				if ( iconPath.indexOf("/") < 0 ) {
					iconResId = (long) mContext.getResources().getIdentifier(iconPath,  "raw", mContext.getPackageName());
					iconPath = null;
				}
			}

			if ( iconPath != null ) {
				data.set(c.getLong(idIndex), c.getString(messageIndex), iconPath, date, time, c.getInt(notifyIndex));
			} else {
				data.set(c.getLong(idIndex), c.getString(messageIndex), iconResId, date, time, c.getInt(notifyIndex));
			}

			// リスト追加
			list.add(data);
		}

		// 閉じる
		c.close();
		close();

		return list;
	}

	/**
	 * 指定したIDのレコードを取得
	 *
	 * @param id
	 *            ID
	 */
	public DataYotei get(long id) {
		// IDが0以下ならnull
		if ( id <= 0 ) {
			// A non-positive id returns null without a query, but the database is still closed so
			// the one-call rule holds.
			close();
			return null;
		}

		// SELECT * FROM スケジュール WHERE ID = 指定ID
		Cursor c = db.query(TABLE, COLUMNS, _ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);

		// インデックスを取得
		int idIndex = c.getColumnIndex(_ID);
		int messageIndex = c.getColumnIndex(MESSAGE);
		int iconNameIndex = c.getColumnIndex(ICONNAME);
		int dateIndex = c.getColumnIndex(DATE);
		int timeIndex = c.getColumnIndex(TIME);
		int notifyIndex = c.getColumnIndex(NOTIFY);

		DataYotei data = null;

		// Only the first matching row is read; no match returns null.
		if ( c.moveToFirst() ) {
			data = new DataYotei();

			Long date = null;
			try {
				date = format.parse(c.getString(dateIndex)).getTime();
			} catch (Exception e) {
				date = System.currentTimeMillis();
			}

			Long time = null;
			try {
				time = format.parse(c.getString(timeIndex)).getTime();
			} catch (Exception e) {
			}

			String iconPath = c.getString(iconNameIndex);
			Long iconResId = null;
			if ( iconPath != null ) {
				if ( iconPath.indexOf("/") < 0 ) {
					iconResId = (long) mContext.getResources().getIdentifier(iconPath,  "raw", mContext.getPackageName());
					iconPath = null;
				}
			}

			if ( iconPath != null ) {
				data.set(c.getLong(idIndex), c.getString(messageIndex), iconPath, date, time, c.getInt(notifyIndex));
			} else {
				data.set(c.getLong(idIndex), c.getString(messageIndex), iconResId, date, time, c.getInt(notifyIndex));
			}
		}

		// 閉じる
		c.close();
		close();

		return data;
	}

	/**
	 * データを保存
	 *
	 * メッセージがnullだったらそのデータは削除。
	 */
	public boolean save(DataYotei data) {

		// データがない場合＞新規でデータがない場合もメッセージは空なので
		if ( data.getMessage() == null ) {
			// 削除
			long ret = delete(data.getId());
			// A null message means delete. The result is true only if a row with this id was
			// removed, and delete has already closed the database.
			return (ret > 0 ? true : false);
		}

		// カラム設定
		ContentValues values = new ContentValues();
		values.put(MESSAGE, data.getMessage());
		// ICON holds the numeric resource id, or null for a path icon; ICONNAME holds the text
		// form that get reads back.
		values.put(ICON, data.getIconResId());
		values.put(NOTIFY, data.isNotify() ? 1 : 0);

		// アイコン
		if (data.getIconResId() != null) {
			values.put(ICONNAME, mContext.getResources().getResourceEntryName(data.getIconResId().intValue()));
		} else {
			values.putNull(ICONNAME);
		}

		// A resource id is stored by its entry name so that get can resolve it again through
		// getIdentifier; otherwise the path is stored as it is.
		if (data.getIconResId() != null) {
			values.put(ICONNAME, mContext.getResources().getResourceEntryName(data.getIconResId().intValue()));
		} else if (data.getIconPath() != null) {
			values.put(ICONNAME, data.getIconPath());
		} else {
			values.putNull(ICONNAME);
		}

		// 時間
		try {
			// A null time makes format throw, which stores NULL in TIME.
			values.put(TIME, format.format(data.getTime()));
		} catch (Exception e) {
			values.putNull(TIME);
		}

		// The update by id comes first. DATE is not in values here, so an update keeps the row's
		// original date.
		long result = db.update(TABLE, values, _ID + " = ?", new String[] { String.valueOf(data.getId()) });
		if ( result <= 0 ) {
			// 日付を保存
			values.put(DATE, format.format(data.getDate()));

			// No row was updated, so the record is new and DATE is written only now. insert
			// returns -1 on failure, which becomes false below.
			result = db.insert(TABLE, null, values);
		}

		// 閉じる
		close();

		return (result > 0 ? true : false);
	}
}
