/*
 * Asks the user to confirm saving a graph capture in a dialog-styled screen. It reports the answer
 * only through the result code: OK finishes with RESULT_OK and back finishes with RESULT_CANCELED.
 * The activity that started it for a result acts on that code. Both buttons share the popup
 * styling from DesignParam.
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

public class GraphCaptureSaveActivity extends AnalyticsTrackerActivity
		implements OnClickListener {

	// 表示しているグラフのタイプを格納
	public static final String EXTRA_GRAPH = "show_graph_type";
	// 起動元の画面(体温)
	public static final int FROM_TAION_GRAPH = 1;
	// 起動元の画面(体重)
	public static final int FROM_TAIJYU_GRAPH = 2;
	// 起動元の画面(体脂肪)
	public static final int FROM_TAISHIBO_GRAPH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this page with the analytics base class before super.onCreate.
		addAddress(getString(R.string.page_GraphCaptureSaveActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);

		// Has to run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_capture_save);

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);

		// Hides the header's paging controls and subtitle, which a single confirmation step does
		// not need.
		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		// ボタン
		Button button = (Button) findViewById(R.id.button_ok);
		button.setOnClickListener(this);

		findViewById(R.id.button_back).setOnClickListener(this);

		tvTitleMain.setPadding(0, 17, 0, 17);
		tvTitleMain.setText(R.string.graph_capture_save_title);

		// デザイン設定を反映
		DesignParam design = DesignParam.getInstance(this);

		button.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(button, design.loadPopupButton());

		// Reuses the button variable so the back button gets the same text colour and popup
		// background as OK.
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
			// No data intent is attached; the result code is the whole answer.
			setResult(RESULT_OK);
			finish();
			return;
		case R.id.button_back:
			setResult(RESULT_CANCELED);
			finish();
			return;
		// Clicks from any other view are ignored.
		default:
			return;
		}
	}
}
