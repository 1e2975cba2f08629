/*
 * Shows the closing dialog of the backup and restore flows. It picks the title, the message and
 * which rows are visible from the integer extra "BACKUP_FIX_CALLER" sent by the screen that just
 * finished. The local write and read screens in this package send 1 and 2, and the server read
 * screen sends 4. Extra text for case 1 ("BACKUP_DIR") and case 3 ("BACKUP_DIR",
 * "BACKUP_LIMIT_DAY") comes from the same intent. The only action is the OK button, which closes
 * the dialog.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;

public class MenuBackupFixActivity extends AnalyticsTrackerActivity implements View.OnClickListener{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and window feature are set before setContentView, because Android requires window
        // features to be requested before content is added.
        setTheme(R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_backup_fix);
        
        ImageButton btnPrev			= (ImageButton)findViewById(R.id.btn_prev);
        ImageButton btnNext			= (ImageButton)findViewById(R.id.btn_next);
        TextView	mainTitle		= (TextView)findViewById(R.id.str_title_main);
        TextView	subTitle		= (TextView)findViewById(R.id.str_title_sub);
        TextView	message			= (TextView)findViewById(R.id.message);
        EditText	passcode		= (EditText)findViewById(R.id.passcode);
        View		line1			= findViewById(R.id.line1);
        View		line2			= findViewById(R.id.line2);
        LinearLayout dir			= (LinearLayout)findViewById(R.id.dir);
        TextView	backupDir		= (TextView)findViewById(R.id.backup_dir);
        Button 		btnOk			= (Button)findViewById(R.id.button_ok);
        
        // ヘッダー部分のタイトルと色の設定
		DesignParam design = DesignParam.getInstance(this);
		View viewHeader = findViewById(R.id.header);
		viewHeader.setBackgroundColor(design.loadActionbarColor());
		
		mainTitle.setTextColor(design.loadActionbarTextColor());
		
		setBackgroundDrawable(btnOk,design.loadPopupButton());
		btnOk.setTextColor(design.loadButtonTextColor());
		
		// Fixed padding of 17 pixels above and below the title, the same value used by the other
		// backup dialogs in this package.
		mainTitle.setPadding(0, 17, 0, 17);

        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);

        // The icon sets decide which restore message cases 2 and 4 show: a null or empty array
        // from getIconSetList counts as no access to the icon store.
        PayIcon mPayIcon			= null;
        mPayIcon					= new PayIcon(this);
        PayIcon.IconSet[] iconSets 	= mPayIcon.getIconSetList();
        boolean isAccessIconStore = false;
        if(iconSets!=null && iconSets.length>0) {
        	isAccessIconStore = true;
        }
        
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case, so the layout's default title, message
        // and rows stay as inflated; the header colours and the OK button are still applied.
        int caller = intent.getIntExtra("BACKUP_FIX_CALLER", 0);
        
        switch(caller) {
        case 1:
        	// 設定→バックアップとリストア→バックアップデータを保存
        	addAddress(getString(R.string.page_MenuBackupFixActivity_write));
        	mainTitle.setText(R.string.menu_backup_1_2_title);
        	message.setText(R.string.menu_backup_1_fix);
        	// Shows the folder path computed by the writer; for example, if the storage root is
        	// /sdcard, this is /sdcard/rhythmnote/.
        	backupDir.setText((String)intent.getExtras().getString("BACKUP_DIR"));
        	break;
        case 2:
        	// 設定→バックアップとリストア→バックアップデータを反映
        	addAddress(getString(R.string.page_MenuBackupFixActivity_read));
        	mainTitle.setText(R.string.menu_backup_2_title);
        	if(isAccessIconStore==true) {
        		message.setText(R.string.menu_backup_2_fix);
        	}else{
        		message.setText(R.string.menu_backup_2_fix_not_access_icon_store);
        	}
        	// A restore has no folder to show, so both divider views and the folder row are
        	// hidden.
        	line1.setVisibility(View.GONE);
        	line2.setVisibility(View.GONE);
        	dir.setVisibility(View.GONE);
        	break;
        case 3:
        	// 設定→バックアップとリストア→バックアップデータを保存(サーバ)
        	addAddress(getString(R.string.page_MenuBackupFixActivity_write_server));
        	mainTitle.setText(R.string.menu_backup_1_2_title);
        	String limit = intent.getExtras().getString("BACKUP_LIMIT_DAY");
        	// A missing or empty limit picks the message without a date; otherwise the limit
        	// string fills the placeholder of menu_backup_3_fix.
        	if(limit==null || limit.isEmpty()) {
        		message.setText(R.string.menu_backup_3_fix_no_limit);
        	}else {
        		message.setText(String.format(getString(R.string.menu_backup_3_fix), limit));
        	}
        	// In server mode the value stored under "BACKUP_DIR" goes into the visible passcode
        	// field instead of the folder text, which is hidden along with the backup_info view.
        	findViewById(R.id.backup_info).setVisibility(View.GONE);
        	backupDir.setVisibility(View.GONE);
        	passcode.setText(intent.getExtras().getString("BACKUP_DIR"));
        	passcode.setVisibility(View.VISIBLE);
        	break;
        case 4:
        	// 設定→バックアップとリストア→バックアップデータを反映(サーバ)
        	addAddress(getString(R.string.page_MenuBackupFixActivity_read_server));
        	mainTitle.setText(R.string.menu_backup_2_title);
        	if(isAccessIconStore==true) {
        		message.setText(R.string.menu_backup_2_fix);
        	}else{
        		message.setText(R.string.menu_backup_2_fix_not_access_icon_store);
        	}
        	line1.setVisibility(View.GONE);
        	line2.setVisibility(View.GONE);
        	dir.setVisibility(View.GONE);
        	break;
        case 5:
        	// 設定→バックアップとリストア→自動バックアップを設定
        	mainTitle.setText("設定完了");
        	BackupManager backup = new BackupManager(this);
        	// The message follows the auto-backup setting as BackupManager reads it now, not a
        	// value passed in the intent.
        	if(backup.isBackupAuto()==true) {
        		message.setText("自動保存が設定されました。");
        	}else {
        		message.setText("自動保存が解除されました。\n※定期的な手動データ保存をお願いします。");
        	}
        	
        	line1.setVisibility(View.GONE);
        	line2.setVisibility(View.GONE);
        	dir.setVisibility(View.GONE);
        	break;
        case 6:
        	// IDの変更完了
        	mainTitle.setText("変更完了");
        	message.setText("IDを変更しました。");
        	
        	line1.setVisibility(View.GONE);
        	line2.setVisibility(View.GONE);
        	dir.setVisibility(View.GONE);
        	break;
        }

        btnOk.setOnClickListener(this);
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
    	// Only button_ok gets this listener, so any other id falls through to the empty default.
    	switch(v.getId()) {
		case R.id.button_ok:
			// 完了ボタン
        	finish();
			break;
		default:
			break;
		}
	}
}
