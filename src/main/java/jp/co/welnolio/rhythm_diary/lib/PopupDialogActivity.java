/*
 * Shows a dialog with an optional date and a message passed in the launching Intent, and reports
 * the user's choice back as the activity result. onCreate fills the views from the extras, hides
 * the date when none was given, and shows the return button only when the caller asks for it. Both
 * buttons get their background from DesignParam.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.torlalor.sp.diary_free.R;

public class PopupDialogActivity extends Activity {
	public static final String EXTRA_POPUP_DATE = "date";
	public static final String EXTRA_POPUP_MESSAGE = "message";
	public static final String EXTRA_IS_RETURN_BUTTON = "IsReturnButton";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.localization(this);
		setContentView(R.layout.dialog_popup);

		DesignParam dp = DesignParam.getInstance(PopupDialogActivity.this);
		Intent intent = getIntent();
		// A missing date extra defaults to 0, the epoch, which the check below treats as "no date"
		// and hides the date view.
		Date popupDate = new Date(intent.getLongExtra(EXTRA_POPUP_DATE, 0));
		String popupMessage = intent.getStringExtra(EXTRA_POPUP_MESSAGE);
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.com_date_popup_dialog));

		if (popupDate.getTime() == 0) {
			((TextView) findViewById(R.id.text_popup_date)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.text_popup_date)).setText(sdf.format(popupDate));
		}
		((TextView) findViewById(R.id.text_popup_message)).setText(popupMessage);
		View button1 = findViewById(R.id.button_ok);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		setBackgroundDrawable(button1, dp.loadPopupButton());

		View button2 = findViewById(R.id.button_return);
		if (intent.getBooleanExtra(EXTRA_IS_RETURN_BUTTON, false)) {
			// The return button finishes without setting a result, so the caller receives the
			// RESULT_CANCELED set at the end of onCreate.
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			button2.setVisibility(View.GONE);
		}
		setBackgroundDrawable(button2, dp.loadPopupButton());

		// This default is set after the listeners are wired. Only the OK handler replaces it with
		// RESULT_OK before finishing.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Does nothing when either the view or the drawable is null.
	 */
	protected void setBackgroundDrawable(View v, Drawable drawable){
		if(v != null && drawable != null){
			setBackground(v, drawable);
		}
	}

	private void setBackground(View v, Drawable drawable) {
		v.setBackground(drawable);
	}

}
