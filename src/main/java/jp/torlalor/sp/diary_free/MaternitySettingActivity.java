/*
 * Screen for creating or editing the current pregnancy record held in mChildData. onCreate loads
 * the current record in maternity mode, or otherwise builds a new one. Date pickers and gender
 * buttons write into mChildData through the update* methods, which also redraw the matching
 * fields. Register either starts maternity mode with a new record or updates both the child row
 * and its V5 row. Delete asks for confirmation, ends maternity mode and returns RESULT_DELETE.
 * mChildData and the typed name survive recreation through the saved-state bundle.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternitySettingActivity extends BaseActivity
	implements View.OnClickListener
{
	/**
	 * Result code returned after deletion, distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
	 * so the caller can tell the two outcomes apart.
	 */
	public static final int RESULT_DELETE = 2;
	
	private static final String SAVED_INSTANCE_KEY_BABY_NAME = "baby_name";
	private static final String SAVED_INSTANCE_KEY_DATA = "data";
	
	private MaternityManager mMaternityMng;
	private DbMaternityChildManager.Data mChildData = null;
	/**
	 * True when no current record existed. It decides the register path, whether delete is visible
	 * and what the back key does.
	 */
	private boolean mIsNewData;
	
	
	private DesignParam mDesign;

	
	private DatePickerDialog.OnDateSetListener mLastSeiriDateSetListener
		= new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
				int year, int month, int day) {
	
			// set(year, month, day) leaves the current time-of-day fields in place. This calendar
			// is used only for the check; the value stored comes from the library's getCalendar.
			Calendar setDate = Calendar.getInstance();
			setDate.set(year, month, day);
			// A rejected date shows the caution and leaves the previously stored lastSeiriDate,
			// and with it the register button state, unchanged.
			if(mMaternityMng.canRegistLastSeiriDate(setDate)) {
				findViewById(R.id.maternity_setting_caution_set_last_menstrual_date)
					.setVisibility(View.GONE);
				updateLastSeiriDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, month, day));
			}
			else {
				findViewById(R.id.maternity_setting_caution_set_last_menstrual_date)
					.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mDeliveryDateSetListener
		= new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
				int year, int month, int day) {

			Calendar setDate = Calendar.getInstance();
			setDate.set(year, month, day);
			
			// Validity depends on the lastSeiriDate held at the moment the picker returns, so
			// changing that date later does not re-check a delivery date already stored.
			if(mMaternityMng.canRegistDeriveryDate(mChildData.lastSeiriDate, setDate)) {
				findViewById(R.id.maternity_setting_caution_set_birthday)
					.setVisibility(View.GONE);
				updateDeliveryDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, month, day));
			}
			else {
				findViewById(R.id.maternity_setting_caution_set_birthday)
					.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener mBirthDateSetListener
		= new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog,
				int year, int month, int day) {

			// Birth dates are stored without any validity check.
			updateBirthDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, month, day));
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mGenderCheckedChangeListener
		= new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both checking and unchecking are forwarded, so each setter receives false when its
			// button is cleared.
			switch(buttonView.getId()) {
			case R.id.maternity_setting_radio_gender_man:
				mChildData.setGenderBoy(isChecked);
				break;
				
			case R.id.maternity_setting_radio_gender_woman:
				mChildData.setGenderGirl(isChecked);
				break;
				
			case R.id.maternity_setting_radio_gender_unknown:
				mChildData.setGenderUnknown(isChecked);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		inflateLayoutId = R.layout.maternity_setting;
		super.onCreate(savedInstanceState);
		mDesign = DesignParam.getInstance(getApplicationContext());
		getSupportActionBar().setTitle(R.string.maternity_setting_title);
		mMaternityMng = new MaternityManager(this);
		
		// Outside maternity mode the screen registers a new pregnancy, even while the screens left
		// behind still show the ended one.
		mChildData = mMaternityMng.isMaternityMode() ? mMaternityMng.getCurrentMaternityChildData() : null;
		
		// A new record starts with gender unknown and takes lastSeiriDate from the manager. Its id
		// is not set here.
		if(mChildData == null) {
			mChildData = new DbMaternityChildManager.Data();
			mIsNewData = true;
			
			mChildData.setGenderUnknown(true);
			Calendar lastSeiriDate = mMaternityMng.getLastSeiriDate();
			mChildData.lastSeiriDate = lastSeiriDate;
		}
		else {
			mIsNewData = false;
		}
		
		findViewById(R.id.maternity_setting_btn_last_date).setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_expected_birthday).setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_birthday).setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_regist).setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_delete).setOnClickListener(this);
		
		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_man))
			.setOnCheckedChangeListener(mGenderCheckedChangeListener);
		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_woman))
			.setOnCheckedChangeListener(mGenderCheckedChangeListener);
		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_unknown))
			.setOnCheckedChangeListener(mGenderCheckedChangeListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The typed name is saved separately because mChildData.name only changes when Register is
		// pressed.
		String name = ((EditText)findViewById(R.id.maternity_setting_input_baby_name))
			.getText().toString();
		outState.putString(SAVED_INSTANCE_KEY_BABY_NAME, name);
		outState.putSerializable(SAVED_INSTANCE_KEY_DATA, mChildData);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// mChildData is replaced by the deserialized copy. The restored text stays in the field
		// because updateViews only fills the name when the field is empty.
		mChildData = (DbMaternityChildManager.Data)savedInstanceState.getSerializable(SAVED_INSTANCE_KEY_DATA);
		String name = savedInstanceState.getString(SAVED_INSTANCE_KEY_BABY_NAME);
		((EditText)findViewById(R.id.maternity_setting_input_baby_name))
			.setText(name);
	}
	
	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		
		setSkinKinouLabel(
				R.id.maternity_setting_label_baby_name,
				R.id.maternity_setting_label_last_menstrual_date,
				R.id.maternity_setting_label_expected_birthday,
				R.id.maternity_setting_label_gender,
				R.id.maternity_setting_label_birthday);
		
		setSkinPopupButton(R.id.maternity_setting_btn_regist, R.id.maternity_setting_btn_delete);
		setSkinFrameBorderOneButton(
				R.id.maternity_setting_input_baby_name,
				R.id.maternity_setting_btn_last_date,
				R.id.maternity_setting_btn_expected_birthday,
				R.id.maternity_setting_btn_birthday);
		setSkinCheckBox(
				R.id.maternity_setting_radio_gender_man,
				R.id.maternity_setting_radio_gender_woman,
				R.id.maternity_setting_radio_gender_unknown);
		setSkinArrowImageToView(
				R.id.maternity_setting_btn_baby_name,
				R.id.maternity_setting_btn_last_date,
				R.id.maternity_setting_btn_expected_birthday,
				R.id.maternity_setting_btn_birthday);
		// Runs last so every field and button reflects mChildData after styling.
		updateViews();
	}
	
	private void setSkinArrowImageToView(int... resIds) {
		DesignParam design = DesignParam.getInstance(this);
		for(int id : resIds) {
			// Views with no child "arrow" ImageView, including a null lookup result, are skipped.
			View target = findViewById(id).findViewById(R.id.arrow);
			if(target instanceof ImageView) {
				((ImageView)target).setImageDrawable(design.loadArrowImage());
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
		// Clicks from any other view id are ignored.
		switch(view.getId()) {
		case R.id.maternity_setting_btn_regist:
			onClick_regist();
			break;
			
		case R.id.maternity_setting_btn_delete:
			onClick_delete();
			break;
			
		case R.id.maternity_setting_btn_birthday:
			onClick_birthDate();
			break;
			
		case R.id.maternity_setting_btn_expected_birthday:
			onClick_deliveryDate();
			break;
			
		case R.id.maternity_setting_btn_last_date:
			onClick_lastSeiriDate();
			break;
		}
	}
	
	private void onClick_lastSeiriDate() {
		showDatePickerDialog(mLastSeiriDateSetListener);
	}
	
	private void onClick_deliveryDate() {
		showDatePickerDialog(mDeliveryDateSetListener);
	}
	
	private void onClick_birthDate() {
		showDatePickerDialog(mBirthDateSetListener);
	}
	
	private void onClick_regist() {
		String name = ((EditText)findViewById(R.id.maternity_setting_input_baby_name))
			.getText().toString();
		// An empty field keeps the existing name. A new record's name therefore stays null, and
		// the hint is shown.
		if(name.length() > 0) {
			mChildData.name = name;
		}
		
		if(mIsNewData) {
			mMaternityMng.startMaternityMode(mChildData);
			// The id is read only after startMaternityMode has run with this record.
			MaternityManager.setCurrentChildId(mChildData.id);
		}
		else {
			DbMaternityChildManager mng = mMaternityMng.getDbMaternityChildManager();
			mng.update(mChildData);
			// The photo screens and a multiple birth read the current child's V5 row: bring it along.
			DbMaternityChildV5Manager.Data childV5 = mMaternityMng.getCurrentMaternityChildDataV5();
			if(childV5 != null) {
				childV5.name = mChildData.name;
				childV5.lastSeiriDate = mChildData.lastSeiriDate;
				childV5.deliveryDate = mChildData.deliveryDate;
				childV5.gender = mChildData.gender;
				childV5.birthDate = mChildData.birthDate;
				mMaternityMng.getDbMaternityChildV5Manager().update(childV5);
			}
		}
		
		// Only a new registration opens the top screen. Both paths finish with RESULT_OK.
		if(mIsNewData) {
			startActivity(new Intent(this, MaternityTopActivity.class));
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void onClick_delete() {
		// Two strings joined with a blank line between them, e.g. "A\n\nB".
		String message = String.format("%s\n\n%s"
				, getString(R.string.check_delete_data) 
				, getString(R.string.setting_normal_mode_caution_delete_data));
		new AlertDialog.Builder(this)
			.setTitle(R.string.maternity_delete_data)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes by the current id and ends maternity mode. The RESULT_DELETE result
					// lets the caller react. Cancel only dismisses the dialog.
					DbMaternityChildManager mng = mMaternityMng.getDbMaternityChildManager();
					mng.delete(mChildData.id);
					mMaternityMng.finishMaternityMode(true);
					setResult(RESULT_DELETE);
					finish();
				}
			})
			.setNegativeButton(R.string.com_cancel, null)
			.show();
	}
	
	private void showDatePickerDialog(DatePickerDialog.OnDateSetListener listener) {
		
		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog =
				jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(listener);
		
		// Clamps the dialog's own range to 1970..2100. For example, a dialog allowing 1902..2037
		// ends up offering 1970..2037.
		dialog.setYearRange(
				Math.max(1970, dialog.getMinYear())
				, Math.min(2100, dialog.getMaxYear()));

		dialog.show(getSupportFragmentManager(), "datePickerDialog");
	}
	
	private void updateViews() {
		TextView nameView = (TextView)findViewById(R.id.maternity_setting_input_baby_name);
		// A null name shows the hint. Otherwise the stored name is written only into an empty
		// field, so text already typed or restored is kept.
		if(mChildData.name == null) {
			nameView.setHint(R.string.default_baby_name);
		}
		else if(nameView.length() == 0) {
			nameView.setText(mChildData.name);
		}
		
		updateLastSeiriDate(mChildData.lastSeiriDate);
		updateDeliveryDate(mChildData.deliveryDate);
		
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_man
				, mChildData.isGenderBoy());
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_woman
				, mChildData.isGenderGirl());
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_unknown
				, mChildData.isGenderUnknown());
		updateBirthDate(mChildData.birthDate);
		
		// Delete and its warning are shown only when editing an existing record.
		findViewById(R.id.maternity_setting_btn_delete).setVisibility(
				mIsNewData ? View.GONE : View.VISIBLE);
		findViewById(R.id.maternity_setting_caution_delete_text).setVisibility(
				mIsNewData ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Pickers and updateViews share this method, so the display, mChildData and the register
	 * button never disagree. Register is enabled only while a date is set.
	 */
	private void updateLastSeiriDate(Calendar date) {
		
		String text = null;
		if(date != null) {
			text = DbCalenderManager.calendarToShowText(date);
		}
		// Registration requires a last menstrual date
		findViewById(R.id.maternity_setting_btn_regist).setEnabled(date != null);
		
		setTextTapToRegistArea(R.id.maternity_setting_btn_last_date, text);
		mChildData.lastSeiriDate = date;
	}
	
	private void updateDeliveryDate(Calendar date) {
		String text = null;
		if(date != null) {
			text = DbCalenderManager.calendarToShowText(date);
		}
		setTextTapToRegistArea(R.id.maternity_setting_btn_expected_birthday, text);
		mChildData.deliveryDate = date;
	}
	
	private void updateBirthDate(Calendar date) {
		String text = null;
		if(date != null) {
			text = DbCalenderManager.calendarToShowText(date);
		}
		setTextTapToRegistArea(R.id.maternity_setting_btn_birthday, text);
		mChildData.birthDate = date;
	}
	
	private void setTextTapToRegistArea(int resId, String text) {
		// Each date button holds a str_message TextView. A null text shows the "tap" prompt in the
		// not-set colour instead of a date.
		TextView textView = (TextView)findViewById(resId).findViewById(R.id.str_message);
		if(text != null) {
			textView.setText(text);
			textView.setTextColor(mDesign.loadInputTextColor());
		}
		else {
			textView.setText(R.string.com_tap);
			textView.setTextColor(getResources().getColor(R.color.text_data_not_set));
		}
	}
	
	/**
	 * setChecked fires mGenderCheckedChangeListener only when the state actually changes, which
	 * writes the same value back into mChildData.
	 */
	private void setCheckedCompoundButton(int resId, boolean checked) {
		((CompoundButton)findViewById(resId)).setChecked(checked);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// For a new record, back opens DiaryBaseActivity and finishes. super.onKeyDown still
			// runs afterwards. Editing an existing record keeps the default back behaviour.
			if(mIsNewData) {
				Intent intent = new Intent(getApplicationContext(), DiaryBaseActivity.class);
		        startActivity(intent);
		        finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
