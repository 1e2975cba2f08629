/*
 * Builds a menu from a menu resource and shows its items in a PopupWindow whose contents a
 * subclass supplies. open() makes a new window, has the subclass set it up, fills it from
 * createMenuView() and has the subclass show it. A click on an item view closes that window and
 * hands the item to the activity's onOptionsItemSelected.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

/**
 * メニューリソースの項目を PopupWindow で表示する独自メニューの基底クラスです。
 * 項目が押されると Activity の onOptionsItemSelected に渡します。
 */
public abstract class SelfMenu implements View.OnClickListener {

    protected Activity mActivity;
    private Menu mMenu;
    private PopupWindow mWindow;

    /**
     * @param activity アクティビティです。
     * @param menuRes メニューのリソースです。
     */
    public SelfMenu(Activity activity, int menuRes) {
        mActivity = activity;
        // The PopupMenu is never shown; it only provides an empty Menu that the activity's
        // inflater can fill.
        mMenu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.getMenuInflater().inflate(menuRes, mMenu);
    }

    public int size() {
        return mMenu.size();
    }

    public MenuItem getItem(int index) {
        return mMenu.getItem(index);
    }

    /**
     * メニューを表示します。
     */
    public void open() {
        mWindow = new PopupWindow(mActivity);
        initWindow(mWindow);
        mWindow.setContentView(createMenuView());
        open(mWindow);
    }

    /** PopupWindow を表示します。 */
    protected abstract void open(PopupWindow pop);

    /** PopupWindow の設定を行います。 */
    protected abstract void initWindow(PopupWindow pop);

    /** 表示部を作成します。 */
    protected abstract View createMenuView();

    /**
     * 項目が押された時、メニューを閉じて Activity に項目を渡します。
     */
    @Override
    public void onClick(View v) {
        // Each clickable view made by createMenuView() must carry its MenuItem as its tag and this
        // object as its click listener.
        MenuItem item = (MenuItem) v.getTag();
        if (mWindow != null) {
            mWindow.dismiss();
        }
        mActivity.onOptionsItemSelected(item);
    }
}
