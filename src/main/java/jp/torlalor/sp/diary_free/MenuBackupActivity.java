/*
 * Backup menu screen. Its auto-backup, server save, server restore and notes entries each start
 * their own activity. The auto-backup entry is shown only for a Japanese locale or when
 * MonthlyBelling reports a paid state. When the user is not logged in, an id area is shown;
 * tapping it hides the area and starts WebViewIDActivity for a result. onActivityResult then
 * either moves on to SettingActivity or shows the area again. Colors and images come from
 * DesignParam.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

/**
 * カレンダーの「簡単バックアップ」メニューで使用する画面
 */
public class MenuBackupActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request code that onActivityResult matches to recognise the return from the login web view.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;
	private MonthlyBelling mMonthlyBelling;

	/**
	 * IntentのFactoryメソッド
	 *
	 * @param context 画面
	 * @return Intent
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, MenuBackupActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	/**
	 * 画面が生成された時に呼び出されるメソッド
	 * @param savedInstanceState 保存されたインスタンスの状態をマップオブジェクトにしたもの
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		addAddress(getString(R.string.page_MenuBackupActivity));

		// 自動バックアップの有効判定の為にインスタンスを作成
		mMonthlyBelling = new MonthlyBelling(this);

		// レイアウトをXMLで定義する場合
		this.inflateLayoutId = R.layout.menu_backup;

		super.onCreate(savedInstanceState);

		DesignParam dp = DesignParam.getInstance(this);

		setActionBarTitle(getString(R.string.menu_backup_menu_title), null);

		// 自動バックアップメニュー表示判定
		if(isLocaleJp() || mMonthlyBelling.isPaid()) {
			findViewById(R.id.backup_write_auto).setVisibility(LinearLayout.VISIBLE);
			findViewById(R.id.line_backup_write_auto).setVisibility(LinearLayout.VISIBLE);

			((ImageView)findViewById(R.id.backup_image_write_auto)).setImageDrawable(dp.loadSaveAutoImage());
		}

		TextView label;

		// Both section labels take the action bar's background and text colors.
		label = (TextView)findViewById(R.id.label_menu);
		label.setBackgroundColor(dp.loadActionbarColor());
		label.setTextColor(dp.loadActionbarTextColor());

		label = (TextView)findViewById(R.id.label_attention);
		label.setBackgroundColor(dp.loadActionbarColor());
		label.setTextColor(dp.loadActionbarTextColor());

		setBackgroundDrawable(findViewById(R.id.btn_prev), dp.loadHeaderPrevImage());
		((ImageView)findViewById(R.id.backup_image_write_server)).setImageDrawable(dp.loadSaveServerImage());
		((ImageView)findViewById(R.id.backup_image_read_server)).setImageDrawable(dp.loadRestoreServerImage());

		// ログイン
		if(!isLogin(this)) {
			findViewById(R.id.menu_backup_id_area).setVisibility(LinearLayout.VISIBLE);
			findViewById(R.id.menu_backup_btn_id).setOnClickListener(this);
		}

		// 件数表示をアプリ側から取得
		Application app = ((Application) getApplication());
		// The limit count comes from the Application object as a string and fills the backup_limit
		// message.
		String limit_num = app.GetLimitSaveRestore();

		TextView limit = (TextView)findViewById(R.id.menu_backup_txt_limit);
		limit.setText(getString(R.string.backup_limit, limit_num));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{

		// The listeners are set on every resume. backup_write_auto gets one even when the row is
		// not made visible.
		findViewById(R.id.backup_write_auto).setOnClickListener(this);
		findViewById(R.id.backup_write_server).setOnClickListener(this);
		findViewById(R.id.backup_read_server).setOnClickListener(this);
		findViewById(R.id.backup_attention).setOnClickListener(this);

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOGIN) {
			// Only a successful login moves on to SettingActivity, with CLEAR_TOP, and closes this
			// screen. Otherwise this screen stays, and the id area hidden on the click is
			// shown again.
			if (isLogin(this)) {
				Intent intent = SettingActivity.createIntent(this);
				// CLEAR_TOP removes any activities above an existing SettingActivity in the task,
				// so the user lands on it directly.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				findViewById(R.id.menu_backup_id_area).setVisibility(LinearLayout.VISIBLE);
			}
		}
	}

	// 表示ボタン押下
	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		if (R.id.backup_write_auto == vId) {
			startActivity(MenuBackupWriteAutoActivity.createIntent(this));
		} else if (R.id.backup_write_server == vId) {
			startActivity(MenuBackupWriteServerActivity.createIntent(this));
		} else if (R.id.backup_read_server == vId) {
			startActivity(MenuBackupReadServerActivity.createIntent(this));
		} else if (R.id.backup_attention == vId) {
			startActivity(MenuBackupAttentionActivity.createIntent(this));
		} else if (R.id.btn_prev == vId) {
			finish();
		} else if (R.id.menu_backup_btn_id == vId) {
			// The area is hidden before login starts; onActivityResult shows it again if login did
			// not succeed.
			findViewById(R.id.menu_backup_id_area).setVisibility(LinearLayout.GONE);
			startActivityForResult(WebViewIDActivity.createIntentForRegister(MenuBackupActivity.this, null), REQUEST_CODE_LOGIN);
		}
	}
}
