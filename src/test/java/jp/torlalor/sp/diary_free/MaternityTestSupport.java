package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DatePickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the maternity tests. */
final class MaternityTestSupport {
    private MaternityTestSupport() {
    }

    /** The app in normal (period) mode with no child selected, as after a first start. */
    static void normalMode(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mode", "mode_normal").commit();
        MaternityManager.setCurrentChildId(-1);
        MaternityManager.setCurrentPregnancyId(-1);
    }

    /** A day relative to today, at 0:00. */
    static Calendar day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return DatePickerDialog.getCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /** Registers a pregnancy whose last period began daysPregnant days ago, as the registration screen does; returns the child id. */
    static long registerPregnancy(Context context, String name, int daysPregnant) {
        normalMode(context);
        DbMaternityChildManager.Data child = new DbMaternityChildManager.Data();
        DbMaternityChildV5Manager.Data childV5 = new DbMaternityChildV5Manager.Data();
        child.name = name;
        childV5.name = name;
        child.lastSeiriDate = day(-daysPregnant);
        childV5.lastSeiriDate = day(-daysPregnant);
        child.setGenderUnknown(true);
        childV5.setGenderUnknown(true);
        new MaternityManager(context).startMaternityMode(child, childV5);
        return childV5.id;
    }

    /** Taps the date cell, picks the day in the date picker and confirms it. */
    static void pickDate(FragmentActivity activity, int cellId, Calendar date) {
        activity.findViewById(cellId).performClick();
        shadowOf(getMainLooper()).idle();
        com.fourmob.datetimepicker.date.DatePickerDialog dialog = (com.fourmob.datetimepicker.date.DatePickerDialog)
                activity.getSupportFragmentManager().findFragmentByTag("datePickerDialog");
        dialog.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The intent as the system hands it to the started screen: a copy through a Parcel, its extras not shared. */
    static Intent handedOver(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return handed;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
