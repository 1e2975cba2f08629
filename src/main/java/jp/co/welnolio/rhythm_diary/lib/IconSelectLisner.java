/*
 * A click handler that treats the clicked view's id as an icon resource id and reports it to both
 * the current-icon callback and the icon-history callback.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.view.View;

/**
 * アイコン選択用リスナー.
 */
public class IconSelectLisner implements View.OnClickListener {
	/**
	 * リスナー.
	 */
	OnIconSelectListener listener;

	/**
	 * コンストラクタ.
	 */
	public IconSelectLisner(OnIconSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * クリック処理.
	 */
	@Override
	public void onClick(View view) {
		// Views must carry the icon's resource id as their own id for the right icon to be chosen.
		int resId = view.getId();

		listener.setIcon(resId);
        listener.setIconHistory(resId);

	}

	/**
	 * アイコン選択リスナー.
	 */
	public interface OnIconSelectListener {
		void setIcon(int resId);
        void setIconHistory(int resId);
	}
}
