/*
 * Records one day's physical condition through radio-button groups for ratings and yes/no items
 * plus two sleep-time fields, all bound to a single DbPhysicalConditionManager.Data held in _data.
 * onCreate wires the views, the time formatters and the save and delete buttons and shows the
 * target day; onResume then loads a record passed in the extras, which selects edit mode, or
 * starts a blank one. Radio clicks write values into _data through onClick, and saving runs
 * _checkSaveValues, which also stores the sleep minutes, before an insert or update.
 */
package jp.torlalor.sp.diary_free;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbPhysicalConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * Screen that edits one record. _data is created or loaded in onResume, not onCreate, so onClick
 * and the save and delete handlers, which all read it, rely on onResume having run first.
 */
public class PhysicalConditionInputActivity extends BaseActivity {

	/**
	 * Key under which callers pass a serialized DbPhysicalConditionManager.Data; onResume casts it
	 * back to that type, and its presence alone switches the form to edit mode.
	 */
	public static final String EXTRAS_DATA = "physical_condition_data";
	public static final String EXTRAS_IS_EDIT = "is_edit_sleep";

	/**
	 * The record the form edits and saves. Radio clicks write their group values straight into it,
	 * _checkSaveValues fills in the sleep minutes, and insert or update then writes this same
	 * object.
	 */
	protected DbPhysicalConditionManager.Data _data = null;
	/**
	 * Day the record belongs to, starting as the current moment. onCreate replaces it with the day
	 * from the extras, onResume with the loaded record's date in edit mode, and a new record takes
	 * it as its target_date.
	 */
	protected Calendar _targetDate = GregorianCalendar.getInstance();
	protected TextView _viewDateText = null;
	/**
	 * True only when onResume loaded a record from the extras; it picks update over insert on
	 * save, makes onResume fill the form from the record and keeps the delete button visible.
	 */
	protected boolean _isEdit = false;
	/**
	 * Set only in onClick, when a radio click changes its group's stored value; onBackPressed asks
	 * for confirmation while it is true. Save and delete leave through the base back handling and
	 * so never meet that check.
	 */
	protected boolean _isChanged = false;
	/**
	 * Hour and minute parts of the two sleep times, with -1 meaning not entered. The text watchers
	 * set them while digits are typed, onResume sets them from a loaded record, and
	 * _checkSaveValues resets or reparses them from the field text.
	 */
	protected int _startHour = -1;
	protected int _startMin = -1;
	protected int _endHour = -1;
	protected int _endMin = -1;
	/**
	 * Posts the delayed reformatting of a three-digit time entry; it is created with the activity,
	 * so the posted runnables run on the thread that constructed it.
	 */
	protected Handler _handler = new Handler();
	/**
	 * Id of the radio button last clicked and left checked, or 0 when none; onClick compares the
	 * clicked id against it so that a second click on the same button clears its group.
	 */
	protected int _prevSelectedRadioButton = 0;

	/**
	 * One field per radio button, grouped by item. The number in a name is the value onClick
	 * stores for that button and _updateLayout reads back: feeling uses 1 to 5, skin 1 to 4,
	 * drinking and smoking 1 to 2, every other group 1 to 3, and 0 means nothing chosen.
	 */
	protected RadioButton _feeling1RadioButton;
	protected RadioButton _feeling2RadioButton;
	protected RadioButton _feeling3RadioButton;
	protected RadioButton _feeling4RadioButton;
	protected RadioButton _feeling5RadioButton;

	protected RadioButton _fatigue1RadioButton;
	protected RadioButton _fatigue2RadioButton;
	protected RadioButton _fatigue3RadioButton;
	protected RadioButton _headache1RadioButton;
	protected RadioButton _headache2RadioButton;
	protected RadioButton _headache3RadioButton;

	protected RadioButton _constipation1RadioButton;
	protected RadioButton _constipation2RadioButton;
	protected RadioButton _constipation3RadioButton;

	protected RadioButton _lowerBackPain1RadioButton;
	protected RadioButton _lowerBackPain2RadioButton;
	protected RadioButton _lowerBackPain3RadioButton;

	protected RadioButton _stomachAche1RadioButton;
	protected RadioButton _stomachAche2RadioButton;
	protected RadioButton _stomachAche3RadioButton;

	protected RadioButton _chestTension1RadioButton;
	protected RadioButton _chestTension2RadioButton;
	protected RadioButton _chestTension3RadioButton;

	protected RadioButton _skin1RadioButton;
	protected RadioButton _skin2RadioButton;
	protected RadioButton _skin3RadioButton;
	protected RadioButton _skin4RadioButton;

	protected RadioButton _menstrualBloodVolume1RadioButton;
	protected RadioButton _menstrualBloodVolume2RadioButton;
	protected RadioButton _menstrualBloodVolume3RadioButton;

	protected RadioButton _vaginaldischargeamount1RadioButton;
	protected RadioButton _vaginaldischargeamount2RadioButton;
	protected RadioButton _vaginaldischargeamount3RadioButton;

	protected RadioButton _vaginaldischargecolour1RadioButton;
	protected RadioButton _vaginaldischargecolour2RadioButton;
	protected RadioButton _vaginaldischargecolour3RadioButton;

	protected RadioButton _vaginaldischargequality1RadioButton;
	protected RadioButton _vaginaldischargequality2RadioButton;
	protected RadioButton _vaginaldischargequality3RadioButton;

	protected RadioButton _appetite1RadioButton;
	protected RadioButton _appetite2RadioButton;
	protected RadioButton _appetite3RadioButton;

	protected RadioButton _moisture1RadioButton;
	protected RadioButton _moisture2RadioButton;
	protected RadioButton _moisture3RadioButton;

	protected RadioButton _drinking1RadioButton;
	protected RadioButton _drinking2RadioButton;

	protected RadioButton _smoking1RadioButton;
	protected RadioButton _smoking2RadioButton;

	/**
	 * Sleep start and end times, typed as plain digits and reformatted to HH:MM by the watchers
	 * attached in onCreate; _checkSaveValues accepts only five-character HH:MM text here.
	 */
	protected EditText _startSleepTimeText;
	protected EditText _endSleepTimeText;

	/**
	 * Results of _checkSaveValues. The save button shows a separate message for each nonzero
	 * result and writes the record only on CHECK_RESULT_NO_ERRROR.
	 */
	public static final int CHECK_RESULT_NO_ERRROR = 0;
	public static final int CHECK_RESULT_NO_REGIST_CONTENTS = 1;
	public static final int CHECK_RESULT_SLEEP_TIME_ERROR = 2;
	public static final int CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR = 3;

	/**
	 * Builds the form: looks up every input view, attaches the time formatters and the delete and
	 * save handlers, and shows the target day taken from the extras. The record itself is set up
	 * later, in onResume.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		addAddress(getString(R.string.page_PhysicalConditionInputActivity));

		// Clears a static flag kept on MaternityManager each time this screen is created.
		MaternityManager.mMaternityEtsuran = false;
		// These fields are assigned before super.onCreate, which runs with them already in place;
		// every view lookup below comes after that call.
		location = Location.NONE;
		inflateLayoutId = R.layout.physical_condition_input;
		super.onCreate(savedInstanceState);

		// Label for the target day, filled in near the end of this method.
		_viewDateText = (TextView) findViewById(R.id.txt_physical_condition_input_day);

		_feeling1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_feeling_1);
		_feeling2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_feeling_2);
		_feeling3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_feeling_3);
		_feeling4RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_feeling_4);
		_feeling5RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_feeling_5);

		_fatigue1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_fatigue_1);
		_fatigue2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_fatigue_2);
		_fatigue3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_fatigue_3);
		_headache1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_headache_1);
		_headache2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_headache_2);
		_headache3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_headache_3);

		_constipation1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_constipation_1);
		_constipation2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_constipation_2);
		_constipation3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_constipation_3);

		_lowerBackPain1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_lower_back_pain_1);
		_lowerBackPain2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_lower_back_pain_2);
		_lowerBackPain3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_lower_back_pain_3);

		_stomachAche1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_stomach_ache_1);
		_stomachAche2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_stomach_ache_2);
		_stomachAche3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_stomach_ache_3);

		_chestTension1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_chest_tension_1);
		_chestTension2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_chest_tension_2);
		_chestTension3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_chest_tension_3);

		_skin1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_skin_1);
		_skin2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_skin_2);
		_skin3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_skin_3);
		_skin4RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_skin_4);

		_menstrualBloodVolume1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_menstrual_blood_volume_1);
		_menstrualBloodVolume2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_menstrual_blood_volume_2);
		_menstrualBloodVolume3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_menstrual_blood_volume_3);

		_vaginaldischargeamount1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargeamount_1);
		_vaginaldischargeamount2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargeamount_2);
		_vaginaldischargeamount3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargeamount_3);

		_vaginaldischargecolour1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargecolour_1);
		_vaginaldischargecolour2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargecolour_2);
		_vaginaldischargecolour3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargecolour_3);

		_vaginaldischargequality1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargequality_1);
		_vaginaldischargequality2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargequality_2);
		_vaginaldischargequality3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_vaginaldischargequality_3);

		_appetite1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_appetite_1);
		_appetite2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_appetite_2);
		_appetite3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_appetite_3);

		_moisture1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_moisture_1);
		_moisture2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_moisture_2);
		_moisture3RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_moisture_3);

		_drinking1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_drinking_1);
		_drinking2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_drinking_2);

		_smoking1RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_smoking_1);
		_smoking2RadioButton = (RadioButton) findViewById(R.id.radio_physical_condition_smoking_2);

		// Formats the start time while it is typed so that plain digits become HH:MM, and records
		// the parsed parts in _startHour and _startMin, which _checkSaveValues uses to tell
		// whether a time was entered at all.
		_startSleepTimeText = (EditText) findViewById(R.id.edit_start_sleep_time);
		_startSleepTimeText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that already has a colon is left alone. This also stops recursion: setText
				// below fires this watcher again, but the new HH:MM text contains a colon and
				// passes straight through.
				if(!s.toString().contains(":")) {
					// Three digits are read as H plus MM. A first digit above 2 cannot begin a
					// two-digit hour, so it is formatted at once: 930 becomes 09:30. A first digit
					// of 0, 1 or 2 may still be followed by a fourth digit, so formatting waits
					// instead.
					if(s.length() == 3) {
						_startHour = Integer.parseInt(s.toString().substring(0, 1));
						_startMin = Integer.parseInt(s.toString().substring(1));
						if(_startHour > 2) {
							_startSleepTimeText.setText(String.format("%02d:%02d", _startHour, _startMin));
						} else {
							//1.5秒以上経ったら
							_handler.postDelayed(new Runnable() {

								// After 1500 ms the field is reread rather than using s, since
								// typing may have gone on. Typing 1, 13, 130 and then 5 in time
								// gives 1305, formatted at once as 13:05, and this runnable then
								// sees five characters and does nothing; with no fourth digit, 130
								// becomes 01:30. Each three-digit state posts its own runnable,
								// and each checks the length anew when it runs.
								@SuppressLint("DefaultLocale") public void run() {
									if(_startSleepTimeText.getText().length() == 3) {
										_startHour = Integer.parseInt(_startSleepTimeText.getText().toString().substring(0, 1));
										_startMin = Integer.parseInt(_startSleepTimeText.getText().toString().substring(1));
										_startSleepTimeText.setText(String.format("%02d:%02d", _startHour, _startMin));
									}
								}
							}, 1500);
						}
					} else if(s.length() == 4) {
						// Four digits are read as HH plus MM and formatted at once: 0730 becomes
						// 07:30. No range is checked here; _checkSaveValues does that on save.
						_startHour = Integer.parseInt(s.toString().substring(0, 2));
						_startMin = Integer.parseInt(s.toString().substring(2));
						_startSleepTimeText.setText(String.format("%02d:%02d", _startHour, _startMin));
					}
				}
			}
		});

		_endSleepTimeText = (EditText) findViewById(R.id.edit_end_sleep_time);
		// Same formatting rules as the start field, writing _endHour and _endMin instead.
		_endSleepTimeText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().contains(":")) {
					if(s.length() == 3) {
						_endHour = Integer.parseInt(s.toString().substring(0, 1));
						_endMin = Integer.parseInt(s.toString().substring(1));
						if(_endHour > 2) {
							_endSleepTimeText.setText(String.format("%02d:%02d", _endHour, _endMin));
						} else {
							//1.5秒以上経ったら
							_handler.postDelayed(new Runnable() {

								@SuppressLint("DefaultLocale") public void run() {
									if(_endSleepTimeText.getText().length() == 3) {
										_endHour = Integer.parseInt(_endSleepTimeText.getText().toString().substring(0, 1));
										_endMin = Integer.parseInt(_endSleepTimeText.getText().toString().substring(1));
										_endSleepTimeText.setText(String.format("%02d:%02d", _endHour, _endMin));
									}
								}
							}, 1500);
						}
					} else if(s.length() == 4) {
						_endHour = Integer.parseInt(s.toString().substring(0, 2));
						_endMin = Integer.parseInt(s.toString().substring(2));
						_endSleepTimeText.setText(String.format("%02d:%02d", _endHour, _endMin));
					}
				}
			}
		});

		//削除ボタン
		Button deleteButton = (Button) findViewById(R.id.delete_physical_condition_button);
		// Asks before deleting; Cancel only closes the dialog and keeps the record. onResume hides
		// this button unless a record came from the extras, so _data here is a stored record with
		// an id.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//削除しますか？メッセージ表示
				final AlertDialog dialog = DialogManager.create(
						PhysicalConditionInputActivity.this
						, R.string.confirm_title
						, R.string.alertmessage_want_to_delete);
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE
						, getString(R.string.com_cancel)
						, new AlertDialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.com_ok), new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//はい選択
						dialog.dismiss();

						// Deletes by the loaded record's id, then leaves through the base class's
						// back handling, which skips this screen's unsaved-changes prompt.
						DbPhysicalConditionManager conditionManager = new DbPhysicalConditionManager(new DbHelper(getApplicationContext()));
						conditionManager.delete(_data.id);

						PhysicalConditionInputActivity.super.onBackPressed();
					}
				});
				dialog.show();
			}
		});

		Button saveButton = (Button) findViewById(R.id.save_physical_condition_button);
		// Validates first; each failing result shows its own message and returns with the form
		// kept as it is, so the entries can be corrected. Only a passing check reaches the insert
		// or update.
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Besides checking, this call writes the sleep times into _data, which is why the
				// record is saved only after it returns.
				int check_result = _checkSaveValues();
				// NO_REGIST_CONTENTS means no radio button is checked and neither time has a
				// parsed hour; SLEEP_TIME_ERROR means only one of the two times was given;
				// SLEEP_TIME_FORMAT_ERROR means a non-empty time field is not valid HH:MM.
				if(check_result == CHECK_RESULT_NO_REGIST_CONTENTS) {
					//データが入力されていません。メッセージ表示
					final AlertDialog dialog = DialogManager.create(
							PhysicalConditionInputActivity.this
							, R.string.confirm_title
							, R.string.com_no_regist_data);
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE
							, getString(R.string.ok)
							, new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
					return;
				} else if(check_result == CHECK_RESULT_SLEEP_TIME_ERROR) {
					//入力項目を見直してください。メッセージ表示
					final AlertDialog dialog = DialogManager.create(
							PhysicalConditionInputActivity.this
							, R.string.confirm_title
							, R.string.alertmessage_unentered_data_item);
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE
							, getString(R.string.ok)
							, new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();

					return;
				} else if(check_result == CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR) {
					//入力項目を見直してください。メッセージ表示
					final AlertDialog dialog = DialogManager.create(
							PhysicalConditionInputActivity.this
							, R.string.confirm_title
							, R.string.alertmessage_error_in_sleep_time);
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE
							, getString(R.string.ok)
							, new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.show();

					return;
				}

				//保存
				DbPhysicalConditionManager conditionManager = new DbPhysicalConditionManager(new DbHelper(getApplicationContext()));
				// _isEdit picks update for a record loaded from the extras and insert for a new
				// one, so the same form both creates and edits records.
				if(_isEdit) {
					conditionManager.update(_data);
				} else {
					conditionManager.insert(_data);
				}
				// Leaves through the base back handling directly, so the unsaved-changes prompt in
				// this class's onBackPressed does not appear after a save.
				PhysicalConditionInputActivity.super.onBackPressed();
			}
		});

		// Target day from the extras. Calendar months count from 0, so a TARGET_MONTH of 4 is set
		// as 3; hour, minute and second are set to 0.
		Bundle intentData = getIntent().getExtras();
		if(intentData != null) {
			_targetDate = GregorianCalendar.getInstance();
			_targetDate.set(intentData.getInt("TARGET_YEAR"), intentData.getInt("TARGET_MONTH") - 1, intentData.getInt("TARGET_DAY"), 0, 0, 0);
		}
		if(_targetDate == null) {
			_targetDate = GregorianCalendar.getInstance();
			_targetDate.set(Calendar.HOUR_OF_DAY, 0);
			_targetDate.set(Calendar.MINUTE, 0);
			_targetDate.set(Calendar.SECOND, 0);
			_targetDate.set(Calendar.MILLISECOND, 0);
		}
		// The date label uses the pattern held in the com_date_popup_dialog string resource.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.com_date_popup_dialog));
		_viewDateText.setText(dateFormat.format(_targetDate.getTime()));

		//ヘッダータイトル変更
		setActionBarTitle(getString(R.string.title_physical_condition), null);
	}

	/**
	 * Prepares _data and fills the form before any click or save can touch the record.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		//データ読み込み
		Bundle extras = getIntent().getExtras();
		// The record is read from the extras on the first resume only, so a later resume keeps
		// what she changed. A serialized record under EXTRAS_DATA switches the screen to edit
		// mode, and the record's date replaces _targetDate after onCreate has already drawn the
		// date label from the extras.
		if(extras != null) {
			Serializable data = extras.getSerializable(EXTRAS_DATA);
			if(data != null && _data == null) {
				_data = (DbPhysicalConditionManager.Data) data;

				_targetDate = _data.target_date;
				_isEdit = true;

				// Times are stored as minutes since midnight, negative when absent: 1425 gives
				// 1425 / 60 = 23 and 1425 % 60 = 45, shown as 23:45. Setting the text fires the
				// watchers, which leave it alone because it contains a colon.
				if(_data.sleepStartTime >= 0) {
					_startHour = _data.sleepStartTime / 60;
					_startMin = _data.sleepStartTime % 60;
					_startSleepTimeText.setText(String.format("%02d:%02d", _startHour, _startMin));
				}

				if(_data.sleepEndTime >= 0) {
					_endHour = _data.sleepEndTime / 60;
					_endMin = _data.sleepEndTime % 60;
					_endSleepTimeText.setText(String.format("%02d:%02d", _endHour, _endMin));
				}
			}
		}

		// With no record in the extras a blank record is started for the target day; since _data
		// stays set afterwards, this happens on the first resume only.
		if(_data == null) {
			_data = new DbPhysicalConditionManager.Data();
			_data.target_date = _targetDate;
		}

		//フォーム更新
		if(_isEdit) {
			// _updateLayout checks buttons with setChecked, which does not run onClick, so loading
			// a record sets neither _isChanged nor _prevSelectedRadioButton.
			_updateLayout();
		} else {
			// A new record has no id to delete, so the delete button is removed from the layout.
			Button removeButton = (Button) findViewById(R.id.delete_physical_condition_button);
			removeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With unsaved radio changes a dialog asks first: OK leaves through the base back handling,
	 * Cancel stays on the form. Without changes it leaves at once.
	 */
	@Override
	public void onBackPressed() {
		if(_isChanged) {
			//変更が保存されていません
			final AlertDialog dialog = DialogManager.create(
					PhysicalConditionInputActivity.this
					, R.string.confirm_title
					, R.string.alert_message_have_not_been_saved);

			dialog.setButton(AlertDialog.BUTTON_NEGATIVE
					, getString(R.string.com_cancel)
					, new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.com_ok), new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					PhysicalConditionInputActivity.super.onBackPressed();
				}
			});
			dialog.show();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Handles a click on any of the form's radio buttons: first applies the click-again-to-clear
	 * toggle, then matches the button by id and stores its value in the matching _data field, or 0
	 * when the button ended up unchecked. The cast requires v to be a RadioButton.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// These hold the group's stored value before and after the click; newheight stays 0 when
		// the button is left unchecked.
		int oldheight = 0;
		int newheight = 0;
		RadioButton targetButton = (RadioButton) v;
		// By the time this runs, the click has already checked the button. Comparing against the
		// previous click's id is what lets a repeated click clear the choice. Only one id is kept
		// across all groups, so the toggle works only for consecutive clicks on the same button.
		// The clear goes through the button's RadioGroup, which would otherwise keep the button as
		// its checked one and uncheck it again when it is next clicked; a button just cleared is
		// forgotten too, so the next click on it chooses it again.
		if(this._prevSelectedRadioButton == targetButton.getId()) {
			((RadioGroup) targetButton.getParent()).clearCheck();
			this._prevSelectedRadioButton = 0;
		} else {
			this._prevSelectedRadioButton = v.getId();
		}

		// Every branch follows one pattern. Tracing feeling: with feeling 0, a click on feeling_2
		// gives old 0, new 2 and stores 2; a second click clears the group, so the button reads
		// unchecked, feeling becomes 0 and old 2 differs from new 0.
		if(targetButton.getId() == R.id.radio_physical_condition_feeling_1) {
			oldheight = _data.feeling;
			if(!targetButton.isChecked()) {
				_data.feeling = 0;
			} else {
				_data.feeling = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_feeling_2) {
			oldheight = _data.feeling;
			if(!targetButton.isChecked()) {
				_data.feeling = 0;
			} else {
				_data.feeling = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_feeling_3) {
			oldheight = _data.feeling;
			if(!targetButton.isChecked()) {
				_data.feeling = 0;
			} else {
				_data.feeling = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_feeling_4) {
			oldheight = _data.feeling;
			if(!targetButton.isChecked()) {
				_data.feeling = 0;
			} else {
				_data.feeling = 4;
				newheight = 4;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_feeling_5) {
			oldheight = _data.feeling;
			if(!targetButton.isChecked()) {
				_data.feeling = 0;
			} else {
				_data.feeling = 5;
				newheight = 5;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_fatigue_1) {
			oldheight = _data.fatigue;
			if(!targetButton.isChecked()) {
				_data.fatigue = 0;
			} else {
				_data.fatigue = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_fatigue_2) {
			oldheight = _data.fatigue;
			if(!targetButton.isChecked()) {
				_data.fatigue = 0;
			} else {
				_data.fatigue = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_fatigue_3) {
			oldheight = _data.fatigue;
			if(!targetButton.isChecked()) {
				_data.fatigue = 0;
			} else {
				_data.fatigue = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_headache_1) {
			oldheight = _data.headache;
			if(!targetButton.isChecked()) {
				_data.headache = 0;
			} else {
				_data.headache = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_headache_2) {
			oldheight = _data.headache;
			if(!targetButton.isChecked()) {
				_data.headache = 0;
			} else {
				_data.headache = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_headache_3) {
			oldheight = _data.headache;
			if(!targetButton.isChecked()) {
				_data.headache = 0;
			} else {
				_data.headache = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_constipation_1) {
			oldheight = _data.constipation;
			if(!targetButton.isChecked()) {
				_data.constipation = 0;
			} else {
				_data.constipation = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_constipation_2) {
			oldheight = _data.constipation;
			if(!targetButton.isChecked()) {
				_data.constipation = 0;
			} else {
				_data.constipation = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_constipation_3) {
			oldheight = _data.constipation;
			if(!targetButton.isChecked()) {
				_data.constipation = 0;
			} else {
				_data.constipation = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_lower_back_pain_1) {
			oldheight = _data.lowerBackPain;
			if(!targetButton.isChecked()) {
				_data.lowerBackPain = 0;
			} else {
				_data.lowerBackPain = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_lower_back_pain_2) {
			oldheight = _data.lowerBackPain;
			if(!targetButton.isChecked()) {
				_data.lowerBackPain = 0;
			} else {
				_data.lowerBackPain = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_lower_back_pain_3) {
			oldheight = _data.lowerBackPain;
			if(!targetButton.isChecked()) {
				_data.lowerBackPain = 0;
			} else {
				_data.lowerBackPain = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_stomach_ache_1) {
			oldheight = _data.stomachAche;
			if(!targetButton.isChecked()) {
				_data.stomachAche = 0;
			} else {
				_data.stomachAche = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_stomach_ache_2) {
			oldheight = _data.stomachAche;
			if(!targetButton.isChecked()) {
				_data.stomachAche = 0;
			} else {
				_data.stomachAche = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_stomach_ache_3) {
			oldheight = _data.stomachAche;
			if(!targetButton.isChecked()) {
				_data.stomachAche = 0;
			} else {
				_data.stomachAche = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_chest_tension_1) {
			oldheight = _data.chestTension;
			if(!targetButton.isChecked()) {
				_data.chestTension = 0;
			} else {
				_data.chestTension = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_chest_tension_2) {
			oldheight = _data.chestTension;
			if(!targetButton.isChecked()) {
				_data.chestTension = 0;
			} else {
				_data.chestTension = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_chest_tension_3) {
			oldheight = _data.chestTension;
			if(!targetButton.isChecked()) {
				_data.chestTension = 0;
			} else {
				_data.chestTension = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_skin_1) {
			oldheight = _data.skin;
			if(!targetButton.isChecked()) {
				_data.skin = 0;
			} else {
				_data.skin = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_skin_2) {
			oldheight = _data.skin;
			if(!targetButton.isChecked()) {
				_data.skin = 0;
			} else {
				_data.skin = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_skin_3) {
			oldheight = _data.skin;
			if(!targetButton.isChecked()) {
				_data.skin = 0;
			} else {
				_data.skin = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_skin_4) {
			oldheight = _data.skin;
			if(!targetButton.isChecked()) {
				_data.skin = 0;
			} else {
				_data.skin = 4;
				newheight = 4;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_menstrual_blood_volume_1) {
			oldheight = _data.menstrualBloodVolume;
			if(!targetButton.isChecked()) {
				_data.menstrualBloodVolume = 0;
			} else {
				_data.menstrualBloodVolume = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_menstrual_blood_volume_2) {
			oldheight = _data.menstrualBloodVolume;
			if(!targetButton.isChecked()) {
				_data.menstrualBloodVolume = 0;
			} else {
				_data.menstrualBloodVolume = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_menstrual_blood_volume_3) {
			oldheight = _data.menstrualBloodVolume;
			if(!targetButton.isChecked()) {
				_data.menstrualBloodVolume = 0;
			} else {
				_data.menstrualBloodVolume = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargeamount_1) {
			oldheight = _data.vaginalDischargeAmount;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeAmount = 0;
			} else {
				_data.vaginalDischargeAmount = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargeamount_2) {
			oldheight = _data.vaginalDischargeAmount;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeAmount = 0;
			} else {
				_data.vaginalDischargeAmount = 2;
				newheight = 2;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargeamount_3) {
			oldheight = _data.vaginalDischargeAmount;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeAmount = 0;
			} else {
				_data.vaginalDischargeAmount = 3;
				newheight = 3;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargecolour_1) {
			oldheight = _data.vaginalDischargeColour;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeColour = 0;
			} else {
				_data.vaginalDischargeColour = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargecolour_2) {
			oldheight = _data.vaginalDischargeColour;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeColour = 0;
			} else {
				_data.vaginalDischargeColour = 2;
				newheight = 2;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargecolour_3) {
			oldheight = _data.vaginalDischargeColour;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeColour = 0;
			} else {
				_data.vaginalDischargeColour = 3;
				newheight = 3;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargequality_1) {
			oldheight = _data.vaginalDischargeQuality;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeQuality = 0;
			} else {
				_data.vaginalDischargeQuality = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargequality_2) {
			oldheight = _data.vaginalDischargeQuality;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeQuality = 0;
			} else {
				_data.vaginalDischargeQuality = 2;
				newheight = 2;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_vaginaldischargequality_3) {
			oldheight = _data.vaginalDischargeQuality;
			if(!targetButton.isChecked()) {
				_data.vaginalDischargeQuality = 0;
			} else {
				_data.vaginalDischargeQuality = 3;
				newheight = 3;
			}

		} else if(targetButton.getId() == R.id.radio_physical_condition_appetite_1) {
			oldheight = _data.appetite;
			if(!targetButton.isChecked()) {
				_data.appetite = 0;
			} else {
				_data.appetite = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_appetite_2) {
			oldheight = _data.appetite;
			if(!targetButton.isChecked()) {
				_data.appetite = 0;
			} else {
				_data.appetite = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_appetite_3) {
			oldheight = _data.appetite;
			if(!targetButton.isChecked()) {
				_data.appetite = 0;
			} else {
				_data.appetite = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_moisture_1) {
			oldheight = _data.moisture;
			if(!targetButton.isChecked()) {
				_data.moisture = 0;
			} else {
				_data.moisture = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_moisture_2) {
			oldheight = _data.moisture;
			if(!targetButton.isChecked()) {
				_data.moisture = 0;
			} else {
				_data.moisture = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_moisture_3) {
			oldheight = _data.moisture;
			if(!targetButton.isChecked()) {
				_data.moisture = 0;
			} else {
				_data.moisture = 3;
				newheight = 3;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_drinking_1) {
			oldheight = _data.drinking;
			if(!targetButton.isChecked()) {
				_data.drinking = 0;
			} else {
				_data.drinking = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_drinking_2) {
			oldheight = _data.drinking;
			if(!targetButton.isChecked()) {
				_data.drinking = 0;
			} else {
				_data.drinking = 2;
				newheight = 2;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_smoking_1) {
			oldheight = _data.smoking;
			if(!targetButton.isChecked()) {
				_data.smoking = 0;
			} else {
				_data.smoking = 1;
				newheight = 1;
			}
		} else if(targetButton.getId() == R.id.radio_physical_condition_smoking_2) {
			oldheight = _data.smoking;
			if(!targetButton.isChecked()) {
				_data.smoking = 0;
			} else {
				_data.smoking = 2;
				newheight = 2;
			}
		}

		// A change is flagged only when the value differs. After _updateLayout checks feeling_3
		// for a record with feeling 3, the first click on that button is not a repeat, since
		// _prevSelectedRadioButton is still 0, so it stays checked, old and new are both 3, and
		// _isChanged keeps its value.
		if(oldheight != newheight) {
			_isChanged = true;
		}
	}

	/*
	 *　保存ボタンタップ時の入力項目チェック
	 * 引数　無し
	 * 戻り値　チェック結果（CHECK_RESULT_*）
	 */
	protected int _checkSaveValues() {
		// An emptied time field counts as not entered, also when it held a time before.
		if(_startSleepTimeText.getText().length() == 0) _startHour = _startMin = _data.sleepStartTime = -1;
		if(_endSleepTimeText.getText().length() == 0) _endHour = _endMin = _data.sleepEndTime = -1;
		//何かしらの選択をしていたらOK
		if((_feeling1RadioButton.isChecked() || _feeling2RadioButton.isChecked() || _feeling3RadioButton.isChecked()
				|| _feeling4RadioButton.isChecked() || _feeling5RadioButton.isChecked()
				|| _fatigue1RadioButton.isChecked() || _fatigue2RadioButton.isChecked() || _fatigue3RadioButton.isChecked()
				|| _headache1RadioButton.isChecked() || _headache2RadioButton.isChecked() || _headache3RadioButton.isChecked()
				|| _constipation1RadioButton.isChecked() || _constipation2RadioButton.isChecked()
				|| _constipation3RadioButton.isChecked()
				|| _lowerBackPain1RadioButton.isChecked() || _lowerBackPain2RadioButton.isChecked()
				|| _lowerBackPain3RadioButton.isChecked()
				|| _stomachAche1RadioButton.isChecked() || _stomachAche2RadioButton.isChecked()
				|| _stomachAche3RadioButton.isChecked()
				|| _chestTension1RadioButton.isChecked() || _chestTension2RadioButton.isChecked()
				|| _chestTension3RadioButton.isChecked()
				|| _skin1RadioButton.isChecked() || _skin2RadioButton.isChecked() || _skin3RadioButton.isChecked()
				|| _skin4RadioButton.isChecked()
				|| _menstrualBloodVolume1RadioButton.isChecked() || _menstrualBloodVolume2RadioButton.isChecked()
				|| _menstrualBloodVolume3RadioButton.isChecked()
				|| _vaginaldischargeamount1RadioButton.isChecked() || _vaginaldischargeamount2RadioButton.isChecked()
				|| _vaginaldischargeamount3RadioButton.isChecked()
				|| _vaginaldischargecolour1RadioButton.isChecked() || _vaginaldischargecolour2RadioButton.isChecked()
				|| _vaginaldischargecolour3RadioButton.isChecked()
				|| _vaginaldischargequality1RadioButton.isChecked() || _vaginaldischargequality2RadioButton.isChecked()
				|| _vaginaldischargequality3RadioButton.isChecked()
				|| _appetite1RadioButton.isChecked() || _appetite2RadioButton.isChecked() || _appetite3RadioButton.isChecked()
				|| _moisture1RadioButton.isChecked() || _moisture2RadioButton.isChecked() || _moisture3RadioButton.isChecked()
				|| _drinking1RadioButton.isChecked() || _drinking2RadioButton.isChecked()
				|| _smoking1RadioButton.isChecked() || _smoking2RadioButton.isChecked())
				|| _startHour != -1
				|| _endHour != -1
				) {

		} else {
			// Reached when no radio button in any group is checked and both hours are still -1.
			// The check reads the buttons themselves, not the _data fields.
			return CHECK_RESULT_NO_REGIST_CONTENTS;
		}

		//入眠時刻入力あり
		if(_startSleepTimeText.getText().length() > 0) {
			// A start time must be exactly five characters. Typing 7:30 with a colon bypasses the
			// watcher's padding and fails here, while 730 typed as digits is padded to 07:30
			// first.
			if(_startSleepTimeText.getText().length() != 5) {
				return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
			} else {
				// split drops trailing empty strings, so 12:30 yields two parts, while five
				// characters with no colon, or with the colon at the end as in 1234:, yield one
				// part and fail.
				String[] s_data = _startSleepTimeText.getText().toString().split(":");
				if(s_data.length != 2) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;

				_startHour = Integer.parseInt(s_data[0]);
				_startMin = Integer.parseInt(s_data[1]);
				// Ranges are 0 to 23 for hours and 0 to 59 for minutes, so 24:00 and 12:60 are
				// both rejected.
				if(_startHour < 0 || _startHour > 23) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
				if(_startMin < 0 || _startMin > 59) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
				// Stored as minutes since midnight: 23:45 gives 23 * 60 + 45 = 1425, the form
				// onResume decodes.
				_data.sleepStartTime = _startHour * 60 + _startMin;
			}
		}

		//起床時刻入力あり
		if(_endSleepTimeText.getText().length() > 0) {
			// The wake-up time gets the same checks and conversion; 06:30 is stored as 6 * 60 + 30
			// = 390.
			if(_endSleepTimeText.getText().length() != 5) {
				return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
			} else {
				String[] e_data = _endSleepTimeText.getText().toString().split(":");
				if(e_data.length != 2) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;

				_endHour = Integer.parseInt(e_data[0]);
				_endMin = Integer.parseInt(e_data[1]);
				if(_endHour < 0 || _endHour > 23) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
				if(_endMin < 0 || _endMin > 59) return CHECK_RESULT_SLEEP_TIME_FORMAT_ERROR;
				_data.sleepEndTime = _endHour * 60 + _endMin;
			}
		}

		//時刻が有効な時は両方の時刻が入力されているか？
		if((_startHour == -1 && _endHour == -1) || (_startHour != -1 && _endHour != -1)) {
			//OK
		} else {
			// By now an hour is -1 exactly when its field is empty, because the reset at the top
			// clears it and the parsing above sets it for any accepted text, so a start without an
			// end, or the reverse, ends here.
			return CHECK_RESULT_SLEEP_TIME_ERROR;
		}

		// All checks passed; _data now holds both sleep times, or -1 for both.
		return CHECK_RESULT_NO_ERRROR;
	}

	/**
	 * Copies _data's stored values back onto the radio buttons, called only in edit mode. A value
	 * of 0, or any number with no matching button, falls to default and leaves its group
	 * unchecked.
	 */
	protected void _updateLayout() {
		//入力フォームに値反映
		switch(_data.feeling) {
			case 1:
				_feeling1RadioButton.setChecked(true);
				break;
			case 2:
				_feeling2RadioButton.setChecked(true);
				break;
			case 3:
				_feeling3RadioButton.setChecked(true);
				break;
			case 4:
				_feeling4RadioButton.setChecked(true);
				break;
			case 5:
				_feeling5RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.fatigue) {
			case 1:
				_fatigue1RadioButton.setChecked(true);
				break;
			case 2:
				_fatigue2RadioButton.setChecked(true);
				break;
			case 3:
				_fatigue3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.headache) {
			case 1:
				_headache1RadioButton.setChecked(true);
				break;
			case 2:
				_headache2RadioButton.setChecked(true);
				break;
			case 3:
				_headache3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.constipation) {
			case 1:
				_constipation1RadioButton.setChecked(true);
				break;
			case 2:
				_constipation2RadioButton.setChecked(true);
				break;
			case 3:
				_constipation3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.lowerBackPain) {
			case 1:
				_lowerBackPain1RadioButton.setChecked(true);
				break;
			case 2:
				_lowerBackPain2RadioButton.setChecked(true);
				break;
			case 3:
				_lowerBackPain3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.stomachAche) {
			case 1:
				_stomachAche1RadioButton.setChecked(true);
				break;
			case 2:
				_stomachAche2RadioButton.setChecked(true);
				break;
			case 3:
				_stomachAche3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.chestTension) {
			case 1:
				_chestTension1RadioButton.setChecked(true);
				break;
			case 2:
				_chestTension2RadioButton.setChecked(true);
				break;
			case 3:
				_chestTension3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		// Skin has four buttons, so it takes case 4 here, as feeling does with cases 4 and 5.
		switch(_data.skin) {
			case 1:
				_skin1RadioButton.setChecked(true);
				break;
			case 2:
				_skin2RadioButton.setChecked(true);
				break;
			case 3:
				_skin3RadioButton.setChecked(true);
				break;
			case 4:
				_skin4RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.menstrualBloodVolume) {
			case 1:
				_menstrualBloodVolume1RadioButton.setChecked(true);
				break;
			case 2:
				_menstrualBloodVolume2RadioButton.setChecked(true);
				break;
			case 3:
				_menstrualBloodVolume3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.vaginalDischargeAmount) {
			case 1:
				_vaginaldischargeamount1RadioButton.setChecked(true);
				break;
			case 2:
				_vaginaldischargeamount2RadioButton.setChecked(true);
				break;
			case 3:
				_vaginaldischargeamount3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.vaginalDischargeColour) {
			case 1:
				_vaginaldischargecolour1RadioButton.setChecked(true);
				break;
			case 2:
				_vaginaldischargecolour2RadioButton.setChecked(true);
				break;
			case 3:
				_vaginaldischargecolour3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.vaginalDischargeQuality) {
			case 1:
				_vaginaldischargequality1RadioButton.setChecked(true);
				break;
			case 2:
				_vaginaldischargequality2RadioButton.setChecked(true);
				break;
			case 3:
				_vaginaldischargequality3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.appetite) {
			case 1:
				_appetite1RadioButton.setChecked(true);
				break;
			case 2:
				_appetite2RadioButton.setChecked(true);
				break;
			case 3:
				_appetite3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.moisture) {
			case 1:
				_moisture1RadioButton.setChecked(true);
				break;
			case 2:
				_moisture2RadioButton.setChecked(true);
				break;
			case 3:
				_moisture3RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		// Drinking and smoking have only two buttons each, so any stored value other than 1 or 2
		// leaves them unchecked.
		switch(_data.drinking) {
			case 1:
				_drinking1RadioButton.setChecked(true);
				break;
			case 2:
				_drinking2RadioButton.setChecked(true);
				break;
			default:
				break;
		}

		switch(_data.smoking) {
			case 1:
				_smoking1RadioButton.setChecked(true);
				break;
			case 2:
				_smoking2RadioButton.setChecked(true);
				break;
			default:
				break;
		}
	}
}
