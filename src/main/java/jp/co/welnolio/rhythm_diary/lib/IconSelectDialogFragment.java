/*
 * Hosts an IconSelectDialog inside a DialogFragment and tracks whether it is showing. The listener
 * must be set before the dialog is created, since onCreateDialog hands it over only then. mIsShow
 * turns true there and turns false again in onDismiss.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * アイコン選択ダイアログ.
 */
public class IconSelectDialogFragment extends DialogFragment {
    /**
     * ダイアログ表示フラグ.
     */
    private boolean mIsShow;

    /**
     * リスナー.
     */
    private IconSelectDialog.OnIconSelectListener mListener;

    /**
     * コンストラクタ.
     */
    public IconSelectDialogFragment() {
        super();
        mIsShow = false;
        mListener = null;
    }

    /**
     * ダイアログを作成して返す.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() supplies the context, so this runs only while the fragment is attached.
        IconSelectDialog dialog = new IconSelectDialog(getActivity());
        dialog.setOnIconSelectListener(mListener);

        mIsShow = true;

        return dialog;
    }

    /**
     * ダイアログを閉じる時.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        mIsShow = false;
    }

    /**
     * リスナー設定.
     */
    public void setOnIconSelectListener(IconSelectDialog.OnIconSelectListener listener) {
        mListener = listener;
    }

    /**
     * ダイアログ表示フラグ取得.
     */
    public boolean isShowDialog() {
        return mIsShow;
    }
}
