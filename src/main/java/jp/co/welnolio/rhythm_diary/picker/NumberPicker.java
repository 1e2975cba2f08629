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

/**
 * 数値選択ピッカー<br>
 * [+]ボタン・入力欄・[-]ボタンを縦に並べる(入力欄は子の1番目)。<br>
 * 入力欄に打たれた値はフォーカスを外した時に確定し、範囲外・数値以外ならエラーとして保持する。
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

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

	private final Button mIncrement;
	private final EditText mText;
	private final Button mDecrement;

	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	private int mSubject = 0;
	private boolean mError = false;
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
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mIncrement = new Button(context);
		mIncrement.setText("+");
		mIncrement.setOnClickListener(this);

		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine(true);
		mText.setEms(wide != 0 ? 4 : 2);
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

	public void setMaxLength(int length) {
		mText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	/** エラーメッセージに使う項目名 */
	public void setSubject(int resId) {
		mSubject = resId;
	}

	public int getSubject() {
		return mSubject;
	}

	public void setError(boolean error) {
		mError = error;
	}

	/** 入力された値が範囲外か数値でなかったか */
	public boolean hasError() {
		return mError;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrement.setEnabled(enabled);
		mText.setEnabled(enabled);
		mDecrement.setEnabled(enabled);
	}

	/** 入力中の値を確定してからフォーカスを外す */
	@Override
	public void clearFocus() {
		commitText();
		super.clearFocus();
	}

	public void onClick(View v) {
		commitText();
		if (v == mIncrement) {
			changeCurrent(mCurrent >= mEnd ? mStart : mCurrent + 1);
		} else if (v == mDecrement) {
			changeCurrent(mCurrent <= mStart ? mEnd : mCurrent - 1);
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			commitText();
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		commitText();
		return false;
	}

	private void changeCurrent(int current) {
		int old = mCurrent;
		mCurrent = current;
		updateView();
		if (mListener != null && old != current) {
			mListener.onChanged(this, old, current);
		}
	}

	/** 入力欄の文字列を値として確定する。不正な値はエラーにして表示を元に戻す */
	private void commitText() {
		String text = mText.getText().toString();
		if (text.equals(format(mCurrent))) {
			return;
		}
		try {
			int value = Integer.parseInt(text.trim());
			if (mStart <= value && value <= mEnd) {
				changeCurrent(value);
				return;
			}
		} catch (NumberFormatException e) {
			// 数値以外はエラー
		}
		mError = true;
		updateView();
	}

	private String format(int value) {
		return mFormatter != null ? mFormatter.toString(value) : String.valueOf(value);
	}

	private void updateView() {
		mText.setText(format(mCurrent));
	}
}
