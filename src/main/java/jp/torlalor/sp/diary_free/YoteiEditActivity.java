package jp.torlalor.sp.diary_free;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

//予定編集

public class YoteiEditActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		location = Location.CALENDAR;
		inflateLayoutId = R.layout.com_base_edit;
		super.onCreate(savedInstanceState);
		setGoneAdBanner();
	}
	@Override
    protected void onResume() {
		super.onResume();
		setActionBarTitle(getString(R.string.yotei_title_yotei), getDateTitleString(Calendar.DAY_OF_MONTH));
		// The first resume adds the fragment; a later resume keeps the page there. The fragment gets
		// the current date under "arg_calendar"; the record id and unsaved edits reach it through
		// the activity intent, which the fragment rewrites in onPause.
		if (getSupportFragmentManager().findFragmentById(R.id.com_base_edit_fragment) != null) return;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Bundle arguments = new Bundle();
		arguments.putSerializable("arg_calendar", getDateClone());
		Fragment fragment = new YoteiEditFragment();
		fragment.setArguments(arguments);
		fragmentTransaction.add(R.id.com_base_edit_fragment, fragment);
		fragmentTransaction.commit();
    }
}
