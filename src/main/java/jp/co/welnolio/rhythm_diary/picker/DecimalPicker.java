package jp.co.welnolio.rhythm_diary.picker;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 小数選択ピッカー({@link NumberPicker}の小数版)<br>
 * [+]ボタン・入力欄・[-]ボタンを縦に並べる(入力欄は子の1番目)。[+][-]は小数点以下depth桁の最小単位で増減する。<br>
 * 入力欄の値は{@link #enableMessage()}で確定し、範囲外・数値以外ならエラーとして保持する。
 */
public class DecimalPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	private final Button mIncrement;
	private final EditText mText;
	private final Button mDecrement;

	private float mStart = 0f;
	private float mEnd = 0f;
	private float mCurrent = 0f;
	private int mDepth;
	private int mSubject = 0;
	private boolean mError = false;

	public DecimalPicker(Context context, AttributeSet attrs, int decimalDepth) {
		super(context, attrs);
		mDepth = decimalDepth;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mIncrement = new Button(context);
		mIncrement.setText("+");
		mIncrement.setOnClickListener(this);

		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine(true);
		mText.setEms(4);
		mText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mText.setOnFocusChangeListener(this);
		mText.setOnEditorActionListener(this);

		mDecrement = new Button(context);
		mDecrement.setText("-");
		mDecrement.setOnClickListener(this);

		addView(mIncrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mDecrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
		return mText.getText().toString();
	}

	/** 現在値を小数点以下depth桁で表した文字列 */
	public String formatNumber() {
		return String.format(Locale.US, "%." + mDepth + "f", mCurrent);
	}

	public void setMaxLength(int length) {
		mText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public void setSubject(int resId) {
		mSubject = resId;
	}

	public int getSubject() {
		return mSubject;
	}

	public void setError(boolean error) {
		mError = error;
	}

	public boolean hasError() {
		return mError;
	}

	/** 入力中の値を確定し、不正な値ならエラーを立てる(保存前に呼ぶ) */
	public void enableMessage() {
		commitText(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrement.setEnabled(enabled);
		mText.setEnabled(enabled);
		mDecrement.setEnabled(enabled);
	}

	@Override
	public void clearFocus() {
		commitText(false);
		super.clearFocus();
	}

	public void onClick(View v) {
		commitText(false);
		float step = (float) Math.pow(10, -mDepth);
		if (v == mIncrement) {
			setCurrent(Math.min(mCurrent + step, mEnd));
		} else if (v == mDecrement) {
			setCurrent(Math.max(mCurrent - step, mStart));
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			commitText(false);
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		commitText(false);
		return false;
	}

	/**
	 * 入力欄の文字列を値として確定する。範囲内の数値なら現在値にし、
	 * そうでなければ表示を現在値に戻す(withMessageならエラーを立てる)。
	 */
	private void commitText(boolean withMessage) {
		String text = mText.getText().toString();
		if (text.equals(formatNumber())) {
			return;
		}
		try {
			float value = Float.parseFloat(text.trim());
			if (mStart <= value && value <= mEnd) {
				setCurrent(value);
				return;
			}
		} catch (NumberFormatException e) {
			// 数値以外はエラー
		}
		if (withMessage) {
			mError = true;
		}
		updateView();
	}

	private float round(float value) {
		return new BigDecimal(Float.toString(value)).setScale(mDepth, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private void updateView() {
		mText.setText(formatNumber());
	}
}
