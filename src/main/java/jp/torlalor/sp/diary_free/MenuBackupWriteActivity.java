/*
 * Confirms a backup of the app's data to local storage, then performs it. onCreate uses
 * checkBackupExist to choose between the first-backup text and the overwrite text; OK and back are
 * shown in both cases. OK runs writeBackup, which calls BackupManager.backupToSd. If that does not
 * throw, it opens MenuBackupFixActivity with caller 1 and the folder path, then closes itself.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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

public class MenuBackupWriteActivity extends AnalyticsTrackerActivity implements View.OnClickListener{
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
		 addAddress(getString(R.string.page_MenuBackupWriteActivity));
		 
	     super.onCreate(savedInstanceState);
	     setTheme(R.style.Theme_CustomDialog);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	     // View をセットする
	     setContentView(R.layout.menu_backup_write);
	        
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

		 mainTitle.setPadding(0, 17, 0, 17);
			
	     btnPrev.setVisibility(View.GONE);
	     btnNext.setVisibility(View.GONE);
	     subTitle.setVisibility(View.GONE);

	     TextView message = (TextView)findViewById(R.id.message);
	     TextView explanation = (TextView)findViewById(R.id.str_explanation);
	        
	     okButton.setOnClickListener(this);
	     backButton.setOnClickListener(this);
	        
	     
	     // バックアップファイルが存在するかどうかのチェック
	     if(checkBackupExist() == false) { // ファイルが存在しない場合
        	mainTitle.setText(R.string.menu_backup_1_1_title);
        	message.setText(R.string.menu_backup_1_check);
        	explanation.setVisibility(View.GONE);
	     }else { // ファイルが存在する場合
	    	mainTitle.setText(R.string.menu_backup_1_3_title);
	        message.setText(R.string.menu_backup_1_write);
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
    		writeBackup();
    		break;
    	default:
    		break;
    	}
    }
    
    // データを保存する
    private void writeBackup() {
    	// Only a thrown exception counts as a failure here.
    	boolean error = false;
		BackupManager backup = new BackupManager(this);
		try {
			backup.backupToSd();
		} catch (Exception e) {
			error = true;
			// On failure the dialog stays open with its text unchanged; the error only goes to the
			// log.
			Log.e("MenuBackupWriteActivity", "FAILED_TO_SAVE_TO_SD" );
		}
		if(error==false) {
		    Intent intent = new Intent(MenuBackupWriteActivity.this, MenuBackupFixActivity.class);
		    intent.putExtra("BACKUP_FIX_CALLER", 1);
		    // The folder path is rebuilt here from the external storage root: a root of /sdcard
		    // gives /sdcard/rhythmnote/. It is not read back from BackupManager.
		    String dir = Environment.getExternalStorageDirectory().getPath();
		    intent.putExtra("BACKUP_DIR", dir + "/rhythmnote/");
		    startActivity(intent);
		    // Finishing keeps this dialog off the back stack once the confirmation is showing.
		    finish();
		}
    }
    
    // バックアップファイルが存在するかどうかのチェック
    public boolean checkBackupExist() {
    	boolean ret = false;
    	
        // The same check as in MenuBackupReadActivity: File.exists on the path from
        // getSdBackupFilePath(false), so a directory at that path would also count as present.
        String 	strDir 	= BackupManager.getSdBackupFilePath(false);
        File 	fileTmp = new File(strDir);
        ret = fileTmp.exists();
        
    	return ret;
    }
}
