/*
 * Specialises the period edit screen for the end day. It loads the existing record named by the
 * "original_date" extra and shows the delete button only when that record already has an end date.
 * It rejects an end day that getDiffFromDateString places before the other date, and it builds the
 * records that the parent class saves or deletes.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;

public class SeiriEndEditActivity extends SeiriEditActivity {
    private DataCalender mDataCalender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String date_target_original = getIntent().getExtras().getString("original_date");
        DbCalenderManager dbM = new DbCalenderManager(new DbHelper(getApplicationContext()).getWritableDatabase());
        // The caller must supply the "original_date" extra; the loaded record is kept for
        // onResume, which reads its end date to decide whether the delete button is visible.
        mDataCalender = dbM.getData(date_target_original);

        dbM.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.seiri_end_day), null);

        View delete = findViewById(R.id.btn_seiri_delete);
        if (mDataCalender.str_seiri_end_date.isEmpty()) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean validate(String dateTo, String dateFrom) {
        long diff = getDiffFromDateString(dateTo, dateFrom);
        // Zero passes, so an end day equal to the compared day is accepted.
        if (diff >= 0) {
            return true;
        }

        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.seiri_end_day)
                .setMessage(R.string.seiri_end_day_regist_error)
                .setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the user dismisses the error, the date picker is reopened when the
                        // parent reports that it should be, so a new day can be chosen.
                        if (isShowDatePickerDialog()) {
                            showDatePickerDialog();
                        }
                    }
                })
                .show();
        return false;
    }

    @Override
    protected DataCalender getRegistTarget(String date_target, String date_source) {
        DataCalender dataCalender = new DataCalender();
        // The record stays keyed by date_source, with its period flag set to "1", and the chosen
        // day only fills the end-date field.
        dataCalender.date_target = date_source;
        dataCalender.str_seiri_date = "1";
        dataCalender.str_seiri_end_date = date_target;
        return dataCalender;
    }

    @Override
    protected DataCalender getDeleteTarget(String date_target) {
        DataCalender dataCalender = new DataCalender();
        dataCalender.date_target = date_target;
        // Only the end-date field gets the "d" marker, whereas getDeleteTarget in
        // SeiriListDetailActivity puts it into the start, end and ovulation fields.
        dataCalender.str_seiri_end_date = "d";
        return dataCalender;
    }
}
