/*
 * Stores medicine-taking entries, a name and a time per target date, in tbl_taking_medicine on top
 * of DbHelper.BaseDbManager. get turns one or more calendars into a strftime IN condition on
 * target_date at year, month or day precision. Each calendar supplies one bound argument built
 * from app string resources, and the matches come back through the inherited getDataAll. Data maps
 * the columns to public fields both ways, and createTable defines the schema.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class DbTakingMedicineManager extends DbHelper.BaseDbManager<DbTakingMedicineManager.Data>
{
    public static final String TABLE_NAME = "tbl_taking_medicine";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TARGET_DATE = "target_date";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";

    public DbTakingMedicineManager(SQLiteOpenHelper openHelper)
    {
        super(openHelper, TABLE_NAME);
    }

    @Override
    protected DbHelper.BaseDbData newData()
    {
        return new Data();
    }

    public ArrayList<Data> get(Calendar cal, int division)
    {
        // Wraps the single calendar so both overloads share one query builder.
        return this.get(new Calendar[] { cal }, division);
    }

    public ArrayList<Data> get(Calendar[] cals, int division)
    {
        StringBuilder sb = new StringBuilder();

        //日別、月別、年別にて条件句の変更
        sb.append("strftime(\"");

        // division 1 compares years, 2 compares year and month, and any other value compares the
        // full day; the chosen pattern becomes the left side of the IN test.
        switch (division)
        {
            //年
            case 1:
                sb.append("%Y");
                break;
            //月
            case 2:
                sb.append("%Y.%m");
                break;
            //日
            default:
                // strftime zero-pads, so day precision yields a four-digit year, two-digit month
                // and two-digit day joined by dots.
                sb.append("%Y.%m.%d");
                break;
        }

        //target_dateの範囲指定用の文末文章
        sb.append("\", target_date) IN (");

        //選択日1日分につき?を1つ使用する
        StringBuilder pars = new StringBuilder();

        // One placeholder per calendar, comma separated: three calendars give IN (?, ?, ?), and
        // the argument loop below walks the same array, so the counts match.
        for(int i=0; i<cals.length; i++)
        {
            if (pars.length() == 0)
            {
                pars.append("?");
            }
            else
            {
                pars.append(", ?");
            }
        }

        //パラメータ部分も結合する
        sb.append(pars);

        //条件句完成
        sb.append(")");

        ArrayList<String> list = new ArrayList<String>();

        for (Calendar cal : cals)
        {
            String dateString;

            // The same division switch as above picks the resource string. IN is an exact match,
            // so each string must equal the strftime text for its precision, dots and zero-padding
            // included.
            switch (division)
            {
                case 1:
                    dateString = Application.getContext().getString(R.string.com_date_query_year, cal.get(Calendar.YEAR));
                    break;
                case 2:
                    // Calendar.MONTH counts from 0, hence the +1.
                    dateString = Application.getContext().getString(R.string.com_date_query_month, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1);
                    break;
                default:
                    dateString = Application.getContext().getString(R.string.com_date_query_day, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
                    break;
            }

            list.add(dateString);
        }

        String[] pars2 = list.toArray(new String[0]);

        // Results are ordered by target_date, then time, then name.
        return getDataAll(sb.toString(), pars2, COLUMN_TARGET_DATE + "," + COLUMN_TIME + "," + COLUMN_NAME, null);
    }


    // テーブル作成
    public static void createTable(SQLiteDatabase db)
    {
        // IF NOT EXISTS leaves an existing table unchanged. created_at and updated_at are not null
        // and have no default, so every insert must supply them; time defaults to -1.
        db.execSQL(String.format(
                "CREATE TABLE IF NOT EXISTS %s(" +
                        "%s integer primary key autoincrement," +
                        "%s date_time not null," +
                        "%s text not null," +
                        "%s integer default -1 not null," +
                        "%s date_time not null," +
                        "%s date_time not null" +
                        ")",
                TABLE_NAME,
                COLUMN_ID,
                COLUMN_TARGET_DATE,
                COLUMN_NAME,
                COLUMN_TIME,
                COLUMN_CREATED_AT,
                COLUMN_UPDATED_AT
        ));
    }

    //データクラスの定義
    public static class Data extends DbHelper.BaseDbData
    {
        /** 対象日付 */
        public Calendar target_date;
        /** お薬名 */
        public String name;
        /** 時間 */
        public int time;
        /** 登録日 */
        public Calendar created_at;
        /** 更新日 */
        public Calendar updated_at;

        /**
         * Reads each column by its name constant, id included; the three date columns come back as
         * Calendar values through the base helper.
         */
        @Override
        protected void setDataFromCursor(Cursor cursor)
        {
            this.id = getCursorLongValue(cursor, COLUMN_ID);
            this.target_date = getCursorDateTimeValue(cursor, COLUMN_TARGET_DATE);
            this.name = getCursorStringValue(cursor, COLUMN_NAME);
            this.time = getCursorIntValue(cursor, COLUMN_TIME);
            this.created_at = getCursorDateTimeValue(cursor, COLUMN_CREATED_AT);
            this.updated_at = getCursorDateTimeValue(cursor, COLUMN_UPDATED_AT);
        }

        /**
         * Writes every column except id; time is always written, so a new Data stores 0 there
         * rather than the column default of -1.
         */
        @Override
        protected ContentValues getContentValues()
        {
            ContentValues cv = new ContentValues();
            super.putValueToContentValues(cv, COLUMN_TARGET_DATE, target_date);
            super.putValueToContentValues(cv, COLUMN_NAME, name);
            super.putValueToContentValues(cv, COLUMN_TIME, time);
            super.putValueToContentValues(cv, COLUMN_CREATED_AT, created_at);
            super.putValueToContentValues(cv, COLUMN_UPDATED_AT, updated_at);

            return cv;
        }

        /**
         * Debug text; each Calendar field is rendered through DbCalenderManager.calendarToText
         * with a null first argument.
         */
        @Override
        public String toString()
        {
            return String.format("id=%d, target_date=%s, name=%s, time=%d, created_at=%s, updated_at=%s",
                    id,
                    DbCalenderManager.calendarToText(null, target_date),
                    name,
                    time,
                    DbCalenderManager.calendarToText(null, created_at),
                    DbCalenderManager.calendarToText(null, updated_at)
            );
        }
    }
}
