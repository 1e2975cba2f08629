/*
 * Drives the period screens as a user would: clicking rows, answering the date and number picker
 * dialogs and pressing save. It then reads back the calendar database, on-screen labels, started
 * intents, scheduled alarms and posted notifications. setUp puts the static tutorial phase at its
 * end and marks the tutorial done, so screens open without the overlay unless a test resets them,
 * as the tutorial test does. Periods are either written straight to the database with savePeriod
 * or entered through SeiriEditActivity. Dates are compared in three text forms: the yyyy-MM-dd
 * database key, the slashed list form and the month-day-weekday label. All days count from today
 * at local midnight, so expected values move with the run date.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.NotificationSeiri;
import jp.co.welnolio.rhythm_diary.lib.NotificationSeiriEnd;
import jp.co.welnolio.rhythm_diary.lib.PopupDialogActivity;
import jp.co.welnolio.rhythm_diary.lib.StartupReceiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the period screens, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class PeriodJobsTest {

    /**
     * The application context, set before each test; the database, preferences and resources are
     * all reached through it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tutorial phase is a static field written by reflection, so it is set here explicitly
        // rather than left to whatever value it holds.
        setTutorialPhase(BaseActivity.TutorialPhase.End.ordinal());
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(app).edit();
        ed.putBoolean(BaseActivity.PREF_TUTORIAL_END, true);
        // The mode defaults to normal only when absent, so a mode already stored is kept.
        if (!PreferenceManager.getDefaultSharedPreferences(app).contains("mode")) {
            ed.putString("mode", "mode_normal");
        }
        // commit writes synchronously, so the screens built afterward read these values.
        ed.commit();
    }

    /** New user, no data: set-up through the pickers, then the predictions and the phase explanation. */
    @Test
    public void firstRunSetupShowsPredictions() {
        // With no period saved, the main screen sends the user straight to the edit screen and
        // finishes itself.
        Activity main = Robolectric.buildActivity(SeiriMainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SeiriEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        FragmentActivity edit = Robolectric.buildActivity(SeiriEditActivity.class, next).setup().get();
        Intent popup = shadowOf(edit).getNextStartedActivity();
        assertEquals(PopupDialogActivity.class.getName(), popup.getComponent().getClassName());
        // The first-run edit screen opens a popup activity whose message extra is the
        // first-install text.
        assertEquals(app.getString(R.string.first_install_message), popup.getStringExtra("message"));

        Calendar start = daysAgo(10);
        pickDate(edit, R.id.btn_seiri_start, start);
        // typeNumber fills the number dialog and presses OK; the selected-number label then shows
        // 30.
        typeNumber(edit, R.id.btn_seiri_cycle, "30");
        assertEquals("30", text(edit, R.id.text_select_number));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        // Idling the main looper runs whatever the save posted before the database and started
        // activities are read.
        shadowOf(getMainLooper()).idle();

        // The record is keyed by the start's yyyy-MM-dd key, and "1" in str_seiri_date marks it as
        // a period start.
        DataCalender saved = data(query(start));
        assertNotNull(saved);
        assertEquals("1", saved.str_seiri_date);
        // nextStarted drops other started intents until it meets one for SeiriMainActivity.
        Intent toMain = nextStarted(edit, SeiriMainActivity.class);
        assertNotNull(toMain);
        assertTrue(edit.isFinishing());   // back from the period screen's calendar does not come back here

        Activity result = Robolectric.buildActivity(SeiriMainActivity.class, toMain).setup().get();
        // Worked example: a start 10 days ago with a cycle of 30 predicts the next start 20 days
        // from today.
        Calendar expectedNext = (Calendar) start.clone();
        expectedNext.add(Calendar.DATE, 30);
        assertEquals(mdw(expectedNext), text(result, R.id.str_seiri_yosoku));
        assertEquals(mdw(start), text(result, R.id.str_zenkai_seiri));
        // The cycle label is the number followed by the day-unit string.
        assertEquals("30" + app.getString(R.string.com_between_date), text(result, R.id.str_seiri_syuki));
        assertTrue(text(result, R.id.str_hairan_yosoku).length() > 0);
        String phase = text(result, R.id.seiri_cycle_today);
        // The phase label must be one of the seiri_str_term entries; which one depends on the day
        // reached in the cycle.
        assertTrue(java.util.Arrays.asList(app.getResources().getStringArray(R.array.seiri_str_term)).contains(phase));

        result.findViewById(R.id.btn_seiri_kaisetu).performClick();
        Intent info = nextStarted(result, SeiriInfoActivity.class);
        assertNotNull(info);
        int term = info.getIntExtra("SEIRI_TERM", 0);
        // The explanation screen receives the phase as a term between 1 and 7.
        assertTrue(term >= 1 && term <= 7);
        Activity infoScreen = Robolectric.buildActivity(SeiriInfoActivity.class, info).setup().get();
        assertTrue(text(infoScreen, R.id.term).length() > 0);
    }

    /** A start date in the future is refused; an end date before its start is refused; a valid end is saved. */
    @Test
    public void recordStartAndEndWithChecks() {
        Calendar start = daysAgo(40);
        // A start 40 days ago gives the later steps an earlier period to measure against.
        savePeriod(app, start, null);

        // a new start from the calendar's day: a future date is refused with the code's message
        Intent in = new Intent(app, SeiriEditActivity.class);
        // The "day" caller opens the editor as from a calendar day; the same intent builds the
        // second editor below.
        in.putExtra("caller", "day");
        FragmentActivity edit = Robolectric.buildActivity(SeiriEditActivity.class, in).setup().get();
        // daysAgo(-3) is three days ahead, a future start.
        pickDate(edit, R.id.btn_seiri_start, daysAgo(-3));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        // The refusal is an alert whose message is error_future_message formatted with the
        // seiri_length_ng_title string, and nothing is stored for that day.
        assertEquals(app.getString(R.string.error_future_message, app.getString(R.string.seiri_length_ng_title)),
                dialogMessage());
        assertNull(data(query(daysAgo(-3))));

        // a second start 30 days after the first is saved
        FragmentActivity edit2 = Robolectric.buildActivity(SeiriEditActivity.class, in).setup().get();
        Calendar second = (Calendar) start.clone();
        // Thirty days after a start 40 days ago is 10 days ago, in the past, so this start is
        // accepted.
        second.add(Calendar.DATE, 30);
        pickDate(edit2, R.id.btn_seiri_start, second);
        edit2.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", data(query(second)).str_seiri_date);

        // the end of the first period, from the list: before its start it is refused
        Intent endIn = new Intent(app, SeiriEndEditActivity.class);
        // Month extras are 1-based while Calendar months are 0-based, hence the +1.
        endIn.putExtra("TARGET_YEAR", start.get(Calendar.YEAR));
        endIn.putExtra("TARGET_MONTH", start.get(Calendar.MONTH) + 1);
        endIn.putExtra("TARGET_DAY", start.get(Calendar.DATE));
        // original_date carries the period's database key, so the end is attached to that start.
        endIn.putExtra("original_date", query(start));
        endIn.putExtra("caller", "seiri");
        FragmentActivity end = Robolectric.buildActivity(SeiriEndEditActivity.class, endIn).setup().get();
        Calendar before = (Calendar) start.clone();
        before.add(Calendar.DATE, -2);
        // The end editor's date row uses the btn_seiri_start id.
        pickDate(end, R.id.btn_seiri_start, before);
        end.findViewById(R.id.btn_seiri_save).performClick();
        assertEquals(app.getString(R.string.seiri_end_day_regist_error), dialogMessage());
        // The rejected end leaves the end field an empty string, not null.
        assertEquals("", data(query(start)).str_seiri_end_date);

        Calendar endDay = (Calendar) start.clone();
        // A valid end five days after the start is stored in the start's record as the end day's
        // key.
        endDay.add(Calendar.DATE, 5);
        pickDate(end, R.id.btn_seiri_start, endDay);
        end.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(query(endDay), data(query(start)).str_seiri_end_date);
        assertTrue(end.isFinishing());
    }

    /** Back on the history after a period was added, it shows one list, the new one, with no old list under it. */
    @Test
    public void historyShowsOneFreshListOnReturn() {
        savePeriod(app, daysAgo(30), null);
        // The controller is kept so the list activity can be sent through its lifecycle again
        // later.
        ActivityController<SeiriListActivity> c = Robolectric.buildActivity(SeiriListActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        savePeriod(app, daysAgo(2), null);
        // Pause, stop, restart, start and resume is the path of coming back to the screen; the
        // list must be rebuilt there, not added beside the old one.
        c.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        ViewGroup area = (ViewGroup) c.get().findViewById(R.id.seiri_list_area);
        // One child under the list area shows the old list was removed.
        assertEquals(1, area.getChildCount());
        // Two saved periods give three children in view_main.
        assertEquals(3, ((ViewGroup) area.getChildAt(0).findViewById(R.id.view_main)).getChildCount());
    }

    /** The history lists each period with its cycle; the detail shows one, deletes it and the predictions follow. */
    @Test
    public void historyListsDetailDeletes() {
        // Pregnancy mode is set for this test and written synchronously before any screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_pregnancy").commit();
        Calendar first = daysAgo(60);
        Calendar second = daysAgo(30);
        savePeriod(app, first, null);
        savePeriod(app, second, daysAgo(25));

        Intent in = new Intent(app, SeiriListActivity.class);
        in.putExtra("caller", "seiri");
        FragmentActivity list = Robolectric.buildActivity(SeiriListActivity.class, in).setup().get();
        shadowOf(getMainLooper()).idle();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.view_main);
        // Two periods give three rows, and the newest period sits at index 1, not 0.
        assertEquals(3, rows.getChildCount());
        View newest = rows.getChildAt(1);
        assertEquals(slash(second), ((TextView) newest.findViewById(R.id.str_message)).getText().toString());
        // The bracketed cycle is the gap between the two starts: 60 minus 30 days ago gives 30.
        assertEquals("(30)", ((TextView) newest.findViewById(R.id.str_kikan)).getText().toString());
        assertEquals(slash(daysAgo(25)), ((TextView) newest.findViewById(R.id.str_seiri_end)).getText().toString());

        newest.findViewById(R.id.btn_detail).performClick();
        Intent detailIn = nextStarted(list, SeiriListDetailActivity.class);
        // The detail intent carries the period's start key as date_target_id.
        assertEquals(query(second), detailIn.getStringExtra("date_target_id"));
        // Back from a history opened with the "seiri" caller starts the main period screen.
        list.onBackPressed();   // back to the period screen the history was opened from
        assertNotNull(nextStarted(list, SeiriMainActivity.class));
        ActivityController<SeiriListDetailActivity> detailScreen = Robolectric.buildActivity(SeiriListDetailActivity.class, detailIn).setup();
        Activity detail = detailScreen.get();
        assertEquals(slash(second), text(detail, R.id.txt_seiri_list_detail_start));
        assertEquals(slash(daysAgo(25)), text(detail, R.id.txt_seiri_list_detail_end));

        // its end editor opens on its end; its start editor on its start, which moves two days earlier
        detail.findViewById(R.id.area_seiri_list_detail_end).performClick();
        FragmentActivity edit = Robolectric.buildActivity(SeiriEndEditActivity.class, nextStarted(detail, SeiriEndEditActivity.class)).setup().get();
        // The end editor's title shows the stored end day.
        assertEquals(BaseActivity.getDateTitleString(app, daysAgo(25), Calendar.DAY_OF_MONTH, 0), text(edit, R.id.text_select_date));
        detail.findViewById(R.id.area_seiri_list_detail_start).performClick();
        Intent startIn = nextStarted(detail, SeiriEditActivity.class);
        edit = Robolectric.buildActivity(SeiriEditActivity.class, startIn).setup().get();
        assertEquals(BaseActivity.getDateTitleString(app, second, Calendar.DAY_OF_MONTH, 0), text(edit, R.id.text_select_date));
        // The start moves to 32 days ago, two days before its stored 30.
        second = daysAgo(32);
        pickDate(edit, R.id.btn_seiri_start, second);
        edit.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", data(query(second)).str_seiri_date);
        // The end moves with the start to the new record, and the old start's record is either
        // gone or no longer a start.
        assertEquals(query(daysAgo(25)), data(query(second)).str_seiri_end_date);
        assertTrue(data(query(daysAgo(30))) == null || data(query(daysAgo(30))).str_seiri_date.isEmpty());
        // The editor's result is handed to the detail by hand. After a pause and resume, the
        // detail shows the moved start.
        shadowOf(detail).receiveResult(startIn, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        detailScreen.pause().resume();
        assertEquals(slash(second), text(detail, R.id.txt_seiri_list_detail_start));
        // she registers the cycle's ovulation date on the detail
        pickDate(detailScreen.get(), R.id.area_seiri_list_detail_hairan, daysAgo(20));
        assertEquals(slash(daysAgo(20)), text(detail, R.id.txt_seiri_list_detail_hairan));

        detail.findViewById(R.id.btn_seiri_list_detail_delete).performClick();
        // Delete finishes the detail screen at once.
        assertTrue(detail.isFinishing());
        DataCalender gone = data(query(second));
        assertTrue(gone == null || gone.str_seiri_date.isEmpty());

        // the prediction now counts from the first period again
        Activity main = Robolectric.buildActivity(SeiriMainActivity.class).setup().get();
        // With the second period gone, the latest start is again the first one, 60 days ago.
        assertEquals(mdw(first), text(main, R.id.str_zenkai_seiri));

        // a period recorded again on the deleted start brings no ovulation date back: the prediction shows
        FragmentActivity again = Robolectric.buildActivity(SeiriEditActivity.class).setup().get();
        pickDate(again, R.id.btn_seiri_start, second);
        again.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(getMainLooper()).idle();
        main = Robolectric.buildActivity(SeiriMainActivity.class).setup().get();
        assertEquals(mdw(second), text(main, R.id.str_zenkai_seiri));
        // With no stored ovulation date, the label reads the prediction heading, and the predicted
        // day is not the date removed with the period.
        assertEquals(app.getString(R.string.seiri_hairan), text(main, R.id.hairanyotei_txt));
        assertFalse(text(main, R.id.str_hairan_yosoku).equals(mdw(daysAgo(20))));

        // deleted from the detail's start editor, the period leaves the detail too
        detail = Robolectric.buildActivity(SeiriListDetailActivity.class, new Intent(app, SeiriListDetailActivity.class)
                .putExtra("date_target_id", query(second))).setup().get();
        detail.findViewById(R.id.area_seiri_list_detail_start).performClick();
        startIn = nextStarted(detail, SeiriEditActivity.class);
        edit = Robolectric.buildActivity(SeiriEditActivity.class, startIn).setup().get();
        // Deleting from the start editor returns a result, and on receiving it the detail finishes
        // itself.
        edit.findViewById(R.id.btn_seiri_delete).performClick();
        shadowOf(detail).receiveResult(startIn, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    /** Saving arms the reminders; a reminder posts its notification that opens LoginActivity; boot re-arms. */
    @Test
    public void remindersAreArmedPostedAndRearmed() {
        // A reminder-days pattern is chosen before saving, so saving a start has reminders to arm.
        NotificationSeiri.setNotificationDays(app, NotificationSeiri.NOTIFICATION_DAYS_PATTERN_1);
        FragmentActivity edit = Robolectric.buildActivity(SeiriEditActivity.class).setup().get();
        pickDate(edit, R.id.btn_seiri_start, daysAgo(20));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> armed = alarmReceivers(alarms);
        // The armed list is the assertion message, so a failure shows what is scheduled.
        assertTrue(armed.toString(), armed.contains(NotificationSeiri.class.getName()));

        Intent fire = new Intent(app, NotificationSeiri.class);
        fire.putExtra("message", "Your period starts in 3 days");
        // The receiver is fired directly with a message extra instead of waiting for its alarm.
        new NotificationSeiri().onReceive(app, fire);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification opens LoginActivity in the app's package and carries the receiver's
        // name in the compornentName extra.
        assertEquals(app.getPackageName() + ".LoginActivity", open.getComponent().getClassName());
        assertEquals("NotificationSeiri", open.getStringExtra("compornentName"));

        // Every scheduled alarm is cancelled, iterating a copy of the list, so only alarms set by
        // the boot receiver remain afterward.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        // Sending BOOT_COMPLETED straight to StartupReceiver must arm both the start and the end
        // reminders again.
        new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmReceivers(alarms).contains(NotificationSeiri.class.getName()));
        assertTrue(alarmReceivers(alarms).contains(NotificationSeiriEnd.class.getName()));

        // the "record your period" reminder is for the normal and pregnancy-wish modes only
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_no_cycle").commit();
        // Registering again under the no-cycle mode must leave no end reminder scheduled.
        NotificationSeiriEnd.registAlarmNotification(app);
        assertFalse(alarmReceivers(alarms).contains(NotificationSeiriEnd.class.getName()));

        // deleting her only period disarms the period reminder
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_normal").commit();
        // Deleting the only saved period through the detail screen must remove the period
        // reminder's alarm.
        Robolectric.buildActivity(SeiriListDetailActivity.class, new Intent(app, SeiriListDetailActivity.class)
                .putExtra("date_target_id", query(daysAgo(20)))).setup().get().findViewById(R.id.btn_seiri_list_detail_delete).performClick();
        assertFalse(alarmReceivers(alarms).contains(NotificationSeiri.class.getName()));
    }

    /** A new user's tutorial on the main screen: steps forward into the set-up and back, and closes at its end. */
    @Test
    public void tutorialStepsForwardBackAndCloses() throws Exception {
        // Puts the phase back to Start and clears the done flag, undoing setUp, so the main screen
        // shows the tutorial.
        setTutorialPhase(BaseActivity.TutorialPhase.Start.ordinal());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BaseActivity.PREF_TUTORIAL_END, false).commit();

        ActivityController<SeiriMainActivity> c = Robolectric.buildActivity(SeiriMainActivity.class).setup();
        // Window focus is given before the overlay is searched for.
        c.windowFocusChanged(true);
        SeiriMainActivity main = c.get();
        assertFalse(main.isFinishing());
        // focusView searches the whole view tree for the tutorial's FocusView.
        View overlay = focusView(main.getWindow().getDecorView());
        assertNotNull(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // forward: the overlay opens the set-up for the tutorial's result
        overlay.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SeiriEditActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The set-up is started for a result, with request code 100.
        assertEquals(100, setup.requestCode);
        FragmentActivity edit = Robolectric.buildActivity(SeiriEditActivity.class, setup.intent).setup().get();
        pickDate(edit, R.id.btn_seiri_start, daysAgo(12));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Delivering the editor's result moves the phase from Start to Regist and refreshes the
        // last-period label.
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(mdw(daysAgo(12)), text(main, R.id.str_zenkai_seiri));
        assertEquals(BaseActivity.TutorialPhase.Regist.ordinal(), tutorialPhase());

        // back: the back key steps the tutorial back instead of leaving the screen
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(BaseActivity.TutorialPhase.Start.ordinal(), tutorialPhase());

        // forward again through the set-up to its last page, and it closes
        overlay.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, again.requestCode);
        // A null result intent with RESULT_OK still advances the phase to Regist.
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, null);
        assertEquals(BaseActivity.TutorialPhase.Regist.ordinal(), tutorialPhase());
        // Each further overlay click moves one phase on: Regist to Menu, then from Menu the
        // overlay closes.
        overlay.performClick();
        assertEquals(BaseActivity.TutorialPhase.Menu.ordinal(), tutorialPhase());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Closing the tutorial stores the done flag, and isTutorial turns false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(BaseActivity.PREF_TUTORIAL_END, false));
        assertFalse(BaseActivity.isTutorial(app));
    }

    /**
     * Depth-first search over the children in order, returning the first FocusView found, or null
     * when the tree has none.
     */
    static View focusView(View v) {
        if (v instanceof jp.co.welnolio.rhythm_diary.lib.FocusView) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = focusView(g.getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static int tutorialPhase() throws Exception {
        // Reads the private static mTutorialPhase by reflection; getInt(null) works because the
        // field is static.
        Field f = BaseActivity.class.getDeclaredField("mTutorialPhase");
        f.setAccessible(true);
        return f.getInt(null);
    }

    // ------------------------------------------------------------------ helpers

    static void setTutorialPhase(int phase) throws Exception {
        // Writes the same static field as tutorialPhase reads; callers pass an ordinal of
        // TutorialPhase.
        Field f = BaseActivity.class.getDeclaredField("mTutorialPhase");
        f.setAccessible(true);
        f.setInt(null, phase);
    }

    /**
     * Collects the class names of the components the scheduled alarms would start. Alarms whose
     * intent names no component are skipped, and a name appears once per alarm.
     */
    private List<String> alarmReceivers(ShadowAlarmManager alarms) {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName());
            }
        }
        return names;
    }

    /** Saves a period start (and end) as SeiriEditActivity does. */
    static void savePeriod(Context app, Calendar start, Calendar end) {
        // Each call opens and closes its own writable database. The record is keyed by the start's
        // yyyy-MM-dd key, with "1" marking a start and an optional end key, and
        // SeiriManager.setAverage runs after the database is closed.
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        DataCalender d = new DataCalender();
        d.date_target = query(start);
        d.str_seiri_date = "1";
        if (end != null) {
            d.str_seiri_end_date = query(end);
        }
        db.set_data(d);
        db.close();
        new jp.co.welnolio.rhythm_diary.lib.SeiriManager(app).setAverage();
    }

    /**
     * Returns whatever getData gives for a yyyy-MM-dd key. The tests treat null or an empty start
     * field as no period on that day.
     */
    DataCalender data(String date) {
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        DataCalender d = db.getData(date);
        db.close();
        return d;
    }

    /** Taps the date row and picks the day in the date picker dialog, then Done. */
    static void pickDate(FragmentActivity activity, int rowId, Calendar day) {
        activity.findViewById(rowId).performClick();
        // Idling first lets the dialog fragment be added before it is looked up by its tag.
        shadowOf(getMainLooper()).idle();
        jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog = (jp.co.welnolio.rhythm_diary.lib.DatePickerDialog)
                activity.getSupportFragmentManager().findFragmentByTag("datePickerDialog");
        // The Calendar month is passed as is, 0-based, to the dialog.
        dialog.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        dialog.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the number row, types the value into the number dialog and taps OK. */
    static DialogFragment typeNumber(FragmentActivity activity, int rowId, String value) {
        activity.findViewById(rowId).performClick();
        shadowOf(getMainLooper()).idle();
        // Found by its tag after idling; getView is non-null only once the dialog is shown.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NumberPickerDialog");
        ((EditText) dialog.getView().findViewById(R.id.dialog_number_picker_input)).setText(value);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    static String dialogMessage() {
        // Only the latest alert dialog is read, so an earlier dialog's message is not seen once a
        // newer one exists.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return shadowOf(d).getMessage().toString();
    }

    static Intent nextStarted(Activity a, Class<?> cls) {
        Intent i;
        // Pops started intents until one names cls. Those popped before it are dropped, and null
        // means the queue ran out.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // A negative count moves forward, so daysAgo(-3) is three days ahead; the time is then cut
        // to local midnight.
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String query(Calendar c) {
        // Zero-pads to yyyy-MM-dd with a 1-based month: month index 0 becomes 01 and day 5 becomes
        // 05.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    static String slash(Calendar c) {
        // The same key with slashes, the form the list and detail labels show.
        return query(c).replace('-', '/');
    }

    String mdw(Calendar c) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes the week
        // array starting at Sunday.
        String week = app.getResources().getStringArray(R.array.week)[c.get(Calendar.DAY_OF_WEEK) - 1];
        return app.getString(R.string.com_date_string_mdw, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), week);
    }
}
