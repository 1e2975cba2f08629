/*
 * Drives the backup screens as a user would, by clicking menu rows and buttons, and checks that a
 * server backup brings the calendar and maternity data back after the database file and
 * preferences are wiped. Each restore test seeds rows, backs up through the write screen, and
 * reads the passcode from the BACKUP_DIR extra of the next started intent. It then deletes the
 * database and clears the preferences, restores through the read screen, and compares what it
 * reads back. The fields app and helpers such as http, waitFor and nextStarted are inherited from
 * ServerTests. Each step pops the intents its clicks queue, in order.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationSeiri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup to the app's server and restore, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends ServerTests {
    /**
     * The expected limit text is formatted with the same string resource and the application's
     * GetLimitSaveRestore value, so the test holds whatever that limit is.
     */
    @Test
    public void backupMenuShowsTheLimitAndOpensItsScreens() {
        MenuBackupActivity menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        assertEquals(app.getString(R.string.backup_limit, ((Application) app).GetLimitSaveRestore()),
                ((TextView) menu.findViewById(R.id.menu_backup_txt_limit)).getText().toString());
        int[] rows = {R.id.backup_write_server, R.id.backup_read_server, R.id.backup_attention};
        Class<?>[] screens = {MenuBackupWriteServerActivity.class, MenuBackupReadServerActivity.class, MenuBackupAttentionActivity.class};
        // rows[i] and screens[i] pair a clickable row with the class it must start, so the two
        // arrays must stay the same length. getNextStartedActivity removes the intent it returns,
        // so each click's intent is read before the next click.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        MenuBackupAttentionActivity attention = Robolectric.buildActivity(MenuBackupAttentionActivity.class,
                MenuBackupAttentionActivity.createIntent(app)).setup().get();
        assertEquals(app.getString(R.string.menu_backup_attention_activity_title),
                ((TextView) attention.findViewById(R.id.str_title_main)).getText().toString());
    }

    @Test
    public void aBackupRestoresEveryRecordOnAFreshInstallAndAWrongPasscodeIsRefused() {
        // The middle row has an empty last field, so the round trip must keep empty strings as
        // well as set values. records() sorts by date, so the order of inserts does not matter.
        record("2026-11-01", "36.40", "1");
        record("2026-11-15", "36.90", "");
        record("2026-11-29", "36.35", "1");
        List<String> before = records();

        MenuBackupActivity menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_write_server).performClick();
        MenuBackupWriteServerActivity write = Robolectric.buildActivity(MenuBackupWriteServerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        write.findViewById(R.id.button_ok).performClick();
        Intent fix = nextStarted(write);
        assertEquals(MenuBackupFixActivity.class.getName(), fix.getComponent().getClassName());
        // The write screen's OK starts the fix screen and passes the passcode in BACKUP_DIR. It
        // must be 1 to 11 characters long, and the fix screen must show it unchanged in its
        // passcode field.
        String passcode = fix.getStringExtra("BACKUP_DIR");
        assertTrue(passcode.length() > 0 && passcode.length() < 12);
        MenuBackupFixActivity shown = Robolectric.buildActivity(MenuBackupFixActivity.class, fix).setup().get();
        assertEquals(passcode, ((EditText) shown.findViewById(R.id.passcode)).getText().toString());

        // a fresh install: no database, no settings
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        // Deleting the database file and clearing the default preferences together make the fresh
        // install. records() then reopens the database through DbHelper and must find an empty
        // table.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertEquals(0, records().size());

        menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_read_server).performClick();
        MenuBackupReadServerActivity read = Robolectric.buildActivity(MenuBackupReadServerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) read.findViewById(R.id.edittext_passcode)).setText("x" + passcode);
        // A passcode with an "x" in front must be refused. waitFor polls until the alert shows the
        // error_2 message, and then no row may have been restored.
        read.findViewById(R.id.button_ok).performClick();
        waitFor(() -> app.getString(R.string.menu_backup_4_error_2).equals(ServerTests.alertMessage()));
        assertEquals(0, records().size());

        ((EditText) read.findViewById(R.id.edittext_passcode)).setText(passcode);
        // With the correct passcode, the read screen starts the same fix class with caller code 4.
        // getIntExtra defaults to 0, so a missing extra also fails. Every row must then equal the
        // list taken before the backup.
        read.findViewById(R.id.button_ok).performClick();
        Intent done = nextStarted(read);
        assertEquals(MenuBackupFixActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(4, done.getIntExtra("BACKUP_FIX_CALLER", 0));
        assertEquals(before, records());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ja")
    public void autoBackupGetsAnIdAndTheAppUploadsWhenItsLastScreenCloses() throws Exception {
        ActivityController<MenuBackupActivity> menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup();
        // Runs with the ja qualifier; in that configuration the auto-backup row must be visible
        // and clickable.
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.backup_write_auto).getVisibility());
        menu.get().findViewById(R.id.backup_write_auto).performClick();
        MenuBackupWriteAutoActivity auto = Robolectric.buildActivity(MenuBackupWriteAutoActivity.class,
                shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        // Ticking auto mode opens a confirm dialog. Its OK starts the fix screen with caller 5,
        // turns auto backup on, and stores a 16-character ID under PREF_INDEFINITY_PASSCODE. The
        // auto screen shows that ID through the backup_id format.
        auto.findViewById(R.id.backup_write_auto_check_auto_mode).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_ok).performClick();
        Intent fix = nextStarted(auto);
        assertEquals(5, fix.getIntExtra("BACKUP_FIX_CALLER", 0));
        assertTrue(new BackupManager(app).isBackupAuto());
        String id = PreferenceManager.getDefaultSharedPreferences(app).getString(BackupManager.PREF_INDEFINITY_PASSCODE, "");
        assertEquals(16, id.length());
        assertEquals(app.getString(R.string.backup_id, id),
                ((TextView) auto.findViewById(R.id.backup_write_auto_id)).getText().toString());

        // a logged-in user who chose her data (the account pages register her on the server)
        JSONObject user = new JSONObject(http("POST", "woman/api/user/regist", "{\"mail\":\"hanako\"}", null));
        // The server registration returns a token. The preferences get the user id, that token and
        // a token limit 86400000 ms (24 hours) ahead. The config flag for data chosen after login
        // is set before the close that should upload.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        pref.edit().putString("rhythmID", "hanako").putString("regist_token", user.getString("token"))
                .putLong("regist_token_limit", System.currentTimeMillis() + 86400000L).commit();
        Config.getInstance().setIsDataSelectedAfterLogin(true);
        // Adds a row after auto mode is on, so the upload has data written after enabling.
        record("2026-12-01", "36.55", "");

        // the last screen closes
        menu.pause().stop().destroy();
        // Destroying the menu controller's activity is the close that triggers the upload. waitFor
        // polls until PREF_LAST_AUTO_BACKUP holds a time, and the data the server then returns
        // must carry the Android-v5 datatype tag.
        waitFor(() -> pref.getLong(Application.PREF_LAST_AUTO_BACKUP, 0) > 0);
        String uploaded = http("POST", "woman/api/user/data/load", "", user.getString("token"));
        assertTrue(uploaded.contains("<datatype>Android-v5</datatype>"));

        // within 12 hours of that backup, closing the last screen again uploads nothing
        record("2026-12-02", "36.60", "");
        // A fresh menu is opened and fully closed after a new row. The half-second sleep and the
        // main-looper idle give any upload the chance to run before the server's data is compared,
        // unchanged, with the first upload.
        Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(uploaded, http("POST", "woman/api/user/data/load", "", user.getString("token")));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ja")
    public void changingTheAutoBackupIdGivesANewIdThatRestoresAndTheOldOneNoLonger() {
        record("2026-11-03", "36.45", "1");
        List<String> before = records();
        MenuBackupActivity menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_write_auto).performClick();
        MenuBackupWriteAutoActivity auto = Robolectric.buildActivity(MenuBackupWriteAutoActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        auto.findViewById(R.id.backup_write_auto_check_auto_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Consumes the fix intent from enabling auto mode, so the next nextStarted call sees the
        // one started by changing the ID.
        nextStarted(auto);
        String id = PreferenceManager.getDefaultSharedPreferences(app).getString(BackupManager.PREF_INDEFINITY_PASSCODE, "");
        assertEquals(16, id.length());

        auto.findViewById(R.id.backup_write_auto_change_id).performClick();
        Intent fix = nextStarted(auto);
        // change_id starts the fix screen with caller 6 and a new ID in BACKUP_DIR. The ID must
        // differ from the first one, and the auto screen must show it at once.
        assertEquals(6, fix.getIntExtra("BACKUP_FIX_CALLER", 0));
        String newId = fix.getStringExtra("BACKUP_DIR");
        assertNotEquals(id, newId);
        assertEquals(app.getString(R.string.backup_id, newId),
                ((TextView) auto.findViewById(R.id.backup_write_auto_id)).getText().toString());

        // on a fresh install the old ID restores nothing, the new one her records
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        // After the wipe, the first ID must get the error_2 alert and restore no row. The new ID
        // must reach the fix screen and restore exactly the rows taken before.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_read_server).performClick();
        MenuBackupReadServerActivity read = Robolectric.buildActivity(MenuBackupReadServerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) read.findViewById(R.id.edittext_passcode)).setText(id);
        read.findViewById(R.id.button_ok).performClick();
        waitFor(() -> app.getString(R.string.menu_backup_4_error_2).equals(ServerTests.alertMessage()));
        assertEquals(0, records().size());
        ((EditText) read.findViewById(R.id.edittext_passcode)).setText(newId);
        read.findViewById(R.id.button_ok).performClick();
        assertEquals(MenuBackupFixActivity.class.getName(), nextStarted(read).getComponent().getClassName());
        assertEquals(before, records());
    }

    /** A checkup kept from her last pregnancy comes back when she restores on a new phone where she has already registered her pregnancy. */
    @Test
    public void aRestoreWhileInMaternityModeKeepsTheBackedUpChildsRecords() {
        // registerPregnancy returns the child id. The checkup is dated by
        // MaternityTestSupport.day(-3) and tied to that id, and maternity mode is ended before the
        // backup.
        long kept = MaternityTestSupport.registerPregnancy(app, "Aoi", 100);
        MaternityManager maternity = new MaternityManager(app);
        DbMaternityMedicalManager.Data checkup = new DbMaternityMedicalManager.Data(MaternityTestSupport.day(-3));
        checkup.maternityChildId = kept;
        maternity.getDbMaternityMedicalManager().insert(checkup);
        maternity.finishMaternityMode(false);
        String passcode = backUp();

        // a new phone: she registers this pregnancy first, then restores
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("maternity", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        // On the wiped install, the first pregnancy registered gets the same child id as the
        // backed-up one, as the assert requires. The restore must still leave exactly one checkup
        // under that id.
        assertEquals(kept, MaternityTestSupport.registerPregnancy(app, "Sora", 30));
        restore(passcode);
        assertEquals(1, new MaternityManager(app).getDbMaternityMedicalManager().getChildIdDatas(kept).size());
    }

    /** Her current pregnancy of the backup is the one the maternity screens show after the restore, not the one she had registered before it. */
    @Test
    public void aRestoredPregnancyIsTheOneTheMaternityScreensShow() {
        // The backup holds an ended pregnancy and a current one. On the wiped install a third is
        // registered before the restore. The settings screen must then show the backup's current
        // baby name, not the one registered after the wipe.
        MaternityTestSupport.registerPregnancy(app, "Aoi", 100);
        new MaternityManager(app).finishMaternityMode(false);
        MaternityTestSupport.registerPregnancy(app, "Sora", 30);
        String passcode = backUp();

        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("maternity", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        MaternityTestSupport.registerPregnancy(app, "Hana", 20);
        restore(passcode);
        MaternitySettingActivity settings = Robolectric.buildActivity(MaternitySettingActivity.class).setup().get();
        assertEquals("Sora", MaternityTestSupport.text(settings, R.id.maternity_setting_input_baby_name));
    }

    /** After restoring a backup that keeps an ended pregnancy, a new pregnancy is a pregnancy of its own, not a twin of the kept child. */
    @Test
    public void aPregnancyRegisteredAfterARestoreIsNotJoinedToTheKeptOne() {
        // The backup holds only an ended pregnancy. A pregnancy registered after the restore must
        // be the sole entry of getCurrentMaternityChildListV5, not listed alongside the restored
        // child.
        MaternityTestSupport.registerPregnancy(app, "Aoi", 100);
        new MaternityManager(app).finishMaternityMode(false);
        String passcode = backUp();

        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        app.getSharedPreferences("maternity", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        restore(passcode);
        MaternityTestSupport.registerPregnancy(app, "Sora", 30);
        assertEquals(1, new MaternityManager(app).getCurrentMaternityChildListV5().size());
    }

    /** On a new phone she turns the period reminder on, then restores: the reminder is armed from the restored periods. */
    @Test
    public void aRestoreArmsTheRemindersForTheRestoredData() {
        // The %tF format turns the Calendar from day(-20) into a yyyy-MM-dd string, the form
        // record() takes for date_target. The "1" fills the last field.
        record(String.format("%tF", MaternityTestSupport.day(-20)), "", "1");
        String passcode = backUp();

        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // On the wiped install, the reminder days are set and the alarm is registered before any
        // data exists. The restore is then expected to arm an alarm from the restored row.
        NotificationSeiri.setNotificationDays(app, NotificationSeiri.NOTIFICATION_DAYS_PATTERN_1);
        NotificationSeiri.registAlarmNotification(app);
        restore(passcode);
        List<String> armed = new ArrayList<>();
        // shadowOf on each alarm's PendingIntent recovers the intent it wraps. The list of target
        // class names is also the assert's failure message.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(armed.toString(), armed.contains(NotificationSeiri.class.getName()));
    }

    /** Backs up through the menu and returns the passcode shown. */
    private String backUp() {
        MenuBackupActivity menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_write_server).performClick();
        MenuBackupWriteServerActivity write = Robolectric.buildActivity(MenuBackupWriteServerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        write.findViewById(R.id.button_ok).performClick();
        // The fix intent's BACKUP_DIR extra is the passcode that restore() takes.
        return nextStarted(write).getStringExtra("BACKUP_DIR");
    }

    /** Restores through the menu with the passcode and waits for the done screen. */
    private void restore(String passcode) {
        MenuBackupActivity menu = Robolectric.buildActivity(MenuBackupActivity.class, MenuBackupActivity.createIntent(app)).setup().get();
        menu.findViewById(R.id.backup_read_server).performClick();
        MenuBackupReadServerActivity read = Robolectric.buildActivity(MenuBackupReadServerActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) read.findViewById(R.id.edittext_passcode)).setText(passcode);
        read.findViewById(R.id.button_ok).performClick();
        // Only a successful restore is expected to start the fix screen. The refused-passcode
        // cases above instead wait for an alert.
        assertEquals(MenuBackupFixActivity.class.getName(), nextStarted(read).getComponent().getClassName());
    }

    /**
     * Writes one calendar row through DbCalenderManager.set_data on a writable DbHelper database.
     * The three strings fill the same columns that records() reads back.
     */
    private void record(String date, String taion, String seiri) {
        DataCalender data = new DataCalender();
        data.date_target = date;
        data.str_taion = taion;
        data.str_seiri_date = seiri;
        DbCalenderManager manager = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        manager.set_data(data);
        manager.close();
    }

    /**
     * Reads every calendar row sorted by date_target, each as its three columns joined by single
     * spaces. A NULL column appears as "null" through string concatenation.
     */
    private List<String> records() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DbHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT date_target, str_taion, str_seiri_date FROM tbl_calender ORDER BY date_target", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
        // The cursor is already closed by the try-with-resources block, so only the database is
        // closed here.
        db.close();
        return rows;
    }
}
