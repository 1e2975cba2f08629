package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import jp.torlalor.sp.diary_free.R;

/**
 * Builds the app's dialogs. The dialogs are returned unshown, so callers can change the buttons.
 */
public final class DialogManager {

	private DialogManager() {
	}

	/** Alert with a title, a message and an OK button. */
	public static AlertDialog create(Context context, int titleRes, int msgRes) {
		return create(context, titleRes, context.getString(msgRes));
	}

	public static AlertDialog create(Context context, int titleRes, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleRes);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.com_ok, null);
		return builder.create();
	}

	/** Dialog in the app's confirm style showing the given layout. */
	public static Dialog customize(Context context, int layoutRes) {
		Dialog dialog = new Dialog(context, R.style.Theme_ConfirmDialog);
		dialog.setContentView(layoutRes);
		return dialog;
	}
}
