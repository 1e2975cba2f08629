/*
 * Persists pregnancy/child records in the maternity_child_v5 table through the shared base
 * manager. The base reads cursors into fresh Data objects from newData, and each Data converts
 * itself to and from a row. Gender is kept as a set of bits that can be combined, and count is the
 * sort key for the full listing. insert writes the row and then stores the new row id as count
 * with a second write, so rows list in creation order unless count is changed later.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class DbMaternityChildV5Manager extends DbHelper.BaseDbManager<DbMaternityChildV5Manager.Data> {
    public static final String TABLE_NAME = "maternity_child_v5";
    public static final String COLUMN_LAST_SEIRI_DATE  = "last_seiri_date" ;
    public static final String COLUMN_DELIVERY_DATE  = "delivery_date" ;
    public static final String COLUMN_GENDER  = "gender" ;
    public static final String COLUMN_COUNT  = "count" ;
    public static final String COLUMN_BIRTH_DATE  = "birth_date" ;
    public static final String COLUMN_NAME  = "name" ;
    public static final String COLUMN_PREGNANCY_ID  = "pregnancy_id" ;
    public static final String COLUMN_FIRST_CHILD_ID  = "first_child_id" ;
    /**
     * Gender flags are separate bits, so setting one never clears another and a value can hold
     * several at once.
     */
    private static final int GENDER_BOY = 0x0001 ;
    private static final int GENDER_GIRL = 0x0002 ;
    private static final int GENDER_UNKNOWN = 0x0010 ;

    public DbMaternityChildV5Manager (SQLiteOpenHelper helper) {
        super(helper, TABLE_NAME);
    }

    @Override
    protected DbHelper.BaseDbData newData(){
        return new Data();
    }

    @Override
    public ArrayList<Data> getDataAll()
    {
        // Orders the full listing by the count column with no limit, the same (order, limit) pair
        // the schedule manager passes to this overload.
        return getDataAll(COLUMN_COUNT, null);
    }

    static public class Data extends DbHelper.BaseDbData {
        public Calendar lastSeiriDate;
        public Calendar deliveryDate;
        public int gender;
        public int count;
        public Calendar birthDate;
        public String name;
        public long pregnancyId;
        public long firstChildId;

        public void setGenderBoy(boolean b) { setGender(b, GENDER_BOY); }
        public void setGenderGirl(boolean b) { setGender(b, GENDER_GIRL); }
        public void setGenderUnknown(boolean b) { setGender(b, GENDER_UNKNOWN); }
        /**
         * Sets or clears one flag bit and leaves the others alone; the mask keeps the change
         * within the low 16 bits. Example: gender 0x0001, then setGenderUnknown(true) gives
         * 0x0011, then setGenderBoy(false) gives 0x0010.
         */
        private void setGender(boolean b, int flag) {
            if(b) {
                gender |= (flag & 0x0000ffff);
            } else{
                gender &= ~(flag & 0x0000ffff);
            }
        }
        public boolean isGenderBoy() {
            return (gender & GENDER_BOY) != 0;
        }
        public boolean isGenderGirl() {
            return (gender & GENDER_GIRL) != 0;
        }
        public boolean isGenderUnknown() {
            return (gender & GENDER_UNKNOWN) != 0;
        }

        @Override
        protected void setDataFromCursor(Cursor cursor){
            // Each field reads the column named by its constant, so a column renamed in
            // createTable must also change here and in getContentValues.
            id = getCursorLongValue(cursor, "id");
            lastSeiriDate = getCursorDateTimeValue(cursor, COLUMN_LAST_SEIRI_DATE);
            deliveryDate = getCursorDateTimeValue(cursor, COLUMN_DELIVERY_DATE);
            gender = getCursorIntValue(cursor, COLUMN_GENDER);
            count = getCursorIntValue(cursor, COLUMN_COUNT);
            birthDate = getCursorDateTimeValue(cursor, COLUMN_BIRTH_DATE);
            name = getCursorStringValue(cursor, COLUMN_NAME);
            pregnancyId = getCursorLongValue(cursor, COLUMN_PREGNANCY_ID);
            firstChildId = getCursorLongValue(cursor, COLUMN_FIRST_CHILD_ID);
        }

        @Override
        protected ContentValues getContentValues(){
            ContentValues values = new ContentValues();
            putValueToContentValues(values, COLUMN_LAST_SEIRI_DATE, lastSeiriDate);
            putValueToContentValues(values, COLUMN_DELIVERY_DATE, deliveryDate);
            putValueToContentValues(values, COLUMN_GENDER, gender);
            putValueToContentValues(values, COLUMN_COUNT, count);
            putValueToContentValues(values, COLUMN_BIRTH_DATE, birthDate);
            putValueToContentValues(values, COLUMN_NAME, name);
            putValueToContentValues(values, COLUMN_PREGNANCY_ID, pregnancyId);
            putValueToContentValues(values, COLUMN_FIRST_CHILD_ID, firstChildId);
            return values;
        }

        @Override
        public String toString() {
            // gender is printed as hex with at least two digits, so boy plus unknown shows as
            // 0x11.
            return String.format("id=%d, lastSeiriDate=%s, deliveryDate=%s, gender=0x%02x, count=%d, birthDate=%s, name=%s, pregnancy_id=%d, first_child_id=%d",
                    id, DbCalenderManager.calendarToText(null, lastSeiriDate),
                    DbCalenderManager.calendarToText(null, deliveryDate),
                    gender, count,
                    DbCalenderManager.calendarToText(null, birthDate),
                    name, pregnancyId, firstChildId
                    );
        }
    }

    @Override
    public long insert(DbHelper.BaseDbData data)
    {
        // Only Data objects may be passed in, because the cast below fails for any other
        // BaseDbData subclass.
        long id = super.insert(data);
        // The id is copied onto the object before the update, so both the caller's object and the
        // second write carry the new row id.
        data.id = id;
        // the new row id becomes the sort count, saved with a follow-up update
        ((Data)data).count = (int)id;
        // Without this second write, the count column keeps whatever the object held before
        // insert, which is 0 for a new Data.
        update(data);
        return id;
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS means repeated calls leave an existing table and its rows as they are. The
        // placeholders follow the constants in order: the three dates as DATE_TIME and the two ids
        // as INTEGER.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,%s DATE_TIME,%s DATE_TIME,%s INTEGER,%s INTEGER,%s DATE_TIME,%s TEXT,%s INTEGER,%s INTEGER)",
                TABLE_NAME,
                COLUMN_LAST_SEIRI_DATE, COLUMN_DELIVERY_DATE, COLUMN_GENDER, COLUMN_COUNT, COLUMN_BIRTH_DATE, COLUMN_NAME, COLUMN_PREGNANCY_ID, COLUMN_FIRST_CHILD_ID));
    }
}
