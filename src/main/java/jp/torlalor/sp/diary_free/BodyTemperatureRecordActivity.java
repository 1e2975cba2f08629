/*
 * Reads temperature records from the device and hands them to the input screen. Each onResume
 * starts a new BasalBodyTemperature retrieval and shows a loading indicator and a toast. onPause
 * hides the indicator and cancels and drops that instance, so retrieval runs only while the screen
 * is visible. Each of the three buttons stops the running retrieval before leaving. They go to the
 * default diary, to the diary screen with today's date for manual entry, or to the temperature
 * settings screen. Retrieved records are passed on as an intent extra.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;

import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class BodyTemperatureRecordActivity extends BaseActivity {

    /**
     * Holds the retrieval started by the latest _startRetrievingData call. It is set to null in
     * onPause, hence the null checks before cancel.
     */
    protected BasalBodyTemperature basalBodyTemperature = null;
    protected AVLoadingIndicatorView loadingIndicatorView = null;

    //
    // ライフサイクル関連
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_BodyTemperatureRecordActivity));

        MaternityManager.mMaternityEtsuran = false;
        location = Location.SETTING;
        inflateLayoutId = R.layout.body_temperature_record;

        super.onCreate(savedInstanceState);

        ((Button)findViewById(R.id.record_cancel_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.manual_input_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.record_setting_button)).setOnClickListener(this);

        loadingIndicatorView = (AVLoadingIndicatorView)findViewById(R.id.loading_indicator);

        setActionBarTitle(getString(R.string.title_basal_body_temperature_record), null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        _startRetrievingData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        loadingIndicatorView.hide();

        if ( basalBodyTemperature != null ) {
            basalBodyTemperature.cancel(false);
            // Nulling after cancel lets the click handlers tell that no retrieval is running.
            basalBodyTemperature = null;
        }
    }

    //
    // View.OnClickListner関連
    //
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if ( id == R.id.record_cancel_button ) {
            loadingIndicatorView.hide();

            if ( basalBodyTemperature != null ) {
                basalBodyTemperature.cancel(false);
            }

            Intent intent = new Intent(this, getDefaultDiary());
            startActivity(intent);
        }
        else if ( id == R.id.manual_input_button ) {
            loadingIndicatorView.hide();

            if ( basalBodyTemperature != null ) {
                basalBodyTemperature.cancel(false);
            }

            // 今日の基礎体温入力ダイアログを表示するイベント
            Date today = new Date();
            // In java.util.Date the month is zero-based and the year counts from 1900. So January
            // gives getMonth 0, which is sent as 1, and getYear gets 1900 added. getDate is
            // already the day of the month. show_calendar_type 1 is sent to DiaryBaseActivity
            // together with these three extras.
            Intent intent = new Intent(this, DiaryBaseActivity.class);
            intent.putExtra("show_calendar_type", 1);
            intent.putExtra("TARGET_YEAR", today.getYear() + 1900);
            intent.putExtra("TARGET_MONTH", today.getMonth() + 1);
            intent.putExtra("TARGET_DAY", today.getDate());
            startActivity(intent);
        }
        else if ( id == R.id.record_setting_button ) {
            loadingIndicatorView.hide();

            if ( basalBodyTemperature != null ) {
                basalBodyTemperature.cancel(false);
            }

            Intent intent = new Intent(this, SettingBasalBodyTemperatureActivity.class);
            startActivity(intent);
        }
        else {
            super.onClick(v);
            finish();
        }
    }

    //
    // 実装固有
    //
    protected void _startRetrievingData() {
        basalBodyTemperature = new BasalBodyTemperature();
        basalBodyTemperature.setEventHandler(new BasalBodyTemperature.EventHandler() {
            //
            // BasalBodyTemperature.EventHandler関連
            //
            @Override
            public void onRegistDevice(boolean cancelOrFinish) {
            }

            @Override
            public void onCancel(boolean externalProc) {
                loadingIndicatorView.hide();
                // Only a cancel with externalProc true gets the dialog, and its OK starts a new
                // retrieval that replaces the current instance. A cancel with externalProc false
                // only hides the indicator.
                if ( externalProc ) {
                    AlertDialog dialog = DialogManager.create(BodyTemperatureRecordActivity.this, R.string.confirm_temperature_transfer_title, R.string.confirm_temperature_transfer_message);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            _startRetrievingData();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onRetrieveData(ArrayList<BasalBodyTemperature.TemperatureSet> temperatureRecordList) {
                loadingIndicatorView.hide();

                Intent intent = new Intent(BodyTemperatureRecordActivity.this, BodyTemperatureRecordInputActivity.class);
                // The whole list travels as one extra under the key temperature_record_list.
                intent.putExtra("temperature_record_list", temperatureRecordList);
                startActivity(intent);
            }
        });
        // The indicator is shown after the retrieval starts. Data, cancel, pause and each button
        // hide it again.
        basalBodyTemperature.performRetrieveData();
        loadingIndicatorView.show();

        Toast.makeText(getApplicationContext(), R.string.toast_message_start_retrieve_device, Toast.LENGTH_SHORT).show();
    }
}
