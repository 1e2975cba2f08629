/*
 * Base fragment for schedule screens that lets the user pick, show or clear an icon for an entry.
 * showIcon opens an IconSelectDialog, and its selection comes back through mIconSelectListener to
 * one of the setIcon overloads. Each overload shows the GIF at ICON_SIZE, hides the not-set text,
 * and records the choice either as an index in id_icon or as a file path in mPathIcon, clearing
 * the other. removeIcon clears both and shows the not-set text again. Every icon method looks up
 * views in mLayout, so it must already hold a layout with img_select_icon and img_not_set.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.R;

public class ScheduleFragment extends BaseFragment {
    /**
     * Callbacks for a parent fragment to implement; onAttach takes such a parent as mListener.
     */
    public interface OnScheduleListener {
        public void onDelete();

        public void onRegist();

        public void onSetView();
    }

    protected OnScheduleListener mListener;
    protected Dialog iconDialog; // アイコン選択ダイアログ
    protected int id_category; //参照するカテゴリーのID
    protected Long id_icon; //参照するアイコンのID
    protected String mPathIcon; // 絵文字のファイルパス
    protected View mLayout; // Viewオブジェクト

    protected int ICON_SIZE = 80; // アイコンの大きさ
    protected int default_history_cnt = 1; //カテゴリーの登録回数の初期値

    /**
     * Callbacks from activities that use this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //親フラグメントが OnScheduleListener を実装していれば、そのフラグメントを呼び出し元として設定する
        if (getParentFragment() instanceof OnScheduleListener) {
            // Only the parent fragment is checked, not the activity. When it does not implement
            // the interface, mListener keeps its earlier value, which is null on a fresh instance.
            mListener = (OnScheduleListener) getParentFragment();
        }
    }

    /**
     * 画像を設定します。
     * @param index
     */
    public void setIcon(int index) {
        GifView img_select_icon = (GifView)mLayout.findViewById(R.id.img_select_icon);
        img_select_icon.setGif(index);
        img_select_icon.play();
        img_select_icon.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = img_select_icon.getLayoutParams();

        // ICON_SIZE goes straight into LayoutParams, which are in pixels, so 80 means 80 px on
        // every screen density.
        params.height = ICON_SIZE;
        params.width = ICON_SIZE;
        img_select_icon.setLayoutParams(params);
        ((TextView)mLayout.findViewById(R.id.img_not_set)).setVisibility(View.INVISIBLE);

        // The index and the path exclude each other: index 5 gives id_icon 5L and mPathIcon null.
        id_icon = Long.valueOf(index);
        mPathIcon = null;
    }

    /**
     * Same display steps as the index overload, but the GIF comes from a file path; the path is
     * kept and id_icon is cleared.
     */
    public void setIcon(String file) {
        GifView img_select_icon = (GifView)mLayout.findViewById(R.id.img_select_icon);
        img_select_icon.setGif(file);
        img_select_icon.play();
        img_select_icon.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = img_select_icon.getLayoutParams();

        params.height = ICON_SIZE;
        params.width = ICON_SIZE;
        img_select_icon.setLayoutParams(params);
        ((TextView)mLayout.findViewById(R.id.img_not_set)).setVisibility(View.INVISIBLE);

        mPathIcon = file;
        id_icon = null;
    }

    /**
     * アイコンを削除します。
     */
    protected void removeIcon() {
        // Both fields null means no icon is chosen. INVISIBLE hides the GIF but still keeps its
        // space in the layout.
        id_icon = null;
        mPathIcon = null;

        //アイコンを非表示にします。
        TextView img_not_set = (TextView)mLayout.findViewById(R.id.img_not_set);
        img_not_set.setVisibility(View.VISIBLE);

        GifView img_select_icon = (GifView)mLayout.findViewById(R.id.img_select_icon);
        img_select_icon.setVisibility(View.INVISIBLE);
    }

    /**
     * アイコンダイアログを表示します。
     */
    protected void showIcon() {
        // A new dialog is built on each call.
        IconSelectDialog dialog = new IconSelectDialog(getActivity());

        dialog.setOnIconSelectListener(mIconSelectListener);

        dialog.show();
    }

    /**
     * アイコン選択のイベントリスナーです。
     * IconSelectDialogで起こったイベントを処理します。
     */
    private IconSelectDialog.OnIconSelectListener mIconSelectListener = new IconSelectDialog.OnIconSelectListener() {

        // Each overload forwards to the matching setIcon, so a pick in the dialog updates both the
        // view and the stored choice.
        @Override
        public void OnIconSelected(int index) {
            setIcon(index);

        }

        @Override
        public void OnIconSelected(String file) {
            setIcon(file);

        }
    };
}
