/*
 * Tests the calendar's day page under Robolectric. Records are written straight through the
 * managers the edit screens use, the page is built with calendar from CalendarScreens, and its
 * texts, row lists and period symbol are checked. The first test also clicks every row and checks
 * which screen starts and with which date extras. The other two tests check the symbol a member or
 * the pregnancy-wish mode puts on past and predicted ovulation days. setUp calls normalMode before
 * each test.
 */
package jp.torlalor.sp.diary_free;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BillingHelper;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.DbPhysicalConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;

import static jp.torlalor.sp.diary_free.CalendarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the day shows what is recorded for the date and opens the screen that edits each. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDayTest {

    @Before
    public void setUp() {
        normalMode();
    }

    /**
     * Reads the text of a TextView on the built page by its id.
     */
    private static String text(DiaryBaseActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDaysRecordsAndOpensTheirEditors() {
        Application app = RuntimeEnvironment.getApplication();
        // what the temperature, weight, condition, medicine, schedule and memo screens store for 2024-05-14
        DataCalender day = new DataCalender();
        day.date_target = "2024-05-14";
        day.str_taion = "36.5";
        day.str_taijyu = "52.4";
        DbCalenderManager calenderManager = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        calenderManager.set_data(day);
        calenderManager.close();
        DbPhysicalConditionManager.Data condition = new DbPhysicalConditionManager.Data();
        // GregorianCalendar months are zero-based, so 4 is May, which matches the one-based 5 in
        // calendar(1, 2024, 5, 14).
        condition.target_date = new GregorianCalendar(2024, 4, 14);
        condition.feeling = 3;
        new DbPhysicalConditionManager(new DbHelper(app)).insert(condition);
        DbTakingMedicineManager.Data medicine = new DbTakingMedicineManager.Data();
        medicine.target_date = new GregorianCalendar(2024, 4, 14);
        medicine.name = "Iron";
        // The time is in minutes from midnight: 7*60+5 = 425, which the row shows as 07:05.
        medicine.time = 7 * 60 + 5;
        medicine.created_at = medicine.updated_at = new GregorianCalendar();
        new DbTakingMedicineManager(new DbHelper(app)).insert(medicine);
        DataYotei yotei = new DataYotei(new GregorianCalendar(2024, 4, 14).getTimeInMillis());
        yotei.setMessage("Checkup");
        new DbYoteiManager(app).save(yotei);
        DataMemo memo = new DataMemo(new GregorianCalendar(2024, 4, 14).getTimeInMillis());
        memo.setMessage("Slept well");
        new DbMemoManager(app).save(memo);

        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        // The temperature 36.5 is shown with two decimals, 36.50, while the weight keeps its
        // stored 52.4. With no pregnancy record, that row shows the tap prompt.
        assertEquals("36.50" + app.getString(R.string.com_tani_taion), text(calendar, R.id.str_taion));
        assertEquals("52.4" + app.getString(R.string.com_tani_taijyu), text(calendar, R.id.str_taijyu));
        assertEquals(app.getString(R.string.com_tap), text(calendar, R.id.str_ninshin));
        assertEquals("\u3009", text(calendar, R.id.str_physical_condition));
        LinearLayout medicines = calendar.findViewById(R.id.list_taking_medicines);
        assertEquals("Iron\u300007:05", rowTexts(medicines).get(0));
        LinearLayout schedules = calendar.findViewById(R.id.list_yotei);
        assertTrue(rowTexts(schedules).get(0).contains("Checkup"));
        LinearLayout memos = calendar.findViewById(R.id.list_memo);
        assertEquals("Slept well", rowTexts(memos).get(0));

        // each row opens its screen on the date
        calendar.findViewById(R.id.btn_ninshin).performClick();
        // started is expected to return the intent for the given class. The period editor gets day
        // 14 and the temperature editor gets month 5, which is one-based.
        Intent seiri = started(calendar, SeiriEditActivity.class);
        assertEquals(14, seiri.getIntExtra("TARGET_DAY", 0));
        calendar.findViewById(R.id.btn_taion).performClick();
        assertEquals(5, started(calendar, TaionEditActivity.class).getIntExtra("TARGET_MONTH", 0));
        calendar.findViewById(R.id.btn_taijyu).performClick();
        started(calendar, TaijyuEditActivity.class);
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        started(calendar, PhysicalConditionTopActivity.class);
        // The medicine, schedule and memo rows are the first children of their lists, and each one
        // opens its own screen.
        medicines.getChildAt(0).performClick();
        started(calendar, TakingMedicineTopActivity.class);
        schedules.getChildAt(0).performClick();
        started(calendar, YoteiViewActivity.class);
        memos.getChildAt(0).performClick();
        started(calendar, MemoViewActivity.class);

        // she records a period of 5/10 to 5/14 from the period row; back on the day, its end is marked
        android.widget.ImageView symbol = calendar.findViewById(R.id.seiri_symbol);
        // Before the period is saved, the date shows no symbol.
        assertEquals(android.view.View.GONE, symbol.getVisibility());
        PeriodJobsTest.savePeriod(app, new GregorianCalendar(2024, 4, 10), new GregorianCalendar(2024, 4, 14));
        ((DiaryDayFragment) calendar.getSupportFragmentManager().getFragments().get(0)).onResume();
        assertEquals(android.view.View.VISIBLE, symbol.getVisibility());
        // The drawable is checked by the resource it was created from. The expected one is the
        // period-end icon, since 14 May is the last day of the period.
        assertEquals(R.drawable.icon_seirisyuuryou_25, shadowOf(symbol.getDrawable()).getCreatedFromResId());
    }

    /**
     * A member's day page marks the last low-temperature day of a past cycle: the first of three 28-day cycles has
     * no rise, so its low phase is her 13-day average (the later cycles rise on their 15th day), not the days up to
     * the rise in the cycle after it.
     */
    @Test
    public void aPastCycleWithoutARiseMarksItsOvulationFromTheAverageLowPhase() {
        Application app = RuntimeEnvironment.getApplication();
        // Storing true under the first subscription id, together with sIsMonthlyAmount, makes her
        // a member, so past ovulation days are marked.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(BillingHelper.INSTANCE.getAllSubscriptionIds().get(0), true).commit();
        BaseActivity.sIsMonthlyAmount = true; // as the screens before the calendar left it
        try {
            DbCalenderManager calenderManager = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
            // Three cycles start 84, 56 and 28 days ago, 28 days apart, with readings on days 0,
            // 7, 14 and 21 of each. The 84-day cycle stays at 36.20 throughout; the others read
            // 36.20 before day 14 and 36.80 from day 14 on.
            for (int start : new int[] { 84, 56, 28 }) {
                for (int day : new int[] { 0, 7, 14, 21 }) {
                    DataCalender taion = new DataCalender();
                    taion.date_target = PeriodJobsTest.query(PeriodJobsTest.daysAgo(start - day));
                    taion.str_taion = start == 84 || day < 14 ? "36.20" : "36.80";
                    calenderManager.set_data(taion);
                }
            }
            calenderManager.close();
            for (int start : new int[] { 84, 56, 28 }) {
                // Each period runs from its cycle's start to 5 days later.
                PeriodJobsTest.savePeriod(app, PeriodJobsTest.daysAgo(start), PeriodJobsTest.daysAgo(start - 5));
            }

            // The expected mark is 13 days after the first cycle's start, so 84 - 13 = 71 days
            // ago. calendar takes a one-based month, hence the + 1.
            Calendar lastLow = PeriodJobsTest.daysAgo(84 - 13);
            DiaryBaseActivity calendar = calendar(1, lastLow.get(Calendar.YEAR), lastLow.get(Calendar.MONTH) + 1,
                    lastLow.get(Calendar.DATE));
            android.widget.ImageView symbol = calendar.findViewById(R.id.seiri_symbol);
            assertEquals(android.view.View.VISIBLE, symbol.getVisibility());
            assertEquals(R.drawable.icon_hairan_taion_25, shadowOf(symbol.getDrawable()).getCreatedFromResId());
        } finally {
            // The flag is static, so it is reset even when an assertion fails, which keeps it from
            // reaching later tests.
            BaseActivity.sIsMonthlyAmount = false;
        }
    }

    /**
     * Pregnancy-wish mode: the ovulation date she records for the cycle of her latest period (9 days ago) is marked
     * instead of the predicted one (6 days ago); the next cycle's predicted ovulation (in 22 days) stays marked.
     */
    @Test
    public void aRecordedOvulationDateStandsInForThePredictionOfHerCurrentCycle() {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is a string preference and is written before any page is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_pregnancy").commit();
        // Saves a period that began 20 days ago, with no end date.
        PeriodJobsTest.savePeriod(app, PeriodJobsTest.daysAgo(20), null);
        DataCalender period = new DataCalender(); // as the period screen records it
        period.date_target = PeriodJobsTest.query(PeriodJobsTest.daysAgo(20));
        // The ovulation date is stored on the period's own row, which is keyed by its start date.
        period.str_hairan_date = PeriodJobsTest.query(PeriodJobsTest.daysAgo(9));
        DbCalenderManager calenderManager = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        calenderManager.set_data(period);
        calenderManager.close();

        // The recorded date 9 days ago shows the ovulation icon and the predicted day 6 days ago
        // is blank. The next cycle's prediction, 22 days ahead through daysAgo(-22), still shows
        // the icon.
        assertEquals(R.drawable.icon_hairan_25, daySymbol(PeriodJobsTest.daysAgo(9)));
        assertEquals(0, daySymbol(PeriodJobsTest.daysAgo(6)));
        assertEquals(R.drawable.icon_hairan_25, daySymbol(PeriodJobsTest.daysAgo(-22)));
    }

    /** The symbol the day page shows for the date, or 0. */
    private static int daySymbol(Calendar date) {
        DiaryBaseActivity day = calendar(1, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        android.widget.ImageView symbol = day.findViewById(R.id.seiri_symbol);
        // 0 stands for a hidden symbol, so callers can compare the result against 0 instead of a
        // drawable id.
        return symbol.getVisibility() != android.view.View.VISIBLE ? 0 : shadowOf(symbol.getDrawable()).getCreatedFromResId();
    }
}
