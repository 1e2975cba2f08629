/*
 * Switches from the current mode to the one named by the CHANGE_MODE extra, letting the user keep
 * or reset Seiri data and keep or delete maternity data. onCreate reads the current mode from the
 * default shared preferences and the target from the extras, then fits the title, texts and
 * visible sections to that pair. The change button goes through operateData: keeping data switches
 * at once, while deleting first asks for confirmation and a server call, and only its success
 * leads on. changeMode ends both paths: it applies the Seiri data choice, stores the new mode and
 * opens the next screen.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * Basic mode setting Activity
 */
public class SettingNormalModeActivity extends BaseActivity {
    /** The bundle key of mode change type */
    public static final String EXTRAS_CHANGE_MODE = "CHANGE_MODE";
    /** ProgressBar */
    private ProgressDialog mProgressDlg = null;
    /** Convenience class of management pregnancy function */
    private MaternityManager mMaternityMng;
    /** Change mode */
    private String mChangeMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.setting_normal_mode; // Resource ID

        // Do the inherited processing.
        super.onCreate(savedInstanceState);

        // Class initiation
        mMaternityMng = new MaternityManager(this);

        // Current mode acquisition
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored current mode decides the description texts below, while mChangeMode decides
        // the title.
        String mode = pref.getString("mode", null);

        // Change mode acquisition
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The target mode; the switches here and in changeMode act only on mode_pregnancy,
        // mode_no_cycle and mode_normal.
        mChangeMode = extras.getString(EXTRAS_CHANGE_MODE);

        // Get the screen.
        TextView descriptionTextView = (TextView) findViewById(R.id.setting_normal_mode_description);
        View settingDataLayout = findViewById(R.id.layout_setting_normal_mode_setting_data);

        // Description of function
        TextView restartCycleDescription = (TextView) findViewById(R.id.setting_normal_mode_description_reuse_data);
        TextView resetDataDescription = (TextView) findViewById(R.id.setting_normal_mode_description_reset_data);
        TextView maternityDescription = (TextView) findViewById(R.id.setting_normal_mode_description_maternity);
        RelativeLayout maternityLayout = (RelativeLayout) findViewById(R.id.layout_setting_normal_mode_maternity);

        // Change the title of the action bar and explanation.
        switch (mChangeMode) {
            case "mode_pregnancy":
                setActionBarTitle(getString(R.string.setting_pregnancy_mode_title), null);
                break;

            case "mode_no_cycle":
                setActionBarTitle(getString(R.string.setting_no_cycle_mode_title), null);
                break;

            case "mode_normal":
                setActionBarTitle(getString(R.string.setting_normal_mode_title), null);
                break;

            default:
                break;
        }

        // Texts follow the current mode: from maternity they depend on the target, and moving to
        // no-cycle also hides the data setting section; from no-cycle the restart texts are used
        // and the maternity section is hidden. Any other current mode keeps the layout's default
        // texts.
        if (mode.equals("mode_maternity")) {
            // If the mode is maternity mode.
            if (mChangeMode.equals("mode_pregnancy")) {
                // To pregnancy mode
                descriptionTextView.setText(R.string.setting_pregnancy_mode_description);
                maternityDescription.setText(R.string.setting_pregnancy_mode_description_maternity);
            }
            // To no-cycle mode
            else if (mChangeMode.equals("mode_no_cycle")) {
                descriptionTextView.setText(R.string.setting_no_cycle_mode_description);
                maternityDescription.setText(R.string.setting_no_cycle_mode_description_maternity);
                settingDataLayout.setVisibility(View.GONE);
            }
        }
        // From no-cycle mode
        else if (mode.equals("mode_no_cycle")) {
            descriptionTextView.setText(R.string.setting_restart_cycle_description);
            restartCycleDescription.setText(R.string.setting_restart_cycle_description_reuse_data);
            resetDataDescription.setText(R.string.setting_restart_cycle_description_reset_data);
            maternityLayout.setVisibility(View.GONE);
        }

        // Radio - Initial check state
        // Radio - Maternity
        setRadioMaternity(true);
        // Radio - Seiri
        setRadioSeiri(true);

        // Button
        // Radio - Reuse data
        findViewById(R.id.setting_normal_mode_radio_reuse_data).setOnClickListener(this);
        // Radio - Reset data
        findViewById(R.id.setting_normal_mode_radio_reset_data).setOnClickListener(this);
        // Radio - Save data
        findViewById(R.id.setting_normal_mode_radio_save_data).setOnClickListener(this);
        // Radio - Delete data
        findViewById(R.id.setting_normal_mode_radio_delete_data).setOnClickListener(this);
        // Mode change
        findViewById(R.id.setting_normal_mode_btn_change).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Update the skin.
     */
    @Override
    public void onSkinUpdate() {
        // Runs after the inherited skin update, so these screen-specific styles are applied on top
        // of it.
        super.onSkinUpdate();

        // The object of design information
        DesignParam designParam = DesignParam.getInstance(this);

        // Label
        setSkinKinouLabel(R.id.setting_normal_mode_label_reuse_data, // Reuse data
                R.id.setting_normal_mode_label_reset_data, // Reset data
                R.id.setting_normal_mode_label_maternity); // Maternity
        // Check box
        setSkinCheckBox(R.id.setting_normal_mode_radio_reuse_data,
                R.id.setting_normal_mode_radio_reset_data,
                R.id.setting_normal_mode_radio_save_data,
                R.id.setting_normal_mode_radio_delete_data);

        // Symbol image
        setSkinImageDrawable(designParam.loadSettingCircleImage(), R.id.setting_normal_mode_image_save_data);
        setSkinImageDrawable(designParam.loadSettingCrossImage(), R.id.setting_normal_mode_image_delete_data);

        // Button
        setSkinPopupButton(R.id.setting_normal_mode_btn_change);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Each radio click goes through the matching setter, so the two buttons of a pair never
        // end up both checked.
        if (viewId == R.id.setting_normal_mode_btn_change) {
            // Change mode
            operateData();
        } else if (viewId == R.id.setting_normal_mode_radio_reuse_data) {
            // Radio - Reuse data
            setRadioSeiri(true);
        } else if (viewId == R.id.setting_normal_mode_radio_reset_data) {
            // Radio - Reset data
            setRadioSeiri(false);
        } else if (viewId == R.id.setting_normal_mode_radio_save_data) {
            // Radio - Save data
            setRadioMaternity(true);
        } else if (viewId == R.id.setting_normal_mode_radio_delete_data) {
            // Radio - Delete data
            setRadioMaternity(false);
        } else {
            // Any other view is left to the base activity.
            super.onClick(view);
        }
    }

    /**
     * Operate data
     */
    private void operateData() {
        // Keeping maternity data ends the mode without deletion and switches at once; deleting
        // waits for the dialog and the server call, and changeMode runs only after that succeeds.
        if (isSaveMaternity()) {
            // Save data
            mMaternityMng.finishMaternityMode(false);

            changeMode();
        } else {
            // Delete data
            createDialog().show();
        }
    }

    /**
     * Change mode
     */
    private void changeMode() {
        // Seiri data is reset only here, when the mode changes: not on a cancelled delete dialog
        // or a failed server call.
        if (!isReuseSeiri()) {
            // The reset runs only when Reset data is checked, and the database manager is closed
            // right after.
            DbCalenderManager calenderManager = new DbCalenderManager(new DbHelper(getApplicationContext()).getWritableDatabase());

            // Reset data
            calenderManager.resetSeiriData();
            calenderManager.close();
        }

        Class toClass = null;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The stored string must match the values onCreate compares against; e.g. choosing
        // mode_no_cycle stores it and opens DiaryBaseActivity, while mode_pregnancy and
        // mode_normal both open SeiriMainActivity.
        switch (mChangeMode) {
            case "mode_pregnancy":
                toClass = SeiriMainActivity.class;
                // commit writes synchronously, so the new mode is saved before the next screen
                // starts and reads it.
                pref.edit().putString("mode", "mode_pregnancy").commit();
                break;

            case "mode_no_cycle":
                toClass = DiaryBaseActivity.class;
                pref.edit().putString("mode", "mode_no_cycle").commit();
                break;

            case "mode_normal":
                toClass = SeiriMainActivity.class;
                pref.edit().putString("mode", "mode_normal").commit();
                break;

            default:
                break;
        }

        BaseActivity.sendTag(this);

        Intent intent = new Intent(this, toClass);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back does not return to the
        // setting.
        finish();
    }

    /**
     * Set radio - Seiri
     *
     * @param value true->Reuse data, false->Reset data
     */
    private void setRadioSeiri(boolean value) {
        // Sets both buttons explicitly, one to value and the other to its opposite, which keeps
        // the pair exclusive.
        RadioButton reuseRadioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_reuse_data);
        RadioButton resetRadioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_reset_data);
        reuseRadioButton.setChecked(value);
        resetRadioButton.setChecked(!value);
    }

    /**
     * Set radio - Maternity
     *
     * @param value true->Save data, false->Delete data
     */
    private void setRadioMaternity(boolean value) {
        RadioButton saveRadioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_save_data);
        RadioButton deleteRadioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_delete_data);
        saveRadioButton.setChecked(value);
        deleteRadioButton.setChecked(!value);
    }

    /**
     * @return The value of radio.
     */
    private boolean isReuseSeiri() {
        // The reuse button alone decides, since setRadioSeiri always sets the reset button to the
        // opposite.
        RadioButton radioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_reuse_data);
        return radioButton.isChecked();
    }

    /**
     * @return The value of radio.
     */
    private boolean isSaveMaternity() {
        // operateData reads this to choose between switching at once and the delete path.
        RadioButton radioButton = (RadioButton) findViewById(R.id.setting_normal_mode_radio_save_data);
        return radioButton.isChecked();
    }

    /**
     * Create the delete-data confirmation dialog.
     *
     * @return The confirmation dialog.
     */
    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.maternity_delete_data);
        builder.setMessage(R.string.check_delete_data);
        // Only OK, the neutral button, starts the deletion; Cancel just closes the dialog and
        // leaves the mode unchanged.
        builder.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishMaternityModeDeleteData();
            }
        });
        builder.setNegativeButton(R.string.com_cancel, null);
        return builder.create();
    }

    /**
     * End of pregnancy mode - Delete data
     */
    private void finishMaternityModeDeleteData() {
        // Communication process
        showProgress(R.string.com_communication);
        // The progress dialog shown above stays up during the call and is removed in onEnd.
        ApiConnection conn = new ApiConnection(SettingNormalModeActivity.this);
        conn.startConnectionDeleteImageChild(new ApiConnection.OnDeleteImageResultListener() {
            @Override
            public void onSuccess() {
                // End of pregnancy mode - Delete data
                mMaternityMng.finishMaternityMode(true);

                // The mode changes only after the server deletion succeeded and the local
                // maternity data was removed.
                changeMode();
            }

            @Override
            public void onError() {
                // Communication failure
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingNormalModeActivity.this);
                builder.setMessage(R.string.com_communication_error);
                builder.setNegativeButton(R.string.com_ok, null);
                builder.show();
            }

            @Override
            public void onEnd() {
                hideProgress();
            }
        });
    }

    /**
     * Display a process-dialog.
     *
     * @param messageId STRING ID
     */
    public void showProgress(int messageId) {
        // Dismisses any dialog still showing first, so only one exists and the field never drops a
        // reference to a dialog still on screen.
        hideProgress();
        mProgressDlg = new ProgressDialog(SettingNormalModeActivity.this);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setMessage(getString(messageId));
        mProgressDlg.setCancelable(false); // Processing cannot be stopped whenever the Back-key is pressed.
        mProgressDlg.show();
    }

    /**
     * Hide the process-dialog.
     */
    public void hideProgress() {
        // The null check makes repeated calls harmless, and clearing the field tells later calls
        // there is nothing to dismiss.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }
}
