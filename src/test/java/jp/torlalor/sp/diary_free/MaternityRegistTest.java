/*
 * Robolectric tests that drive the maternity screens end to end. Each test builds an activity,
 * taps its views, then reads the "mode" string in the default shared preferences and
 * MaternityManager's child records to check what the screen stored. Screens hand over through the
 * next started intent taken from the previous activity's shadow, which is then used to build the
 * named activity. Dates are picked as offsets from today, so the expected week and days-to-go
 * labels follow from those offsets and never from fixed dates. After a confirmation dialog, the
 * main looper is idled before any result is read.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.day;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a pregnancy switches the app to maternity mode; its start page shows the week. */
@RunWith(RobolectricTestRunner.class)
public class MaternityRegistTest {
    /**
     * The Robolectric application, fetched anew before each test; the tests use it for
     * preferences, resources and MaternityManager.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sets the mode to mode_normal and clears the current child and pregnancy ids. Those ids
        // are set through static calls, so clearing them here keeps one test's selection out of
        // the next.
        MaternityTestSupport.normalMode(context);
    }

    @Test
    public void registeringTheLastPeriodStartsMaternityModeAndTheTopShowsTheWeek() {
        // Outside maternity mode the maternity start page hands over to the registration.
        MaternityTopActivity top = Robolectric.buildActivity(MaternityTopActivity.class,
                MaternityTopActivity.createIntent(context)).setup().get();
        // setup() runs the start page through resume. Its hand-over can only be seen as the next
        // started intent, which this line takes off the queue.
        Intent regist = shadowOf(top).getNextStartedActivity();
        assertEquals(MaternityRegistBabyActivity.class.getName(), regist.getComponent().getClassName());
        assertTrue(top.isFinishing());

        // Building with the captured intent gives the registration screen whatever extras the
        // start page put on it.
        MaternityRegistBabyActivity activity = Robolectric.buildActivity(MaternityRegistBabyActivity.class, regist).setup().get();
        // The register button starts disabled while no name or date has been entered.
        assertFalse(activity.findViewById(R.id.maternity_setting_btn_regist).isEnabled());
        ((EditText) activity.findViewById(R.id.maternity_setting_input_baby_name)).setText("Hana");
        // The last period began 45 days ago; the top page later derives the pregnancy week from
        // this date.
        MaternityTestSupport.pickDate(activity, R.id.maternity_setting_btn_last_date, day(-45));
        // A due date before today is refused with a caution and not taken.
        MaternityTestSupport.pickDate(activity, R.id.maternity_setting_btn_expected_birthday, day(-1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maternity_setting_caution_set_birthday).getVisibility());
        // Registration still goes through on the last-period date alone, because the refused due
        // date was not kept.
        activity.findViewById(R.id.maternity_setting_btn_regist).performClick();

        // The mode switch is stored as the "mode" string in the default shared preferences.
        assertEquals("mode_maternity", PreferenceManager.getDefaultSharedPreferences(context).getString("mode", null));
        MaternityManager manager = new MaternityManager(context);
        DbMaternityChildV5Manager.Data child = manager.getCurrentMaternityChildDataV5();
        assertEquals("Hana", child.name);
        // A null deliveryDate shows that the past due date picked above was never stored.
        assertEquals(null, child.deliveryDate);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaternityTopActivity.class.getName(), next.getComponent().getClassName());

        // 45 days since the last period: week 6, day 3; the due date is 280 - 45 days away.
        top = Robolectric.buildActivity(MaternityTopActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.maternity_top_label_text_pregnancy_month, 6, 3),
                text(top, R.id.maternity_top_label_text_pregnancy_month));
        // With the due date at 280 days after the last period, 280 − 45 = 235 days are left to go.
        assertEquals(context.getString(R.string.maternity_top_list_celldata_birth_date, 235),
                text(top, R.id.maternity_top_list_celldata_birth_date));
    }

    @Test
    public void theBabyListOpensAChildAndDeletingTheLastChildLeavesMaternityMode() {
        // Registers straight through MaternityManager, with the last period 100 days back. The
        // returned V5 child id is what the list's edit intent must carry.
        long id = MaternityTestSupport.registerPregnancy(context, "Sora", 100);

        MaternityBabyListActivity list = Robolectric.buildActivity(MaternityBabyListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.list_maternity_baby);
        assertEquals(1, listView.getAdapter().getCount());
        // The row is built detached, with a null convertView. Its performClick starts the editor
        // only if the row handles the click itself, so the ListView's item listener plays no part
        // here.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Sora", ((android.widget.TextView) row.findViewById(R.id.txt_list_row_baby_regist_name)).getText().toString());
        row.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(MaternityRegistBabyActivity.class.getName(), edit.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(id, edit.getLongExtra("selected_id", -1));

        MaternityRegistBabyActivity activity = Robolectric.buildActivity(MaternityRegistBabyActivity.class, edit).setup().get();
        activity.findViewById(R.id.maternity_setting_btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button queued, so the result code and
        // mode are read only after the deletion has finished.
        shadowOf(getMainLooper()).idle();

        // RESULT_DELETE is left as the activity result for the screen that opened the editor.
        assertEquals(MaternityRegistBabyActivity.RESULT_DELETE, shadowOf(activity).getResultCode());
        // Deleting the only registered child also switches the stored mode back to mode_normal.
        assertEquals("mode_normal", PreferenceManager.getDefaultSharedPreferences(context).getString("mode", null));
        assertFalse(new MaternityManager(context).isMaternityMode());
    }

    @Test
    public void theSingleChildSetupRegistersByTheDueDate() {
        // The menu's maternity settings entry: the older single-child setup.
        MaternitySettingActivity activity = Robolectric.buildActivity(MaternitySettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.maternity_setting_input_baby_name)).setText("Mei");
        // A last period 60 days back alone would give 60 = 8×7 + 4, so week 8, day 4. The later
        // expectation of week 11, day 3 shows that the due date, not this date, sets the week.
        MaternityTestSupport.pickDate(activity, R.id.maternity_setting_btn_last_date, day(-60));
        // Due in 200 days: day 80 of the pregnancy, week 11, day 3.
        MaternityTestSupport.pickDate(activity, R.id.maternity_setting_btn_expected_birthday, day(200));
        activity.findViewById(R.id.maternity_setting_btn_regist).performClick();

        assertEquals("mode_maternity", PreferenceManager.getDefaultSharedPreferences(context).getString("mode", null));
        MaternityManager manager = new MaternityManager(context);
        assertEquals("Mei", manager.getCurrentMaternityChildData().name);
        // The single-child screen writes both the older record and a V5 record; exactly one V5 row
        // exists, and it has the same name.
        assertEquals(1, manager.getCurrentMaternityChildListV5().size());
        assertEquals("Mei", manager.getCurrentMaternityChildListV5().get(0).name);
        Intent next = shadowOf(activity).getNextStartedActivity();
        MaternityTopActivity top = Robolectric.buildActivity(MaternityTopActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.maternity_top_label_text_pregnancy_month, 11, 3),
                text(top, R.id.maternity_top_label_text_pregnancy_month));

        // Editing the name and due date reaches the V5 row that the photo screens read.
        top.findViewById(R.id.global_menu_maternity_setting).performClick();
        // The global menu opens the settings screen for a result, so its intent comes from the
        // for-result queue rather than from getNextStartedActivity.
        MaternitySettingActivity edit = Robolectric.buildActivity(MaternitySettingActivity.class,
                shadowOf(top).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.maternity_setting_input_baby_name)).setText("Hinata");
        MaternityTestSupport.pickDate(edit, R.id.maternity_setting_btn_expected_birthday, day(150));
        edit.findViewById(R.id.maternity_setting_btn_regist).performClick();
        DbMaternityChildV5Manager.Data childV5 = manager.getCurrentMaternityChildDataV5();
        assertEquals("Hinata", childV5.name);
        // The dates are compared as %tF (year-month-day) strings, so any time-of-day difference
        // between the two Calendars is ignored.
        assertEquals(String.format("%tF", day(150)), String.format("%tF", childV5.deliveryDate));

        // Deleting it from the global menu's maternity settings leaves the maternity page for the period screen.
        top.findViewById(R.id.global_menu_maternity_setting).performClick();
        // The whole IntentForResult is kept so that its intent can be paired with the delete
        // screen's result further down.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(top).getNextStartedActivityForResult();
        MaternitySettingActivity delete = Robolectric.buildActivity(MaternitySettingActivity.class, settings.intent).setup().get();
        delete.findViewById(R.id.maternity_setting_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("mode_normal", PreferenceManager.getDefaultSharedPreferences(context).getString("mode", null));
        // The two activities are built separately, so the result is handed to the top page by
        // hand. The top page then finishes and starts the period screen.
        shadowOf(top).receiveResult(settings.intent, shadowOf(delete).getResultCode(), null);
        assertTrue(top.isFinishing());
        assertEquals(SeiriMainActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterEndingMaternityModeKeepingItsDataTheSettingsStartASecondPregnancy() {
        MaternityTestSupport.registerPregnancy(context, "Mei", 100);
        // The EXTRAS_CHANGE_MODE value names the mode that the settings screen switches to when
        // its change button is tapped.
        Intent change = new Intent(context, SettingNormalModeActivity.class).putExtra(SettingNormalModeActivity.EXTRAS_CHANGE_MODE, "mode_normal");
        Robolectric.buildActivity(SettingNormalModeActivity.class, change).setup().get()
                .findViewById(R.id.setting_normal_mode_btn_change).performClick();
        assertFalse(new MaternityManager(context).isMaternityMode());

        MaternitySettingActivity second = Robolectric.buildActivity(MaternitySettingActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.maternity_setting_input_baby_name)).setText("Sora");
        MaternityTestSupport.pickDate(second, R.id.maternity_setting_btn_last_date, day(-30));
        // Registers with only a last-period date and no due date picked.
        second.findViewById(R.id.maternity_setting_btn_regist).performClick();
        assertTrue(new MaternityManager(context).isMaternityMode());
        java.util.ArrayList<jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager.Data> children =
                new MaternityManager(context).getDbMaternityChildManager().getDataAll();
        // Both pregnancies stay in the older table: the first one kept from before the mode change
        // comes first, then the new one.
        assertEquals(2, children.size());
        assertEquals("Mei", children.get(0).name);
    }

    @Test
    public void pastTheDueDateTheTopCountsNoDaysToGo() {
        // The last period is 285 days back, which is 5 days past the 280-day due date. The label
        // shows 0 days to go rather than a negative count.
        MaternityTestSupport.registerPregnancy(context, "Hana", 285);
        MaternityTopActivity top = Robolectric.buildActivity(MaternityTopActivity.class,
                MaternityTopActivity.createIntent(context)).setup().get();
        assertEquals(context.getString(R.string.maternity_top_list_celldata_birth_date, 0),
                text(top, R.id.maternity_top_list_celldata_birth_date));
    }
}
