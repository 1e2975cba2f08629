/*
 * Dialog fragment that lets the user type a number and reports it, after rounding to an integer
 * and checking it against a range, to an OnNumberSetListener. Title, range and value set before
 * the views exist are kept in fields and applied in onCreateView, and the range and value are
 * applied again in onActivityCreated. OK shows an error and keeps the dialog open for empty,
 * unparsable or out-of-range input; otherwise it calls the listener and dismisses. The cancel
 * button and a framework cancel both go to onClick_btnCancel, which calls the optional cancel
 * listener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.torlalor.sp.diary_free.R;

/// 数値入力ダイアログ.
public class NumberPickerDialog extends DialogFragment implements View.OnClickListener  {
    /// 数値決定リスナー
    public interface OnNumberSetListener{
        void onNumberSet(NumberPickerDialog dialog, int number);
    }
    
    /// キャンセルリスナー
    public interface OnCancelListener{
        void onCancel(NumberPickerDialog dialog);
    }

    ///数値決定リスナー
    private OnNumberSetListener mNumberSetListener = null;
    
    /// キャンセルリスナー
    private OnCancelListener mCancelListener = null;
    
    /// コンテキスト
    private Context mContext;
    
    /// 数値入力欄
    protected EditText mNumberPicker;
    
    /// タイトルテキスト view
    private TextView mTitleView = null;
    
    /// 最小値.
    private Integer mMinValue = null;
    
    /// 最大値.
    private Integer mMaxValue = null;
    
    /// 現在値.
    private Integer mCurrentValue = null;
    
    /// タイトル.
    private String mTitle = null;
    
    /// エラーメッセージ.
    private TextView mError = null;

    /// ダイアログを作成する.
    /*!
     @param[in] listener 数値決定リスナー
     @return ダイアログのインスタンス
     */
    public static NumberPickerDialog newInstance(OnNumberSetListener listener) {
    	// The listener given here is called on a valid OK without a null check, so it is expected
    	// to be non-null.
    	NumberPickerDialog dialog = new NumberPickerDialog();
        dialog.setOnNumberSetListener(listener);
        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.dialog_number_picker, null);
    	
		// UI部品取得
		mNumberPicker = (EditText)view.findViewById(R.id.dialog_number_picker_input);
		mTitleView = (TextView)view.findViewById(R.id.text_title);
		mError = (TextView)view.findViewById(R.id.dialog_number_picker_error);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		
		// 外部からセットされている値を設定
		setRange(mMinValue, mMaxValue);
		setValue(mCurrentValue);
		// A null title leaves the text that comes from the layout.
		setTitle(mTitle);
		
		return view;
	}
    
    @Override
	public void onActivityCreated (Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    
    	// The stored range and value are applied again here, so the field shows mCurrentValue as
    	// both text and hint.
    	setRange(mMinValue, mMaxValue);
    	setValue(mCurrentValue);
    	// View.findViewById returns the view itself when its own id matches, so this is
    	// mNumberPicker; the decimal flag lets input such as "12.5" through, which OK then rounds.
    	EditText mEditText = (EditText)mNumberPicker.findViewById(R.id.dialog_number_picker_input);
    	mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    
    /// タイトルを設定する.
    public void setTitle(String title) {
    	// Before onCreateView the title is only kept; onCreateView applies it.
    	if(mTitleView == null) {
    		// 作成されていない場合は保持だけして終了させる.
    		mTitle = title;
    		return;
    	}
    	
    	if(title != null){
    		mTitleView.setText(title);
    	}
    }

    /// 数値を設定する.
    /*!
     @param[in] value 設定する数値
     */
    public void setValue(Integer value) {
    	// Before the views exist the value is only kept; afterwards a null value is stored but
    	// leaves the current text unchanged.
    	if(mNumberPicker == null) {
    		// 数値ピッカーの項目が作られていない場合には変数に保持だけして終了させる.
    		mCurrentValue = value;
    		return;
    	}
    	
    	mCurrentValue = value;
    	if(mCurrentValue != null) {
	    	// The value becomes both the text and the hint, so the hint shows it again if the user
	    	// clears the field.
	    	mNumberPicker.setText(String.valueOf(mCurrentValue), TextView.BufferType.EDITABLE);
	    	mNumberPicker.setHint(String.valueOf(mCurrentValue));
    	}
    }

    /// 選択範囲を設定する.
    /*!
     @param[in] minValue 最小値
     @param[in] maxValue 最大値
     */
    public void setRange(Integer minValue, Integer maxValue) {
    	// The bounds are only stored; onClick_btnOk uses them for the error text and for the
    	// inclusive range check.
    	mMinValue = minValue;
        mMaxValue = maxValue;
    }

    /// 数値決定リスナーを設定する.
    /*!
     @param[in] listener 設定するリスナー
     */
    public void setOnNumberSetListener(OnNumberSetListener listener) {
        this.mNumberSetListener = listener;
    }
    
    ///キャンセルリスナーを設定
    public void setOnCancelListener(OnCancelListener listener) {
        this.mCancelListener = listener;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling by the framework and by the cancel button both reach the same listener.
		onClick_btnCancel();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.btn_ok) {
			onClick_btnOk();
		}
		else if(id == R.id.btn_cancel) {
			// onCancel is called directly because dismiss() does not call onCancel, so the
			// listener is notified exactly once.
			onCancel(null);
			dismiss();
		}
	}

	protected void onClick_btnOk() {
		if(mError != null){
			// The error text is filled in with the current min and max and then hidden until one
			// of the checks below fails.
			String errorMessage = getActivity().getString(R.string.dialog_number_picker_error, mMinValue, mMaxValue);
			mError.setText(errorMessage);
		}
		mError.setVisibility(View.INVISIBLE);
		
		int result;
		
		// 文字列の取得
		String editNumber = mNumberPicker.getText().toString();
		// An empty field counts as invalid and keeps the dialog open.
		if(TextUtils.isEmpty(editNumber)) {
			// 空ならエラーメッセージを表示して終了.
			mError.setVisibility(View.VISIBLE);
			return;
		}
		
		// 数値への変換.
		float value;
		try{
			value = Float.parseFloat(editNumber);
			// Math.round rounds halves upward: "12.5" gives 13 and "-0.5" gives 0, while "abc"
			// throws and shows the error; mMinValue and mMaxValue must be set by now because the
			// range check unboxes them.
			result = Math.round(value);
		}
		catch(NumberFormatException e) {
			mError.setVisibility(View.VISIBLE);
			return;
		}
		
		// 範囲チェック.
		if(!(mMinValue <= result && result <= mMaxValue)) {
			// エラー表示して終了.
			mError.setVisibility(View.VISIBLE);
			return;
		}
		
		// Only input within the inclusive range gets here; with a range of 1..99, "99.4" rounds to
		// 99 and is accepted, while "99.6" rounds to 100 and is rejected above.
		mNumberSetListener.onNumberSet(this, result);
		dismiss(); // ダイアログを閉じる.
	}

	protected void onClick_btnCancel() {
		// The cancel listener is optional, so with none set a cancel only closes the dialog.
		if(mCancelListener != null) {
			mCancelListener.onCancel(this);
		}
	}
}
