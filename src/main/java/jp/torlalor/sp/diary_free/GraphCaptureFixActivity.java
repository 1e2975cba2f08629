/*
 * Shows a dialog-styled screen confirming that a graph capture was saved, with the directory from
 * the DIR extra displayed. The OK button closes the screen. The send-mail image passes this
 * intent's filepath extra on to GraphCaptureSendMailActivity, which reads it under the same
 * "filepath" key. Header, button and send-image styling all come from the shared DesignParam
 * instance.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class GraphCaptureFixActivity extends AnalyticsTrackerActivity implements
		OnClickListener {

	/**
	 * Key for the saved image path; GraphCaptureSendMailActivity reads the literal "filepath", so
	 * the two strings must stay equal.
	 */
	public static final String EXTRA_FILEPATH = "filepath";
	public static final String EXTRA_DIR="DIR";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this page name with the analytics base class before super.onCreate runs.
		addAddress(getString(R.string.page_GraphCaptureFixActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_capture_fix);

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);
		TextView tvBackup = (TextView) findViewById(R.id.backup_dir);

		tvTitleMain.setPadding(0, 17, 0, 17);

		// The shared header layout carries paging arrows and a subtitle, which this single-page
		// dialog hides.
		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		tvTitleMain.setText(R.string.menu_backup_1_2_title);

		Bundle bundle =getIntent().getExtras();
		// Shows the directory string sent by the launching screen; a missing DIR key gives null,
		// which TextView shows as empty text.
		tvBackup.setText(bundle.getString(EXTRA_DIR));

		// ボタン
		Button button = (Button) findViewById(R.id.button_ok);
		button.setOnClickListener(this);

		ImageView sendMailButton = (ImageView) findViewById(R.id.sendMailButton);
		sendMailButton.setOnClickListener(this);

		// デザイン設定を反映
		DesignParam design = DesignParam.getInstance(this);

		button.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(button, design.loadPopupButton());

		sendMailButton.setImageDrawable(design.loadCaptureSendButtonImage());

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
		case R.id.sendMailButton:
			Intent intent;

			Bundle bundle = getIntent().getExtras();
			// With no extras at all the path becomes an empty string, while extras that lack the
			// key yield null, which is forwarded unchanged.
			String filepath = (bundle != null) ? bundle
					.getString(EXTRA_FILEPATH) : "";

			intent = new Intent(GraphCaptureFixActivity.this,
					GraphCaptureSendMailActivity.class);

			intent.putExtra(EXTRA_FILEPATH, filepath);

			startActivity(intent);
			return;
		case R.id.button_ok:
			// No result is set, so a caller that started this screen for a result receives the
			// default RESULT_CANCELED.
			finish();
			return;
		}
	}
}
