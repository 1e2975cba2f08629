/*
 * Opens the app's SQLite database, creates its tables on first run and brings older schemas up to
 * the current version. It also supplies two base classes that the table managers build on.
 * BaseDbData subclasses map one row to fields and back through shared cursor and ContentValues
 * helpers, which turn Calendar values into text through DbCalenderManager. BaseDbManager works on
 * the single table named at construction. Each of its calls opens a database through the helper,
 * runs one statement and closes the database again, creating row objects with newData and filling
 * them with setDataFromCursor.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file passed to SQLiteOpenHelper; a different name would open a
     * different file, without the stored data.
     */
    public static final String DATABESE_NAME = "db_rhythm_diary";
    /**
     * New installs get this calendar table directly, while onUpgrade adds str_seiri_end_date,
     * str_taishibo and str_hairan_date to older copies, so a column added here for new installs
     * also needs a matching ALTER step there.
     */
    private static final String SQL_CREATE_CREAR_TBL_CALENDER = "create table if not exists tbl_calender(" +
            "id integer primary key autoincrement" +
            ",str_taijyu text not null" +
            ",str_taion text not null" +
            ",str_taishibo text not null" +
            ",str_seiri_date text not null" +
            ",date_target date_time not null" +
            ",str_seiri_end_date text not null" +
            ",str_hairan_date text not null" +
            ")";
    /**
     * Kept for reading the SQL string resources and for the icon-name lookups during upgrade.
     */
    private Context mContext;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * a schema change needs a new oldVersion block there, guarded by the new number.
     */
    private static final int DATABASE_VERSION = 26;

    public DbHelper(Context context) {
        super(context, DATABESE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // テーブル作成
        db.execSQL(SQL_CREATE_CREAR_TBL_CALENDER);
        // These three tables are defined by string resources rather than in code, so their columns
        // are changed there.
        db.execSQL(mContext.getString(R.string.create_table_schedule));
        db.execSQL(mContext.getString(R.string.create_table_memo));
        db.execSQL(mContext.getString(R.string.create_table_settings));

        // インデックス作成
        db.execSQL("CREATE INDEX IF NOT EXISTS tbl_calender_index ON tbl_calender ( date_target)");

        // 各機能のテーブル作成
        DbMaternityChildManager.createTable(db);
        // DbMaternityAlbumManager and DbMaternityChildManager use CREATE TABLE IF NOT EXISTS,
        // which lets onUpgrade repeat the same calls on a database where some tables already
        // exist.
        DbMaternityMedicalManager.createTable(db);
        DbMaternityAlbumManager.createTable(db);
        DbMaternityMedicalScheduleManager.createTable(db);
        DbMaternityConditionManager.createTable(db);
        DbMaternityChildV5Manager.createTable(db);
        DbPhysicalConditionManager.createTable(db);
        DbTakingMedicineManager.createTable(db);

        // 必要に応じてstr_taishiboフィールドを追加する（既に存在する場合は無視）
        try {
            // tbl_calender as created above already has str_taishibo, so this ALTER throws a
            // duplicate-column SQLiteException, which the catch ignores, leaving the schema as it
            // is.
            db.execSQL("ALTER TABLE tbl_calender" + " ADD COLUMN str_taishibo" + " TEXT DEFAULT '' not null");
        } catch (SQLiteException e) {
            /* Empty */
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative, each running when the stored version is below its threshold;
        // upgrading from 21 runs the <22, <24, <25 and <26 blocks in that order, and no block uses
        // 23.
        if (oldVersion < 20) {
            // バージョン20より前には設定テーブル存在してないのでここで作成
            settingsCreate(db);
        }
        // Both columns must exist before the queries below, whose where clause reads iconname; the
        // '' default makes every existing row match iconname = ''.
        if (oldVersion < 21) {
            // アイコンを Resource ID だけでなくリソース名でも保存するように、既存データにアイコン名を設定する
            db.execSQL("ALTER TABLE schedule ADD COLUMN iconname TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE memo ADD COLUMN iconname TEXT DEFAULT ''");
            mContext.getResources();
            {
                // 既存メモをアイコン名対応させる
                final String whereClause = String.format("(%s <> '') AND (%s = '')", "icon", "iconname");
                // The distinct query returns each icon value once, so ten memos sharing one icon
                // give one cursor row and a single update covering all ten.
                Cursor mCur = db.query(true, "memo", new String[]{"icon"}, whereClause, null, null, null, null, null);
                if (mCur.moveToFirst()) {
                    // The one-element array only carries the current icon id from the lookup to
                    // the update.
                    Integer[] idList = new Integer[1];
                    do {
                        idList[0] = mCur.getInt(mCur.getColumnIndex("icon"));
                        String resName = IconSelectDialog.resIdToResName(mContext, idList[0]);
                        // When resIdToResName gives null for an id, those rows keep the empty
                        // iconname.
                        if (resName != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("iconname", resName);
                            db.update("memo", cv, "icon = ?", new String[]{"" + idList[0]});
                        }
                    } while (mCur.moveToNext());
                }
                mCur.close();
            }
            {
                // 既存スケジュールをアイコン名対応させる
                final String whereClause = String.format("(%s <> '') AND (%s = '')", "icon", "iconname");
                // Same conversion as for memo, applied to the schedule table.
                Cursor sCur = db.query(true, "schedule", new String[]{"icon"}, whereClause, null, null, null, null, null);
                if (sCur.moveToFirst()) {
                    Integer[] idList = new Integer[1];
                    do {
                        idList[0] = sCur.getInt(sCur.getColumnIndex("icon"));
                        String resName = IconSelectDialog.resIdToResName(mContext, idList[0]);
                        if (resName != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("iconname", resName);
                            db.update("schedule", cv, "icon = ?", new String[]{"" + idList[0]});
                        }
                    } while (sCur.moveToNext());
                }
                sCur.close();
            }
        }
        if (oldVersion < 22) {
            // 生理終了日を追加
            // 必要に応じて str_seiri_end_date フィールドを追加する
            try {
                // If the column already exists the ALTER throws, and the catch leaves the table
                // unchanged.
                db.execSQL("ALTER TABLE tbl_calender" + " ADD COLUMN str_seiri_end_date" + " TEXT DEFAULT '' not null");
            } catch (SQLiteException e) {
                /* Empty */
            }
        }
        // Stored versions below 24 lack the maternity tables; the IF NOT EXISTS creates and the
        // caught ALTER make this block harmless where parts already exist.
        if (oldVersion < 24) {
            // 産婦人科機能のテーブルを作成する（既に存在する場合は何もしない）
            DbMaternityChildManager.createTable(db);
            DbMaternityMedicalManager.createTable(db);
            DbMaternityAlbumManager.createTable(db);
            DbMaternityMedicalScheduleManager.createTable(db);
            DbMaternityConditionManager.createTable(db);

            // 必要に応じて str_taishibo フィールドを追加する
            try {
                db.execSQL("ALTER TABLE tbl_calender" + " ADD COLUMN str_taishibo" + " TEXT DEFAULT '' not null");
            } catch (SQLiteException e) {
                /* Empty */
            }
        }
        if (oldVersion < 25) {
            // maternity_child_v5テーブル、str_hairan_dateフィールド、scheduleのnotifyフィールドを追加する
            DbMaternityChildV5Manager.createTable(db);
            // A SQLiteException from either ALTER, such as one for a column that already exists,
            // is caught and ignored.
            try {
                db.execSQL("ALTER TABLE tbl_calender" + " ADD COLUMN str_hairan_date" + " TEXT DEFAULT '' not null");
                db.execSQL("ALTER TABLE schedule" + " ADD COLUMN notify" + " INTEGER DEFAULT 0");
            } catch (SQLiteException e) {
                /* Empty */
            }
        }
        if (oldVersion < 26) {
            // For new installs onCreate calls the same two createTable methods, so both paths end
            // with these tables.
            DbPhysicalConditionManager.createTable(db);
            DbTakingMedicineManager.createTable(db);
        }
    }

    /**
     * Runs the same settings statement that onCreate uses; onUpgrade calls it when the stored
     * version is below 20.
     */
    public void settingsCreate(SQLiteDatabase db) {
        db.execSQL(mContext.getString(R.string.create_table_settings));
    }

    /**
     * Base for one row object; id holds the primary key that BaseDbManager.update and getData look
     * rows up by.
     */
    abstract public static class BaseDbData implements Serializable {
        private static final long serialVersionUID = -1702996190354079615L;
        public long id;

        /**
         * Subclasses read their columns by name through the getCursor helpers, so an absent column
         * leaves the field at the helper's fallback value.
         */
        protected abstract void setDataFromCursor(Cursor cursor);

        /**
         * The shown subclasses leave id out of these values, so an insert gets a new autoincrement
         * id and an update never changes the key.
         */
        protected abstract ContentValues getContentValues();

        /**
         * Returns 0 rather than null when the cursor lacks the column, so primitive long fields
         * can take the result directly.
         */
        protected static Long getCursorLongValue(Cursor cursor, String columnName) {
            final Long value = (Long) getCursorValue(cursor, columnName, Long.class);
            return (value == null) ? 0 : value;
        }

        protected static Integer getCursorIntValue(Cursor cursor, String columnName) {
            final Integer value = (Integer) getCursorValue(cursor, columnName, Integer.class);
            return (value == null) ? 0 : value;
        }

        /**
         * Unlike the numeric helpers there is no fallback: an absent column gives null.
         */
        protected static String getCursorStringValue(Cursor cursor, String columnName) {
            return (String) getCursorValue(cursor, columnName, String.class);
        }

        protected static Calendar getCursorDateTimeValue(Cursor cursor, String columnName) {
            return (Calendar) getCursorValue(cursor, columnName, Calendar.class);
        }

        /**
         * Reads the column with textToCalendarInTime, pairing with putValueToContentValuesInTime
         * on the writing side.
         */
        protected static Calendar getCursorDateTimeValueInTime(Cursor cursor, String columnName) {
            return (Calendar) getCursorValueInTime(cursor, columnName, Calendar.class);
        }

        /**
         * Dispatches on clazz and returns null for any class other than the four handled; Calendar
         * columns are read as text and parsed by DbCalenderManager.textToCalendar, skipping the
         * parse when the text is null.
         */
        private static Object getCursorValue(Cursor cursor, String columnName, Class<?> clazz) {
            Object value = null;
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex < 0) {
                return null;
            }
            if (clazz == Integer.class) {
                value = cursor.getInt(columnIndex);
            }
            if (clazz == Long.class) {
                value = cursor.getLong(columnIndex);
            }
            if (clazz == String.class) {
                value = cursor.getString(columnIndex);
            }
            if (clazz == Calendar.class) {
                value = cursor.getString(columnIndex);
                if (value != null) {
                    value = DbCalenderManager.textToCalendar(null, value.toString());
                }
            }
            return value;
        }

        /**
         * Null values and empty strings are skipped, so on insert those columns get no value and
         * on update they keep what is stored, e.g. a comment set to "" leaves the saved comment as
         * it was. Values of other types are ignored, and Calendars are stored as
         * DbCalenderManager.calendarToText text, the form getCursorValue parses back.
         */
        protected static void putValueToContentValues(ContentValues contentValues, String columnName, Object value) {
            if (value == null) {
                return;
            }
            if (value instanceof Integer) {
                contentValues.put(columnName, (Integer) value);
            }
            if (value instanceof Long) {
                contentValues.put(columnName, (Long) value);
                return;
            }
            if (value instanceof String) {
                String s = (String) value;
                if (s.length() == 0) {
                    return;
                }
                contentValues.put(columnName, (String) value);
                return;
            }
            if (value instanceof Calendar) {
                contentValues.put(columnName, DbCalenderManager.calendarToText(null, (Calendar) value));
            }
        }

        /**
         * Only Calendar yields a value; for every other class the result is null.
         */
        private static Object getCursorValueInTime(Cursor cursor, String columnName, Class<?> clazz) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex < 0) {
                return null;
            }
            if (clazz == Calendar.class) {
                Object value = cursor.getString(columnIndex);
                if (value != null) {
                    value = DbCalenderManager.textToCalendarInTime(null, value.toString());
                }
                return value;
            }
            getCursorValue(cursor, columnName, clazz);
            return null;
        }

        /**
         * Unlike putValueToContentValues, a null is written as the text "null" instead of being
         * skipped, so an update overwrites the column; Calendars use calendarToTextInTime and
         * other values go to putValueToContentValues.
         */
        protected static void putValueToContentValuesInTime(ContentValues contentValues, String columnName, Object value) {
            if (value == null) {
                contentValues.put(columnName, "null");
                return;
            }
            if (value instanceof Calendar) {
                contentValues.put(columnName, DbCalenderManager.calendarToTextInTime(null, (Calendar) value));
                return;
            }
            putValueToContentValues(contentValues, columnName, value);
        }
    }

    /**
     * T must be the class that newData returns, because results are cast to T without a check. No
     * connection is shared between calls, since each method closes the database it opened before
     * returning.
     */
    abstract public static class BaseDbManager<T> {
        public static final String COLUMN_ID = "id";
        /**
         * Used only by getDataMultipleBirth, so that method works only on tables having this
         * column.
         */
        public static final String COLUMN_PREGNANCY_ID = "pregnancy_id";
        protected SQLiteOpenHelper mHelper;
        private String mTableName;

        protected abstract BaseDbData newData();

        protected BaseDbManager(SQLiteOpenHelper dbHelper, String tableName) {
            mHelper = dbHelper;
            mTableName = tableName;
        }

        /**
         * Returns the new row id, or -1 when SQLiteDatabase.insert fails; data.id itself is not
         * set here.
         */
        public long insert(BaseDbData data) {
            long id = -1;
            ContentValues values = data.getContentValues();
            SQLiteDatabase db = mHelper.getWritableDatabase();
            id = db.insert(mTableName, null, values);
            db.close();
            return id;
        }

        /**
         * Only the row whose id equals data.id changes; an object whose id was never set (0)
         * matches no autoincrement row.
         */
        public void update(BaseDbData data) {
            ContentValues values = data.getContentValues();
            SQLiteDatabase db = mHelper.getWritableDatabase();
            final String where = String.format("%s = ?", COLUMN_ID);
            final String[] args = new String[]{Long.toString(data.id)};
            db.update(mTableName, values, where, args);
            db.close();
        }

        /**
         * where and args go to SQLiteDatabase.delete unchanged, so a null where deletes every row
         * of the table.
         */
        public void delete(String where, String[] args) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.delete(mTableName, where, args);
            db.close();
        }

        public void delete(long id) {
            delete(String.format("%s = ?", COLUMN_ID), new String[]{Long.toString(id)});
        }

        /**
         * Never returns null: when no row has the id, the result is a fresh newData object with
         * default fields such as id 0.
         */
        public T getData(long id) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String where = String.format("%s = ?", COLUMN_ID);
            String[] args = new String[]{Long.toString(id)};
            Cursor c = db.query(mTableName, null, where, args, null, null, null);
            BaseDbData data = newData();
            if (c.moveToFirst()) {
                data.setDataFromCursor(c);
            }
            c.close();
            db.close();
            return (T) data;
        }

        /**
         * Returns the rows whose pregnancy_id equals id in database order, or an empty list when
         * none match.
         */
        public ArrayList<T> getDataMultipleBirth(long id) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String where = String.format("%s = ?", COLUMN_PREGNANCY_ID);
            String[] args = new String[]{Long.toString(id)};
            Cursor c = db.query(mTableName, null, where, args, null, null, null);
            ArrayList<T> ret = setArrayList(c);
            c.close();
            db.close();
            return ret;
        }

        /**
         * A null where selects all rows; orderBy and limit are raw SQL fragments such as "date
         * DESC" and "10".
         */
        public ArrayList<T> getDataAll(String where, String[] args, String orderBy, String limit) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            Cursor c = db.query(mTableName, null, where, args, null, null, orderBy, limit);
            ArrayList<T> ret = setArrayList(c);
            c.close();
            db.close();
            return ret;
        }

        public ArrayList<T> getDataAll(String orderBy, String limit) {
            return getDataAll(null, null, orderBy, limit);
        }

        public ArrayList<T> getDataAll() {
            return getDataAll(null, null, null, null);
        }

        /**
         * BETWEEN includes both ends, and begin and end are compared against the stored values, so
         * they should be in the same text form, e.g. calendarToText output for columns written by
         * putValueToContentValues.
         */
        public ArrayList<T> getDataRange(String dateColumn, String begin, String end, String orderBy) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String where = String.format("%s BETWEEN ? AND ? ", dateColumn);
            String[] args = new String[]{begin, end};
            Cursor c = db.query(mTableName, null, where, args, null, null, orderBy);
            ArrayList<T> ret = setArrayList(c);
            c.close();
            db.close();
            return ret;
        }

        /**
         * Same inclusive range, narrowed to one pregnancy id whose column name the caller passes
         * in.
         */
        public ArrayList<T> getDataRange(String columnPregnancyId, String dateColumn, long pregnancyId, String begin, String end, String orderBy) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String where = String.format("%s = ? AND %s BETWEEN ? AND ? ", columnPregnancyId, dateColumn);
            String[] args = new String[]{Long.toString(pregnancyId), begin, end};
            Cursor c = db.query(mTableName, null, where, args, null, null, orderBy);
            ArrayList<T> ret = setArrayList(c);
            c.close();
            db.close();
            return ret;
        }

        /**
         * Builds a new object for each cursor row; an empty cursor gives an empty list.
         */
        @SuppressWarnings("unchecked")
        private ArrayList<T> setArrayList(Cursor c) {
            ArrayList<T> ret = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    BaseDbData data = newData();
                    data.setDataFromCursor(c);
                    ret.add((T) data);
                } while (c.moveToNext());
            }
            return ret;
        }
    }
}
