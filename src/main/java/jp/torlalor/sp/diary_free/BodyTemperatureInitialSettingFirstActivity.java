/*
 * Shows the first screen of the basal body temperature setup. The start button opens the second
 * setup screen, and the cancel button goes back. The third button opens an external web page
 * through ACTION_VIEW. Any other click is handed to the base class, and then this screen closes.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class BodyTemperatureInitialSettingFirstActivity extends BaseActivity {

    //
    // ライフサイクル関連
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_BodyTemperatureInitialSettingFirstActivity));

        // The flag, location and layout id are set before super.onCreate, so they are already in
        // place when it runs. The buttons are looked up only after it.
        MaternityManager.mMaternityEtsuran = false;
        location = Location.SETTING;
        inflateLayoutId = R.layout.body_temperature_initial_setting_first;

        super.onCreate(savedInstanceState);

        ((Button)findViewById(R.id.start_registering_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.cancel_register_button)).setOnClickListener(this);
        ((Button)findViewById(R.id.buy_body_thermometer_button)).setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_basal_body_temperature_initial_setting), null);
    }

    //
    // View.OnClickListner関連
    //
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if ( id == R.id.start_registering_button ) {
            Intent intent = new Intent(this, BodyTemperatureInitialSettingSecondActivity.class);
            startActivity(intent);
        }
        else if ( id == R.id.cancel_register_button ) {
            onBackPressed();
        }
        else if ( id == R.id.buy_body_thermometer_button ) {
            touchedBuyBodyThermometerButton();
        }
        else {
            // Clicks on views other than the three buttons go to the base handler, and then this
            // screen is finished.
            super.onClick(v);
            finish();
        }
    }

    /**
     * Starts an implicit ACTION_VIEW intent, so the system chooses which installed app opens the
     * link.
     */
    protected void touchedBuyBodyThermometerButton() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.service.example/web/adtracking/redirect.php?click=link&pid=tdk&adid=link")
        ));
    }
}
