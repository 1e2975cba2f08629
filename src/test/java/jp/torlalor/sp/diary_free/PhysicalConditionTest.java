/*
 * Drives the physical-condition screens under Robolectric. Each test opens the calendar for 14 May
 * 2024 and follows its condition button into the input screen or the history screen. It then acts
 * on the views and checks the result against what a fresh DbPhysicalConditionManager reads back
 * for that date. Screens are chained by taking the intent that one screen started and starting the
 * target activity with it, so the click that launches a screen must always come before that screen
 * is read. The first argument of calendar picks the view: the tests use 1 for the day and 2 for
 * the week.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbPhysicalConditionManager;

import static jp.torlalor.sp.diary_free.CalendarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs: record the day's condition, see it on the day and week, change and clear it; the history pages by month. */
@RunWith(RobolectricTestRunner.class)
public class PhysicalConditionTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the same mode.
        normalMode();
    }

    /**
     * Reads the record straight from the database rather than from a screen. The month is 1-based
     * here and is shifted for GregorianCalendar, whose months start at 0, so stored(2024, 5, 14)
     * asks for 14 May 2024. The tests read a null result as no record for that day.
     */
    private static DbPhysicalConditionManager.Data stored(int year, int month, int day) {
        return new DbPhysicalConditionManager(new DbHelper(RuntimeEnvironment.getApplication()))
                .getData(new GregorianCalendar(year, month - 1, day));
    }

    /**
     * Returns the text of the day view's condition row: the prompt string while the day has no
     * record, and the recorded mark once one is saved.
     */
    private static String dayCondition(DiaryBaseActivity calendar) {
        return ((TextView) calendar.findViewById(R.id.str_physical_condition)).getText().toString();
    }

    /**
     * Asks the pager's own adapter for the fragment at the current position, so the tests can
     * search the rows of the page on screen.
     */
    private static PhysicalConditionFragment shownPage(PhysicalConditionTopActivity top) {
        ViewPager pager = top.findViewById(R.id.viewpager_physical_condition);
        return (PhysicalConditionFragment) ((PhysicalConditionTopActivity.TopPagerAdapter) pager.getAdapter())
                .instantiateItem(pager, pager.getCurrentItem());
    }

    /** The history opened from the day's condition row once a record exists, and its one row tapped. */
    private static PhysicalConditionInputActivity openRecordFromDay() {
        // Once the day has a record, the condition button leads to the history screen instead of
        // the input screen, so this path works only after a save.
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        PhysicalConditionTopActivity top = start(PhysicalConditionTopActivity.class,
                started(calendar, PhysicalConditionTopActivity.class));
        LinearLayout rows = shownPage(top).getView().findViewById(R.id.layout_physical_conditions);
        // Only 14 May has a record in that test, so the first row is its only row.
        rows.getChildAt(0).performClick();
        return start(PhysicalConditionInputActivity.class, started(top, PhysicalConditionInputActivity.class));
    }

    @Test
    public void recordSeeChangeClear() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        // With no record, the day shows the prompt string.
        assertEquals(calendar.getString(R.string.com_tap_physical_condition), dayCondition(calendar));
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        PhysicalConditionInputActivity input = start(PhysicalConditionInputActivity.class,
                started(calendar, PhysicalConditionInputActivity.class));

        // nothing chosen is refused
        input.findViewById(R.id.save_physical_condition_button).performClick();
        // Saving with nothing chosen shows a dialog and writes no row.
        assertNotNull(latestDialog());
        assertNull(stored(2024, 5, 14));

        // feeling "good", fatigue "energetic", skin "pimples"; a bedtime typed and erased again is no entry
        input.findViewById(R.id.radio_physical_condition_feeling_4).performClick();
        input.findViewById(R.id.radio_physical_condition_fatigue_1).performClick();
        input.findViewById(R.id.radio_physical_condition_skin_4).performClick();
        ((TextView) input.findViewById(R.id.edit_start_sleep_time)).setText("2330");
        ((TextView) input.findViewById(R.id.edit_start_sleep_time)).setText("");
        input.findViewById(R.id.save_physical_condition_button).performClick();
        // A successful save finishes the input screen.
        assertTrue(input.isFinishing());
        DbPhysicalConditionManager.Data data = stored(2024, 5, 14);
        assertEquals(4, data.feeling);
        assertEquals(1, data.fatigue);
        assertEquals(4, data.skin);
        // A bedtime field that was typed into and then emptied saves as -1, the value the tests
        // read as no time.
        assertEquals(-1, data.sleepStartTime);

        // the day and the week show it as recorded
        assertEquals("\u3009", dayCondition(calendar(1, 2024, 5, 14)));
        // The week view's row for day 14 lists the same mark as the day view.
        DiaryBaseActivity week = calendar(2, 2024, 5, 14);
        assertEquals("\u3009", rowTexts(weekRow(week, 14).findViewById(R.id.list_physical_condition)).get(0));

        // change: the record opens with its values; feeling becomes "bad", slept 23:30 to 07:00
        input = openRecordFromDay();
        // Only the feeling is changed, so the record's other choices must survive the save;
        // fatigue stays 1.
        input.findViewById(R.id.radio_physical_condition_feeling_2).performClick();
        ((TextView) input.findViewById(R.id.edit_start_sleep_time)).setText("2330");
        ((TextView) input.findViewById(R.id.edit_end_sleep_time)).setText("0700");
        input.findViewById(R.id.save_physical_condition_button).performClick();
        assertEquals(2, stored(2024, 5, 14).feeling);
        assertEquals(1, stored(2024, 5, 14).fatigue);
        // Times are stored as minutes after midnight: "2330" becomes 23 * 60 + 30 = 1410, and
        // "0700" becomes 7 * 60 = 420.
        assertEquals(23 * 60 + 30, stored(2024, 5, 14).sleepStartTime);
        assertEquals(7 * 60, stored(2024, 5, 14).sleepEndTime);

        // both times emptied: the sleep is cleared
        input = openRecordFromDay();
        ((TextView) input.findViewById(R.id.edit_start_sleep_time)).setText("");
        ((TextView) input.findViewById(R.id.edit_end_sleep_time)).setText("");
        input.findViewById(R.id.save_physical_condition_button).performClick();
        assertEquals(2, stored(2024, 5, 14).feeling);
        // Emptying both fields resets both times to -1, while the feeling chosen earlier stays 2.
        assertEquals(-1, stored(2024, 5, 14).sleepStartTime);
        assertEquals(-1, stored(2024, 5, 14).sleepEndTime);

        // clear it
        input = openRecordFromDay();
        // Deleting asks for confirmation first; the row is checked only after the positive button
        // and the call to idle().
        input.findViewById(R.id.delete_physical_condition_button).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored(2024, 5, 14));
    }

    @Test
    public void historyPagesByMonthAndOpensADay() {
        // Two records are written straight to the database: 2 April with only a headache and 14
        // May with only a feeling. Each month's page therefore has exactly one row.
        DbPhysicalConditionManager db = new DbPhysicalConditionManager(new DbHelper(RuntimeEnvironment.getApplication()));
        DbPhysicalConditionManager.Data april = new DbPhysicalConditionManager.Data();
        april.target_date = new GregorianCalendar(2024, Calendar.APRIL, 2);
        april.headache = 2;
        db.insert(april);
        DbPhysicalConditionManager.Data may = new DbPhysicalConditionManager.Data();
        may.target_date = new GregorianCalendar(2024, Calendar.MAY, 14);
        may.feeling = 5;
        db.insert(may);

        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        PhysicalConditionTopActivity top = start(PhysicalConditionTopActivity.class,
                started(calendar, PhysicalConditionTopActivity.class));
        // The history opens on the calendar's month; the title is the month format filled with
        // 2024 and 5.
        assertEquals(String.format(top.getString(R.string.com_title_string_month), 2024, 5),
                ((TextView) top.findViewById(R.id.txt_physical_condition_month)).getText().toString());
        LinearLayout rows = shownPage(top).getView().findViewById(R.id.layout_physical_conditions);
        assertEquals(1, rows.getChildCount());
        // A stored feeling of 5 is shown with the very-good label.
        assertEquals(calendar.getString(R.string.label_physical_condition_feeling_very_good),
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_feeling)).getText().toString());

        // one month back
        top.findViewById(R.id.previous_month_button).performClick();
        // Paging goes through the pager, so idle() runs before the new page and title are read.
        idle();
        assertEquals(String.format(top.getString(R.string.com_title_string_month), 2024, 4),
                ((TextView) top.findViewById(R.id.txt_physical_condition_month)).getText().toString());
        rows = shownPage(top).getView().findViewById(R.id.layout_physical_conditions);
        assertEquals(1, rows.getChildCount());
        // A stored headache of 2 is shown with the pain label.
        assertEquals(calendar.getString(R.string.label_physical_condition_headache_pain),
                ((TextView) rows.getChildAt(0).findViewById(R.id.txt_headache)).getText().toString());

        // the life tab redraws the month shown: its row shows the life part only
        top.findViewById(R.id.physical_condition_records_life).performClick();
        // The life tab keeps April on screen and redraws its row, showing the life layout and
        // hiding the body layout.
        rows = shownPage(top).getView().findViewById(R.id.layout_physical_conditions);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.layout_life_tab).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.layout_body_tab).getVisibility());

        // a day of the history opens its input on the record
        rows.getChildAt(0).performClick();
        // A tapped history row passes the day as month and day extras, with the month 1-based (4
        // for April), plus the record itself as a serializable extra.
        Intent open = started(top, PhysicalConditionInputActivity.class);
        assertEquals(4, open.getIntExtra("TARGET_MONTH", 0));
        assertEquals(2, open.getIntExtra("TARGET_DAY", 0));
        assertNotNull(open.getSerializableExtra("physical_condition_data"));

        // and a month forward again: May, with its title
        top.findViewById(R.id.next_month_button).performClick();
        // Paging forward returns to May, and its title comes back.
        idle();
        assertEquals(String.format(top.getString(R.string.com_title_string_month), 2024, 5),
                ((TextView) top.findViewById(R.id.txt_physical_condition_month)).getText().toString());
    }

    @Test
    public void aMarkTakenOffCanBeChosenAgain() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        PhysicalConditionInputActivity input = start(PhysicalConditionInputActivity.class,
                started(calendar, PhysicalConditionInputActivity.class));
        // "good" chosen, tapped again to take it off, then chosen again
        View good = input.findViewById(R.id.radio_physical_condition_feeling_4);
        // A plain RadioButton stays checked when clicked again, so taking the mark off on the
        // second tap is the screen's own handling. The test checks that the third tap sets the
        // mark again and that the save stores 4.
        good.performClick();
        good.performClick();
        good.performClick();
        assertTrue(((android.widget.RadioButton) good).isChecked());
        input.findViewById(R.id.save_physical_condition_button).performClick();
        assertTrue(input.isFinishing());
        assertEquals(4, stored(2024, 5, 14).feeling);
    }

    @Test
    public void aChangeIsKeptWhileSheLooksAtAnotherApp() {
        // The seeded record has feeling 5 and sleep from 23:00 to 07:00, that is 1380 and 420
        // minutes.
        DbPhysicalConditionManager.Data may = new DbPhysicalConditionManager.Data();
        may.target_date = new GregorianCalendar(2024, Calendar.MAY, 14);
        may.feeling = 5;
        may.sleepStartTime = 23 * 60;
        may.sleepEndTime = 7 * 60;
        new DbPhysicalConditionManager(new DbHelper(RuntimeEnvironment.getApplication())).insert(may);

        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        PhysicalConditionTopActivity top = start(PhysicalConditionTopActivity.class,
                started(calendar, PhysicalConditionTopActivity.class));
        ((LinearLayout) shownPage(top).getView().findViewById(R.id.layout_physical_conditions)).getChildAt(0).performClick();
        // The input screen is built with an ActivityController instead of the start helper, so its
        // lifecycle can be driven below.
        ActivityController<PhysicalConditionInputActivity> editing = Robolectric.buildActivity(
                PhysicalConditionInputActivity.class, started(top, PhysicalConditionInputActivity.class)).setup();
        // feeling "bad", a headache and bed at 00:30, then she looks at another app and comes back
        editing.get().findViewById(R.id.radio_physical_condition_feeling_2).performClick();
        editing.get().findViewById(R.id.radio_physical_condition_headache_3).performClick();
        ((TextView) editing.get().findViewById(R.id.edit_start_sleep_time)).setText("0030");
        // Pause, stop, restart, start and resume stand for leaving the app and coming back. The
        // edits made before this cycle must still be on the views when save is pressed.
        editing.pause().stop().restart().start().resume();
        editing.get().findViewById(R.id.save_physical_condition_button).performClick();
        assertEquals(2, stored(2024, 5, 14).feeling);
        assertEquals(3, stored(2024, 5, 14).headache);
        // "0030" is 0 * 60 + 30 = 30 minutes. The headache of 3 and the feeling of 2 come from the
        // radio buttons tapped before the cycle.
        assertEquals(30, stored(2024, 5, 14).sleepStartTime);
    }
}
