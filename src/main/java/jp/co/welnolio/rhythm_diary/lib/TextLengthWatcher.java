package jp.co.welnolio.rhythm_diary.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * テキスト入力補助: keeps the text of an EditText within MAX_LENGTH characters, whether it was
 * typed, pasted or set. It registers itself on the EditText it is made with.
 */
public class TextLengthWatcher implements TextWatcher {

	/** Longest text a memo or schedule takes. */
	public static final int MAX_LENGTH = 500;

	private final EditText mEditText;

	public TextLengthWatcher(EditText editText) {
		mEditText = editText;
		mEditText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The delete calls this method again, with the text then within the limit.
		if (s.length() > MAX_LENGTH) {
			s.delete(MAX_LENGTH, s.length());
		}
	}
}
