/*
 * Confirms sending a saved graph capture by mail. On OK it reads the "filepath" extra, builds an
 * attachment mail intent with SendMailManager, and starts it. It then finishes with RESULT_OK, and
 * the back button finishes with RESULT_CANCELED. Styling follows DesignParam like the other
 * capture dialogs.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.SendMailManager;

public class GraphCaptureSendMailActivity extends AnalyticsTrackerActivity
		implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the analytics page before super.onCreate.
		addAddress(getString(R.string.page_GraphCaptureSendMailActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);

		// Must come before setContentView for the title bar to be removed without an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_capture_sendmail);

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);

		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		// ボタン
		Button button = (Button) findViewById(R.id.button_ok);
		button.setOnClickListener(this);

		findViewById(R.id.button_back).setOnClickListener(this);

		tvTitleMain.setPadding(0, 17, 0, 17);
		tvTitleMain.setText(R.string.graph_capture_sendmail_title);

		// デザイン設定を反映
		DesignParam design = DesignParam.getInstance(this);

		button.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(button, design.loadPopupButton());

		// Styles the back button the same way as OK by reusing the variable.
		button = (Button) findViewById(R.id.button_back);
		button.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(button, design.loadPopupButton());

		findViewById(R.id.header).setBackgroundColor(
				design.loadActionbarColor());
		((TextView) findViewById(R.id.str_title_main))
				.setTextColor(design.loadActionbarTextColor());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			SendMailManager mail = new SendMailManager(this);

			Bundle bundle = getIntent().getExtras();
			// The literal key matches EXTRA_FILEPATH in both capture-fix activities; missing
			// extras give an empty path.
			String file_path = bundle != null ? bundle.getString("filepath")
					: "";

			// The mail intent is launched before finish, and RESULT_OK is set as soon as the mail
			// app is started, not after a mail is actually sent.
			startActivity(mail.setAttachmentMail(file_path));

			setResult(RESULT_OK);
			finish();
			return;
		case R.id.button_back:
			// Back sends no mail and reports cancellation.
			setResult(RESULT_CANCELED);
			finish();
			return;
		default:
			return;
		}
	}
}
