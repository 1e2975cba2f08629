/*
 * Keeps one row per child in maternity_child, holding period, delivery and birth dates, a name, a
 * gender bit set and a count used for ordering. Data maps rows through the BaseDbData helpers and
 * packs the gender flags into one int, with methods to set and test them. insert first writes the
 * row, then sets count to the new row id and updates the row again. As a result getDataAll lists
 * children in insertion order.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DbHelper.BaseDbData;
import jp.co.welnolio.rhythm_diary.lib.DbHelper.BaseDbManager;

public class DbMaternityChildManager extends BaseDbManager<DbMaternityChildManager.Data> {
    public static final String TABLE_NAME = "maternity_child";
    public static final String TABLE_NAME_V5 = "maternity_child_v5";

    public static final String COLUMN_LAST_SEIRI_DATE = "last_seiri_date";
    public static final String COLUMN_DELIVERY_DATE = "delivery_date";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_BIRTH_DATE = "birth_date";
    public static final String COLUMN_NAME = "name";

    /**
     * These are bit flags, not exclusive values: 1, 2 and 16 occupy separate bits, so gender can
     * hold several at once.
     */
    private static final int GENDER_BOY = 1;
    private static final int GENDER_GIRL = 2;
    private static final int GENDER_UNKNOWN = 16;

    public static class Data extends BaseDbData {
        public Calendar lastSeiriDate;
        public Calendar deliveryDate;
        public int gender;
        public int count;
        public Calendar birthDate;
        public String name;

        public void setGenderBoy(boolean value) {
            setGender(value, GENDER_BOY);
        }

        public void setGenderGirl(boolean value) {
            setGender(value, GENDER_GIRL);
        }

        public void setGenderUnknown(boolean value) {
            setGender(value, GENDER_UNKNOWN);
        }

        /**
         * Sets or clears one bit and keeps the others: starting from 0, boy true gives 1, unknown
         * true then gives 17 (0x11), and boy false gives 16. The 0xffff mask keeps the flag within
         * the low 16 bits.
         */
        private void setGender(boolean set, int genderFlag) {
            if (set == true) {
                gender = (gender | (genderFlag & 0xffff));
            } else {
                gender = (gender & ~(genderFlag & 0xffff));
            }
        }

        /**
         * True whenever the boy bit is set, even if other bits are set too.
         */
        public boolean isGenderBoy() {
            return ((gender & GENDER_BOY) != 0);
        }

        public boolean isGenderGirl() {
            return ((gender & GENDER_GIRL) != 0);
        }

        public boolean isGenderUnknown() {
            return ((gender & GENDER_UNKNOWN) != 0);
        }

        @Override
        protected void setDataFromCursor(Cursor c) {
            id = BaseDbData.getCursorLongValue(c, DbMaternityChildManager.COLUMN_ID);
            lastSeiriDate = BaseDbData.getCursorDateTimeValue(c, COLUMN_LAST_SEIRI_DATE);
            deliveryDate = BaseDbData.getCursorDateTimeValue(c, COLUMN_DELIVERY_DATE);
            // Both fall back to 0 when the column is absent.
            gender = BaseDbData.getCursorIntValue(c, COLUMN_GENDER);
            count = BaseDbData.getCursorIntValue(c, COLUMN_COUNT);
            birthDate = BaseDbData.getCursorDateTimeValue(c, COLUMN_BIRTH_DATE);
            name = BaseDbData.getCursorStringValue(c, COLUMN_NAME);
        }

        @Override
        protected ContentValues getContentValues() {
            ContentValues values = new ContentValues();
            BaseDbData.putValueToContentValues(values, COLUMN_LAST_SEIRI_DATE, lastSeiriDate);
            BaseDbData.putValueToContentValues(values, COLUMN_DELIVERY_DATE, deliveryDate);
            // gender and count are primitives and are always written, as 0 when unset, while null
            // dates and an empty name are skipped.
            BaseDbData.putValueToContentValues(values, COLUMN_GENDER, gender);
            BaseDbData.putValueToContentValues(values, COLUMN_COUNT, count);
            BaseDbData.putValueToContentValues(values, COLUMN_BIRTH_DATE, birthDate);
            BaseDbData.putValueToContentValues(values, COLUMN_NAME, name);
            return values;
        }

        @Override
        public String toString() {
            // %02x prints gender in hex, so boy and girl both set show as 0x03.
            String text = "id=%d, lastSeiriDate=%s, deliveryDate=%s, gender=0x%02x, count=%d, birthDate=%s, name=%s";
            return String.format(text, id, DbCalenderManager.calendarToText(null, lastSeiriDate), DbCalenderManager.calendarToText(null, deliveryDate), gender, count, DbCalenderManager.calendarToText(null, birthDate), name);
        }
    }

    public DbMaternityChildManager(SQLiteOpenHelper dbHelper) {
        super(dbHelper, TABLE_NAME);
    }

    @Override
    protected BaseDbData newData() {
        return new Data();
    }

    @Override
    public ArrayList<Data> getDataAll() {
        // Ordered by count ascending; because insert sets count to the row id, this is creation
        // order as long as count is not changed later.
        return getDataAll(COLUMN_COUNT, null);
    }

    @Override
    public long insert(BaseDbData data) {
        // super.insert opens, inserts and closes the database, and the update below opens it
        // again, so the two writes are separate statements.
        long id = super.insert(data);
        data.id = id;

        Data childData = (Data)data;
        // The first child, id 1, gets count 1; data must be a Data for this cast. When the insert
        // returns -1, id and count both become -1 and the update matches no row.
        childData.count = (int)id;
        update(data);

        return id;
    }

    /**
     * Placeholders are filled in argument order, so column types line up with the names listed
     * after the statement; id is an autoincrement key.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",%s DATE_TIME" +
            ",%s DATE_TIME" +
            ",%s INTEGER" +
            ",%s INTEGER" +
            ",%s DATE_TIME" +
            ",%s TEXT" +
            ")",
            TABLE_NAME,
            COLUMN_LAST_SEIRI_DATE,
            COLUMN_DELIVERY_DATE,
            COLUMN_GENDER,
            COLUMN_COUNT,
            COLUMN_BIRTH_DATE,
            COLUMN_NAME
            ));
    }
}
