/*
 * Shows and edits one recorded period, identified by the date string in the EXTRAS_ORIGINAL extra,
 * and onResume reloads that record to fill in its start, end and ovulation dates. Tapping start or
 * end opens the matching edit activity for a result. Tapping ovulation opens a date picker whose
 * listener writes the day straight to the database. The delete button marks the record deleted,
 * recomputes averages and alarms, syncs and finishes. onActivityResult keeps date_target_original
 * in step with the start editor, so the next onResume loads the right record.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

public class SeiriListDetailActivity extends BaseActivity {
    /**
     * Key under which callers pass the date_target of the period record to show.
     */
    public static final String EXTRAS_ORIGINAL = "date_target_id";
    protected static final int REQUEST_CODE_START = 3001;
    protected static final int REQUEST_CODE_END = 3002;

    /**
     * Lookup key for the record; onActivityResult replaces it when the start date is saved under a
     * new one, and onResume, the ovulation listener and delete all read it.
     */
    private String date_target_original;
    /**
     * Loaded in onResume; the click handlers read its dates and the ovulation listener writes back
     * through it.
     */
    private DataCalender mDataCalender;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            DbCalenderManager dbM = new DbCalenderManager(new DbHelper(getApplicationContext()).getWritableDatabase());
            // date_target is set to the current key before saving, so set_data updates this
            // period's record.
            mDataCalender.date_target = date_target_original;
            // The picker's month is zero-based, hence the +1; with %04d-%02d-%02d, a monthOfYear
            // of 0 and a dayOfMonth of 5 give month "01" and day "05".
            mDataCalender.str_hairan_date = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            dbM.set_data(mDataCalender);
            dbM.close();
            ((TextView)findViewById(R.id.txt_seiri_list_detail_hairan)).setText(mDataCalender.str_hairan_date.replace('-', '/'));


        };
    };

    private SeiriManager seiriM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_SeiriListDetailActivity));
        inflateLayoutId = R.layout.seiri_list_detail;
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.seiri_manege), null);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        // インテントから期間の取得
        date_target_original = getIntent().getExtras().getString(EXTRAS_ORIGINAL);

        // イベントリスナ登録
        findViewById(R.id.btn_seiri_list_detail_delete).setOnClickListener(this);
        // Together with the delete button above, these rows are routed to this activity's onClick.
        findViewById(R.id.area_seiri_list_detail_start).setOnClickListener(this);
        findViewById(R.id.area_seiri_list_detail_end).setOnClickListener(this);
        findViewById(R.id.area_seiri_list_detail_hairan).setOnClickListener(this);

        seiriM = new SeiriManager(getApplicationContext());

    }

    private void setListData() {
        DbCalenderManager dbM = new DbCalenderManager(new DbHelper(getApplicationContext()).getWritableDatabase());

        //最初に空のデータを入れておく
        DataCalender tmp = new DataCalender();
        tmp.str_taion = getString(R.string.com_tap);
        ArrayList<DataCalender> list_data = new ArrayList<DataCalender>();
        list_data.clear();
        // The list starts with a placeholder whose taion text is the tap prompt, followed by every
        // record whose str_seiri_date is not empty, newest first.
        list_data.add(tmp);

        //データを取得
        list_data.addAll(dbM.getList("str_seiri_date<>''", "date_target DESC", null, getString(R.string.com_tani_taion)));
        dbM.close();

        //debug
        for (int i = 0; i<list_data.size(); ++i ) {
            Log.d("debug", "list_data="+list_data.toString());

        }



    }

    @Override
    protected void onResume() {
        super.onResume();

        // CalenderDBを開く
        DbHelper helper = new DbHelper(getApplicationContext());
        // The record is reread on every resume, so changes made in the edit screens and a key
        // updated in onActivityResult appear when the user returns.
        DbCalenderManager dbM = new DbCalenderManager(helper.getWritableDatabase());

        // データ全取得
        mDataCalender = dbM.getData(date_target_original);

        // CalenderDBを閉じる
        dbM.close();

        setListData();


        ((TextView) findViewById(R.id.txt_seiri_list_detail_start)).setText(mDataCalender.getStrYear() + "/" + mDataCalender.getStrMonth() + "/" + mDataCalender.getStrDay());
        ((TextView) findViewById(R.id.txt_seiri_list_detail_end)).setText(mDataCalender.str_seiri_end_date.replace('-', '/'));
        ((TextView) findViewById(R.id.txt_seiri_list_detail_hairan)).setText(mDataCalender.str_hairan_date.replace('-', '/'));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this before onResume, so a start date saved under a new key is picked
        // up by the reload that follows; the "delete" branch matches a result from either request
        // code.
        if ((data != null) && (requestCode == REQUEST_CODE_START)  &&
                (data.getStringExtra("SeiriEditActivity.msg") != null)
                && data.getStringExtra("SeiriEditActivity.msg").equals("save")) {
            String date_target_original = data.getStringExtra("date_target_original");
            this.date_target_original = date_target_original;
        } else if (data != null && "delete".equals(data.getStringExtra("SeiriEditActivity.msg"))) {
            // The start editor deleted this period: the detail closes with it.
            setResult(RESULT_OK, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // プリファレンス取得
        PreferenceManager.getDefaultSharedPreferences(this);

        int id = v.getId();

        // The start, end and ovulation rows each open their own editor, the delete button removes
        // the record, and every other id goes to super.onClick.
        if (id == R.id.area_seiri_list_detail_start) { onClick_seiriStart();
        } else if (id == R.id.area_seiri_list_detail_end) { onClick_seiriEnd();
        } else if (id == R.id.area_seiri_list_detail_hairan) { onClick_hairan();
        } else if (id == R.id.btn_seiri_list_detail_delete) { delete();
        } else {
            super.onClick(v);
        }
    }

    private Intent getSeiriEditIntent(int year, int month, int day, boolean isStart) {
        // isStart chooses between the start editor and SeiriEndEditActivity, and the base
        // setCaller attaches the caller information.
        Intent in = new Intent(this,
                isStart ? SeiriEditActivity.class : SeiriEndEditActivity.class);
        in.putExtra("TARGET_YEAR", year);
        in.putExtra("TARGET_MONTH", month);
        in.putExtra("TARGET_DAY", day);
        return setCaller(in);
    }

    private void onClick_seiriStart() {
        Intent in = getSeiriEditIntent(mDataCalender.getYear(), mDataCalender.getMonth(), mDataCalender.getDay(), true);
        startActivityForResult(in, REQUEST_CODE_START);
    }

    private void onClick_seiriEnd() {
        int year, month, day;

        // An existing end date opens the editor on that day; otherwise it opens on the start day.
        if (!mDataCalender.str_seiri_end_date.isEmpty()) {
            year = mDataCalender.getYearSeiriEnd();
            month = mDataCalender.getMonthSeiriEnd();
            day = mDataCalender.getDaySeiriEnd();
        }
        else {
            year = mDataCalender.getYear();
            month = mDataCalender.getMonth();
            day = mDataCalender.getDay();
        }

        Intent in = getSeiriEditIntent(year, month, day, false);
        // SeiriEndEditActivity loads the record through this key to decide whether its delete
        // button shows.
        in.putExtra("original_date", mDataCalender.date_target);
        startActivityForResult(in, REQUEST_CODE_END);
    }

    private void onClick_hairan() {
        int year, month, day;

        if (!mDataCalender.str_hairan_date.isEmpty()) {
            year = mDataCalender.getYearHairan();
            month = mDataCalender.getMonthHairan();
            day = mDataCalender.getDayHairan();
            // Puts the stored month into the zero-based form that the Calendar branch yields and
            // the set listener expects, since that listener adds 1 back.
            month--;
        }
        else {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        }

        jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog = jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(
                mDateSetListener,
                year,
                month,
                day,
                false
        );
        // The year range is narrowed to the overlap of 1970 to 2100 with the dialog's own limits,
        // so a dialog range of 1900 to 2037 becomes 1970 to 2037.
        dialog.setYearRange(
                Math.max(1970, dialog.getMinYear()),
                Math.min(2100, dialog.getMaxYear())
        );
        dialog.show(getSupportFragmentManager(), "datePickerDialog");
    }

    private void delete() {
        SQLiteDatabase db = new DbHelper(this).getWritableDatabase();
        DbCalenderManager dbM = new DbCalenderManager(db);

        // Writes "d" into the start, end and ovulation fields of the record keyed by
        // date_target_original.
        dbM.set_data(getDeleteTarget(date_target_original));
        Toast.makeText(this, R.string.com_deleted, Toast.LENGTH_SHORT).show();

        dbM.close();

        // After the record changes, the averages are recomputed and the alarms re-registered
        // through registAlarmNotificationAll, so both follow the remaining data.
        new SeiriManager(this).setAverage();
        NotificationAlarmReceiver.registAlarmNotificationAll(this);

        Intent in = getIntent();
        in.putExtra("SeiriEditActivity.msg", "delete");
        // The launching intent goes back with "delete" under SeiriEditActivity.msg, the same tag
        // this class checks in its own onActivityResult.
        setResult(RESULT_OK, in);

        getApiConnection().startConnectionSaveMyPeriod(null);
        //パートナー共有　登録・更新
        if (sIsMonthlyAmount) {
            BackupManager backupM = new BackupManager(this);
            String partner_id = backupM.getPartnerShareLoginId();
            // Partner sharing is re-registered only when sIsMonthlyAmount is set and a partner
            // login id is stored.
            if (!partner_id.isEmpty()) {
                getApiConnection().registPartnerShare();
            }
        }

        finish();
    }

    /**
     * Used by delete(): puts "d" into the start, end and ovulation fields for the record at the
     * given date; the id is not set here.
     */
    protected DataCalender getDeleteTarget(String date_target_original) {
        DataCalender dataCalender = new DataCalender();
        dataCalender.date_target = date_target_original;
        dataCalender.str_seiri_date = "d";
        dataCalender.str_seiri_end_date = "d";
        dataCalender.str_hairan_date = "d";
        return dataCalender;
    }

    /**
     * Same as getDeleteTarget for the start and end, but the record is picked by row id instead of date.
     */
    protected DataCalender getDeleteTargetFromId(int id) {
        // Unlike getDeleteTarget, no date is set and the ovulation field is not given the marker.
        DataCalender dataCalender = new DataCalender();
        dataCalender.id = id;
        dataCalender.str_seiri_date = "d";
        dataCalender.str_seiri_end_date = "d";
        return dataCalender;
    }

}
