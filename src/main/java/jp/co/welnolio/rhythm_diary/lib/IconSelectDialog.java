/*
 * Shows a paged dialog of selectable icons and reports the tapped icon, as a resource id or as a
 * string, to an OnIconSelectListener. show() rebuilds the page list each time it opens: an
 * optional history page read from the "settings" preferences, then one page per category from
 * resource arrays, then one page per icon set from PayIcon. The pager adapter and the title
 * listener both read that list by pager position. Each page object inflates its own grid, and a
 * tapped cell's tag is written to the history keys before the listener is called and the dialog
 * closes. The constructor first rewrites older numeric history values into "raw-"-prefixed
 * resource names, only once, guarded by a flag kept in the same preferences.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.IconStoreActivity;
import jp.torlalor.sp.diary_free.R;

// アイコン選択ダイアログクラス
public class IconSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Icon edge length in dp. getIconView turns it into pixels for the current screen density.
     */
    private static final int ICON_SIZE = 40;

    // 旧リソースID→リソース名変換済みフラグ
    private static final String PREF_ICON_RESID_CHANGED = "icon_resid_changed";

    /**
     * Marks a history value as a raw resource name rather than a file path. show() strips it and
     * looks the name up as a resource id.
     */
    private static final String RESNAME_PREFIX = "raw-";

    /**
     * Stays null until setOnIconSelectListener is called. A tap on an icon then still saves
     * history and closes the dialog, but no callback runs.
     */
    private OnIconSelectListener mListener = null;
    private LoopViewPager mPager;
    /**
     * Page titles, indexed like mArrayIcons for the category pages. Pay icon set pages take their
     * title from the icon set instead.
     */
    private String[] mTitles;
    /**
     * One entry per pager page, in pager position order. It is null until the first show(), which
     * is why the adapter's getCount guards against null.
     */
    private ArrayList<IconViewCreater> mArrayIcons;
    /**
     * Measured pager size in pixels. Zero means not measured yet, which makes onWindowFocusChanged
     * measure again.
     */
    private int mPagerWidth = 0;
    private int mPagerHeight = 0;

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState. Each key must stay the
     * same in both methods.
     */
    private static final String SAVED_INSTANCE_PAGER_WIDTH = "pager_width";
    private static final String SAVED_INSTANCE_PAGER_HEIGHT = "pager_height";
    private static final String SAVED_INSTANCE_CURRENT_PAGE = "current_page";

    // ファイルパスのルート
    private File mFilePathRoot;

    /**
     * Only wires up views and colours. The icon pages are not built until show() runs.
     */
    public IconSelectDialog(Context context) {
        // Converts old history values before any history is read, so show() only sees names or
        // paths and never stale numeric ids.
        super(context, R.style.Theme_CustomDialog);

        // 旧アイコン選択履歴が存在する場合、IDをリソース名に変換する
        changeOldHistoryResIdToResName(context);

        // ダイアログのタイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // レイアウト設定
        setContentView(R.layout.dialog_icon);

        // ViewPagerの設定
        mPager = (LoopViewPager) findViewById(R.id.icon_viewpager);
        // At this point mArrayIcons is still null, so the adapter reports zero pages until show()
        // fills the list and sets the adapter again.
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPageChangeListener);

        // Both header arrows are routed to this dialog's onClick, which tells them apart by view
        // id.
        ImageView nextButton = (ImageView) findViewById(R.id.btn_next);
        ImageView prevButton = (ImageView) findViewById(R.id.btn_prev);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        // DesignParam supplies the theme images and colours. A null image leaves the default
        // background, because setBackgroundDrawable skips nulls.
        DesignParam param = DesignParam.getInstance(context);

        // ヘッダーボタンの画像を変更
        setBackgroundDrawable(nextButton, param.loadHeaderNextImage());
        setBackgroundDrawable(prevButton, param.loadHeaderPrevImage());

        // ヘッダ2の背景色を変更
        findViewById(R.id.dialog_header).setBackgroundColor(param.loadActionbarColor());
        // ヘッダ2のタイトルを変更
        ((TextView) findViewById(R.id.str_title_main)).setTextColor(param.loadActionbarTextColor());

        // 日本語の場合のみアイコン選択時の注意を表示する
        if (LocalizeSettingManager.getAppLanguage(context).equals(Locale.JAPANESE.toString())) {
            // Locale.JAPANESE.toString() is "ja", so the notice shows only when the stored app
            // language is exactly that code.
            findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dialog_message).setVisibility(View.GONE);
        }

        // The app's internal files directory, taken from the dialog's context.
        mFilePathRoot = getContext().getFilesDir();
    }

    /**
     * Saves the current page and the cached pager size, so a recreated dialog can keep its size
     * without measuring again.
     */
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Falls back to an empty bundle so the three puts below always have somewhere to go.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt(SAVED_INSTANCE_CURRENT_PAGE, mPager.getCurrentItem());
        bundle.putInt(SAVED_INSTANCE_PAGER_WIDTH, mPagerWidth);
        bundle.putInt(SAVED_INSTANCE_PAGER_HEIGHT, mPagerHeight);

        return bundle;
    }

    /**
     * Reads each value with a default of 0. A missing size therefore stays 0, and
     * onWindowFocusChanged measures again.
     */
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        int pageNum = bundle.getInt(SAVED_INSTANCE_CURRENT_PAGE, 0);
        // Moves the pager to the saved page index. The number of pages at that moment depends on
        // whether show() has already built mArrayIcons.
        mPager.setCurrentItem(pageNum);

        mPagerWidth = bundle.getInt(SAVED_INSTANCE_PAGER_WIDTH, 0);
        mPagerHeight = bundle.getInt(SAVED_INSTANCE_PAGER_HEIGHT, 0);

    }

    /**
     * Rebuilds every page on each call, so the history page reflects the picks saved since the
     * last time the dialog opened.
     */
    public void show() {
        super.show();
        mArrayIcons = new ArrayList<IconViewCreater>();
        Resources res = getContext().getResources();
        TypedArray categoryItems;
        int categoryIndex = 0;

        // Chooses between the two resource arrays. The "add_history" arrays reserve index 0 for
        // the history page.
        if (isIconHistory()) {
            // アイコン選択履歴がある場合は履歴を重複なく格納する
            SharedPreferences preferences = getContext().getSharedPreferences("settings",
                    Context.MODE_PRIVATE);
            // getAll returns every key in "settings", not only history keys. The loop below uses
            // its size as the highest history number to try.
            Map<String, ?> iconMap = preferences.getAll();

            ArrayList<Object> iconList = new ArrayList<Object>();
            int iconSize = iconMap.size();
            // Scans keys from IconHistory{size} down to IconHistory1, highest number first, so the
            // history page lists recent picks first. With 6 entries in "settings" it checks
            // IconHistory6, 5, 4, 3, 2 and 1, and skips any number that is absent.
            for (int i = 0; i < iconSize; i++) {
                String key = "IconHistory" + (iconSize - i);
                if (iconMap.containsKey(key)) {
                    Object value = iconMap.get(key);
                    // リソース名の場合はリソースIDに変換
                    if (value.toString().startsWith(RESNAME_PREFIX)) {
                        String resName = value.toString().substring(RESNAME_PREFIX.length());
                        // getIdentifier returns 0 when no raw resource has that name, so an
                        // unknown name becomes the value 0.
                        value = getContext().getResources().getIdentifier(resName,
                                "raw", getContext().getPackageName());
                    }
                    // 重複は排除
                    if (!iconList.contains(value)) {
                        iconList.add(value);
                    }
                }
            }

            mTitles = res.getStringArray(R.array.category_name_add_history);
            // The history page always takes title index 0, which matches the reserved first slot
            // in category_item_add_history.
            mArrayIcons.add(new NormalIconViewCreater(mTitles[0], iconList.toArray()));

            categoryItems = res.obtainTypedArray(R.array.category_item_add_history);
            // Starting the loop at 1 skips the reserved history slot. For example, with 5 entries
            // in the array, indexes 1 to 4 become category pages 2 to 5.
            categoryIndex = 1;
        } else {
            mTitles = res.getStringArray(R.array.category_name);
            categoryItems = res.obtainTypedArray(R.array.category_item);
        }

        // Each entry of categoryItems refers to another typed array of icon resource ids. Title i
        // and item i must line up in the two arrays.
        for (int i = categoryIndex; i < categoryItems.length(); i++){
            TypedArray itemIds = res.obtainTypedArray(categoryItems.getResourceId(i, 0));
            Integer[] list = new Integer[itemIds.length()];
            for (int j = 0; j < list.length; j++) {
                // A missing or invalid item gives id 0, because 0 is the default passed to
                // getResourceId.
                list[j] = itemIds.getResourceId(j, 0);
            }
            // Each nested TypedArray is recycled once its ids are copied out, and the outer one is
            // recycled after the loop.
            itemIds.recycle();
            mArrayIcons.add(new NormalIconViewCreater(mTitles[i], list));
        }
        categoryItems.recycle();

        // アイコンセットを追加
        PayIcon payIcon = new PayIcon(getContext());
        // A null list adds no icon set pages, leaving only the history and category pages.
        PayIcon.IconSet[] iconSets = payIcon.getIconSetList();
        if (iconSets != null) {
            for (int i = 0; i < iconSets.length; i++) {
                mArrayIcons.add(new PayIconViewCreater(iconSets[i].getTitle(), iconSets[i]));
            }
        }
        // Setting the adapter again makes the pager drop its old pages and ask for the new count
        // and views.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        // Calls the listener directly so the header shows the first page's title without waiting
        // for a page change event.
        mPageChangeListener.onPageSelected(0);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the callback.
     */
    public void setOnIconSelectListener(OnIconSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizes the pager once its children are laid out. Before that, measured widths and heights
        // would be zero.
        ViewPager pager = (ViewPager) findViewById(R.id.icon_viewpager);
        if (pager.getChildCount() > 0) {
            // instantiateItem inserts pages at index 0, so child 0 is the page most recently added
            // to the pager.
            ViewGroup tableLayout = (ViewGroup) pager.getChildAt(0);
            // Measures only while a dimension is still 0. After that, the cached or restored size
            // is reused.
            if (mPagerWidth == 0 || mPagerHeight == 0) {
                int childWidth = 0;
                int childHeight = 0;
                // Width is the widest row and height is the sum of row heights. For example, three
                // rows of 120x40 px give 120x120 px.
                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                    View child = tableLayout.getChildAt(i);
                    childWidth = Math.max(child.getWidth(), childWidth);
                    childHeight += child.getHeight();
                }
                mPagerWidth = childWidth;
                mPagerHeight = childHeight;
            }

            // Fixing the pager to that size keeps it from shrinking or growing as pages with other
            // content are swiped in.
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.width = mPagerWidth;
            params.height = mPagerHeight;
            pager.setLayoutParams(params);
        }
    }

    /**
     * Asks the page object for a new view each time it is called. Views are not cached between
     * calls.
     */
    private View getIconView(int position) {
        return mArrayIcons.get(position).getIconView();
    }

    /**
     * Uses the PagerAdapter methods that take a View container. Both instantiateItem and
     * destroyItem cast that container to ViewGroup.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(View container, int position) {
            View view = getIconView(position);
            DesignParam param = DesignParam.getInstance(getContext());
            // Only the icon store layout has this button. Grid pages return null here, so they
            // skip the styling.
            Button btn_iconstore = (Button) view.findViewById(R.id.btn_iconstore);
            if (btn_iconstore != null){
                btn_iconstore.setTextColor(param.loadButtonTextColor());
                setBackgroundDrawable(btn_iconstore, param.loadPopupButton());
            }
            ((ViewGroup)container).addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            // Returns zero before the first show(), which keeps the pager empty while the
            // constructor sets the adapter.
            if (mArrayIcons == null) {
                return 0;
            }
            return mArrayIcons.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, so identity comparison is enough.
            return (view == object);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener
            = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageSelected(int i) {
            // Keeps long category titles on one line in the header.
            TextView txt_title = (TextView) findViewById(R.id.str_title_main);
            txt_title.setSingleLine();
            // Looks the title up by position in mArrayIcons, so the list must already hold an
            // entry for every page the pager can select.
            txt_title.setText(mArrayIcons.get(i).getTitle());
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    /**
     * Builds one grid page. Subclasses supply the items through getCount and getTarget, or replace
     * getIconView completely.
     */
    private abstract class IconViewCreater<T> {
        private String mTitle;
        protected T mTarget;

        public IconViewCreater(String title, T target) {
            mTarget = target;
            mTitle = title;
        }

        public View getIconView() {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means layout params are set by hand below. The pager adds
            // the view later.
            ViewGroup tableLayout = (ViewGroup) inflater.inflate(R.layout.dialog_icon_table, null);

            // Runs across all rows, so cells are filled row by row in item order until the items
            // run out.
            int count = 0;
            for (int i = 0; i < tableLayout.getChildCount(); i++) {
                ViewGroup tableRow = (ViewGroup) tableLayout.getChildAt(i);

                for (int j = 0; j < tableRow.getChildCount(); j++) {
                    View cellLayout = tableRow.getChildAt(j);

                    // Every cell is expected to contain a GifView with this id, because it is
                    // sized even when the cell is left empty.
                    GifView gifView = (GifView) cellLayout.findViewById(R.id.img_gif);
                    // Cells past the last item get no gif, background, click listener or tag, so
                    // they stay blank and cannot be tapped.
                    if (count < getCount()) {
                        Object target = getTarget(count);
                        // Long型の場合はintに変換
                        if (target instanceof Long) {
                            target = ((Long) target).intValue();
                        }

                        // アイコンID判定
                        if (target instanceof Integer) {
                            gifView.setGif((Integer) target);
                        } else if (target instanceof String) {
                            gifView.setGif((String) target);
                        }
                        gifView.play();

                        cellLayout.setBackgroundResource(R.drawable.com_icon_bg);
                        cellLayout.setOnClickListener(mIconClickListener);
                        // The click listener reads this tag to decide between the int and String
                        // callbacks.
                        cellLayout.setTag(target);
                        count ++;
                    }

                    // gifViewの高さと幅をピクセル単位にして指定
                    float scale = getContext().getResources().getDisplayMetrics().density;
                    // ICON_SIZE is scaled by the density and then rounded to whole pixels. Density
                    // 1.5 gives 60 px; density 2.625 gives 105 px.
                    int iconSize = (int) (ICON_SIZE * scale + 0.5f);

                    // Sets the gif to a square cell of the pixel size computed above.
                    TableRow.LayoutParams gifParam = new TableRow.LayoutParams(iconSize, iconSize);
                    gifView.setLayoutParams(gifParam);

                    // ギャップを指定
                    LinearLayout.LayoutParams param = new TableRow.LayoutParams();
                    // Sets a 1-pixel gap on every side of each cell. The value is in pixels, not
                    // dp.
                    param.setMargins(1, 1, 1, 1);
                    cellLayout.setLayoutParams(param);
                }
            }
            // Returns the table itself. onWindowFocusChanged later measures its rows as pager
            // children.
            return tableLayout;
        }

        /**
         * The base class has no items, so an unmodified subclass would draw a page of empty cells.
         */
        public int getCount() {
            return 0;
        }

        /**
         * Never reached through the base class, since getIconView only calls it while count <
         * getCount().
         */
        public Object getTarget(int position) {
            return null;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Holds a fixed array of Integer ids from the category resources, or the mixed ids and strings
     * of the history page.
     */
    private class NormalIconViewCreater extends IconViewCreater<Object[]> {
        public NormalIconViewCreater(String title, Object[] target) {
            super(title, target);
        }

        /**
         * Positions must lie between 0 and length - 1. getIconView guarantees this by checking
         * getCount first.
         */
        public Object getTarget(int position) {
            return mTarget[position];
        }

        public int getCount() {
            return mTarget.length;
        }
    }

    /**
     * Shows the icon store layout instead of a grid. The target is only kept by the base class.
     */
    private class IconStoreViewCreater extends IconViewCreater<Object> {
        public IconStoreViewCreater(String title, Object target) {
            super(title, target);
        }

        /**
         * Ignores the item methods completely and wires the store button to open the store.
         */
        public View getIconView() {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View tableLayout = inflater.inflate(
                    R.layout.dialog_icon_store, null);
            View btn = tableLayout.findViewById(R.id.btn_iconstore);
            btn.setOnClickListener(mIconStoreClickListener);
            return tableLayout;
        }
    }

    /**
     * One page per PayIcon icon set. It shows the set's icons when isPaid() is true, and a
     * thumbnail with a store button otherwise.
     */
    private class PayIconViewCreater extends IconViewCreater<PayIcon.IconSet> {
        private PayIcon.Icon[] mIcons;

        public PayIconViewCreater(String title, PayIcon.IconSet target) {
            super(title, target);
            // Takes the icon array once at construction, so getCount and getTarget both read this
            // same snapshot.
            mIcons = target.getIcons();
        }

        public Object getTarget(int position) {
            // Targets are relative file path strings, so cells use GifView.setGif(String) and taps
            // report a String.
            return mIcons[position].getRelativeFilePath();
        }

        public int getCount() {
            return mIcons.length;
        }

        public View getIconView() {
            // Chooses the layout on every call, so a change in isPaid() shows up the next time the
            // page is created.
            if (mTarget.isPaid()) {
                return super.getIconView();
            } else {
                // サムネイルを表示
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_icon_store, null);
                ImageView thumnbnail = (ImageView) view.findViewById(R.id.img_iconstore_thmbnail);
                thumnbnail.setImageURI(Uri.parse("file://" + mTarget.getFilePathThumnbnail()));

                View btn = view.findViewById(R.id.btn_iconstore);
                btn.setOnClickListener(mIconStoreClickListener);
                return view;
            }
        }
    }

    /**
     * Runs the same key scan as show(), and returns as soon as one IconHistory key is found.
     */
    private boolean isIconHistory() {
            SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            Map<String, ?> iconMap = preferences.getAll();

            // An empty "settings" file makes the loop run zero times, so the result is false.
            int iconSize = iconMap.size();
            for (int i = 0; i < iconSize; i++) {
                String key = "IconHistory" + (iconSize - i);
                if (iconMap.containsKey(key)) {
                    return true;
                }
            }
            return false;
    }

    // 共有プリファレンスにアイコン選択履歴で選択された画像のリソース名を格納
    public void setIconHistory(int resId) {
        // リソース名は「raw-」を先頭に付与
        String resName = RESNAME_PREFIX + getContext().getResources().getResourceEntryName(resId);
        // The new key's number is the count of every entry already in "settings". For example,
        // with the migration flag and IconHistory1 stored, the count is 2 and the next key is
        // IconHistory2.
        SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // getResourceEntryName throws Resources.NotFoundException for an unknown id, so an invalid
        // id fails above before anything is written.
        SharedPreferences.Editor editor = preferences.edit();
        // プリファレンスの件数を履歴番号として格納
        editor.putString("IconHistory" + preferences.getAll().size(), resName);
        // commit writes synchronously, so a show() right after sees the new entry.
        editor.commit();
    }

    // 共有プリファレンスにアイコン選択履歴で選択されたリソース名を格納
    public void setIconHistory(String resName) {
        // Stores the string exactly as given, with no "raw-" prefix, so show() later passes it to
        // the gif as a string.
        SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // プリファレンスの件数を履歴番号として格納
        editor.putString("IconHistory" + preferences.getAll().size(), resName);
        // Uses the same numbering rule as the int version, so entries from both methods share one
        // key sequence.
        editor.commit();
    }

    /**
     * Shared by every filled grid cell. It records the pick before telling the listener, so
     * history is already saved when the callback runs.
     */
    private View.OnClickListener mIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // アイコン選択時にユーザがアイコンをクリックした際に実行
            Object tagItem = v.getTag();
            // The tag was already narrowed from Long in getIconView, so an id always arrives here
            // as Integer.
            boolean isInt = tagItem instanceof Integer;
            if (isInt) {
                setIconHistory((Integer) tagItem);
            } else if (tagItem instanceof String) {
                setIconHistory((String) tagItem);
            }

            if (mListener != null) {
                if (isInt) {
                    mListener.OnIconSelected((Integer) tagItem);
                } else if (tagItem instanceof String) {
                    mListener.OnIconSelected((String) tagItem);
                }
            }
            // Closes the dialog after any icon tap, even when no listener is set.
            dismiss();
        }
    };

    /**
     * Opens IconStoreActivity from either store button and then closes the dialog.
     */
    private View.OnClickListener mIconStoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context;
            // Prefers the owner activity when one is set, and otherwise starts the store from the
            // dialog's own context.
            if (getOwnerActivity() != null) {
                context = getOwnerActivity();
            } else {
                context = getContext();
            }
            Intent intent = new Intent(context, IconStoreActivity.class);
            context.startActivity(intent);
            dismiss();
        }
    };

    // ユーザがアイコンを選択した際に実行されるリスナー
    public interface OnIconSelectListener {
        /**
         * Called for Integer tags with a resource id.
         */
        void OnIconSelected(int resId);
        /**
         * Called for String tags, such as pay icon file paths or history strings that were not
         * converted to ids.
         */
        void OnIconSelected(String resName);
    }

    /**
     * Moves the pager one page forward or back through the custom pager's step methods. Other
     * views are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            mPager.setNextItem(true);
        } else if (id == R.id.btn_prev) {
            mPager.setPrevItem(true);
        }
    }

    /**
     * Runs once per install. It rewrites numeric IconHistory values as "raw-" plus a resource
     * name, and then sets the flag.
     */
    public static void changeOldHistoryResIdToResName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Once the flag is true, later calls return at once without scanning.
        if (preferences.getBoolean(PREF_ICON_RESID_CHANGED,false)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // The flag goes into the same editor as the rewrites, so one commit stores both.
        editor.putBoolean(PREF_ICON_RESID_CHANGED,true);
        // The map is read before the commit, so it does not yet include the flag when the flag is
        // newly added.
        Map<String, ?> iconMap = preferences.getAll();
        int iconSize = iconMap.size();
        // Same key range as the history page: IconHistory{size} down to IconHistory1.
        for (int i = 0; i < iconSize; i++) {
            String key = "IconHistory" + (iconSize - i);
            if (iconMap.containsKey(key)) {
                // String values are neither Long nor Integer, so they keep resId 0 and are left
                // unchanged.
                int resId = 0;
                Object value = iconMap.get(key);
                if (value instanceof Long) {
                    resId = ((Long) value).intValue();
                } else if (value instanceof Integer) {
                    resId = (Integer) value;
                }
                // Values that are 0, or ids with no name found, keep their old value under the
                // same key.
                if (resId != 0) {
                    String resName = resIdToResName(context, resId);
                    if (resName != null) {
                        // リソース名は「raw-」を先頭に付与
                        editor.putString(key,RESNAME_PREFIX + resName);
                    }
                }
            }
        }
        // Saves the flag even when nothing was converted, so the scan never runs again.
        editor.commit();
    }

    // 旧リソースID→リソース名対応表
    private static final Object[][] RESOURCE_TABLE = new Object[][]{
            {"icon001001",2131034112},
            {"icon001002",2131034113},
            {"icon001003",2131034114},
            {"icon001004",2131034115},
            {"icon001005",2131034116},
            {"icon001006",2131034117},
            {"icon001007",2131034118},
            {"icon001008",2131034119},
            {"icon001009",2131034120},
            {"icon001010",2131034121},
            {"icon001011",2131034122},
            {"icon001012",2131034123},
            {"icon001013",2131034124},
            {"icon001014",2131034125},
            {"icon001015",2131034126},
            {"icon001016",2131034127},
            {"icon001017",2131034128},
            {"icon001018",2131034129},
            {"icon001019",2131034130},
            {"icon001020",2131034131},
            {"icon001021",2131034132},
            {"icon001022",2131034133},
            {"icon001023",2131034134},
            {"icon001024",2131034135},
            {"icon001025",2131034136},
            {"icon002001",2131034137},
            {"icon002002",2131034138},
            {"icon002003",2131034139},
            {"icon002004",2131034140},
            {"icon002005",2131034141},
            {"icon002006",2131034142},
            {"icon002007",2131034143},
            {"icon002008",2131034144},
            {"icon002009",2131034145},
            {"icon002010",2131034146},
            {"icon002011",2131034147},
            {"icon002012",2131034148},
            {"icon002013",2131034149},
            {"icon002014",2131034150},
            {"icon002015",2131034151},
            {"icon002016",2131034152},
            {"icon002017",2131034153},
            {"icon002018",2131034154},
            {"icon002019",2131034155},
            {"icon002020",2131034156},
            {"icon002021",2131034157},
            {"icon002022",2131034158},
            {"icon002023",2131034159},
            {"icon002024",2131034160},
            {"icon002025",2131034161},
            {"icon003001",2131034162},
            {"icon003002",2131034163},
            {"icon003003",2131034164},
            {"icon003004",2131034165},
            {"icon003005",2131034166},
            {"icon003006",2131034167},
            {"icon003007",2131034168},
            {"icon003008",2131034169},
            {"icon003009",2131034170},
            {"icon003010",2131034171},
            {"icon003011",2131034172},
            {"icon003012",2131034173},
            {"icon003013",2131034174},
            {"icon003014",2131034175},
            {"icon003015",2131034176},
            {"icon003016",2131034177},
            {"icon003017",2131034178},
            {"icon003018",2131034179},
            {"icon003019",2131034180},
            {"icon003020",2131034181},
            {"icon003021",2131034182},
            {"icon003022",2131034183},
            {"icon003023",2131034184},
            {"icon003024",2131034185},
            {"icon003025",2131034186},
            {"icon004001",2131034187},
            {"icon004002",2131034188},
            {"icon004003",2131034189},
            {"icon004004",2131034190},
            {"icon004005",2131034191},
            {"icon004006",2131034192},
            {"icon004007",2131034193},
            {"icon004008",2131034194},
            {"icon004009",2131034195},
            {"icon004010",2131034196},
            {"icon004011",2131034197},
            {"icon004012",2131034198},
            {"icon004013",2131034199},
            {"icon004014",2131034200},
            {"icon004015",2131034201},
            {"icon004016",2131034202},
            {"icon004017",2131034203},
            {"icon004018",2131034204},
            {"icon004019",2131034205},
            {"icon004020",2131034206},
            {"icon004021",2131034207},
            {"icon004022",2131034208},
            {"icon004023",2131034209},
            {"icon004024",2131034210},
            {"icon004025",2131034211},
            {"icon005001",2131034212},
            {"icon005002",2131034213},
            {"icon005003",2131034214},
            {"icon005004",2131034215},
            {"icon005005",2131034216},
            {"icon005006",2131034217},
            {"icon005007",2131034218},
            {"icon005008",2131034219},
            {"icon005009",2131034220},
            {"icon005010",2131034221},
            {"icon005011",2131034222},
            {"icon005012",2131034223},
            {"icon005013",2131034224},
            {"icon005014",2131034225},
            {"icon005015",2131034226},
            {"icon005016",2131034227},
            {"icon005017",2131034228},
            {"icon005018",2131034229},
            {"icon005019",2131034230},
            {"icon005020",2131034231},
            {"icon005021",2131034232},
            {"icon005022",2131034233},
            {"icon005023",2131034234},
            {"icon005024",2131034235},
            {"icon005025",2131034236},
            {"icon006001",2131034237},
            {"icon006002",2131034238},
            {"icon006003",2131034239},
            {"icon006004",2131034240},
            {"icon006005",2131034241},
            {"icon006006",2131034242},
            {"icon006007",2131034243},
            {"icon006008",2131034244},
            {"icon006009",2131034245},
            {"icon006010",2131034246},
            {"icon006011",2131034247},
            {"icon006012",2131034248},
            {"icon006013",2131034249},
            {"icon006014",2131034250},
            {"icon006015",2131034251},
            {"icon006016",2131034252},
            {"icon006017",2131034253},
            {"icon006018",2131034254},
            {"icon006019",2131034255},
            {"icon006020",2131034256},
            {"icon006021",2131034257},
            {"icon006022",2131034258},
            {"icon006023",2131034259},
            {"icon006024",2131034260},
            {"icon006025",2131034261},
            {"icon007001",2131034262},
            {"icon007002",2131034263},
            {"icon007003",2131034264},
            {"icon007004",2131034265},
            {"icon007005",2131034266},
            {"icon007006",2131034267},
            {"icon007007",2131034268},
            {"icon007008",2131034269},
            {"icon007009",2131034270},
            {"icon007010",2131034271},
            {"icon007011",2131034272},
            {"icon007012",2131034273},
            {"icon007013",2131034274},
            {"icon007014",2131034275},
            {"icon007015",2131034276},
            {"icon007016",2131034277},
            {"icon007017",2131034278},
            {"icon007018",2131034279},
            {"icon007019",2131034280},
            {"icon007020",2131034281},
            {"icon007021",2131034282},
            {"icon007022",2131034283},
            {"icon007023",2131034284},
            {"icon007024",2131034285},
            {"icon007025",2131034286},
            {"icon008001",2131034287},
            {"icon008002",2131034288},
            {"icon008003",2131034289},
            {"icon008004",2131034290},
            {"icon008005",2131034291},
            {"icon008006",2131034292},
            {"icon008007",2131034293},
            {"icon008008",2131034294},
            {"icon008009",2131034295},
            {"icon008010",2131034296},
            {"icon008011",2131034297},
            {"icon008012",2131034298},
            {"icon008013",2131034299},
            {"icon008014",2131034300},
            {"icon008015",2131034301},
            {"icon008016",2131034302},
            {"icon008017",2131034303},
            {"icon008018",2131034304},
            {"icon008019",2131034305},
            {"icon008020",2131034306},
            {"icon008021",2131034307},
            {"icon008022",2131034308},
            {"icon008023",2131034309},
            {"icon008024",2131034310},
            {"icon008025",2131034311},
            {"icon009001",2131034312},
            {"icon009002",2131034313},
            {"icon009003",2131034314},
            {"icon009004",2131034315},
            {"icon009005",2131034316},
            {"icon009006",2131034317},
            {"icon009007",2131034318},
            {"icon009008",2131034319},
            {"icon009009",2131034320},
            {"icon009010",2131034321},
            {"icon009011",2131034322},
            {"icon009012",2131034323},
            {"icon009013",2131034324},
            {"icon009014",2131034325},
            {"icon009015",2131034326},
            {"icon009016",2131034327},
            {"icon009017",2131034328},
            {"icon009018",2131034329},
            {"icon009019",2131034330},
            {"icon009020",2131034331},
            {"icon009021",2131034332},
            {"icon009022",2131034333},
            {"icon009023",2131034334},
            {"icon009024",2131034335},
            {"icon009025",2131034336}};

    /**
     * Looks the id up in RESOURCE_TABLE first by linear scan. Only when it is not listed does it
     * ask the current resources for the entry name.
     */
    public static String resIdToResName(Context context, int resId) {
        for (Object[] resMap : RESOURCE_TABLE) {
            // Unboxes each stored Integer so the id is compared as a number.
            if (resId == (int)resMap[1]) {
                return (String) resMap[0];
            }
        }
        // リソース表に無ければ直接リソース名を取得
        try {
            // Covers ids that are not in the table but do exist among the current resources.
            return context.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            // Any lookup failure returns null, so the caller leaves that history entry as it was.
            return null;
        }
    }

    // Viewと画像が揃っている場合のみ背景を設定
    protected void setBackgroundDrawable(View view, Drawable drawable) {
        // Setting nothing when either argument is null keeps the view's background from the
        // layout.
        if ((view != null) && (drawable != null)) {
            setBackground(view, drawable);
        }
    }

    /**
     * Wraps View.setBackground so every background change goes through one method.
     */
    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
