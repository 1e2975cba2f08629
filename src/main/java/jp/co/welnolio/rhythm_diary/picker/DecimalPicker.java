/*
 * Holds a float in an inclusive range, rounded to depth decimals, behind StepPicker's buttons and
 * text field. The buttons move the value by one unit of the last decimal and stop at the ends.
 * Typed text becomes the value only when it is in range.
 */
package jp.co.welnolio.rhythm_diary.picker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 小数選択ピッカー({@link NumberPicker}の小数版)<br>
 * [+]ボタン・入力欄・[-]ボタンを縦に並べる(入力欄は子の1番目)。[+][-]は小数点以下depth桁の最小単位で増減する。<br>
 * 入力欄の値は{@link #enableMessage()}で確定し、範囲外・数値以外ならエラーとして保持する。
 */
public class DecimalPicker extends StepPicker {

	private float mStart = 0f;
	private float mEnd = 0f;
	private float mCurrent = 0f;
	private int mDepth;

	public DecimalPicker(Context context, AttributeSet attrs, int decimalDepth) {
		// errorOnEdit is false, so focus loss, the buttons and the done key restore bad text
		// without flagging it; only enableMessage raises the error.
		super(context, attrs, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 4, false);
		mDepth = decimalDepth;
		updateView();
	}

	/** 選択範囲(両端を含む)と小数点以下の桁数 */
	public void setRange(float start, float end, int depth) {
		mStart = start;
		mEnd = end;
		setDepth(depth);
	}

	public void setDepth(int depth) {
		mDepth = depth;
		updateView();
	}

	public float getStart() {
		return mStart;
	}

	public float getEnd() {
		return mEnd;
	}

	public float getCurrent() {
		return mCurrent;
	}

	public void setCurrent(float current) {
		mCurrent = round(current);
		updateView();
	}

	/** 保存用の文字列(入力欄の値) */
	public String getCurrentString() {
		return getText();
	}

	/** 現在値を小数点以下depth桁で表した文字列 */
	public String formatNumber() {
		return String.format(Locale.US, "%." + mDepth + "f", mCurrent);
	}

	/** 入力中の値を確定し、不正な値ならエラーを立てる(保存前に呼ぶ) */
	public void enableMessage() {
		commitText(true);
	}

	@Override
	void step(boolean up) {
		// With depth 1 the step is 0.1, so 36.5 goes up to 36.6. setCurrent then rounds the float
		// sum back to depth decimals.
		float step = (float) Math.pow(10, -mDepth);
		setCurrent(up ? Math.min(mCurrent + step, mEnd) : Math.max(mCurrent - step, mStart));
	}

	@Override
	boolean commitValue(String text) {
		float value = Float.parseFloat(text);
		if (mStart <= value && value <= mEnd) {
			setCurrent(value);
			return true;
		}
		return false;
	}

	@Override
	String currentText() {
		return formatNumber();
	}

	private float round(float value) {
		// Going through Float.toString uses the short decimal form, so 1.15f at depth 1 rounds
		// half up to 1.2 and not down by its binary value.
		return new BigDecimal(Float.toString(value)).setScale(mDepth, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
