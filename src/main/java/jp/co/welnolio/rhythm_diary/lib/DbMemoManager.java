/*
 * Reads and writes rows of the memo table through a writable database opened in the constructor.
 * Dates are stored as text in the resource pattern held by format. The list queries match that
 * text by prefix and parse it back into milliseconds. Icons are stored in iconname as either a raw
 * resource name or a file path. The query and write methods close the database before returning,
 * so one instance serves one call and the next call needs a new manager.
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

/**
 * メモテーブルを管理するクラス
 */
public class DbMemoManager {
    public static final String TABLE = "memo"; // テーブル名[MEMO]
    public static final String _ID = "_id";
    public static final String MESSAGE = "message"; // カラム：メッセージ
    public final static String ICON = "icon"; // カラム：アイコン（リソースID）
    public static final String ICONNAME = "iconname";
    public static final String DATE = "date"; // カラム：日付
    /**
     * Projection for every query here; the readers index _ID, MESSAGE, ICONNAME and DATE and never
     * read ICON.
     */
    private final static String[] COLUMNS = {
            _ID, MESSAGE, ICON, ICONNAME, DATE
    };
    private SQLiteDatabase db;
    /**
     * One pattern both writes DATE on insert and parses it back in the get methods, so changing
     * the resource string affects both sides.
     */
    private SimpleDateFormat format;
    private Context mContext;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public DbMemoManager(Context context) {
        DbHelper dh = new DbHelper(context);
        db = dh.getWritableDatabase();

        mContext = context;
        format = new SimpleDateFormat(mContext.getString(R.string.com_date_format));
    }

    /**
     * レコード削除
     *
     * @param id オブジェクトID
     * @return 削除件数
     */
    public long delete(long id) {
        // Returns the number of rows removed, 0 when no row has this id; save turns that count
        // into its result.
        long ret = db.delete(TABLE,
                _ID + " = ?",
                new String[]{String.valueOf(id)});
        close();
        return ret;
    }

    /**
     * テーブルクローズ
     */
    public void close() {
        db.close();
    }

    /**
     * データが存在するかをチェック
     *
     * @return 有無
     */
    public boolean dataExists() {
        boolean retBool = false;
        // The limit "0,1" (offset 0, at most 1 row) is enough to tell an empty table from a
        // non-empty one.
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                null,
                null,
                null,
                null,
                null,
                "0,1");
        if (cursor.getCount() > 0) {
            retBool = true;
        }
        cursor.close();
        close();
        return retBool;
    }

    /**
     * メモリスト生成
     *
     * @param cal 対象日
     * @param division 区分（1:年、2:月、それ以外:日）
     * @return メモリスト
     */
    public ArrayList<DataMemo> get(Calendar cal, int division) {
        // Wraps the single day in an array so both overloads share one query builder.
        return get(new Calendar[] { cal }, division);
    }

    /**
     * メモリスト生成
     *
     * @param cals 対象日の配列
     * @param division 区分（1:年、2:月、それ以外:日）
     * @return メモリスト
     */
    public ArrayList<DataMemo> get(Calendar[] cals, int division) {
        ArrayList<DataMemo> md = new ArrayList<>();
        StringBuffer whereQueryBuffer = new StringBuffer();
        ArrayList<String> whereQueryArgArray = new ArrayList<>();
        // Each calendar adds one date clause and one argument, joined by OR; with two calendars
        // the text is date like (? || '%') OR date like (? || '%').
        for (int i = 0; i < cals.length; i++) {
            String dateString = null;
            Calendar cal = cals[i];
            switch (division) {
                case 1: // 年
                    dateString = mContext.getString(R.string.com_date_query_year, cal.get(Calendar.YEAR));
                    break;
                case 2: // 月
                    // Calendar.MONTH counts from 0, so March (2) is passed as 3.
                    dateString = mContext.getString(R.string.com_date_query_month, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
                    break;
                default: // 日
                    dateString = mContext.getString(R.string.com_date_query_day, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                    break;
            }
            // The argument followed by % is a LIKE prefix, so a stored date matches when its text
            // begins with the query string. The year, month and day query strings must therefore
            // be leading parts of the text written by format.
            whereQueryBuffer.append("date like (? || '%')");
            whereQueryArgArray.add(dateString);
            if (i < cals.length - 1) {
                whereQueryBuffer.append(" OR ");
            }
        }
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                whereQueryBuffer.toString(),
                whereQueryArgArray.toArray(new String[0]),
                null,
                null,
                DATE);
        int col_id = cursor.getColumnIndex(_ID);
        int col_message = cursor.getColumnIndex(MESSAGE);
        int col_iconname = cursor.getColumnIndex(ICONNAME);
        int col_date = cursor.getColumnIndex(DATE);
        while (cursor.moveToNext()) {
            DataMemo dm = new DataMemo();
            Long date;
            try {
                // A null or unparsable date does not skip the row; the memo gets the current time
                // instead.
                date = format.parse(cursor.getString(col_date)).getTime();
            } catch (Exception e) {
                date = System.currentTimeMillis();
            }
            String iconPath;
            String iconName = cursor.getString(col_iconname);
            Long iconResId;
            // "/" を含まない場合はリソース名、含む場合はファイルパス
            if (iconName != null) {
                // A name without a slash is looked up as a raw resource in this package;
                // getIdentifier gives 0 when no such resource exists.
                if (iconName.indexOf("/") < 0) {
                    iconResId = (long) mContext.getResources().getIdentifier(
                        iconName, "raw",mContext.getPackageName());
                    iconPath = null;
                } else {
                    iconResId = null;
                    iconPath = iconName;
                }
            } else {
                iconResId = null;
                iconPath = null;
            }
            // The static type picks the set overload: the String version for a file path,
            // otherwise the Long version, which also receives null when the row has no icon.
            if (iconPath != null) {
                dm.set(cursor.getLong(col_id), cursor.getString(col_message), iconPath, date);
            } else {
                dm.set(cursor.getLong(col_id), cursor.getString(col_message), iconResId, date);
            }
            md.add(dm);
        }
        cursor.close();
        close();
        return md;
    }

    /**
     * メモ情報取得
     *
     * @param id オブジェクトID
     * @return メモ情報
     */
    public DataMemo get(long id) {
        // Ids of zero or below return null without a query, and this path also closes the
        // database.
        if (id <= 0) {
            close();
            return null;
        }
        DataMemo dm = null;
        Cursor cursor = db.query(TABLE,
                COLUMNS,
                _ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
        int col_id = cursor.getColumnIndex(_ID);
        int col_message = cursor.getColumnIndex(MESSAGE);
        int col_iconname = cursor.getColumnIndex(ICONNAME);
        int col_date = cursor.getColumnIndex(DATE);
        // Only the first row is read; with no matching row dm stays null.
        if (cursor.moveToFirst()) {
            dm = new DataMemo();
            Long date;
            try {
                date = format.parse(cursor.getString(col_date)).getTime();
            } catch (Exception e) {
                date = System.currentTimeMillis();
            }
            String iconName = cursor.getString(col_iconname);
            String iconPath;
            Long iconResId;
            if (iconName != null) {
                if (iconName.indexOf("/") < 0) {
                    iconResId = (long) mContext.getResources().getIdentifier(
                        iconName, "raw",mContext.getPackageName());
                    iconPath = null;
                } else {
                    iconResId = null;
                    iconPath = iconName;
                }
            } else {
                iconResId = null;
                iconPath = null;
            }
            if (iconPath != null) {
                dm.set(cursor.getLong(col_id), cursor.getString(col_message), iconPath, date);
            } else {
                dm.set(cursor.getLong(col_id), cursor.getString(col_message), iconResId, date);
            }
        }
        cursor.close();
        close();
        return dm;
    }

    /**
     * メモ情報保存
     *
     * @param dm オブジェクトインスタンス
     * @return 保存正否
     */
    public boolean save(DataMemo dm) {
        long ret;
        // A null message removes the memo by id instead of saving it, and the result is true only
        // if a row was deleted.
        if (dm.getMessage() == null) {
            // レコードが存在し、（もともとあった）メッセージがない場合は削除を行う
            return delete(dm.getId()) > 0;
        } else {
            ContentValues cv = new ContentValues();
            cv.put(MESSAGE, dm.getMessage());
            cv.put(ICON, dm.getIconResId());
            if (dm.getIconResId() != null) {
                // For a resource icon the stored name is its entry name, which the readers turn
                // back into an id with getIdentifier. A path is stored as is, and with neither the
                // column is set to NULL.
                cv.put(ICONNAME, mContext.getResources().getResourceEntryName(dm.getIconResId().intValue()));
            } else if (dm.getIconPath() != null) {
                cv.put(ICONNAME, dm.getIconPath());
            } else {
                cv.putNull(ICONNAME);
            }
            // Update by id first; 0 rows updated means no row has this id, so the memo is
            // inserted.
            ret = db.update(TABLE,
                    cv,
                    _ID + " = ?",
                    new String[]{String.valueOf(dm.getId())});
            if (ret <= 0) {
                // DATE is only written on insert, so an update keeps the row's original date.
                cv.put(DATE, format.format(dm.getDate()));
                // No _ID is put into the values, so dm's id is not written by the insert.
                ret = db.insert(TABLE, null, cv);
            }
        }
        close();
        // True when a row was updated or inserted, false when insert returned -1. This matches
        // the delete branch.
        return ret > 0;
    }
}
