/*
 * Builds an hour and minute input from two two-digit number pickers with a colon label between
 * them, then reads the chosen time back onto a calendar the caller supplies. The constructor
 * appends its views to the container with id com_time, so the activity's content view must already
 * hold that container. Each picker keeps its own value, range and error flag. getErrorMessage
 * reads those flags and stay clears them, so a screen can report a bad entry and then reset it.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.picker.NumberPicker;
import jp.torlalor.sp.diary_free.R;

public class TimeSelect
{
	/**
	 * Hour picker, limited to 0–23 by the constructor; the minute picker below is limited to 0–59.
	 */
	private NumberPicker hourPicker; 
	private NumberPicker minPicker; 
	
	Activity act;
	
	public TimeSelect(Activity activity, int nDefaultHour, int nDefaultMin) {
		
		act = activity;
		
            // findViewById searches the activity's current content view, so this constructor has
            // to run after that view is set.
            LinearLayout mLayout = (LinearLayout) act.findViewById(R.id.com_time);
            
            hourPicker = new NumberPicker(act);
            hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            
            minPicker = new NumberPicker(act);
            minPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            
            hourPicker.setSubject(R.string.com_schedule_hour);
            minPicker.setSubject(R.string.com_schedule_minute);
            
            hourPicker.setMaxLength(2);
            minPicker.setMaxLength(2);
            
            TextView mColon = new TextView(act);
            // Keeps the label's own top and bottom padding and sets 4 px on the left and right,
            // which spaces the colon from both pickers.
            mColon.setPadding(4, mColon.getPaddingTop(), 4, mColon.getPaddingBottom());
            mColon.setTextSize(14);
            mColon.setText(":");
            mColon.setTextColor(act.getResources().getColor(R.color.text_data_set));
            
            // Views are appended in this order, so the container holds hour, colon, minute.
            mLayout.addView(hourPicker);
            mLayout.addView(mColon);
            mLayout.addView(minPicker);
            
            // These ranges also supply the start and end values that makeErrorMessage puts into
            // its text.
            hourPicker.setRange(0, 23);
            minPicker.setRange(0, 59);
            
            hourPicker.setCurrent(nDefaultHour);
            minPicker.setCurrent(nDefaultMin);
    }
	

	
	/**
	 * 時刻を取得する
	 *
	 * @access public
	 * @param Calendar objCal 日付が設定されたカレンダー
	 * @return Long UNIX時刻
	 */	
	
	public Long getTime(Calendar objCal)
	{
		// Writes into the caller's calendar and leaves seconds and milliseconds as they were. A
		// calendar at 10:15:30.250 with pickers at 7 and 5 becomes 07:05:30.250 before its millis
		// are returned.
		objCal.set(Calendar.HOUR_OF_DAY,  hourPicker.getCurrent());
		objCal.set(Calendar.MINUTE, minPicker.getCurrent());
		
		return objCal.getTimeInMillis();
	}
	
	public void setTime(int nHour, int nMinute)
	{
		hourPicker.setCurrent(nHour);
		minPicker.setCurrent(nMinute);
	}
	
	
	/**
	 * Turns off the error flag and drops focus on both pickers together.
	 */
	public void stay()
	{
		hourPicker.setError(false);
		minPicker.setError(false);
		hourPicker.clearFocus();
		minPicker.clearFocus();
		
	}
	
    public String getErrorMessage()
    {
        // The hour picker is checked first, so only one message comes back even when both pickers
        // have errors; null means neither has one.
        if (hourPicker.hasError()) {
            return makeErrorMessage(hourPicker);
        } else if (minPicker.hasError()) {
            return makeErrorMessage(minPicker);
        }
        
        return null;
    }
    
    
	public void setEnabled(boolean bEnable)
	{
		hourPicker.setEnabled(bEnable);
		minPicker.setEnabled(bEnable);
	} 
	

    /**
     * メッセージ生成
     * 
     * @access private
     * @param NumericPickerErrored 数字ピッカー
     * @return string メッセージ
     */
    private String makeErrorMessage(NumberPicker NumericPickerErrored)
    {
        // Fills the seiri_error_input_change format with the picker's subject text and its range
        // ends. For the minute picker these are the com_schedule_minute string, 0 and 59.
        return act.getResources().getString(
                R.string.seiri_error_input_change, 
                act.getResources().getString(NumericPickerErrored.getSubject()), 
                NumericPickerErrored.getStart(), 
                NumericPickerErrored.getEnd()
            );
    }
    
    
    /**
     * Reads the picker's value straight, with no calendar involved.
     */
    public int getHour()
    {
    	return hourPicker.getCurrent();
    }
    
    
    public int getMin()
    {
    	return minPicker.getCurrent();
    }
    
}
