/*
 * Holds an int in an inclusive range behind StepPicker's buttons and text field, shown plain or
 * through a Formatter. The buttons wrap around at the ends. Steps and accepted typed values go
 * through changeCurrent, which calls the listener only on a real change; setCurrent and setRange
 * just redraw.
 */
package jp.co.welnolio.rhythm_diary.picker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 数値選択ピッカー<br>
 * [+]ボタン・入力欄・[-]ボタンを縦に並べる(入力欄は子の1番目)。[+][-]は範囲の端で反対の端に回る。<br>
 * 入力欄に打たれた値はフォーカスを外した時に確定し、範囲外・数値以外ならエラーとして保持する。
 */
public class NumberPicker extends StepPicker {

	/** 値変更リスナー */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	/** 表示用フォーマッタ */
	public interface Formatter {
		String toString(int value);
	}

	/** 2桁(0埋め)表示 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			return String.format("%02d", value);
		}
	};

	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private Formatter mFormatter = null;
	private OnChangedListener mListener = null;

	public NumberPicker(Context context) {
		this(context, null, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param wide 0以外なら入力欄を広くする(年・周期など)
	 */
	public NumberPicker(Context context, AttributeSet attrs, int wide) {
		// errorOnEdit is true, so each rejected commit of typed text flags an error.
		super(context, attrs, InputType.TYPE_CLASS_NUMBER, wide != 0 ? 4 : 2, true);
		updateView();
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	/** 選択範囲(両端を含む) */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
		updateView();
	}

	public int getStart() {
		return mStart;
	}

	public int getEnd() {
		return mEnd;
	}

	public int getCurrent() {
		return mCurrent;
	}

	/** 値を設定する(リスナーは呼ばない) */
	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	@Override
	void step(boolean up) {
		if (up) {
			// With range 1 to 12, up from 12 gives 1 and down from 1 gives 12.
			changeCurrent(mCurrent >= mEnd ? mStart : mCurrent + 1);
		} else {
			changeCurrent(mCurrent <= mStart ? mEnd : mCurrent - 1);
		}
	}

	@Override
	boolean commitValue(String text) {
		int value = Integer.parseInt(text);
		if (mStart <= value && value <= mEnd) {
			changeCurrent(value);
			return true;
		}
		return false;
	}

	private void changeCurrent(int current) {
		int old = mCurrent;
		mCurrent = current;
		updateView();
		// A step or commit that lands on the same value does not call the listener.
		if (mListener != null && old != current) {
			mListener.onChanged(this, old, current);
		}
	}

	@Override
	String currentText() {
		// commitText compares the field with this text. With TWO_DIGIT_FORMATTER, 5 shows as "05";
		// typing "5" parses to the same value, so no listener is called and the field is redrawn
		// as "05".
		return mFormatter != null ? mFormatter.toString(mCurrent) : String.valueOf(mCurrent);
	}
}
