/*
 * Restores data from the server using a passcode the user types in. OK runs readBackup, which
 * answers an empty passcode with an alert and otherwise passes the passcode and mRestoreListener
 * to BackupManager.restoreFromServer. The listener shows a spinner that cannot be cancelled in
 * onStart and removes it in onError or onSuccess. On success it clears the first-run flags and
 * opens MenuBackupFixActivity with caller 4. onDestroy and the listener share mProgressDlg and
 * mDestroyed, so no dialog outlives the activity.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class MenuBackupReadServerActivity extends AnalyticsTrackerActivity implements View.OnClickListener{
	

	/**
	 * Returns an explicit intent for this activity with ACTION_VIEW set; no extras are needed
	 * because the passcode is entered on this screen.
	 */
	public static Intent createIntent(Context context){
		Intent i = new Intent(context,MenuBackupReadServerActivity.class);
		i.setAction(Intent.ACTION_VIEW );
		return i;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_MenuBackupReadServerActivity));
	    super.onCreate(savedInstanceState);
	    setTheme(R.style.Theme_CustomDialog);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // View をセットする
	    setContentView(R.layout.menu_backup_read_server);
	        
	     ImageButton btnPrev 				= (ImageButton)findViewById(R.id.btn_prev);
	     ImageButton btnNext 				= (ImageButton)findViewById(R.id.btn_next);
	     TextView 	mainTitle 				= (TextView)findViewById(R.id.str_title_main);
	     TextView 	subTitle 				= (TextView)findViewById(R.id.str_title_sub);
	     Button 		backButton 			= (Button)findViewById(R.id.button_back);
	     Button 		okButton 			= (Button)findViewById(R.id.button_ok);
	     
	     // ヘッダー部分のタイトルと色の設定
	     DesignParam design = DesignParam.getInstance(this);
	     View viewHeader = findViewById(R.id.header);
	     viewHeader.setBackgroundColor(design.loadActionbarColor());
			
		 mainTitle.setTextColor(design.loadActionbarTextColor());
		
		 setBackgroundDrawable(okButton,design.loadPopupButton());
		 okButton.setTextColor(design.loadButtonTextColor());
		
		 setBackgroundDrawable(backButton,design.loadPopupButton());
		 backButton.setTextColor(design.loadButtonTextColor());
			
	     btnPrev.setVisibility(View.GONE);
	     btnNext.setVisibility(View.GONE);
	     subTitle.setVisibility(View.GONE);
	        
	     backButton.setOnClickListener(this);
	     okButton.setOnClickListener(this);
	        
	     mainTitle.setPadding(0, 17, 0, 17);
	        
     	 // Unlike the local read screen, there is no existence check here, so OK is always shown.
     	 mainTitle.setText(R.string.menu_backup_1_3_title);
	}
	    
	/**
	 * Non-null only from onStart until the first of onError, onSuccess or onDestroy clears it.
	 */
	private ProgressDialog mProgressDlg = null;
	/**
	 * Set in onDestroy so that a late onError does not build an AlertDialog on a finished
	 * activity, whose window would fail to attach.
	 */
	private boolean mDestroyed = false;

	// 取り扱い終了時
	@Override
	protected void onDestroy() {
	    // The flag is raised and the spinner dismissed before super.onDestroy, since a dialog
	    // still showing when its activity ends is leaked.
	    mDestroyed = true;
	    if(mProgressDlg != null) {
	        mProgressDlg.dismiss();
	        mProgressDlg = null;
	    }
	    super.onDestroy();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

    // クリック時
    public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.button_back:
    		// 戻るボタン
    		finish();
    		break;
    	case R.id.button_ok:
    		// OKボタン
    		readBackup();
    		break;
    	default:
    		break;
    	}
    }
    
    // データを読み込む
    private void readBackup() {
    	EditText edttxtPasscode = (EditText)findViewById(R.id.edittext_passcode);
    	// Trimming makes a passcode of only spaces count as empty, and the trimmed value is the
    	// one sent to the server.
    	String passcode = edttxtPasscode.getText().toString().trim();
    	if(passcode==null || passcode.length()<1){
    		new AlertDialog.Builder(this)
	        	.setTitle(R.string.setting_error_title)
	        	.setMessage(R.string.menu_backup_4_error_1)
	        	.setPositiveButton(R.string.com_ok, null)
	        	.show();
    	}else{

	    	BackupManager backup = new BackupManager(this);
	    	// The result arrives through the listener callbacks; nothing here waits for it.
	    	backup.restoreFromServer(passcode,mRestoreListener);
    	}
    }
    
    private BackupManager.OnRestoreListener mRestoreListener = new BackupManager.OnRestoreListener() {
    	
		@Override
		public void onError(String msg) {
			// The spinner is removed first, even if the activity is already gone, and only the
			// alert is skipped by the mDestroyed check.
			hideProgressDialog();
			if(mDestroyed) return;
			new AlertDialog.Builder(MenuBackupReadServerActivity.this)
	        	.setTitle(R.string.setting_error_title)
	        	.setMessage(R.string.menu_backup_4_error_2)
	        	.setPositiveButton(R.string.com_ok, null)
	        	.show();
		}
		
		@Override
		public void onStart() {
			// Not cancellable, so the spinner stays until onError, onSuccess or onDestroy
			// dismisses it.
			mProgressDlg = new ProgressDialog(MenuBackupReadServerActivity.this);
	    	mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
	    	mProgressDlg.setCancelable(false);
	    	mProgressDlg.show();			
		}
		
		@Override
		public void onSuccess() {
			hideProgressDialog();
			// The flags are cleared and committed as in the local read screen; caller 4 then
			// selects the server restore text in MenuBackupFixActivity.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("first_install",false);
			e.putBoolean("first_register",false);
			e.commit();
			
			Intent i = new Intent(MenuBackupReadServerActivity.this, MenuBackupFixActivity.class);
			i.putExtra("BACKUP_FIX_CALLER", 4);
			startActivity(i);
			finish();			
		}
		
		private void hideProgressDialog() {
			// The null check lets every callback and onDestroy call this in any order; clearing
			// the field stops a later call from dismissing the same dialog again.
			if(mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
		}
    };
}
