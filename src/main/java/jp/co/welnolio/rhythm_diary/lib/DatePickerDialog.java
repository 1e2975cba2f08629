/*
 * Date picker dialog from the fourmob library that also tells an optional listener when the user
 * cancels it. Helpers open it on today's date and turn the picked values into a Calendar set to
 * midnight.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.DialogInterface;

import java.util.Calendar;

/**
 * 日付選択ダイアログ<br>
 * com.fourmob.datetimepicker の DatePickerDialog にキャンセル通知を加えたもの。
 */
public class DatePickerDialog extends com.fourmob.datetimepicker.date.DatePickerDialog {

	/** キャンセルリスナー */
	public interface OnCancelListener {
		void onCancel(DatePickerDialog dialog);
	}

	private OnCancelListener mCancelListener = null;

	/** 今日の日付で開くダイアログ */
	public static DatePickerDialog newInstance(OnDateSetListener listener) {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is already zero-based, which matches the month argument.
		return newInstance(listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
	}

	/**
	 * @param month 0から始まる月
	 */
	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.initialize(listener, year, month, day, vibrate);
		return dialog;
	}

	/**
	 * 選択された年月日のカレンダー(時刻は 0:00:00.000)
	 *
	 * @param month 0から始まる月
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear resets the time fields, so the result is midnight and two calls with the same date
		// compare equal.
		cal.clear();
		cal.set(year, month, day);
		return cal;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The library's own cancel handling runs first. The listener then gets this dialog rather
		// than the DialogInterface.
		super.onCancel(dialog);
		if (mCancelListener != null) {
			mCancelListener.onCancel(this);
		}
	}
}
