package jp.torlalor.sp.diary_free;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

/**
 * メモEdit画面Activityクラス
 */
public class MemoEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Location and layout are set before super.onCreate, so they are already in place during
		// the base call.
		location = Location.CALENDAR;
		inflateLayoutId = R.layout.com_base_edit;
		super.onCreate(savedInstanceState);
		setGoneAdBanner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActionBarTitle(getString(R.string.memo_title_memo),getDateTitleString(Calendar.DAY_OF_MONTH));

		// The first resume adds the fragment, given a copy of the current date under arg_calendar.
		// A later resume keeps the page there, with her unsaved edits.
		if (getSupportFragmentManager().findFragmentById(R.id.com_base_edit_fragment) != null) return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		MemoEditFragment fragment = new MemoEditFragment();
		Bundle b = new Bundle();
		b.putSerializable("arg_calendar", getDateClone());
		fragment.setArguments(b);
		transaction.add(R.id.com_base_edit_fragment, fragment);
		transaction.commit();
	}
}
