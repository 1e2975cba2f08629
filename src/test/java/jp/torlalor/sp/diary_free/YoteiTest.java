package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.CalendarView;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;

import static jp.torlalor.sp.diary_free.CalendarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: add a schedule with a time and notify on, see it on the day, week, month and list, open, edit and delete it; a long tap on a month cell adds a quick one. */
@RunWith(RobolectricTestRunner.class)
public class YoteiTest {

    @Before
    public void setUp() {
        normalMode();
    }

    private static ArrayList<DataYotei> schedulesOn(Calendar day) {
        return new DbYoteiManager(RuntimeEnvironment.getApplication()).get(day, Calendar.DATE);
    }

    @Test
    public void addSeeOpenEditDelete() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        Calendar day = calendar.getDateClone();

        LinearLayout rows = calendar.findViewById(R.id.list_yotei);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        org.robolectric.android.controller.ActivityController<YoteiEditActivity> editing =
                org.robolectric.Robolectric.buildActivity(YoteiEditActivity.class, started(calendar, YoteiEditActivity.class)).setup();
        YoteiEditActivity edit = editing.get();

        // nothing entered is refused
        edit.findViewById(R.id.btn_yotei_save).performClick();
        assertNotNull(latestDialog());
        assertTrue(schedulesOn(day).isEmpty());

        // 09:30 from the time picker, notify on
        ((EditText) edit.findViewById(R.id.str_yotei)).setText("Yoga class");
        pickTime(edit, R.id.btn_select_time, 9, 30);
        editing.pause().stop().restart().start().resume(); // she looks at another app and comes back
        idle();
        // the page she sees
        java.util.List<androidx.fragment.app.Fragment> pages = edit.getSupportFragmentManager().getFragments();
        android.view.View page = pages.get(pages.size() - 1).getView();
        assertEquals(edit.getString(R.string.com_date_string_time, 9, 30),
                ((TextView) page.findViewById(R.id.text_select_time)).getText().toString());
        page.findViewById(R.id.use_notification).performClick();
        page.findViewById(R.id.btn_yotei_save).performClick();
        assertTrue(edit.isFinishing());
        DataYotei saved = schedulesOn(day).get(0);
        assertEquals("Yoga class", saved.getMessage());
        assertTrue(saved.isNotify());
        assertEquals(9, saved.getDateTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.getDateTime().get(Calendar.MINUTE));

        // on the day, the week and in the list of the date
        calendar = calendar(1, 2024, 5, 14);
        assertTrue(rowTexts(calendar.findViewById(R.id.list_yotei)).toString().contains("Yoga class"));
        DiaryBaseActivity week = calendar(2, 2024, 5, 14);
        assertTrue(rowTexts(weekRow(week, 14).findViewById(R.id.list_yotei)).toString().contains("Yoga class"));
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), YoteiListActivity.class);
        listIntent.putExtra("TARGET_YEAR", 2024).putExtra("TARGET_MONTH", 5).putExtra("TARGET_DAY", 14);
        YoteiListActivity list = start(YoteiListActivity.class, listIntent);
        LinearLayout listRows = list.findViewById(R.id.view_main);
        assertEquals("Yoga class", ((TextView) listRows.getChildAt(0).findViewById(R.id.str_message)).getText().toString());

        // open, edit through the menu, delete
        rows = calendar.findViewById(R.id.list_yotei);
        rows.getChildAt(0).performClick();
        YoteiViewActivity view = start(YoteiViewActivity.class, started(calendar, YoteiViewActivity.class));
        assertEquals("Yoga class", ((TextView) view.findViewById(R.id.str_yotei)).getText().toString());
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        edit = start(YoteiEditActivity.class, started(view, YoteiEditActivity.class));
        ((EditText) edit.findViewById(R.id.str_yotei)).setText("Yoga class (room 2)");
        edit.findViewById(R.id.btn_yotei_save).performClick();
        assertEquals("Yoga class (room 2)", schedulesOn(day).get(0).getMessage());
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
        assertTrue(schedulesOn(day).isEmpty());
    }

    @Test
    public void theMenuOfAScheduleNoLongerStoredDoesNotCrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoteiViewActivity.class);
        intent.putExtra("TARGET_YEAR", 2024).putExtra("TARGET_MONTH", 5).putExtra("TARGET_DAY", 14);
        intent.putExtra("ID_YOTEI", 4711L);
        YoteiViewActivity view = start(YoteiViewActivity.class, intent);
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(2);
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void longTapOnAMonthCellAddsAQuickSchedule() {
        DiaryBaseActivity calendar = calendar(3, 2024, 5, 14);
        CalendarView grid = calendar.findViewById(R.id.calendarview);
        Calendar start = grid.getCalendarStart();
        Calendar target = calendar.getDateClone();
        target.set(Calendar.DAY_OF_MONTH, 20);
        int cell = 7 + (int) Math.round((target.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        grid.getChildAt(cell).performLongClick();
        pickFirstIcon();

        ArrayList<DataYotei> saved = schedulesOn(target);
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).getIconResId());
        assertNull(saved.get(0).getTime());
        assertEquals("", saved.get(0).getMessage());

        // edited through its view's menu, it keeps having no time; its icon, taken off between two
        // looks at another app, stays off
        DiaryBaseActivity day = calendar(1, 2024, 5, 20);
        ((LinearLayout) day.findViewById(R.id.list_yotei)).getChildAt(0).performClick();
        YoteiViewActivity view = start(YoteiViewActivity.class, started(day, YoteiViewActivity.class));
        view.findViewById(R.id.taparea).performClick();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        org.robolectric.android.controller.ActivityController<YoteiEditActivity> editing =
                org.robolectric.Robolectric.buildActivity(YoteiEditActivity.class, started(view, YoteiEditActivity.class)).setup();
        YoteiEditActivity edit = editing.get();
        editing.pause().stop().restart().start().resume();
        edit.findViewById(R.id.btn_release).performClick();
        editing.pause().stop().restart().start().resume();
        idle();
        java.util.List<androidx.fragment.app.Fragment> pages = edit.getSupportFragmentManager().getFragments();
        android.view.View page = pages.get(pages.size() - 1).getView();
        ((EditText) page.findViewById(R.id.str_yotei)).setText("Dentist");
        page.findViewById(R.id.btn_yotei_save).performClick();
        assertEquals("Dentist", schedulesOn(target).get(0).getMessage());
        assertNull(schedulesOn(target).get(0).getTime());
        assertNull(schedulesOn(target).get(0).getIconResId());
    }
}
