/*
 * Shows one stored checkup record read-only and lets the user edit or delete it. onCreate takes a
 * list of records from the launching Intent, and updateViews fills the screen from its first
 * element. Editing opens MaternityInputKenshinActivity with the same list. When that returns
 * RESULT_OK, the list is reloaded from the database and a flag is set so that Back reports
 * RESULT_OK. Deleting removes every record in the list after a confirmation dialog. The list and
 * the flag are saved and restored across rotation.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityRecordKenshinActivity extends BaseActivity {

    private static final String SAVED_INSTANCE_KEY_DATA = "data";
    private static final String SAVED_INSTANCE_KEY_UPDATE = "update";

    /**
     * Records for one date. Only element 0 is displayed, but delete removes every element, and the
     * list must hold at least one record because every read uses get(0).
     */
    private ArrayList<DbMaternityMedicalManager.Data> mDataList;
    /**
     * Becomes true only after an edit screen returns RESULT_OK. onBackPressed reads it to choose
     * the result this screen reports.
     */
    private boolean mIsUpdateData = false;

    /**
     * Same key both for receiving the list and for handing it to the edit screen.
     */
    public static final String EXTRA_EDIT_DATA = "edit_data";

    public void onCreate(Bundle savedInstanceState) {
        // 画面IDの指定
        inflateLayoutId = R.layout.maternity_record_kenshin;
        // 画面の表示初期化
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Precondition: the Intent must carry a non-empty list under EXTRA_EDIT_DATA, since
        // updateViews immediately reads element 0.
        mDataList = (ArrayList<DbMaternityMedicalManager.Data>) intent.getSerializableExtra(EXTRA_EDIT_DATA);
        updateViews();

        // The hospital input row and the free-text edit box are hidden. This screen shows stored
        // values instead of taking input.
        findViewById(R.id.maternity_input_kenshin_hospital).setVisibility(View.GONE);
        findViewById(R.id.maternity_input_kenshin_other_edit).setVisibility(View.GONE);

        // クリック時のイベント設定
        findViewById(R.id.maternity_button_edit).setOnClickListener(this);
        findViewById(R.id.maternity_button_delete).setOnClickListener(this);

        // アクションバー
        String title = DateFormat.format(getString(R.string.com_date_month_day_popup_dialog), mDataList.get(0).date).toString();
        // The subtitle uses the short month-day format, while the date row in updateViews uses the
        // full date format.
        setActionBarTitle(getString(R.string.medical_examination), title);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves both the list and the update flag unchanged.
        if (Activity.RESULT_OK == resultCode) {
            // Reloads every record for the edited record's date after a successful edit: the edit
            // may have moved it to another date.
            DbMaternityMedicalManager mng = new MaternityManager(this).getDbMaternityMedicalManager();
            // getData by element 0's id returns the record as stored after the edit. Its date is
            // then fed to getDataFromDate. For example, if the record moved from one day to the
            // next, the list now holds the next day's records.
            mDataList = mng.getDataFromDate(mng.getData(mDataList.get(0).id).date);
            updateViews();
            // The edit screen saved the change, so this screen still owes its caller RESULT_OK
            // even though it wrote nothing itself.
            mIsUpdateData = true;
        }
    }

    // 回転時に保持
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list may differ from the Intent's after an edit, so saving it keeps the
        // reloaded records through a rotation.
        outState.putSerializable(SAVED_INSTANCE_KEY_DATA , mDataList);
        outState.putBoolean(SAVED_INSTANCE_KEY_UPDATE, mIsUpdateData);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so this restored list replaces the one
        // onCreate read from the Intent before the views are redrawn.
        mDataList = (ArrayList<DbMaternityMedicalManager.Data>)savedInstanceState.getSerializable(SAVED_INSTANCE_KEY_DATA);
        mIsUpdateData = savedInstanceState.getBoolean(SAVED_INSTANCE_KEY_UPDATE, false);
        updateViews();
    }

    /**
     *  BACK
     */
    public void onBackPressed(){
        // RESULT_CANCELED is reported when nothing was edited. Deleting does not pass through
        // here, since it finishes on its own with RESULT_OK.
        if(mIsUpdateData){
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 選択されたスキンを反映する
     */
    public void onSkinUpdate() {
        super.onSkinUpdate();

        // Applies the current design parameters to the buttons, the labels and the framed rows.
        DesignParam param = DesignParam.getInstance(this);

        setBackgroundDrawable((Button) findViewById(R.id.maternity_button_edit), param.loadPopupButton());
        setBackgroundDrawable((Button) findViewById(R.id.maternity_button_delete), param.loadPopupButton());

        TextView title = (TextView) findViewById(R.id.maternity_input_kenshin_title_hospital);
        title.setTextColor(param.loadKinouLabelTextColor());
        setBackgroundDrawable(title, param.loadKinouLabelBackGround());
        title = (TextView) findViewById(R.id.maternity_input_kenshin_title_other);
        title.setTextColor(param.loadKinouLabelTextColor());
        setBackgroundDrawable(title, param.loadKinouLabelBackGround());

        // The day row is a single stand-alone frame. The other rows use top, middle and bottom
        // frames by position: weight, fundus and waist form one group, and blood through sugar
        // form another.
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_day), param.loadFrameBorderOneButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_weight), param.loadFrameBorderTopButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_sikyu), param.loadFrameBorderButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_waist), param.loadFrameBorderBottomButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_blood), param.loadFrameBorderTopButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_mukumi), param.loadFrameBorderButton());
        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_nyo_protein), param.loadFrameBorderButton());

        setBackgroundDrawable((RelativeLayout) findViewById(R.id.maternity_input_kenshin_nyo_sugar), param.loadFrameBorderBottomButton());
        setBackgroundDrawable((LinearLayout) findViewById(R.id.com_menu_2), param.loadFrameBorderBottomButton());

        TextView text = (TextView) findViewById(R.id.maternity_input_kenshin_day_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_weight_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_sikyu_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_waist_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_blood_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_mukumi_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_nyo_protein_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        text = (TextView) findViewById(R.id.maternity_input_kenshin_item_nyo_sugar_name);
        text.setTextColor(param.loadKinouLabelBaseColor());
        // The hidden edit box is still given its frame, so it is styled if it ever becomes
        // visible.
        setBackgroundDrawable((EditText) findViewById(R.id.maternity_input_kenshin_other_edit), param.loadFrameBorderOne());
    }

    /**
     * Fills every value row from element 0 of the list, except weight, which is read from calendar
     * data for the same date.
     */
    private void updateViews(){
        // 検診日
        final String day = DateFormat.format(getString(R.string.com_date_popup_dialog), mDataList.get(0).date).toString();
        setTextViewText(R.id.maternity_input_kenshin_day_regist, day);
        // アクションバー
        setActionBarTitle(getString(R.string.medical_examination), DateFormat.format(getString(R.string.com_date_month_day_popup_dialog), mDataList.get(0).date).toString());
        // 体重
        String weight = "";
        // Weight is taken from getDbDataCalendar's str_taijyu for the record's date. The unit is
        // appended only when the text is non-empty, so a missing weight shows blank instead of a
        // bare unit.
        weight = getDbDataCalendar(mDataList.get(0).date).str_taijyu;
        if (weight.length() > 0) {
            weight += getString(R.string.com_tani_taijyu);
        }
        setTextViewText(R.id.maternity_input_kenshin_weight_regist, weight);
        // 子宮底長
        String sikyu = null;
        // For example, fundusHeight "28" shows "28" followed by the length unit, while null or ""
        // gives null, which leaves the row empty.
        if (mDataList.get(0).fundusHeight != null && mDataList.get(0).fundusHeight.length() > 0) {
            sikyu = mDataList.get(0).fundusHeight + getString(R.string.com_tani_length);
        }
        setTextViewText(R.id.maternity_input_kenshin_sikyu_regist, sikyu);
        // 腹部・周囲
        String ac = null;
        if (mDataList.get(0).ac != null && mDataList.get(0).ac.length() > 0) {
            ac = mDataList.get(0).ac + getString(R.string.com_tani_length);
        }
        setTextViewText(R.id.maternity_input_kenshin_waist_regist, ac);
        // 血圧
        String bp = null;
        // Both values must be present. The high value comes first, so high "120" and low "80" show
        // "120", the slash, "80" and the blood unit.
        if(mDataList.get(0).bloodPressureLow != null && mDataList.get(0).bloodPressureHigh != null && mDataList.get(0).bloodPressureLow.length() > 0 && mDataList.get(0).bloodPressureHigh.length() > 0) {
            bp = mDataList.get(0).bloodPressureHigh + getString(R.string.com_slash_zen) + mDataList.get(0).bloodPressureLow + getString(R.string.com_tani_blood);
        }
        setTextViewText(R.id.maternity_input_kenshin_blood_regist, bp);
        // むくみ
        String str = MaternityInputKenshinActivity.getSignValueToText(this, MaternityInputKenshinActivity.parseInt(mDataList.get(0).edema));
        setTextViewText(R.id.maternity_input_kenshin_mukumi_regist, str);
        // 尿タンパク
        str = MaternityInputKenshinActivity.getSignValueToText(this, MaternityInputKenshinActivity.parseInt(mDataList.get(0).urinalProtein));
        setTextViewText(R.id.maternity_input_kenshin_nyo_protein_regist, str);
        // 尿糖
        str = MaternityInputKenshinActivity.getSignValueToText(this, MaternityInputKenshinActivity.parseInt(mDataList.get(0).urinalSugar));
        setTextViewText(R.id.maternity_input_kenshin_nyo_sugar_regist, str);
        // 受けた医療機関
        setTextViewText(R.id.maternity_input_kenshin_hospital_message, mDataList.get(0).hospital);
        // その他
        setTextViewText(R.id.maternity_input_kenshin_other_message, mDataList.get(0).comment);
    }

    /**
     *　クリック時のイベントを定義
     */
    public void onClick(View v) {

        int id = v.getId();
        // The edit and delete buttons are handled here, and any other view is passed to the base
        // class handler.
        if (id == R.id.maternity_button_edit) {
            onClick_edit();
            return;
        }
        if (id == R.id.maternity_button_delete) {
            onClick_delete();
            return;
        }
        super.onClick(v);
    }

    private void onClick_edit(){
        Intent intent = new Intent(this, MaternityInputKenshinActivity.class);
        intent.putExtra(EXTRA_EDIT_DATA, mDataList);
        // Request code 0 is not checked in onActivityResult, which reacts to RESULT_OK alone.
        startActivityForResult(intent, 0);
    }

    private void onClick_delete(){
    	// 削除確認
    	new AlertDialog.Builder(this).setTitle(R.string.maternity_delete_data).setMessage(R.string.check_delete_data).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		DbMaternityMedicalManager dbManager = new MaternityManager(MaternityRecordKenshinActivity.this).getDbMaternityMedicalManager();
        		
        		// Every id in the list is deleted, not only the displayed first record.
        		for (int i = 0; i < mDataList.size(); i++) {
        			dbManager.delete(mDataList.get(i).id);
        		}
        		
                // The shown records no longer exist, so the screen reports RESULT_OK and closes at
                // once instead of waiting for Back.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }).setNegativeButton(R.string.com_cancel, null).show();
    	
    }

    /**
     * Viewに文字列を設定する
     * @param resId バインドしたViewのリソースID
     * @param str 設定したい文字列
     */
    private void setTextViewText(int resId, String str){
        // The input text color is reapplied on every call, so each refresh from updateViews also
        // recolors the values from the current design parameters.
        DesignParam param = DesignParam.getInstance(this);
        TextView view = (TextView)findViewById(resId);
        view.setText(str);
        view.setTextColor(param.loadInputTextColor());
    }
}
