/*
 * Horizontal tab bar that lays out SelfTabBarItem children with divider lines between them and
 * keeps exactly one tab selected. addView records each tab, attaches the shared click listener,
 * and inserts a tab_line view before every child after the first. On each layout the dividers are
 * resized to half the bar's height. On the first layout, if no selection has happened yet, the
 * pending tab (or else the first tab) is selected. setTabSelected stores its argument as pending
 * until the first layout has run; after that it selects at once through the same listener a tap
 * uses.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.torlalor.sp.diary_free.R;

public class SelfTabBar extends LinearLayout {

    private final LayoutInflater mInflater;

    private final ArrayList<SelfTabBarItem> mTabBarItems;
    private final ArrayList<View> mTabLineViews;

    private TabListener mListener = null;

    private boolean mCallTabItemSelected;
    /**
     * Becomes true at the end of the first onLayout; until then, setTabSelected only records a
     * pending tab.
     */
    private boolean mOnLayouted = false;

    private SelfTabBarItem mPendingSelectedTabItem;

    public interface TabListener {
        public void onTabSelected(SelfTabBarItem item);

        public void onTabUnselected(SelfTabBarItem item);
    }

    public SelfTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);
        mTabBarItems = new ArrayList<SelfTabBarItem>();
        mTabLineViews = new ArrayList<View>();
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // getChildCount also counts the dividers, so a divider goes before every child except the
        // very first, including children that are not tabs. The divider is added at the same index
        // just before the child, which puts it ahead of the child.
        if (getChildCount() > 0) {
            View lineView = mInflater.inflate(R.layout.tab_line, this, false);
            super.addView(lineView, index, lineView.getLayoutParams());

            mTabLineViews.add(lineView);
        }
        if (child instanceof SelfTabBarItem) {
            mTabBarItems.add((SelfTabBarItem) child);
            child.setOnClickListener(mTabItemClickListener);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int commmonHeight = getHeight();
        // Subtracting the rounded-down half gives the rounded-up half: a height of 45 gives 45 -
        // 22 = 23.
        commmonHeight -= commmonHeight / 2;
        
        for (int idx = 0; idx < mTabLineViews.size(); ++idx) {
            View view = mTabLineViews.get(idx);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // setLayoutParams requests another layout, so it is called only when the height changes.
            if (params.height != commmonHeight) {
                params.height = commmonHeight;
                view.setLayoutParams(params);
            }
        }

        // mCallTabItemSelected turns true on the first selection of any kind. After that, later
        // layouts never reselect a tab.
        if (mTabBarItems.size() > 0 && !mCallTabItemSelected) {
            if (mPendingSelectedTabItem == null) {
                // With no pending tab, or with setTabSelected(null) before layout, the first tab
                // added is selected.
                mPendingSelectedTabItem = mTabBarItems.get(0);
            }
            mTabItemClickListener.onClick(mPendingSelectedTabItem);
            mPendingSelectedTabItem = null;
        }

        mOnLayouted = true;
    }

    public View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every tab is visited in the order it was added, and only v is marked selected. A v
            // that matches no tab, such as null, leaves all tabs unselected, and the listener then
            // hears onTabUnselected for each one.
            mCallTabItemSelected = true;
            for (int i = 0; i < mTabBarItems.size(); ++i) {
                SelfTabBarItem item = mTabBarItems.get(i);

                item.setSelected(v == item);

                if (mListener != null) {
                    if (v == item) {
                        mListener.onTabSelected(item);
                    } else {
                        mListener.onTabUnselected(item);
                    }
                }
            }
        }

    };

    public void setTabListener(TabListener listener) {
        mListener = listener;
    }

    public void setTabSelected(SelfTabBarItem item) {
        if (!mOnLayouted) {
            mPendingSelectedTabItem = item;
            return;
        }
        // After the first layout this behaves exactly like a tap on the item.
        mTabItemClickListener.onClick(item);
    }

    public void setTabSelected(int tabItemId) {
        // A found view that is not a SelfTabBarItem fails the cast.
        setTabSelected((SelfTabBarItem)findViewById(tabItemId));
    }

}
