/*
 * Edits one checkup schedule entry that may be stored as several rows, one per current maternity
 * child, and changes all of them together through mEditDataList. onCreateView loads the rows from
 * the activity intent or builds new unsaved rows for the chosen date, then wires the buttons and
 * fills the views from the first row, which stands for all. The message field, the no-time
 * checkbox, the time picker and the icon each write the same value into every row. Save inserts or
 * updates each row, and delete removes each one. When the fragment is hosted by
 * MaternityKenshinYoteiEditActivity, onPause and onResume carry the rows across through the
 * activity intent.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalScheduleManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationMaternityMedical;
import jp.co.welnolio.rhythm_diary.lib.ScheduleFragment;

public class MaternityKenshinYoteiEditFragment extends ScheduleFragment implements View.OnClickListener{

    /**
     * Key under which the caller passes the rows to edit; a missing or empty list means a new
     * entry.
     */
    public static final String EXTRA_EDIT_DATA = "edit_data";

    /**
     * Intent extra key used to keep the edited data between onPause() and onResume()
     */
    private static final String SAVED_INSTANCE_KEY_DATA = "data";

    /**
     * Rows edited as one entry. Only index 0 is read to fill the views, and every edit is copied
     * to each row so that they stay in step.
     */
    private ArrayList<DbMaternityMedicalScheduleManager.Data> mEditDataList;

    private CompoundButton mRadioNotifyTrue;
    private CompoundButton mRadioNotifyFalse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.kenshin_yotei_edit, container, false);


        mEditDataList = (ArrayList<DbMaternityMedicalScheduleManager.Data>)getActivity().getIntent().getSerializableExtra(EXTRA_EDIT_DATA);
        MaternityManager maternityManager = new MaternityManager(getActivity());
        ArrayList<DbMaternityChildV5Manager.Data> maternityChildList = maternityManager.getCurrentMaternityChildListV5();

        // A new entry gets one row per current child, each with id -1, so onClick_save inserts it
        // instead of updating it.
        if(mEditDataList == null || mEditDataList.size() == 0){
            mEditDataList = new ArrayList<DbMaternityMedicalScheduleManager.Data>();

            // new entry: nothing to delete
            mLayout.findViewById(R.id.btn_yotei_delete).setVisibility(View.GONE);

            reDraw();

            int y = getDate(Calendar.YEAR);
            int m = getDate(Calendar.MONTH);
            int d = getDate(Calendar.DAY_OF_MONTH);

            for(int i = 0;i < maternityChildList.size();i++){
                DbMaternityMedicalScheduleManager.Data data = new DbMaternityMedicalScheduleManager.Data();
                data.id = -1;
                data.maternityChildId = maternityChildList.get(i).id;
                // Every new row gets the same date, built from the year, month and day read just
                // above.
                data.date = DbCalenderManager.numberToCalendar(getActivity(), y, m, d);
                mEditDataList.add(data);
            }
        }

        mLayout.findViewById(R.id.btn_yotei_save).setOnClickListener(this);
        mLayout.findViewById(R.id.btn_yotei_delete).setOnClickListener(this);
        mLayout.findViewById(R.id.btn_select_time).setOnClickListener(this);
        ((CompoundButton)mLayout.findViewById(R.id.btn_use_time)).setOnCheckedChangeListener(mTimeCheckedChangeListener);



        mRadioNotifyTrue = (CompoundButton)mLayout.findViewById(R.id.yotei_edit_radio_kenshin_notify_true);
        mRadioNotifyFalse = (CompoundButton)mLayout.findViewById(R.id.yotei_edit_radio_kenshin_notify_false);
        MaternityKenshinActivity.NotifyCheck notifyCheck = new MaternityKenshinActivity.NotifyCheck(getBase(), mRadioNotifyTrue, mRadioNotifyFalse);


        // Fills the checkbox, the time label, the message and the notify radios from the first row
        // before the listener is told that the view is ready.
        updateViews();
        if(mListener != null){
            mListener.onSetView();
        }
        return mLayout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the dedicated edit activity keeps state this way. The message is copied into each
        // row first because typed text lives only in the EditText until save.
        if(getActivity() instanceof MaternityKenshinYoteiEditActivity){
            for(int i = 0;i < mEditDataList.size();i++){
                mEditDataList.get(i).message = ((EditText)mLayout.findViewById(R.id.str_yotei)).getText().toString();
            }

            // keep the edited data in the activity's intent
            Intent intent = getActivity().getIntent();
            // The rows go under SAVED_INSTANCE_KEY_DATA, a key separate from EXTRA_EDIT_DATA, so
            // the caller's original list under EXTRA_EDIT_DATA is not overwritten.
            intent.putExtra(SAVED_INSTANCE_KEY_DATA, mEditDataList);
            getActivity().setIntent(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof MaternityKenshinYoteiEditActivity){
            // restore the data kept in onPause()
            @SuppressWarnings("unchecked")
            ArrayList<DbMaternityMedicalScheduleManager.Data> list = (ArrayList<DbMaternityMedicalScheduleManager.Data>)getActivity().getIntent().getExtras().get(SAVED_INSTANCE_KEY_DATA);
            // On the first resume nothing has been kept yet, so the rows built in onCreateView
            // stay in use.
            if(list != null){
                mEditDataList = list;

                updateViews();
            }
        }
    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();

        Activity base = getActivity();

        DesignParam design = DesignParam.getInstance(base);

        setSkinKinouLabel(mLayout, R.id.time_title,  R.id.kinou_label_yotei, R.id.yotei_edit_label_kenshin_alarm);

        setSkinImageDrawable(design.loadSettingCrossImage(), mLayout, R.id.yotei_edit_image_kenshin_alarm_notset);

        setSkinImageDrawable(design.loadSettingCircleImage(), mLayout, R.id.yotei_edit_image_kenshin_alarm_set);

        setSkinCheckBox(mLayout, R.id.yotei_edit_radio_kenshin_notify_false, R.id.yotei_edit_radio_kenshin_notify_true, R.id.btn_use_time);

        setSkinPopupButton(mLayout, R.id.btn_yotei_save, R.id.btn_yotei_delete);

        setSkinFrameBorderOne(mLayout, R.id.str_yotei);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_yotei_save){
            onClick_save();
        }else if(id == R.id.btn_yotei_delete){
            onClick_delete();
        }else if(id == R.id.btn_select_time){
            onClick_selectTime();
        }
    }

    /**
     * Reads only the first row. The checkbox is checked when that row has no time, and changing
     * the checkbox state runs mTimeCheckedChangeListener, which clears or resets the time of every
     * row. With no time, the label gets hour 0 and minute 0.
     */
    private void updateViews(){

        boolean noTime = (mEditDataList.get(0).time == null);
        ((CompoundButton)mLayout.findViewById(R.id.btn_use_time)).setChecked(noTime);

        int hour = 0;
        int minute = 0;

        if(mEditDataList.get(0).time != null){
            hour = mEditDataList.get(0).time.get(Calendar.HOUR_OF_DAY);
            minute = mEditDataList.get(0).time.get(Calendar.MINUTE);
        }

        setTime(hour, minute);

        ((EditText)mLayout.findViewById(R.id.str_yotei)).setText(mEditDataList.get(0).message);

        // The notify radios show the app-wide notification setting, not a value stored in the
        // rows; one of the pair is checked and the other is unchecked.
        boolean notify = NotificationMaternityMedical.isNotification(getActivity());
        mRadioNotifyFalse.setChecked(notify ? false : true);
        mRadioNotifyTrue.setChecked(notify ? true : false);
    }

    /**
     * The message is taken from the field for every row. Each row with a negative id, such as a
     * new row at -1, is inserted, and the rest are updated by id.
     */
    private void onClick_save(){
        MaternityManager manager = new MaternityManager(getActivity());
        DbMaternityMedicalScheduleManager medicalManager = manager.getDbMaternityMedicalScheduleManager();
        for(int i = 0;i < mEditDataList.size();i++){
            mEditDataList.get(i).message = ((EditText)mLayout.findViewById(R.id.str_yotei)).getText().toString();

            if(mEditDataList.get(i).id < 0){
                medicalManager.insert(mEditDataList.get(i));
            }else{
                medicalManager.update(mEditDataList.get(i));
            }
        }

        Toast.makeText(getActivity(), R.string.com_saved, Toast.LENGTH_SHORT).show();

        // The edit activity closes itself, while an embedded fragment reports to mListener
        // instead. The alarm is re-registered afterwards only while notification is on, so that it
        // follows the saved schedule.
        if(getActivity() instanceof MaternityKenshinYoteiEditActivity){
            getActivity().finish();
        }else{
            if(mListener != null){
                mListener.onRegist();
            }
        }

        // re-register the alarm notification
        if(NotificationMaternityMedical.isNotification(getActivity())){
            NotificationMaternityMedical.registAlarmNotification(getActivity());
        }
    }

    /**
     * Deletes each row by id, which removes every child's copy of the entry. The delete button is
     * hidden for new entries, so this normally sees stored ids.
     */
    private void onClick_delete(){
        MaternityManager manager = new MaternityManager(getActivity());
        DbMaternityMedicalScheduleManager medicalManager = manager.getDbMaternityMedicalScheduleManager();
        for(int i = 0;i < mEditDataList.size();i++){
            medicalManager.delete(mEditDataList.get(i).id);
        }

        // Alarms are re-registered after deletion whatever the notification setting is, unlike in
        // onClick_save.
        NotificationMaternityMedical.registAlarmNotification(getActivity());
        Toast.makeText(getActivity(), getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();

        if(getActivity() instanceof MaternityKenshinYoteiEditActivity){
            getActivity().finish();
        }else{
            if(mListener != null){
                mListener.onDelete();
            }
        }
    }

    /**
     * Stores the chosen icon name in every row so that it is saved with each of them.
     */
    @Override
    public void setIcon(String icon){
        super.setIcon(icon);

        for(int i = 0;i < mEditDataList.size();i++){
            mEditDataList.get(i).iconname = icon;
        }
    }

    /**
     * Checked means no time is set; unchecked takes the time from the date.
     */
    private CompoundButton.OnCheckedChangeListener mTimeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TextView timeView = (TextView)mLayout.findViewById(R.id.text_select_time);
            for(int i = 0;i < mEditDataList.size();i++){
                // Checked greys the label and clears every row's time, so the entry is saved
                // without a time.
                if(isChecked){
                    timeView.setTextColor(Color.LTGRAY);
                    mEditDataList.get(i).time = null;
                }else{
                    timeView.setTextColor(Color.BLACK);
                    // Unchecking gives each row a copy of its own date as the time, so the hour
                    // and minute start from the date's. Because it is a clone, later time edits
                    // leave the date itself unchanged.
                    mEditDataList.get(i).time = (Calendar)mEditDataList.get(i).date.clone();
                }
            }
        }
    };

    private void onClick_selectTime(){
        // While the checkbox is checked the rows have no time, so the picker is not opened.
        // Otherwise it starts from the first row's time; for example, 9:05 opens the picker at 9
        // and 5.
        if(((CompoundButton)mLayout.findViewById(R.id.btn_use_time)).isChecked())return;

        int h,m;
        h = mEditDataList.get(0).time.get(Calendar.HOUR_OF_DAY);
        m = mEditDataList.get(0).time.get(Calendar.MINUTE);

        TimePickerDialog tpd = TimePickerDialog.newInstance(mTimeSetListener , h ,m , true,false);
        tpd.show(getActivity().getSupportFragmentManager(), "TimePickerDialog");
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            // Goes through setTime, which updates both the label and the rows.
            setTime(hourOfDay, minute);
        }
    };

    /**
     * Shows the time and sets it on the edited data when a time is used.
     * @param hour
     * @param minute
     */
    private void setTime(int hour , int minute){
        ((TextView)mLayout.findViewById(R.id.text_select_time)).setText(getString(R.string.com_date_string_time, hour, minute));

        // Only when a time is in use, and only for rows that already have one, are the hour and
        // minute changed. For example, setTime(14, 30) turns a 10:00 time into 14:30 and keeps its
        // date part. When the box is checked, only the label changes.
        if(!((CompoundButton)mLayout.findViewById(R.id.btn_use_time)).isChecked()){
            for(int i = 0;i < mEditDataList.size();i++){
                if(mEditDataList.get(i).time != null){
                    mEditDataList.get(i).time.set(Calendar.HOUR_OF_DAY, hour);
                    mEditDataList.get(i).time.set(Calendar.MINUTE, minute);
                }
            }
        }
    }
}
