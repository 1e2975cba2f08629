/*
 * Stores prenatal checkup results per child in the maternity_medical table, one row per visit,
 * with every measurement kept as text. Data converts between a cursor row and ContentValues field
 * by field. The manager adds queries by child, by exact date, and for the most recent hospital
 * name. Most queries go through the base manager's helpers, but getLastHospital opens the database
 * itself and closes it before returning.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class DbMaternityMedicalManager extends DbHelper.BaseDbManager<DbMaternityMedicalManager.Data> {
    public static final String TABLE_NAME = "maternity_medical";
    public static final String COLUMN_CHILD_ID  = "maternity_child_id" ;
    public static final String COLUMN_DATE  = "date" ;
    public static final String COLUMN_FUNDUS_HEIGHT  = "fundus_height" ;
    public static final String COLUMN_AC  = "ac" ;
    public static final String COLUMN_BLOOD_PRESSURE_HIGH  = "blood_pressure_high" ;
    public static final String COLUMN_BLOOD_PRESSURE_LOW  = "blood_pressure_low" ;
    public static final String COLUMN_EDEMA  = "edema" ;
    public static final String COLUMN_URINAL_PROTEIN  = "urinal_protein" ;
    public static final String COLUMN_URINAL_SUGAR  = "urinal_sugar" ;
    public static final String COLUMN_HOSPITAL  = "hospital" ;
    public static final String COLUMN_COMMENT  = "comment" ;

    public DbMaternityMedicalManager (SQLiteOpenHelper helper) {
        super(helper, DbMaternityMedicalManager.TABLE_NAME);
    }

    @Override
    protected DbHelper.BaseDbData newData(){
        return new Data();
    }

    static public class Data extends DbHelper.BaseDbData {
        public long maternityChildId;
        public Calendar date;
        public String fundusHeight;
        public String ac;
        public String bloodPressureHigh;
        public String bloodPressureLow;
        public String edema;
        public String urinalProtein;
        public String urinalSugar;
        public String hospital;
        public String comment;
        /**
         * Codes for edema and for urine test grades; the conversions here do not use them and
         * store edema and both urine fields as strings.
         */
        public static final int EDEMA_FALSE = 0;
        public static final int EDEMA_TRUE = 1;
        public static final int SIGN_MINUS = 0;
        public static final int SIGN_PLUS_MINUS = 1;
        public static final int SIGN_PLUS = 2;
        public static final int SIGN_PLUS_PLUS = 3;

        public Data() {
            super();
        }

        /**
         * Builds an unsaved record for the given day; the calendar is assigned by reference, so
         * later changes to day show up in date.
         */
        public Data(Calendar day) {
            super();
            date = day;
        }

        @Override
        protected void setDataFromCursor(Cursor cursor){
            // Every measurement is read as a string, so numbers such as blood pressure come back
            // exactly as entered, without parsing.
            id = getCursorLongValue(cursor, "id");
            maternityChildId = getCursorLongValue(cursor, COLUMN_CHILD_ID);
            date = getCursorDateTimeValue(cursor, COLUMN_DATE);
            fundusHeight = getCursorStringValue(cursor, COLUMN_FUNDUS_HEIGHT);
            ac = getCursorStringValue(cursor, COLUMN_AC);
            bloodPressureHigh = getCursorStringValue(cursor, COLUMN_BLOOD_PRESSURE_HIGH);
            bloodPressureLow = getCursorStringValue(cursor, COLUMN_BLOOD_PRESSURE_LOW);
            edema = getCursorStringValue(cursor, COLUMN_EDEMA);
            urinalProtein = getCursorStringValue(cursor, COLUMN_URINAL_PROTEIN);
            urinalSugar = getCursorStringValue(cursor, COLUMN_URINAL_SUGAR);
            hospital = getCursorStringValue(cursor, COLUMN_HOSPITAL);
            comment = getCursorStringValue(cursor, COLUMN_COMMENT);
        }

        @Override
        protected ContentValues getContentValues(){
            ContentValues values = new ContentValues();
            putValueToContentValues(values, COLUMN_CHILD_ID, maternityChildId);
            putValueToContentValues(values, COLUMN_DATE, date);
            putValueToContentValues(values, COLUMN_FUNDUS_HEIGHT, fundusHeight);
            putValueToContentValues(values, COLUMN_AC, ac);
            putValueToContentValues(values, COLUMN_BLOOD_PRESSURE_HIGH, bloodPressureHigh);
            putValueToContentValues(values, COLUMN_BLOOD_PRESSURE_LOW, bloodPressureLow);
            putValueToContentValues(values, COLUMN_EDEMA, edema);
            putValueToContentValues(values, COLUMN_URINAL_PROTEIN, urinalProtein);
            putValueToContentValues(values, COLUMN_URINAL_SUGAR, urinalSugar);
            putValueToContentValues(values, COLUMN_HOSPITAL, hospital);
            putValueToContentValues(values, COLUMN_COMMENT, comment);
            return values;
        }

        @Override
        public String toString() {
            return String.format("id=%d, maternityChildId=%d, date=%s, fundusHeight=%s, ac=%s, bloodPressureHigh=%s, bloodPressureLow=%s, edema=%s, urinalProtein=%s, urinalSugar=%s, hospital=%s, comment=%s",
                    id, maternityChildId,
                    DbCalenderManager.calendarToText(null, date),
                    fundusHeight, ac, bloodPressureHigh, bloodPressureLow, edema, urinalProtein, urinalSugar, hospital, comment
            );
        }
    }

    public ArrayList<Data> getChildIdDatas(long childId, int limit)
    {
        String where = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] whereArgs = new String[]{childId + ""};
        String order = COLUMN_DATE + " DESC";
        String limitStr = null;
        // A limit of 0 or less passes null, meaning no limit; a limit of 5 returns the five most
        // recent dates for the child.
        if(limit > 0)
        {
            limitStr = limit + "";
        }

        return getDataAll(where, whereArgs, order, limitStr);
    }

    public ArrayList<Data> getChildIdDatas(long childId)
    {
        // 0 means all rows for the child, newest date first.
        return getChildIdDatas(childId, 0);
    }

    public String getLastHospital(){
        String result = null;

        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Picks the newest row by id, not by visit date, that has a hospital. hospital <> '' skips
        // empty text, and NULL hospitals also fail because a comparison with NULL is never true.
        Cursor c = db.query(
                DbMaternityMedicalManager.TABLE_NAME,
                null,
                String.format("%s <> ''", COLUMN_HOSPITAL),
                null,
                null,
                null,
                "id DESC",
                "1");
        // If no row matches, result stays null.
        if(c.moveToFirst()){
            Data data = new Data();
            // The whole row is loaded only to read its hospital field.
            data.setDataFromCursor(c);

            result = data.hospital;
        }
        // Both the cursor and the database are closed before returning, so the caller receives
        // only the string.
        c.close();
        db.close();

        return result;
    }

    public ArrayList<Data> getDataFromDate(Calendar date){
        // Matches the stored date text exactly, across all children, in no set order. An empty
        // result is returned as it is rather than turned into null.
        String dateText = DbCalenderManager.calendarToText(null, date);

        return getDataAll(
                String.format("%s = ?", DbMaternityMedicalManager.COLUMN_DATE),
                new String[]{dateText},
                null,
                null
        );
    }

    public void deleteChildIdDatas(long childId)
    {
        // Deletes every checkup row for the child; this does not touch rows in other tables that
        // carry the same child id.
        String where = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] whereArgs = new String[]{childId + ""};

        delete(where, whereArgs);
    }

    public static void createTable(SQLiteDatabase db) {
        // Eleven columns follow id: the child id as INTEGER, the date as DATE_TIME, then nine TEXT
        // fields for measurements and notes, in the same order as the constants.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s DATE_TIME,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
                DbMaternityMedicalManager.TABLE_NAME,
                DbMaternityMedicalManager.COLUMN_CHILD_ID, DbMaternityMedicalManager.COLUMN_DATE,
                DbMaternityMedicalManager.COLUMN_FUNDUS_HEIGHT, DbMaternityMedicalManager.COLUMN_AC,
                DbMaternityMedicalManager.COLUMN_BLOOD_PRESSURE_HIGH,
                DbMaternityMedicalManager.COLUMN_BLOOD_PRESSURE_LOW,
                DbMaternityMedicalManager.COLUMN_EDEMA,
                DbMaternityMedicalManager.COLUMN_URINAL_PROTEIN,
                DbMaternityMedicalManager.COLUMN_URINAL_SUGAR,
                DbMaternityMedicalManager.COLUMN_HOSPITAL,
                DbMaternityMedicalManager.COLUMN_COMMENT
        ));
    }
}
