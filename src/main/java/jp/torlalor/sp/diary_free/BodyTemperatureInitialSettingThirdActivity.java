/*
 * Final setup screen: it offers to record a temperature now, which opens the record screen, or to
 * go to the diary class returned by getDefaultDiary. Other clicks go to the base handler and then
 * close the screen.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class BodyTemperatureInitialSettingThirdActivity extends BaseActivity {

    //
    // ライフサイクル関連
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_BodyTemperatureInitialSettingThirdActivity));

        MaternityManager.mMaternityEtsuran = false;
        location = Location.SETTING;
        inflateLayoutId = R.layout.body_temperature_initial_setting_third;

        super.onCreate(savedInstanceState);

        ((Button)findViewById(R.id.record_now_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.go_to_calendar_button)).setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_basal_body_temperature_initial_setting), null);
    }

    //
    // View.OnClickListner関連
    //
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if ( id == R.id.record_now_button ) {
            Intent intent = new Intent(this, BodyTemperatureRecordActivity.class);
            startActivity(intent);
        }
        else if ( id == R.id.go_to_calendar_button ) {
            // getDefaultDiary supplies the target activity class, so the destination is whichever
            // diary class the base class returns.
            Intent intent = new Intent(this, getDefaultDiary());
            startActivity(intent);
        }
        else {
            // For unmatched clicks, base handling runs first and then this screen finishes.
            super.onClick(v);
            finish();
        }
    }
}
