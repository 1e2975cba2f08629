/*
 * Edits a single target body-fat value stored in the default SharedPreferences under
 * "target_bodyfat", with no date attached. The value is entered through a DecimalPicker limited to
 * 0.0–100.0 at one decimal, which is mirrored in a text label and can also be set from a
 * DecimalPickerDialog. onResume loads the stored value or a default, then re-applies any value
 * that onPause stashed in the activity's own intent, so an unsaved edit survives a pause. Saving
 * writes the preference and deleting removes it; both then finish the activity.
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

public class TaishiboTargetEditActivity extends BaseActivity {
    private DecimalPicker taishiboSelect;
    private static final String EXTRAS_TAISHIBO = "taishibo";
    /**
     * The range and decimal depth are shared by the inline picker and the dialog, so both accept
     * the same values.
     */
    private static final float TAISHIBO_MAX = 100.0f;
    private static final float TAISHIBO_MIN = 0.0f;
    private static final int TAISHIBO_DECIMAL_DEPTH = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so the base class creation runs with the location and
        // layout id already set.
        location = Location.TAISHIBO;
        inflateLayoutId = R.layout.taishibo_target_edit;

        super.onCreate(savedInstanceState);

        findViewById(R.id.btn_taishibo_save).setOnClickListener(this);

        findViewById(R.id.btn_taishibo_delete).setOnClickListener(this);

        setActionBarTitle(getString(R.string.label_text_taishibo), null);

        taishiboSelect = new DecimalPicker(this, null, TAISHIBO_DECIMAL_DEPTH);
        // Five characters fit the largest allowed value at one decimal, "100.0".
        taishiboSelect.setMaxLength(5);
        taishiboSelect.setSubject(R.string.label_text_taishibo);

        LinearLayout parent = (LinearLayout) findViewById(R.id.com_picker);
        parent.addView(taishiboSelect);

        taishiboSelect.setDepth(1);
        taishiboSelect.setRange(TAISHIBO_MIN, TAISHIBO_MAX,
                TAISHIBO_DECIMAL_DEPTH);

        setGoneAdBanner();

        findViewById(R.id.btn_select_taishibo).setOnClickListener(this);

        DesignParam design = DesignParam.getInstance(this);

        TextView title_text = (TextView) findViewById(R.id.str_label_text_taishibo);
        title_text.setTextColor(design.loadKinouLabelTextColor());
        setBackgroundDrawable(title_text, design
                .loadKinouLabelBackGround());

        setBackgroundDrawable(findViewById(R.id.btn_taishibo_save),
                design.loadButton());

        setBackgroundDrawable(findViewById(R.id.btn_taishibo_delete),
                design.loadButton());

        TextView tani_text = (TextView) findViewById(R.id.text_tani_taishibo);
        tani_text.setTextColor(design.loadFrameBorderColor());

    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // setParameter and refresh_data both set the picker from the preference. With no stored
        // value the later default, 28.0, replaces 50.0; with a stored value both give that value.
        setParameter();

        String strQuery = getDateString(Calendar.DAY_OF_MONTH,
                DateString.QUERY);

        refresh_data(strQuery);

        // Moves focus from the picker's second child to the save button, whether the user goes
        // right or down.
        taishiboSelect.getChildAt(1).setNextFocusRightId(
                R.id.btn_taishibo_save);
        taishiboSelect.getChildAt(1).setNextFocusDownId(
                R.id.btn_taishibo_save);

        Bundle extras = getIntent().getExtras();
        if (extras != null && taishiboSelect != null) {
            // Bundle.getFloat gives 0 for a missing key, so a nonzero value means onPause stashed
            // one. A stashed 0.0 is treated as absent, and the preference value stays.
            if (extras.getFloat(EXTRAS_TAISHIBO) != 0)
                taishiboSelect.setCurrent(extras.getFloat(EXTRAS_TAISHIBO));
        }

        // The label is refreshed last so it shows the final value after the preference and intent
        // values are applied.
        updateTaishiboLayout();
    }

    /**
     * 目標体脂肪の設定値からパラメータを設定します
     */
    private void setParameter() {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        float bf = pref.getFloat("target_bodyfat", 50.0f);
        taishiboSelect.setCurrent(bf);

    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Focus is cleared before getCurrent is read below.
        setChanged();

        super.onPause();

        Intent data = getIntent();

        // Stashed in the activity's own intent so the next onResume restores it over the
        // preference value.
        data.putExtra(EXTRAS_TAISHIBO, taishiboSelect.getCurrent());

        this.setIntent(data);
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welnolio.rhythm_diary.lib.BaseActivity#onStart()
     */
    @Override
    protected void onStart() {
        // The page address is chosen before super.onStart, depending on whether a date was
        // selected.
        if (isSelectedDate()) {
            addAddress(getString(R.string.page_TaijyuEditActivity_edit));
        } else {
            addAddress(getString(R.string.page_TaijyuEditActivity_regist));
        }

        super.onStart();
    }

    /**
     * 目標体脂肪データの表示を行う
     *
     * @param strQuery 更新する日付をQuery形式で入力
     */
    public void refresh_data(String strQuery) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // With no stored target there is nothing to delete, so the delete button is hidden.
        if (!pref.contains("target_bodyfat")) {
            findViewById(R.id.btn_taishibo_delete).setVisibility(View.GONE);

            ViewGroup vg = (ViewGroup) findViewById(R.id.btn_taishibo_save)
                    .getParent();
            ViewGroup.LayoutParams lp = vg.getLayoutParams();
            // With the delete button gone, the row holding the save button is set to wrap its
            // content.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            vg.setLayoutParams(lp);
        }

        float bf = pref.getFloat("target_bodyfat", 28.0f);
        taishiboSelect.setCurrent(bf);
    }

    /**
     * 入力したデータの保存を行います
     */
    private void save_data() {
        // On an out-of-range entry, a dialog states the picker's start and end, each followed by
        // the unit string, and nothing is saved.
        if (taishiboSelect.hasError()) {
            DialogManager.create(
                    this,
                    R.string.label_text_taishibo,
                    getString(R.string.error_input_change_nosubject,
                            taishiboSelect.getStart()
                                    + getString(R.string.com_tani_taishibo),
                            taishiboSelect.getEnd()
                                    + getString(R.string.com_tani_taishibo)))
                    .show();

            // The flag is cleared so the next save attempt checks again instead of reporting the
            // old error.
            taishiboSelect.setError(false);

            return;
        }

        String taishiboStr = taishiboSelect.getCurrentString();
        try {
            // Parsing only validates the text; the value saved below comes from getCurrent.
            Float.parseFloat(taishiboStr);
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.label_text_taishibo));
            dialog.setNeutralButton(getString(R.string.com_ok),
                    new DialogInterface.OnClickListener() {
                        // The empty listener just lets the OK button dismiss the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            dialog.setMessage(getString(R.string.error_input_change_nosubject,
                    taishiboSelect.getStart()
                            + getString(R.string.com_tani_taishibo),
                    taishiboSelect.getEnd()
                            + getString(R.string.com_tani_taishibo)));
            dialog.create().show();
            return;
        }

        // The result is set before finish so the caller receives RESULT_OK.
        this.setResult(RESULT_OK);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat("target_bodyfat", taishiboSelect.getCurrent());
        // commit writes synchronously, so the value is stored before the activity finishes.
        editor.commit();
        finish();
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_prev) {

            // Leaves without touching the preference.
            finish();

        } else if (id == R.id.btn_taishibo_save) {
            setChanged();
            save_data();

        } else if (id == R.id.btn_taishibo_delete) {
            setChanged();
            delete();
        } else if (id == R.id.btn_select_taishibo) {

            showTaishiboPickerDialog();

        } else {
            // Any other id is handled by the base activity.
            super.onClick(v);
        }

    }

    /**
     * データ変更を行う際に共通呼び出しするメソッド
     */
    private void setChanged() {
        taishiboSelect.enableMessage();
        taishiboSelect.clearFocus();
    }

    /**
     * データの削除を行います
     */
    private void delete() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Once the key is removed, the next refresh_data hides the delete button and falls back to
        // 28.0.
        editor.remove("target_bodyfat");
        editor.commit();
        finish();
    }

    /**
     * A value chosen in the dialog is copied into the picker, then mirrored in the label.
     */
    private DecimalPickerDialog.OnNumberSetListener mNumberSetListener = new DecimalPickerDialog.OnNumberSetListener() {
        public void onNumberSet(DecimalPickerDialog dialog, float number) {
            taishiboSelect.setCurrent(number);
            updateTaishiboLayout();
        }
    };

    protected void showTaishiboPickerDialog() {

        DecimalPickerDialog dialog = DecimalPickerDialog
                .newInstance(mNumberSetListener);
        dialog.setRange(TAISHIBO_MIN, TAISHIBO_MAX, TAISHIBO_DECIMAL_DEPTH);
        // The dialog opens on the picker's current value, formatted the same way as the label.
        dialog.setValue(taishiboSelect.formatNumber());
        dialog.setTitle(getString(R.string.label_text_taishibo));
        dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
    }

    /**
     * Keeps the label in step with the picker; called after resume and after each dialog
     * selection.
     */
    private void updateTaishiboLayout() {
        TextView text = (TextView) findViewById(R.id.text_select_number);
        text.setText(taishiboSelect.formatNumber());
    }
}
