/*
 * Handles clicks in a week view for one fixed date. The title date button switches the host
 * Activity to the day tab at that date, and the three record buttons open their edit screens with
 * the date passed as TARGET_YEAR, TARGET_MONTH and TARGET_DAY extras. The Activity is taken from
 * the fragment once, at construction time.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.torlalor.sp.diary_free.DiaryBaseActivity;
import jp.torlalor.sp.diary_free.DiaryWeekFragment;
import jp.torlalor.sp.diary_free.R;
import jp.torlalor.sp.diary_free.SeiriEditActivity;
import jp.torlalor.sp.diary_free.TaijyuEditActivity;
import jp.torlalor.sp.diary_free.TaionEditActivity;

public class WeekSelectLisner implements View.OnClickListener {
	private Activity act;
	private DiaryWeekFragment mFragment;
	private int year;
	private int month;
	private int day;

	public WeekSelectLisner(DiaryWeekFragment fragment, int year, int month, int day) {
		this.mFragment = fragment;
		// The fragment must already be attached, because getActivity would otherwise leave act
		// null and every click would fail.
		this.act = fragment.getActivity();
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onClick(View v) {
		v.getParent().getParent();
		DataCalender calender = new DataCalender();

		calender.date_target = this.act.getString(R.string.com_query_string_day, this.year, this.month, this.day);

		Intent intent = null;

        if(v.getId() == R.id.btn_title_date) {
            Calendar cal = GregorianCalendar.getInstance();
            // Calendar months are zero-based, so the stored 1-based month is reduced by one. For
            // example, month 3 becomes index 2.
            cal.set(this.year, this.month - 1, this.day);
            ((DiaryBaseActivity)this.act).changeSelectedTab(R.id.tabitem_day, cal);
			return;
        }
		if (v.getId() == R.id.btn_ninshin) {
			intent = new Intent(this.act, SeiriEditActivity.class);
		} else if (v.getId() == R.id.btn_taion) {
			intent = new Intent(this.act, TaionEditActivity.class);
		} else if (v.getId() == R.id.btn_taijyu) {
			intent = new Intent(this.act, TaijyuEditActivity.class);
		}

		if (v.getId() == R.id.btn_ninshin) {
			// Only the btn_ninshin path goes through setCaller on the fragment and adds
			// TARGET_SELECTED false.
			intent = mFragment.setCaller(intent);

			intent.putExtra("TARGET_YEAR", calender.getYear());
			intent.putExtra("TARGET_MONTH", calender.getMonth());
			intent.putExtra("TARGET_DAY", calender.getDay());
			intent.putExtra("TARGET_SELECTED", false);

			this.act.startActivityForResult(intent, 0);
		} else {
			// A view id that matches none of the three buttons leaves intent null, so the click
			// does nothing.
			if (intent != null) {
				intent.putExtra("TARGET_YEAR", calender.getYear());
				intent.putExtra("TARGET_MONTH", calender.getMonth());
				intent.putExtra("TARGET_DAY", calender.getDay());
				this.act.startActivityForResult(intent, 0);
			}

		}
	}
}
