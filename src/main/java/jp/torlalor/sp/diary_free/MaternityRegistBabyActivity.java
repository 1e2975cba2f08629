/*
 * Lets the user create or edit one baby record and saves it through MaternityManager, keeping two
 * parallel records (DbMaternityChildManager.Data and DbMaternityChildV5Manager.Data) identical
 * field by field. onCreate picks create or edit mode from the intent extras and loads or builds
 * both records, and the "mode" preference decides whether the last menstrual date button is
 * active. onSkinUpdate then calls updateViews to copy the V5 record into the form. Each date
 * picker, gender radio and update helper writes to both records. Register and delete persist the
 * records, set the activity result and finish.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalScheduleManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityRegistBabyActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Boolean extra; when true a blank record is built instead of loading one by
	 * EXTRA_SELECTED_ID.
	 */
	public static final String EXTRA_IS_NEW = "is_new";
	public static final String EXTRA_SELECTED_ID = "selected_id";

	/**
	 * Result returned when deleting leaves no children and maternity mode ends; RESULT_FIRST_USER
	 * is 1, so this is 2.
	 */
	public static final int RESULT_DELETE = RESULT_FIRST_USER + 1;

	private static final String SAVED_INSTANCE_KEY_DATA = "data";
	private static final String SAVED_INSTANCE_KEY_DATA_V5 = "data_v5";
	private static final String SAVED_INSTANCE_KEY_BABY_NAME = "baby_name";

	private MaternityManager mMaternityMng;
	/**
	 * Kept in step with mChildDataV5; it is written to its table only for the first child of a
	 * pregnancy, or through startMaternityMode/addChild.
	 */
	private DbMaternityChildManager.Data mChildData = null;
	/**
	 * Source the form is filled from in updateViews, and the record whose id and pregnancyId drive
	 * saving and deleting.
	 */
	private DbMaternityChildV5Manager.Data mChildDataV5 = null;
	/**
	 * Decides between insert and update in onClick_regist, hides the delete controls and changes
	 * back-key handling.
	 */
	private boolean mIsNewData;
	private DesignParam mDesign;
	/**
	 * Value of the "mode" preference, compared with "mode_maternity". It is dereferenced without a
	 * null check, so the preference must be set before this screen opens.
	 */
	private String mMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which reads it to inflate the layout.
		inflateLayoutId = R.layout.maternity_regist_baby;
		super.onCreate(savedInstanceState);

		mDesign = DesignParam.getInstance(getApplicationContext());

		if(BaseActivity.sIsMonthlyAmount) {
			getSupportActionBar().setTitle(
					R.string.maternity_redist_baby);
		}else {
			getSupportActionBar().setTitle(
					R.string.maternity_setting_title);
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		mMode = pref.getString("mode", null);
		mMaternityMng = new MaternityManager(this);
		// Current children, ordered as the manager returns them; element 0 is treated as the
		// reference child for the last menstrual date.
		ArrayList<DbMaternityChildV5Manager.Data> dataList = mMaternityMng.getCurrentMaternityChildListV5();
		Intent intent = getIntent();
		boolean isNew = intent.getExtras().getBoolean(EXTRA_IS_NEW);
		long id = intent.getExtras().getLong(EXTRA_SELECTED_ID);
		if (isNew) {
			mIsNewData = true;
			mChildData = new DbMaternityChildManager.Data();
			mChildDataV5 = new DbMaternityChildV5Manager.Data();
			mChildData.setGenderUnknown(true);
			mChildDataV5.setGenderUnknown(true);

			// Outside maternity mode, registering starts a new pregnancy, so the date is prefilled
			// from the period log and stays editable. Inside it, a new child shares the first
			// child's date and the button stays grayed out.
			if(!mMode.equals("mode_maternity")) {
				Calendar lastSeiriDate = mMaternityMng.getLastSeiriDate();
				mChildData.lastSeiriDate = lastSeiriDate;
				mChildDataV5.lastSeiriDate = lastSeiriDate;
				findViewById(R.id.maternity_setting_btn_gray_out).setVisibility(View.GONE);
				findViewById(R.id.maternity_setting_btn_last_date)
						.setOnClickListener(this);
			}else {
				if (dataList.size() > 0) {
					mChildData.lastSeiriDate = dataList.get(0).lastSeiriDate;
					mChildDataV5.lastSeiriDate = dataList.get(0).lastSeiriDate;
				}
			}
		} else {
			mChildData = mMaternityMng.getDbMaternityChildManager().getData(id);
			mChildDataV5 = mMaternityMng.getDbMaternityChildV5Manager().getData(id);
			// Only the child at index 0 may change the last menstrual date; other children get
			// that child's date copied in. For example, editing index 1 of a two-child list copies
			// index 0's date into both records.
			if (dataList != null && dataList.get(0).id == id) {
				findViewById(R.id.maternity_setting_btn_gray_out).setVisibility(View.GONE);
				findViewById(R.id.maternity_setting_btn_last_date)
						.setOnClickListener(this);
			}else {
				if (dataList != null && dataList.size() > 1) {
					mChildData.lastSeiriDate = dataList.get(0).lastSeiriDate;
					mChildDataV5.lastSeiriDate = dataList.get(0).lastSeiriDate;
				}
			}
			mIsNewData = false;
		}

		findViewById(R.id.maternity_setting_btn_expected_birthday)
				.setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_birthday)
				.setOnClickListener(this);

		findViewById(R.id.maternity_setting_btn_regist)
				.setOnClickListener(this);
		findViewById(R.id.maternity_setting_btn_delete)
				.setOnClickListener(this);

		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_man))
				.setOnCheckedChangeListener(mGenderCheckedChangeListener);
		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_woman))
				.setOnCheckedChangeListener(mGenderCheckedChangeListener);
		((CompoundButton)findViewById(R.id.maternity_setting_radio_gender_unknown))
				.setOnCheckedChangeListener(mGenderCheckedChangeListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The name field is saved separately because only the data records go into the bundle, and
		// the typed text may not yet be in them.
		String babyName = ((EditText) findViewById(R.id.maternity_setting_input_baby_name)).getText().toString();
		outState.putString(SAVED_INSTANCE_KEY_BABY_NAME, babyName);
		outState.putSerializable(SAVED_INSTANCE_KEY_DATA, mChildData);
		outState.putSerializable(SAVED_INSTANCE_KEY_DATA_V5, mChildDataV5);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mChildData = (DbMaternityChildManager.Data)(savedInstanceState
				.getSerializable(SAVED_INSTANCE_KEY_DATA));
		mChildDataV5 = (DbMaternityChildV5Manager.Data)(savedInstanceState
				.getSerializable(SAVED_INSTANCE_KEY_DATA_V5));
		// Putting the text back before updateViews runs matters, since updateViews leaves a
		// non-empty name field untouched.
		String babyName = savedInstanceState.getString(SAVED_INSTANCE_KEY_BABY_NAME);
		((EditText) findViewById(R.id.maternity_setting_input_baby_name)).setText(babyName);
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

		setSkinPopupButton(R.id.maternity_setting_btn_regist,
				R.id.maternity_setting_btn_delete);

		setSkinFrameBorderOneButton(R.id.maternity_setting_input_baby_name,
				R.id.maternity_setting_btn_last_date,
				R.id.maternity_setting_btn_expected_birthday,
				R.id.maternity_setting_btn_birthday);

		setSkinCheckBox(
				R.id.maternity_setting_radio_gender_man,
				R.id.maternity_setting_radio_gender_woman,
				R.id.maternity_setting_radio_gender_unknown);

		// Fills every form control from mChildDataV5, so the restored or loaded records appear
		// after each skin change.
		updateViews();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.maternity_setting_btn_last_date) {
			onClick_lastSeiriDate();
		} else if (viewId == R.id.maternity_setting_btn_expected_birthday) {
			onClick_deliveryDate();
		} else if (viewId == R.id.maternity_setting_btn_birthday) {
			onClick_birthDate();
		} else if (viewId == R.id.maternity_setting_btn_regist) {
			onClick_regist();
		} else if (viewId == R.id.maternity_setting_btn_delete) {
			onClick_delete();
		}
	}


	private DatePickerDialog.OnDateSetListener mLastSeiriDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
			// Validation uses a Calendar keeping the current time of day, while the stored value
			// comes from the library's getCalendar, so the checked instant and the saved one can
			// differ in time.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			// A rejected date only shows the caution text and leaves the previous value and the
			// register button state unchanged.
			if (mMaternityMng.canRegistLastSeiriDate(cal)) {
				findViewById(R.id.maternity_setting_caution_set_last_menstrual_date).setVisibility(View.GONE);
				updateLastSeiriDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, monthOfYear, dayOfMonth));
			} else {
				findViewById(R.id.maternity_setting_caution_set_last_menstrual_date).setVisibility(View.VISIBLE);
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDeliveryDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			// The expected delivery date is checked against the last menstrual date currently held
			// in the V5 record, which may be null for a new child.
			if (mMaternityMng.canRegistDeriveryDate(
					mChildDataV5.lastSeiriDate, cal)) {
				findViewById(R.id.maternity_setting_caution_set_birthday).setVisibility(View.GONE);
				updateDeliveryDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, monthOfYear, dayOfMonth));
			} else {
				findViewById(R.id.maternity_setting_caution_set_birthday).setVisibility(View.VISIBLE);
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mBirthDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
			// The actual birth date is accepted without any range check.
			updateBirthDate(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.getCalendar(year, monthOfYear, dayOfMonth));
		}
	};

	private CompoundButton.OnCheckedChangeListener mGenderCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			int buttonId = button.getId();
			if (buttonId == R.id.maternity_setting_radio_gender_man) {
				mChildData.setGenderBoy(isChecked);
				mChildDataV5.setGenderBoy(isChecked);
			} else if (buttonId == R.id.maternity_setting_radio_gender_woman) {
				mChildData.setGenderGirl(isChecked);
				mChildDataV5.setGenderGirl(isChecked);
			} else if (buttonId == R.id.maternity_setting_radio_gender_unknown) {
				mChildData.setGenderUnknown(isChecked);
				mChildDataV5.setGenderUnknown(isChecked);
			}
		}
	};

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
		String babyName = ((EditText)findViewById(R.id.maternity_setting_input_baby_name)).getText().toString();
		// An empty field keeps whatever name the records already hold instead of storing an empty
		// string.
		if (babyName.length() > 0) {
			mChildData.name = babyName;
			mChildDataV5.name = babyName;
		}

		// Three paths: a new child outside maternity mode starts the mode, a new child inside it
		// is added as a sibling, and an existing child is updated.
		if (mIsNewData && !mMode.equals("mode_maternity")) {
			mMaternityMng.startMaternityMode(mChildData, mChildDataV5);
		} else if(mIsNewData && mMode.equals("mode_maternity")) {
			mMaternityMng.addChild(mChildData, mChildDataV5, true);

			// Copy the records of the first child of the same pregnancy to the added child
			ArrayList<DbMaternityChildV5Manager.Data> child_id_datas
					= mMaternityMng.getDbMaternityChildV5Manager().getDataMultipleBirth(mChildDataV5.pregnancyId);
			DbMaternityMedicalManager medi_mng = mMaternityMng.getDbMaternityMedicalManager();
			// Index 0 of the same-pregnancy list is taken as the source. These records go to the
			// new child's id after addChild has run, so the copy relies on addChild filling in
			// mChildDataV5.id and pregnancyId.
			ArrayList<DbMaternityMedicalManager.Data> datas
					= medi_mng.getChildIdDatas(child_id_datas.get(0).id);
			DbMaternityMedicalManager mng = new MaternityManager(this).getDbMaternityMedicalManager();
			for (int i = 0; i < datas.size(); i++) {
				DbMaternityMedicalManager.Data data = new DbMaternityMedicalManager.Data();
				// An id of -1 marks each copy as a new row rather than an overwrite of the source
				// row.
				data.id = -1;
				data.maternityChildId = mChildDataV5.id;
				data.date = datas.get(i).date;
				data.fundusHeight = datas.get(i).fundusHeight;
				data.ac = datas.get(i).ac;
				data.bloodPressureHigh = datas.get(i).bloodPressureHigh;
				data.bloodPressureLow = datas.get(i).bloodPressureLow;
				data.edema = datas.get(i).edema;
				data.urinalProtein = datas.get(i).urinalProtein;
				data.urinalSugar = datas.get(i).urinalSugar;
				data.hospital = datas.get(i).hospital;
				data.comment = datas.get(i).comment;
				mng.insert(data);
			}

			DbMaternityConditionManager cond_mng = mMaternityMng.getDbMaternityConditionManager();
			ArrayList<DbMaternityConditionManager.Data> cond_datas = cond_mng.getDataAll(child_id_datas.get(0).id);
			DbMaternityConditionManager cond_mng2 = new MaternityManager(this).getDbMaternityConditionManager();
			for (int i = 0; i < cond_datas.size(); i++) {
				DbMaternityConditionManager.Data cond_data = new DbMaternityConditionManager.Data();
				cond_data.id = -1;
				cond_data.maternityChildId = mChildDataV5.id;
				cond_data.date = cond_datas.get(i).date;
				cond_data.value = cond_datas.get(i).value;
				cond_data.comment = cond_datas.get(i).comment;
				// The condition item list is sized by the number of body condition labels so the
				// copy has the same layout the screen uses.
				cond_data.setConditionItemList(
						cond_datas.get(i).getConditionItemList(getBodyConditionText().length));
				cond_mng2.insert(cond_data);
			}

			DbMaternityMedicalScheduleManager sche_mng
					= mMaternityMng.getDbMaternityMedicalScheduleManager();
			ArrayList<DbMaternityMedicalScheduleManager.Data> schedule_datas
					= sche_mng.getDataAll(child_id_datas.get(0).id);
			DbMaternityMedicalScheduleManager mng_sche
					= new MaternityManager(this).getDbMaternityMedicalScheduleManager();
			for (int i = 0; i < schedule_datas.size(); i++) {
				DbMaternityMedicalScheduleManager.Data data_sche
						= new DbMaternityMedicalScheduleManager.Data();
				data_sche.id = -1;
				data_sche.maternityChildId = mChildDataV5.id;
				data_sche.date = schedule_datas.get(i).date;
				data_sche.time = schedule_datas.get(i).time;
				data_sche.message = schedule_datas.get(i).message;
				data_sche.iconname = schedule_datas.get(i).iconname;
				mng_sche.insert(data_sche);
			}

		} else {
			// The older table is updated only when this child is the first child of its pregnancy;
			// siblings are updated only in the V5 table.
			if (mChildDataV5.id == mChildDataV5.firstChildId) {
				DbMaternityChildManager childmng = mMaternityMng.getDbMaternityChildManager();
				childmng.update(mChildData);
			}
			DbMaternityChildV5Manager childmng = mMaternityMng.getDbMaternityChildV5Manager();
			childmng.update(mChildDataV5);
		}

		// Only the path that starts maternity mode opens MaternityTopActivity; the other paths
		// just return RESULT_OK to the caller.
		if (mIsNewData && !mMode.equals("mode_maternity")) {
			Intent activity = new Intent(this, MaternityTopActivity.class);
			startActivity(activity);
		}

		setResult(Activity.RESULT_OK);
		finish();
	}

	private void onClick_delete() {
		String message = String.format("%s\n\n%s", getString(R.string.check_delete_data),
				getString(R.string.setting_normal_mode_caution_delete_data));

		new AlertDialog.Builder(this)
				.setTitle(R.string.maternity_delete_data)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both tables are deleted first, so the remaining-children count
								// that follows already excludes this child.
								mMaternityMng.getDbMaternityChildManager()
										.delete(mChildData.id);
								mMaternityMng.getDbMaternityChildV5Manager()
										.delete(mChildDataV5.id);

								// With no child left, maternity mode is ended and RESULT_DELETE
								// tells the caller. Otherwise the child's related data is removed
								// and the first remaining child becomes current.
								if (mMaternityMng.getCurrentMaternityChildListV5().size() == 0) {
									mMaternityMng.finishMaternityMode(true);
									setResult(RESULT_DELETE);
								} else {
									mMaternityMng.deleteData(mChildDataV5.id);
									MaternityManager.setCurrentChildId
											(mMaternityMng.getCurrentMaternityChildListV5().get(0).id);
									setResult(MaternityRegistBabyActivity.RESULT_OK);
								}
								finish();
							}
						})
				.setNegativeButton(R.string.com_cancel, null).show();
	}

	private void showDatePickerDialog(DatePickerDialog.OnDateSetListener listener) {
		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog
				= jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(listener);
		// Intersects the picker's own year range with 1970..2100; for example, a picker allowing
		// 1900..2037 ends up offering 1970..2037.
		dialog.setYearRange(Math.max(1970, dialog.getMinYear()), Math.min(2100, dialog.getMaxYear()));
		dialog.show(getSupportFragmentManager(), "datePickerDialog");
	}

	private void updateViews() {
		TextView babyName =
				(TextView) findViewById(R.id.maternity_setting_input_baby_name);
		// A null name shows a hint instead of text. A non-null name is written only into an empty
		// field, so typed or restored text survives repeated skin updates.
		if (mChildDataV5.name == null) {
			babyName.setHint(R.string.default_baby_name);
		} else if (babyName.length() == 0) {
			babyName.setText(mChildDataV5.name);
		}
		updateLastSeiriDate(mChildDataV5.lastSeiriDate);
		updateDeliveryDate(mChildDataV5.deliveryDate);
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_man, mChildDataV5.isGenderBoy());
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_woman, mChildDataV5.isGenderGirl());
		setCheckedCompoundButton(R.id.maternity_setting_radio_gender_unknown, mChildDataV5.isGenderUnknown());
		updateBirthDate(mChildDataV5.birthDate);
		// Deleting applies only to a stored record, so new records hide the button and its caution
		// text.
		findViewById(R.id.maternity_setting_btn_delete).setVisibility(mIsNewData ? View.GONE : View.VISIBLE);
		findViewById(R.id.maternity_setting_caution_delete_text).setVisibility(mIsNewData ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the date or a tap prompt, enables register only when a date exists, and stores the
	 * value in both records.
	 */
	private void updateLastSeiriDate(Calendar dateOrNull) {
		String dateStr = null;
		if (dateOrNull != null) {
			dateStr = DbCalenderManager.calendarToShowText(dateOrNull);
		}

		// A last menstrual date is required to register, so clearing it disables the register
		// button.
		findViewById(R.id.maternity_setting_btn_regist).setEnabled(dateOrNull != null);
		setTextTapToRegistArea(R.id.maternity_setting_btn_last_date, dateStr);
		mChildData.lastSeiriDate = dateOrNull;
		mChildDataV5.lastSeiriDate = dateOrNull;
	}

	/**
	 * Null shows the tap prompt and clears the expected delivery date in both records.
	 */
	private void updateDeliveryDate(Calendar dateOrNull) {
		String dateStr = null;
		if (dateOrNull != null) {
			dateStr = DbCalenderManager.calendarToShowText(dateOrNull);
		}

		setTextTapToRegistArea(R.id.maternity_setting_btn_expected_birthday,
				dateStr);

		mChildData.deliveryDate = dateOrNull;
		mChildDataV5.deliveryDate = dateOrNull;
	}

	/**
	 * Like updateDeliveryDate, but for the actual birth date, which has no register-button effect.
	 */
	private void updateBirthDate(Calendar dateOrNull) {
		String dateStr = null;
		if (dateOrNull != null) {
			dateStr = DbCalenderManager.calendarToShowText(dateOrNull);
		}

		setTextTapToRegistArea(R.id.maternity_setting_btn_birthday, dateStr);

		mChildData.birthDate = dateOrNull;
		mChildDataV5.birthDate = dateOrNull;
	}

	/**
	 * resId names a container layout; the label inside it with id str_message gets the text. Null
	 * shows the localized tap prompt in the not-set color, and a date uses the skin's input text
	 * color.
	 */
	private void setTextTapToRegistArea(int resId, String dateStrOrNull) {
		View parent = findViewById(resId);
		TextView textView = (TextView) parent
				.findViewById(R.id.str_message);
		if (dateStrOrNull != null) {
			textView.setText(dateStrOrNull);
			textView.setTextColor(mDesign.loadInputTextColor());
		} else {
			textView.setText(R.string.com_tap);
			textView.setTextColor(getResources().getColor(R.color.text_data_not_set));
		}
	}

	private void setCheckedCompoundButton(int compoundButtonResId, boolean isChecked) {
		((CompoundButton)findViewById(compoundButtonResId)).setChecked(isChecked);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Leaving the create flow with back goes to DiaryBaseActivity instead of returning
				// to the caller. The key is still passed to super afterwards, in both cases.
				if (mIsNewData) {
					Intent activity = new Intent(getApplicationContext(), DiaryBaseActivity.class);
					startActivity(activity);
					finish();
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
