/*
 * Runs a dialog-themed screen that asks the user to confirm a manual backup to the server. OK
 * calls writeBackup, which starts BackupManager.backupToServer with mBackupListener. Its onStart
 * shows a spinner held in mProgressDlg, and onError dismisses it and shows an alert unless
 * onDestroy has set mDestroyed. onSuccess copies the returned passcode to the clipboard, opens
 * MenuBackupFixActivity with the passcode and date, and finishes this screen.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class MenuBackupWriteServerActivity extends AnalyticsTrackerActivity implements
		View.OnClickListener {

    public static Intent createIntent( Context context ) {
        Intent intent;
        intent = new Intent( context, MenuBackupWriteServerActivity.class);
        intent.setAction( Intent.ACTION_VIEW );
        return intent; 
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The page string is handed to the base class's addAddress before super.onCreate runs.
        addAddress( getString( R.string.page_MenuBackupWriteServerActivity ) );

		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_CustomDialog);
        // requestWindowFeature has to come before setContentView, or Android throws once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_backup_write_server);

        ImageButton prevBtn = (ImageButton) findViewById(R.id.btn_prev);
        ImageButton nextBtn = (ImageButton) findViewById(R.id.btn_next);
		TextView strTitleMain = (TextView) findViewById(R.id.str_title_main);;
		TextView strTitleSub = (TextView) findViewById(R.id.str_title_sub);
		Button okBtn = (Button) findViewById( R.id.button_ok );
		Button backBtn = (Button) findViewById( R.id.button_back );

        // デザイン設定読み込み
		DesignParam design = DesignParam.getInstance( this );
        View header = findViewById( R.id.header );
        header.setBackgroundColor( design.loadActionbarColor() );
        strTitleMain.setTextColor( design.loadActionbarTextColor() );
        setBackgroundDrawable( okBtn, design.loadPopupButton() );
        okBtn.setTextColor( design.loadButtonTextColor() );
        setBackgroundDrawable( backBtn, design.loadPopupButton() );
        backBtn.setTextColor( design.loadButtonTextColor() );
        strTitleMain.setPadding(0,17,0,17);

        prevBtn.setVisibility( View.GONE );
        nextBtn.setVisibility( View.GONE );
        strTitleSub.setVisibility( View.GONE );

		okBtn.setOnClickListener( this );
		backBtn.setOnClickListener( this );
		
		strTitleMain.setText( R.string.menu_backup_menu_3 );
	}

	private ProgressDialog mProgressDlg = null;
	/**
	 * Set in onDestroy so that an error arriving after destruction skips building its alert.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// Dismissing here keeps a spinner that is still showing from leaking its window when the
		// activity goes away.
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
		case R.id.button_ok:
			writeBackup();
			break;
			
		case R.id.button_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Each tap builds a new BackupManager and passes false as the first argument of
	 * backupToServer. The outcome arrives through mBackupListener.
	 */
	private void writeBackup(){
        BackupManager bm = new BackupManager( this );
        bm.backupToServer( false, mBackupListener );
	}

    private BackupManager.OnBackupListener mBackupListener = new BackupManager.OnBackupListener(){

        @Override
        public void onStart() {
            // Shows a non-cancelable spinner in mProgressDlg while the backup runs.
            mProgressDlg = new ProgressDialog( MenuBackupWriteServerActivity.this );
            mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            mProgressDlg.setMessage( getString( R.string.setting_twitter_auth_wait ) );
            mProgressDlg.setCancelable( false );
            mProgressDlg.show();
        }

        @Override
        public void onError( String message ){
            hideProgressDialog();
            if( mDestroyed ) return;

            // If the manager gives no message, the backup-specific error string is shown instead.
            if( message == null ) message = getString( R.string.menu_backup_3_error );

            new AlertDialog.Builder( MenuBackupWriteServerActivity.this )
            .setTitle( R.string.setting_error_title )
            .setMessage( message )
            .setPositiveButton( R.string.com_ok, null )
            .show(); 
        }

        @Override
        public void onSuccess( BackupManager.ResultData data ){
            hideProgressDialog();

            ClipboardManager clipboard = (ClipboardManager)getSystemService( CLIPBOARD_SERVICE );
            clipboard.setText( data.passcode );

            Intent intent;
            // Sends caller value 3, the passcode as BACKUP_DIR and data.date as BACKUP_LIMIT_DAY.
            // This screen then finishes, so going back from the next screen skips it.
            intent = new Intent( MenuBackupWriteServerActivity.this, MenuBackupFixActivity.class );
            intent.putExtra( 
                    "BACKUP_FIX_CALLER",
                    3 );
            intent.putExtra( "BACKUP_DIR", data.passcode );
            intent.putExtra( "BACKUP_LIMIT_DAY", data.date );
            startActivity(intent);
            finish();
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

}
