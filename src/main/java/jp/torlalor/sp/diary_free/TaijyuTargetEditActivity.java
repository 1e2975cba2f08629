/*
 * Edits a single target weight kept in the default SharedPreferences under "target_weight". A
 * DecimalPicker limited to 20–200 with one decimal digit holds the value, and a
 * DecimalPickerDialog can also set it. updateDateTaijyuLayout copies the picker's value into a
 * text view after each change. onResume loads the saved value (50 when none is saved), then
 * restores any unsaved value that onPause stored in the intent extras. Save checks the picker and
 * writes the preference, delete removes the key, and both finish the activity.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DecimalPickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.picker.DecimalPicker;

public class TaijyuTargetEditActivity extends BaseActivity {

    /**
     * Intent extra key that onPause uses to carry the picker value across a pause; onResume reads
     * it back.
     */
    private static final String EXTRAS_TAIJYU = "taijyu";

    private DecimalPicker taijyuSelect;

    /** 体重上限 */
    private static final float TAIJYU_MAX = 200;
    /** 体重下限 */
    private static final float TAIJYU_MIN = 20;
    /** 体重の小数点以下の桁数 */
    private static final int TAIJYU_DECIMAL_DEPTH = 1;

	/**
	 * Dialog result path: the chosen number goes into the picker first, and the label is then
	 * refreshed from the picker's formatted value.
	 */
	private DecimalPickerDialog.OnNumberSetListener mNumberSetListener = new DecimalPickerDialog.OnNumberSetListener() {
		@Override
		public void onNumberSet(DecimalPickerDialog dialog, float number) {
			taijyuSelect.setCurrent(number);
			updateDateTaijyuLayout();
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        location = Location.TAIJYU;
        // Both fields are assigned before super.onCreate; the findViewById calls right after it
        // need the layout to be set up by then.
        inflateLayoutId = R.layout.taijyu_target_edit;
        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_taijyu_save).setOnClickListener(this);
        findViewById(R.id.btn_taijyu_delete).setOnClickListener(this);

        setActionBarTitle(getString(R.string.taijyu_title_taijyu), null);

        taijyuSelect = new DecimalPicker(this, null, TAIJYU_DECIMAL_DEPTH);
        taijyuSelect.setMaxLength(5);
        taijyuSelect.setSubject(R.string.taijyu_title_taijyu);
        ((LinearLayout) findViewById(R.id.com_picker)).addView(taijyuSelect);


        taijyuSelect.setDepth(TAIJYU_DECIMAL_DEPTH);
        // Same bounds and decimal depth as the dialog uses, so both inputs accept the same values.
        taijyuSelect.setRange(TAIJYU_MIN, TAIJYU_MAX, TAIJYU_DECIMAL_DEPTH);

        setGoneAdBanner();

		findViewById(R.id.btn_select_taijyu).setOnClickListener(this);

        DesignParam designParam = DesignParam.getInstance(TaijyuTargetEditActivity.this);
        TextView textView;
        textView = (TextView) findViewById(R.id.str_label_text_taijyu);
        textView.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(textView, designParam.loadKinouLabelBackGround());

        setBackgroundDrawable(findViewById(R.id.btn_taijyu_save), designParam.loadButton());
        setBackgroundDrawable(findViewById(R.id.btn_taijyu_delete), designParam.loadButton());

        textView = (TextView) findViewById(R.id.text_tani_taijyu);
        textView.setTextColor(designParam.loadFrameBorderColor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setParameter();
        // Reloads the saved preference and hides the delete button when nothing has been saved
        // yet.
        refresh_data(getDateString(Calendar.DAY_OF_MONTH, DateString.QUERY));
        // Moving keyboard focus right or down from the picker's second child lands on the save
        // button.
        taijyuSelect.getChildAt(1)
                .setNextFocusRightId(R.id.btn_taijyu_save);
        taijyuSelect.getChildAt(1)
                .setNextFocusDownId(R.id.btn_taijyu_save);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (taijyuSelect != null) {
                // getFloat returns 0 when the key is missing, so 0 means no pending value. A
                // nonzero value from onPause overrides the preference just loaded, which keeps an
                // unsaved edit across a pause.
                if (extras.getFloat(EXTRAS_TAIJYU) != 0) {
                    taijyuSelect.setCurrent(extras.getFloat(EXTRAS_TAIJYU));
                }
            }
        }
        // Runs last, so the label shows whichever value ended up in the picker.
        updateDateTaijyuLayout();
    }

    private void setParameter() {
        float targetWeight = PreferenceManager.getDefaultSharedPreferences(this)
                .getFloat("target_weight", 50);
        taijyuSelect.setCurrent(targetWeight);
    }

    @Override
    protected void onPause() {
        // The picker goes through setChanged before its value is read below.
        setChanged();

        super.onPause();
        Intent intent = getIntent();
        // Stores the current, possibly unsaved, value in the activity's intent; setIntent makes
        // the next onResume get this intent from getIntent.
        intent.putExtra(EXTRAS_TAIJYU, taijyuSelect.getCurrent());
        setIntent(intent);
    }

    @Override
    protected void onStart() {
    	
    	
        // The page label depends on isSelectedDate and is added before super.onStart runs.
        if (isSelectedDate()) {
            addAddress(getString(R.string.page_TaijyuEditActivity_edit));
        } else {
            addAddress(getString(R.string.page_TaijyuEditActivity_regist));
        }
        super.onStart();
    }

    /**
     * 保存済みの目標体重を取得し表示します.
     *
     */
    public void refresh_data(String sql_date) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // With no saved target there is nothing to delete, so the delete button is hidden and the
        // save button's container shrinks to wrap its content.
        if (!preferences.contains("target_weight")) {
            findViewById(R.id.btn_taijyu_delete).setVisibility(View.GONE);
            ViewGroup buttonParent =
                    (ViewGroup)findViewById(R.id.btn_taijyu_save).getParent();
            ViewGroup.LayoutParams parentParam = buttonParent.getLayoutParams();
            parentParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonParent.setLayoutParams(parentParam);
        }

        float targetWeight = preferences.getFloat("target_weight", 50);

        taijyuSelect.setCurrent(targetWeight);
    }

    private void save_data() {
        // When the picker reports an error, the dialog shows its start and end values, each
        // followed by the com_tani_taijyu text. The error flag is then cleared so the next save
        // attempt is checked afresh.
        if (taijyuSelect.hasError()) {
            DialogManager.create(this,
            		R.string.taijyu_title_taijyu,
                    getString(R.string.error_input_change_nosubject,
                            taijyuSelect.getStart() +
                            getString(R.string.com_tani_taijyu),
                            taijyuSelect.getEnd() +
                            getString(R.string.com_tani_taijyu))).show();
            taijyuSelect.setError(false);
            return;
        }
        float newWeight;
        // Parsing only checks that the picker text is a number; the value actually stored below
        // comes from getCurrent.
        String str = taijyuSelect.getCurrentString();
        try {
            newWeight = Float.parseFloat(str);
        } catch (Exception e) {
            AlertDialog.Builder alertDialog =
                    new AlertDialog.Builder(this);
            alertDialog.setTitle(
                    getString(R.string.taijyu_title_taijyu));
            alertDialog.setNeutralButton(getString(R.string.com_ok),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // NOOP.
                }
            });
            alertDialog.setMessage(getString(R.string.error_input_change_nosubject,
                    taijyuSelect.getStart() +
                    getString(R.string.com_tani_taijyu),
                    taijyuSelect.getEnd() +
                    getString(R.string.com_tani_taijyu)));
            alertDialog.create().show();
            return;
        }

        // RESULT_OK is set before finish, so a caller that started this activity for a result sees
        // success. commit writes the value synchronously before the activity closes.
        setResult(RESULT_OK);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putFloat("target_weight", taijyuSelect.getCurrent())
                .commit();
        finish();
    }

	@Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_prev) {
        	
            finish();
        } else if (id == R.id.btn_taijyu_save) {
            // Both save and delete run setChanged on the picker first.
            setChanged();
            save_data();
        } else if (id == R.id.btn_taijyu_delete) {
            setChanged();
            delete();
        } else if (id == R.id.btn_select_taijyu) {
            showTaijyuPickerDialog();
        } else {
            super.onClick(v);
        }
    }

    private void setChanged() {
    	taijyuSelect.enableMessage();
        taijyuSelect.clearFocus();
        
    }

    private void delete() {

    	// With the key removed, the next visit shows the default 50 and hides the delete button;
    	// unlike save, no result code is set here.
    	PreferenceManager.getDefaultSharedPreferences(this)
    	.edit().remove("target_weight").commit();
    	finish();
    }

    /**
     * 体重選択ダイアログを表示する.
     */
    protected void showTaijyuPickerDialog() {
        DecimalPickerDialog dialog = DecimalPickerDialog.newInstance(mNumberSetListener);
        dialog.setRange(TAIJYU_MIN, TAIJYU_MAX, TAIJYU_DECIMAL_DEPTH);
        // The dialog opens on the picker's current formatted value, and its result comes back
        // through mNumberSetListener.
        dialog.setValue(taijyuSelect.formatNumber());
        dialog.setTitle(getString(R.string.label_text_taijyu));
        dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
    }

    /**
     * UI部品に値をセットする.
     */
    private void updateDateTaijyuLayout() {
        TextView numberTextView = (TextView) findViewById(R.id.text_select_number);
        numberTextView.setText(taijyuSelect.formatNumber());
    }
}
