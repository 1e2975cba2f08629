/*
 * Robolectric tests that drive the settings screens through their buttons, switches, spinners and
 * dialogs, then check the results in the calendar table, shared preferences, scheduled alarms,
 * started intents and the HTTP server that ServerTests runs for the class. Each test first sets up
 * state with periods(), the app's ApiConnection or direct http() calls, then acts through the UI.
 * Where answers arrive on other threads, it waits with waitFor, which keeps idling the main
 * looper. The private helpers count calendar rows, build yyyy-MM-dd days relative to today,
 * collect the ovulation reminder's alarm times and fill the lock dialogs. Some flows depend on
 * their order: the period switch opens a days dialog, then a message dialog fragment, and the
 * reminder is armed only after that fragment's complete button is tapped.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.NotificationCalendar;
import jp.co.welnolio.rhythm_diary.lib.NotificationHairan;
import jp.co.welnolio.rhythm_diary.lib.NotificationSeiri;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;
import jp.co.welnolio.rhythm_diary.lib.TwitterAuthActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens and the mode switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTests {
    /**
     * Opens a new readable database on each call, so it sees rows written by the app's own
     * helpers. Try-with-resources closes the cursor before the finally block closes the database.
     */
    private int records() {
        SQLiteDatabase db = new DbHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM tbl_calender", null)) {
            // COUNT(*) always yields exactly one row, so the result of moveToNext is not checked.
            c.moveToNext();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * Calendar.add rolls over month and year boundaries, so day(-5) is five days before today even
     * early in a month. The format matches the date_target strings that periods() inserts.
     */
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return android.text.format.DateFormat.format("yyyy-MM-dd", day).toString();
    }

    /** 10:00 on a yyyy-MM-dd day. */
    private static long at(String day) throws Exception {
        // Parses in the default time zone, like the Calendar-based day(). 10:00 is the time of day
        // the ovulation reminder's alarms are expected to fire.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 10:00").getTime();
    }

    /**
     * Keeps only the alarms whose saved PendingIntent targets NotificationHairan, in the order the
     * shadow returns them. The other reminders also arm alarms, so without this filter the
     * exact-list assertions would fail.
     */
    private List<Long> hairanAlarms() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (NotificationHairan.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(alarm.triggerAtTime);
            }
        }
        return times;
    }

    /**
     * Explicit intents give a class name. Implicit ones, such as the LINE share, have no
     * component, so their toString is shown in a failing assertion instead.
     */
    private static String started(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString();
    }

    @Test
    public void settingsTopOpensItsPagesAndDeletingAllDataEmptiesTheRecords() throws Exception {
        // One row, so that emptying the table is observable.
        periods("2026-11-17");
        // her period data saved for the partner app and a partner-share item on the server
        ApiConnection api = ((Application) app).getApiConnection();
        // ready[0] is set when the period upload succeeds. ready[1] becomes true only when both
        // the login registration and the partner share succeeded.
        final boolean[] ready = new boolean[2];
        api.startConnectionSaveMyPeriod(new ApiConnection.OnSaveMyPeriodResultListener() {
            public void onSuccess() { ready[0] = true; }
            public void onError() { }
            public void onEnd() { }
        });
        // The partner share is registered inside the login callback, so it runs only after the
        // login registration has answered.
        api.registLoginUser((ok, r) -> api.registPartnerShare(new HashMap<String, Object>(Map.of("email", "partner@example.jp")),
                (ok2, r2) -> ready[1] = ok && ok2));
        // Both requests are answered on other threads, so the test loops the main looper until
        // both flags are set.
        waitFor(() -> ready[0] && ready[1]);
        // Read only after the wait, once both requests have answered.
        String userId = new MaternityManager(app).getConnectionUserId();
        String loginId = new BackupManager(app).getPartnerShareLoginId();
        // Both records must exist on the server before the deletion. Otherwise the "error" results
        // at the end would not show that the deletion removed them.
        assertEquals("success", new JSONObject(http("GET", "api/period/get?user_id=" + userId, null, null)).optString("result"));
        assertEquals("partner@example.jp", new JSONObject(http("GET", "api/partner/get?login_id=" + loginId, null, null)).optString("email"));

        // setup() runs create, start, post-create and resume, so the buttons are laid out and
        // their listeners are set.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(app)).setup().get();
        settings.findViewById(R.id.setting_btn_setting_notification).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked straight
        // after it.
        assertEquals(SettingNotificationActivity.class.getName(), started(shadowOf(settings).getNextStartedActivity()));
        settings.findViewById(R.id.setting_btn_setting_app).performClick();
        assertEquals(SettingAppActivity.class.getName(), started(shadowOf(settings).getNextStartedActivity()));

        settings.findViewById(R.id.setting_btn_delete_data).performClick();
        // Confirms the deletion in the dialog that the delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main screen is started only after the deletion's work completes, so this waits for
        // the intent instead of reading it at once.
        assertEquals(SeiriMainActivity.class.getName(), started(nextStarted(settings)));
        assertEquals(0, records());
        assertTrue(settings.isFinishing());
        // the server keeps neither
        assertEquals("error", new JSONObject(http("GET", "api/period/get?user_id=" + userId, null, null)).optString("result"));
        assertEquals("error", new JSONObject(http("GET", "api/partner/get?login_id=" + loginId, null, null)).optString("result"));
    }

    /**
     * Delete all data while pregnant, with the period reminder and three doses' medicine reminders armed: none of them
     * stays armed, and the app leaves maternity mode.
     */
    @Test
    public void deletingAllDataDisarmsTheRemindersAndEndsMaternityMode() throws Exception {
        // A period ten days ago gives the period reminder a cycle to schedule from.
        periods(day(-10));
        Calendar tomorrow = MaternityTestSupport.day(1);
        // Three doses on one target date at 08:00, 13:00 and 20:00. time is in minutes after
        // midnight, so 8 * 60 = 480, 780 and 1200.
        DbTakingMedicineManager doses = new DbTakingMedicineManager(new DbHelper(app));
        for (int minutes : new int[]{8 * 60, 13 * 60, 20 * 60}) {
            DbTakingMedicineManager.Data dose = new DbTakingMedicineManager.Data();
            dose.target_date = tomorrow;
            dose.name = "Iron";
            dose.time = minutes;
            dose.created_at = Calendar.getInstance();
            dose.updated_at = Calendar.getInstance();
            doses.insert(dose);
        }
        // Turning the period switch on opens its days dialog. Item 0 is chosen, and the idle shows
        // the message fragment, whose complete button arms the reminder.
        SettingNotificationActivity notification = Robolectric.buildActivity(SettingNotificationActivity.class,
                SettingNotificationActivity.createIntent(app)).setup().get();
        ((Switch) notification.findViewById(R.id.setting_notification_switch_medicine)).setChecked(true);
        ((Switch) notification.findViewById(R.id.setting_notification_switch_seiri)).setChecked(true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((DialogFragment) notification.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog"))
                .getView().findViewById(R.id.btn_complete).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Four alarms are armed before the deletion. This gives the single alarm left afterwards
        // something to be compared against.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        // Puts the app into maternity mode after the alarms are armed, so the deletion must end
        // that mode as well.
        MaternityTestSupport.registerPregnancy(app, "Hana", 45);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(app)).setup().get();
        settings.findViewById(R.id.setting_btn_delete_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the restart that follows the deletion, so the alarms are read only once the
        // deletion has run.
        nextStarted(settings);
        // only the daily schedule check, which looks for schedules when it fires, is armed
        List<String> armed = new ArrayList<>();
        // Collects the target class of every remaining alarm, so any leftover reminder of another
        // kind fails the comparison.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(List.of(NotificationCalendar.class.getName()), armed);
        assertFalse(new MaternityManager(app).isMaternityMode());
        // After the deletion, both current ids read -1.
        assertEquals(-1, MaternityManager.getCurrentChildId());
        assertEquals(-1, MaternityManager.getCurrentPregnancyId());
    }

    /** The account pages log her in; then the settings' last update shown to her, and the app's last screen closes. */
    private String logInAndClose(JSONObject account) throws Exception {
        // Writes the login the account pages would leave: the mail as rhythmID, the token, and a
        // limit one day ahead (86,400,000 ms = 24 h). commit() writes synchronously, so the
        // settings screen built next reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rhythmID", account.getString("mail"))
                .putString("regist_token", account.getString("token"))
                .putLong("regist_token_limit", System.currentTimeMillis() + 86400000L).commit();
        // The settings are opened while logged in, so the last update they show belongs to this
        // account.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent(app)).setup();
        String shown = ((TextView) settings.get().findViewById(R.id.setting_txt_last_update_date)).getText().toString();
        // Destroying the last screen counts as closing the app. The sleep and idle let any work
        // started by closing finish before the caller checks the server's backup.
        settings.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * She logs out of one account (with the button, and once when the server has ended her login) and into another:
     * until she chooses between its backup and this phone's data, closing the app leaves its backup alone, and the
     * settings show no update time of the account before. The expired-login dialog opens the settings' login page.
     */
    @Test
    public void afterALogoutTheNextAccountsBackupWaitsForHerChoice() throws Exception {
        // Each account is registered by a direct POST, and "mail" is added to its JSON answer, so
        // logInAndClose can read both the mail and the token.
        JSONObject a = new JSONObject(http("POST", "woman/api/user/regist", "{\"mail\":\"logout-a\"}", null)).put("mail", "logout-a");
        JSONObject b = new JSONObject(http("POST", "woman/api/user/regist", "{\"mail\":\"logout-b\"}", null)).put("mail", "logout-b");
        JSONObject c = new JSONObject(http("POST", "woman/api/user/regist", "{\"mail\":\"logout-c\"}", null)).put("mail", "logout-c");
        // B and C get the same backup. Loading it back unchanged later shows that closing the app
        // did not overwrite it.
        String theirBackup = "<rhythm>\n <datatype>Android-v5</datatype>\n <data>QkJC</data>\n</rhythm>";
        http("POST", "woman/api/user/data/backup", theirBackup, b.getString("token"));
        http("POST", "woman/api/user/data/backup", theirBackup, c.getString("token"));
        // Data on the phone that differs from their backup, so an upload would change the backup
        // on the server.
        periods(day(-3));

        // in A she chose her data and updates A's backup in the settings, then logs out
        logInAndClose(a);
        // Marks that she has chosen between the backup and the phone's data. Without that choice,
        // the test expects updates to leave a backup alone.
        Config.getInstance().setIsDataSelectedAfterLogin(true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent(app)).setup();
        TextView updated = settings.get().findViewById(R.id.setting_txt_last_update_date);
        settings.get().findViewById(R.id.setting_btn_update).performClick();
        // The update date is filled in only once the server has answered the upload.
        waitFor(() -> updated.getText().length() > 0);
        settings.get().findViewById(R.id.setting_btn_logout).performClick();
        // Logging out restarts the settings screen.
        assertEquals(SettingActivity.class.getName(), started(nextStarted(settings.get()))); // reloaded, logged out
        settings.pause().stop().destroy();
        // B has not been chosen yet, so closing must leave B's backup as it is, and no time from A
        // may be shown.
        String shown = logInAndClose(b);
        assertEquals(theirBackup, http("POST", "woman/api/user/data/load", "", b.getString("token")));
        assertEquals("", shown);

        // in B she chose her data and updates B's backup; the server has ended her login when she updates again
        Config.getInstance().setIsDataSelectedAfterLogin(true);
        // The second update runs in B after the choice, so the upload is expected to be allowed
        // here.
        ActivityController<SettingActivity> inB = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(app)).setup();
        inB.get().findViewById(R.id.setting_btn_update).performClick();
        waitFor(() -> ((TextView) inB.get().findViewById(R.id.setting_txt_last_update_date)).getText().length() > 0);
        // Ends the login on the server with the token the app saved, so the next update is
        // refused.
        http("POST", "woman/api/logout", "{}", PreferenceManager.getDefaultSharedPreferences(app).getString("regist_token", null));
        inB.get().findViewById(R.id.setting_btn_update).performClick();
        // Waits until the alert shown last carries the forced-logout text.
        waitFor(() -> app.getString(R.string.forced_logout_info).equals(ServerTests.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page that the alert opens is kept and later compared with the one that the login
        // button opens.
        String page = nextStarted(inB.get()).getStringExtra(WebViewIDActivity.EXTRAS_KEY_FORCE_LOAD_URL);
        inB.pause().stop().destroy();
        ActivityController<SettingActivity> loggedOut = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.createIntent(app)).setup();
        loggedOut.get().findViewById(R.id.setting_btn_login).performClick();
        // The expired-login dialog opens the same page as the login button.
        assertEquals(nextStarted(loggedOut.get()).getStringExtra(WebViewIDActivity.EXTRAS_KEY_FORCE_LOAD_URL), page);
        loggedOut.pause().stop().destroy();
        // C is likewise not chosen, so its backup must survive the close, and no time from B may
        // be shown.
        shown = logInAndClose(c);
        assertEquals(theirBackup, http("POST", "woman/api/user/data/load", "", c.getString("token")));
        assertEquals("", shown);
    }

    @Test
    public void notificationSwitchesArmAndCancelTheirAlarms() throws Exception {
        // her period started 5 days ago (one record: a 28-day cycle)
        periods(day(-5));
        SettingNotificationActivity notification = Robolectric.buildActivity(SettingNotificationActivity.class,
                SettingNotificationActivity.createIntent(app)).setup().get();
        Switch seiri = notification.findViewById(R.id.setting_notification_switch_seiri);
        seiri.setChecked(true);
        // 7 days before, then the message
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) notification.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog");
        ((EditText) edit.getView().findViewById(R.id.edittext_message)).setText("そろそろ生理です");
        edit.getView().findViewById(R.id.btn_complete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Item 1 of the days dialog is stored as 7 days.
        assertEquals(7, NotificationSeiri.getNotificationDays(app));
        assertTrue(NotificationSeiri.isNotification(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only requires that some alarm is armed; the exact ovulation time is checked below.
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > 0);

        Switch hairan = notification.findViewById(R.id.setting_notification_switch_hairan);
        hairan.setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The ovulation switch opens no days dialog here, and its days read 3.
        assertEquals(3, NotificationHairan.getNotificationDays(app));
        // The fragment is looked up again because the ovulation switch opened a new one under the
        // same tag.
        edit = (DialogFragment) notification.getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog");
        edit.getView().findViewById(R.id.btn_complete).performClick();
        // next period in 23 days, ovulation 14 days before it, its reminder 3 days before that at 10:00
        assertEquals(List.of(at(day(6))), hairanAlarms());
        // she corrects her period to 13 days ago: this cycle's reminder time has passed, so the next cycle's
        // (ovulation 42 days after the start) replaces the old one
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        // No WHERE clause: there is only the one row from periods(), and it is moved.
        db.execSQL("UPDATE tbl_calender SET date_target = ?", new Object[]{day(-13)});
        db.close();
        // Re-arms every reminder from the edited data; this is how the ovulation alarm is
        // replaced.
        NotificationAlarmReceiver.registAlarmNotificationAll(app);
        // With a start 13 days ago and a 28-day cycle, the next period is in 15 days and ovulation
        // in 1, so the reminder would be 2 days ago. The next ovulation is 42 - 13 = 29 days
        // ahead, which puts the reminder 3 days before it at day 26.
        assertEquals(List.of(at(day(26))), hairanAlarms());

        // Turning the switch off clears the stored flag straight away, without a dialog.
        seiri.setChecked(false);
        assertFalse(NotificationSeiri.isNotification(app));

        // the permission that the reminders ask for on SDK 33 and later is declared
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void backingOutOfThePeriodReminderDaysLeavesItOff() {
        SettingNotificationActivity notification = Robolectric.buildActivity(SettingNotificationActivity.class,
                SettingNotificationActivity.createIntent(app)).setup().get();
        Switch seiri = notification.findViewById(R.id.setting_notification_switch_seiri);
        seiri.setChecked(true);
        // Cancels the days dialog without choosing, so the switch must fall back to off.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(seiri.isChecked());
        assertFalse(NotificationSeiri.isNotification(app));
    }

    /** The ovulation reminder's message dialog, still open when the screen is recreated, saves the ovulation message. */
    @Test
    public void theMessageDialogEditsItsOwnReminderAfterTheScreenIsRecreated() throws Exception {
        // Keeps the controller so that recreate() can rebuild the activity while the message
        // dialog is open.
        ActivityController<SettingNotificationActivity> notification = Robolectric.buildActivity(SettingNotificationActivity.class,
                SettingNotificationActivity.createIntent(app)).setup();
        ((Switch) notification.get().findViewById(R.id.setting_notification_switch_hairan)).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Recreation destroys the activity and restores the dialog fragment under the same tag.
        // The idle lets the restored fragment be shown.
        notification.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) notification.get().getSupportFragmentManager().findFragmentByTag("NotifyMessageEditDialog");
        ((EditText) edit.getView().findViewById(R.id.edittext_message)).setText("Ovulation soon");
        edit.getView().findViewById(R.id.btn_complete).performClick();
        // The text is stored for the ovulation reminder, and the period reminder's message keeps
        // the caller's default.
        assertEquals("Ovulation soon", NotificationHairan.getNotificationMessage(app, ""));
        assertEquals("", NotificationSeiri.getNotificationMessage(app, ""));
    }

    /** Taps a lock row, types the values into its dialog's fields in order and taps OK. */
    private static void lockDialog(SettingAppActivity settings, int row, String... values) {
        // Values fill value1 to value4 in order, so at most four can be given. Fields beyond the
        // values given stay untouched.
        settings.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] fields = {R.id.value1, R.id.value2, R.id.value3, R.id.value4};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        // The neutral button is the dialog's OK; the idle lets its handling finish before the
        // preferences are read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void appSettingsSetTheLockTheQuitQuestionAndTheStartPageAndOpenTheirPages() {
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class, SettingAppActivity.createIntent(app)).setup().get();
        // The app's own preference file, not the default shared preferences that hold the mode and
        // the login.
        SharedPreferences pref = app.getSharedPreferences(SettingAppActivity.PREFERENCE, Context.MODE_PRIVATE);

        // password lock: its question, then the lock is on
        lockDialog(settings, R.id.cooperation_true, "1234", "1234", "好きな花は", "さくら");
        assertTrue(pref.getBoolean(SettingAppActivity.PREF_KEY_LOGIN, false));
        assertEquals("1234", pref.getString(SettingAppActivity.PREF_KEY_LOGIN_PASSWORD, null));
        // The radio button shows the new lock state.
        assertTrue(((RadioButton) settings.findViewById(R.id.setting_temperature_radio_cooperation)).isChecked());

        // a change that fails its check (the two passwords differ) is given up; the saved password still turns the lock off
        lockDialog(settings, R.id.btn_setting_pass, "abcd", "abce");
        // Turning the lock off asks only for the password twice, and it must be the saved one.
        lockDialog(settings, R.id.cooperation_false, "1234", "1234");
        assertFalse(pref.getBoolean(SettingAppActivity.PREF_KEY_LOGIN, true));

        settings.findViewById(R.id.finish_false).performClick();
        assertFalse(pref.getBoolean(SettingAppActivity.PREF_KEY_FINISH_DIALOG, true));

        // the calendar's view: the month until she picks another, and the calendar opens on the one she picked
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SettingAppActivity.PREF_DEFAULT_CALENDAR_MONTH, pref.getInt(SettingAppActivity.PREF_KEY_CALENDAR, -1));
        Spinner view = settings.findViewById(R.id.setting_app_spinner_calendar);
        // Calls the listener directly, since Robolectric does not turn setSelection into a
        // selection callback here.
        view.getOnItemSelectedListener().onItemSelected(view, null, 1, 1);
        settings.findViewById(R.id.global_menu_calendar).performClick();
        // Builds the calendar from the intent the menu started. Its first fragment being the week
        // view shows what position 1 stored.
        DiaryBaseActivity calendar = Robolectric.buildActivity(DiaryBaseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(calendar.getSupportFragmentManager().getFragments().get(0) instanceof DiaryWeekFragment);

        Spinner start = settings.findViewById(R.id.setting_app_spinner_default_activity);
        // Position 1 of the start-page spinner is stored as PREF_DEFAULT_ACTIVITY_TAION.
        start.getOnItemSelectedListener().onItemSelected(start, null, 1, 1);
        assertEquals(SettingAppActivity.PREF_DEFAULT_ACTIVITY_TAION, pref.getInt(SettingAppActivity.PREF_KEY_DEFAULT_ACTIVITY, -1));

        // Parallel arrays: each row at index i must start the page at the same index.
        int[] rows = {R.id.setting_app_icon_store, R.id.option_ad, R.id.com_menu_1, R.id.com_menu_2, R.id.com_menu_3, R.id.com_menu_6};
        Class<?>[] pages = {IconStoreActivity.class, MenuGuideActivity.class, MenuAboutActivity.class, MenuFaqActivity.class,
                MenuSuperviserActivity.class, MenuInquiryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), started(shadowOf(settings).getNextStartedActivity()));
        }
    }

    @Test
    public void theAppIsRecommendedByLineTwitterAndFacebook() {
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class, SettingAppActivity.createIntent(app)).setup().get();
        settings.findViewById(R.id.setting_app_recommend_line).performClick();
        Intent line = shadowOf(settings).getNextStartedActivity();
        // An implicit intent; only its URI scheme and path are checked, not the text it carries.
        assertTrue(line.getData().toString().startsWith("line://msg/text/"));

        // no Twitter sign-in yet: the sign-in screen opens; without a network its OAuth request fails and it closes
        settings.findViewById(R.id.setting_app_recommend_twitter).performClick();
        Intent twitter = nextStarted(settings);
        assertEquals(TwitterAuthActivity.class.getName(), started(twitter));
        TwitterAuthActivity auth = Robolectric.buildActivity(TwitterAuthActivity.class, twitter).setup().get();
        // Waits for the sign-in screen to finish after its request fails.
        waitFor(auth::isFinishing);

        // the Facebook sign-in is cancelled: nothing is posted and no error shows
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.setting_app_recommend_facebook).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theModeSwitchAsksForConfirmationAndChangesTheMode() {
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class, SettingAppActivity.createIntent(app)).setup().get();
        Spinner mode = settings.findViewById(R.id.setting_app_spinner_mode);
        // Position 2 asks for pregnancy mode, and a confirmation screen opens with
        // "mode_pregnancy" as its extra.
        mode.getOnItemSelectedListener().onItemSelected(mode, null, 2, 2);
        Intent confirm = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingNormalModeActivity.class.getName(), started(confirm));
        assertEquals("mode_pregnancy", confirm.getStringExtra(SettingNormalModeActivity.EXTRAS_CHANGE_MODE));
        SettingNormalModeActivity change = Robolectric.buildActivity(SettingNormalModeActivity.class, confirm).setup().get();
        // Only the confirmation screen's change button writes the mode.
        change.findViewById(R.id.setting_normal_mode_btn_change).performClick();
        assertEquals("mode_pregnancy", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
        assertEquals(SeiriMainActivity.class.getName(), started(shadowOf(change).getNextStartedActivity()));

        // no cycle: the calendar becomes the main screen
        mode.getOnItemSelectedListener().onItemSelected(mode, null, 3, 3);
        confirm = shadowOf(settings).getNextStartedActivity();
        change = Robolectric.buildActivity(SettingNormalModeActivity.class, confirm).setup().get();
        change.findViewById(R.id.setting_normal_mode_btn_change).performClick();
        assertEquals("mode_no_cycle", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
        assertEquals(DiaryBaseActivity.class.getName(), started(shadowOf(change).getNextStartedActivity()));

        // maternity mode goes to the maternity registration
        mode.getOnItemSelectedListener().onItemSelected(mode, null, 1, 1);
        assertEquals(MaternityRegistBabyActivity.class.getName(), started(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void periodsAreResetOnlyWhenTheModeChanges() {
        // from normal mode, where "delete maternity data" has no pregnancy to delete
        MaternityTestSupport.normalMode(app);
        periods(day(-30));
        // The confirmation screen is opened with its extra set directly, instead of through the
        // mode spinner.
        SettingNormalModeActivity change = Robolectric.buildActivity(SettingNormalModeActivity.class, new Intent(app, SettingNormalModeActivity.class)
                .putExtra(SettingNormalModeActivity.EXTRAS_CHANGE_MODE, "mode_pregnancy")).setup().get();
        // Both reset and delete are chosen. With delete chosen, the change button asks in a dialog
        // first, and Cancel leaves the periods in place.
        change.findViewById(R.id.setting_normal_mode_radio_reset_data).performClick();
        change.findViewById(R.id.setting_normal_mode_radio_delete_data).performClick();
        change.findViewById(R.id.setting_normal_mode_btn_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Cancel
        assertNotNull(new SeiriManager(app).getLastSeiriDate());

        // The second try is confirmed. The screen finishes only after the change is done, so the
        // test waits for that.
        change.findViewById(R.id.setting_normal_mode_btn_change).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // OK
        waitFor(change::isFinishing);
        assertEquals("mode_pregnancy", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
        assertNull(new SeiriManager(app).getLastSeiriDate());

        // keeping the maternity data asks nothing: the mode changes and the periods are reset at once
        periods(day(-20));
        change = Robolectric.buildActivity(SettingNormalModeActivity.class, new Intent(app, SettingNormalModeActivity.class)
                .putExtra(SettingNormalModeActivity.EXTRAS_CHANGE_MODE, "mode_normal")).setup().get();
        // Only reset is chosen, so the change button asks nothing and the periods are cleared at
        // once.
        change.findViewById(R.id.setting_normal_mode_radio_reset_data).performClick();
        change.findViewById(R.id.setting_normal_mode_btn_change).performClick();
        assertEquals("mode_normal", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
        assertNull(new SeiriManager(app).getLastSeiriDate());
    }

    @Test
    public void choosingALanguageReopensTheSettingsInIt() {
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class, SettingAppActivity.createIntent(app)).setup().get();
        Spinner language = settings.findViewById(R.id.setting_app_spinner_language);
        language.getOnItemSelectedListener().onItemSelected(language, null, 0, 0); // the first call only loads
        language.getOnItemSelectedListener().onItemSelected(language, null, 2, 2); // English
        // Spinner position 2 is stored as 3 in the language preference.
        assertEquals(3, app.getSharedPreferences(SettingAppActivity.PREFERENCE, Context.MODE_PRIVATE)
                .getInt(SettingAppActivity.PREF_KEY_LOCALIZE_SELECTED_LANG, -1));
        assertEquals(SettingActivity.class.getName(), started(shadowOf(settings).getNextStartedActivity()));
        // The app settings finish and start the settings screen again.
        assertTrue(settings.isFinishing());
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class, SettingActivity.createIntent(app)).setup().get();
        // The reopened screen's resources use the chosen language.
        assertEquals("en", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The reopened settings open the app settings page at once, which returns her to where she
        // chose the language.
        assertEquals(SettingAppActivity.class.getName(), started(shadowOf(reopened).getNextStartedActivity()));
    }
}
