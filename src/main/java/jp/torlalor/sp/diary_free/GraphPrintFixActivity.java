/*
 * Shows the result of registering a graph for printing: the user ID and expiry limit passed in as
 * extras. Tapping the user-ID view captures the header and contents views through CaptureManager,
 * using the capture type extra, and shows a toast for success or failure. The manual link opens an
 * external how-to page, and OK finishes with RESULT_OK. The fields keep values read in onCreate so
 * that onClick can use the capture type later.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.CaptureManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class GraphPrintFixActivity extends AnalyticsTrackerActivity
		implements OnClickListener {

	/**
	 * Keys the launching screen uses to pass the user ID, the limit text and the capture type.
	 */
	public static final String EXTRA_PRINT_ID = "extra_print_id";
	public static final String EXTRA_PRINT_LIMIT = "extra_print_limit";
	public static final String EXTRA_PRINT_CAPTURE_TYPE = "extra_print_capture_type";
	/**
	 * Capture type read once in onCreate and used for every capture tap; defaults to 1 when the
	 * extra is absent.
	 */
	private int mCaptureManagerType;
	private String mUserId;
	private String mLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the same analytics page name as GraphCaptureSaveActivity.
		addAddress(getString(R.string.page_GraphCaptureSaveActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);

		// Must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_print_fix);

		// ユーザID表示
		{
			TextView text = (TextView) findViewById(R.id.user_id);
			// getStringExtra gives null for a missing key, which the TextView shows as empty.
			mUserId = getIntent().getStringExtra(EXTRA_PRINT_ID);
			text.setText(mUserId);
			text.setTextColor(ContextCompat.getColor(this, R.color.text_black));
		}

		// 期限表示
		{
			mLimit = getIntent().getStringExtra(EXTRA_PRINT_LIMIT);
			TextView limit = (TextView) findViewById(R.id.limit_date);
			limit.setText(mLimit);
		}

		// Stored in a field because onClick builds CaptureManager later, after onCreate has
		// returned.
		mCaptureManagerType = getIntent().getIntExtra(EXTRA_PRINT_CAPTURE_TYPE,
				1);

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);

		// Hides the header's paging arrows and subtitle for this single-page dialog.
		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		// ボタン
		Button button = (Button) findViewById(R.id.button_ok);
		button.setOnClickListener(this);

		((TextView) findViewById(R.id.mail_id)).setOnClickListener(this);
		((TextView) findViewById(R.id.printer_manual)).setOnClickListener(this);
		tvTitleMain.setPadding(0, 17, 0, 17);
		tvTitleMain.setText(R.string.notify_dialog_done);

		// デザイン設定を反映
		DesignParam design = DesignParam.getInstance(this);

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
		case R.id.mail_id:
			// A new CaptureManager is built on each tap with the application context, so no
			// capture state is kept between taps.
			CaptureManager cm = new CaptureManager(mCaptureManagerType,
					getApplicationContext());
			// getCapture reports success as a boolean; success gets a short toast and failure a
			// long one, and the screen stays open either way.
			if (cm.getCapture(findViewById(R.id.header),
					findViewById(R.id.contents))) {
				Toast.makeText(this, R.string.complete_save_capture,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.failed_save_capture,
						Toast.LENGTH_LONG).show();
			}
			return;
		case R.id.printer_manual:
			// Opens the print service's instructions page in whatever app handles ACTION_VIEW for
			// a web URI.
			Uri uri = Uri.parse("https://networkprint.ne.jp/sharp_netprint/ja/"
					+ "howto_lphoto_convini.aspx");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return;
		case R.id.button_ok:
			// OK only closes the dialog with RESULT_OK and returns no data.
			setResult(RESULT_OK);
			finish();
			return;
		default:
			return;
		}
	}
}
