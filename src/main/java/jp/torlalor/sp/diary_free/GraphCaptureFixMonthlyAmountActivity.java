/*
 * Does the same job as GraphCaptureFixActivity, with the monthly-amount layout and no directory
 * display. The OK button closes the screen. The send-mail image forwards the intent's "filepath"
 * extra to GraphCaptureSendMailActivity, which reads that same key. Styling comes from
 * DesignParam.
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

public class GraphCaptureFixMonthlyAmountActivity extends AnalyticsTrackerActivity implements
		OnClickListener {

	/**
	 * Must match the literal "filepath" that GraphCaptureSendMailActivity reads.
	 */
	public static final String EXTRA_FILEPATH = "filepath";
	public static final String EXTRA_DIR="DIR";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reports the same analytics page name as GraphCaptureFixActivity, so both screens are
		// counted as one page.
		addAddress(getString(R.string.page_GraphCaptureFixActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);
		// Must precede setContentView; window features cannot be requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout differs from the plain capture-fix dialog, but the header and button ids
		// looked up below are the same.
		setContentView(R.layout.graph_capture_fix_monthly_amount);

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);

		tvTitleMain.setPadding(0, 17, 0, 17);

		// Hides the header's paging arrows and subtitle, which are not used on this single-page
		// dialog.
		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		tvTitleMain.setText(R.string.menu_backup_1_2_title);

		getIntent().getExtras().getString(EXTRA_DIR);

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
			// A missing bundle gives an empty path, and a bundle without the key gives null;
			// either value is passed on as is.
			String filepath = (bundle != null) ? bundle
					.getString(EXTRA_FILEPATH) : "";

			intent = new Intent(GraphCaptureFixMonthlyAmountActivity.this,
					GraphCaptureSendMailActivity.class);

			intent.putExtra(EXTRA_FILEPATH, filepath);

			startActivity(intent);
			return;
		case R.id.button_ok:
			// Finishes without setting a result, so a caller started for result sees
			// RESULT_CANCELED.
			finish();
			return;
		}
	}
}
