/*
 * Drives the basal thermometer screens under Robolectric. BT_commLib.receive feeds in a device id,
 * reading offsets and temperatures, and the tests follow which activities start and what reaches
 * BasalBodyTemperature and the calendar database. BT_commLib and BasalBodyTemperature hold static
 * state that outlives a test, so setUp stops the library and clears its pending input. Each test
 * that needs a paired device stores the id itself. Results that arrive through the library are
 * awaited by idling the main looper in a loop, and read time-outs are reached with idleFor.
 */
package jp.torlalor.sp.diary_free;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.selletor.basalthermometer.BT_commLib;
import jp.co.selletor.basalthermometer.BT_commLibException;
import jp.co.selletor.basalthermometer.BT_event;
import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing, reading and the settings of the basal thermometer, over the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Pairing and reading need the microphone, so the permission is granted up front; the one
        // test that must start without it denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Input left over from a test that ended early would otherwise reach the next screen that
        // reads.
        BT_commLib.clearPending();
        try {
            // stopSys throws when the library was never started, which is the usual case, so the
            // exception is ignored.
            BT_commLib.stopSys();
        } catch (BT_commLibException e) {
            // not started
        }
    }

    @After
    public void tearDown() {
        // Cleared again so that input a failing test never consumed cannot reach the next test.
        BT_commLib.clearPending();
    }

    /** Waits (the library and its poll timer run on their own threads) for the next started activity. */
    private Intent waitForNextActivity() throws InterruptedException {
        // Makes 60 tries with 100 ms sleeps, about six seconds in all. Each pass idles the main
        // looper first, so callbacks posted there can run and start the activity.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // Returning null after the last try lets callers assert on it with a message.
        return null;
    }

    @Test
    public void pairingRegistersTheDeviceIdTheDeviceReports() throws Exception {
        // With no device id stored, the hub's body temperature button starts the first wizard
        // screen; once paired, the same button starts the record screen.
        DeviceCooperationActivity hub = Robolectric.buildActivity(DeviceCooperationActivity.class).setup().get();
        hub.findViewById(R.id.body_temperature_button).performClick();
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(BodyTemperatureInitialSettingFirstActivity.class.getName(), first.getComponent().getClassName());

        BodyTemperatureInitialSettingFirstActivity firstScreen =
                Robolectric.buildActivity(BodyTemperatureInitialSettingFirstActivity.class, first).setup().get();
        firstScreen.findViewById(R.id.start_registering_button).performClick();
        Intent second = shadowOf(app).getNextStartedActivity();
        assertEquals(BodyTemperatureInitialSettingSecondActivity.class.getName(), second.getComponent().getClassName());

        // setup runs the second screen through resume, and the isReceiving check below makes sure
        // it is listening before the reading is sent.
        ActivityController<BodyTemperatureInitialSettingSecondActivity> pairing =
                Robolectric.buildActivity(BodyTemperatureInitialSettingSecondActivity.class, second).setup();
        assertTrue(BT_commLib.isReceiving());
        // the device sends its id with its readings
        BT_commLib.receive(4711L, new long[]{60}, new float[]{36.40f});
        // The next screen is started from the library's result, so it is awaited rather than read
        // at once.
        Intent third = waitForNextActivity();
        assertNotNull("the wizard goes on once the device answered", third);
        assertEquals(BodyTemperatureInitialSettingThirdActivity.class.getName(), third.getComponent().getClassName());
        // The id 4711 given to receive is the one stored, and storing it also marks the app as
        // cooperating.
        assertEquals(4711L, BasalBodyTemperature.deviceId());
        assertTrue(BasalBodyTemperature.isCooperation());
        // The pairing screen is taken through to destroy, as leaving it would do, before the hub
        // button is pressed a second time.
        pairing.pause().stop().destroy();

        // now paired: the hub opens the record screen
        hub.findViewById(R.id.body_temperature_button).performClick();
        assertEquals(BodyTemperatureRecordActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pairingRightAfterSheAllowsTheMicrophoneEndsWithoutAFailure() throws Exception {
        // Starting without the permission makes the screen ask for it during setup.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<BodyTemperatureInitialSettingSecondActivity> pairing =
                Robolectric.buildActivity(BodyTemperatureInitialSettingSecondActivity.class).setup();
        // she allows it in the system's question, which covered the screen
        shadowOf(app).getNextStartedActivity();
        // The steps run in the device's order: the question pauses the screen, the grant and its
        // result arrive while it is paused, and then the screen resumes.
        pairing.pause();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pairing.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        pairing.resume();
        BT_commLib.receive(4711L, new long[]{60}, new float[]{36.40f});
        Intent third = waitForNextActivity();
        assertEquals(BodyTemperatureInitialSettingThirdActivity.class.getName(), third.getComponent().getClassName());
        // 31 s passes the 30 s read time-out named in the other tests. No dialog means that
        // time-out did not report a failure after pairing had succeeded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void readTemperaturesAreSavedAsTheDaysTemperatures() throws Exception {
        // A stored id marks the thermometer as paired, which the record screen needs before it
        // reads.
        BasalBodyTemperature.setDeviceId(4711L);
        ActivityController<BodyTemperatureRecordActivity> record =
                Robolectric.buildActivity(BodyTemperatureRecordActivity.class).setup();
        // yesterday 36.40 (a saved 36.20 exists for that day) and today 36.55
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Day keys are built from the device clock in the yyyy-MM-dd form the calendar table uses,
        // so the test holds on any run date.
        String yesterdayText = android.text.format.DateFormat.format("yyyy-MM-dd", yesterday).toString();
        String todayText = android.text.format.DateFormat.format("yyyy-MM-dd", Calendar.getInstance()).toString();
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        DataCalender saved = new DataCalender();
        saved.date_target = yesterdayText;
        saved.str_taion = "36.2";
        db.set_data(saved);
        db.close();

        // The offsets 24*3600 and 10 go with 36.40 and 36.55, the readings the comment above puts
        // on yesterday and today.
        BT_commLib.receive(4711L, new long[]{24 * 3600, 10}, new float[]{36.40f, 36.55f});
        Intent input = waitForNextActivity();
        assertNotNull(input);
        assertEquals(BodyTemperatureRecordInputActivity.class.getName(), input.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<BasalBodyTemperature.TemperatureSet> list = (ArrayList<BasalBodyTemperature.TemperatureSet>)
                input.getSerializableExtra(BodyTemperatureRecordInputActivity.EXTRA_TEMPERATURE_RECORD_LIST);
        // There is one set per day. The second set is yesterday's and carries the 36.2 already
        // saved for it.
        assertEquals(2, list.size());
        assertEquals(36.2f, list.get(1).getExistsTemperature(), 0.001f);
        // Paused, as moving on to the input screen would do.
        record.pause();

        BodyTemperatureRecordInputActivity inputScreen =
                Robolectric.buildActivity(BodyTemperatureRecordInputActivity.class, input).setup().get();
        inputScreen.findViewById(R.id.record_save_button).performClick();
        // yesterday already has a value: the overwrite is confirmed first
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the overwrite goes on to save. The idle runs what the click posted before the
        // database is read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        db = new DbCalenderManager(new DbHelper(app).getReadableDatabase());
        // Today's value keeps its two decimals, 36.55. Yesterday's 36.40 is stored as 36.4 and
        // replaces the earlier 36.2.
        assertEquals("36.55", db.getData(todayText).str_taion);
        assertEquals("36.4", db.getData(yesterdayText).str_taion);
        db.close();
        // After saving, the input screen goes on to the calendar screen.
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(DiaryBaseActivity.class.getName(), calendar.getComponent().getClassName());
    }

    @Test
    public void aReadStartedAgainOutlivesTheEarlierReadsTimeOut() throws Exception {
        BasalBodyTemperature.setDeviceId(4711L);
        ActivityController<BodyTemperatureRecordActivity> record =
                Robolectric.buildActivity(BodyTemperatureRecordActivity.class).setup();
        // she looks at another screen for a while and comes back: the read starts again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        record.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        record.resume();
        // the first read's time-out (30 s after it began) leaves the new read listening
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(BT_commLib.isReceiving());
        BT_commLib.receive(4711L, new long[]{10}, new float[]{36.55f});
        Intent input = waitForNextActivity();
        assertNotNull(input);
        assertEquals(BodyTemperatureRecordInputActivity.class.getName(), input.getComponent().getClassName());
    }

    @Test
    public void aFailedReadEndsInTheTransferRetryDialog() throws Exception {
        BasalBodyTemperature.setDeviceId(4711L);
        Robolectric.buildActivity(BodyTemperatureRecordActivity.class).setup();
        // An event without temperatures arrives, so with nothing read, 31 s of idling passes the
        // 30 s time-out.
        BT_commLib.receive(new BT_event((byte) 1, false));
        // no reading arrives: the read times out after 30 s
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The retry dialog is recognised by its message text, read from the platform's message
        // view.
        assertEquals(app.getString(R.string.confirm_temperature_transfer_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void settingsShowTheLinkUnregisterAndOpenHelp() {
        BasalBodyTemperature.setDeviceId(4711L);
        SettingBasalBodyTemperatureActivity settings =
                Robolectric.buildActivity(SettingBasalBodyTemperatureActivity.class).setup().get();
        // With a stored id, the cooperation choice shows as checked and shows the supported
        // machine's label.
        assertTrue(((RadioButton) settings.findViewById(R.id.setting_temperature_radio_cooperation)).isChecked());
        assertEquals(app.getString(R.string.support_basal_thermometers_machine),
                ((TextView) settings.findViewById(R.id.setting_temperature_cooperation)).getText().toString());

        // Unregistering clears the id and writes false to the cooperation preference. Reading with
        // true as the default makes the check fail if nothing was written.
        settings.findViewById(R.id.cooperation_false).performClick();
        assertFalse(BasalBodyTemperature.existsDeviceId());
        assertTrue(((RadioButton) settings.findViewById(R.id.setting_temperature_radio_no_cooperation)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(BasalBodyTemperature.PREF_IS_COOPERATION, true));

        // Help opens the web view screen by class name and passes its page as a string extra.
        settings.findViewById(R.id.basal_body_temperature_help).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.torlalor.sp.diary_free.WebViewActivity", help.getComponent().getClassName());
        assertEquals("https://app-help.example/web/tdk/help.php", help.getStringExtra("extras_key_force_load_url"));
    }

    @Test
    public void settingsShowTheLinkOnceThePairingTheyStartedEnds() {
        ActivityController<SettingBasalBodyTemperatureActivity> settings =
                Robolectric.buildActivity(SettingBasalBodyTemperatureActivity.class).setup();
        // Choosing cooperation while unpaired starts the pairing wizard at its first screen.
        settings.get().findViewById(R.id.cooperation_true).performClick();
        assertEquals(BodyTemperatureInitialSettingFirstActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.pause().stop();
        // the wizard pairs the device (see pairingRegistersTheDeviceIdTheDeviceReports) and she comes back
        BasalBodyTemperature.setDeviceId(4711L);
        // Coming back runs restart, start and resume, and the label must reflect the id stored in
        // the meantime.
        settings.restart().start().resume();
        assertEquals(app.getString(R.string.support_basal_thermometers_machine),
                ((TextView) settings.get().findViewById(R.id.setting_temperature_cooperation)).getText().toString());
    }
}
