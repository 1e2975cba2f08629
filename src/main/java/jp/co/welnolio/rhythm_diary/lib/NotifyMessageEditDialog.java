/*
 * Dialog fragment that edits the stored message of one of three notifications, selected by a type
 * number kept in the fragment arguments. onCreateView loads that notification's current message
 * into the text field, using "" when none is stored. The complete button normalises the text,
 * saves it through the matching class's setNotificationMessage and re-registers that class's
 * alarm, and every click then dismisses the dialog. Cancelling, or pressing back while the dialog
 * is not cancelable, reports to an optional OnCancelListener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import jp.torlalor.sp.diary_free.R;

// 通知メッセージ編集ダイアログ
public class NotifyMessageEditDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Called when the dialog is cancelled, or when back is pressed while the dialog is not
	 * cancelable.
	 */
	public interface OnCancelListener {
		public void onCancel(NotifyMessageEditDialog dialog);
	}

	private static final int TYPE_SEIRI = 0;
	private static final int TYPE_HAIRAN = 1;
	private static final int TYPE_MATERNITY_MEDICAL = 2;

	public static NotifyMessageEditDialog newSeiriInstance() {
		return newInstance(TYPE_SEIRI);
	}

	public static NotifyMessageEditDialog newHairanInstance() {
		return newInstance(TYPE_HAIRAN);
	}

	public static NotifyMessageEditDialog newMaternityMedicalInstance() {
		return newInstance(TYPE_MATERNITY_MEDICAL);
	}

	/**
	 * The type goes into both the field and the arguments Bundle; the Bundle survives re-creation
	 * of the fragment, while the field of a re-created instance starts at 0, which is TYPE_SEIRI.
	 */
	private static NotifyMessageEditDialog newInstance(int type) {
		NotifyMessageEditDialog frag = new NotifyMessageEditDialog();
		frag.mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}
	
	//! キャンセル通知リスナー.
	private OnCancelListener mCancelListener = null;
	//! ダイアログのタイプ: 生理、排卵、妊娠定期健診
	private int mType;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if(getArguments() != null) {
			// The arguments win over the field, and the field is kept as the fallback when the key
			// is absent.
			mType = getArguments().getInt("type", mType);
		}
		// The window feature is requested before any content is set, as Android requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 背景を透明にする
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));


		view = inflater.inflate(R.layout.dialog_notify_message_edit, null);
		// 入力完了ボタン.
		view.findViewById(R.id.btn_complete).setOnClickListener(this);
		
		String message = "";
		switch(mType) {
		case TYPE_SEIRI:
			// The "" default leaves the field blank when no custom message is stored; a type
			// outside the three cases also leaves it blank.
			message = NotificationSeiri.getNotificationMessage(getActivity(), "");
			break;
			
		case TYPE_HAIRAN:
			message =  NotificationHairan.getNotificationMessage(getActivity(), "");
			break;

		case TYPE_MATERNITY_MEDICAL:
			message = NotificationMaternityMedical.getNotificationMessage(getActivity(), "");
			break;
		}

		((EditText)view.findViewById(R.id.edittext_message)).setText(message);
		
		return view;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);

		// A non-cancelable dialog does not call onCancel for the back key, so this key listener
		// reports the cancel itself and returns true to consume the key.
		if(!isCancelable()){
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int id, KeyEvent event) {
					// Only ACTION_DOWN is handled, so one press reports one cancel; the matching
					// ACTION_UP returns false.
					if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						notifyCancel();
						return true;
					}
					return false;
				}
			});
		}
		return dialog;
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs when a cancelable dialog is cancelled, for example by back or by a touch
        // outside it.
        notifyCancel();
    }

    ///キャンセルリスナーを設定
    public void setOnCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
    }

    ///キャンセルリスナーを通知
    private void notifyCancel() {
        if(mCancelListener != null) {
            mCancelListener.onCancel(this);
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_complete) {
			onClick_btnComplete();
		}
		// dismiss follows every click, after any save, so the dialog always closes.
		dismiss();
	}

	// 通知メッセージ変更イベント.
	protected void onClick_btnComplete() {
		String message = ((EditText)getView().findViewById(R.id.edittext_message)).getText().toString();
		
		// 先頭の全角スペース→半角スペース
		char[] charArray = message.toCharArray();
		// Only leading full-width spaces are converted; the loop stops at the first character that
		// is neither kind of space.
		for(int i = 0; i < charArray.length; i++) {
			if(charArray[i] == '　') {
				charArray[i] = ' ';
			}
			else if(charArray[i] != ' ') {
				break; // 半角スペース以外が見つかったら以降の処理はやらない.
			}
		}
		String trimmed = (new String(charArray)).trim();
		if(trimmed.isEmpty()) {
			message = trimmed; // 空白のみの場合は空文字にする.
		}
		
		// A type outside the three cases saves nothing and re-registers nothing.
		switch(mType) {
		case TYPE_SEIRI:
			// 設定更新&通知の再登録を行う.
			NotificationSeiri.setNotificationMessage(getActivity(), message);
			// The message is saved before re-registering so that the new intent carries it.
			NotificationSeiri.registAlarmNotification(getActivity());
			break;
			
		case TYPE_HAIRAN:
			// 設定更新&通知の再登録を行う.
			NotificationHairan.setNotificationMessage(getActivity(), message);
			NotificationHairan.registAlarmNotification(getActivity());
			break;
			
		case TYPE_MATERNITY_MEDICAL:
			// 設定更新&通知の再登録を行う.
			NotificationMaternityMedical.setNotificationMessage(getActivity(), message);
			NotificationMaternityMedical.registAlarmNotification(getActivity());
			break;
			
		}
	}
}
