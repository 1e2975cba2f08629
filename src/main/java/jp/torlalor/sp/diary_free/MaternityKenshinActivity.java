/*
 * Shows the current child's health-checkup records as a short tappable list, lets the user turn
 * checkup reminders on or off, and opens the input, record and full-list screens. onCreate loads
 * the stored reminder setting into the radio pair that NotifyCheck handles. It then builds a
 * ListAdapter whose cells updateList inflates straight into a LinearLayout, and on phones it sizes
 * and stacks the tabs with makeTab. A cell tap goes from ListAdapter.onClick to
 * mListViewItemClickListener, which starts the input or record screen; when that screen returns
 * RESULT_OK, onActivityResult rebuilds the list from the database.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager.Data;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationMaternityMedical;
import jp.co.welnolio.rhythm_diary.lib.NotifyMessageEditDialog;

public class MaternityKenshinActivity extends BaseActivity {

    /**
     * Most records read from the database; ListAdapter raises it to 7 on a wide tablet layout so
     * the records plus the leading register cell fill whole pairs.
     */
    private static final int LIST_MAX_COUNT = 6;

    /**
     * Created in onCreate; updateList takes both the refreshed data and every cell view from it.
     */
    private ListAdapter mListViewAdapter;

    /**
     * The reminder off and on buttons; onCreate sets them to opposite states from the stored
     * setting, and NotifyCheck changes them afterwards.
     */
    private CompoundButton mRadioNotifyFalse;
    private CompoundButton mRadioNotifyTrue;

    /** 項目タップ処理 */
    private OnListAdapterViewClickListener mListViewItemClickListener = new OnListAdapterViewClickListener() {
        @Override
        public void onClick(View v, int index) {

            Intent intent;

            MaternityManager maternityManager = new MaternityManager(getApplicationContext());
            DbMaternityMedicalManager dbMaternityMedicalManager = maternityManager.getDbMaternityMedicalManager();

            // Index 0 is the register cell, for which getItem returns null, so it opens the input
            // screen; any other index maps to mDatas[index - 1].
            Data listData = (Data)mListViewAdapter.getItem(index);
            if (listData == null) {
                intent = new Intent(MaternityKenshinActivity.this, MaternityInputKenshinActivity.class);
            } else {
                // Every record sharing the tapped record's date goes into the edit_data extra, not
                // only the one the cell shows.
                ArrayList<Data> resultDatas
                        = dbMaternityMedicalManager.getDataFromDate(listData.date);
                intent = new Intent(MaternityKenshinActivity.this, MaternityRecordKenshinActivity.class);
                intent.putExtra("edit_data", resultDatas);
            }
            // Both screens use request code 0; onActivityResult looks only at the result code.
            startActivityForResult(intent, 0);
        }
    };

    /**
     *  初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate runs, since every view looked up below comes from this
        // layout.
        inflateLayoutId =  R.layout.maternity_kenshin;
        super.onCreate(savedInstanceState);

        // タイトルをセット
        String title = getString(R.string.maternity_kenshin_title);
        setActionBarTitle(title, null);

        // 設定情報読み込み
        boolean isNotifyAll = NotificationMaternityMedical.isNotification(this);

        // 通知設定ラジオボタンに設定を反映
        mRadioNotifyFalse =  (CompoundButton) findViewById(R.id.maternity_kenshin_radio_notify_false);
        mRadioNotifyTrue = (CompoundButton) findViewById(R.id.maternity_kenshin_radio_notify_true);
        // Exactly one of the pair starts checked, matching the stored setting.
        mRadioNotifyFalse.setChecked(!isNotifyAll);
        mRadioNotifyTrue.setChecked(isNotifyAll);

        // The instance is kept in no field; it stays reachable as the click listener it sets on
        // both buttons.
        new NotifyCheck(this, mRadioNotifyTrue, mRadioNotifyFalse);

        // 向き設定
        LinearLayout settingRoot = (LinearLayout)findViewById(R.id.maternity_kenshin_setting_root);
        if (BaseActivity.isLandscape(this)) {
            settingRoot.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            settingRoot.setOrientation(LinearLayout.VERTICAL);
        }

        // アダプタ
        mListViewAdapter = new ListAdapter(this, LIST_MAX_COUNT);
        mListViewAdapter.setOnListAdapterViewClickListener(mListViewItemClickListener);
        // The constructor has already loaded data; updateList loads it again and then inflates the
        // cells.
        updateList();

        // The more button is handled by this activity's own onClick below.
        findViewById(R.id.maternity_kenshin_more).setOnClickListener(this);

        //タブの作成
        if (!isTablet(this)) {
            FrameLayout adviceNavi = (FrameLayout) findViewById(R.id.maternity_advice_navi);
            TextView kenshin_tab = (TextView) findViewById(R.id.maternity_tab_text_health_exam_record);
            TextView kiroku_tab = (TextView) findViewById(R.id.maternity_tab_text_album);
            TextView calendar_tab = (TextView) findViewById(R.id.maternity_tab_text_condition_management);

            makeTab(getWindowManager(), kenshin_tab,kiroku_tab,calendar_tab);

            // Removing and re-adding a view moves it to the end of the FrameLayout's children,
            // which are drawn last and so on top; after these four steps the checkup tab is last,
            // above the album tab.
            adviceNavi.removeView(kiroku_tab);
            adviceNavi.addView(kiroku_tab);
            adviceNavi.removeView(kenshin_tab);
            adviceNavi.addView(kenshin_tab);
        }

        //下タブの現在位置を変更
        setMaternityMenu();

    }

    /**
     * Splits the display width into three equal tabs placed left, center and right in a
     * FrameLayout, each a third as tall as it is wide, with the text centered.
     */
    public static void makeTab(WindowManager manager, TextView kenshinTab, TextView kirokuTab, TextView calendarTab) {


        Display disp =
                manager.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        // For a display 1080 pixels wide: width 360, side padding 360 / 14 = 25 after integer
        // division, height 120; top and bottom padding stay at a fixed 10 pixels.
        int width = size.x / 3;
        int padding = width / 14;
        int height = width / 3;

        // タブの作成
        kenshinTab.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.LEFT));
        kenshinTab.setGravity(Gravity.CENTER);
        kenshinTab.setPadding(padding,10, padding, 10);
        kirokuTab.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        kirokuTab.setGravity(Gravity.CENTER);
        kirokuTab.setPadding(padding, 10, padding, 10);
        calendarTab.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.RIGHT));
        calendarTab.setGravity(Gravity.CENTER);
        calendarTab.setPadding(padding,10, padding, 10);


    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();

        DesignParam design = DesignParam.getInstance(getApplicationContext());

        // タブ
        if (!BaseActivity.isTablet(getApplicationContext())
                && !BaseActivity.isTabletLandscape(getApplicationContext())) {
            setSkinTabMaternityMain();
            findViewById(R.id.maternity_under_line).setBackgroundColor(design.loadTabKenshinColor());
        } else {
            findViewById(R.id.maternity_tab_root).setVisibility(View.GONE);
        }

        TextView recordTitle = (TextView)findViewById(R.id.maternity_kenshin_title_kiroku);
        recordTitle.setTextColor(design.loadKinouLabelTextColor());
        setBackgroundDrawable(recordTitle, design.loadKinouLabelBackGround());

        TextView infoTitle  = (TextView)findViewById(R.id.maternity_kenshin_info_title);
        infoTitle.setTextColor(design.loadKinouLabelTextColor());
        setBackgroundDrawable(infoTitle, design.loadKinouLabelBackGround());

        ImageView setteiOff = (ImageView)findViewById(R.id.maternity_kenshin_image_setteishinai);
        setteiOff.setImageDrawable(design.loadSettingCrossImage());
        ImageView setteiOn  = (ImageView)findViewById(R.id.maternity_kenshin_image_setteisuru);
        setteiOn.setImageDrawable(design.loadSettingCircleImage());

        RadioButton radioOff = (RadioButton)findViewById(R.id.maternity_kenshin_radio_notify_false);
        setBackgroundDrawable(radioOff, design.loadCheckboxImage());
        RadioButton radioOn = (RadioButton)findViewById(R.id.maternity_kenshin_radio_notify_true);
        setBackgroundDrawable(radioOn, design.loadCheckboxImage());

        TextView infoMess = (TextView)findViewById(R.id.maternity_kenshin_info_message);
        infoMess.setTextColor(design.loadContentsTextColor());

        TextView setteiIinaiStr = (TextView)findViewById(R.id.maternity_kenshin_setteishinai_str);
        setteiIinaiStr.setTextColor(design.loadContentsTextColor());
        TextView setteiSuruStr  = (TextView)findViewById(R.id.maternity_kenshin_setteisuru_str);
        setteiSuruStr.setTextColor(design.loadContentsTextColor());

        View setteiIinaiStrUndarline = findViewById(R.id.maternity_kenshin_setteishinai_underline);
        setteiIinaiStrUndarline.setBackgroundColor(design.loadContentsTextColor());

        View setteiSuruStrUndarline  = findViewById(R.id.maternity_kenshin_setteisuru_underline);
        setteiSuruStrUndarline.setBackgroundColor(design.loadContentsTextColor());

    }


    /**
     *  他画面から帰ってきた時の処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK triggers a reload, so a screen closed any other way leaves the list as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            updateList();
        }
    }

    /**
     * リスト情報を画面に設定する
     */
    public void updateList() {

        // The rows are not in a ListView: each call discards every cell and inflates all of them
        // again.
        LinearLayout listWrap = (LinearLayout) findViewById(R.id.maternity_kenshin_list);
        listWrap.removeAllViews();

        mListViewAdapter.updateData();

        for (int i = 0; i < mListViewAdapter.getCount(); i++) {

            // リスト生成
            final View listItem = mListViewAdapter.getView(i, null, null);
            listWrap.addView(listItem);
        }
    }

    /**
     * リスナ
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // すべて表示
            case R.id.maternity_kenshin_more:
                startActivityForResult(new Intent(this, MaternityMoreKenshinActivity.class), 0);
                break;
            default:
                // Any other id is handled by BaseActivity.
                super.onClick(v);
                break;
        }
    }

    /**
     * 通知ラジオボタンイベント
     */
    public static class NotifyCheck implements View.OnClickListener {

        /**
         * Context for strings and the notification settings, and host of both dialogs.
         */
        private BaseActivity mActivity;
        private CompoundButton mRadioNotifyTrue;
        private CompoundButton mRadioNotifyFalse;

        /**
         * コンストラクタ
         */
        public NotifyCheck(BaseActivity activity,
                           CompoundButton notifyTrue, CompoundButton notifyFalse) {

            // Keeps the activity and buttons and registers this one listener on both buttons;
            // onClick tells them apart by identity.
            mActivity = activity;
            mRadioNotifyTrue = notifyTrue;
            mRadioNotifyFalse = notifyFalse;

            // ラジオボタン選択変更時のイベント
            mRadioNotifyTrue.setOnClickListener(this);
            mRadioNotifyFalse.setOnClickListener(this);
        }

        /**
         * イベント処理
         */
        @Override
        public void onClick(View v) {

            // 通知する
            if (v == mRadioNotifyTrue) {
                // 通知設定済みでなければ、自動反映された入力有効のチェックを即座に外す
                mRadioNotifyTrue.setChecked(NotificationMaternityMedical.isNotification(mActivity));

                // ダイアログ表示
                final String[] items = {mActivity.getString(R.string.notify_1_days_before), mActivity.getString(R.string.notify_3_days_before), mActivity.getString(R.string.notify_7_days_before)};
                // Kept parallel to items, so the picked position selects the day count: position 1
                // stores 3.
                final int notifyDaysBefore[] = {1, 3, 7};
                // Built before the choice list so each message dialog created from a pick gets the
                // same cancel handling.
                NotifyMessageEditDialog.OnCancelListener onDialogCancelListener = new NotifyMessageEditDialog.OnCancelListener() {

                    // ダイアログをキャンセルしたとき
                    @Override
                    public void onCancel(NotifyMessageEditDialog dialog) {
                        // Cancelling the message dialog shows the setting as off again and forgets
                        // the days stored when they were picked.
                        mRadioNotifyFalse.setChecked(true);
                        mRadioNotifyTrue.setChecked(false);
                        NotificationMaternityMedical.removeNotificationDays(mActivity);
                    }
                };
                // The days are stored as soon as a row is picked and before the message dialog
                // opens; cancelling that dialog removes them again.
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.notify_notice_kenshin)
                        .setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NotificationMaternityMedical.setNotificationDays(mActivity, notifyDaysBefore[which]);
                                        NotifyMessageEditDialog notifyMessageEditDialog = NotifyMessageEditDialog.newMaternityMedicalInstance();
                                        notifyMessageEditDialog.setOnCancelListener(onDialogCancelListener);
                                        notifyMessageEditDialog.show(mActivity.getSupportFragmentManager(), "NotifyMessageEditDialog");

                                        // Reached only after a day is chosen. Dismissing the list
                                        // without a choice leaves the buttons as they were.
                                        mRadioNotifyFalse.setChecked(false);
                                        mRadioNotifyTrue.setChecked(true);
                                    }
                                })
                        .show();
            }
            // 通知しない
            else {
                // Turning reminders off clears the stored days at once, with no dialog.
                mRadioNotifyFalse.setChecked(true);
                mRadioNotifyTrue.setChecked(false);
                NotificationMaternityMedical.removeNotificationDays(mActivity);
            }
        }
    }

    /**
     * アダプタ
     */
    public static class ListAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private Context mContext;
        private OnListAdapterViewClickListener mListener;
        /**
         * Records from the last updateData; cell 0 is the register cell, so cell i shows mDatas[i
         * - 1].
         */
        private Data[] mDatas;
        private int mLimit;
        /**
         * True on a wide tablet layout, where each row holds two cells.
         */
        private boolean mIsTabletWide;
        private DesignParam mDesign;

        public ListAdapter(Context context, int limit) {
            mContext = context;
            mLimit = limit;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIsTabletWide = BaseActivity.isTabletLandscape(mContext);
            mDesign = DesignParam.getInstance(mContext);

            if (mIsTabletWide) {
                // An even limit becomes odd so the records plus the register cell make an even
                // count: 6 becomes 7, giving 8 cells in 4 full rows.
                if (mLimit % 2 == 0) {
                    mLimit++;
                }
            }

            // Loading here lets getCount answer before updateList is first called.
            updateData();
        }

        /**
         * DB参照してデータを更新する
         */
        public void updateData() {

            MaternityManager maternityManager = new MaternityManager(mContext);
            DbMaternityMedicalManager dbMaternityMedicalManager = maternityManager.getDbMaternityMedicalManager();

            // Only the currently selected child's records are read, at most mLimit of them.
            long childId = maternityManager.getCurrentChildId();

            // さらすされるべきデータを取得
            ArrayList<Data> checkupData
                    = dbMaternityMedicalManager.getChildIdDatas(childId, mLimit);

            // With no records the array is empty: narrow mode then shows just the register row,
            // and wide mode one row with a blank right cell.
            mDatas = checkupData.toArray(new Data[0]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (mIsTabletWide) {

                // Row p holds cells 2p and 2p + 1, so row 0 starts with the register cell.
                int index = position * 2;
                View row;
                LinearLayout row2;

                View view1;
                View view2;

                // 新規登録の場合
                if (convertView == null) {
                    row2 = new LinearLayout(mContext);
                    row2.setOrientation(LinearLayout.HORIZONTAL);

                    view1 = getDataSetView(index, null);
                    // The second cell may lie past the last record; getDataSetView then shows it
                    // blank.
                    view2 = getDataSetView(index + 1, null);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;

                    row2.addView(view1, params);
                    row2.addView(view2, params);

                    row = row2;
                }
                // 再利用の場合
                else {

                    // A recycled row is cast back to the two-child LinearLayout built above and
                    // its cells are refilled in place.
                    row2 = ((LinearLayout) convertView);
                    view1 = row2.getChildAt(0);
                    view2 = row2.getChildAt(1);

                    getDataSetView(index, view1);
                    getDataSetView(index + 1, view2);

                    row = row2;
                }

                // Borders follow the row's place: a lone row gets the one-row pair, otherwise top,
                // bottom or middle, with left and right variants for the two cells.
                if (position == 0) {

                    // 項目がひとつの場合、両方のレイアウトを適用する
                    if (getCount() == 1) {
                        setBackgroundDrawable(view1, mDesign.loadFrameBorderLeftOneButton());
                        setBackgroundDrawable(view2, mDesign.loadFrameBorderRightOneButton());

                        // 先頭行
                    } else {
                        setBackgroundDrawable(view1, mDesign.loadFrameBorderTopLeftButton());
                        setBackgroundDrawable(view2, mDesign.loadFrameBorderTopRightButton());
                    }
                    // 末尾
                } else if (position == getCount() - 1) {
                    setBackgroundDrawable(view1, mDesign.loadFrameBorderBottomLeftButton());
                    setBackgroundDrawable(view2, mDesign.loadFrameBorderBottomRightButton());
                    // それ以外の行
                } else {
                    setBackgroundDrawable(view1, mDesign.loadFrameBorderLeftButton());
                    setBackgroundDrawable(view2, mDesign.loadFrameBorderRightButton());
                }

                return row;
            } else {

                // Narrow layout: one cell per row, and the row position equals the cell index.
                View view = getDataSetView(position, convertView);

                if (position == 0) {

                    // 項目がひとつの場合
                    if (getCount() == 1) {
                        setBackgroundDrawable(view, mDesign.loadFrameBorderOneButton());

                        // 先頭行
                    } else {
                        setBackgroundDrawable(view, mDesign.loadFrameBorderTopButton());
                    }
                    // 末尾
                } else if (position == getCount() - 1) {
                    setBackgroundDrawable(view, mDesign.loadFrameBorderBottomButton());
                    // それ以外の行
                } else {
                    setBackgroundDrawable(view, mDesign.loadFrameBorderButton());
                }

                return view;
            }
        }

        /**
         * 1つのリスト情報のビュー表示
         */
        protected View getDataSetView(int index, View convertView) {

            View view;
            ViewHolder viewHolder;

            if(convertView == null) {
                // 新規生成の場合、利用するViewを選択する
                view = mInflater.inflate(R.layout.list_row_tap_to_regist, null);
                // The adapter handles every cell's click and reads that cell's index from the
                // ViewHolder tag.
                view.setOnClickListener(this);

                viewHolder = new ViewHolder();
                viewHolder.messageView = (TextView)view.findViewById(R.id.str_message);

                view.setTag(viewHolder);
            } else {
                // 再利用の場合
                view = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }


            // 登録済みデータの行
            if (index >= 1) {

                // データあり
                if (mDatas.length >= index) {
                    String showText = DbCalenderManager.calendarToShowText(((Data)getItem(index)).date);
                    viewHolder.messageView.setText(showText);

                    // データ無し
                } else {
                    viewHolder.messageView.setText(" ");
                    view.setClickable(false);
                }

                viewHolder.messageView.setTextColor(mDesign.loadInputTextColor());

                // 新規登録の行
            } else {

                // Cell 0 always shows the tap-to-register prompt in the unset text color.
                viewHolder.messageView.setText(R.string.com_tap);
                viewHolder.messageView.setTextColor(mContext.getResources().getColor(R.color.text_data_not_set));
            }

            // Written on every call, recycled views included, so the click handler reads the
            // cell's current index.
            viewHolder.index = index;
            return view;
        }

        /**
         * 表示する行数を返します
         */
        public int getCount() {

            // Counts rows, not cells. Wide: (records + 2) / 2, so 7 records give 4 rows and 0 give
            // 1; narrow: one row per record plus the register row.
            if (mIsTabletWide) {
                return (mDatas.length + 2) / 2;
            }

            return mDatas.length + 1;
        }

        /**
         * 配置上の項目を取得します
         */
        public Object getItem(int position) {

            // Takes a cell index in both layouts; callers pass the index stored in ViewHolder,
            // never a wide row position.
            if (position == 0) {
                //  先頭データ
                return null;
            } else {
                return mDatas[position - 1];
            }
        }

        /**
         * 項目のIDを取得します
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * クリックイベントを受け取るインスタンスを設定します
         */
        public void setOnListAdapterViewClickListener(OnListAdapterViewClickListener listener) {
            mListener = listener;
        }

        /**
         * 　項目クリック
         */
        @Override
        public void onClick(View v) {

            // Cells past the records, whose index is above mDatas.length, are ignored; index 0
            // passes and the listener treats its null item as a new entry.
            if (mListener != null) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder.index <= mDatas.length) {
                    mListener.onClick(v, viewHolder.index);
                }
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * No position counts as enabled in the adapter sense; cells take taps through their own
         * click listeners instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * 項目クリックイベント
     */
    public interface OnListAdapterViewClickListener {

        /**
         * 項目クリック
         * @param v クリックされたビュー
         * @param index 項目の位置
         */
        public void onClick(View v, int index);
    }

    /**
     * Tag of each cell view: its text view and its cell index, 0 for the register cell.
     */
    private static class ViewHolder {
        public TextView messageView;
        public int index;
    }
}
