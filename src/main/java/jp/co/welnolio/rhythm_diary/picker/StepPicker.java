/*
 * Lays out a + button, a text field and a - button in a column and turns typed text into the
 * subclass's value. Focus loss, a button press, the done key and clearFocus all commit through
 * commitText, which asks the subclass to parse and range-check the text. Rejected text is replaced
 * by the current value and, when asked, sets an error flag that stays set until setError clears
 * it. Subclasses supply the display text, the parsing and the stepping.
 */
package jp.co.welnolio.rhythm_diary.picker;

import android.content.Context;
import android.text.InputFilter;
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
 * {@link NumberPicker}と{@link DecimalPicker}の共通部分<br>
 * [+]ボタン・入力欄・[-]ボタンを縦に並べる(入力欄は子の1番目)。<br>
 * 入力欄に打たれた値はフォーカスを外した時・[+][-]・完了キーで確定し、範囲外・数値以外なら表示を現在値に戻す。
 */
public abstract class StepPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	private final Button mIncrement;
	private final EditText mText;
	private final Button mDecrement;

	private final boolean mErrorOnEdit;
	private int mSubject = 0;
	private boolean mError = false;

	/**
	 * @param errorOnEdit 入力欄の確定で不正な値ならエラーを立てる
	 */
	StepPicker(Context context, AttributeSet attrs, int inputType, int ems, boolean errorOnEdit) {
		// Subclass constructors call updateView themselves, after their own fields are set,
		// because currentText reads those fields.
		super(context, attrs);
		mErrorOnEdit = errorOnEdit;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mIncrement = new Button(context);
		mIncrement.setText("+");
		mIncrement.setOnClickListener(this);

		mText = new EditText(context);
		mText.setInputType(inputType);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine(true);
		mText.setEms(ems);
		mText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mText.setOnFocusChangeListener(this);
		mText.setOnEditorActionListener(this);

		mDecrement = new Button(context);
		mDecrement.setText("-");
		mDecrement.setOnClickListener(this);

		addView(mIncrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mDecrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** 現在値の表示文字列 */
	abstract String currentText();

	/** 入力された文字列が範囲内の数値なら現在値にしてtrue(数値でなければNumberFormatException) */
	abstract boolean commitValue(String text);

	/** [+]なら増やし、[-]なら減らす */
	abstract void step(boolean up);

	public void setMaxLength(int length) {
		// Replaces any filters that were set before with a single length limit.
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
		// The text is committed first so that typed text is applied before focus goes.
		commitText(mErrorOnEdit);
		super.clearFocus();
	}

	public void onClick(View v) {
		// Committing first makes the step start from the typed value when that value is valid.
		commitText(mErrorOnEdit);
		step(v == mIncrement);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			commitText(mErrorOnEdit);
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		commitText(mErrorOnEdit);
		// Returning false lets the default handling of the done action run after the commit.
		return false;
	}

	/** 入力欄の文字列を値として確定する。不正な値なら表示を現在値に戻す(withErrorならエラーを立てる) */
	void commitText(boolean withError) {
		String text = mText.getText().toString();
		// Text equal to the shown value, such as a formatted "05", is not parsed, so it can
		// neither change the value nor raise an error.
		if (text.equals(currentText())) {
			return;
		}
		try {
			if (commitValue(text.trim())) {
				return;
			}
		} catch (NumberFormatException e) {
			// 数値以外はエラー
		}
		// A later valid commit does not clear this flag; only setError does.
		if (withError) {
			mError = true;
		}
		updateView();
	}

	/** 入力欄の文字列 */
	String getText() {
		return mText.getText().toString();
	}

	void updateView() {
		mText.setText(currentText());
	}
}
