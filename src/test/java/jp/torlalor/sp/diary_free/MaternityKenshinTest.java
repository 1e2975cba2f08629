/*
 * Robolectric tests of maternity checkups. They cover entering, listing, viewing, changing and
 * deleting a checkup record, and the weight a checkup takes from that day's calendar entry. They
 * also cover checkup dates on the calendar's day and week pages, checkup dates for twins, and the
 * reminder posted a chosen number of days before a checkup. The tests drive screens through
 * clicks, dialogs and fragment lookups, idling the main looper where a dialog's action is posted.
 * Results are checked through the managers, the calendar table, and the shadow AlarmManager and
 * NotificationManager. setUp registers one pregnancy and keeps its id. The helpers build the
 * checkup-date editor's intent, save a checkup date through it, and assert that no alarm targets
 * the checkup reminder receiver.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalScheduleManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.NotificationMaternityMedical;
import jp.co.welnolio.rhythm_diary.lib.NotifyMessageEditDialog;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkups: enter one with its values, list, view, change and delete it; the next checkup date and its reminder. */
@RunWith(RobolectricTestRunner.class)
public class MaternityKenshinTest {
    private Context context;
    /**
     * Id of the child registered in setUp. Checkup records and schedule entries are looked up by
     * it.
     */
    private long childId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        childId = MaternityTestSupport.registerPregnancy(context, "Rin", 120);
    }

    /**
     * Builds a new MaternityManager on every call, so each check reads from the database rather
     * than from an object kept across steps.
     */
    private DbMaternityMedicalManager records() {
        return new MaternityManager(context).getDbMaternityMedicalManager();
    }

    @Test
    public void aCheckupIsEnteredListedViewedChangedAndDeleted() {
        MaternityKenshinActivity kenshin = Robolectric.buildActivity(MaternityKenshinActivity.class).setup().get();
        LinearLayout list = (LinearLayout) kenshin.findViewById(R.id.maternity_kenshin_list);
        // With no records yet, the list has one row, and clicking it starts the input screen for a
        // result.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // The kept request intent is needed later to pass the input screen's result back through
        // receiveResult.
        ShadowActivity.IntentForResult input = shadowOf(kenshin).getNextStartedActivityForResult();
        assertEquals(MaternityInputKenshinActivity.class.getName(), input.intent.getComponent().getClassName());

        MaternityInputKenshinActivity activity = Robolectric.buildActivity(MaternityInputKenshinActivity.class, input.intent).setup().get();
        activity.findViewById(R.id.maternity_input_kenshin_mukumi).performClick();
        // Choosing dialog item 2 for swelling is stored as "2". The record screen later shows it
        // as the plus-value string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) activity.findViewById(R.id.maternity_input_kenshin_hospital)).setText("Sakura Clinic");
        activity.findViewById(R.id.maternity_button_regist).performClick();
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<DbMaternityMedicalManager.Data> saved = records().getChildIdDatas(childId);
        assertEquals(1, saved.size());
        assertEquals("Sakura Clinic", saved.get(0).hospital);
        assertEquals("2", saved.get(0).edema);

        // Passing RESULT_OK back makes the list reload, giving two rows: the first row plus the
        // new record.
        shadowOf(kenshin).receiveResult(input.intent, RESULT_OK, null);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        Intent view = shadowOf(kenshin).getNextStartedActivityForResult().intent;
        assertEquals(MaternityRecordKenshinActivity.class.getName(), view.getComponent().getClassName());

        MaternityRecordKenshinActivity record = Robolectric.buildActivity(MaternityRecordKenshinActivity.class, view).setup().get();
        assertEquals("Sakura Clinic", text(record, R.id.maternity_input_kenshin_hospital_message));
        assertEquals(context.getString(R.string.maternity_value_plus), text(record, R.id.maternity_input_kenshin_mukumi_regist));
        // Change it, moving it to another day: the edit screen opens on the record (its own copy, as the system hands
        // it over); the record screen shows the change.
        record.findViewById(R.id.maternity_button_edit).performClick();
        Intent change = shadowOf(record).getNextStartedActivityForResult().intent;
        // handedOver gives the edit screen its own copy of the intent, as the system would. The
        // record screen therefore shows the change only when it reloads on the result below.
        MaternityInputKenshinActivity changeScreen = Robolectric.buildActivity(MaternityInputKenshinActivity.class,
                MaternityTestSupport.handedOver(change)).setup().get();
        assertEquals("Sakura Clinic", ((EditText) changeScreen.findViewById(R.id.maternity_input_kenshin_hospital)).getText().toString());
        ((EditText) changeScreen.findViewById(R.id.maternity_input_kenshin_hospital)).setText("Hinata Hospital");
        // Moving the record to day -3 and saving still leaves one record, so a change updates the
        // record rather than adding one.
        MaternityTestSupport.pickDate(changeScreen, R.id.maternity_input_kenshin_day, MaternityTestSupport.day(-3));
        changeScreen.findViewById(R.id.maternity_button_regist).performClick();
        shadowOf(record).receiveResult(change, RESULT_OK, null);
        assertEquals("Hinata Hospital", text(record, R.id.maternity_input_kenshin_hospital_message));
        assertEquals(1, records().getChildIdDatas(childId).size());

        record.findViewById(R.id.maternity_button_delete).performClick();
        // The delete asks for confirmation first. Idling the looper runs the confirm action before
        // the result and the table are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(RESULT_OK, shadowOf(record).getResultCode());
        assertEquals(0, records().getChildIdDatas(childId).size());

        // The tabs switch to the album and the health screens.
        kenshin.findViewById(R.id.maternity_tab_text_album).performClick();
        assertEquals(MaternityAlbumActivity.class.getName(), shadowOf(kenshin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(kenshin.isFinishing());
    }

    /** A checkup entered for last week takes that day's weight, and cancelling the overwrite of its day keeps it. */
    @Test
    public void aCheckupOnAnEarlierDayTakesThatDaysWeightAndACancelledOverwriteKeepsIt() {
        // Today's and last week's weights are written straight into the calendar table, and a
        // checkup already exists on day -7. That is why saving on day -7 asks about overwriting.
        setWeight(MaternityTestSupport.day(0), "60.0");
        setWeight(MaternityTestSupport.day(-7), "58.0");
        DbMaternityMedicalManager.Data earlier = new DbMaternityMedicalManager.Data(MaternityTestSupport.day(-7));
        earlier.maternityChildId = childId;
        records().insert(earlier);

        MaternityInputKenshinActivity input = Robolectric.buildActivity(MaternityInputKenshinActivity.class).setup().get();
        MaternityTestSupport.pickDate(input, R.id.maternity_input_kenshin_day, MaternityTestSupport.day(-7));
        // Picking day -7 shows that day's 58.0 with its unit, not today's 60.0.
        assertEquals("58.0" + context.getString(R.string.com_tani_taijyu), text(input, R.id.maternity_input_kenshin_weight_regist));
        // The weight dialog is a DialogFragment tagged "DecimalPickerDialog". It is added only
        // after the main looper is idled.
        input.findViewById(R.id.maternity_input_kenshin_weight).performClick();
        shadowOf(getMainLooper()).idle();
        androidx.fragment.app.DialogFragment weight = (androidx.fragment.app.DialogFragment)
                input.getSupportFragmentManager().findFragmentByTag("DecimalPickerDialog");
        ((EditText) weight.getView().findViewById(R.id.dialog_number_picker_input)).setText("61.5");
        weight.getView().findViewById(R.id.btn_ok).performClick();
        // Saving onto a day that already has a checkup asks whether to overwrite. Choosing the
        // negative button leaves the calendar weight at 58.0, not the 61.5 entered.
        input.findViewById(R.id.maternity_button_regist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Calendar rows are keyed by the date as a yyyy-mm-dd string (%tF). The manager is closed
        // after the read.
        DbCalenderManager calendar = new DbCalenderManager(new DbHelper(context).getWritableDatabase());
        assertEquals("58.0", calendar.getData(String.format("%tF", MaternityTestSupport.day(-7))).str_taijyu);
        calendar.close();
    }

    /**
     * Writes one day's weight string into the calendar table through set_data, keyed by the %tF
     * date. It opens and closes its own manager.
     */
    private void setWeight(Calendar date, String weight) {
        DbCalenderManager calendar = new DbCalenderManager(new DbHelper(context).getWritableDatabase());
        DataCalender day = new DataCalender();
        day.date_target = String.format("%tF", date);
        day.str_taijyu = weight;
        calendar.set_data(day);
        calendar.close();
    }

    /** The week of 5/26 to 6/1 shows the checkups of both months, each on its day. */
    @Test
    public void aWeekAcrossTwoMonthsShowsTheCheckupsOfBoth() {
        // The months are 0-based for GregorianCalendar, so {4, 30} is 30 May 2024 and {5, 1} is 1
        // June 2024, each at 10:00.
        for (int[] day : new int[][] {{4, 30}, {5, 1}}) {
            DbMaternityMedicalScheduleManager.Data checkup = new DbMaternityMedicalScheduleManager.Data();
            checkup.maternityChildId = childId;
            checkup.date = new java.util.GregorianCalendar(2024, day[0], day[1]);
            checkup.time = new java.util.GregorianCalendar(2024, day[0], day[1], 10, 0);
            new MaternityManager(context).getDbMaternityMedicalScheduleManager().insert(checkup);
        }
        // The first argument picks the page: 2 opens the week list and 1 the day page, as used
        // below. The month given here is 1-based.
        DiaryBaseActivity week = CalendarScreens.calendar(2, 2024, 5, 30);
        android.widget.ListView list = week.findViewById(R.id.list_week);
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = shown.length - 1; i >= 0; i--) { // June's day first, then May's
            // Each row is built fresh by passing a null convertView, so no row's text is carried
            // over from another.
            android.view.View row = list.getAdapter().getView(i, null, list);
            shown[i] = ((android.widget.TextView) row.findViewById(R.id.str_kenshin_yotei)).getText().toString();
        }
        String from10 = context.getString(R.string.com_date_string_time_start, 10, 0);
        for (int i = 0; i < shown.length; i++) {
            jp.co.welnolio.rhythm_diary.lib.DataCalender item = (jp.co.welnolio.rhythm_diary.lib.DataCalender) list.getAdapter().getItem(i);
            // The adapter items use 1-based months. Only 30 May and 1 June must show the 10:00
            // start text, and every other day of the week must not. date_target names the failing
            // day.
            boolean checkupDay = (item.getMonth() == 5 && item.getDay() == 30) || (item.getMonth() == 6 && item.getDay() == 1);
            assertEquals(item.date_target, checkupDay, from10.equals(shown[i]));
        }
    }

    @Test
    public void theNextCheckupDateIsSavedAndItsReminderIsPostedBeforeIt() {
        Calendar date = MaternityTestSupport.day(10);
        // The editor is opened for day 10. Saving finishes it and leaves one schedule entry
        // carrying the message.
        MaternityKenshinYoteiEditActivity yotei = Robolectric.buildActivity(MaternityKenshinYoteiEditActivity.class, checkupEditor(date)).setup().get();
        ((EditText) yotei.findViewById(R.id.str_yotei)).setText("Second trimester checkup");
        yotei.findViewById(R.id.btn_yotei_save).performClick();
        assertTrue(yotei.isFinishing());
        ArrayList<DbMaternityMedicalScheduleManager.Data> schedule =
                new MaternityManager(context).getDbMaternityMedicalScheduleManager().getDataAll(childId);
        assertEquals(1, schedule.size());
        assertEquals("Second trimester checkup", schedule.get(0).message);
        // The calendar's day page shows the checkup (no time set) beside its mark.
        DiaryBaseActivity day = CalendarScreens.calendar(1, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(context.getString(R.string.maternity_kenshin_yotei_no_time_setting), text(day, R.id.str_kenshin_yotei));

        // The reminder: three days before, with a message of one's own.
        MaternityKenshinActivity kenshin = Robolectric.buildActivity(MaternityKenshinActivity.class).setup().get();
        // Choosing item 1 in the days dialog opens the message editor. The days are kept only
        // after its complete button is pressed, as the cancelled case further down shows.
        kenshin.findViewById(R.id.maternity_kenshin_radio_notify_true).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        NotifyMessageEditDialog dialog = (NotifyMessageEditDialog) kenshin.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog");
        ((EditText) dialog.getView().findViewById(R.id.edittext_message)).setText("Checkup soon");
        dialog.getView().findViewById(R.id.btn_complete).performClick();
        assertEquals(3, NotificationMaternityMedical.getNotificationDays(context));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The checkup is on day 10 and the reminder comes 3 days earlier, so the expected alarm is
        // day 7 with the hour set to 10.
        Calendar expected = MaternityTestSupport.day(7);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);

        // When it goes off, the reminder shows with the message.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationMaternityMedical().onReceive(context, fired);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Checkup soon", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        // Setting it again, the editor starts from her message.
        kenshin.findViewById(R.id.maternity_kenshin_radio_notify_true).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        dialog = (NotifyMessageEditDialog) kenshin.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog");
        assertEquals("Checkup soon", ((EditText) dialog.getView().findViewById(R.id.edittext_message)).getText().toString());
        dialog.getView().findViewById(R.id.btn_complete).performClick();

        // Turning it off forgets the days and cancels the reminder.
        kenshin.findViewById(R.id.maternity_kenshin_radio_notify_false).performClick();
        assertEquals(0, NotificationMaternityMedical.getNotificationDays(context));
        assertNoCheckupAlarm(alarms);

        // Picking the days but cancelling the editor leaves it off: the days are forgotten, so it stays off when
        // the screen opens again and no reminder is armed after a restart.
        kenshin.findViewById(R.id.maternity_kenshin_radio_notify_true).performClick();
        // Item 2 picks a number of days, but the editor is cancelled. The radio stays unchecked, a
        // freshly built screen also shows it unchecked, and re-arming all alarms arms none for
        // checkups.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(getMainLooper()).idle();
        ((NotifyMessageEditDialog) kenshin.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog")).getDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(((CompoundButton) kenshin.findViewById(R.id.maternity_kenshin_radio_notify_true)).isChecked());
        kenshin = Robolectric.buildActivity(MaternityKenshinActivity.class).setup().get();
        assertFalse(((CompoundButton) kenshin.findViewById(R.id.maternity_kenshin_radio_notify_true)).isChecked());
        NotificationAlarmReceiver.registAlarmNotificationAll(context);
        assertNoCheckupAlarm(alarms);
    }

    /** With twins, a new checkup date is saved once for each of them. */
    @Test
    public void aCheckupDateOfTwinsIsSavedForEach() {
        DbMaternityChildV5Manager.Data twin = new DbMaternityChildV5Manager.Data();
        // The twin shares the setUp child's last-period day, 120 days ago.
        twin.lastSeiriDate = MaternityTestSupport.day(-120);
        new MaternityManager(context).addChild(new DbMaternityChildManager.Data(), twin, true);
        // One save through the editor must write a schedule entry for each of the two children.
        addCheckup(MaternityTestSupport.day(10));
        DbMaternityMedicalScheduleManager schedule = new MaternityManager(context).getDbMaternityMedicalScheduleManager();
        assertEquals(1, schedule.getDataAll(childId).size());
        assertEquals(1, schedule.getDataAll(twin.id).size());
    }

    /** A checkup deleted from the calendar, or with the whole pregnancy in the maternity settings, is no longer reminded of. */
    @Test
    public void aDeletedCheckupOrPregnancyLeavesNoReminder() {
        // The days are set directly, so saving a checkup date arms an alarm at once.
        NotificationMaternityMedical.setNotificationDays(context, 3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar date = MaternityTestSupport.day(10);
        addCheckup(date);
        assertTrue(alarms.getScheduledAlarms().size() > 0);
        DiaryBaseActivity day = CalendarScreens.calendar(1, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        // The day page's checkup button opens the editor on the existing checkup, and deleting it
        // there must also remove its alarm.
        day.findViewById(R.id.btn_kenshin_yotei).performClick();
        Robolectric.buildActivity(MaternityKenshinYoteiEditActivity.class, CalendarScreens.started(day, MaternityKenshinYoteiEditActivity.class))
                .setup().get().findViewById(R.id.btn_yotei_delete).performClick();
        assertNoCheckupAlarm(alarms);

        // A checkup is added again, then the whole pregnancy is deleted in the settings and
        // confirmed. Its alarm must go too.
        addCheckup(date);
        MaternitySettingActivity settings = Robolectric.buildActivity(MaternitySettingActivity.class).setup().get();
        settings.findViewById(R.id.maternity_setting_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNoCheckupAlarm(alarms);
    }

    /** A checkup of a first pregnancy she kept is neither shown on the second one's day and week pages nor reminded of, as the month shows none. */
    @Test
    public void aKeptFirstPregnancysCheckupIsNotShownOrRemindedInTheSecond() {
        NotificationMaternityMedical.setNotificationDays(context, 3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Calendar date = MaternityTestSupport.day(10);
        addCheckup(date);
        new MaternityManager(context).finishMaternityMode(false);
        MaternityTestSupport.registerPregnancy(context, "Mei", 30);
        // Re-arming for the second pregnancy must arm nothing, because the only checkup belongs to
        // the first one.
        NotificationMaternityMedical.registAlarmNotification(context);
        assertNoCheckupAlarm(alarms);

        DiaryBaseActivity day = CalendarScreens.calendar(1, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        // The day page shows the plain tap prompt instead of the first pregnancy's checkup.
        assertEquals(context.getString(R.string.com_tap), text(day, R.id.str_kenshin_yotei));
        DiaryBaseActivity week = CalendarScreens.calendar(2, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        assertFalse(context.getString(R.string.maternity_kenshin_yotei_no_time_setting).equals(((android.widget.TextView)
                CalendarScreens.weekRow(week, date.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.str_kenshin_yotei)).getText().toString()));
    }

    /** A checkup added from a day page without one shows its mark when she comes back to that page. */
    @Test
    public void aCheckupAddedFromTheDayPageShowsItsMarkOnReturn() {
        Calendar date = MaternityTestSupport.day(10);
        // maternity_symbol must be hidden before a checkup is added, which a day with its own mark
        // would fail.
        if (new MaternityManager(context).checkSafeBirth(date)) {
            date = MaternityTestSupport.day(11); // not a dog day, which has its own mark
        }
        // The day page is opened with string extra keys, and "show_calendar_type" 1 selects the
        // day page.
        Intent open = new Intent(context, DiaryBaseActivity.class).putExtra("show_calendar_type", 1)
                .putExtra("TARGET_YEAR", date.get(Calendar.YEAR))
                .putExtra("TARGET_MONTH", date.get(Calendar.MONTH) + 1)
                .putExtra("TARGET_DAY", date.get(Calendar.DAY_OF_MONTH));
        org.robolectric.android.controller.ActivityController<DiaryBaseActivity> controller =
                Robolectric.buildActivity(DiaryBaseActivity.class, open).setup();
        // Idling runs the work the day page posted during setup before its views are read.
        shadowOf(getMainLooper()).idle();
        DiaryBaseActivity day = controller.get();
        assertEquals(android.view.View.GONE, day.findViewById(R.id.maternity_symbol).getVisibility());
        day.findViewById(R.id.btn_kenshin_yotei).performClick();
        Intent add = CalendarScreens.started(day, MaternityKenshinYoteiEditActivity.class);
        // The day page is stopped while the editor saves, then cycled back so it reloads on
        // resume. After that, both the no-time text and the mark show.
        controller.pause().stop();
        Robolectric.buildActivity(MaternityKenshinYoteiEditActivity.class, add).setup().get()
                .findViewById(R.id.btn_yotei_save).performClick();
        controller.restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.maternity_kenshin_yotei_no_time_setting), text(day, R.id.str_kenshin_yotei));
        assertEquals(android.view.View.VISIBLE, day.findViewById(R.id.maternity_symbol).getVisibility());
    }

    /** The checkup schedule editor for a day, as the calendar opens it to add one. */
    private Intent checkupEditor(Calendar date) {
        // Calendar.MONTH counts from 0, so it gets +1 to make the extra month 1-based.
        return new Intent(context, MaternityKenshinYoteiEditActivity.class)
                .putExtra(BaseActivity.TARGET_YEAR, date.get(Calendar.YEAR))
                .putExtra(BaseActivity.TARGET_MONTH, date.get(Calendar.MONTH) + 1)
                .putExtra(BaseActivity.TARGET_DAY, date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Saves a checkup date for the day with an empty message. When reminder days are set, this
     * also arms the reminder, as the deletion test relies on.
     */
    private void addCheckup(Calendar date) {
        Robolectric.buildActivity(MaternityKenshinYoteiEditActivity.class, checkupEditor(date)).setup().get()
                .findViewById(R.id.btn_yotei_save).performClick();
    }

    /**
     * Passes when no scheduled alarm's saved intent targets the checkup reminder receiver. Alarms
     * for other receivers are allowed, and an empty list passes.
     */
    private static void assertNoCheckupAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm left : alarms.getScheduledAlarms()) {
            assertFalse(NotificationMaternityMedical.class.getName().equals(
                    shadowOf(left.operation).getSavedIntent().getComponent().getClassName()));
        }
    }
}
