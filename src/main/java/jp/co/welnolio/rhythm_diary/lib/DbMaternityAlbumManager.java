/*
 * Stores album entries per child in the maternity_album table, where one row links an image id and
 * a date to a child id along with echo, efw and comment text. Data converts between a row and its
 * fields with the BaseDbData helpers. The queries here only build a where clause and an order,
 * then pass through BaseDbManager.getDataAll, which opens and closes the database on each call.
 * createTable is static so DbHelper can build the table before any manager exists.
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

public class DbMaternityAlbumManager extends BaseDbManager<DbMaternityAlbumManager.Data> {
    public static final String TABLE_NAME = "maternity_album";
    public static final String COLUMN_CHILD_ID = "maternity_child_id";
    public static final String COLUMN_IMAGE_ID = "image_id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ECHO_DETAIL = "echo_detail";
    public static final String COLUMN_EFW = "efw";
    public static final String COLUMN_COMMENT = "comment";

    public static class Data extends BaseDbData {
        public static final int ECHO_VAGINAL = 0;
        public static final int ECHO_ABDOMINAL = 1;
        public static final int ECHO_3D4D = 2;

        /**
         * Links the entry to a maternity_child row; being a primitive it is always written, as 0
         * when never set.
         */
        public long maternityChildId;
        public String imageId;
        public Calendar date;
        public String efw;
        public String echoDetail;
        public String comment;

        @Override
        protected void setDataFromCursor(Cursor c) {
            id = BaseDbData.getCursorLongValue(c, DbMaternityAlbumManager.COLUMN_ID);
            maternityChildId = BaseDbData.getCursorLongValue(c, COLUMN_CHILD_ID);
            imageId = BaseDbData.getCursorStringValue(c, COLUMN_IMAGE_ID);
            // Parsed from stored text by DbCalenderManager.textToCalendar; stays null when the
            // column is absent.
            date = BaseDbData.getCursorDateTimeValue(c, COLUMN_DATE);
            echoDetail = BaseDbData.getCursorStringValue(c, COLUMN_ECHO_DETAIL);
            efw = BaseDbData.getCursorStringValue(c, COLUMN_EFW);
            comment = BaseDbData.getCursorStringValue(c, COLUMN_COMMENT);
        }

        @Override
        protected ContentValues getContentValues() {
            // id is left out because BaseDbManager.update puts it in the where clause; null fields
            // and empty strings are skipped.
            ContentValues values = new ContentValues();
            BaseDbData.putValueToContentValues(values, COLUMN_CHILD_ID, maternityChildId);
            BaseDbData.putValueToContentValues(values, COLUMN_IMAGE_ID, imageId);
            BaseDbData.putValueToContentValues(values, COLUMN_DATE, date);
            BaseDbData.putValueToContentValues(values, COLUMN_ECHO_DETAIL, echoDetail);
            BaseDbData.putValueToContentValues(values, COLUMN_EFW, efw);
            BaseDbData.putValueToContentValues(values, COLUMN_COMMENT, comment);
            return values;
        }

        @Override
        public String toString() {
            String text = "id=%d, maternityChildId=%d, imageId=%s, date=%s, echoDetail=%s, efw=%s, comment=%s";
            return String.format(text, id, maternityChildId, imageId, DbCalenderManager.calendarToText(null, date), echoDetail, efw, comment);
        }
    }

    public DbMaternityAlbumManager(SQLiteOpenHelper dbHelper) {
        super(dbHelper, TABLE_NAME);
    }

    @Override
    protected BaseDbData newData() {
        return new Data();
    }

    /**
     * Replaces the base method so that all entries come back ordered by date ascending, with no
     * limit.
     */
    @Override
    public ArrayList<Data> getDataAll() {
        return getDataAll(COLUMN_DATE, null);
    }

    /**
     * Newest date first; for the same date the higher autoincrement id, i.e. the later insert,
     * comes first, so ids 4 and 7 on one day come out 7 then 4.
     */
    public ArrayList<Data> getChildIdDatas(long maternityChildId) {
        String selection = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] selectionArgs = new String[]{"" + maternityChildId};
        String orderBy = String.format("%s DESC, %s DESC", COLUMN_DATE, COLUMN_ID);
        return getDataAll(selection, selectionArgs, orderBy, null);
    }

    /**
     * Matches entries of every child that use the image id, newest date first.
     */
    public ArrayList<Data> getImageIdDatas(String imageId) {
        String selection = String.format("%s = ?", COLUMN_IMAGE_ID);
        String[] selectionArgs = new String[]{imageId};
        String orderBy = String.format("%s DESC", COLUMN_DATE);
        return getDataAll(selection, selectionArgs, orderBy, null);
    }

    /**
     * The date is formatted exactly as putValueToContentValues stores it, so only rows whose
     * stored text equals dbDate match.
     */
    public ArrayList<Data> getDatasFromDate(long maternityChildId, Calendar date) {
        String dbDate = DbCalenderManager.calendarToText(null, date);
        String selection = String.format("%s = ? AND %s = ?", COLUMN_CHILD_ID, COLUMN_DATE);
        String[] selectionArgs = new String[]{"" + maternityChildId, dbDate};
        return getDataAll(selection, selectionArgs, null, null);
    }

    /**
     * Removes every album row of the child in one delete through BaseDbManager.
     */
    public void deleteChildIdDatas(long maternityChildId) {
        String where = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] whereArgs = new String[]{"" + maternityChildId};
        delete(where, whereArgs);
    }

    /**
     * Placeholders are filled in argument order, so the fourth %s, COLUMN_DATE, gets DATE_TIME; a
     * column added here must also be added in the same position below.
     */
    public static void createTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS %s(" +
                                   "id INTEGER PRIMARY KEY AUTOINCREMENT" +
                                   ",%s INTEGER" +
                                   ",%s TEXT" +
                                   ",%s DATE_TIME" +
                                   ",%s TEXT" +
                                   ",%s TEXT" +
                                   ",%s TEXT" +
                           ")";
        db.execSQL(String.format(createSql,
                TABLE_NAME,
                COLUMN_CHILD_ID,
                COLUMN_IMAGE_ID,
                COLUMN_DATE,
                COLUMN_ECHO_DETAIL,
                COLUMN_EFW,
                COLUMN_COMMENT)
        );
    }
}
