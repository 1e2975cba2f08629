/*
 * Drives the medicine screens under Robolectric and checks both what they show and the rows
 * DbTakingMedicineManager stores for each day. Each test starts on a calendar day screen. Its
 * medicine row opens the input screen when the day has no medicine and the day's schedule when it
 * has one. Saving is the input screen's register button followed by a button of the dialog it
 * raises. Stored rows are read back by date, with the dose time held as minutes since midnight, so
 * 08:15 is 8 * 60 + 15 = 495. The reminder test follows the AlarmManager entries aimed at
 * NotificationTakingMedicine as doses are added, fired and deleted, and as the setting is switched
 * off.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationTakingMedicine;

import static jp.torlalor.sp.diary_free.CalendarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: set up a medicine, see and change it, delete it; its reminder before each dose. */
@RunWith(RobolectricTestRunner.class)
public class TakingMedicineTest {

    @Before
    public void setUp() {
        // Runs before every test, so every calendar screen the tests open starts from the same
        // mode.
        normalMode();
    }

    private static ArrayList<DbTakingMedicineManager.Data> medicinesOn(Calendar day) {
        // Reads the medicines of the one day given, with Calendar.DATE as the unit. Each call
        // opens a new DbHelper on the application, so it sees whatever the activities have written
        // by then.
        return new DbTakingMedicineManager(new DbHelper(RuntimeEnvironment.getApplication())).get(day, Calendar.DATE);
    }

    private static void enter(TakingMedicineInputActivity input, String name, String time) {
        ((EditText) input.findViewById(R.id.edittext_drug_name)).setText(name);
        EditText field = input.findViewById(R.id.edit_taking_medicine_time);
        // The time field is emptied before the new value goes in. The field reformats what it
        // gets, so "0815" reads "08:15" afterwards, as setUpSeeChangeDelete checks.
        field.setText("");
        field.setText(time);
        // Lets the work posted by the text changes run before the caller reads the screen or the
        // database.
        idle();
    }

    private static void saveAndClose(TakingMedicineInputActivity input) {
        input.findViewById(R.id.regist_taking_medicine_button).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void setUpSeeChangeDelete() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        LinearLayout rows = calendar.findViewById(R.id.list_taking_medicines);
        // With nothing stored, the day's first row shows the prompt text, and tapping it starts
        // the input screen rather than the schedule.
        assertEquals(calendar.getString(R.string.com_tap_taking_medicines), rowTexts(rows).get(0));
        rows.getChildAt(0).performClick();
        TakingMedicineInputActivity input = start(TakingMedicineInputActivity.class,
                started(calendar, TakingMedicineInputActivity.class));

        // without a name it is refused
        enter(input, "", "0815");
        input.findViewById(R.id.regist_taking_medicine_button).performClick();
        // A missing name raises the unentered-item alert, and the database for the 14th stays
        // empty.
        assertEquals(input.getString(R.string.alertmessage_unentered_data_item),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        assertTrue(medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 14)).isEmpty());

        // "Iron" at 08:15 for seven days
        enter(input, "Iron", "0815");
        assertEquals("08:15", ((TextView) input.findViewById(R.id.edit_taking_medicine_time)).getText().toString());
        // The seven-day choice stores one row per day from the chosen day on.
        input.findViewById(R.id.registration_days_seven_days).performClick();
        saveAndClose(input);
        assertTrue(input.isFinishing());
        // Days 14 to 20 inclusive are the seven days, each holding one row of 495 minutes. The
        // 21st, checked next, is empty.
        for (int day = 14; day <= 20; day++) {
            List<DbTakingMedicineManager.Data> saved = medicinesOn(new GregorianCalendar(2024, Calendar.MAY, day));
            assertEquals(1, saved.size());
            assertEquals("Iron", saved.get(0).name);
            assertEquals(8 * 60 + 15, saved.get(0).time);
        }
        assertTrue(medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 21)).isEmpty());

        // the day shows it; its row opens the schedule of the day
        calendar = calendar(1, 2024, 5, 14);
        rows = calendar.findViewById(R.id.list_taking_medicines);
        // The day row joins the name and the time with an ideographic space (U+3000).
        assertEquals("Iron\u300008:15", rowTexts(rows).get(0));
        rows.getChildAt(0).performClick();
        TakingMedicineTopActivity top = start(TakingMedicineTopActivity.class,
                started(calendar, TakingMedicineTopActivity.class));
        LinearLayout schedule = top.findViewById(R.id.taking_medicine_schedules);
        assertEquals(1, schedule.getChildCount());
        assertEquals("Iron", ((TextView) schedule.getChildAt(0).findViewById(R.id.label_medicine_name)).getText().toString());
        assertEquals("08:15", ((TextView) schedule.getChildAt(0).findViewById(R.id.label_taking_time)).getText().toString());

        // change the dose time of the 14th
        schedule.getChildAt(0).findViewById(R.id.takikng_medicine_edit_button).performClick();
        // The edit button opens the input screen with the stored name already filled in.
        input = start(TakingMedicineInputActivity.class, started(top, TakingMedicineInputActivity.class));
        assertEquals("Iron", ((TextView) input.findViewById(R.id.edittext_drug_name)).getText().toString());
        enter(input, "Iron", "0930");
        saveAndClose(input);
        // Only the dose of the 14th changes, to 9 * 60 + 30 = 570. The 15th keeps 495, so the edit
        // touches one day's row.
        assertEquals(9 * 60 + 30, medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 14)).get(0).time);
        assertEquals(8 * 60 + 15, medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 15)).get(0).time);

        // delete it
        schedule.getChildAt(0).findViewById(R.id.takikng_medicine_delete_button).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 14)).isEmpty());
        // The open schedule drops the deleted row in place, without being reopened.
        assertEquals(0, schedule.getChildCount());
    }

    @Test
    public void aLinkInTheScheduleAdOpensInTheNewsScreen() {
        TakingMedicineTopActivity top = start(TakingMedicineTopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TakingMedicineTopActivity.class));
        android.webkit.WebView ad = top.findViewById(R.id.ad_webview);
        // A true return means the web view does not load the link itself. Instead the news screen
        // is started, as the next line checks.
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "https://example.com/campaign"));
        assertNotNull(started(top, NewsEventActivity.class));
    }

    @Test
    public void aTimeTypedWithItsColonIsSaved() {
        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        ((LinearLayout) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        TakingMedicineInputActivity input = start(TakingMedicineInputActivity.class,
                started(calendar, TakingMedicineInputActivity.class));
        enter(input, "Iron", "12:30");
        saveAndClose(input);
        // A time typed with its colon is stored the same way: 12:30 becomes 12 * 60 + 30 = 750.
        assertEquals(12 * 60 + 30, medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 14)).get(0).time);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> medicineAlarms(Application app) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms whose saved intent targets NotificationTakingMedicine are counted, so
            // alarms armed elsewhere in the app do not change the sizes asserted below.
            if (intent.getComponent().getClassName().equals(NotificationTakingMedicine.class.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    @Test
    public void remindsBeforeEachDoseAndRearms() {
        Application app = RuntimeEnvironment.getApplication();
        // the reminder setting (30 minutes before), as the notification settings store it
        NotificationTakingMedicine.setNotificationMinutes(app, NotificationTakingMedicine.NOTIFICATION_MINUTES_PATTERN_1);
        Calendar tomorrow = Calendar.getInstance();
        // The doses are placed tomorrow so their alarm times lie after the current time.
        tomorrow.add(Calendar.DATE, 1);

        // Calendar.MONTH is zero-based while calendar() takes the month from 1, as calendar(1,
        // 2024, 5, 14) stands for May 14.
        DiaryBaseActivity calendar = calendar(1, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
                tomorrow.get(Calendar.DAY_OF_MONTH));
        ((LinearLayout) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        TakingMedicineInputActivity input = start(TakingMedicineInputActivity.class,
                started(calendar, TakingMedicineInputActivity.class));
        enter(input, "Folic acid", "0800");
        saveAndClose(input);

        // armed for 07:30 tomorrow
        List<ShadowAlarmManager.ScheduledAlarm> alarms = medicineAlarms(app);
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // it fires: the reminder is posted and the alarms are set again
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        // Calling onReceive with the alarm's own intent stands for the alarm going off.
        new NotificationTakingMedicine().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(app.getString(R.string.text_notification_medicine),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // After firing, a medicine alarm is armed again. get(0) fails if the list is empty.
        assertNotNull(medicineAlarms(app).get(0));

        // "Vitamin" at 09:00 for seven days from the day after tomorrow: one alarm per dose
        Calendar after = (Calendar) tomorrow.clone();
        after.add(Calendar.DATE, 1);
        calendar = calendar(1, after.get(Calendar.YEAR), after.get(Calendar.MONTH) + 1, after.get(Calendar.DAY_OF_MONTH));
        ((LinearLayout) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        input = start(TakingMedicineInputActivity.class, started(calendar, TakingMedicineInputActivity.class));
        enter(input, "Vitamin", "0900");
        input.findViewById(R.id.registration_days_seven_days).performClick();
        saveAndClose(input);
        // 8 alarms: the one Folic acid dose tomorrow plus the seven Vitamin doses.
        assertEquals(8, medicineAlarms(app).size());

        // tomorrow's dose is deleted: its alarm goes at once, and the next re-arming leaves one alarm per remaining dose
        calendar = calendar(1, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        ((LinearLayout) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        TakingMedicineTopActivity top = start(TakingMedicineTopActivity.class, started(calendar, TakingMedicineTopActivity.class));
        ((LinearLayout) top.findViewById(R.id.taking_medicine_schedules)).getChildAt(0).findViewById(R.id.takikng_medicine_delete_button).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting tomorrow's dose takes its alarm away at once, so 8 becomes 7.
        assertEquals(7, medicineAlarms(app).size());
        new NotificationTakingMedicine().onReceive(app, fired);
        java.util.Set<Long> times = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : medicineAlarms(app)) {
            // Set.add returns false for a trigger time already seen, so the loop proves that
            // re-arming after the deletion left seven different times and no duplicates.
            assertTrue(times.add(alarm.getTriggerAtMs()));
        }
        assertEquals(7, times.size());

        // the reminder is turned off in the notification settings: no medicine alarm stays armed
        SettingNotificationActivity settings = Robolectric.buildActivity(SettingNotificationActivity.class,
                SettingNotificationActivity.createIntent(app)).setup().get();
        ((Switch) settings.findViewById(R.id.setting_notification_switch_medicine)).setChecked(false);
        // Unchecking the medicine switch cancels every medicine alarm at once, with no further
        // step.
        assertTrue(medicineAlarms(app).isEmpty());
    }

    /** "Iron" at 08:15 on 2024-05-14, opened for a change from the day's medicine schedule. */
    private static ActivityController<TakingMedicineInputActivity> editIron() {
        DbTakingMedicineManager.Data iron = new DbTakingMedicineManager.Data();
        iron.target_date = new GregorianCalendar(2024, Calendar.MAY, 14);
        iron.name = "Iron";
        iron.time = 8 * 60 + 15;
        iron.created_at = iron.updated_at = GregorianCalendar.getInstance();
        // The row is inserted straight into the database, bypassing the input screen, so the edit
        // starts from a known stored medicine.
        new DbTakingMedicineManager(new DbHelper(RuntimeEnvironment.getApplication())).insert(iron);

        DiaryBaseActivity calendar = calendar(1, 2024, 5, 14);
        ((LinearLayout) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        TakingMedicineTopActivity top = start(TakingMedicineTopActivity.class,
                started(calendar, TakingMedicineTopActivity.class));
        ((LinearLayout) top.findViewById(R.id.taking_medicine_schedules)).getChildAt(0)
                .findViewById(R.id.takikng_medicine_edit_button).performClick();
        // The controller comes back already set up, so the caller can drive the rest of the
        // lifecycle itself.
        return Robolectric.buildActivity(
                TakingMedicineInputActivity.class, started(top, TakingMedicineInputActivity.class)).setup();
    }

    @Test
    public void aChangeIsKeptWhileSheLooksAtAnotherApp() {
        ActivityController<TakingMedicineInputActivity> editing = editIron();
        enter(editing.get(), "Iron C", "0930");
        // she looks at another app and comes back to her change
        editing.pause().stop().restart().start().resume();
        assertEquals("Iron C", ((TextView) editing.get().findViewById(R.id.edittext_drug_name)).getText().toString());
        saveAndClose(editing.get());
        DbTakingMedicineManager.Data saved = medicinesOn(new GregorianCalendar(2024, Calendar.MAY, 14)).get(0);
        assertEquals("Iron C", saved.name);
        assertEquals(9 * 60 + 30, saved.time);
    }

    @Test
    public void leavingAnUnchangedMedicineAsksNothing() {
        TakingMedicineInputActivity input = editIron().get();
        // Backing out of an unchanged medicine finishes the screen straight away, with no
        // confirmation dialog in between.
        input.onBackPressed();
        assertTrue(input.isFinishing());
    }
}
