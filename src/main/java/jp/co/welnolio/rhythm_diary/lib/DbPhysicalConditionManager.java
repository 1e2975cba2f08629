/*
 * Stores daily physical-condition records in tbl_physical_condition on top of the generic
 * DbHelper.BaseDbManager and BaseDbData. The nested Data class maps each column to a public field
 * in both directions. The manager adds day and month lookups keyed on the yyyy-MM-dd text of
 * target_date. createTable defines the schema whose column names and defaults the Data fields
 * mirror.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The generic parameter ties the inherited getDataAll to Data, which is why getData and
 * getMonthList return Data lists and items directly.
 */
public class DbPhysicalConditionManager extends DbHelper.BaseDbManager<DbPhysicalConditionManager.Data>
{
    public static final String TABLE_NAME = "tbl_physical_condition";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TARGET_DATE = "target_date";
    public static final String COLUMN_FEELING = "feeling";
    public static final String COLUMN_FATIGUE = "fatigue";
    public static final String COLUMN_HEADACHE = "headache";
    public static final String COLUMN_CONSTIPATION = "constipation";
    public static final String COLUMN_LOWER_BACK_PAIN = "lowerBackPain";
    public static final String COLUMN_STOMACH_ACHE = "stomachAche";
    public static final String COLUMN_CHEST_TENSION = "chestTension";
    public static final String COLUMN_SKIN = "skin";
    public static final String COLUMN_MENSTRUAL_BLOOD_BOLUME = "menstrualBloodVolume";
    public static final String COLUMN_VAGINAL_DISCHARGE_AMOUNT = "vaginalDischargeAmount";
    public static final String COLUMN_VAGINAL_DISCHARGE_COLOUR = "vaginalDischargeColour";
    public static final String COLUMN_VAGINAL_DISCHARGE_QUALITY = "vaginalDischargeQuality";
    public static final String COLUMN_SLEEP_START_TIME = "sleepStartTime";
    public static final String COLUMN_SLEEP_END_TIME = "sleepEndTime";
    public static final String COLUMN_APPETITE = "appetite";
    public static final String COLUMN_MOISTURE = "moisture";
    public static final String COLUMN_DRINKING = "drinking";
    public static final String COLUMN_SMOKING = "smoking";

    public DbPhysicalConditionManager(SQLiteOpenHelper openHelper)
    {
        // Hands the open helper and this table's name to the base manager.
        super(openHelper, TABLE_NAME);
    }

    @Override
    protected DbHelper.BaseDbData newData()
    {
        // Returns an empty Data: sleep times start at -1 and the other numeric fields at 0, the
        // same values as the column defaults.
        return new Data();
    }

    // 指定日のデータを取得する（存在しない場合はnull）
    public Data getData(Calendar calendar)
    {
        // Formats the day as zero-padded yyyy-MM-dd text; the = comparison matches only rows whose
        // target_date text is exactly that string.
        String date = (String)DateFormat.format("yyyy-MM-dd", calendar);

        String whereText = String.format("%s = ?", COLUMN_TARGET_DATE);
        String[] whereArg = new String[] { date };

        ArrayList<Data> dataList = getDataAll(whereText, whereArg, null, null);

        // An empty result gives null; if several rows share the day, only the first one returned
        // is used.
        return dataList.size() == 0 ? null : dataList.get(0);
    }

    // 指定日の月の1日から末日までの範囲でデータを取得する（日付の降順）
    public ArrayList<Data> getMonthList(Calendar calendar)
    {
        // The day of the month is replaced by 01, so any day in a month yields that month's first
        // day as the lower bound.
        String start = (String)DateFormat.format("yyyy-MM-01", calendar);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // end starts at the current time and is moved to the month's first day by parsing start
        // back; if parsing failed it would keep the current time.
        Calendar end = GregorianCalendar.getInstance();
        try
        {
            Date tmpDate = sdf.parse(start);
            if (tmpDate != null) end.setTime( tmpDate );
        }
        catch(Exception e){};
        // One month forward then one day back gives the last day: for March, the 1st of April
        // minus one day is the 31st; for February in a leap year the result is the 29th.
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);

        String endDate = (String) DateFormat.format("yyyy-MM-dd", end);

        // Both bounds are inclusive and compared as text, which sorts in date order because
        // yyyy-MM-dd is zero-padded with the year first.
        String whereText = String.format("? <= %s AND %s <= ?", COLUMN_TARGET_DATE, COLUMN_TARGET_DATE);
        String[] whereArg = new String[] { start, endDate };

        // Newest day first.
        return getDataAll(whereText, whereArg, COLUMN_TARGET_DATE + " DESC", null);
    }

    // テーブル作成
    public static void createTable(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes this a no-op when the table is already there, so a column added here
        // does not reach an existing database. The 21 %s placeholders take the table name and then
        // the 20 columns in argument order, so the two default -1 lines must stay aligned with the
        // sleep columns.
        db.execSQL(String.format(
                "CREATE TABLE IF NOT EXISTS %s(" +
                        "%s integer primary key autoincrement," +
                        "%s date_time not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default -1 not null," +
                        "%s integer default -1 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null," +
                        "%s integer default 0 not null" +
                        ")",
                        TABLE_NAME,
                        COLUMN_ID,
                        COLUMN_TARGET_DATE,
                        COLUMN_FEELING,
                        COLUMN_FATIGUE,
                        COLUMN_HEADACHE,
                        COLUMN_CONSTIPATION,
                        COLUMN_LOWER_BACK_PAIN,
                        COLUMN_STOMACH_ACHE,
                        COLUMN_CHEST_TENSION,
                        COLUMN_SKIN,
                        COLUMN_MENSTRUAL_BLOOD_BOLUME,
                        COLUMN_VAGINAL_DISCHARGE_AMOUNT,
                        COLUMN_VAGINAL_DISCHARGE_COLOUR,
                        COLUMN_VAGINAL_DISCHARGE_QUALITY,
                        COLUMN_SLEEP_START_TIME,
                        COLUMN_SLEEP_END_TIME,
                        COLUMN_APPETITE,
                        COLUMN_MOISTURE,
                        COLUMN_DRINKING,
                        COLUMN_SMOKING
                )
        );
    }

    //データクラスの定義
    public static class Data extends DbHelper.BaseDbData
    {
        /** 対象日付 */
        public Calendar target_date;
        /** 体調 */
        public int feeling;
        /** だるさ */
        public int fatigue;
        /** 頭痛 */
        public int headache;
        /** 便秘 */
        public int constipation;
        /** 腰痛 */
        public int lowerBackPain;
        /** 腹痛 */
        public int stomachAche;
        /** 乳房緊迫 */
        public int chestTension;
        /** 肌荒れ */
        public int skin;
        /** 生理 */
        public int menstrualBloodVolume;
        /** おりもの 量 */
        public int vaginalDischargeAmount;
        /** おりもの 色 */
        public int vaginalDischargeColour;
        /** おりもの 状態 */
        public int vaginalDischargeQuality;
        /** 睡眠開始時間 */
        public int sleepStartTime = -1;
        /** 睡眠終了時間*/
        public int sleepEndTime = -1;
        /** 食欲 */
        public int appetite;
        /** 口の渇き */
        public int moisture;
        /** 飲酒 */
        public int drinking;
        /** 喫煙 */
        public int smoking;

        /**
         * Fills every field, id included, from the cursor's current row, looking up each column by
         * its name constant; the target_date text comes back as a Calendar through the base
         * helper.
         */
        @Override
        protected void setDataFromCursor(Cursor cursor)
        {
            this.id = getCursorLongValue(cursor, COLUMN_ID);
            this.target_date = getCursorDateTimeValue(cursor, COLUMN_TARGET_DATE);
            this.feeling = getCursorIntValue(cursor, COLUMN_FEELING);
            this.fatigue = getCursorIntValue(cursor, COLUMN_FATIGUE);
            this.headache = getCursorIntValue(cursor, COLUMN_HEADACHE);
            this.constipation = getCursorIntValue(cursor, COLUMN_CONSTIPATION);
            this.lowerBackPain = getCursorIntValue(cursor, COLUMN_LOWER_BACK_PAIN);
            this.stomachAche = getCursorIntValue(cursor, COLUMN_STOMACH_ACHE);
            this.chestTension = getCursorIntValue(cursor, COLUMN_CHEST_TENSION);
            this.skin = getCursorIntValue(cursor, COLUMN_SKIN);
            this.menstrualBloodVolume = getCursorIntValue(cursor, COLUMN_MENSTRUAL_BLOOD_BOLUME);
            this.vaginalDischargeAmount = getCursorIntValue(cursor, COLUMN_VAGINAL_DISCHARGE_AMOUNT);
            this.vaginalDischargeColour = getCursorIntValue(cursor, COLUMN_VAGINAL_DISCHARGE_COLOUR);
            this.vaginalDischargeQuality = getCursorIntValue(cursor, COLUMN_VAGINAL_DISCHARGE_QUALITY);
            this.sleepStartTime = getCursorIntValue(cursor, COLUMN_SLEEP_START_TIME);
            this.sleepEndTime = getCursorIntValue(cursor, COLUMN_SLEEP_END_TIME);
            this.appetite = getCursorIntValue(cursor, COLUMN_APPETITE);
            this.moisture = getCursorIntValue(cursor, COLUMN_MOISTURE);
            this.drinking = getCursorIntValue(cursor, COLUMN_DRINKING);
            this.smoking = getCursorIntValue(cursor, COLUMN_SMOKING);
        }

        /**
         * Puts every column except id, so the key is never among the written values; target_date
         * goes in as a Calendar through the base helper's overload.
         */
        @Override
        protected ContentValues getContentValues()
        {
            ContentValues cv = new ContentValues();
            super.putValueToContentValues(cv, COLUMN_TARGET_DATE, target_date);
            super.putValueToContentValues(cv, COLUMN_FEELING, feeling);
            super.putValueToContentValues(cv, COLUMN_FATIGUE, fatigue);
            super.putValueToContentValues(cv, COLUMN_HEADACHE, headache);
            super.putValueToContentValues(cv, COLUMN_CONSTIPATION, constipation);
            super.putValueToContentValues(cv, COLUMN_LOWER_BACK_PAIN, lowerBackPain);
            super.putValueToContentValues(cv, COLUMN_STOMACH_ACHE, stomachAche);
            super.putValueToContentValues(cv, COLUMN_CHEST_TENSION, chestTension);
            super.putValueToContentValues(cv, COLUMN_SKIN, skin);
            super.putValueToContentValues(cv, COLUMN_MENSTRUAL_BLOOD_BOLUME, menstrualBloodVolume);
            super.putValueToContentValues(cv, COLUMN_VAGINAL_DISCHARGE_AMOUNT, vaginalDischargeAmount);
            super.putValueToContentValues(cv, COLUMN_VAGINAL_DISCHARGE_COLOUR, vaginalDischargeColour);
            super.putValueToContentValues(cv, COLUMN_VAGINAL_DISCHARGE_QUALITY, vaginalDischargeQuality);
            // Sleep times are written even while still -1, so saving a record without sleep data
            // stores -1 rather than leaving the column untouched.
            super.putValueToContentValues(cv, COLUMN_SLEEP_START_TIME, sleepStartTime);
            super.putValueToContentValues(cv, COLUMN_SLEEP_END_TIME, sleepEndTime);
            super.putValueToContentValues(cv, COLUMN_APPETITE, appetite);
            super.putValueToContentValues(cv, COLUMN_MOISTURE, moisture);
            super.putValueToContentValues(cv, COLUMN_DRINKING, drinking);
            super.putValueToContentValues(cv, COLUMN_SMOKING, smoking);

            return cv;
        }

        /**
         * Debug text listing every field; the date is rendered by DbCalenderManager.calendarToText
         * with a null first argument.
         */
        @Override
        public String toString()
        {
            return String.format("id=%d, target_date=%s, feeling=%d, fatigue=%d, headache=%d, constipation=%d, lowerBackPain=%d, stomachAche=%d, chestTension=%d, skin=%d, menstrualBloodVolume=%d, vaginalDischargeAmount=%d, vaginalDischargeColour=%d, vaginalDischargeQuality=%d, sleepStartTime=%d, sleepEndTime=%d, appetite=%d, moisture=%d, drinking=%d, smoking=%d",
                            id,
                            DbCalenderManager.calendarToText(null, target_date),
                            feeling,
                            fatigue,
                            headache,
                            constipation,
                            lowerBackPain,
                            stomachAche,
                            chestTension,
                            skin,
                            menstrualBloodVolume,
                            vaginalDischargeAmount,
                            vaginalDischargeColour,
                            vaginalDischargeQuality,
                            sleepStartTime,
                            sleepEndTime,
                            appetite,
                            moisture,
                            drinking,
                            smoking
            );
        }
    }
}
