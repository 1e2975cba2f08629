/*
 * Runs the auto-backup settings screen as a dialog-themed activity. It shows the backup ID stored
 * in default SharedPreferences, lets the user switch auto backup through a confirmation dialog,
 * and allows a new ID at most once per 24 hours. Both actions go through BackupManager. Each
 * listener's onStart shows a spinner kept in the shared mProgressDlg, and each success path
 * updates the ID label and opens MenuBackupFixActivity. If auto mode is turned on while no ID is
 * stored, a server backup runs first and its success callback finishes the mode change. onDestroy
 * sets mDestroyed so that late error callbacks skip their alert.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class MenuBackupWriteAutoActivity extends AnalyticsTrackerActivity implements
        View.OnClickListener {

    /**
     * Preference key for the System.currentTimeMillis() of the last successful ID change.
     * mBackupIsRestoreListener.onSuccess writes it and onClick reads it to enforce the one-day
     * wait.
     */
    private final static String PREF_LAST_ID_RESTORE = "last_id_restore";

    private TextView mUserId;

    private TextView mCautionId;

    private TextView mChangeId;

    /**
     * While the confirmation dialog is open, this checkbox shows the state it had before the
     * click. modeChanged flips it only once the new setting has been stored.
     */
    private CompoundButton mCheckAutoMode;

    /**
     * modeChanged dismisses this without a null check, so it must be non-null whenever modeChanged
     * runs. The cancel button also dismisses it and nulls it.
     */
    private Dialog mConfirmDialog;
    private Dialog mAlertIdRestoreDialog;

    private BackupManager mBackupMng;

    private SharedPreferences mPref;

    /**
     * Builds an explicit ACTION_VIEW intent that starts this screen from the caller's context.
     */
    public static Intent createIntent( Context context ) {
        Intent intent;
        intent = new Intent( context, MenuBackupWriteAutoActivity.class);
        intent.setAction( Intent.ACTION_VIEW );
        return intent; 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws once the
        // content is set.
        setTheme(R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_backup_write_auto);

        mBackupMng = new BackupManager(this);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageButton prevBtn = (ImageButton) findViewById(R.id.btn_prev);
        ImageButton nextBtn = (ImageButton) findViewById(R.id.btn_next);
        TextView strTitleMain = (TextView) findViewById(R.id.str_title_main);;
        TextView strTitleSub = (TextView) findViewById(R.id.str_title_sub);

        mUserId   = (TextView)findViewById(R.id.backup_write_auto_id);
        mCautionId = (TextView)findViewById(R.id.backup_write_auto_caution_id);
        mChangeId = (TextView)findViewById(R.id.backup_write_auto_change_id);
        Button backBtn = (Button) findViewById( R.id.button_back );
        mCheckAutoMode = (CompoundButton)findViewById(R.id.backup_write_auto_check_auto_mode);

        prevBtn.setVisibility( View.GONE );
        nextBtn.setVisibility( View.GONE );
        strTitleSub.setVisibility( View.GONE );

        // デザイン設定読み込み
        DesignParam design = DesignParam.getInstance( this );
        View header = findViewById( R.id.header );
        header.setBackgroundColor( design.loadActionbarColor() );
        strTitleMain.setTextColor( design.loadActionbarTextColor() );
        setBackgroundDrawable( backBtn, design.loadPopupButton() );
        backBtn.setTextColor( design.loadButtonTextColor() );
        setBackgroundDrawable( mCheckAutoMode, design.loadCheckboxImage() );
        strTitleMain.setPadding(0,17,0,17);

        prevBtn.setOnClickListener( this );
        backBtn.setOnClickListener( this );
        mCheckAutoMode.setOnClickListener( this );
        mChangeId.setOnClickListener( this );

        strTitleMain.setText( R.string.menu_backup_menu_auto );

        // The checkbox starts from the flag held by BackupManager.
        mCheckAutoMode.setChecked( mBackupMng.isBackupAuto() );

        // If a passcode is stored, the ID is shown underlined. Without one there is no ID to
        // change, so the change link and its caution text stay hidden until
        // mBackupListener.onSuccess makes them visible.
        String passcode = mPref.getString( "indefinity_passcode", null );
        if( passcode == null ){
            mUserId.setText( getString( R.string.no_user_id ) );
            mChangeId.setVisibility( View.GONE );
            mCautionId.setVisibility( View.GONE );

        }else{
            mUserId.setText( getString( R.string.backup_id, passcode ) );

            //アンダーラインを付ける
            mUserId.setPaintFlags( mUserId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
        }
    }

    /**
     * Shared by both listeners and onDestroy. A second onStart before the first call ends would
     * overwrite the reference to the first spinner.
     */
    private ProgressDialog mProgressDlg = null;
    /**
     * Set in onDestroy so that error callbacks arriving after destruction do not build an
     * AlertDialog for a finished activity.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a spinner that is still showing from leaking its window when the
        // activity goes away.
        mDestroyed = true;
        if( mProgressDlg != null ){
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ){
        case R.id.btn_prev:
        case R.id.button_back:
            finish();
            break;

        case R.id.backup_write_auto_check_auto_mode:
            onClickAutoMode();
            break;

        case R.id.backup_write_auto_change_id:
            // IDの変更は1日に1回まで
            long lastRestoreFix =  mPref.getLong( PREF_LAST_ID_RESTORE, 0 );
            if( System.currentTimeMillis() < lastRestoreFix + 86400000L ){
                showAlertIdRestore();
                break;
            }else{
                // Passes true and reports to mBackupIsRestoreListener, which records the time and
                // updates the label on success.
                BackupManager bm = new BackupManager( this );
                bm.backupToServerAuto( true, mBackupIsRestoreListener );
                break;
            }

        default:
            break;
        }
    }

    /**
     * By the time this runs, the click has already toggled the checkbox. The method puts it back
     * and picks the message from the new state, so a click that checked the box gets
     * enable_auto_mode. The dialog is inflated from dialog_backup_write_auto, styled through
     * DesignParam and kept in mConfirmDialog.
     */
    private void onClickAutoMode() {
        String strMessage;
        if( mCheckAutoMode.isChecked() ){
            mCheckAutoMode.setChecked( false );
            strMessage = getString( R.string.enable_auto_mode );
        }else{
            mCheckAutoMode.setChecked( true );
            strMessage = getString( R.string.disable_auto_mode );
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate( R.layout.dialog_backup_write_auto, null );

        dialogView.findViewById( R.id.btn_prev ).setVisibility( View.GONE );
        dialogView.findViewById( R.id.btn_next ).setVisibility( View.GONE );
        dialogView.findViewById( R.id.str_title_sub ).setVisibility( View.GONE );

        View header = dialogView.findViewById( R.id.header );
        TextView message = (TextView)dialogView.findViewById( R.id.message );
        TextView title = (TextView)dialogView.findViewById( R.id.str_title_main );
        Button okBtn = (Button)dialogView.findViewById( R.id.button_ok );
        Button cancelBtn = (Button)dialogView.findViewById( R.id.button_back );

        DesignParam design = DesignParam.getInstance( MenuBackupWriteAutoActivity.this );
        header.setBackgroundColor( design.loadActionbarColor() );
        title.setTextColor( design.loadActionbarTextColor() );
        okBtn.setTextColor( design.loadButtonTextColor() );
        cancelBtn.setTextColor( design.loadButtonTextColor() );

        setBackgroundDrawable( okBtn, design.loadPopupButton() );
        setBackgroundDrawable( cancelBtn, design.loadPopupButton() );

        title.setText( R.string.check_auto_backup_dialog );
        message.setText( strMessage );
        okBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                // An unchecked box here means the user is turning auto mode on. If no passcode is
                // stored, an ID is needed first, so a backup runs and mBackupListener.onSuccess
                // later calls modeChanged. Every other case changes the mode at once.
                if( mPref.getString( "indefinity_passcode", null ) == null 
                        && ! mCheckAutoMode.isChecked() ){
                    mBackupMng.backupToServerAuto( false, mBackupListener );
                }else{
                    modeChanged();
                }
            }
        });

        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
                mConfirmDialog = null;
            }
        } );


        mConfirmDialog = new Dialog( MenuBackupWriteAutoActivity.this, R.style.Theme_ConfirmDialog );
        mConfirmDialog.setContentView( dialogView );
        mConfirmDialog.show();
    }

    private void modeChanged(){
        // The checkbox still shows the old state, so its negation is the state the user chose.
        mBackupMng.setBackupAuto( ! mCheckAutoMode.isChecked() );

        Intent intent;
        intent = new Intent( MenuBackupWriteAutoActivity.this, MenuBackupFixActivity.class );
        // The value 5 goes under BACKUP_FIX_CALLER. The ID-change path passes 6 instead.
        intent.putExtra( "BACKUP_FIX_CALLER", 5 );
        startActivity(intent);

        mConfirmDialog.dismiss(); mConfirmDialog = null;
        // Only at this point is the checkbox flipped to match the saved setting.
        mCheckAutoMode.setChecked( ! mCheckAutoMode.isChecked() );
    }

    /**
     * Reuses the confirmation layout as a one-button notice when a change is tried within a day of
     * the last one. The cancel button is hidden, and OK dismisses mAlertIdRestoreDialog and sets
     * it to null.
     */
    private void showAlertIdRestore() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate( R.layout.dialog_backup_write_auto, null );

        dialogView.findViewById( R.id.btn_prev ).setVisibility( View.GONE );
        dialogView.findViewById( R.id.btn_next ).setVisibility( View.GONE );
        dialogView.findViewById( R.id.str_title_sub ).setVisibility( View.GONE );

        View header = dialogView.findViewById( R.id.header );
        TextView message = (TextView)dialogView.findViewById( R.id.message );
        TextView title = (TextView)dialogView.findViewById( R.id.str_title_main );
        Button okBtn = (Button)dialogView.findViewById( R.id.button_ok );
        Button cancelBtn = (Button)dialogView.findViewById( R.id.button_back );

        DesignParam design = DesignParam.getInstance(this);
        header.setBackgroundColor( design.loadActionbarColor() );
        title.setTextColor( design.loadActionbarTextColor() );
        okBtn.setTextColor( design.loadButtonTextColor() );
        setBackgroundDrawable( okBtn, design.loadPopupButton() );

        title.setText( "\u30a8\u30e9\u30fc" );
        message.setText( "\u30d0\u30c3\u30af\u30a2\u30c3\u30d7ID\u306e\u5909\u66f4\u306f\u9023\u7d9a\u3057\u3066\u884c\u3048\u307e\u305b\u3093" );
        okBtn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                mAlertIdRestoreDialog.dismiss(); mAlertIdRestoreDialog = null;
            }
        });
        cancelBtn.setVisibility( View.GONE );
        

        mAlertIdRestoreDialog = new Dialog( MenuBackupWriteAutoActivity.this, R.style.Theme_ConfirmDialog );
        mAlertIdRestoreDialog.setContentView( dialogView );
        mAlertIdRestoreDialog.show();
    }

    /**
     * Handles the ID-change call.
     */
    private BackupManager.OnBackupListener mBackupIsRestoreListener = new BackupManager.OnBackupListener(){

        // Shows a non-cancelable spinner in the shared mProgressDlg while the ID-change request
        // runs.
        @Override
        public void onStart() {
            mProgressDlg = new ProgressDialog( MenuBackupWriteAutoActivity.this );
            mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            mProgressDlg.setMessage( getString( R.string.setting_twitter_auth_wait ) );
            mProgressDlg.setCancelable( false );
            mProgressDlg.show();
        }

        @Override
        public void onError( String message ){
            hideProgressDialog();
            // The spinner is dismissed even after destruction, but the alert is built only while
            // the activity is alive. A null message falls back to the generic communication error.
            if( mDestroyed ) return;

            if( message == null ) message = getString( R.string.com_communication_error );

            new AlertDialog.Builder( MenuBackupWriteAutoActivity.this )
                .setTitle( R.string.setting_error_title )
                .setMessage( message )
                .setPositiveButton( R.string.com_ok, null )
                .show(); 
        }

        @Override
        public void onSuccess( BackupManager.ResultData data ){
            hideProgressDialog();

            // The new ID is copied to the clipboard and shown in the label. Its time is then saved
            // with commit, which writes synchronously, so the one-day check in onClick sees it on
            // the next tap.
            ClipboardManager clipboard = (ClipboardManager)getSystemService( CLIPBOARD_SERVICE );
            clipboard.setText( data.passcode );

            mUserId.setText( getString( R.string.backup_id, data.passcode ) );
            //アンダーラインを付ける
            mUserId.setPaintFlags( mUserId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

            mPref.edit()
                .putLong( PREF_LAST_ID_RESTORE, System.currentTimeMillis() )
                .commit();

            Intent intent;
            intent = new Intent( MenuBackupWriteAutoActivity.this, MenuBackupFixActivity.class );
            // Sends caller value 6 with the new passcode as BACKUP_DIR.
            intent.putExtra( "BACKUP_FIX_CALLER", 6 );
            intent.putExtra( "BACKUP_DIR", data.passcode );
            startActivity(intent);
        }

        // Because of the null check, onError, onSuccess and onDestroy can each call this without
        // dismissing the same dialog twice.
        private void hideProgressDialog(){
            if( mProgressDlg != null ){
                mProgressDlg.dismiss();
                mProgressDlg = null;
            }
        }

    };


    /**
     * Listener for the backup that runs when auto mode is turned on while no ID exists. On success
     * it reveals the change link and caution text, shows the new ID, and completes the switch
     * through modeChanged, which still needs mConfirmDialog to be set.
     */
    private BackupManager.OnBackupListener mBackupListener = new BackupManager.OnBackupListener(){

        @Override
        public void onStart() {
            mProgressDlg = new ProgressDialog( MenuBackupWriteAutoActivity.this );
            mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            mProgressDlg.setMessage( getString( R.string.setting_twitter_auth_wait ) );
            mProgressDlg.setCancelable( false );
            mProgressDlg.show();
        }

        @Override
        public void onError( String message ){
            hideProgressDialog();
            if( mDestroyed ) return;

            // A null message falls back to the generic communication error, and no alert is built
            // once the activity has been destroyed.
            if( message == null ) message = getString( R.string.com_communication_error );

            new AlertDialog.Builder( MenuBackupWriteAutoActivity.this )
                .setTitle( R.string.setting_error_title )
                .setMessage( message )
                .setPositiveButton( R.string.com_ok, null )
                .show(); 
        }

        @Override
        public void onSuccess( BackupManager.ResultData data ){
            hideProgressDialog();

            mChangeId.setVisibility( View.VISIBLE );
            mCautionId.setVisibility( View.VISIBLE );

            mUserId.setText( getString( R.string.backup_id, data.passcode ) );
            //アンダーラインを付ける
            mUserId.setPaintFlags( mUserId.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );

            modeChanged();
        }

        private void hideProgressDialog(){
            if( mProgressDlg != null ){
                mProgressDlg.dismiss();
                mProgressDlg = null;
            }
        }
    };

}
