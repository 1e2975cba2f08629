/*
 * Shows a screen with two buttons. The body temperature button opens the recording screen when
 * BasalBodyTemperature already reports a device id, and the initial pairing setup otherwise. The
 * body weight button acts like Back, and any other click is passed to BaseActivity before the
 * screen closes.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class DeviceCooperationActivity extends BaseActivity{
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	addAddress(getString(R.string.page_DeviceCooperationActivity));

		// These static and inherited settings are assigned before super.onCreate runs.
		MaternityManager.mMaternityEtsuran = false;
		location = Location.NONE;

		// レイアウト設定
		inflateLayoutId = R.layout.device_cooperation;
		super.onCreate(savedInstanceState);

        // ボタンにイベントを登録
        View button = findViewById(R.id.body_temperature_button);
        button.setOnClickListener(this);
        
	    button = findViewById(R.id.body_weight_button);
        button.setOnClickListener(this);

        setActionBarTitle(getString(R.string.title_device_cooperation), null);
	}

	@Override
	public void onClick(View v)
	{
        int id = v.getId();
        if (id == R.id.body_temperature_button) {
		//---------------------
		// 基礎体温デバイス連携
		//---------------------
			if (BasalBodyTemperature.existsDeviceId() == true) {
		    	// ペアリング済み。記録する
				Intent newActivityIntent = new Intent(this, BodyTemperatureRecordActivity.class);
				this.startActivity(newActivityIntent);
			}
			else {
				// ペアリング処理以降を実行する
				Intent newActivityIntent = new Intent(this, BodyTemperatureInitialSettingFirstActivity.class);
				this.startActivity(newActivityIntent);
			}
        }
        else if (id == R.id.body_weight_button) {
        	// The body weight button opens no screen of its own; it just leaves this one as Back
        	// would.
        	onBackPressed();
        }
		else {
        	super.onClick(v);
        	finish();
		}
	}
		
}
