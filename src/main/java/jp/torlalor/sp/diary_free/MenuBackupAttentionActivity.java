/*
 * Shows the backup notes as a dialog-themed screen with a header and a back button, both of which
 * close it. Unlike the other screens it extends AnalyticsTrackerActivity and sets its own theme
 * and content view after super.onCreate. Header colors, the prev image and the button texture come
 * from DesignParam. The next button is hidden and the subtitle is removed.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

/**
 * カレンダーの「簡単バックアップ>注意事項」メニューで使用する画面
 */
public class MenuBackupAttentionActivity extends AnalyticsTrackerActivity implements View.OnClickListener
{
	/**
	 * IntentのFactoryメソッド
	 *
	 * @param context 画面
	 * @return Intent
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, MenuBackupAttentionActivity.class);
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
		ImageButton btnMore, btnPrev;
		TextView title_main, title_sub;
		Button btnBack;

		addAddress(getString(R.string.page_MenuBackupAttentionActivity));

		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);
		// requestWindowFeature must run before setContentView, or Android throws; the title bar is
		// dropped to suit the dialog theme.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_backup_attention);

		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		btnMore = (ImageButton) findViewById(R.id.btn_next);
		title_main = (TextView) findViewById(R.id.str_title_main);
		title_sub = (TextView) findViewById(R.id.str_title_sub);
		btnBack = (Button) findViewById(R.id.button_back);

		// Pads the title by 17 pixels above and below.
		title_main.setPadding(0, 17, 0, 17);
		DesignParam dp = DesignParam.getInstance(this);
		// デザイン設定の適用
		findViewById(R.id.header).setBackgroundColor(dp.loadActionbarColor());
		title_main.setTextColor(dp.loadActionbarTextColor());
		btnPrev.setImageDrawable(dp.loadHeaderPrevImage());
		// ボタンのテクスチャ設定
		setBackgroundDrawable(btnBack, dp.loadPopupButton());
		btnBack.setTextColor(dp.loadButtonTextColor());

		btnPrev.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the next button's space in the header, while GONE on the subtitle
		// removes it from the layout entirely.
		btnMore.setVisibility(View.INVISIBLE);
		title_sub.setVisibility(View.GONE);

		btnBack.setOnClickListener(this);

		title_main.setText(R.string.menu_backup_attention_activity_title);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// 表示ボタン押下
	public void onClick(View v)
	{
		int vId = v.getId();
		// The back button and the header prev button both close the screen; other ids are ignored.
		switch (vId) {
		case R.id.button_back:
		case R.id.btn_prev: {
			finish();
			break;
		}
		}
	}
}
