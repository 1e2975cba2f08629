package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the calendar, memo, schedule, condition and medicine tests share: starting screens as the app does. */
final class CalendarScreens {
    private CalendarScreens() {
    }

    /** The mode the first-run setting leaves. */
    static void normalMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("mode", "mode_normal").commit();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The calendar on a tab (1 day, 2 week, 3 month) and date, as the app's screens open it. */
    static DiaryBaseActivity calendar(int type, int year, int month, int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiaryBaseActivity.class);
        intent.putExtra("show_calendar_type", type);
        intent.putExtra("TARGET_YEAR", year);
        intent.putExtra("TARGET_MONTH", month);
        intent.putExtra("TARGET_DAY", day);
        return start(DiaryBaseActivity.class, intent);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that from started last, checked to be of class cls. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the first icon of the icon picker that is showing. */
    static void pickFirstIcon() {
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View icon = firstWithTag(root);
        if (icon == null) {
            throw new AssertionError("the icon picker shows no icon");
        }
        icon.performClick();
        idle();
    }

    /** Sets a time in the time picker that the row opens (sleepbot TimePickerDialog) and taps done. */
    static void pickTime(androidx.fragment.app.FragmentActivity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        idle();
        View picker = activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog").getView();
        ((com.sleepbot.datetimepicker.time.RadialPickerLayout) picker.findViewById(com.fourmob.datetimepicker.R.id.time_picker))
                .setTime(hour, minute);
        picker.findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        idle();
    }

    private static View firstWithTag(View view) {
        if (view.getTag() instanceof Integer) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstWithTag(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the week page that shows the given day of the month. */
    static ViewGroup weekRow(DiaryBaseActivity week, int dayOfMonth) {
        android.widget.ListView list = week.findViewById(R.id.list_week);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 8000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((jp.co.welnolio.rhythm_diary.lib.DataCalender) list.getAdapter().getItem(i)).getDay() == dayOfMonth) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError("the week does not show day " + dayOfMonth);
    }

    /** The texts of the rows of a list the day page fills (list_yotei, list_memo, list_taking_medicines). */
    static List<String> rowTexts(View container) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) container;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView message = group.getChildAt(i).findViewById(R.id.str_message);
            texts.add(message == null ? "" : message.getText().toString());
        }
        return texts;
    }
}
