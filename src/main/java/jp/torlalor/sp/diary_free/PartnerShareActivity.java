/*
 * Partner-share settings screen with four sections: notification email, ovulation, menstruation
 * and menstruation_fix. onCreate binds each section's label and buttons, styles them from
 * DesignParam and routes every click to onClick. onResume and every successful server change call
 * updatePartnerShareData, which reads getPartnerShareResponse() and switches each section between
 * its set and not-set layout. onClick builds a parameter map and calls registPartnerShare or
 * deletePartnerShare. mOnConnectionTaskResultListener then re-fetches with getPartnerShare and
 * redraws, or shows the server's error text.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick must tell buttons apart by view id.
 */
public class PartnerShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Email section: a status label, the saved address and its title, and setting, edit and delete
     * buttons whose visibility updatePartnerShareData toggles.
     */
    private TextView mTextLabelMailSetting;
    private TextView mStrTextMailTitle;
    private TextView mStrTextMail;
    private Button mBtnMailSetting;
    private Button mBtnMailEdit;
    private Button mBtnMailDelete;

    /**
     * Ovulation section: a status label plus setting and delete buttons, exactly one of which is
     * visible after updatePartnerShareData.
     */
    private TextView mTextLabelOvulationSetting;
    private TextView mStrTextOvulation;
    private Button mBtnOvulationSetting;
    private Button mBtnOvulationDelete;

    /**
     * Menstruation section, toggled the same way as the ovulation one.
     */
    private TextView mTextLabelMenstruationSetting;
    private TextView mStrTextMenstruation;
    private Button mBtnMenstruationSetting;
    private Button mBtnMenstruationDelete;

    /**
     * Menstruation_fix section, toggled the same way as the ovulation one.
     */
    private TextView mTextLabelMenstruationFixSetting;
    private TextView mStrTextMenstruationFix;
    private Button mBtnMenstruationFixSetting;
    private Button mBtnMenstruationFixDelete;

    /**
     * Builds an explicit intent for this screen; the component is fixed, and the action is set to
     * ACTION_VIEW.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PartnerShareActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate instead of calling setContentView here,
        // and the findViewById calls below rely on that layout.
        inflateLayoutId = R.layout.partner_share;
        super.onCreate(savedInstanceState);

        setActionBarTitle(getString(R.string.title_partner_share), null);

        // The section heading labels are locals because they are only styled once here and never
        // changed afterwards.
        TextView label_text_email = (TextView) findViewById(R.id.str_label_text_email);
        mTextLabelMailSetting = (TextView) findViewById(R.id.str_label_text_email_setting);
        mStrTextMailTitle = (TextView) findViewById(R.id.str_text_email_title);
        mStrTextMail = (TextView) findViewById(R.id.str_text_email);
        mBtnMailSetting = (Button) findViewById(R.id.btn_email_setting);
        mBtnMailEdit = (Button) findViewById(R.id.btn_email_edit);
        mBtnMailDelete = (Button) findViewById(R.id.btn_email_delete);

        TextView label_text_ovulation = (TextView) findViewById(R.id.str_label_text_ovulation);
        mTextLabelOvulationSetting = (TextView) findViewById(R.id.str_label_text_ovulation_setting);
        mStrTextOvulation = (TextView) findViewById(R.id.str_text_ovulation);
        mBtnOvulationSetting = (Button) findViewById(R.id.btn_ovulation_setting);
        mBtnOvulationDelete = (Button) findViewById(R.id.btn_ovulation_delete);

        TextView label_text_menstruation = (TextView) findViewById(R.id.str_label_text_menstruation);
        mTextLabelMenstruationSetting = (TextView) findViewById(R.id.str_label_text_menstruation_setting);
        mStrTextMenstruation = (TextView) findViewById(R.id.str_text_menstruation);
        mBtnMenstruationSetting = (Button) findViewById(R.id.btn_menstruation_setting);
        mBtnMenstruationDelete = (Button) findViewById(R.id.btn_menstruation_delete);

        TextView label_text_menstruation_fix = (TextView) findViewById(R.id.str_label_text_menstruation_fix);
        mTextLabelMenstruationFixSetting = (TextView) findViewById(R.id.str_label_text_menstruation_fix_setting);
        mStrTextMenstruationFix = (TextView) findViewById(R.id.str_text_menstruation_fix);
        mBtnMenstruationFixSetting = (Button) findViewById(R.id.btn_menstruation_fix_setting);
        mBtnMenstruationFixDelete = (Button) findViewById(R.id.btn_menstruation_fix_delete);

        // デザイン設定対応
        DesignParam designParam = DesignParam.getInstance(this);
        // Headings get the label colour and background, and buttons get the button colour and
        // background; each of the four sections is styled the same way.
        label_text_email.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(label_text_email, designParam.loadKinouLabelBackGround());
        mBtnMailSetting.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMailSetting, designParam.loadButton());
        mBtnMailEdit.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMailEdit, designParam.loadButton());
        mBtnMailDelete.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMailDelete, designParam.loadButton());

        label_text_ovulation.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(label_text_ovulation, designParam.loadKinouLabelBackGround());
        mBtnOvulationSetting.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnOvulationSetting, designParam.loadButton());
        mBtnOvulationDelete.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnOvulationDelete, designParam.loadButton());

        label_text_menstruation.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(label_text_menstruation, designParam.loadKinouLabelBackGround());
        mBtnMenstruationSetting.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMenstruationSetting, designParam.loadButton());
        mBtnMenstruationDelete.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMenstruationDelete, designParam.loadButton());

        label_text_menstruation_fix.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(label_text_menstruation_fix, designParam.loadKinouLabelBackGround());
        mBtnMenstruationFixSetting.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMenstruationFixSetting, designParam.loadButton());
        mBtnMenstruationFixDelete.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(mBtnMenstruationFixDelete, designParam.loadButton());

        // ボタン設定
        mBtnMailSetting.setOnClickListener(this);
        // The setting and edit buttons share one branch in onClick, so both open the same edit
        // screen.
        mBtnMailEdit.setOnClickListener(this);
        mBtnMailDelete.setOnClickListener(this);
        mBtnOvulationSetting.setOnClickListener(this);
        mBtnOvulationDelete.setOnClickListener(this);
        mBtnMenstruationSetting.setOnClickListener(this);
        mBtnMenstruationDelete.setOnClickListener(this);
        mBtnMenstruationFixSetting.setOnClickListener(this);
        mBtnMenstruationFixDelete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, so returning from PartnerShareEditActivity shows the latest
        // state without extra calls.
        updatePartnerShareData();
    }

    /**
     * パートナーシェア設定情報を表示
     */
    private void updatePartnerShareData() {

        // Renders whatever getPartnerShareResponse() returns at this moment; after a successful
        // change, the listener calls getPartnerShare first so this reads the new data.
        JSONObject partner_share = getApiConnection().getPartnerShareResponse();
        try {

            // The email counts as set only if the key exists, is not empty and is not the text
            // "null", which is what getString yields for a JSON null; a set email shows the
            // address with the edit and delete buttons, otherwise only the setting button.
            if (partner_share.has("email") && !partner_share.getString("email").isEmpty() && !"null".equals(partner_share.getString("email"))) {
                mTextLabelMailSetting.setText(R.string.partner_share_setting);
                mTextLabelMailSetting.setBackgroundResource(R.drawable.kinou_label_shape);
                mStrTextMailTitle.setVisibility(View.VISIBLE);
                mStrTextMail.setVisibility(View.VISIBLE);
                mStrTextMail.setText(partner_share.getString("email"));
                mBtnMailSetting.setVisibility(View.GONE);
                mBtnMailEdit.setVisibility(View.VISIBLE);
                mBtnMailDelete.setVisibility(View.VISIBLE);
            } else {
                mTextLabelMailSetting.setText(R.string.partner_share_not_setting);
                mTextLabelMailSetting.setBackgroundResource(R.drawable.kinou_label_gray_shape);
                mStrTextMailTitle.setVisibility(View.GONE);
                mStrTextMail.setVisibility(View.GONE);
                mBtnMailSetting.setVisibility(View.VISIBLE);
                mBtnMailEdit.setVisibility(View.GONE);
                mBtnMailDelete.setVisibility(View.GONE);
            }

            // A section counts as set only when its value is a JSON object; a missing key, a JSON
            // null, a string or an array all show the not-set grey label and the setting button.
            if (partner_share.has("ovulation") && (partner_share.get("ovulation") instanceof JSONObject)) {
                mTextLabelOvulationSetting.setText(R.string.partner_share_setting);
                mTextLabelOvulationSetting.setBackgroundResource(R.drawable.kinou_label_shape);
                mBtnOvulationSetting.setVisibility(View.GONE);
                mBtnOvulationDelete.setVisibility(View.VISIBLE);
            } else {
                mTextLabelOvulationSetting.setText(R.string.partner_share_not_setting);
                mTextLabelOvulationSetting.setBackgroundResource(R.drawable.kinou_label_gray_shape);
                mBtnOvulationSetting.setVisibility(View.VISIBLE);
                mBtnOvulationDelete.setVisibility(View.GONE);
            }

            if (partner_share.has("menstruation") && partner_share.get("menstruation") instanceof JSONObject) {
                mTextLabelMenstruationSetting.setText(R.string.partner_share_setting);
                mTextLabelMenstruationSetting.setBackgroundResource(R.drawable.kinou_label_shape);
                mBtnMenstruationSetting.setVisibility(View.GONE);
                mBtnMenstruationDelete.setVisibility(View.VISIBLE);
            } else {
                mTextLabelMenstruationSetting.setText(R.string.partner_share_not_setting);
                mTextLabelMenstruationSetting.setBackgroundResource(R.drawable.kinou_label_gray_shape);
                mBtnMenstruationSetting.setVisibility(View.VISIBLE);
                mBtnMenstruationDelete.setVisibility(View.GONE);
            }

            if (partner_share.has("menstruation_fix") && partner_share.get("menstruation_fix") instanceof JSONObject) {
                mTextLabelMenstruationFixSetting.setText(R.string.partner_share_setting);
                mTextLabelMenstruationFixSetting.setBackgroundResource(R.drawable.kinou_label_shape);
                mBtnMenstruationFixSetting.setVisibility(View.GONE);
                mBtnMenstruationFixDelete.setVisibility(View.VISIBLE);
            } else {
                mTextLabelMenstruationFixSetting.setText(R.string.partner_share_not_setting);
                mTextLabelMenstruationFixSetting.setBackgroundResource(R.drawable.kinou_label_gray_shape);
                mBtnMenstruationFixSetting.setVisibility(View.VISIBLE);
                mBtnMenstruationFixDelete.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // If an exception stops this method part way, the sections after the failing one keep
            // whatever they showed before.
            e.printStackTrace();
        }
    }

    /**
     * クリックイベント
     */
    @Override
    public void onClick(View view) {
        // The map and JSON object are new on each click, so nothing from a previous request is
        // sent again.
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject ang_json = new JSONObject();

        try {

            int id = view.getId();

            // 戻るボタン押下
            if (id == R.id.btn_prev) {
                // The back button just closes the screen, and no request is made.
                finish();

            // 通知メールの設定・変更
            } else if (id == R.id.btn_email_setting || id == R.id.btn_email_edit) {

                // 編集画面を開く
                Intent intent = new Intent(this, PartnerShareEditActivity.class);
                // The "email" edit_type tells PartnerShareEditActivity which setting to edit;
                // setting and editing the email open the same screen.
                intent.putExtra("edit_type", "email");
                startActivity(intent);

            // 通知メールの削除
            } else if (id == R.id.btn_email_delete) {
                // Email deletion sends the key "email" with value 1, while the other three
                // deletions use the "notify" list instead.
                params.put("email", 1);
                getApiConnection().deletePartnerShare(params, mOnConnectionTaskResultListener);

            // 排卵日の設定
            } else if (id == R.id.btn_ovulation_setting) {
                // 次回排卵予測日と前後2日を取得
                Calendar calendarStart = null;
                Calendar calendarEnd = null;

                // The notification window is the predicted ovulation day plus and minus two days,
                // five days in all; for a prediction on the 1st of a month, Calendar.add rolls the
                // start back to the second-to-last day of the previous month.
                Calendar calendarOvulation = getTargetSeiriManager(PartnerShareActivity.this).getCalendarHairanYosokuDateFromCurrentDateTarget();
                if (calendarOvulation != null) {

                    // Each bound is a clone because Calendar.add changes the object in place;
                    // adding to calendarOvulation directly would shift both bounds from the same
                    // moving date.
                    calendarStart = (Calendar) calendarOvulation.clone();
                    calendarStart.add(Calendar.DAY_OF_MONTH, (-2));

                    calendarEnd = (Calendar) calendarOvulation.clone();
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 2);
                }

                // The notification date is the window start. With no prediction, all three fields
                // fall back to the fixed string "20000101" instead of being left out.
                ang_json.put("notify_date", (calendarStart != null ? DateFormat.format("yyyyMMdd", calendarStart) : "20000101"));
                ang_json.put("period_start", (calendarStart != null ? DateFormat.format("yyyyMMdd", calendarStart) : "20000101"));
                ang_json.put("period_end", (calendarEnd != null ? DateFormat.format("yyyyMMdd", calendarEnd) : "20000101"));
                ang_json.put("message_type", 1);

                params.put("ovulation", ang_json);
                getApiConnection().registPartnerShare(params, mOnConnectionTaskResultListener);

            // 排卵日の削除
            } else if (id == R.id.btn_ovulation_delete) {
                // Deletions name the section by a code in the "notify" array: 1 here for
                // ovulation, 2 for menstruation and 3 for menstruation_fix, matching the branches
                // below.
                params.put("notify", new JSONArray("[1]"));
                getApiConnection().deletePartnerShare(params, mOnConnectionTaskResultListener);

            // 生理予定日の設定
            } else if (id == R.id.btn_menstruation_setting) {
                // 次回生理予測日を取得
                Calendar calendar = getTargetSeiriManager(PartnerShareActivity.this).getCalendarNextSeiriDateFromCurrentDateTarget();

                // Only one date is sent here, the predicted next period, with the same "20000101"
                // fallback when no prediction exists.
                ang_json.put("notify_date", (calendar != null ? DateFormat.format("yyyyMMdd", calendar) : "20000101"));
                ang_json.put("message_type", 1);

                params.put("menstruation", ang_json);
                getApiConnection().registPartnerShare(params, mOnConnectionTaskResultListener);

            // 生理予定日の削除
            } else if (id == R.id.btn_menstruation_delete) {
                params.put("notify", new JSONArray("[2]"));
                getApiConnection().deletePartnerShare(params, mOnConnectionTaskResultListener);

            // 生理開始日の設定
            } else if (id == R.id.btn_menstruation_fix_setting) {
                // Combines two sources: the notification date is the last recorded period date,
                // while the window is the ovulation range worked out the same way as in the
                // ovulation branch.
                Calendar lastSeiriDate = getTargetSeiriManager(PartnerShareActivity.this).getLastSeiriDate();
                Calendar calendarStart = null;
                Calendar calendarEnd = null;

                Calendar calendarOvulation = getTargetSeiriManager(PartnerShareActivity.this).getCalendarHairanYosokuDateFromCurrentDateTarget();
                if (calendarOvulation != null) {

                    calendarStart = (Calendar) calendarOvulation.clone();
                    calendarStart.add(Calendar.DAY_OF_MONTH, (-2));

                    calendarEnd = (Calendar) calendarOvulation.clone();
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 2);
                }

                // Each of the three dates falls back to "20000101" on its own, so the notification
                // date can be real while the window is the fallback, or the other way round.
                ang_json.put("notify_date", (lastSeiriDate != null ? DateFormat.format("yyyyMMdd", lastSeiriDate) : "20000101"));
                ang_json.put("period_start", (calendarStart != null ? DateFormat.format("yyyyMMdd", calendarStart) : "20000101"));
                ang_json.put("period_end", (calendarEnd != null ? DateFormat.format("yyyyMMdd", calendarEnd) : "20000101"));
                ang_json.put("message_type", 1);

                params.put("menstruation_fix", ang_json);
                getApiConnection().registPartnerShare(params, mOnConnectionTaskResultListener);

            // 生理開始日の削除
            } else if (id == R.id.btn_menstruation_fix_delete) {
                // Code 3 in the "notify" array removes the menstruation_fix notification.
                params.put("notify", new JSONArray("[3]"));
                getApiConnection().deletePartnerShare(params, mOnConnectionTaskResultListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登録・削除完了イベント
     */
    ApiConnection.OnConnectionTaskResultListener mOnConnectionTaskResultListener = new ApiConnection.OnConnectionTaskResultListener() {

        @Override
        public void onResult(boolean result, final JSONObject response) {
            // On success the screen does not trust the register or delete response; it asks for
            // the full partner-share data again and redraws from that.
            if (result) {

                // 最新のパートナーシェア情報を取得
                getApiConnection().getPartnerShare(new ApiConnection.OnConnectionTaskResultListener() {
                    // The inner callback ignores its own result flag, so the screen is redrawn
                    // even if the re-fetch fails, using whatever getPartnerShareResponse() then
                    // returns.
                    @Override
                    public void onResult(boolean result, final JSONObject response) {
                        // 画面表示を更新
                        updatePartnerShareData();
                    }
                });

            } else {
                // A dialog appears only when the failed response exists and carries an "error"
                // key; any other failure leaves the screen unchanged, with no message.
                if ((response != null) && (response.has("error"))) {

                    try {
                        showDialog(response.getString("error"), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

}
