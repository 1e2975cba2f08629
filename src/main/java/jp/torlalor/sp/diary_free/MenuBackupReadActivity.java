/*
 * Confirms a restore from the backup file on local storage, then performs it. onCreate checks for
 * the file once with checkBackupExist and shows either the confirm text with OK and back, or an
 * error with back only. OK runs readBackup, which calls BackupManager.restoreFromSd. On success it
 * clears two first-run preference flags, opens MenuBackupFixActivity with caller 2 and closes
 * itself.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class MenuBackupReadActivity extends AnalyticsTrackerActivity implements View.OnClickListener{
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
		 addAddress(getString(R.string.page_MenuBackupReadActivity));
		 
	     super.onCreate(savedInstanceState);
	     setTheme(R.style.Theme_CustomDialog);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // View をセットする
	     setContentView(R.layout.menu_backup_read);
	        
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

	     TextView message = (TextView)findViewById(R.id.message);
	     TextView explanation = (TextView)findViewById(R.id.str_explanation);
	        
	     backButton.setOnClickListener(this);
	     okButton.setOnClickListener(this);
	        
	     mainTitle.setPadding(0, 17, 0, 17);

	        // バックアップファイルが存在するかどうかのチェック
        if(checkBackupExist() == true) { // ファイルが存在する場合
        	mainTitle.setText(R.string.menu_backup_1_3_title);
        	message.setText(R.string.menu_backup_2_check);
        	explanation.setVisibility(View.GONE);
        }else { // ファイルが存在しない場合
        	mainTitle.setText(R.string.menu_backup_2_error_title);
        	message.setText(R.string.menu_backup_2_error_1);
        	// Hiding OK leaves back as the only button, so readBackup cannot be reached when no
        	// file was found.
        	findViewById(R.id.button_ok).setVisibility(View.GONE);
        }
        	
	        
    }
    
    // 取り扱い終了時
    @Override
    protected void onDestroy() {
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
    	boolean error = false;
		BackupManager backup = new BackupManager(this);
		try {
			// restoreFromSd reports a failure by returning false. It is logged and shown in the
			// dialog, which stays open.
			error = !backup.restoreFromSd();
		} catch (Exception e) {
			// A thrown exception is handled exactly like a false return.
			error = true;
		}
		if(error==true) {
			Log.e("MenuBackupWriteActivity", "FAILED_TO_READ_FROM_SD" );
			((TextView)findViewById(R.id.str_title_main)).setText(R.string.menu_backup_2_error_title);
		}
		if(error==false) {
			// Both flags are written as false and committed synchronously before the confirmation
			// screen starts.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("first_install",false);
			e.putBoolean("first_register",false);
			e.commit();
			
			Intent i = new Intent(this, MenuBackupFixActivity.class);
			// Caller 2 makes MenuBackupFixActivity show the restore-complete text and hide the
			// folder row.
			i.putExtra("BACKUP_FIX_CALLER", 2);
			startActivity(i);
			// Finishing here keeps this dialog off the back stack behind the confirmation.
			finish();
		}
    }
    
    // バックアップファイルが存在するかどうかのチェック
    public boolean checkBackupExist() {
    	boolean ret = false;
    	
        String 	strDir 	= BackupManager.getSdBackupFilePath(false);
        // File.exists gives false for a missing path; a directory at that path would also count as
        // present.
        File 	fileTmp = new File(strDir);
        ret = fileTmp.exists();
        
    	return ret;
    }
}
