/*
 * A dialog-styled screen that explains the calendar icons, using images taken from DesignParam. It
 * also holds the month fill checkbox, which saves its state to the "settings" preferences on every
 * change. Sections are hidden according to maternity mode, BaseActivity.sIsMonthlyAmount and the
 * "mode" value in the default shared preferences.
 */
package jp.torlalor.sp.diary_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MenuIconDescriptionActivity extends AnalyticsTrackerActivity implements View.OnClickListener {

	/**
	 * Listener for the OK button push event
	 */
	class OkButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			/* Finishing this activity
			 */
			finish();
		}
	}

	/**
	 * The value is written with commit(), which saves synchronously, so it is stored by the time
	 * the callback returns.
	 */
	private CompoundButton.OnCheckedChangeListener mFillCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Save the state to the shared preference.
			getSharedPreferences("settings", MODE_PRIVATE)
				.edit()
				.putBoolean("diary_month_fill", isChecked)
				.commit();
		}
	};


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog theme is applied after super.onCreate but before setContentView, so the
		// inflated layout uses it.
		this.setTheme(R.style.Theme_CustomDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.menu_icon_description);

		/* Loading the images for the icons
		 */
		DesignParam designParam = DesignParam.getInstance(this);
		ImageView ex_ninshin_highest_image = (ImageView)findViewById(R.id.ex_ninshin_highest_image);
		ex_ninshin_highest_image.setImageDrawable(designParam.loadCalendarExNinshinHighestImage());

		ImageView ex_ninshin_high_image = (ImageView)findViewById(R.id.ex_ninshin_high_image);
		ex_ninshin_high_image.setImageDrawable(designParam.loadCalendarExNinshinHighImage());

		ImageView ex_ninshin_low_image = (ImageView)findViewById(R.id.ex_ninshin_low_image);
		ex_ninshin_low_image.setImageDrawable(designParam.loadCalendarExNinshinLowImage());

		ImageView ex_ninshin_lowest_image = (ImageView)findViewById(R.id.ex_ninshin_lowest_image);
		ex_ninshin_lowest_image.setImageDrawable(designParam.loadCalendarExNinshinLowestImage());

		ImageView ex_taion_high_image = (ImageView)findViewById(R.id.ex_taion_high_image);
		ex_taion_high_image.setImageDrawable(designParam.loadCalendarTemperatureHighImage());

		ImageView ex_taion_low_image = (ImageView)findViewById(R.id.ex_taion_low_image);
		ex_taion_low_image.setImageDrawable(designParam.loadCalendarTemperatureLowImage());

		/* Registering the listener for the button push events
		 */
		Button ok_button = (Button)findViewById(R.id.button_ok);
		ok_button.setOnClickListener(new OkButtonListener());

		// Restore the status of the fill check.
		CompoundButton fillCheckBox = (CompoundButton)findViewById(R.id.month_fill_checkbox);
		// The listener is attached before the stored state is restored. setChecked notifies only
		// when the value changes, so the direct call afterwards writes the value back in every
		// case. For example, if the stored value is false and the box is already unchecked,
		// setChecked fires nothing and the direct call writes false. When the key was missing,
		// this creates it.
		fillCheckBox.setOnCheckedChangeListener(mFillCheckChangeListener);
		boolean isChecked = getSharedPreferences("settings", MODE_PRIVATE)
			.getBoolean("diary_month_fill", false);

		fillCheckBox.setChecked(isChecked);
		mFillCheckChangeListener.onCheckedChanged(fillCheckBox, isChecked);

		MaternityManager maternityManager = new MaternityManager(this);
		// Only one of the normal_mode and maternity_mode sections stays visible.
		if(maternityManager.isMaternityMode()) {
			findViewById(R.id.normal_mode).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.maternity_mode).setVisibility(View.GONE);
		}

		// Without sIsMonthlyAmount, the temperature examples and linearLayout5 are hidden.
		if (!BaseActivity.sIsMonthlyAmount) {
			findViewById(R.id.linearLayout5).setVisibility(View.GONE);
			findViewById(R.id.ex_taion_text).setVisibility(View.GONE);
			findViewById(R.id.layout_ex_taion).setVisibility(View.GONE);
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// In "mode_no_cycle", the ex_ninshin rows and title, the fill checkbox area and
		// linearLayout5 are hidden. linearLayout5 can be hidden by either check.
		if (sharedPreferences.getString("mode", null).equals("mode_no_cycle")) {
			findViewById(R.id.linearLayout1).setVisibility(View.GONE);
			findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			findViewById(R.id.linearLayout4).setVisibility(View.GONE);
			findViewById(R.id.linearLayout5).setVisibility(View.GONE);
			findViewById(R.id.ex_ninshin_title).setVisibility(View.GONE);
			findViewById(R.id.layout_ex_ninshin_rate).setVisibility(View.GONE);
			findViewById(R.id.ex_fill_check_area).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
	}
}
