/*
 * Base screen for the day, week and month calendar views. It marks the tab of the current view,
 * takes server popup messages while visible, and asks before leaving on the back key. The calendar
 * field, when set, picks which tab is highlighted. Popup info is requested in onCreate, and the
 * listener is attached in onResume and removed in onPause, so callbacks arrive only while the
 * screen is in front. A popup message opens PopupDialogActivity with its text and time.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.torlalor.sp.diary_free.R;
import jp.torlalor.sp.diary_free.WarningActivity;

public class DiaryActivity extends BaseActivity implements PopupManager.OnPopupListener {
	
	protected enum CalendarType {DAY, WEEK, MONTH};
	
	protected CalendarType calendar;
	
	/**
	 * Maps each calendar type to its tab's button id and then its surrounding layout id;
	 * setCalendarTab reads index 0 as the button and index 1 as the layout.
	 */
	private HashMap<CalendarType, int[]> calendarTabMap = new HashMap<CalendarType, int[]>() {

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 4050156090947396539L;

		{
			put(CalendarType.DAY, new int[] {R.id.btn_day_date, R.id.btn_layout_date});
			put(CalendarType.WEEK, new int[] {R.id.btn_day_week, R.id.btn_layout_week});
			put(CalendarType.MONTH, new int[] {R.id.btn_day_month, R.id.btn_layout_month});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already in place while the base activity
		// sets up.
		location = Location.CALENDAR;

		super.onCreate(savedInstanceState);

		// With no calendar type set, no tab is touched; otherwise all three tabs are set up.
		if (calendar != null) {
			for (CalendarType type : CalendarType.values()) {
				setCalendarTab(type);
			}
		}

		// The server's popup info is asked for as the calendar opens (one request at a time).
		PopupManager.getInstance(this).requestPopupInfo();
	}

	/**
	 * The server's popup info reaches the calendar while it is shown; a message that came while
	 * nobody listened is delivered as it registers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PopupManager.getInstance(this).setListener(this);
	}

	@Override
	protected void onPause() {
		PopupManager.getInstance(this).setListener(null);
		super.onPause();
	}

	@Override
	public void onJsonParsed(PopupManager caller) {
		// The news row shows NEW when the server's first message asks for it.
		reloadGlobalMenu();
	}

	@Override
	public void onPopup(String message, Date popupDate, String url) {
		Intent intent = new Intent(this, PopupDialogActivity.class);
		intent.putExtra(PopupDialogActivity.EXTRA_POPUP_MESSAGE, message);
		// The date is passed as epoch milliseconds in a long extra.
		intent.putExtra(PopupDialogActivity.EXTRA_POPUP_DATE, popupDate.getTime());
		startActivity(intent);
	}

	@Override
	public void onUpdateBannerButton(ArrayList<BannerInfo> banners, int bannerVersion) {
	}

	@Override
	public void onUpdateBannerButton(Integer percent, String imageUrl, String url, int version) {
	}


	private void setCalendarTab(CalendarType targetCalender)
	{
		int[] buttonIds = calendarTabMap.get(targetCalender);

		// タブ設定
		ImageButton imageButton = (ImageButton) findViewById(buttonIds[0]);
		LinearLayout layout = (LinearLayout) findViewById(buttonIds[1]);

		// ボタン初期化
		imageButton.setBackgroundDrawable(null);

		// The tab of the current view is made unclickable and highlighted; every other tab sends
		// its clicks to this activity.
		if ( targetCalender == calendar ) {
			// クリックできなくする
			imageButton.setClickable(false);

			// 見た目を変える
			imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_button_cal));
			layout.setClickable(false);
			layout.setBackgroundColor(getResources().getColor(R.color.com_global_btn_bg));
		} else {
			// クリック時のイベントリスナー設定
			imageButton.setOnClickListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
		    SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);

		    // The "finish_dialog" setting defaults to true. Unless it is turned off, back opens
		    // the warning screen for a result and skips super.onKeyDown; with it off, back falls
		    // through to the default handling.
		    if (true == pref.getBoolean("finish_dialog", true)) {
				Intent intent = getWarningActivityIntent();

				startActivityForResult(intent, WarningActivity.WARNING_CODE);
		    	return false;
		    }
		    break;
		}
		return super.onKeyDown(keyCode, msg);
	}
}
