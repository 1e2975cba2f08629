/*
 * Second setup screen: it gets the microphone permission and then starts device registration
 * through BasalBodyTemperature. When registration reports completion, it moves on to the third
 * setup screen. onResume drives the permission flow. It registers at once when the permission is
 * held, asks for it with request code 100 otherwise, or sends the user to the app's system
 * settings when a rationale is due. Two flags carry state across resumes: one stops a grant from
 * starting registration twice, and the other makes a return from settings without the permission
 * back out of the screen.
 */
package jp.torlalor.sp.diary_free;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class BodyTemperatureInitialSettingSecondActivity extends BaseActivity {

    /**
     * Created anew by each _performRegistDevice call, and null until the first one.
     */
    protected BasalBodyTemperature basalBodyTemperature = null;

    /**
     * Set when the permission callback has already started registration. The onResume that follows
     * the permission dialog then skips a second start and only clears the flag.
     */
    private boolean registStartedByGrant = false;

    /**
     * True only while the app's settings page has been opened from onResume. It is checked on the
     * next resume to tell a return from settings apart from a new visit.
     */
    private boolean settingsScreenOpened = false;

    //
    // ライフサイクル関連
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_BodyTemperatureInitialSettingSecondActivity));

        MaternityManager.mMaternityEtsuran = false;
        location = Location.SETTING;
        inflateLayoutId = R.layout.body_temperature_initial_setting_second;

        super.onCreate(savedInstanceState);

        ((Button)findViewById(R.id.register_cancel_button)).setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_basal_body_temperature_initial_setting), null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Branch order matters: a held permission wins, then a pending return from settings, then
        // the rationale check, and only last a new permission request.
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ) {
            if ( registStartedByGrant ) {
                registStartedByGrant = false;
            }
            else {
                _performRegistDevice();
            }
        }
        else if ( settingsScreenOpened ) {
            // Back from the settings screen without the permission; treated like a denial.
            settingsScreenOpened = false;
            onBackPressed();
        }
        else if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) ) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            settingsScreenOpened = true;
            startActivity(intent);
            Toast.makeText(getApplicationContext(), R.string.toast_message_microphone_permission, Toast.LENGTH_LONG).show();
        }
        else {
            // Request code 100 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            Manifest.permission.RECORD_AUDIO
                    },
                    100
            );
        }
    }

    //
    // View.OnClickListner関連
    //
    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.register_cancel_button ) {
            basalBodyTemperature.cancel(false);
        }
        else {
            super.onClick(v);
            finish();
        }
    }

    //
    // ActivityCompat.OnRequestPermissionsResultCallback関連
    //
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( requestCode == 100 ) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // backs out the same way as an explicit refusal.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                registStartedByGrant = true;
                _performRegistDevice();
            }
            else {
                onBackPressed();
            }
        }
    }

    //
    // 実装固有
    //
    protected void _performRegistDevice() {
        // The registration outcome arrives through this handler. A true cancelOrFinish opens the
        // third screen, any cancel shows a confirmation whose OK goes back, and retrieved data is
        // ignored here.
        basalBodyTemperature = new BasalBodyTemperature();
        basalBodyTemperature.setEventHandler(new BasalBodyTemperature.EventHandler() {
            //
            // BasalBodyTemperature.EventHandler関連
            //
            @Override
            public void onRegistDevice(boolean cancelOrFinish) {
                if ( cancelOrFinish ) {
                    Intent intent = new Intent(BodyTemperatureInitialSettingSecondActivity.this, BodyTemperatureInitialSettingThirdActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancel(boolean externalProc) {
                AlertDialog dialog = DialogManager.create(BodyTemperatureInitialSettingSecondActivity.this, R.string.confirm_temperature_link_title, R.string.confirm_temperature_link_message);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.show();
            }

            @Override
            public void onRetrieveData(ArrayList<BasalBodyTemperature.TemperatureSet> temperatureRecordList) {
            }
        });
        basalBodyTemperature.performRegistDevice();

        Toast.makeText(getApplicationContext(), R.string.toast_message_start_registering_device, Toast.LENGTH_SHORT).show();
    }
}
