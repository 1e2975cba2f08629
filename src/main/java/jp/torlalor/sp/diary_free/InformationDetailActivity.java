/*
 * Displays a single notice passed in as three string extras. createIntent puts the date, message
 * and title under the EXTRA_ keys, and onCreate reads them back into three text views. The back
 * button only finishes the activity.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

public class InformationDetailActivity extends BaseActivity {
	public static final String EXTRA_DATE = "extra_date";
	public static final String EXTRA_MESSAGE = "extra_message";
	public static final String EXTRA_TITLE = "extra_title";
	public static Intent createIntent(Context context, String title, String message, String date) {
		Intent intent = new Intent(context, InformationDetailActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(EXTRA_DATE, date);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.information_detail;
		super.onCreate(savedInstanceState);
		// Uses the same title resource as the notice list screen.
		getSupportActionBar().setTitle(R.string.information_title);
		
		// Expects an intent built by createIntent; the extras bundle is used without a null check.
		Bundle extras = getIntent().getExtras();
		((TextView)findViewById(R.id.txt_information_detail_date)).setText(extras.getString(EXTRA_DATE));
		((TextView)findViewById(R.id.txt_information_detail_title)).setText(extras.getString(EXTRA_TITLE));
		((TextView)findViewById(R.id.txt_information_detail_text)).setText(extras.getString(EXTRA_MESSAGE));
		((Button)findViewById(R.id.btn_information_detail_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
