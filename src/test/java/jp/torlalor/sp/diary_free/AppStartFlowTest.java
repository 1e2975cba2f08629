/*
 * Drives the app's start under Robolectric through the manifest's Application: each test builds
 * the launcher LoginActivity or a screen directly, then reads the next intent the app queued on
 * the shadow application and checks its target class, extras, result code or finishing state.
 * setUp puts two static flags back to first-run values by reflection, because statics are not
 * reset by building new activities; laterLaunch then turns them and the saved preferences into a
 * returning user's. It has to run before an activity is built, since the routing checked here is
 * already queued when setup() returns.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launcher, splash, routing by the saved start page, the password lock,
 * the global menu and quitting. Runs through the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartFlowTest {
    /**
     * The manifest's Application, cast to the lib class so the tests can read its menu order, its
     * premium label and its static ad and HTTP accessors.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        // True here means the splash has not been shown in this process, so the login screen's
        // first resume opens the splash.
        setStatic(LoginActivity.class, "mIsFirst", true);
        // The field holds an int, so the enum's ordinal is stored; Start is the phase in which
        // isTutorial reports true.
        setStatic(BaseActivity.class, "mTutorialPhase", BaseActivity.TutorialPhase.Start.ordinal());
    }

    /**
     * Writes a private static through reflection; the null receiver is allowed only because the
     * field is static. A renamed field throws NoSuchFieldException and a value of the wrong type
     * throws IllegalArgumentException, so these names and types must follow the app's classes.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The same intent the home screen uses for the manifest's MAIN/LAUNCHER entry.
     */
    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Takes one intent off the queue of started activities: each call consumes it, so a second
     * call gives the following intent or null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Only works for explicit intents; an implicit one has no component and fails here with a
     * NullPointerException.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A later launch: no first install, tutorial done, the splash already shown in this process. */
    private void laterLaunch(int defaultActivity, String mode) throws Exception {
        // False marks the splash as already shown, so the login screen routes straight on.
        setStatic(LoginActivity.class, "mIsFirst", false);
        // The start state lives in two stores, the default preferences and the "settings" file;
        // commit() writes synchronously, so the next built activity reads the new values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_install", false)
                .putBoolean(BaseActivity.PREF_TUTORIAL_END, true)
                .putString("mode", mode).commit();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("default_activity", defaultActivity).commit();
    }

    @Test
    public void firstLaunchShowsSplashThenReachesPeriodSetup() {
        // Launcher: the login screen opens the splash on its first resume and closes.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        // setup() runs create, start and resume, so the splash intent is already queued when it
        // returns.
        Intent splashIntent = nextStarted();
        assertEquals(SplashActivity.class.getName(), target(splashIntent));
        assertTrue(login.isFinishing());

        // Splash shows its image, then goes back to the login screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        // Nothing is queued yet because the splash's return to the login screen waits on the main
        // looper; only idling two seconds of looper time releases it.
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), target(back));
        assertTrue(splash.isFinishing());

        // Fresh install, no lock: the first-run route goes to the period screen (tutorial).
        Activity login2 = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // A fresh install without a lock routes to the period screen, which carries the tutorial.
        assertEquals(SeiriMainActivity.class.getName(), target(nextStarted()));
        assertTrue(login2.isFinishing());
        // Application.onCreate ran whole: remote config defaults reached the menu and the footer ad.
        assertEquals("Premium", app.GetMenuPremium());
        assertNotNull(Application.getFooterAdFrame());
        assertNotNull(Application.getHttpClient(0));
        assertEquals("mode_normal", PreferenceManager.getDefaultSharedPreferences(app).getString("mode", null));
    }

    @Test
    public void laterLaunchRoutesBySavedStartPage() throws Exception {
        // Columns: the saved default_activity value, the saved mode, and the simple class name
        // expected. Example: "4" opens SeiriMainActivity in mode_normal but DiaryBaseActivity in
        // mode_no_cycle.
        String[][] cases = {
                {"0", "mode_normal", "DiaryBaseActivity"},
                {"1", "mode_normal", "TaionGraphActivity"},
                {"2", "mode_normal", "TaijyuGraphActivity"},
                {"3", "mode_normal", "TaishiboGraphActivity"},
                {"4", "mode_normal", "SeiriMainActivity"},
                {"4", "mode_no_cycle", "DiaryBaseActivity"},
        };
        // One test runs all cases; laterLaunch overwrites the preferences each time and
        // nextStarted consumes each case's intent, so cases do not see each other's results.
        for (String[] c : cases) {
            laterLaunch(Integer.parseInt(c[0]), c[1]);
            Activity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
            Intent next = nextStarted();
            assertEquals("start page " + c[0] + " in " + c[1], "jp.torlalor.sp.diary_free." + c[2], target(next));
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void aNotificationWithoutALinkOpensTheStartPage() throws Exception {
        laterLaunch(0, "mode_normal");
        // A notification payload under the "com.nifty.Data" extra holding only a message and no
        // link, so routing falls back to the saved start page.
        Intent fromNotification = launcherIntent().putExtra("com.nifty.Data", "{\"message\":\"Hello\"}");
        Activity login = Robolectric.buildActivity(LoginActivity.class, fromNotification).setup().get();
        assertEquals(DiaryBaseActivity.class.getName(), target(nextStarted()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLockRefusesWrongPasswordAndAnswer() throws Exception {
        laterLaunch(0, "mode_normal");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("login_password", "1234")
                .putString("login_question", "Pet's name?").putString("login_answer", "Momo").commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup();
        LoginActivity login = controller.get();
        // With "login" on, setup queues nothing: the start page waits for the password or the
        // reminder answer.
        assertNull("the lock holds the start page back", nextStarted());

        // Wrong password: refused with its message.
        ((EditText) login.findViewById(R.id.str_login)).setText("9999");
        login.findViewById(R.id.btn_login).performClick();
        // getLatestDialog is the dialog shown most recently, here the refusal after the wrong
        // password.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_ng), shadowOf(alert).getMessage().toString());
        assertNull(nextStarted());
        alert.dismiss();

        // Reminder with a wrong answer: refused.
        login.findViewById(R.id.btn_pass_remainder).performClick();
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Pet's name?", ((TextView) reminder.findViewById(R.id.text_question)).getText().toString());
        ((EditText) reminder.findViewById(R.id.str_answer)).setText("Coco");
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted from the positive button's handler run before the refusal dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        AlertDialog answerNg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_reminder_ng), shadowOf(answerNg).getMessage().toString());
        assertNull(nextStarted());
        // After both refusals the login screen stays open and nothing else was started.
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordLockOpensWithRightPasswordOrAnswer() throws Exception {
        // Start page 1 is the temperature graph, so the route taken after unlocking can be told
        // apart from the calendar.
        laterLaunch(1, "mode_normal");
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("login_password", "1234")
                .putString("login_question", "Pet's name?").putString("login_answer", "Momo").commit();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        ((EditText) login.findViewById(R.id.str_login)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(TaionGraphActivity.class.getName(), target(nextStarted()));
        assertTrue(login.isFinishing());

        // A new login screen, so the reminder path is checked apart from the password path that
        // already finished the first one.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        again.findViewById(R.id.btn_pass_remainder).performClick();
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) reminder.findViewById(R.id.str_answer)).setText("Momo");
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(TaionGraphActivity.class.getName(), target(nextStarted()));
    }

    @Test
    public void globalMenuListsEntriesMarksSectionAndOpensScreens() throws Exception {
        laterLaunch(0, "mode_normal");
        Activity screen = Robolectric.buildActivity(DiaryBaseActivity.class).setup().get();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        LinearLayout list = screen.findViewById(R.id.global_menu_list);

        // Rows in Application.GetMenuOrderList() order, "border" entries as dividers.
        List<String> shown = new ArrayList<>();
        // A row without an id counts as a "border" divider; any other row is named by its resource
        // entry name, e.g. "global_menu_taion".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(row.getId() == View.NO_ID ? "border" : app.getResources().getResourceEntryName(row.getId()));
        }
        List<String> expected = new ArrayList<>();
        // Maps each key of the menu order to the row id it should become; keys not listed take the
        // "global_menu_" prefix, so "setting" becomes global_menu_setting.
        for (String key : app.GetMenuOrderList()) {
            switch (key) {
                case "border": expected.add("border"); break;
                case "physio": expected.add("global_menu_seiri"); break;
                case "temp": expected.add("global_menu_taion"); break;
                case "weight": expected.add("global_menu_taijyu"); break;
                case "fat": expected.add("global_menu_taishibo"); break;
                case "partner": expected.add("global_menu_partner_share"); break;
                default: expected.add("global_menu_" + key);
            }
        }
        assertEquals(expected, shown);
        assertEquals("Premium", ((TextView) screen.findViewById(R.id.global_menu_premium)).getText().toString());

        // The current section (CALENDAR) is marked and not tappable; the others open their screens.
        View currentRow = screen.findViewById(R.id.global_menu_calendar);
        // The calendar's own row is selected and disabled, so tapping it cannot open the screen
        // already shown.
        assertTrue(currentRow.isSelected());
        assertFalse(currentRow.isEnabled());

        String[][] rows = {
                {"global_menu_setting", "jp.torlalor.sp.diary_free.SettingActivity"},
                {"global_menu_seiri", "jp.torlalor.sp.diary_free.SeiriMainActivity"},
                {"global_menu_taion", "jp.torlalor.sp.diary_free.TaionGraphActivity"},
                {"global_menu_taijyu", "jp.torlalor.sp.diary_free.TaijyuGraphActivity"},
                {"global_menu_taishibo", "jp.torlalor.sp.diary_free.TaishiboGraphActivity"},
                {"global_menu_physical_condition", "jp.torlalor.sp.diary_free.PhysicalConditionTopActivity"},
                {"global_menu_maternity", "jp.torlalor.sp.diary_free.MaternityTopActivity"},
                {"global_menu_premium", "jp.torlalor.sp.diary_free.MonthlySummaryActivity"},
                {"global_menu_news", "jp.torlalor.sp.diary_free.InformationActivity"},
                {"global_menu_icon_store", "jp.torlalor.sp.diary_free.IconStoreActivity"},
                {"global_menu_skin_store", "jp.torlalor.sp.diary_free.SkinStoreActivity"},
                {"global_menu_save_restore", "jp.torlalor.sp.diary_free.MenuBackupActivity"},
                {"global_menu_app_info", "jp.torlalor.sp.diary_free.MenuAboutActivity"},
                {"global_menu_faq", "jp.torlalor.sp.diary_free.MenuFaqActivity"},
                {"global_menu_inquiry", "jp.torlalor.sp.diary_free.MenuInquiryActivity"},
        };
        // Discards one queued intent, so that each row's click below is matched with the intent it
        // started.
        nextStarted();
        for (String[] r : rows) {
            // Ids are looked up by name at run time; a missing name gives 0 and the findViewById
            // that follows returns null.
            View row = screen.findViewById(app.getResources().getIdentifier(r[0], "id", app.getPackageName()));
            row.performClick();
            Intent next = nextStarted();
            assertEquals(r[0], r[1], target(next));
            // resolveActivity returns null for a class missing from the manifest, which catches
            // rows that would crash on a device.
            assertNotNull(r[1] + " is a screen of the manifest", app.getPackageManager().resolveActivity(next, 0));
        }
        // Link entries open the news screen on their rhythm://menu page.
        screen.findViewById(R.id.global_menu_online).performClick();
        Intent online = nextStarted();
        assertEquals("jp.torlalor.sp.diary_free.NewsEventActivity", target(online));
        assertEquals("rhythm://menu/online", online.getDataString());

        // Screens outside the settings leave the Settings row tappable.
        Class<?>[] others = { PhysicalConditionTopActivity.class, PhysicalConditionInputActivity.class,
                TakingMedicineTopActivity.class, TakingMedicineInputActivity.class, DeviceCooperationActivity.class };
        // Each of these screens is built fresh and must leave the Settings row enabled, since none
        // of them belongs to the settings section.
        for (Class<?> cls : others) {
            Activity other = Robolectric.buildActivity((Class<? extends Activity>) cls).setup().get();
            assertTrue(cls.getSimpleName(), other.findViewById(R.id.global_menu_setting).isEnabled());
        }
    }

    @Test
    public void backOnCalendarAsksToQuitAndQuits() throws Exception {
        laterLaunch(0, "mode_normal");
        ActivityController<DiaryBaseActivity> controller = Robolectric.buildActivity(DiaryBaseActivity.class).setup();
        DiaryBaseActivity calendar = controller.get();
        // onKeyDown is called directly, so the calendar's own back handling runs without the
        // activity's key dispatch.
        calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent warning = nextStarted();
        assertEquals(WarningActivity.class.getName(), target(warning));

        // Ads are on, so the question is the end dialog; its end button answers RESULT_OK.
        assertEquals(WarningActivity.TYPE_END_DIALOG, warning.getIntExtra(WarningActivity.EXTRA_TYPE, -1));
        ActivityController<WarningActivity> wc = Robolectric.buildActivity(WarningActivity.class, warning).setup();
        shadowOf(getMainLooper()).idle();
        // The end dialog is a fragment found by its "EndDialog" tag; the looper idle above lets
        // the fragment be added before this lookup.
        androidx.fragment.app.DialogFragment end = (androidx.fragment.app.DialogFragment)
                wc.get().getSupportFragmentManager().findFragmentByTag("EndDialog");
        assertNotNull(end);
        end.getDialog().findViewById(R.id.end_dialog_btn_close).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(wc.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wc.get()).getResultCode());

        // With ads cleared (premium), the plain question is asked; OK answers RESULT_OK.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_paid", true).commit();
        // The intent is built directly instead of pressing back again, so only the type chosen
        // under premium is checked.
        Intent plain = calendar.getWarningActivityIntent();
        assertEquals(WarningActivity.TYPE_ALERT_DIALOG, plain.getIntExtra(WarningActivity.EXTRA_TYPE, -1));
        ActivityController<WarningActivity> pc = Robolectric.buildActivity(WarningActivity.class, plain).setup();
        shadowOf(getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.warning_finish_content), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(pc.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pc.get()).getResultCode());

        // The calendar gets the result and quits the app.
        shadowOf(calendar).receiveResult(warning, Activity.RESULT_OK, null);
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void backWithTheMenuOpenClosesTheMenuFirst() throws Exception {
        laterLaunch(0, "mode_normal");
        // The same check runs on the calendar and on a graph screen, whose back actions differ:
        // asking to quit, or going to the calendar.
        for (Class<? extends Activity> cls : java.util.Arrays.asList(DiaryBaseActivity.class, TaionGraphActivity.class)) {
            Activity screen = Robolectric.buildActivity(cls).setup().get();
            // Empty-bodied drain: pops every intent queued during setup, so the assertNull below
            // sees only what back itself starts.
            while (nextStarted() != null) {
            }
            DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
            // Opening without animation leaves the drawer fully open at once, so back meets an
            // open menu.
            drawer.openDrawer(android.view.Gravity.START, false);
            shadowOf(getMainLooper()).idle();
            // A one-element array, so the anonymous listener can write the latest drawer state; -1
            // means no change was seen.
            final int[] state = {-1};
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                    state[0] = newState;
                }
            });
            // back closes the menu (it slides away): the calendar does not ask to quit, the graph does not go to the calendar
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(getMainLooper()).idle();
            assertNull(cls.getSimpleName(), nextStarted());
            assertFalse(screen.isFinishing());
            // SETTLING shows that back started the animated close of the menu instead of the
            // screen's own back action.
            assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
            // with the menu closed, back is the screen's own again
            drawer.closeDrawer(android.view.Gravity.START, false);
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertNotNull(nextStarted());
        }
    }

    @Test
    public void cancelledQuitKeepsTheAppOpen() throws Exception {
        laterLaunch(0, "mode_normal");
        DiaryBaseActivity calendar = Robolectric.buildActivity(DiaryBaseActivity.class).setup().get();
        calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent warning = nextStarted();
        // A cancelled answer to the quit question leaves the calendar open.
        shadowOf(calendar).receiveResult(warning, Activity.RESULT_CANCELED, null);
        assertFalse(calendar.isFinishing());

        // Back on the locked login screen asks the same question.
        setStatic(LoginActivity.class, "mIsFirst", false);
        // With the lock on and the splash counted as shown, this login screen stays up, so back
        // reaches its own handler.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(WarningActivity.class.getName(), target(nextStarted()));
    }

    /**
     * Depth-first search in child order that returns the first FocusView found, or null when the
     * tree holds none.
     */
    private static jp.co.welnolio.rhythm_diary.lib.FocusView findFocusView(View v) {
        if (v instanceof jp.co.welnolio.rhythm_diary.lib.FocusView) {
            return (jp.co.welnolio.rhythm_diary.lib.FocusView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                jp.co.welnolio.rhythm_diary.lib.FocusView f = findFocusView(g.getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunTutorialWalksThroughPeriodEntryAndEnds() throws Exception {
        SeiriMainActivity main = Robolectric.buildActivity(SeiriMainActivity.class).setup().get();
        // setUp left the tutorial at its Start phase, so a fresh period screen is in tutorial
        // mode.
        assertTrue(BaseActivity.isTutorial(app));
        // The window focus a real start would give is sent by hand before the overlay is looked
        // for.
        main.onWindowFocusChanged(true);
        jp.co.welnolio.rhythm_diary.lib.FocusView overlay = findFocusView(main.getWindow().getDecorView());
        assertNotNull(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Tapping the first page opens the period entry for the tutorial's result.
        overlay.performClick();
        // The entry is started for a result; request code 100 is what main expects when the result
        // comes back.
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SeiriEditActivity.class.getName(), target(edit.intent));
        assertEquals(100, edit.requestCode);
        assertEquals(View.GONE, overlay.getVisibility());

        // She records her last period there.
        androidx.fragment.app.FragmentActivity entry = Robolectric.buildActivity(SeiriEditActivity.class, edit.intent).setup().get();
        // Her last period is set ten days before today.
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DATE, -10);
        PeriodJobsTest.pickDate(entry, R.id.btn_seiri_start, start);
        entry.findViewById(R.id.btn_seiri_save).performClick();
        assertTrue(entry.isFinishing());

        // Back with the entry saved: the next pages show, and the last one ends the tutorial.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        // The first tap after the entry only turns a page; the tutorial is still on until the
        // second tap.
        assertTrue(BaseActivity.isTutorial(app));
        overlay.performClick();
        assertFalse(BaseActivity.isTutorial(app));
        assertEquals(View.GONE, overlay.getVisibility());
        // Ending the tutorial stores PREF_TUTORIAL_END, which a later start reads to skip the
        // first-run route.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(BaseActivity.PREF_TUTORIAL_END, false));

        // The next start opens her start page (the calendar), not the period screen of a first install.
        setStatic(LoginActivity.class, "mIsFirst", false);
        Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup();
        assertEquals(DiaryBaseActivity.class.getName(), target(nextStarted()));
    }
}
