/*
 * Collects one medicine-taking entry (a drug name, a time of day, and whether to register it for
 * one day or for seven days in a row) and saves it through DbTakingMedicineManager. onCreate wires
 * the name and time fields, the input filter and the save button, and reads the target date from
 * the intent extras. onResume then either loads an existing record passed in the extras (edit
 * mode) or creates a fresh Data, so it must run before the name field is edited. The watchers, the
 * save button, the radio buttons and the back key share state: _data, _hour and _min,
 * _registrationDays and the _isChanged flag. The _isChanged flag decides whether leaving the
 * screen asks for confirmation.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbTakingMedicineManager;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationTakingMedicine;

/**
 * 服薬入力画面
 */
public class TakingMedicineInputActivity extends BaseActivity {

    /**
     * Intent データキー
     */
    public static final String EXTRAS_DATA = "physical_condition_data";

    /** 1日だけ登録ラジオボタン */
    protected RadioButton _registrationDaysOneDayRadioButton;
    /** 7日だけ登録ラジオボタン */
    protected RadioButton _registrationDaysSevenDaysRadioButton;

    /** 1日だけ登録ID */
    protected static final int REGISTRATION_DAYS_ONE_DAY = 1;

    /** 7日だけ登録ID */
    protected static final int REGISTRATION_DAYS_SEVEN_DAYS = 2;

    /** 服薬名入力エディットテキスト */
    protected EditText _drugNameText;

    /** 服薬時間入力エディットテキスト */
    protected EditText _takingMedicineTimeText;

    /** データ */
    protected DbTakingMedicineManager.Data _data = null;

    /** 対象日付 */
    protected Calendar _targetDate = GregorianCalendar.getInstance();

    /** 編集モード判定フラグ */
    protected boolean _isEdit = false;

    /** 内容変更判定フラグ */
    protected boolean _isChanged = false;

    /** 服用時間時 */
    protected int _hour = -1;

    /** 服用時間分 */
    protected int _min = -1;

    /** 設定日数 */
    protected int _registrationDays = REGISTRATION_DAYS_ONE_DAY;

    /** ハンドラ */
    protected Handler _handler = new Handler();

    /**
     * onCreate
     * @param savedIn Bundle
     */
    @Override
    public void onCreate(Bundle savedIn) {

        addAddress(getString(R.string.page_TakingMedicineInputActivity));

        MaternityManager.mMaternityEtsuran = false;

        super.location = Location.NONE;
        super.inflateLayoutId = R.layout.taking_medicine_input;

        // Location and the layout id are assigned before super.onCreate runs, and the views are
        // looked up only after it.
        super.onCreate(savedIn);

        _drugNameText = (EditText) findViewById(R.id.edittext_drug_name);
        // Every edit of the name is copied straight into _data.name and marks the form as changed,
        // so _data must already exist; it is only created in onResume.
        _drugNameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                _data.name = s.toString();
                _isChanged = true;
            }
        });

        _takingMedicineTimeText = (EditText) findViewById(R.id.edit_taking_medicine_time);
        _takingMedicineTimeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Turns digit-only input into HH:MM as the user types. Each setText here fires this
            // watcher again, but the new text contains a colon, so the check below stops the
            // re-entry; the re-entry still sets _isChanged.
            @Override
            public void afterTextChanged(final Editable s) {
                _isChanged = true;
                if(!s.toString().contains(":")) {
                    // Three digits are read as one hour digit plus two minute digits: "930" gives
                    // 9 and 30 and becomes "09:30" at once.
                    if(s.length() == 3) {

                        _hour = Integer.parseInt(s.toString().substring(0, 1));
                        _min = Integer.parseInt(s.toString().substring(1));
                        //合理的な時(時)を超えていれば一瞬で形式変換しちゃう
                        if(_hour > 2) {
                            _takingMedicineTimeText.setText(String.format("%02d:%02d", _hour, _min));
                        } else {
                            //遅延処理を実装
                            //時が2以下なら4桁入力の途中かもしれないので変換を遅らせる
                            _handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs 1200 ms later and converts only if the text is still
                                    // three digits without a colon. For example, "123" left alone
                                    // becomes "01:23". If a fourth digit was typed, as in "1234",
                                    // the four-digit branch has already produced "12:34", so this
                                    // step does nothing.
                                    String current = _takingMedicineTimeText.getText().toString();
                                    if(current.length() == 3 && !current.contains(":")) {
                                        _hour = Integer.parseInt(_takingMedicineTimeText.getText().toString().substring(0, 1));
                                        _min = Integer.parseInt(_takingMedicineTimeText.getText().toString().substring(1));
                                        _takingMedicineTimeText.setText(String.format("%02d:%02d", _hour, _min));
                                    }
                                }

                            }, 1200);
                        }
                    } else if(s.length() == 4) {
                        // Four digits are read as HH plus MM: "1230" becomes "12:30". No range is
                        // checked here, so "2575" becomes "25:75" and is rejected only when
                        // saving. Five or more digits are left as typed.
                        _hour = Integer.parseInt(s.toString().substring(0, 2));
                        _min = Integer.parseInt(s.toString().substring(2));
                        _takingMedicineTimeText.setText(String.format("%02d:%02d", _hour, _min));
                    }
                }
            }
        });

        // An insertion is accepted only if every character is a digit or a colon; otherwise the
        // whole inserted text is dropped, so pasting "9.30" inserts nothing. A deletion has an
        // empty source, which fails the pattern but returns "", the same empty replacement, so
        // deleting still works.
        _takingMedicineTimeText.setFilters(new InputFilter[] {
                new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String inStr = source.toString();
                        if (inStr.matches("^[0-9:]+$")) {
                            return inStr;
                        }
                        return "";
                    }
                }
        });

        _registrationDaysOneDayRadioButton = (RadioButton) findViewById(R.id.registration_days_one_day);
        _registrationDaysSevenDaysRadioButton = (RadioButton) findViewById(R.id.registration_days_seven_days);

        Button regist_taking_medicine_button = (Button) findViewById(R.id.regist_taking_medicine_button);
        regist_taking_medicine_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty time field is rejected along with an empty name; the time text is
                // parsed below.
                if(_drugNameText.getText().length() != 0 && _takingMedicineTimeText.getText().length() != 0) {
                    // The text must split into exactly two pieces. "9:30" passes, while "930"
                    // gives one piece and "9:30:00" gives three. "9:" also gives one piece,
                    // because split drops trailing empty strings.
                    String tString = _takingMedicineTimeText.getText().toString();
                    String[] timeArray = tString.split(":");
                    if(timeArray.length != 2) {
                        AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, R.string.alertmessage_error_in_time_taken);
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // ":30" passes the split but yields an empty hour string, which makes parseInt
                    // throw; that case is caught here with the same error dialog.
                    try {
                        _hour = Integer.parseInt(timeArray[0]);
                        _min = Integer.parseInt(timeArray[1]);
                    } catch (NumberFormatException e) {
                        AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, R.string.alertmessage_error_in_time_taken);
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // Catches well-formed but impossible times such as "25:75", which the typing
                    // watcher produces without checking.
                    if(_hour < 0 || _hour > 23 || _min < 0 || _min > 59) {
                        AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, R.string.alertmessage_error_in_time_taken);
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // The time is stored as minutes since midnight, so 09:30 is saved as 570.
                    // onResume reverses this with / 60 and % 60.
                    _data.time = (_hour * 60) + _min;
                    DbTakingMedicineManager dbManager = new DbTakingMedicineManager(new DbHelper(getApplicationContext()));
                    // Edit mode updates only the loaded record, and the registration-days choice
                    // is ignored; onResume hides that section in edit mode.
                    if(_isEdit) {
                        _data.updated_at = GregorianCalendar.getInstance();
                        dbManager.update(_data);
                    } else {
                        if(_registrationDays == REGISTRATION_DAYS_SEVEN_DAYS) {
                            // Builds the target date plus 0 to 6 days. Each entry is its own
                            // clone, so the seven Calendars are distinct, and Calendar.add rolls
                            // over month and year: Jan 28 through Feb 3.
                            Calendar[] targetDates = new Calendar[7];
                            for(int i = 0; i < 7; i++) {
                                Calendar cal = (Calendar) _targetDate.clone();
                                cal.add(Calendar.DATE, i);
                                targetDates[i] = cal;
                            }
                            // Existing entries for the seven dates are grouped by a day key. The
                            // key uses the same format string as the lookup below, so a date's
                            // list is found again by its year, month and day.
                            ArrayList<DbTakingMedicineManager.Data> datas = dbManager.get(targetDates, 5);
                            Map<String, ArrayList<DbTakingMedicineManager.Data>> listMap = new HashMap<String, ArrayList<DbTakingMedicineManager.Data>>();
                            for(DbTakingMedicineManager.Data data : datas) {
                                String key = getString(R.string.com_query_string_day, data.target_date.get(Calendar.YEAR), (data.target_date.get(Calendar.MONTH) + 1), data.target_date.get(Calendar.DATE));
                                ArrayList<DbTakingMedicineManager.Data> list = null;
                                if(listMap.containsKey(key)) {
                                    list = listMap.get(key);
                                } else {
                                    list = new ArrayList<DbTakingMedicineManager.Data>();
                                    listMap.put(key, list);
                                }
                                list.add(data);
                            }
                            StringBuffer sb = new StringBuffer();
                            for(int i = 0; i < 7; i++) {
                                Calendar cal = targetDates[i];
                                String cnt_key = getString(R.string.com_query_string_day, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DATE));
                                ArrayList<DbTakingMedicineManager.Data> datas_tmp = listMap.get(cnt_key);
                                // A day that already holds five or more entries counts as full.
                                // Its date and weekday name are added to the message, joined with
                                // "、". DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives
                                // the array index.
                                if(datas_tmp != null && datas_tmp.size() >= 5) {
                                    String tmp = getString(R.string.com_title_string_day, cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DATE), getResources().getStringArray(R.array.week)[(cal.get(Calendar.DAY_OF_WEEK) - 1)]);
                                    if(sb.length() == 0) {
                                        sb.append(tmp);
                                    } else {
                                        sb.append("、").append(tmp);
                                    }
                                }
                            }
                            // If any of the seven days is full, nothing is inserted for any of
                            // them. The dialog's OK leaves the screen through super.onBackPressed,
                            // which skips the unsaved-changes prompt.
                            if(sb.length() > 0) {
                                String message = String.format(getString(R.string.alertmessageformat_please_change_registration_days), sb);
                                AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, message);
                                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 前の画面に戻る
                                        TakingMedicineInputActivity.super.onBackPressed();
                                    }
                                });
                                dialog.show();
                                return;
                            } else {
                                // 7日間登録
                                for(Calendar cal : targetDates) {
                                    // The same _data object is passed to insert seven times; only
                                    // target_date and the timestamps change between the calls.
                                    _data.target_date = cal;
                                    _data.created_at = GregorianCalendar.getInstance();
                                    _data.updated_at = GregorianCalendar.getInstance();
                                    dbManager.insert(_data);
                                }
                            }
                        } else {
                            // The single-day insert uses the target_date that onResume set from
                            // _targetDate.
                            _data.created_at = GregorianCalendar.getInstance();
                            _data.updated_at = GregorianCalendar.getInstance();
                            dbManager.insert(_data);
                        }
                    }
                    // Alarms are rebuilt only while notifications are on. Removing before
                    // registering makes the schedule reflect the entry just saved.
                    if(NotificationTakingMedicine.isNotification(TakingMedicineInputActivity.this)) {
                        NotificationTakingMedicine.removeAlarmNotification(TakingMedicineInputActivity.this);
                        NotificationTakingMedicine.registAlarmNotification(TakingMedicineInputActivity.this);
                    }
                    // The completion dialog's OK calls super.onBackPressed directly, because
                    // _isChanged is still true and this class's onBackPressed would otherwise ask
                    // again.
                    AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, R.string.alertmessage_save_complete);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 前の画面に戻る
                            TakingMedicineInputActivity.super.onBackPressed();
                        }
                    });
                    dialog.show();
                } else {
                    // Reached when the name or the time is empty.
                    AlertDialog dialog = DialogManager.create(TakingMedicineInputActivity.this, R.string.confirm_title, R.string.alertmessage_unentered_data_item);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // TARGET_MONTH is 1-based, so 1 is subtracted for Calendar's 0-based months: 3 becomes
        // Calendar.MARCH. The clock is set to 00:00:00, but this set call leaves the millisecond
        // field untouched.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            _targetDate = GregorianCalendar.getInstance();
            _targetDate.set(bundle.getInt("TARGET_YEAR"), bundle.getInt("TARGET_MONTH") - 1, bundle.getInt("TARGET_DAY"), 0, 0, 0);
        }
        if(_targetDate == null) {
            _targetDate = GregorianCalendar.getInstance();
            _targetDate.set(Calendar.HOUR_OF_DAY, 0);
            _targetDate.set(Calendar.MINUTE, 0);
            _targetDate.set(Calendar.SECOND, 0);
            _targetDate.set(Calendar.MILLISECOND, 0);
        }
        // The date label uses a pattern taken from resources and is set once here, before onResume
        // can replace _targetDate.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.com_date_popup_dialog));
        TextView taking_medicine_schedule_date = (TextView) findViewById(R.id.taking_medicine_schedule_date);
        taking_medicine_schedule_date.setText(sdf.format(_targetDate.getTime()));

        setActionBarTitle(getString(R.string.title_taking_medicine), null);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = getIntent().getExtras();
        if(_data == null && bundle != null && bundle.getSerializable(EXTRAS_DATA) != null) {
            // The record from the intent is loaded on the first resume only, so a later resume
            // keeps the name and time she changed. _data must be assigned before the setText
            // calls below, because the name watcher writes into _data.name.
            _data = (DbTakingMedicineManager.Data)bundle.getSerializable(EXTRAS_DATA);
            _targetDate = _data.target_date;
            _isEdit = true;
            // 編集
            if(_data.time >= 0) {
                _hour = (_data.time / 60);
                _min = (_data.time % 60);
            }
            _drugNameText.setText(_data.name);
            _takingMedicineTimeText.setText(String.format("%02d:%02d", _hour, _min));
            // Showing the stored name is no change of hers.
            _isChanged = false;
        }
        // A new entry gets a fresh Data bound to _targetDate. Once _data exists, later resumes
        // keep it, along with whatever has been typed.
        if(_data == null) {
            _data = new DbTakingMedicineManager.Data();
            _data.target_date = _targetDate;
        }
        // Edit mode hides the one-day and seven-day choice, because an update changes only the
        // single loaded record.
        if(_isEdit) {
            findViewById(R.id.layout_registration_days).setVisibility(View.GONE);
        }
    }

    /**
     * onBackPressed
     * backボタンの挙動を制御させる
     */
    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation only after a change. Cancel stays on the screen, while OK
        // discards the input by calling super.onBackPressed, which avoids this check.
        if(_isChanged) {
            AlertDialog dialog = DialogManager.create(this, R.string.confirm_title, R.string.alert_message_have_not_been_saved);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 前の画面に戻る
                    TakingMedicineInputActivity.super.onBackPressed();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // This handler expects the clicked view to be a RadioButton; the cast throws
        // ClassCastException for any other view.
        RadioButton radioButton = (RadioButton) v;
        int beforeRegistrationDays = _registrationDays;
        int registrationDays = -1;
        int id = radioButton.getId();

        if (id == R.id.registration_days_one_day) {
            _registrationDays = REGISTRATION_DAYS_ONE_DAY;
            registrationDays = REGISTRATION_DAYS_ONE_DAY;
        } else if (id == R.id.registration_days_seven_days) {
            registrationDays = REGISTRATION_DAYS_SEVEN_DAYS;
            _registrationDays = REGISTRATION_DAYS_SEVEN_DAYS;
        }

        // Tapping the button that is already selected leaves the flag alone. An unknown id leaves
        // registrationDays at -1, which differs from the previous value and so also marks the form
        // as changed.
        if(beforeRegistrationDays != registrationDays) {
            _isChanged = true;
        }
    }
}
