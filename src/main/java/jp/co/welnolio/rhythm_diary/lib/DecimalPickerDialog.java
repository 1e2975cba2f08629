/*
 * Dialog that takes a typed decimal number, checks it against a stored range and hands it to a
 * listener. The value and range may be set before the view exists; onCreateView applies them again
 * once the base class's input field and the error label exist. On OK the text is parsed with the
 * Japanese number format. An entry that is empty, can't be parsed or lies out of range shows the
 * error label and keeps the dialog open.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import jp.torlalor.sp.diary_free.R;

public class DecimalPickerDialog extends NumberPickerDialog implements View.OnClickListener {

	public interface OnNumberSetListener {
		void onNumberSet(DecimalPickerDialog dialog, float number);
	}

	private OnNumberSetListener mNumberSetListener = null;

	private Float mMinValue = null;
	private Float mMaxValue = null;

	private String mCurrentValue = null;
	private int mDepth;

	private TextView mError = null;

	private DecimalFormat mNumberFormat = (DecimalFormat)DecimalFormat.getNumberInstance(Locale.JAPAN);

	public static DecimalPickerDialog newInstance(OnNumberSetListener listener) {
		DecimalPickerDialog dialog = new DecimalPickerDialog();
		dialog.setOnNumberSetListener(listener);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		mError = (TextView)view.findViewById(R.id.dialog_number_picker_error);

		setRange(mMinValue, mMaxValue, mDepth);
		setValue(mCurrentValue);

		return view;
	}

	/**
	 * Sets the current value to the picker.
	 *
	 * @param value
	 *            The current value
	 */
	public void setValue(String value) {
		// Before the view exists only the value is kept; onCreateView calls this again to put it
		// into the field.
		if (mNumberPicker == null) {
			mCurrentValue = value;
		} else {
			mCurrentValue = value;
			if (mCurrentValue != null) {
				mNumberPicker.setText(mCurrentValue, TextView.BufferType.EDITABLE);
				mNumberPicker.setHint(String.valueOf(mCurrentValue));
			}
		}
	}

	/**
	 * Only stores the limits; they are read when OK is pressed, so they must be set before the
	 * user confirms.
	 */
	public void setRange(Float minValue, Float maxValue, int depth) {
		mDepth = depth;
		mMinValue = minValue;
		mMaxValue = maxValue;

	}

	public void setOnNumberSetListener(OnNumberSetListener listener) {
		mNumberSetListener = listener;
	}

	@Override
	protected void onClick_btnOk() {
		if (mError != null) {
			// The message shows the limits rounded to whole numbers, so a range of 0.5 to 9.6
			// reads as 1 to 10.
			String text = getActivity().getString(R.string.dialog_number_picker_error, Math.round(mMinValue), Math.round(mMaxValue));

			mError.setText(text);
		}

		mError.setVisibility(View.INVISIBLE);

		String value = mNumberPicker.getText().toString();
		if (TextUtils.isEmpty(value)) {
			mError.setVisibility(View.VISIBLE);
			return;
		}

		float number;
		try {
			// The Japanese format uses '.' for decimals and ',' for grouping, so "1,234.5" parses
			// to 1234.5.
			number = mNumberFormat.parse(value).floatValue();
		} catch (ParseException e) {
			mError.setVisibility(View.VISIBLE);
			return;
		}

		// Both limits are inclusive: with 0 to 10, the value 10 is accepted and 10.1 is refused.
		if (mMinValue > number || number > mMaxValue) {
			mError.setVisibility(View.VISIBLE);
			return;
		}

		// The listener receives the number before the dialog is dismissed.
		mNumberSetListener.onNumberSet(this, number);
		dismiss();
	}
}
