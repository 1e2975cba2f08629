/*
 * Robolectric tests that drive the maternity body-condition screens from start to finish. Each
 * test builds activities from intents and clicks their views. It reads back the intents the shadow
 * activity recorded as started, and checks saved data through MaternityManager. setUp registers
 * one pregnancy through MaternityTestSupport and keeps its id, so every test starts with one
 * child. A screen that is left and then returned to is cycled through its ActivityController
 * lifecycle (pause, stop, restart, start, resume). This lets its resume-time refresh run after
 * other screens, built in between, have changed the data it reloads.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Body condition: choose the tracked conditions, rate them for a day, see them in the health screens. */
@RunWith(RobolectricTestRunner.class)
public class MaternityConditionTest {
    private Context context;
    /**
     * Id of the child registered in setUp. Saved condition records are looked up by it.
     */
    private long childId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 40 days: the graph shows the second month.
        childId = MaternityTestSupport.registerPregnancy(context, "Yui", 40);
    }

    /**
     * Sends only an ACTION_DOWN touch at point (1, 1) of the view, with no ACTION_UP. The star
     * rating below is set by this touch rather than by performClick, as the saved star count of 5
     * confirms.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void conditionsAreChosenRatedAndShownInTheHealthScreens() {
        // The target day goes into the intent as year, month and day. Calendar.MONTH counts from
        // 0, so it gets +1 to make the month 1-based.
        Calendar today = MaternityTestSupport.day(0);
        Intent intent = new Intent(context, MaternityBodyConditionActivity.class)
                .putExtra(BaseActivity.TARGET_YEAR, today.get(Calendar.YEAR))
                .putExtra(BaseActivity.TARGET_MONTH, today.get(Calendar.MONTH) + 1)
                .putExtra(BaseActivity.TARGET_DAY, today.get(Calendar.DAY_OF_MONTH));
        // setup() runs create, start and resume. The controller is kept so this same screen can
        // later be cycled through its lifecycle and refreshed.
        ActivityController<MaternityBodyConditionActivity> controller =
                Robolectric.buildActivity(MaternityBodyConditionActivity.class, intent).setup();
        MaternityBodyConditionActivity body = controller.get();
        LinearLayout rows = (LinearLayout) body.findViewById(R.id.maternity_body_condition_list);
        // Before anything is chosen, the rating list already has one row. It becomes the first of
        // three rows once two more conditions are picked.
        assertEquals(1, rows.getChildCount());

        // Choose the second and third conditions.
        body.findViewById(R.id.maternity_body_condition_btn_select).performClick();
        // The intent the select button started is reused to build the chooser, so the chooser gets
        // exactly the extras the rating screen sent.
        Intent selectIntent = shadowOf(body).getNextStartedActivity();
        assertEquals(MaternitySelectConditionActivity.class.getName(), selectIntent.getComponent().getClassName());
        MaternitySelectConditionActivity select = Robolectric.buildActivity(MaternitySelectConditionActivity.class, selectIntent).setup().get();
        LinearLayout choices = (LinearLayout) select.findViewById(R.id.maternity_select_condition_list);
        // The chooser lists one entry fewer than there are condition texts. Checking its rows 0
        // and 1 picks condition texts 1 and 2, the second and third.
        assertEquals(body.getBodyConditionText().length - 1, choices.getChildCount());
        choices.getChildAt(0).findViewById(R.id.maternity_select_condition_list_row_check).performClick();
        choices.getChildAt(1).findViewById(R.id.maternity_select_condition_list_row_check).performClick();
        select.findViewById(R.id.maternity_select_condition_btn).performClick();

        // Back on the rating screen: one row per chosen condition; rate the second one 5 stars.
        controller.pause().stop().restart().start().resume();
        assertEquals(3, rows.getChildCount());
        // Row 1 shows condition text 1, so the rows follow the order of the condition texts.
        assertEquals(body.getBodyConditionText()[1],
                ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.maternity_body_condition_list_row_text)).getText().toString());
        tap(rows.getChildAt(1).findViewById(R.id.maternity_body_condition_star_5));
        ((EditText) body.findViewById(R.id.maternity_body_condition_edittext_etc)).setText("Slept well");
        body.findViewById(R.id.maternity_body_condition_btn_save).performClick();

        // getDataDate reads back the record for this child and day. Item 1 holds the 5 from the
        // tap. Item 2 was never tapped and holds 3, the value this test expects for an untouched
        // row.
        DbMaternityConditionManager.Data saved = new MaternityManager(context).getDbMaternityConditionManager().getDataDate(childId, today);
        assertNotNull(saved);
        assertEquals(5, saved.getConditionItem(1).star);
        assertEquals(3, saved.getConditionItem(2).star);
        assertEquals("Slept well", saved.comment);

        // The health screen: the graph of the second month and the day in the condition list.
        MaternityHealthActivity health = Robolectric.buildActivity(MaternityHealthActivity.class).setup().get();
        // The pager holds ten pages, and the title names month 2, the month that day 40 falls in.
        assertEquals(10, ((ViewPager) health.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(context.getString(R.string.maternity_ninshin_condition_pregnant_month, 2), text(health, R.id.maternity_health_title));
        LinearLayout days = (LinearLayout) health.findViewById(R.id.body_condition_list_parent);
        // Two rows: row 1 is the day just saved. Clicking it reopens the rating screen on that
        // day.
        assertEquals(2, days.getChildCount());
        days.getChildAt(1).performClick();
        Intent open = shadowOf(health).getNextStartedActivity();
        assertEquals(MaternityBodyConditionActivity.class.getName(), open.getComponent().getClassName());
        // The reopened screen must get the same day of the month. The default of 0 makes a missing
        // extra fail the check.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), open.getIntExtra(BaseActivity.TARGET_DAY, 0));
    }

    /** Twins, only the first with a record of the day (the condition chooser saves hers): saving the day's ratings gives the second one hers. */
    @Test
    public void savingADaysConditionRecordsItForATwinWithoutOne() {
        Calendar today = MaternityTestSupport.day(0);
        MaternityManager manager = new MaternityManager(context);
        // The twin is given the same last-period day as the child from setUp, 40 days ago. twin.id
        // is read after addChild, so addChild is expected to fill it in.
        DbMaternityChildV5Manager.Data twin = new DbMaternityChildV5Manager.Data();
        twin.lastSeiriDate = MaternityTestSupport.day(-40);
        manager.addChild(new DbMaternityChildManager.Data(), twin, true);
        // Only the first child gets a record for today, inserted empty and directly. The twin has
        // none before the save.
        DbMaternityConditionManager.Data first = new DbMaternityConditionManager.Data();
        first.maternityChildId = childId;
        first.date = today;
        manager.getDbMaternityConditionManager().insert(first);

        Intent intent = new Intent(context, MaternityBodyConditionActivity.class)
                .putExtra(BaseActivity.TARGET_YEAR, today.get(Calendar.YEAR))
                .putExtra(BaseActivity.TARGET_MONTH, today.get(Calendar.MONTH) + 1)
                .putExtra(BaseActivity.TARGET_DAY, today.get(Calendar.DAY_OF_MONTH));
        MaternityBodyConditionActivity body = Robolectric.buildActivity(MaternityBodyConditionActivity.class, intent).setup().get();
        ((EditText) body.findViewById(R.id.maternity_body_condition_edittext_etc)).setText("Both kicking");
        // One save must write the comment for both children: it updates the first child's existing
        // record and creates the twin's.
        body.findViewById(R.id.maternity_body_condition_btn_save).performClick();
        assertEquals("Both kicking", manager.getDbMaternityConditionManager().getDataDate(twin.id, today).comment);
        assertEquals("Both kicking", manager.getDbMaternityConditionManager().getDataDate(childId, today).comment);
    }

    @Test
    public void theWeightGraphShowsThePregnancyInFourWeekPagesAndTheNormalGraphOnItsTab() {
        MaternityTopActivity top = Robolectric.buildActivity(MaternityTopActivity.class,
                MaternityTopActivity.createIntent(context)).setup().get();
        // The condition-management button on the top screen must start the health screen.
        top.findViewById(R.id.maternity_top_image_condition_management).performClick();
        assertEquals(MaternityHealthActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // windowFocusChanged(true) gives the graph screen window focus after setup, as a screen in
        // front would have.
        ActivityController<MaternityTaijyuGraphActivity> controller = Robolectric.buildActivity(MaternityTaijyuGraphActivity.class,
                MaternityTaijyuGraphActivity.createIntent(context)).setup().windowFocusChanged(true);
        MaternityTaijyuGraphActivity graph = controller.get();
        ViewPager pager = (ViewPager) graph.findViewById(R.id.maternity_graph_viewpager);
        assertEquals(10, pager.getAdapter().getCount());
        // A due date changed in the maternity settings moves the pages' start when she comes back.
        controller.pause().stop();
        MaternitySettingActivity settings = Robolectric.buildActivity(MaternitySettingActivity.class).setup().get();
        MaternityTestSupport.pickDate(settings, R.id.maternity_setting_btn_expected_birthday, MaternityTestSupport.day(150));
        settings.findViewById(R.id.maternity_setting_btn_regist).performClick();
        controller.restart().start().resume();
        // Page 0 starts 280 days before the due date. With the due date at day 150, that is day
        // -130. Formatting with %tF compares only year, month and day, so the time of day cannot
        // break the check.
        assertEquals(String.format("%tF", MaternityTestSupport.day(150 - 280)),
                String.format("%tF", ((GraphBaseActivity.GraphPagerAdapter) pager.getAdapter()).getCalendar(0)));
        // The pregnancy tab starts selected. Clicking the normal tab moves the selection, and only
        // one tab is selected at a time.
        assertEquals(true, graph.findViewById(R.id.maternity_graph_tab_ninshin).isSelected());
        graph.findViewById(R.id.maternity_graph_tab_normal).performClick();
        assertEquals(true, graph.findViewById(R.id.maternity_graph_tab_normal).isSelected());
        assertEquals(false, graph.findViewById(R.id.maternity_graph_tab_ninshin).isSelected());
    }

    @Test
    public void theHealthGraphOpensOnTheMonthOfTodayCountedFromTheDueDate() {
        // Last period 100 days ago, due in 200 days: the pregnancy is 80 days along, month 3.
        DbMaternityChildManager.Data child = new DbMaternityChildManager.Data();
        child.name = "Aoi";
        child.lastSeiriDate = MaternityTestSupport.day(-100);
        child.deliveryDate = MaternityTestSupport.day(200);
        child.setGenderUnknown(true);
        // The health screen below follows this child rather than the one from setUp: its title
        // shows month 3, not month 2.
        new MaternityManager(context).startMaternityMode(child);

        MaternityHealthActivity health = Robolectric.buildActivity(MaternityHealthActivity.class).setup().get();
        // 100 days since the last period would fall past month 3. So the title of month 3 shows
        // that the count is taken from the due date, 280 - 200 = 80 days.
        assertEquals(context.getString(R.string.maternity_ninshin_condition_pregnant_month, 3), text(health, R.id.maternity_health_title));
        ViewPager pager = (ViewPager) health.findViewById(R.id.viewpager);
        // getCalendar returns a start and end day for a page. The page shown must contain today,
        // with both ends counted as inside.
        Calendar[] shown = ((MaternityNinshinConditionItemActivity.GraphPagerAdapter) pager.getAdapter()).getCalendar(pager.getCurrentItem());
        Calendar today = MaternityTestSupport.day(0);
        assertTrue(!shown[0].after(today) && !shown[1].before(today));
    }

    /** Leaving maternity mode from the weight graph's menu, then coming back to the graph left behind, does not crash it. */
    @Test
    public void theGraphsLeftBehindWhenMaternityModeEndsComeBackWithoutACrash() {
        // The pregnancy deleted in the maternity settings: the weight graph has no due date to follow.
        ActivityController<MaternityTaijyuGraphActivity> controller = Robolectric.buildActivity(MaternityTaijyuGraphActivity.class,
                MaternityTaijyuGraphActivity.createIntent(context)).setup().windowFocusChanged(true);
        // The graph is stopped before the pregnancy is deleted, so on resume it finds no due date.
        controller.pause().stop();
        Robolectric.buildActivity(MaternitySettingActivity.class).setup().get()
                .findViewById(R.id.maternity_setting_btn_delete).performClick();
        // The delete asks for confirmation first. Idling the main looper runs the work posted by
        // the confirm button before the graph resumes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        controller.restart().start().resume();
        // After the deletion the graph still resumes with its ten pages.
        assertEquals(10, ((ViewPager) controller.get().findViewById(R.id.maternity_graph_viewpager)).getAdapter().getCount());

        // Maternity mode ended keeping the data: the health screen still shows the ended pregnancy.
        MaternityTestSupport.registerPregnancy(context, "Yui", 40);
        ActivityController<MaternityHealthActivity> health = Robolectric.buildActivity(MaternityHealthActivity.class).setup();
        health.pause().stop();
        // The mode-change screen gets the "mode_normal" extra, and its button ends maternity mode
        // while the health screen is stopped.
        Intent change = new Intent(context, SettingNormalModeActivity.class).putExtra(SettingNormalModeActivity.EXTRAS_CHANGE_MODE, "mode_normal");
        Robolectric.buildActivity(SettingNormalModeActivity.class, change).setup().get()
                .findViewById(R.id.setting_normal_mode_btn_change).performClick();
        health.restart().start().resume();
        ViewPager pages = (ViewPager) health.get().findViewById(R.id.viewpager);
        // There is no assertion here. The test passes if paging to the previous page after
        // resuming does not throw.
        pages.setCurrentItem(pages.getCurrentItem() - 1);
    }
}
