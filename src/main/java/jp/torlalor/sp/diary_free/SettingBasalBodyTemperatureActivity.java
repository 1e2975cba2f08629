/*
 * Provides the settings screen for basal body temperature: device cooperation on or off, the
 * record method, help pages and a purchase link. Cooperation and record method live in static
 * BasalBodyTemperature state. The radio buttons are display-only and are redrawn from that state
 * by _setRadioCooperation after each toggle and on every onResume. Turning cooperation on also
 * starts pairing, and tapping the cooperation label opens recording when a device id exists and
 * pairing otherwise.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class SettingBasalBodyTemperatureActivity extends BaseActivity{
	protected RadioButton _deviceCooperationTrue;
	protected RadioButton _deviceCooperationFalse;
	protected TextView _cooperationLabel;
	protected TextView _helpTextView;
	protected TextView _helpOperationTextView;
	protected Spinner			_spinnerRecordMethod;
	protected Button _buyBasalThermometersMachine;
	

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	addAddress(getString(R.string.page_SettingBasalBodyTemperatureActivity));

		MaternityManager.mMaternityEtsuran = false;
		location = Location.SETTING;

		
		// レイアウト設定
		inflateLayoutId = R.layout.setting_basal_body_temperature;
		super.onCreate(savedInstanceState);

        // ボタンにイベントを登録
        View button = null;

	    // The toggles are driven by these separate views. The radio buttons themselves are made
	    // unclickable further down.
	    button = findViewById(R.id.cooperation_true);
	    button.setOnClickListener(this);

        button = findViewById(R.id.cooperation_false);
        button.setOnClickListener(this);

        _deviceCooperationTrue = (RadioButton)findViewById(R.id.setting_temperature_radio_cooperation);
        _deviceCooperationFalse = (RadioButton)findViewById(R.id.setting_temperature_radio_no_cooperation);
        _cooperationLabel = (TextView)findViewById(R.id.setting_temperature_cooperation);
        _cooperationLabel.setClickable(true);
        _cooperationLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BasalBodyTemperature.existsDeviceId() == true) {
			    	// ペアリング済み。記録する
					Intent newActivityIntent = new Intent(SettingBasalBodyTemperatureActivity.this, BodyTemperatureRecordActivity.class);
					SettingBasalBodyTemperatureActivity.this.startActivity(newActivityIntent);
				}
				else {
					// ペアリング処理以降を実行する
					Intent newActivityIntent = new Intent(SettingBasalBodyTemperatureActivity.this, BodyTemperatureInitialSettingFirstActivity.class);
					SettingBasalBodyTemperatureActivity.this.startActivity(newActivityIntent);
				}
			}
		});

        
        // 記録方法設定
        ArrayAdapter<String> aaRecord = new ArrayAdapter<String>(this,android.R.layout.simple_selectable_list_item);
        aaRecord.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aaRecord.add(getString(R.string.basal_body_temperature_setting_priority_body_temperature_data));
        aaRecord.add(getString(R.string.basal_body_temperature_setting_priority_input_data));
        _spinnerRecordMethod = (Spinner)findViewById(R.id.setting_temperature_spinner_record_method);
        _spinnerRecordMethod.setAdapter(aaRecord);
        _spinnerRecordMethod.setOnItemSelectedListener(spinnerRecordMethodSelectedListener);

        // The stored method is 1 or 2, and the spinner index is that value minus one: 1 selects
        // index 0 (thermometer data first) and 2 selects index 1. Because the listener is already
        // attached, this initial selection may reach it, and it writes the same value back.
        _spinnerRecordMethod.setSelection(BasalBodyTemperature.recordMethod() - 1);

        _deviceCooperationTrue.setClickable(false);
        _deviceCooperationFalse.setClickable(false);

        _helpTextView = (TextView)findViewById(R.id.basal_body_temperature_help);
        _helpTextView.setClickable(true);
        _helpTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The explicit class name targets this app's WebViewActivity, which receives the
				// page address through the extra below.
				i.setClassName("jp.torlalor.sp.diary_free",
							"jp.torlalor.sp.diary_free.WebViewActivity");
				String url = "https://app-help.example/web/tdk/help.php";
				i.putExtra("extras_key_force_load_url", url);
				startActivity(i);
			}
		});
        
        _helpOperationTextView = (TextView)findViewById(R.id.basal_body_temperature_help_operation);
        _helpOperationTextView.setClickable(true);
        _helpOperationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClassName("jp.torlalor.sp.diary_free",
							"jp.torlalor.sp.diary_free.WebViewActivity");
				String url = "https://app-help.example/web/tdk/howto.php";
				i.putExtra("extras_key_force_load_url", url);
				startActivity(i);
			}
		});
        
        _buyBasalThermometersMachine = (Button)findViewById(R.id.buy_body_thermometer_button);
        _buyBasalThermometersMachine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ウェブ動作 - 基礎体温計ご購入リンクをタップした時
				Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://app-site.example/web/adtracking/redirect.php?click=link&pid=tdk&adid=setting"));
				startActivity(intent);
			}
		});
        
	}


	/**
	 * Maps position 1 to method 2 and every other position to method 1.
	 */
	AdapterView.OnItemSelectedListener spinnerRecordMethodSelectedListener =
		new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 1番目: 体温計データ優先(1)、2番目: 入力データ優先(2)
				if (position != 1) {
					BasalBodyTemperature.setRecordMethod(1);
				}
				else {
					BasalBodyTemperature.setRecordMethod(2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};


	/**
	 * Keeps the two radios mutually exclusive. The label text is shown only when cooperation is on
	 * and a device id already exists, and is emptied in every other case.
	 */
	protected void _setRadioCooperation(boolean state) {
		_deviceCooperationTrue.setChecked(state);
		_deviceCooperationFalse.setChecked(!state);
		if (state == true) {
			if (BasalBodyTemperature.existsDeviceId() == true) {
				_cooperationLabel.setText(getString(R.string.support_basal_thermometers_machine));
			}
			else {
				_cooperationLabel.setText("");
			}
		}
		else {
			_cooperationLabel.setText("");
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn on each return, since a pairing started from here may have ended meanwhile.
        _setRadioCooperation(BasalBodyTemperature.isCooperation());
    }

    @Override
    public void onSkinUpdate(){
    	super.onSkinUpdate();

    	DesignParam.getInstance(this);
	    // The action bar title is set here, alongside the skin refresh, rather than in onCreate.
	    setActionBarTitle( getString( R.string.basal_body_temperature_data_transfer ), null );
    }

	
	@Override
	public void onClick(View v)
	{
        int id = v.getId();
        if (id == R.id.cooperation_true) {
		//----------------
        // デバイス連携する
		//----------------
        	BasalBodyTemperature.setIsCooperation(true);				// データ連携モードに設定する
			_setRadioCooperation(true);
			// ペアリング処理以降を実行する
			Intent newActivityIntent = new Intent(this, BodyTemperatureInitialSettingFirstActivity.class);
			this.startActivity(newActivityIntent);
        }
        else if (id == R.id.cooperation_false) {
        	// Turning cooperation off only changes the flag and the radios. The stored device id
        	// is left unchanged.
        	BasalBodyTemperature.setIsCooperation(false);
        	_setRadioCooperation(false);
        }
		else {
        	// Unlike the other screens, unhandled clicks here do not call finish(), so this screen
        	// stays open.
        	super.onClick(v);
		}
	}
		

}
