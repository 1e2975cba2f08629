/*
 * Stores daily body-condition star ratings per child in the maternity_condition table. Each row's
 * value column holds a JSON object of stars keyed by item index. Data keeps that object in
 * starValue, parses it when read from a cursor and writes it back into value on save. Alongside
 * it, lastSave records which indexes were rated, each with DEFAULT_STAR, and is written to shared
 * preferences. A Data whose starValue is empty pulls those defaults in the first time an item is
 * read. Preference access uses a static Context set by the constructor, so a manager must be
 * constructed before any Data touches preferences.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DbMaternityConditionManager extends DbHelper.BaseDbManager<DbMaternityConditionManager.Data> {
    public static final String TABLE_NAME = "maternity_condition";
    public static final String COLUMN_CHILD_ID  = "maternity_child_id" ;
    public static final String COLUMN_DATE  = "date" ;
    public static final String COLUMN_VALUE  = "value" ;
    public static final String COLUMN_COMMENT  = "comment" ;

    /**
     * This placeholder is stored in lastSave for every rated item, so preloaded items start at
     * this value, not at the user's last rating.
     */
    public static final int DEFAULT_STAR = 3;
    /**
     * View ids of the five star controls, from the first star to the fifth.
     */
    public static int[] STAR_ID_LIST = {R.id.maternity_body_condition_star_1, R.id.maternity_body_condition_star_2, R.id.maternity_body_condition_star_3, R.id.maternity_body_condition_star_4,
            R.id.maternity_body_condition_star_5};
    private static final String PREF_BODYCONDITION_JSON = "bodycondition.json";
    /**
     * Static, so it is shared by all instances and every Data; each new manager replaces it.
     */
    private static Context mContext;

    public DbMaternityConditionManager (SQLiteOpenHelper helper, Context context){
        super(helper, TABLE_NAME);
        mContext = context;
    }

    @Override
    protected DbHelper.BaseDbData newData(){
        return new Data();
    }

    static public class Data extends DbHelper.BaseDbData {
        public long maternityChildId;
        public Calendar date;
        public String value;
        public String comment;
        /**
         * Maps each item index, as a decimal string, to its star count; on save this, not value,
         * is what gets written.
         */
        public JSONObject starValue = new JSONObject();
        /**
         * Index keys of the items last set through setConditionItem, each mapped to DEFAULT_STAR;
         * this is the source of the preference defaults.
         */
        private JSONObject lastSave = new JSONObject();

        @Override
        protected void setDataFromCursor(Cursor cursor){
            id = getCursorLongValue(cursor, "id");
            maternityChildId = getCursorLongValue(cursor, COLUMN_CHILD_ID);
            date = getCursorDateTimeValue(cursor, COLUMN_DATE);
            value = getCursorStringValue(cursor, COLUMN_VALUE);
            comment = getCursorStringValue(cursor, COLUMN_COMMENT);
            // If value is not valid JSON, the stack trace is printed and starValue keeps its
            // previous contents, which is an empty object on a fresh Data.
            try {
                starValue = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ContentValues getContentValues(){
            // value is rebuilt from starValue on every save, so any direct change to value is
            // overwritten.
            value = starValue.toString();
            ContentValues values = new ContentValues();
            putValueToContentValues(values, COLUMN_CHILD_ID, maternityChildId);
            putValueToContentValues(values, COLUMN_DATE, date);
            putValueToContentValues(values, COLUMN_VALUE, value);
            putValueToContentValues(values, COLUMN_COMMENT, comment);
            return values;
        }

        public void setConditionItemList(ArrayList<ConditionItem> list){
            // Both objects are reset, so items missing from list drop out of the record and out of
            // the saved defaults. Example: stars 5, 0 and 1 at indexes 0, 2 and 4 give starValue
            // {"0":5,"4":1} and lastSave {"0":3,"4":3}.
            starValue = new JSONObject();
            lastSave = new JSONObject();
            for(int i = 0, vCount = list.size(); i < vCount; i++)
            {
                ConditionItem item = list.get(i);
                setConditionItem(item);
            }
            // The preference is written even when no item had a star, and then it stores an empty
            // object.
            saveConditionToPref();
        }

        public void setConditionItem(ConditionItem item)
        {
            // Only positive stars are kept. An item with star 0 or -1 leaves both objects
            // unchanged, so it does not erase an earlier rating for that index.
            if(item.star > 0) {
                try {
                    starValue.put(indexToValueKey(item.index), item.star);
                    lastSave.put(indexToValueKey(item.index), DEFAULT_STAR);
                } catch (JSONException e) {
                }
            }
        }

        public void removeConditionItem(ConditionItem item)
        {
            // Removes the rating only; lastSave and the stored preference still list the index.
            starValue.remove(indexToValueKey(item.index));
        }

        public ArrayList<ConditionItem> getConditionItemList(int count)
        {
            return getConditionItemList(false, count);
        }

        public ArrayList<ConditionItem> getConditionItemList(boolean withStarOnly, int count){
            ArrayList<ConditionItem> list = new ArrayList<ConditionItem>();
            for(int i = 0; i < count; i++)
            {
                ConditionItem item = getConditionItem(i);
                // Index 0 is always included, even without a star or when withStarOnly is true.
                // Example: count 3 with stars -1, 4, -1 and withStarOnly gives indexes 0 and 1.
                if (i == 0)
                {
                    list.add(item);
                } else if (withStarOnly)
                {
                    if (item.star > 0)
                    {
                        list.add(item);
                    }
                } else
                {
                    list.add(item);
                }
            }
            return list;
        }

        public ConditionItem getConditionItem(int i){
            // An empty starValue is filled from the saved defaults before the lookup, so reading
            // an item can change what a later save writes.
            if (this.starValue.length() == 0) {
                getConditionFromPref();
            }

            // Stays -1 when the key is missing or its value cannot be read as an int.
            int star = -1;
            try {
                star = this.starValue.getInt(indexToValueKey(i));
            } catch (JSONException e) {
            }

            ConditionItem item = new ConditionItem();
            item.index = i;
            item.star = star;
            return item;
        }

        private String indexToValueKey(int index)
        {
            return "" + index;
        }

        @Override
        public String toString() {
            return String.format("id=%d, maternityChildId=%d, date=%s, value=%s, comment=%s",
                    id, maternityChildId,
                    DbCalenderManager.calendarToText(null, date),
                    value,
                    comment
                    );
        }

        public void saveConditionToPref()
        {
            // commit writes synchronously on the calling thread, and it needs mContext to have
            // been set by a constructed manager.
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .edit()
                    .putString(PREF_BODYCONDITION_JSON, lastSave.toString())
                    .commit();
        }

        private void getConditionFromPref()
        {
            // The preference is read only while lastSave is empty; otherwise the in-memory
            // defaults are used.
            if(lastSave.length() <= 0) {
                String jsonString = PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString(PREF_BODYCONDITION_JSON, null);
                // With nothing stored, starValue stays empty and every item reads as -1.
                if (jsonString == null) {
                    return;
                }
                try {
                    lastSave = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A fresh object is parsed from the text, so later changes to starValue do not
                // alter lastSave.
                starValue = new JSONObject(lastSave.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ConditionItem
    {
        /**
         * -1 in either field means not set; getConditionItem returns star -1 for unrated items.
         */
        public int index = -1;
        public int star = -1;

        @Override
        public String toString()
        {
            return String.format("index=%d, star=%d", index, star);
        }
    }
    public ArrayList<Data> getDataRange(Calendar from, Calendar to)
    {
        // Covers rows of every child in the range, oldest date first.
        String fromStr = DbCalenderManager.calendarToText(null, from);
        String toStr = DbCalenderManager.calendarToText(null, to);

        return getDataRange(
                DbMaternityConditionManager.COLUMN_DATE, fromStr, toStr,
                DbMaternityConditionManager.COLUMN_DATE +" ASC");
    }
    public ArrayList<Data> getDataRange(long maternityChildId, Calendar from, Calendar to)
    {
        String fromStr = DbCalenderManager.calendarToText(null, from);
        String toStr = DbCalenderManager.calendarToText(null, to);

        return getDataRange(COLUMN_CHILD_ID , DbMaternityConditionManager.COLUMN_DATE, maternityChildId, fromStr, toStr,
                DbMaternityConditionManager.COLUMN_DATE + " ASC");
    }

    public ArrayList<Data> getDataDate(Calendar selectedDate)
    {
        // Passing the same date for both bounds narrows the query to that day. An empty result
        // becomes null, so callers must test for null rather than for an empty list.
        ArrayList<Data> dataList = getDataRange(selectedDate, selectedDate);
        if(dataList.size() < 1){
            return null;
        }
        return dataList;
    }

    public Data getDataDate(long childId, Calendar selectedDate)
    {
        ArrayList<Data> dataList = getDataRange(childId, selectedDate, selectedDate);
        if(dataList.size() < 1){
            return null;
        }
        // If a child has several rows for the date, only the first match is returned.
        return dataList.get(0);
    }

    public void deleteChildIdDatas(long childId)
    {
        // The child id is passed as a bound argument rather than written into the SQL text.
        String where = String.format("%s = ?", COLUMN_CHILD_ID);
        String[] whereArgs = new String[]{childId + ""};

        delete(where, whereArgs);
    }

    public ArrayList<Data> getDataAll(long childId)
    {
        String where = String.format("%s = ? ", DbMaternityConditionManager.COLUMN_CHILD_ID);
        String[] whereArgsStrings = {Long.toString(childId)};
        // Newest date first, with no limit.
        return super.getDataAll(where, whereArgsStrings, DbMaternityConditionManager.COLUMN_DATE + " DESC", null);
    }

    public static void createTable(SQLiteDatabase db) {
        // value and comment are TEXT columns; value holds the JSON text of starValue.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s"
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s DATE_TIME,%s TEXT,%s TEXT)",
                TABLE_NAME,
                COLUMN_CHILD_ID, COLUMN_DATE, COLUMN_VALUE, COLUMN_COMMENT));
    }
}
