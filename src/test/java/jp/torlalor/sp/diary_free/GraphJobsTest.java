/*
 * Runs the temperature, weight and body-fat screens under Robolectric with native graphics and a
 * fixed 360×640dp xhdpi configuration, so views measure to real pixel sizes. Tests write and read
 * day records directly through DbCalenderManager with putValue and value, then drive screens by
 * building activities and clicking views. Results are handed back with shadowOf(...).receiveResult
 * because Robolectric only records started activities and never runs them. Work posted from other
 * threads reaches the UI only when settle idles the main looper, and currentPage finds the
 * ViewPager page in view. The nested MediaProvider backs MediaStore for the capture tests, and the
 * print test starts a local print server.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BillingHelper;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;
import stubs.print.PrintServer;

import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.daysAgo;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.nextStarted;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.query;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the temperature, weight and body-fat screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GraphJobsTest {

    /**
     * The print server listens on this port; its URL reaches the app through the rhythm.print.url
     * system property.
     */
    private static final int PRINT_PORT = 18091;
    private Context app;

    /**
     * Every test starts past the tutorial and in normal mode. The ovulation test switches to
     * pregnancy mode afterwards.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PeriodJobsTest.setTutorialPhase(BaseActivity.TutorialPhase.End.ordinal());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(BaseActivity.PREF_TUTORIAL_END, true)
                .putString("mode", "mode_normal").commit();
    }

    /** Enter, change and delete a value of each kind; a value out of the picker's range is refused. */
    @Test
    public void enterChangeAndDeleteValues() {
        // Each row holds: screen, picker button, save, delete, an out-of-range input, the min and
        // max expected in the error text (null when the text is not checked), a valid value, its
        // database column, and a changed value. For weight, "300" is refused with a 20–200
        // message, then "52.4" is saved and changed to "53.0".
        Object[][] kinds = {
                { TaijyuEditActivity.class, R.id.btn_select_taijyu, R.id.btn_taijyu_save, R.id.btn_taijyu_delete, "300", 20, 200, "52.4", "str_taijyu", "53.0" },
                { TaionEditActivity.class, R.id.btn_select_taion, R.id.btn_taion_save, R.id.btn_taion_delete, "45", null, null, "36.55", "str_taion", "36.80" },
                { TaishiboEditActivity.class, R.id.btn_select_taishibo, R.id.btn_taishibo_save, R.id.btn_taishibo_delete, "120", null, null, "24.5", "str_taishibo", "25.0" },
        };
        Calendar day = daysAgo(2);
        for (Object[] k : kinds) {
            Class<? extends FragmentActivity> cls = (Class<? extends FragmentActivity>) k[0];
            FragmentActivity edit = Robolectric.buildActivity(cls, dateIntent(cls, day)).setup().get();
            // This is the shown text before typing; after the refused input it must be unchanged.
            String before = text(edit, R.id.text_select_number);

            // With an out-of-range value the picker dialog stays open and shows its error line.
            DialogFragment dialog = PeriodJobsTest.typeNumber(edit, (Integer) k[1], (String) k[4]);
            TextView error = (TextView) dialog.getView().findViewById(R.id.dialog_number_picker_error);
            assertEquals(View.VISIBLE, error.getVisibility());
            if (k[5] != null) {
                assertEquals(app.getString(R.string.dialog_number_picker_error, k[5], k[6]), error.getText().toString());
            }
            assertEquals(before, text(edit, R.id.text_select_number));
            dialog.dismiss();
            // Idling after dismiss lets the fragment transaction finish before the next picker
            // opens.
            shadowOf(getMainLooper()).idle();

            PeriodJobsTest.typeNumber(edit, (Integer) k[1], (String) k[7]);
            assertEquals(k[7], text(edit, R.id.text_select_number));
            edit.findViewById((Integer) k[2]).performClick();
            assertTrue(edit.isFinishing());
            // The stored text is compared as a number, so a differently formatted string with the
            // same value still passes.
            assertEquals(Float.parseFloat((String) k[7]), Float.parseFloat(value(day, (String) k[8])), 0.001);

            // change it
            FragmentActivity change = Robolectric.buildActivity(cls, dateIntent(cls, day)).setup().get();
            assertEquals(k[7], text(change, R.id.text_select_number));
            PeriodJobsTest.typeNumber(change, (Integer) k[1], (String) k[9]);
            change.findViewById((Integer) k[2]).performClick();
            assertEquals(Float.parseFloat((String) k[9]), Float.parseFloat(value(day, (String) k[8])), 0.001);

            // delete it
            FragmentActivity delete = Robolectric.buildActivity(cls, dateIntent(cls, day)).setup().get();
            // The delete button must be showing because a value now exists for that day.
            assertEquals(View.VISIBLE, delete.findViewById((Integer) k[3]).getVisibility());
            delete.findViewById((Integer) k[3]).performClick();
            // value returns "" when no record is left or the column is empty; a null column would
            // fail this assertion.
            assertEquals("", value(day, (String) k[8]));
        }
    }

    /** A target weight and a target body fat are set and shown on their graphs. */
    @Test
    public void targetsShowOnGraphs() {
        FragmentActivity target = Robolectric.buildActivity(TaijyuTargetEditActivity.class).setup().get();
        PeriodJobsTest.typeNumber(target, R.id.btn_select_taijyu, "48.5");
        target.findViewById(R.id.btn_taijyu_save).performClick();
        // The target weight is stored as a float preference under target_weight.
        assertEquals(48.5f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("target_weight", 0), 0.001);
        Activity graph = Robolectric.buildActivity(TaijyuGraphActivity.class).setup().get();
        assertEquals("48.5 " + app.getString(R.string.com_tani_taijyu),
                ((TextView) graph.findViewById(R.id.target_row).findViewById(R.id.str_message)).getText().toString());

        FragmentActivity fat = Robolectric.buildActivity(TaishiboTargetEditActivity.class).setup().get();
        PeriodJobsTest.typeNumber(fat, R.id.btn_select_taishibo, "22");
        fat.findViewById(R.id.btn_taishibo_save).performClick();
        Activity fatGraph = Robolectric.buildActivity(TaishiboGraphActivity.class).setup().get();
        // "22" is typed but the graph shows "22.0", one decimal place.
        assertEquals("22.0 " + app.getString(R.string.com_tani_taishibo),
                ((TextView) fatGraph.findViewById(R.id.target_row_taishibo).findViewById(R.id.str_message)).getText().toString());
    }

    /** The graph draws the entered values with the period marks; the monthly list pages and opens an entry. */
    @Test
    public void graphDrawsValuesAndListOpensEntry() throws Exception {
        // Saves a recorded period from 20 to 15 days ago, which the graph should mark.
        PeriodJobsTest.savePeriod(app, daysAgo(20), daysAgo(15));
        putValue(daysAgo(1), "str_taion", "36.70");
        putValue(daysAgo(3), "str_taion", "36.40");
        putValue(daysAgo(5), "str_taion", "36.20");

        ActivityController<TaionGraphActivity> c = Robolectric.buildActivity(TaionGraphActivity.class).setup();
        // Gives the window focus, as a device does after resume, before the looper is settled.
        c.windowFocusChanged(true);
        settle();
        TaionGraphActivity graph = c.get();
        ViewPager pager = (ViewPager) graph.findViewById(R.id.viewpager);
        View page = currentPage(pager);
        GraphView.Adapter adapter = ((GraphView) page.findViewById(R.id.graph_view)).getAdapter();
        assertEquals(3, adapter.getDataCount());
        assertTrue(adapter.getOverlayLineCount() >= 2); // the average line and the recorded period
        TextView row = (TextView) graph.findViewById(R.id.list1).findViewById(R.id.str_message);
        // The first list row must contain the newest value, yesterday's 36.70.
        assertTrue(row.getText().toString(), row.getText().toString().contains("36.70"));

        // the monthly list: this month's page lists the values; a row opens its entry
        FragmentActivity list = Robolectric.buildActivity(TaionListActivity.class).setup().get();
        settle();
        ViewPager listPager = (ViewPager) list.findViewById(R.id.viewpager_main);
        LinearLayout rows = (LinearLayout) currentPage(listPager).findViewById(R.id.view_main);
        assertTrue(rows.getChildCount() >= 2);
        // The second child is expected to be yesterday's row; the TARGET_DAY check below confirms
        // it.
        rows.getChildAt(1).performClick();
        Intent open = nextStarted(list, TaionEditActivity.class);
        assertNotNull(open);
        assertEquals(daysAgo(1).get(Calendar.DATE), open.getIntExtra("TARGET_DAY", 0));
        // Jumps back one month with no smooth scroll; the earlier month's page must still build
        // its list container.
        listPager.setCurrentItem(listPager.getCurrentItem() - 1, false);
        settle();
        assertNotNull(currentPage(listPager).findViewById(R.id.view_main));

        // the body-fat graph's Y axis: each label a different value, at one decimal as body fat is entered
        putValue(daysAgo(1), "str_taishibo", "22.3");
        putValue(daysAgo(2), "str_taishibo", "22.4");
        GraphView.Adapter axis = TaishiboGraphActivity.getGraphAdapter(app, Calendar.getInstance());
        java.util.Set<String> labels = new java.util.HashSet<>();
        // The labels are collected into a set, so two axis steps that round to the same
        // one-decimal text would make the set smaller than the label count.
        for (int i = 0; i < axis.getAxisCount(GraphView.Dir.Y); i++) {
            labels.add(axis.getAxisValueText(i, GraphView.Dir.Y));
        }
        assertEquals(labels.toString(), axis.getAxisCount(GraphView.Dir.Y), labels.size());
    }

    /**
     * Pregnancy-wish mode: the ovulation line stands on the date she recorded for the cycle of her latest period
     * (4 days ago), not on the predicted one (6 days ago); the next cycle's predicted ovulation (in 22 days) keeps its line.
     */
    @Test
    public void ovulationLineFollowsTheRecordedDateOfHerCurrentCycle() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_pregnancy").commit();
        PeriodJobsTest.savePeriod(app, daysAgo(20), null);
        DataCalender period = new DataCalender(); // as the period screen records it
        period.date_target = query(daysAgo(20));
        // The recorded ovulation date, 4 days ago, is stored on the period row that began 20 days
        // ago.
        period.str_hairan_date = query(daysAgo(4));
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        db.set_data(period);
        db.close();

        GraphView.Adapter adapter = TaionGraphActivity.getGraphAdapter(app, daysAgo(-24)); // 7 days ago to in 24 days
        // Only lines whose icon was created from this estimated-ovulation image resource count as
        // ovulation lines.
        int ovulation = shadowOf(jp.co.welnolio.rhythm_diary.lib.DesignParam.getInstance(app).loadCalendarSymbolEstimateHairanImage()).getCreatedFromResId();
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getOverlayLineCount(); i++) {
            GraphView.OverlayLine line = adapter.getOverlayLine(i);
            if (line.icon != null && shadowOf(line.icon).getCreatedFromResId() == ovulation) {
                lines.add(query((Calendar) line.value));
            }
        }
        // Exactly two ovulation lines are expected, in order: the recorded one and the next
        // cycle's predicted one.
        assertEquals(java.util.Arrays.asList(query(daysAgo(4)), query(daysAgo(-22))), lines);
    }

    /** The full-screen graphs page by month with the month in the title. */
    @Test
    public void fullScreenGraphsPageByMonth() {
        Class<?>[] screens = { TaionGraph2Activity.class, TaijyuGraph2Activity.class, TaishiboGraph2Activity.class };
        for (Class<?> cls : screens) {
            BaseGraph2Activity g = (BaseGraph2Activity) Robolectric.buildActivity((Class<? extends Activity>) cls).setup().get();
            settle();
            Calendar now = Calendar.getInstance();
            String title = g.getSupportActionBar().getSubtitle().toString();
            Calendar back = (Calendar) now.clone();
            back.add(Calendar.DATE, -30);
            // This counts the months between now and 30 days back, modulo 12. Example: now in
            // March (MONTH 2), back in February (1): (2+1-1+11)%12 = 1, so span is -1. If both
            // fall in the same month, the result is 0.
            int span = -((now.get(Calendar.MONTH) + 1 - back.get(Calendar.MONTH) + 11) % 12);
            assertEquals(BaseActivity.getDateTitleString(app, now, Calendar.MONTH, span), title);

            g.findViewById(R.id.btn_prev).performClick();
            settle();
            Calendar prev = (Calendar) now.clone();
            prev.add(Calendar.MONTH, -1);
            back = (Calendar) prev.clone();
            back.add(Calendar.DATE, -30);
            span = -((prev.get(Calendar.MONTH) + 1 - back.get(Calendar.MONTH) + 11) % 12);
            assertEquals(BaseActivity.getDateTitleString(app, prev, Calendar.MONTH, span), g.getSupportActionBar().getSubtitle().toString());

            // a swipe one month further back stays there, and "previous" goes on from the swiped month
            ViewPager pager = (ViewPager) g.findViewById(R.id.viewpager);
            // Swipes one month further back without animation.
            int swiped = pager.getCurrentItem() - 1;
            pager.setCurrentItem(swiped, false);
            settle();
            // The pager must stay on the swiped page rather than snap back to where the button
            // left it.
            assertEquals(cls.getSimpleName(), swiped, pager.getCurrentItem());
            g.findViewById(R.id.btn_prev).performClick();
            settle();
            // "Previous" must step from the swiped month, one page further back.
            assertEquals(cls.getSimpleName(), swiped - 1, pager.getCurrentItem());
        }
    }

    /**
     * The graph's "tap to add" row opens a new entry (saving it under another date keeps today's value);
     * on return every built page shows the new value; a period added from the graph's period row
     * updates its "Recent cycle".
     */
    @Test
    public void graphAddRowsUpdateTheGraph() {
        PeriodJobsTest.savePeriod(app, daysAgo(70), daysAgo(65));
        PeriodJobsTest.savePeriod(app, daysAgo(42), daysAgo(37));
        // Adds today's value; the test later checks that saving under another date leaves it
        // unchanged.
        putValue(daysAgo(0), "str_taion", "36.50");
        ActivityController<TaionGraphActivity> c = Robolectric.buildActivity(TaionGraphActivity.class).setup();
        c.windowFocusChanged(true);
        settle();
        TaionGraphActivity graph = c.get();
        ViewPager pager = (ViewPager) graph.findViewById(R.id.viewpager);
        graph.findViewById(R.id.list_tap_to_regist).performClick();
        Intent in = nextStarted(graph, TaionEditActivity.class);
        // The graph loses focus and pauses, as when the edit screen covers it; it resumes once the
        // edit is saved.
        c.windowFocusChanged(false).pause();
        FragmentActivity edit = Robolectric.buildActivity(TaionEditActivity.class, in).setup().get();
        // Moves the new entry to 40 days ago, so it is saved under a date other than today.
        PeriodJobsTest.pickDate(edit, R.id.btn_select_date, daysAgo(40));
        PeriodJobsTest.typeNumber(edit, R.id.btn_select_taion, "36.20");
        edit.findViewById(R.id.btn_taion_save).performClick();
        assertEquals("36.20", value(daysAgo(40), "str_taion"));
        assertEquals("today's value", "36.50", value(daysAgo(0), "str_taion"));
        c.resume().windowFocusChanged(true);
        settle();
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        settle();
        Calendar prevMonth = Calendar.getInstance();
        prevMonth.add(Calendar.MONTH, -1);
        // The shown page's count must equal that of an adapter built fresh for the previous month,
        // so the page was rebuilt with current data.
        assertEquals(TaionGraphActivity.getGraphAdapter(app, prevMonth).getDataCount(),
                ((GraphView) currentPage(pager).findViewById(R.id.graph_view)).getAdapter().getDataCount());

        // The "Recent cycle" text before the new period is added.
        String before = text(graph, R.id.str_seiri_saikin);
        graph.findViewById(R.id.seiri_list_tap_to_regist).performClick();
        in = nextStarted(graph, SeiriEditActivity.class);
        c.windowFocusChanged(false).pause();
        edit = Robolectric.buildActivity(SeiriEditActivity.class, in).setup().get();
        PeriodJobsTest.pickDate(edit, R.id.btn_seiri_start, daysAgo(2));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        c.resume().windowFocusChanged(true);
        settle();
        // A freshly built graph gives the expected new text; the resumed graph must show the same.
        ActivityController<TaionGraphActivity> fresh = Robolectric.buildActivity(TaionGraphActivity.class).setup();
        fresh.windowFocusChanged(true);
        settle();
        String now = text(fresh.get(), R.id.str_seiri_saikin);
        assertTrue(before + " -> " + now, !before.equals(now));
        assertEquals(now, text(graph, R.id.str_seiri_saikin));
    }

    /** Capture: the graph is saved as an image and handed to a mail app as an attachment. */
    @Test
    public void captureSavesImageAndOffersMail() {
        // Registers MediaProvider under MediaStore's authority, so the app's image inserts and
        // lookups go to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        putValue(daysAgo(2), "str_taijyu", "52.0");
        putValue(daysAgo(1), "str_taijyu", "51.6");
        FragmentActivity g = Robolectric.buildActivity(TaijyuGraph2Activity.class).setup().get();
        settle();
        g.findViewById(R.id.btn_capture).performClick();
        Intent confirm = nextStarted(g, GraphCaptureSaveActivity.class);
        Activity save = Robolectric.buildActivity(GraphCaptureSaveActivity.class, confirm).setup().get();
        save.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // Passes the OK back to the graph, which then goes on to the fix screen.
        shadowOf(g).receiveResult(confirm, Activity.RESULT_OK, null);

        Intent fixIn = nextStarted(g, GraphCaptureFixActivity.class);
        assertNotNull(fixIn);
        File image = new File(fixIn.getStringExtra(GraphCaptureFixActivity.EXTRA_FILEPATH));
        // A non-empty file shows the image was written through the stream that MediaProvider
        // registered.
        assertTrue(image.getPath(), image.length() > 0);

        Activity fix = Robolectric.buildActivity(GraphCaptureFixActivity.class, fixIn).setup().get();
        fix.findViewById(R.id.sendMailButton).performClick();
        Intent sendIn = nextStarted(fix, GraphCaptureSendMailActivity.class);
        Activity send = Robolectric.buildActivity(GraphCaptureSendMailActivity.class, sendIn).setup().get();
        send.findViewById(R.id.button_ok).performClick();
        Intent mail = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment URI comes from the app's FileProvider, whose authority is the package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith(image.getName()));
    }

    /** The saved graph image carries the legend below the graph. */
    @Test
    public void savedGraphImageKeepsTheLegend() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        putValue(daysAgo(1), "str_taijyu", "51.6");
        FragmentActivity g = Robolectric.buildActivity(TaijyuGraph2Activity.class).setup().get();
        settle();
        g.findViewById(R.id.btn_capture).performClick();
        shadowOf(g).receiveResult(nextStarted(g, GraphCaptureSaveActivity.class), Activity.RESULT_OK, null);
        String path = nextStarted(g, GraphCaptureFixActivity.class).getStringExtra(GraphCaptureFixActivity.EXTRA_FILEPATH);
        int legend = g.findViewById(R.id.estimation).getHeight();
        assertTrue(legend > 0);
        // The bitmap height must equal the pager height plus the legend height. For example, a
        // 900px pager and a 120px legend give a 1020px image.
        assertEquals(g.findViewById(R.id.viewpager).getHeight() + legend, android.graphics.BitmapFactory.decodeFile(path).getHeight());
    }

    /** Print: term, start date and terms, upload to the print service stand-in, and its number is shown. */
    @Test
    public void printUploadsGraphAndShowsNumber() throws Exception {
        PrintServer server = PrintServer.start(PRINT_PORT);
        // The app reads the print URL from this system property.
        System.setProperty("rhythm.print.url", server.getUrl());
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(BillingHelper.INSTANCE.getAllSubscriptionIds().get(0), true).commit();
            putValue(daysAgo(10), "str_taion", "36.30");
            putValue(daysAgo(4), "str_taion", "36.80");
            FragmentActivity g = Robolectric.buildActivity(TaionGraph2Activity.class).setup().get();
            settle();
            g.findViewById(R.id.print_text).performClick();
            Intent termIn = nextStarted(g, GraphTermActivity.class);
            Activity term = Robolectric.buildActivity(GraphTermActivity.class, termIn).setup().get();
            term.findViewById(R.id.term_60).performClick();
            term.findViewById(R.id.button_ok).performClick();
            // The term screen's own result code and intent are handed back to the graph.
            shadowOf(g).receiveResult(termIn, shadowOf(term).getResultCode(), shadowOf(term).getResultIntent());

            Intent startIn = nextStarted(g, GraphStartDateActivity.class);
            Activity start = Robolectric.buildActivity(GraphStartDateActivity.class, startIn).setup().get();
            // OK stays disabled until the agreement box is ticked.
            assertTrue(!start.findViewById(R.id.button_ok).isEnabled());
            // reopened with her tick after a date was picked (the graph hands it back), another date pick keeps it
            Activity again = Robolectric.buildActivity(GraphStartDateActivity.class,
                    new Intent(startIn).putExtra(GraphStartDateActivity.EXTRA_PRINT_AGREEMENT, true)).setup().get();
            again.findViewById(R.id.btn_start_date).performClick();
            assertTrue(shadowOf(again).getResultIntent().getBooleanExtra(GraphStartDateActivity.EXTRA_PRINT_AGREEMENT, false));
            start.findViewById(R.id.checkboxText).performClick();
            start.findViewById(R.id.button_ok).performClick();
            shadowOf(g).receiveResult(startIn, shadowOf(start).getResultCode(), null);

            // Polls up to 100 times: a 50ms real sleep, then 500ms of looper time. That allows
            // roughly 5 seconds of real time for the upload to finish and the fix screen to start.
            Intent fixIn = null;
            for (int i = 0; i < 100 && fixIn == null; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                fixIn = nextStarted(g, GraphPrintFixActivity.class);
            }
            assertNotNull("no print result", fixIn);
            // The server must have received exactly one file.
            assertEquals(1, server.getFileCount());
            String userCode = fixIn.getStringExtra(GraphPrintFixActivity.EXTRA_PRINT_ID);
            assertEquals(12, userCode.length());
            // The limit date must be in yyyy/MM/dd form.
            assertTrue(fixIn.getStringExtra(GraphPrintFixActivity.EXTRA_PRINT_LIMIT).matches("\\d{4}/\\d{2}/\\d{2}"));
            Activity fix = Robolectric.buildActivity(GraphPrintFixActivity.class, fixIn).setup().get();
            assertEquals(userCode, text(fix, R.id.user_id));
        } finally {
            // Stopped in finally so the port is free even when an assertion fails.
            server.stop();
        }
    }

    /** The graph recreated while her print start-date screen is open still opens the date picker on its return. */
    @Test
    public void printStartDateSurvivesRecreation() {
        BillingClient.setTestPurchase(BillingClient.ProductType.SUBS, "monthly_400");
        try {
            // Loads the test purchase into the app's subscription state before the graph opens.
            new MonthlyBelling(app).updateInventory(null);
            settle();
            ActivityController<TaionGraph2Activity> c = Robolectric.buildActivity(TaionGraph2Activity.class).setup();
            settle();
            c.get().findViewById(R.id.print_text).performClick();
            Intent termIn = nextStarted(c.get(), GraphTermActivity.class);
            Activity term = Robolectric.buildActivity(GraphTermActivity.class, termIn).setup().get();
            term.findViewById(R.id.term_60).performClick();
            term.findViewById(R.id.button_ok).performClick();
            shadowOf(c.get()).receiveResult(termIn, shadowOf(term).getResultCode(), shadowOf(term).getResultIntent());
            Intent startIn = nextStarted(c.get(), GraphStartDateActivity.class);
            // Recreates the graph while the start-date screen is still open; the result below goes
            // to the new instance.
            c.recreate();
            settle();
            shadowOf(c.get()).receiveResult(startIn, GraphStartDateActivity.DATE_SELECT, new Intent());
            settle();
            // The new instance must open the date picker under the tag "datePickerDialog".
            assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("datePickerDialog"));
        } finally {
            BillingClient.resetTestAccount();
        }
    }

    /** The print's default start (today less the term, at the time of day) places each value on its date. */
    @Test
    public void printTermPlacesValuesOnTheirDates() {
        putValue(daysAgo(4), "str_taion", "36.80");
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 12);
        // The start is 60 days ago at 12:00 on the clock.
        start.add(Calendar.DATE, -60);
        GraphBaseActivity.GraphBaseAdapter a = (GraphBaseActivity.GraphBaseAdapter) TaionGraphActivity.getGraphAdapter(app, Calendar.getInstance());
        a.setCalenderTerm(start, 60);
        // The value from 4 days ago sits 60 − 4 = 56 days after the start, so its X ratio is 56/60
        // ≈ 0.9333.
        assertEquals(56 / 60f, a.getValueRatio(a.getData(0).x, GraphView.Dir.X), 0.0001f);
    }

    // ------------------------------------------------------------------ helpers

    private Intent dateIntent(Class<?> cls, Calendar day) {
        Intent in = new Intent(app, cls);
        in.putExtra("TARGET_YEAR", day.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, and the extra is sent counting from 1: March gives MONTH 2
        // and an extra of 3.
        in.putExtra("TARGET_MONTH", day.get(Calendar.MONTH) + 1);
        in.putExtra("TARGET_DAY", day.get(Calendar.DATE));
        return in;
    }

    /**
     * Only the named column is filled in; any other column name leaves the record without a value.
     */
    private void putValue(Calendar day, String column, String value) {
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        DataCalender d = new DataCalender();
        d.date_target = query(day);
        if (column.equals("str_taion")) d.str_taion = value;
        if (column.equals("str_taijyu")) d.str_taijyu = value;
        if (column.equals("str_taishibo")) d.str_taishibo = value;
        db.set_data(d);
        db.close();
    }

    private String value(Calendar day, String column) {
        DbCalenderManager db = new DbCalenderManager(new DbHelper(app).getWritableDatabase());
        DataCalender d = db.getData(query(day));
        db.close();
        // No record for the day gives "". Any column other than temperature or weight returns body
        // fat.
        if (d == null) return "";
        if (column.equals("str_taion")) return d.str_taion;
        if (column.equals("str_taijyu")) return d.str_taijyu;
        return d.str_taishibo;
    }

    /** Lets worker threads post back and the main looper run. */
    private static void settle() {
        // Five rounds of a 20ms sleep followed by idling the looper take at least 100ms. An
        // interrupt ends the loop early without rethrowing.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children too; the page in view is the one
            // whose left edge equals the scroll offset.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        // Fails the test when no child lines up with the scroll offset.
        throw new AssertionError("no page shown");
    }

    /**
     * Stands in for the system's MediaStore in this test: an inserted image gets a file under external
     * storage (its path is the DATA column), and the content resolver writes to that file.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each inserted item's URI string to its file; query looks paths up here by the full
         * URI.
         */
        static final Map<String, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The folder comes from the inserted RELATIVE_PATH under external storage and is
            // created if missing.
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            final File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Item ids count up from 1 with each insert: the first is 1, the second 2.
            Uri item = Uri.withAppendedPath(uri, String.valueOf(FILES.size() + 1));
            FILES.put(item.toString(), file);
            // Registers a stream supplier so that opening an output stream on this URI writes into
            // the file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new java.io.FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the projection asks for, the cursor has a single DATA column holding the
            // file path.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            c.addRow(new Object[] { FILES.get(uri.toString()).getPath() });
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // update always reports one row changed, without changing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the image/jpeg type.
            return "image/jpeg";
        }
    }
}
