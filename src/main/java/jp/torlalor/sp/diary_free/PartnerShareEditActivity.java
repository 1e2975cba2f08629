/*
 * Edits one partner-share setting: either the partner's email address, or the message type for
 * ovulation, expected-menstruation or menstruation-start notices. onCreate reads the edit type
 * from the intent and the partner-share JSON from the API connection, hides the unused input area
 * and prefills the fields. save() builds a request keyed by the edit type and sends it with
 * registPartnerShare. On success it reloads the partner-share data and then finishes; on failure
 * it shows the response's error text if there is one. The check and text listeners keep the two
 * message-type buttons exclusive and control whether save is enabled in email mode.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パートナーシェア設定編集画面
 *
 */
public class PartnerShareEditActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    /**
     * Intent extra that selects the edited setting; its value is also the JSON key read from the
     * partner-share data and written into the request.
     */
    public static final String EXTRA_KEY_EDIT_TYPE = "edit_type";
    public static final String EXTRA_EDIT_TYPE_EMAIL = "email";
    public static final String EXTRA_EDIT_TYPE_OVULATION = "ovulation";
    public static final String EXTRA_EDIT_TYPE_MENSTRUATION = "menstruation";
    public static final String EXTRA_EDIT_TYPE_MENSTRUATION_FIX = "menstruation_fix";
    /**
     * Edit type from the intent; a missing or unrecognized value takes the non-email path in both
     * onCreate and save.
     */
    private String mType;
    /**
     * Partner-share response from the API connection, used only to prefill the fields.
     */
    private JSONObject mPartnerShareData;

    private EditText mEditMail;
    private Button mBtnSave;
    private CompoundButton mComBtnEmail;
    private CompoundButton mComBtnMessageType1;
    private CompoundButton mComBtnMessageType2;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.partner_share_edit;
        super.onCreate(savedInstanceState);
        setActionBarTitle("パートナーシェア", null);
        setGoneAdBanner();

        mPartnerShareData = getApiConnection().getPartnerShareResponse();

        mEditMail = (EditText)findViewById(R.id.edit_email);
        mComBtnEmail = (CompoundButton) findViewById(R.id.chk_email);
        mComBtnMessageType1 = (CompoundButton) findViewById(R.id.radio_message_type_1);
        mComBtnMessageType2 = (CompoundButton) findViewById(R.id.radio_message_type_2);
        mBtnSave = (Button)findViewById(R.id.btn_save);

        mEditMail.addTextChangedListener(this);
        mComBtnEmail.setOnCheckedChangeListener(this);
        mComBtnMessageType1.setOnCheckedChangeListener(this);
        mComBtnMessageType2.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        setSkinKinouLabel(R.id.str_label_text_message_type, R.id.str_label_text_email);
        setSkinCheckBox(R.id.radio_message_type_1, R.id.radio_message_type_2);
        setSkinFrameBorderOneButton(R.id.edit_email);
        setSkinPopupButton(R.id.btn_cancel, R.id.btn_save);

        mType = getIntent().getStringExtra(EXTRA_KEY_EDIT_TYPE);
        if (EXTRA_EDIT_TYPE_EMAIL.equals(mType)) {
            // メールアドレス
            ((TextView) findViewById(R.id.str_text_title)).setText(R.string.partner_share_email);
            findViewById(R.id.area_message_type).setVisibility(View.GONE);

            // Save starts disabled in email mode; only onCheckedChanged and afterTextChanged
            // enable it, and both require the email checkbox to be checked and the text to be
            // non-empty.
            mBtnSave.setEnabled(false);
            try {
                // Prefills only when the key exists and its string is neither empty nor the
                // literal "null", because getString on a JSON null yields the text "null".
                if (mPartnerShareData.has(EXTRA_EDIT_TYPE_EMAIL) && !mPartnerShareData.getString(EXTRA_EDIT_TYPE_EMAIL).isEmpty() && !"null".equals(mPartnerShareData.getString(EXTRA_EDIT_TYPE_EMAIL))) {
                    mEditMail.setText(mPartnerShareData.getString(EXTRA_EDIT_TYPE_EMAIL));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else{
            // 排卵日・生理予定日・生理始まり
            findViewById(R.id.area_email).setVisibility(View.GONE);
            try {
                // Remains null if mType matches none of the three types or its value is not a JSON
                // object; that case checks message type 1 by default.
                JSONObject typeData = null;
                if (EXTRA_EDIT_TYPE_OVULATION.equals(mType)) {
                    ((TextView) findViewById(R.id.str_text_title)).setText(R.string.partner_share_ovulation);
                    // The instanceof test skips JSON null and other non-object values, so
                    // getJSONObject is only called when it can succeed.
                    if (mPartnerShareData.has(EXTRA_EDIT_TYPE_OVULATION) && mPartnerShareData.get(EXTRA_EDIT_TYPE_OVULATION) instanceof JSONObject) {
                        typeData = mPartnerShareData.getJSONObject(EXTRA_EDIT_TYPE_OVULATION);
                    }
                }
                if (EXTRA_EDIT_TYPE_MENSTRUATION.equals(mType)) {
                    ((TextView) findViewById(R.id.str_text_title)).setText(R.string.partner_share_menstruation);
                    if (mPartnerShareData.has(EXTRA_EDIT_TYPE_MENSTRUATION) && mPartnerShareData.get(EXTRA_EDIT_TYPE_MENSTRUATION) instanceof JSONObject) {
                        typeData = mPartnerShareData.getJSONObject(EXTRA_EDIT_TYPE_MENSTRUATION);
                    }
                }
                if (EXTRA_EDIT_TYPE_MENSTRUATION_FIX.equals(mType)) {
                    ((TextView) findViewById(R.id.str_text_title)).setText(R.string.partner_share_menstruation_fix);
                    if (mPartnerShareData.has(EXTRA_EDIT_TYPE_MENSTRUATION_FIX) && mPartnerShareData.get(EXTRA_EDIT_TYPE_MENSTRUATION_FIX) instanceof JSONObject) {
                        typeData = mPartnerShareData.getJSONObject(EXTRA_EDIT_TYPE_MENSTRUATION_FIX);
                    }
                }

                if (typeData == null) {
                    // データが存在しなければチェックを入れる
                    mComBtnMessageType1.setChecked(true);
                } else {
                    // A message_type other than 1 or 2 leaves both buttons unchecked, and save()
                    // then sends no message_type.
                    if (typeData.has("message_type")) {
                        // getInt throws JSONException for a non-numeric value; the catch below
                        // logs it and leaves the buttons unchanged.
                        int messageType = typeData.getInt("message_type");
                        if (messageType == 1) {
                            mComBtnMessageType1.setChecked(true);
                        } else if (messageType == 2) {
                            mComBtnMessageType2.setChecked(true);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_cancel) {
            finish();
        } else if (viewId == R.id.btn_save) {
            save();
        }
    }

    /**
     * パートナーシェア登録
     */
    private void save() {
        // Request body is {"email": text} in email mode, otherwise {mType: {"notify_date": ...,
        // "message_type": 1 or 2}}.
        HashMap<String, Object> sendData = new HashMap<String, Object>();
        JSONObject typeDate = new JSONObject();
        try {
            if (EXTRA_EDIT_TYPE_EMAIL.equals(mType)) {
                sendData.put(EXTRA_EDIT_TYPE_EMAIL, mEditMail.getText().toString());
            } else{

                // notify_date
                Calendar c = null;
                // notify_date comes from the predicted ovulation date, the next expected period
                // date, or the last period start date, chosen by edit type.
                if (EXTRA_EDIT_TYPE_OVULATION.equals(mType)) {
                    c = getTargetSeiriManager(this).getCalendarHairanYosokuDateFromCurrentDateTarget();
                }

                if (EXTRA_EDIT_TYPE_MENSTRUATION.equals(mType)) {
                    c = getTargetSeiriManager(this).getCalendarNextSeiriDateFromCurrentDateTarget();
                }

                if (EXTRA_EDIT_TYPE_MENSTRUATION_FIX.equals(mType)) {
                    c = getTargetSeiriManager(this).getLastSeiriDate();
                }

                // Formats the calendar as an eight-digit year-month-day string, with month and day
                // zero-padded to two digits each.
                typeDate.put("notify_date", DateFormat.format("yyyyMMdd", c));
                // The radio buttons are kept exclusive, so at most one of these branches applies;
                // with neither checked, message_type is omitted.
                if (mComBtnMessageType1.isChecked()) {
                    typeDate.put("message_type", 1);
                } else if (mComBtnMessageType2.isChecked()) {
                    typeDate.put("message_type", 2);
                }

                sendData.put(mType, typeDate);
            }

            // Success triggers a getPartnerShare reload before the screen closes; failure keeps
            // the screen open so the user can retry.
            getApiConnection().registPartnerShare(sendData, new ApiConnection.OnConnectionTaskResultListener() {
                @Override
                public void onResult(boolean success, JSONObject response) {
                    if (success) {
                        getApiConnection().getPartnerShare(new ApiConnection.OnConnectionTaskResultListener() {
                            @Override
                            public void onResult(boolean success, JSONObject response) {
                                // Finishes once the reload returns, whether or not the reload
                                // succeeded.
                                finish();
                            }
                        });
                    } else {
                        // A failure with no response, or without an "error" field, shows nothing.
                        if (response != null && response.has("error")) {
                            try {
                                showDialog(response.getString("error"), null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // Checking one message-type button unchecks the other; the resulting unchecked callback
        // does nothing, because only chk_email reacts to being unchecked.
        if (isChecked) {
            // Re-evaluates save from the current text when the email box becomes checked, e.g. an
            // empty field leaves save disabled.
            if (viewId == R.id.chk_email) {
                // checkedになるのはmailAddressとcheckboxを入れるタイミングのみ
                mBtnSave.setEnabled(mEditMail.getText().toString().length() > 0 ? true : false);
            } else if (viewId == R.id.radio_message_type_1) {
                mComBtnMessageType2.setChecked(false);
            } else if (viewId == R.id.radio_message_type_2) {
                mComBtnMessageType1.setChecked(false);
            }
        } else {
            // unCheckedになるのはcheckboxを外すタイミングのみ
            if (viewId == R.id.chk_email) {
                // Unchecking the email box always disables save, regardless of the text.
                mBtnSave.setEnabled(false);
            }
        }
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mComBtnEmail.isChecked()) {
            // Save follows the text length only while the email box is checked; with it unchecked,
            // typing leaves save disabled.
            mBtnSave.setEnabled(s.toString().length() > 0 ? true : false);
        }
    }
}
