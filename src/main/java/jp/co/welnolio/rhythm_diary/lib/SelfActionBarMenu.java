/*
 * Action-bar variant of SelfMenu that shows the menu as a popup in the top-right corner, level
 * with the top edge of drawer_layout. SelfMenu drives the popup: it calls initWindow to set size,
 * focus and animation, createMenuView to build the rows, and open to place the popup. Each row
 * carries its MenuItem as a tag and sends clicks to this menu as its OnClickListener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.torlalor.sp.diary_free.R;

/**
 * アクションバーのメニューボタンを押した時に表示するカスタムメニューです。
 * SelfMenu から派生し、より fragment の下にメニューが表示されます。
 * 
 */
public class SelfActionBarMenu extends SelfMenu {

    /**
     * @param activity アクティビティです。
     * @param menu_id メニューのリソースです。
     */
    public SelfActionBarMenu(Activity activity, int menu_id) {
        super(activity, menu_id);
    }

    /**
     * drawer_layout の右上に表示します。
     */
    @Override
    protected void open(PopupWindow pop) {
        // drawer_layout の上端の位置に合わせて表示する
        View drawer_layout = mActivity.findViewById(R.id.drawer_layout);
        // Without a drawer_layout in the activity, the popup is never shown.
        if (drawer_layout != null) {
            int[] location = new int[2];
            drawer_layout.getLocationInWindow(location);
            // x = -10 moves the popup 10 px from the right edge of the window, and y = location[1]
            // is drawer_layout's top in window coordinates, so the popup sits just under whatever
            // is above the drawer.
            pop.showAtLocation(drawer_layout, Gravity.RIGHT | Gravity.TOP, -10, location[1]);
        }
    }

    /**
     * Window オブジェクトの設定を行います。
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void initWindow(PopupWindow pop) {
        pop.setAnimationStyle(R.style.AnimationPopup);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key and touch input while it is open.
        pop.setFocusable(true);

        BitmapDrawable drawable = new BitmapDrawable();
        // The popup gets an empty BitmapDrawable as its background rather than none.
        pop.setBackgroundDrawable(drawable);
    }

    /**
     * 表示部を作成します。
     */
    @Override
    protected View createMenuView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.selfmenu_actionbar, null, true);

        ViewGroup menu_layout = (ViewGroup) layout.findViewById(R.id.selfmenu_actionbar_layout);
        float density = mActivity.getResources().getDisplayMetrics().density;

        new MaternityManager(mActivity);

        // メニューの項目を追加します。
        for (int i = 0; i < size(); i++) {
            final MenuItem mi = this.getItem(i);
            // 項目の表示部を作成します。
            View item_layout = inflater.inflate(R.layout.selfmenu_actionbar_item, null, true);
            final TextView item_title = (TextView) item_layout.findViewById(R.id.item_text);
            // Line breaks in a title become spaces, so each item stays on one line.
            String title = mi.getTitle().toString().replace("\n", " ");
            item_title.setText(title);
            item_layout.setClickable(true);
            // The tag lets the click handler work out which MenuItem the tapped row stands for.
            item_layout.setTag(mi);
            item_layout.setOnClickListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // Every row after the first is pulled up by one dp, rounded down to whole pixels:
                // density 2.0 gives -2 px. Neighbouring rows therefore overlap by that amount.
                params.setMargins(0, -((int) (1f * density)), 0, 0);
            }

            menu_layout.addView(item_layout, params);
        }

        return layout;
    }
}
