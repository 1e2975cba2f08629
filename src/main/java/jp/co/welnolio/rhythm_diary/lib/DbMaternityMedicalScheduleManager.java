/*
 * Stores checkup reminders per child in the maternity_medical_schedule table, each with a date, a
 * time, a message and the name of an icon resource. Data reads and writes both date and time
 * through the InTime variants of the base helpers. The range queries convert their bounds with
 * calendarToTextInTime to match. The icon is stored by resource entry name and is resolved back to
 * an id against the app's raw resources when needed.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class DbMaternityMedicalScheduleManager extends DbHelper.BaseDbManager<DbMaternityMedicalScheduleManager.Data> {
    public static final String TABLE_NAME = "maternity_medical_schedule";
    public static final String COLUMN_CHILD_ID  = "maternity_child_id" ;
    public static final String COLUMN_DATE  = "date" ;
    public static final String COLUMN_TIME  = "time" ;
    public static final String COLUMN_MESSAGE  = "message" ;
    public static final String COLUMN_ICONNAME  = "iconname" ;

    public DbMaternityMedicalScheduleManager (SQLiteOpenHelper helper) {
        super(helper, DbMaternityMedicalScheduleManager.TABLE_NAME);
    }

    @Override
    protected DbHelper.BaseDbData newData(){
        return new Data();
    }

    static public class Data extends DbHelper.BaseDbData {
        public long maternityChildId;
        public Calendar date;
        public Calendar time;
        public String message;
        /**
         * Entry name of a raw resource, not a path; getIconResId treats any value containing a
         * slash as no icon.
         */
        public String iconname;

        @Override
        protected void setDataFromCursor(Cursor cursor){
            id = getCursorLongValue(cursor, "id");
            maternityChildId = getCursorLongValue(cursor, COLUMN_CHILD_ID);
            // Both columns use the InTime conversion, unlike the date-only conversion in the other
            // maternity managers.
            date = getCursorDateTimeValueInTime(cursor, COLUMN_DATE);
            time = getCursorDateTimeValueInTime(cursor, COLUMN_TIME);
            message = getCursorStringValue(cursor, COLUMN_MESSAGE);
            iconname = getCursorStringValue(cursor, COLUMN_ICONNAME);
        }

        @Override
        protected ContentValues getContentValues(){
            ContentValues values = new ContentValues();
            putValueToContentValues(values, COLUMN_CHILD_ID, maternityChildId);
            putValueToContentValuesInTime(values, COLUMN_DATE, date);
            putValueToContentValuesInTime(values, COLUMN_TIME, time);
            putValueToContentValues(values, COLUMN_MESSAGE, message);
            putValueToContentValues(values, COLUMN_ICONNAME, iconname);
            return values;
        }

        public Long getIconResId(Context context)
        {
            // A null name, or one containing a slash, returns null. Otherwise getIdentifier
            // returns the id, or 0 when no raw resource has that name.
            if(iconname == null || iconname.indexOf("/") >= 0) return null;

            return (long) context.getResources().getIdentifier(iconname, "raw", context.getPackageName());
        }

        public void setIconResId(Context context, long resId)
        {
            // Only the entry name is stored, so the id is looked up again on each read.
            // getResourceEntryName throws Resources.NotFoundException for an id that does not
            // exist.
            iconname = context.getResources().getResourceEntryName((int)resId);
        }

        @Override
        public String toString() {
            return String.format("id=%d, maternityChildId=%d, date=%s, time=%s, message=%s, iconname=%s",
                    id, maternityChildId,
                    DbCalenderManager.calendarToText(null, date),
                    DbCalenderManager.calendarToText(null, time),
                    message,
                    iconname);
        }
    }

    public ArrayList<Data> getDataAll(int limit)
    {
        String order = COLUMN_DATE + " DESC";
        String limitStr = null;
        // A limit of 0 or less passes null for no limit; a limit of 3 returns the three latest
        // dates across all children.
        if(limit > 0)
        {
            limitStr = limit + "";
        }

        return getDataAll(order, limitStr);
    }

    @Override
    public ArrayList<Data> getDataAll()
    {
        // Passing 0 makes the overload an unlimited listing, newest date first.
        return getDataAll(0);
    }

    public ArrayList<Data> getDataRange(Calendar from, Calendar to)
    {
        // Bounds are converted with calendarToTextInTime to match the InTime form of the date
        // column; the results cover all children, oldest first.
        String fromStr = DbCalenderManager.calendarToTextInTime(null, from);
        String toStr = DbCalenderManager.calendarToTextInTime(null, to);

        return getDataRange(
                DbMaternityMedicalScheduleManager.COLUMN_DATE, fromStr, toStr,
                DbMaternityMedicalScheduleManager.COLUMN_DATE + " ASC");
    }

    public ArrayList<Data> getData(Calendar selectedDate)
    {
        // Passing the same date for both bounds narrows the query to that date. An empty result
        // becomes null, so callers must test for null.
        ArrayList<Data> dataList = getDataRange(selectedDate, selectedDate);
        if(dataList.size() < 1){
            return null;
        }
        return dataList;
    }

    public ArrayList<Data> getDataRange(long maternityChildId, Calendar from, Calendar to)
    {
        String fromStr = DbCalenderManager.calendarToTextInTime(null, from);
        String toStr = DbCalenderManager.calendarToTextInTime(null, to);

        return getDataRange(COLUMN_CHILD_ID , DbMaternityMedicalScheduleManager.COLUMN_DATE, maternityChildId, fromStr, toStr,
                DbMaternityMedicalScheduleManager.COLUMN_DATE + " ASC");
    }

    public Data getData(long childId, Calendar selectedDate)
    {
        ArrayList<Data> dataList = getDataRange(childId, selectedDate, selectedDate);
        if(dataList.size() < 1){
            return null;
        }
        // If a child has several reminders at that date, only the first match is returned.
        return dataList.get(0);
    }

    public ArrayList<Data> getDataAll(long childId)
    {
        String where = String.format("%s = ? ", DbMaternityMedicalScheduleManager.COLUMN_CHILD_ID);
        String[] whereArgsStrings = {Long.toString(childId)};
        // Newest date first, with no limit.
        return super.getDataAll(where, whereArgsStrings, DbMaternityMedicalScheduleManager.COLUMN_DATE + " DESC", null);
    }

    public void deleteChildIdDatas(long childId)
    {
        // The child id is bound as an argument, and every reminder for that child is deleted.
        String where = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] whereArgs = new String[]{childId + ""};

        delete(where, whereArgs);
    }

    public static void createTable(SQLiteDatabase db) {
        // The child id is INTEGER, date and time are DATE_TIME, and message and iconname are TEXT;
        // IF NOT EXISTS leaves an existing table as it is.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s DATE_TIME,%s DATE_TIME,%s TEXT,%s TEXT)",
                DbMaternityMedicalScheduleManager.TABLE_NAME,
                DbMaternityMedicalScheduleManager.COLUMN_CHILD_ID, DbMaternityMedicalScheduleManager.COLUMN_DATE,
                DbMaternityMedicalScheduleManager.COLUMN_TIME, DbMaternityMedicalScheduleManager.COLUMN_MESSAGE,
                DbMaternityMedicalScheduleManager.COLUMN_ICONNAME));
    }
}
