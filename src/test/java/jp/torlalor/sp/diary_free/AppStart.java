package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.DataCalender;

import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.CalendarScreens.idle;
import static jp.torlalor.sp.diary_free.CalendarScreens.latestDialog;
import static jp.torlalor.sp.diary_free.CalendarScreens.pickFirstIcon;
import static jp.torlalor.sp.diary_free.CalendarScreens.pickTime;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.daysAgo;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.pickDate;
import static jp.torlalor.sp.diary_free.PeriodJobsTest.typeNumber;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's MAIN/LAUNCHER activity through the real Application,
 * lets the main looper run, and follows the screens the app opens by itself. For each screen it prints the
 * texts that show and saves a screenshot under target/start/. Then it goes on as a person does: the first
 * run's tutorial, and on later launches her entries through the app's own screens. Not part of the test run
 * (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int MAX_SCREENS = 6;

    private android.app.Application app;
    private File dir;
    private String launch;
    private int screen;
    /** The open screens, the one showing first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // the app's server stand-in (stubs/), at the address BaseActivity.SERVER_URL names by default
        stubs.server.AppServer.start(stubs.server.AppServer.DEFAULT_PORT);
        // the directory-service sign-in stand-in, at R.string.dir_service_keycloak_base_url
        stubs.dirservice.DirServiceServer.start(18081);
        dir = new File("target/start");
        dir.mkdirs();
        app = RuntimeEnvironment.getApplication();

        System.out.println("First launch (fresh install)");
        Activity main = launch("1");
        // the tutorial: its first step records her last period, the next two close it
        View overlay = PeriodJobsTest.focusView(main.getWindow().getDecorView());
        overlay.performClick();
        Intent setup = shadowOf(app).getNextStartedActivity();
        FragmentActivity edit = (FragmentActivity) open(setup);
        pickDate(edit, R.id.btn_seiri_start, daysAgo(10));
        edit.findViewById(R.id.btn_seiri_save).performClick();
        shadowOf(main).receiveResult(setup, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        back();
        overlay.performClick();
        overlay.performClick();
        shot(main, "");

        System.out.println("Second launch");
        // her start page, the calendar; the server's popup message shows there once
        Activity shown = launch("2");
        if (shown instanceof jp.co.welnolio.rhythm_diary.lib.PopupDialogActivity) {
            shown.findViewById(R.id.button_ok).performClick();
            back();
        }
        // on today's page a memo, a schedule, the condition and a medicine
        DiaryBaseActivity calendar = (DiaryBaseActivity) screens.peek().get();
        calendar.findViewById(R.id.tabitem_day).performClick();
        idle();
        lastRow(calendar, R.id.list_memo).performClick();
        Activity memo = next(MemoEditActivity.class);
        ((EditText) memo.findViewById(R.id.str_memo)).setText("Dentist at 3");
        memo.findViewById(R.id.btn_icon).performClick();
        pickFirstIcon();
        memo.findViewById(R.id.btn_memo_save).performClick();
        back();
        lastRow(calendar, R.id.list_yotei).performClick();
        Activity yotei = next(YoteiEditActivity.class);
        ((EditText) yotei.findViewById(R.id.str_yotei)).setText("Yoga class");
        pickTime((FragmentActivity) yotei, R.id.btn_select_time, 18, 30);
        yotei.findViewById(R.id.btn_yotei_save).performClick();
        back();
        calendar.findViewById(R.id.btn_physical_condition).performClick();
        Activity condition = next(PhysicalConditionInputActivity.class);
        condition.findViewById(R.id.radio_physical_condition_feeling_4).performClick();
        condition.findViewById(R.id.radio_physical_condition_skin_4).performClick();
        condition.findViewById(R.id.save_physical_condition_button).performClick();
        back();
        ((ViewGroup) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        Activity medicine = next(TakingMedicineInputActivity.class);
        ((EditText) medicine.findViewById(R.id.edittext_drug_name)).setText("Iron");
        ((EditText) medicine.findViewById(R.id.edit_taking_medicine_time)).setText("0815");
        medicine.findViewById(R.id.registration_days_seven_days).performClick();
        medicine.findViewById(R.id.regist_taking_medicine_button).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        back();
        shot(calendar, "day");
        // the medicine's schedule, from its row on the day
        ((ViewGroup) calendar.findViewById(R.id.list_taking_medicines)).getChildAt(0).performClick();
        shot(next(TakingMedicineTopActivity.class), "").onBackPressed();
        back();

        // the three graphs through the global menu, each with values entered from its list
        Object[][] graphs = {
                { R.id.global_menu_taion, TaionGraphActivity.class, R.id.btn_select_taion, R.id.btn_taion_save, "36.40", "36.55", "36.80" },
                { R.id.global_menu_taijyu, TaijyuGraphActivity.class, R.id.btn_select_taijyu, R.id.btn_taijyu_save, "52.8", "52.4", "52.1" },
                { R.id.global_menu_taishibo, TaishiboGraphActivity.class, R.id.btn_select_taishibo, R.id.btn_taishibo_save, "25.0", "24.6", "24.1" },
        };
        for (Object[] g : graphs) {
            Activity graph = menu((Integer) g[0], (Class<? extends Activity>) g[1]);
            for (int i = 0; i < 3; i++) {
                graph.findViewById(R.id.list_tap_to_regist).performClick();
                FragmentActivity value = (FragmentActivity) next(null);
                pickDate(value, R.id.btn_select_date, daysAgo(6 - 2 * i));
                typeNumber(value, (Integer) g[2], (String) g[4 + i]);
                value.findViewById((Integer) g[3]).performClick();
                back();
            }
            shot(graph, "");
        }
        // the condition's history through the global menu
        shot(menu(R.id.global_menu_physical_condition, PhysicalConditionTopActivity.class), "");

        System.out.println("Third launch");
        // her start page, the calendar, again: its month, week and day
        calendar = (DiaryBaseActivity) launch("3");
        calendar.findViewById(R.id.tabitem_week).performClick();
        idle();
        // she scrolls the week to today
        ListView week = calendar.findViewById(R.id.list_week);
        for (int i = 0; i < week.getAdapter().getCount(); i++) {
            if (((DataCalender) week.getAdapter().getItem(i)).getDay() == calendar.getDate(Calendar.DAY_OF_MONTH)) {
                week.setSelection(i);
            }
        }
        shot(calendar, "week");
        calendar.findViewById(R.id.tabitem_day).performClick();
        shot(calendar, "day");
        // the month before, with the holidays the server names
        calendar.findViewById(R.id.tabitem_month).performClick();
        idle();
        calendar.findViewById(R.id.btn_prev).performClick();
        shot(calendar, "month-before");
    }

    /** Starts the launcher activity and follows the screens it opens; returns the one that stays. */
    private Activity launch(String name) throws Exception {
        launch = name;
        screen = 0;
        screens.clear();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null && screen < MAX_SCREENS) {
            try {
                Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("Screen " + (screen + 1) + ": " + intent.getComponent().getClassName() + " is not in the build yet.");
                break;
            }
            shown = shot(open(intent), "");
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  opens " + intent);
                intent = null;
            }
        }
        return shown;
    }

    /** Opens the screen an intent starts, as the system does: the one showing pauses. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().windowFocusChanged(false).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        screens.push(controller);
        return controller.get();
    }

    /** Opens the screen the app started last, checked to be of class cls (any class when null). */
    private Activity next(Class<? extends Activity> cls) throws Exception {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || (cls != null && !intent.getComponent().getClassName().equals(cls.getName()))) {
            throw new AssertionError("expected " + (cls == null ? "a screen" : cls.getSimpleName()) + " to open, got " + intent);
        }
        return open(intent);
    }

    /** The showing screen closed: the one under it shows again. */
    private void back() {
        idle();
        if (!screens.pop().get().isFinishing()) {
            throw new AssertionError("the screen did not close");
        }
        screens.peek().resume().windowFocusChanged(true);
        idle();
    }

    /** Opens a global-menu entry of the screen showing. */
    private Activity menu(int entry, Class<? extends Activity> cls) throws Exception {
        screens.peek().get().findViewById(entry).performClick();
        return next(cls);
    }

    private static View lastRow(Activity activity, int list) {
        ViewGroup rows = activity.findViewById(list);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** Lets a few seconds pass, as a person looks at the screen, then prints its texts and saves a screenshot. */
    private Activity shot(Activity activity, String what) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30); // the screen's worker threads post back
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName() + (what.isEmpty() ? "" : "-" + what);
        System.out.println("Screen " + (++screen) + ": " + name);
        for (String text : texts(root, new ArrayList<>())) {
            System.out.println("  " + text);
        }
        File png = new File(dir, String.format("%s-%02d-%s.png", launch, screen, name));
        save(root, png);
        System.out.println("  screenshot: " + png.getPath());
        return activity;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void save(View root, File png) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
