/*
 * Lists the schedule entries of the date shown, one per row, and lets the user step back or
 * forward a day. reDraw runs on each resume and after each date change. It queries DbYoteiManager
 * for that day, renders each row through YoteiListAdapter into a plain LinearLayout with a thin
 * spacer after it, and labels the row with the date plus the time when the entry has one. onPause
 * stores the current date in the intent under TARGET_YEAR, TARGET_MONTH and TARGET_DAY.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.YoteiClickListener;
import jp.co.welnolio.rhythm_diary.lib.YoteiListAdapter;

//予定リスト

public class YoteiListActivity extends BaseActivity {
    /**
     * Container view_main, looked up again and emptied on every reDraw so rows never accumulate.
     */
    private LinearLayout yoteiList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_YoteiListActivity));

		setClickableSelected(true);
		location = Location.CALENDAR;
		inflateLayoutId = R.layout.yotei_list;
		super.onCreate(savedInstanceState);

		((ImageButton) findViewById(R.id.btn_prev)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_next)).setOnClickListener(this);
    }
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Prev and next move one day; any other view goes to the base handler and then closes the
		// list.
		if (viewId == R.id.btn_prev) {
			changeDate(-1);
		} else if (viewId == R.id.btn_next) {
			changeDate(1);
		} else {
			super.onClick(view);
			finish();
		}
	}
	@Override
	public void reDraw() {
		super.reDraw();
		// The subtitle reads as today for the current date, otherwise as the date title.
		String target = (isToday()) ? getString(R.string.com_today) : getDateTitleString(Calendar.DAY_OF_MONTH);
		setActionBarTitle(getString(R.string.yotei_title_yotei) + getString(R.string.com_title_list), target);
		yoteiList = (LinearLayout) findViewById(R.id.view_main);
		yoteiList.removeAllViews();

		//DB読み出し
		ArrayList<DataYotei> listdata = new DbYoteiManager(this).get(getDateClone(), Calendar.DAY_OF_MONTH); // 取得してくる予定
		//LIST作成
		YoteiListAdapter listAdapter = new YoteiListAdapter(this, R.layout.yotei_list, listdata);

		// Rows come from the adapter's getView and are added directly rather than through a
		// ListView, so every entry of the day is inflated at once.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listitem = listAdapter.getView(i, null, null);
			listitem.setClickable(true);
			// The row's view id carries the record id, narrowed to int.
			listitem.setId((int) (listdata.get(i).getId()));

			TextView strTerm = (TextView) listitem.findViewById(R.id.str_term);
			Calendar yoteiDate = listdata.get(i).getDateTime();

			// ▼ 時刻
			String strTemp;
			// An entry with a time shows the date plus hour and minute from its date-time; an
			// untimed entry shows the date only.
			if (listdata.get(i).getTime() != null) {
				String time = getString(R.string.com_date_string_time, yoteiDate.get(Calendar.HOUR_OF_DAY), yoteiDate.get(Calendar.MINUTE));
				strTemp = getDateTitleString(Calendar.DAY_OF_MONTH) + time;
				strTerm.setText(strTemp);
			} else {
				strTemp = getDateTitleString(Calendar.DAY_OF_MONTH);
				strTerm.setText(strTemp);
			}
			// ▲

			listitem.setBackgroundResource(R.drawable.shape_list);
			// リストにイベント追加
			listitem.setOnClickListener(new YoteiClickListener(this, getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DAY_OF_MONTH)));
			yoteiList.addView(listitem);

			// An empty 2sp text view separates consecutive rows.
			TextView spaceLine = new TextView(this);
			spaceLine.setText("");
			spaceLine.setTextSize(2f);
			yoteiList.addView(spaceLine);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list of the date is drawn each time the screen shows.
		reDraw();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//インテントに現在値をセットする。
		Intent saveData = getIntent();
		// Keeps the intent in step with the date reached through prev and next.
		saveData.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		saveData.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		saveData.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
		setIntent(saveData);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
			// Back closes the screen directly and consumes the key.
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void changeDate(int inSign) {
		// Shifts the date by inSign days and rebuilds the list for the new date.
		super.changeDate(Calendar.DAY_OF_MONTH, inSign);
		reDraw();
	}

}
