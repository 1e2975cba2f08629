/*
 * Lets the user pick the start date for a graph print and, in print mode, accept the printing
 * terms. It shows the date from EXTRA_PRINT_START_DATE and a checkbox whose state enables or
 * disables OK. It also links to the bundled terms page and to an external information page.
 * Tapping the date area finishes with the custom code DATE_SELECT and returns the current
 * agreement state, so a caller can pass it back in EXTRA_PRINT_AGREEMENT when it reopens the
 * dialog. mIsChecked mirrors the checkbox so onClick can return it.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class GraphStartDateActivity extends AnalyticsTrackerActivity implements
		OnClickListener {

	/**
	 * Keys for the Calendar to show, the agreement state to restore, and whether the dialog runs
	 * in print mode.
	 */
	public static final String EXTRA_PRINT_START_DATE = "extra_print_start_date";
	public static final String EXTRA_PRINT_AGREEMENT = "extra_print_agreement";
	public static final String EXTRA_IS_PRINT = "extra_is_print";
	/**
	 * Result code distinct from RESULT_OK (-1) and RESULT_CANCELED (0); it tells the caller that
	 * the date area, not OK or back, closed the dialog.
	 */
	public static final int DATE_SELECT = 2;
	private CheckBox mCheckBox;
	/**
	 * Kept equal to the checkbox by both the checkbox and label listeners, and returned with
	 * DATE_SELECT.
	 */
	private boolean mIsChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_GraphCaptureSaveActivity));
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_CustomDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_print_start_date);

		// カレンダーセット
		Bundle bundle = getIntent().getExtras();
		Calendar currentPrintDate;
		// With extras present, the date is the serialized Calendar; a bundle without that key
		// yields a null Calendar.
		if (bundle != null) {
			currentPrintDate = (Calendar) bundle
					.getSerializable(EXTRA_PRINT_START_DATE);
		} else {
			// With no extras at all, today's date is shown.
			currentPrintDate = Calendar.getInstance();
		}
		TextView dateText = (TextView) findViewById(R.id.text_select_date);
		dateText.setText(BaseActivity.getDateTitleString(this, currentPrintDate,
				5, 0));
		dateText.setTextColor(ContextCompat.getColor(this, R.color.text_black));

		final ImageButton btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
		final ImageButton btnNext = (ImageButton) findViewById(R.id.btn_next);
		final TextView tvTitleMain = (TextView) findViewById(R.id.str_title_main);
		final TextView tvTitleSub = (TextView) findViewById(R.id.str_title_sub);

		btnPrevious.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		tvTitleSub.setVisibility(View.GONE);

		// ボタン
		final Button okButton = (Button) findViewById(R.id.button_ok);
		okButton.setOnClickListener(this);

		Button button = (Button) findViewById(R.id.button_back);
		button.setOnClickListener(this);

		// チェックボタン
		mCheckBox = (CheckBox) findViewById(R.id.checkbox_agreement);
		// Restores the agreement from the extra, defaulting to unchecked, and OK is enabled only
		// while the box is checked.
		mCheckBox.setChecked(getIntent().getBooleanExtra(EXTRA_PRINT_AGREEMENT,
				false));
		mIsChecked = mCheckBox.isChecked();
		if (mCheckBox.isChecked()) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
		// CheckBox toggles its own state before OnClickListener fires, so isChecked already holds
		// the new value here.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			// 押された時の処理
			@Override
			public void onClick(View v) {
				if (mCheckBox.isChecked()) {
					mIsChecked = true;
					okButton.setEnabled(true);
				} else {
					mIsChecked = false;
					okButton.setEnabled(false);
				}
			}
		});

		// Outside print mode the agreement area is hidden and OK is forced on. This must come
		// after the checkbox setup above, or that setup would disable OK again when the restored
		// agreement is false.
		boolean isPrint = getIntent().getBooleanExtra(EXTRA_IS_PRINT, false);
		if (!isPrint) {
			findViewById(R.id.agreement_area).setVisibility(View.GONE);
			okButton.setEnabled(true);
		}

		TextView text = (TextView) findViewById(R.id.checkboxText);
		// Tapping the label does not change the checkbox, so this listener flips the box, the
		// mirror field and OK together. For example, checked becomes unchecked and OK becomes
		// disabled.
		text.setOnClickListener(new View.OnClickListener() {
			// 押された時の処理
			@Override
			public void onClick(View v) {
				if (mCheckBox.isChecked()) {
					mIsChecked = false;
					mCheckBox.setChecked(false);
					okButton.setEnabled(false);
				} else {
					mIsChecked = true;
					mCheckBox.setChecked(true);
					okButton.setEnabled(true);
				}
			}
		});
		View dateSelect = findViewById(R.id.btn_start_date);
		dateSelect.setOnClickListener(this);

		text = (TextView) findViewById(R.id.tos_link);
		text.setOnClickListener(new View.OnClickListener() {
			// 押された時の処理
			@Override
			public void onClick(View v) {
				// Opens AgreementActivity on the packaged print-terms asset, passed under
				// "agreement_url".
				Intent intent = new Intent(getApplicationContext(),
						AgreementActivity.class);
				intent.putExtra("agreement_url",
						"file:///android_asset/agreement_print.html");
				startActivity(intent);
			}
		});
		text = (TextView) findViewById(R.id.info_link);
		text.setOnClickListener(new View.OnClickListener() {
			// 押された時の処理
			@Override
			public void onClick(View v) {
				// Opens the print service's information page in an external viewer.
				Uri uri = Uri
						.parse("https://networkprint.ne.jp/information.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		tvTitleMain.setPadding(0, 17, 0, 17);
		// Print mode shows a title covering both the start date and the user ID; otherwise the
		// title covers the start date only.
		if (isPrint) {
			tvTitleMain.setText(R.string.specified_start_date_and_userid);
		} else {
			tvTitleMain.setText(R.string.specified_start_date);
		}

		// デザイン設定を反映
		DesignParam design = DesignParam.getInstance(this);

		// The checkbox background image comes from DesignParam, like the button styling below.
		setBackgroundDrawable(mCheckBox, design.loadCheckboxImage());

		okButton.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(okButton, design.loadPopupButton());

		button = (Button) findViewById(R.id.button_back);
		button.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(button, design.loadPopupButton());

		findViewById(R.id.header).setBackgroundColor(
				design.loadActionbarColor());
		((TextView) findViewById(R.id.str_title_main))
				.setTextColor(design.loadActionbarTextColor());
		((TextView) findViewById(R.id.seiri_start_day_regist))
				.setTextColor(design.loadKinouLabelTextColor());
		((TextView) findViewById(R.id.emit_userid))
				.setTextColor(design.loadKinouLabelTextColor());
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
		case R.id.btn_start_date:
			Intent intent = new Intent();
			intent.putExtra(EXTRA_PRINT_AGREEMENT, mIsChecked);
			// The result intent carries only the agreement flag; the caller gets no date back from
			// this path.
			setResult(DATE_SELECT, intent);
			finish();
			return;
		case R.id.button_ok:
			// OK returns no data intent, so only the result code reaches the caller.
			setResult(RESULT_OK);
			finish();
			return;
		case R.id.button_back:
			// Back reports cancellation and does not return the agreement state.
			setResult(RESULT_CANCELED);
			finish();
			return;
		default:
			return;
		}
	}

	// 種別を渡して MenuCachedActivity を開くリスナ
	class CachedButtonListener implements OnClickListener {
		/**
		 * Value handed to MenuCachedActivity under "type_name" on each tap.
		 */
		private int mType;

		public CachedButtonListener(int buttonType) {
			mType = buttonType;
		}

		@Override
		public void onClick(View v) {
			// An inner, non-static class can use GraphStartDateActivity.this as the Intent
			// context.
			Intent i = new Intent(GraphStartDateActivity.this,
					MenuCachedActivity.class);
			i.putExtra("type_name", mType);
			startActivity(i);
		}
	}
}
