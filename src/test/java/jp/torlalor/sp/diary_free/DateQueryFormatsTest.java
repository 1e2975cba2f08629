/*
 * Saves a memo, a schedule and a medicine dated 5 March 2024 through their managers, then queries
 * each one on that day and on the day after it. Each query is run once with a day-wide span and
 * once with a month-wide span. Only the month-wide queries may find a record from the next day.
 * The last check turns a calendar built from numbers back into date text and expects the same
 * date.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;

import static org.junit.Assert.assertEquals;

/**
 * The date strings that the managers build from string resources must match the text they store:
 * memos, schedules and medicines are found by their day and month and not by another day.
 */
@RunWith(RobolectricTestRunner.class)
public class DateQueryFormatsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both times share the month and the hour and differ by one day. A month-wide query from
     * nextDay must therefore match, and a day-wide one must not.
     */
    private final Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 30);
    private final Calendar nextDay = new GregorianCalendar(2024, Calendar.MARCH, 6, 9, 30);

    @Test
    public void memosAndSchedulesAreFoundByTheirDayAndMonth() {
        DataMemo memo = new DataMemo(day.getTimeInMillis());
        memo.setMessage("memo");
        new DbMemoManager(context).save(memo);
        DataYotei yotei = new DataYotei(day.getTimeInMillis());
        yotei.setMessage("schedule");
        new DbYoteiManager(context).save(yotei);

        // For memos, span 3 matches only the saved day and span 2 matches the whole month. The
        // three counts show this: 1 on the day, 1 on the next day by month, 0 on the next day by
        // day.
        assertEquals(1, new DbMemoManager(context).get(day, 3).size());
        assertEquals(1, new DbMemoManager(context).get(nextDay, 2).size());
        assertEquals(0, new DbMemoManager(context).get(nextDay, 3).size());
        assertEquals("schedule", new DbYoteiManager(context).get(day, Calendar.DATE).get(0).getMessage());
        assertEquals(1, new DbYoteiManager(context).get(nextDay, Calendar.MONTH).size());
        assertEquals(0, new DbYoteiManager(context).get(nextDay, Calendar.DATE).size());
    }

    @Test
    public void medicinesAreFoundByTheirDayAndCalendarDaysParseBack() {
        DbTakingMedicineManager.Data data = new DbTakingMedicineManager.Data();
        data.target_date = day;
        data.name = "vitamin";
        data.time = 1;
        data.created_at = day;
        data.updated_at = day;
        new DbTakingMedicineManager(new DbHelper(context)).insert(data);

        // For medicines, span 0 matches the record's own day and span 2 matches its month.
        assertEquals("vitamin", new DbTakingMedicineManager(new DbHelper(context)).get(day, 0).get(0).name);
        assertEquals(1, new DbTakingMedicineManager(new DbHelper(context)).get(nextDay, 2).size());
        assertEquals(0, new DbTakingMedicineManager(new DbHelper(context)).get(nextDay, 0).size());

        // The month here is one-based: 3 prints back as 03, which is March, not April.
        Calendar parsed = DbCalenderManager.numberToCalendar(context, 2024, 3, 5);
        assertEquals("2024-03-05", DbCalenderManager.calendarToText(context, parsed));
    }
}
