package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.CalendarView;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the calendar opens on today, switches tabs, moves back and forth, and a month cell or week row opens that day; the month colours the server's holidays. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabsTest extends ServerTests {

    @Before
    public void setUp() {
        CalendarScreens.normalMode();
    }

    private static Fragment shown(DiaryBaseActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.diary_fragment_container);
    }

    private static void click(DiaryBaseActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabsDatesAndTapsOpenTheDay() {
        ActivityController<DiaryBaseActivity> controller = Robolectric.buildActivity(DiaryBaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiaryBaseActivity.class)).setup();
        DiaryBaseActivity activity = controller.get();
        Calendar today = Calendar.getInstance();

        // opens on the month of today
        assertTrue(shown(activity) instanceof DiaryMonthFragment);
        assertTrue(activity.isToday());
        assertEquals(activity.getToday(), activity.getString(R.string.com_query_string_day,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));

        // next and previous month
        click(activity, R.id.btn_next);
        assertEquals((today.get(Calendar.MONTH) + 1) % 12 + 1, activity.getDate(Calendar.MONTH));
        click(activity, R.id.btn_prev);
        assertTrue(activity.isToday());

        // a tap on the 10th of the shown month opens that day on the day tab
        CalendarView grid = (CalendarView) shown(activity).getView().findViewById(R.id.calendarview);
        Calendar start = grid.getCalendarStart();
        Calendar tenth = activity.getDateClone();
        tenth.set(Calendar.DAY_OF_MONTH, 10);
        int cell = 7 + (int) Math.round((tenth.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        grid.getChildAt(cell).performClick();
        assertTrue(shown(activity) instanceof DiaryDayFragment);
        assertEquals(10, activity.getDate(Calendar.DAY_OF_MONTH));

        // the day moves by one day
        click(activity, R.id.btn_next);
        assertEquals(11, activity.getDate(Calendar.DAY_OF_MONTH));
        click(activity, R.id.btn_prev);
        assertEquals(10, activity.getDate(Calendar.DAY_OF_MONTH));

        // the week tab moves by seven days, and a tap on a day's title opens that day
        click(activity, R.id.tabitem_week);
        Fragment week = shown(activity);
        assertTrue(week instanceof DiaryWeekFragment);
        click(activity, R.id.btn_next);
        assertEquals(17, activity.getDate(Calendar.DAY_OF_MONTH));
        ViewGroup list = (ViewGroup) shown(activity).getView().findViewById(R.id.list_week);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        int third = ((DataCalender) ((ListView) list).getAdapter().getItem(2)).getDay();
        list.getChildAt(2).findViewById(R.id.btn_title_date).performClick();
        assertTrue(shown(activity) instanceof DiaryDayFragment);
        assertEquals(third, activity.getDate(Calendar.DAY_OF_MONTH));

        // the month tab comes back on the same month
        click(activity, R.id.tabitem_month);
        assertTrue(shown(activity) instanceof DiaryMonthFragment);
        assertEquals(third, activity.getDate(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theWeekTitleNamesTheMonthsOfTheDaysItLists() {
        // Wednesday 2 December 2026: the week lists Sunday 29 November to Saturday 5 December
        DiaryBaseActivity activity = CalendarScreens.calendar(2, 2026, 12, 2);
        assertEquals(activity.getString(R.string.com_title_string_month_step_over_no_year, 11, 12), activity.getTitle().toString());
        // back to the week of 25 November: it lists 22 to 28 November only
        click(activity, R.id.btn_prev);
        assertEquals("11" + activity.getString(R.string.com_date_select_month), activity.getTitle().toString());
    }

    /** A field of the month's grid cell of a day of the shown month: its date colour or its count of marks. */
    private static int cellField(DiaryBaseActivity activity, int day, String name) throws Exception {
        CalendarView grid = (CalendarView) shown(activity).getView().findViewById(R.id.calendarview);
        Calendar date = activity.getDateClone();
        date.set(Calendar.DAY_OF_MONTH, day);
        int cell = 7 + (int) Math.round((date.getTimeInMillis() - grid.getCalendarStart().getTimeInMillis()) / 86400000.0);
        View view = grid.getChildAt(cell);
        java.lang.reflect.Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(view);
    }

    private static int dateColor(DiaryBaseActivity activity, int day) throws Exception {
        return cellField(activity, day, "mDateTextColor");
    }

    private static int marks(DiaryBaseActivity activity, int day) {
        try {
            return cellField(activity, day, "mIconCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static DataYotei schedule(int day, int hour, Long icon) {
        DataYotei data = new DataYotei(new GregorianCalendar(2026, Calendar.NOVEMBER, day).getTimeInMillis());
        data.setTime(new GregorianCalendar(2026, Calendar.NOVEMBER, day, hour, 30).getTimeInMillis());
        data.setIcon(icon);
        return data;
    }

    @Test
    public void theMonthMarksADayWithSchedulesOnce() {
        // 10 November 2026: two schedules without an icon; 12 November: one with an icon and one without
        for (DataYotei data : new DataYotei[] {schedule(10, 9, null), schedule(10, 18, null),
                schedule(12, 9, (long) R.raw.icon001001), schedule(12, 18, null)}) {
            new DbYoteiManager(RuntimeEnvironment.getApplication()).save(data);
        }
        DiaryBaseActivity activity = CalendarScreens.calendar(3, 2026, 11, 15);
        waitFor(() -> marks(activity, 10) > 0 && marks(activity, 12) > 0);
        assertEquals(1, marks(activity, 10));
        assertEquals(1, marks(activity, 12));
    }

    @Test
    public void theMonthColoursTheHolidaysOfTheServersDataFile() throws Exception {
        // November 2026: the 3rd and the 23rd are holidays (data/holiday/2026.json), the 4th is not
        DiaryBaseActivity activity = CalendarScreens.calendar(3, 2026, 11, 15);
        DesignParam design = DesignParam.getInstance(activity);
        int holiday = design.loadCalendarDateSundayTextColor();
        waitFor(() -> {
            try {
                return dateColor(activity, 23) == holiday;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(holiday, dateColor(activity, 3));
        assertEquals(design.loadCalendarDateWeekdayTextColor(), dateColor(activity, 4));
    }

    /** The month of the date once it has marked its days, and the symbol it put on the date's cell (0 for none). */
    private static int monthSymbol(Calendar date) throws Exception {
        DiaryBaseActivity activity = CalendarScreens.calendar(3, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        java.lang.reflect.Field task = DiaryMonthFragment.class.getDeclaredField("mCalendarCreateTask");
        task.setAccessible(true);
        waitFor(() -> {
            try {
                return ((android.os.AsyncTask<?, ?, ?>) task.get(shown(activity))).getStatus() == android.os.AsyncTask.Status.FINISHED;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        CalendarView grid = (CalendarView) shown(activity).getView().findViewById(R.id.calendarview);
        int cell = 7 + (int) Math.round((date.getTimeInMillis() - grid.getCalendarStart().getTimeInMillis()) / 86400000.0);
        java.lang.reflect.Field property = grid.getChildAt(cell).getClass().getDeclaredField("mProperty");
        property.setAccessible(true);
        Object cellProperty = property.get(grid.getChildAt(cell));
        java.lang.reflect.Field symbol = cellProperty.getClass().getDeclaredField("symbol");
        symbol.setAccessible(true);
        android.graphics.drawable.Drawable drawable = (android.graphics.drawable.Drawable) symbol.get(cellProperty);
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** No-cycle mode: the month marks both periods that start in it, as the normal mode does, not only the first. */
    @Test
    public void withoutCyclesTheMonthMarksEachPeriodThatStartsInIt() throws Exception {
        Calendar first = PeriodJobsTest.daysAgo(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, -2);
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.DATE, 27);
        PeriodJobsTest.savePeriod(RuntimeEnvironment.getApplication(), first, null);
        PeriodJobsTest.savePeriod(RuntimeEnvironment.getApplication(), second, null);
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mode", "mode_no_cycle").commit();
        int past = shadowOf(DesignParam.getInstance(RuntimeEnvironment.getApplication()).loadCalendarSymbolPastSeiriImage()).getCreatedFromResId();
        assertEquals(past, monthSymbol(first));
        assertEquals(past, monthSymbol(second));
    }

    /**
     * Pregnancy-wish mode: with the ovulation date she recorded for the cycle of her latest period (20 days ago), the
     * month still marks the next cycle's predicted ovulation (in 22 days).
     */
    @Test
    public void aRecordedOvulationDateLeavesTheNextCyclesPredictionOnTheMonth() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_pregnancy").commit();
        PeriodJobsTest.savePeriod(app, PeriodJobsTest.daysAgo(20), null);
        DataCalender period = new DataCalender(); // as the period screen records it
        period.date_target = PeriodJobsTest.query(PeriodJobsTest.daysAgo(20));
        period.str_hairan_date = PeriodJobsTest.query(PeriodJobsTest.daysAgo(9));
        jp.co.welnolio.rhythm_diary.lib.DbCalenderManager db = new jp.co.welnolio.rhythm_diary.lib.DbCalenderManager(
                new jp.co.welnolio.rhythm_diary.lib.DbHelper(app).getWritableDatabase());
        db.set_data(period);
        db.close();
        int ovulation = shadowOf(DesignParam.getInstance(app).loadCalendarSymbolEstimateHairanImage()).getCreatedFromResId();
        assertEquals(ovulation, monthSymbol(PeriodJobsTest.daysAgo(9)));
        assertEquals(ovulation, monthSymbol(PeriodJobsTest.daysAgo(-22)));
    }
}
