/*
 * Fills the about screen with edition, Twitter-use and version text. It wires the agreement and
 * policy buttons to open MenuCachedActivity with a type_name extra of 0 or 1. createIntent builds
 * the ACTION_VIEW Intent that starts this screen. The activity's own onClick opens
 * MenuInquiryActivity for the inquiry button and ignores other ids.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

/**
 * カレンダーの「その他設定」メニューで使用する画面
 */
public class MenuAboutActivity extends BaseActivity implements Button.OnClickListener
{
	/**
	 * IntentのFactoryメソッド
	 *
	 * @param context 画面
	 * @return Intent
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, MenuAboutActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	/**
	 * Holds the type code that is sent as the type_name extra; onCreate uses 0 for the agreement
	 * button and 1 for the policy button.
	 */
	class CachedButtonListener implements Button.OnClickListener
	{

		private int mType;

		public CachedButtonListener(int type)
		{
			mType = type;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(MenuAboutActivity.this, MenuCachedActivity.class);
			intent.putExtra("type_name", mType);
			MenuAboutActivity.this.startActivity(intent);
		}
	}

	/**
	 * 画面が生成された時に呼び出されるメソッド
	 * @param savedInstanceState 保存されたインスタンスの状態をマップオブジェクトにしたもの
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		addAddress(getString(R.string.page_MenuAboutActivity));
		// レイアウトをXMLで定義する場合
		this.inflateLayoutId = R.layout.menu_about;
		// inflateLayoutId must be set before super.onCreate; the findViewById calls below need the
		// layout it inflates.
		super.onCreate(savedInstanceState);

		String mainTitle = getString(R.string.com_menu_1);
		setActionBarTitle(mainTitle, null);

		// エディション表記
		TextView tvEdition = (TextView)findViewById(R.id.edition_name);
		// The edition resource is inserted as the format argument of the edition_name string.
		tvEdition.setText(getString(R.string.edition_name, getString(R.string.edition)));

		// Twitter機能
		TextView tvUseTwitter = (TextView)findViewById(R.id.use_twitter);
		tvUseTwitter.setText(getString(R.string.menu_about_use_twitter, getString(R.string.app_name)));

		// バージョン
		TextView tvVersion = (TextView)findViewById(R.id.version);
		tvVersion.setText(getVersion());

		Button btnAgreement = (Button)findViewById(R.id.btn_agreement);
		Button btnPolicy = (Button)findViewById(R.id.btn_policy);
		btnAgreement.setOnClickListener(new MenuAboutActivity.CachedButtonListener(0));
		btnPolicy.setOnClickListener(new MenuAboutActivity.CachedButtonListener(1));
	}

	// 表示ボタン押下
	public void onClick(View v) {
		int vId = v.getId();
		// Only btn_inquiry is handled here; clicks on any other view do nothing.
		if (R.id.btn_inquiry == vId) {
			startActivity(new Intent(MenuAboutActivity.this, MenuInquiryActivity.class));
		}
	}
}
