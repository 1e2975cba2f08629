/*
 * Shows the memos stored for one date as a vertical list of tappable rows. The list is rebuilt by
 * reDraw each time the screen resumes and each time the prev or next button moves the date by one
 * day. The date itself is kept in BaseActivity (changeDate, getDateClone, getDate). onPause writes
 * it back into the launching Intent as TARGET_YEAR, TARGET_MONTH and TARGET_DAY, so a recreated
 * screen starts on the same day.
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
import jp.co.welnolio.rhythm_diary.lib.DataMemo;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.MemoClickListener;
import jp.co.welnolio.rhythm_diary.lib.MemoListAdapter;

public class MemoListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_MemoListActivity));
		setClickableSelected(true);

		// These fields are set before super.onCreate so the base class has them when it runs; the
		// button lookups below come after it, once the layout exists.
		this.location = Location.CALENDAR;
		this.inflateLayoutId = R.layout.memo_list;
		super.onCreate(savedInstanceState);

		ImageButton btnPrev = (ImageButton)findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		ImageButton btnNext = (ImageButton)findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (R.id.btn_prev == vId) {
			changeDate(-1);
		} else if (R.id.btn_next == vId) {
			changeDate(+1);
		} else {
			super.onClick(v);
			finish();
		}
	}

	private LinearLayout memoList;

	@Override
	public void reDraw() {
		super.reDraw();

		boolean isToday = this.isToday();
		String mainTitle = getString(R.string.memo_title_memo) + getString(R.string.com_title_list);
		String subTitle;
		if (isToday) {
			subTitle = getString(R.string.com_today);
		} else {
			subTitle = getDateTitleString(Calendar.DATE);
		}
		setActionBarTitle(mainTitle, subTitle);
		memoList = (LinearLayout) findViewById(R.id.view_main);
		// Old rows are removed first; without this, every resume or date change would append a
		// second copy of the list.
		memoList.removeAllViews();
		DbMemoManager manager = new DbMemoManager(this);
		ArrayList<DataMemo> array = manager.get(getDateClone(), Calendar.DATE);
		MemoListAdapter adapter = new MemoListAdapter(this, R.layout.memo_list, array);
		// For each memo the adapter builds a fresh row with no recycled view and no parent. Each
		// row is followed by an empty text view of size 2 that acts as a spacer, so 3 memos give
		// the layout 6 children.
		for (int i=0;i<adapter.getCount();i++) {
			View v = adapter.getView(i,null,null);
			v.setClickable(true);
			// The row's view id becomes the memo's database id, narrowed from long to int.
			int id = (int) array.get(i).getId();
			v.setId(id);
			TextView title = (TextView)v.findViewById(R.id.str_term);
			// The row title shows the currently selected date, not a field of the memo.
			title.setText(getDateTitleString(Calendar.DATE));
			v.setBackgroundResource(R.drawable.shape_list);
			// The listener receives the year, month and day as they are when the row is built; a
			// later date change rebuilds all rows anyway.
			v.setOnClickListener(new MemoClickListener(this,getDate(Calendar.YEAR),getDate(Calendar.MONTH),getDate(Calendar.DATE)));
			memoList.addView(v);
			TextView space = new TextView(this);
			space.setText("");
			space.setTextSize(2);
			memoList.addView(space);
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
		Intent intent = this.getIntent();
		intent.putExtra("TARGET_YEAR", this.getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", this.getDate(Calendar.MONTH));
		intent.putExtra("TARGET_DAY", this.getDate(Calendar.DATE));
		this.setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻る  「keyCode == 4」 は「KeyEvent.KEYCODE_BACK」と等価
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void changeDate(int delta){
		// For example, delta -1 moves back one day; reDraw then reloads that day's memos.
		super.changeDate(Calendar.DATE, delta);
		this.reDraw();
	}
}
