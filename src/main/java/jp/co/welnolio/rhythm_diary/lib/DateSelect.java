/*
 * Builds a year/month/day date entry from three NumberPickers, each followed by a label, appended
 * to the com_date layout of the given Activity. The instance registers itself as the change
 * listener of all three pickers, so every change reruns setRange, which clamps month and day to
 * what the current year and month allow. Callers read the chosen date through getCalendar, getDate
 * or isFuture, and getErrorMessage reports the first picker that is flagged in error.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.picker.NumberPicker;
import jp.torlalor.sp.diary_free.R;

/**
 * 日付選択クラス<br>
 * 
 * constructor<br>
 * 	<b>{@link #DateSelect(Activity, int,int, int)}</b><br>
 * 	引数に活動のActivityと初期の日付の年月日を取る<br>
 * <br>
 * 年・月・日の{@link NumberPicker}をレイアウトに配置し、<br>
 * 値が変更されるたびに選択可能な範囲を更新する。<br>
 */
public class DateSelect implements NumberPicker.OnChangedListener {
	/** 選択可能な年の最小値 */
	public final static int DEFAULT_MIN_YEAR = 1970;
	/** 選択可能な年の最大値 */
	public final static int DEFAULT_MAX_YEAR = 2100;
	
	/**
	 * The min/max fields below start from these defaults and are never reassigned in this class,
	 * so the ranges stay 1970–2100, 1–12 and 1–31 at most.
	 */
	private final int DEFAULT_MIN_MONTH = 1; 
	private final int DEFAULT_MAX_MONTH = 12;
	private final int DEFAULT_MIN_DAY = 1; 
	private final int DEFAULT_MAX_DAY = 31;
	
	private int minYear = DEFAULT_MIN_YEAR; 
	private int maxYear = DEFAULT_MAX_YEAR;
	private int minMonth = DEFAULT_MIN_MONTH; 
	private int maxMonth = DEFAULT_MAX_MONTH;
	private int minDay = DEFAULT_MIN_DAY; 
	private int maxDay = DEFAULT_MAX_DAY;

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	
	Calendar cal;
	/**
	 * Kept for resource lookups in makeErrorMessage.
	 */
	Activity act;
	
	/**
	 * コンストラクタ
	 * 活動のActivityとセットする日付を指定
	 * 
	 * @param act 活動のActivity
	 * @param baseYear 基準年
	 * @param baseMonth 基準月
	 * @param baseDay 基準日
	 */
	public DateSelect(Activity act, int baseYear, int baseMonth, int baseDay) {
		this.act = act;

		LinearLayout layout_comDate = (LinearLayout) act.findViewById(R.id.com_date);

		yearPicker = new NumberPicker(act, null, 1);
		monthPicker = new NumberPicker(act);
		monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		dayPicker = new NumberPicker(act);
		dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		yearPicker.setSubject(R.string.com_picker_year);
		monthPicker.setSubject(R.string.com_picker_month);
		dayPicker.setSubject(R.string.com_picker_day);
		yearPicker.setMaxLength(4);
		monthPicker.setMaxLength(2);
		dayPicker.setMaxLength(2);

		TextView txt_year = new TextView(act);
		txt_year.setPadding(4, txt_year.getPaddingTop(), 4, txt_year.getPaddingBottom());
		txt_year.setTextSize(14);
		txt_year.setText(R.string.com_date_select_year);
		txt_year.setTextColor(act.getResources().getColor(R.color.text_data_set));

		TextView txt_month = new TextView(act);
		txt_month.setPadding(4, txt_month.getPaddingTop(), 4, txt_month.getPaddingBottom());
		txt_month.setTextSize(14);
		txt_month.setText(R.string.com_date_select_month);
		txt_month.setTextColor(act.getResources().getColor(R.color.text_data_set));

		TextView txt_day = new TextView(act);
		txt_day.setPadding(4, txt_day.getPaddingTop(), 4, txt_day.getPaddingBottom());
		txt_day.setTextSize(14);
		txt_day.setText(R.string.com_date_select_day);
		txt_day.setTextColor(act.getResources().getColor(R.color.text_data_set));
		
		layout_comDate.addView(yearPicker);
		layout_comDate.addView(txt_year);
		layout_comDate.addView(monthPicker);
		layout_comDate.addView(txt_month);
		layout_comDate.addView(dayPicker);
		layout_comDate.addView(txt_day);

		yearPicker.setOnChangeListener(this);
		monthPicker.setOnChangeListener(this);
		dayPicker.setOnChangeListener(this);
		
		// Initial values pass through setRange, so a base day past the month's end is clamped,
		// e.g. 2023/2/31 shows as 2023/2/28; baseMonth is 1-based.
		setRange(baseYear, baseMonth, baseDay);
	}
	
	/**
	 * 次のフォーカスを設定
	 * 
	 * @param nextFocus　次にフォーカスするID
	 */
	public void setNextFocus(int nextFocus) {
		// Year moves down to month, month to day, and day to nextFocus.
		yearPicker.getChildAt(1).setNextFocusDownId(monthPicker.getId());
		monthPicker.getChildAt(1).setNextFocusDownId(dayPicker.getId());
		dayPicker.getChildAt(1).setNextFocusDownId(nextFocus);
	}
	
	/**
	 * 年月日に対応したカレンダー型で日付を取得する
	 * 
	 * @return Calendar
	 */
	public Calendar getCalendar() {
		
		Calendar cal = Calendar.getInstance();
		int y = yearPicker.getCurrent();
		// Calendar months are 0-based while the picker shows 1–12.
		int m = monthPicker.getCurrent() - 1;
		int d = dayPicker.getCurrent();
		// Only the date fields are set, so hour, minute and second keep the current time from
		// getInstance.
		cal.set(y, m, d);
		
		return cal;
	}
	
	/**
	 * 年・月・日の各pickerの範囲と現在値を設定する。
	 * @params
	 * 			y:年, m:月, d:日
	 */
	private void setRange(int y, int m, int d) {
		Calendar cal = Calendar.getInstance();
		// Day 1 is used so getActualMaximum reads the requested month's length without lenient
		// rollover, e.g. y=2024, m=2 gives unitday 29.
		cal.set(y, m - 1, 1);
		int unitday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		yearPicker.setRange(minYear, maxYear);
		yearPicker.setCurrent(y);

		// At the upper year bound the month is capped at maxMonth; otherwise any month 1–12 is
		// allowed.
		if (yearPicker.getCurrent() == maxYear) {
			monthPicker.setRange(minMonth, maxMonth);
			monthPicker.setCurrent(Math.min(m, maxMonth));
		} else {
			monthPicker.setRange(minMonth, 12);
			monthPicker.setCurrent(m);
		}
		
		// Only at the very last selectable month is the day capped at maxDay instead of the
		// month's length.
		if(monthPicker.getCurrent() == maxMonth && yearPicker.getCurrent() == maxYear) {
			dayPicker.setRange(minDay, maxDay);
			dayPicker.setCurrent(Math.min(d, maxDay));
		} else {
			dayPicker.setRange(minMonth, unitday);
			// A day beyond the new month's end is pulled back, e.g. day 31 with month switched to
			// 4 becomes 30.
			dayPicker.setCurrent(Math.min(d, unitday));
		}
	}
	
	/**
	 * 未来の日付かどうか判断する
	 * 
	 * @return boolean false:過去かその日、true:未来
	 */
	public boolean isFuture() {
		
		Calendar cal = Calendar.getInstance();
		
		int year = yearPicker.getCurrent();
		int month = monthPicker.getCurrent() - 1;
		int day = dayPicker.getCurrent();
		
		cal.set(year, month, day);

		// cal keeps the time of day from its earlier getInstance, so the chosen date equal to
		// today is not after now and returns false.
		return cal.after(Calendar.getInstance());
	}

	
	public String getDate() {
		// Month is printed 1-based, e.g. 2024-03-05.
		return String.format("%04d-%02d-%02d", yearPicker.getCurrent(), monthPicker.getCurrent(), dayPicker.getCurrent());
	}
	
	/**
	 * m is 1-based, matching what the month picker shows.
	 */
	public void setDate(int y, int m, int d) {
		yearPicker.setCurrent(y);
		monthPicker.setCurrent(m);
		dayPicker.setCurrent(d);
	}

	public void onChanged(NumberPicker picker, int oldVal, int newVal) {
		// The range is recomputed from all three current values, whichever picker changed.
		setRange(yearPicker.getCurrent(), monthPicker.getCurrent(), dayPicker.getCurrent());
	}
	
	/**
	 * エラー状態とフォーカスを解除し、現在値で範囲を再設定する。
	 */
	public void stay() {
		// Error flags and focus are cleared first; setRange then pulls the values back into a
		// valid range.
		yearPicker.setError(false);
		monthPicker.setError(false);
		dayPicker.setError(false);
		yearPicker.clearFocus();
		monthPicker.clearFocus();
		dayPicker.clearFocus();
		setRange(yearPicker.getCurrent(), monthPicker.getCurrent(), dayPicker.getCurrent());
	}
	
	
	public String getErrorMessage(){
		// Checked in year, month, day order, so only the first picker in error is reported; null
		// means no picker is in error.
		if(yearPicker.hasError()){
			return makeErrorMessage(yearPicker);
		}
		if(monthPicker.hasError()){
			return makeErrorMessage(monthPicker);
		}
		if(dayPicker.hasError()){
			return makeErrorMessage(dayPicker);
		}
		
		return null;
	}
	
	
	private String makeErrorMessage(NumberPicker picker){
		// The message is filled with the picker's subject label and its current range, e.g. the
		// month picker yields its subject with 1 and 12.
		return act.getResources().getString(R.string.seiri_error_input_change, act.getResources().getString(picker.getSubject()), picker.getStart(), picker.getEnd());
	}
	
}
