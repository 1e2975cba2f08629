/*
 * Shows the week around the host activity's current date as a list, with a title naming the week's
 * month or months. WeekListAdapter loads DataCalender rows from DbCalenderManager and hands row
 * drawing to WeekAdapter, packing two days per row on a tablet in landscape. The header buttons
 * and pager swipes move the date by seven days through the host BaseActivity. onPause saves the
 * selected date and selector into the activity's intent and sets mRedrawFlag, and reDraw reloads
 * data only while that flag is set.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.WeekAdapter;
import jp.co.welnolio.rhythm_diary.lib.YoteiClickListener;

public class DiaryWeekFragment extends BaseFragment implements View.OnClickListener {

    /**
     *
     * 一覧の表示
     */
    private class WeekListAdapter extends BaseAdapter {

        /**
         * Does the actual row rendering; this adapter only decides which day positions go into
         * each list row.
         */
        private WeekAdapter mWeekAdapter;

        private ArrayList<DataCalender> mData;
        /**
         * Set only when updateData finds a tablet in landscape. getCount and getView then treat
         * each list row as two consecutive days.
         */
        private boolean mTabletWide = false;

        public WeekListAdapter() {
            super();
            updateData();
        }

        /**
         * Reads the week for the current date from the database, closes the manager, then builds a
         * new WeekAdapter over the fresh list. reDraw calls notifyDataSetChanged afterwards so the
         * list shows the new data.
         */
        public void updateData() {
            DbCalenderManager man = new DbCalenderManager(new DbHelper(mBase.getApplicationContext())
                    .getWritableDatabase());

            mData = man.getWeekList(getBase().getApplicationContext(), getDateClone());
            man.close();

            int layoutId = R.layout.list_row;
            if (BaseActivity.isTablet(getActivity()) && getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                layoutId = R.layout.list_row_tablet_wide;
                mTabletWide = true;
            }

            mWeekAdapter = new WeekAdapter(
                    getBase().getApplicationContext(),
                    layoutId,
                    mData, DiaryWeekFragment.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // レイアウト設定
            if (mTabletWide) {
                View rowView = convertView;
                if (rowView == null) {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    rowView = layoutInflater.inflate(R.layout.list_row_tablet_wide, null);
                }

                if (position % 2 != 0) {
                    @SuppressWarnings("unused")
                    View list_row2 = rowView.findViewById(R.id.list_row2);
                }

                @SuppressWarnings("unused")
                View list_row1 = rowView.findViewById(R.id.list_row1);
                // List row p shows day 2p in its left slot and day 2p+1 in its right slot; for
                // example, row 1 shows days 2 and 3.
                mWeekAdapter.getView(position * 2,
                        rowView.findViewById(R.id.list_row1), null);

                View list_row = rowView.findViewById(R.id.list_row2);
                // The right slot is hidden once 2p+1 reaches the list's last index. With seven
                // days, row 3 shows day 6 on the left and hides the right slot.
                if (position * 2 + 1 >= mData.size() - 1) {
                        list_row.setVisibility(View.INVISIBLE);
                } else {
                        list_row.setVisibility(View.VISIBLE);
                        mWeekAdapter.getView(position * 2 + 1,
                                list_row, null);
                }

                return rowView;
            } else {
                // In the single-column layout each list position maps straight to one day, and the
                // view is recycled through WeekAdapter.
                return mWeekAdapter.getView(position, convertView, null);
            }
        }

        @Override
        public int getCount() {
            if (mTabletWide) {
                // Rounds the row count up: seven days give 3 + 1 = 4 rows.
                return (mData.size() / 2 + mData.size() % 2);
            }
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private BaseActivity mBase;

    /** 一覧 */
    private ListView mListView;

    private WeekListAdapter mWeekListAdapter;

    /** onStart()直後のonResume()で再描画しないためのフラグ */
    private boolean mOnStart = false;
    /**
     * Set by onPause and cleared after each reDraw and in onCreateView, so reDraw reloads data at
     * most once per pause.
     */
    private boolean mRedrawFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBase = (BaseActivity) getActivity();

        // GA
        addAddress(getString(R.string.page_DiaryWeekActivity));

        View view = inflater.inflate(R.layout.diary_week, container, false);

        mListView = (ListView) view.findViewById(R.id.list_week);
        mWeekListAdapter = new WeekListAdapter();
        mListView.setAdapter(mWeekListAdapter);

        super.onCreate(savedInstanceState);
        //  予定者名選択ダイアログ表示
        Bundle extras = mBase.getIntent().getExtras();
        if (extras != null) {
            // A name_selector_id of 0 or more, such as the one onPause saves, reopens the selector
            // dialog for that id; the default of -1 skips it.
            long idSel = extras.getLong("name_selector_id",-1);
            if(idSel>=0){
                YoteiClickListener yc = new YoteiClickListener(mBase.getApplicationContext(),0,0,0);
                yc.showSelector(idSel);
            }
        }
        mRedrawFlag = false;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mOnStart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart sets mOnStart, so a resume that directly follows a start skips reDraw, while a
        // resume without a new start redraws. The flag is cleared either way and the list is
        // refreshed.
        if (!mOnStart) {
            reDraw();
        }
        mOnStart = false;
        mWeekListAdapter.notifyDataSetChanged();
    }

    @Override
    public void reDraw() {
        super.reDraw();
        // The database is queried again only after onPause has set the flag. Clearing it
        // afterwards stops repeated calls before the next pause from reloading.
        if (mRedrawFlag) {
            mWeekListAdapter.updateData();
            mWeekListAdapter.notifyDataSetChanged();
        }
        mRedrawFlag = false;
    }

    @Override
    public void onClick(View view) {
        // The previous and next header buttons step the date back or forward by seven days; other
        // ids are ignored.
        switch (view.getId()) {
        case (R.id.btn_prev):
            changeDate(-7);
            break;
        case (R.id.btn_next):
            changeDate(7);
            break;
        default:
            break;
        }
    }

    /**
     * 日付を設定する
     */
    private void changeDate(int diff) {
        // The host activity owns the date; this fragment shifts it and then redraws.
        mBase.changeDate(Calendar.DATE, diff);
        reDraw();
    }

    /**
     * Intentにcallerを設定する
     *
     * 前画面の情報を保持しておくことにより目的の画面へ遷移したときのIntentに前画面の情報を設定 （１つ前に推移した画面を引数に保持するため）
     *
     * @param intent
     */
    public Intent setCaller(Intent intent) {
        // Marks the intent as coming from the week view, then lets the activity add its own caller
        // data.
        intent.putExtra("caller", "week");
        return mBase.setCaller(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 選択状態を保持
        Intent intent = mBase.getIntent();
        // Stores year, month and day of the current date, plus the selected name, in the
        // activity's intent. onCreateView reads name_selector_id back from that intent.
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
        intent.putExtra("name_selector_id", mBase.getSelector());

        mBase.setIntent(intent);
        mRedrawFlag = true;
    }

    @Override
    public void pagerNext() {
        // The date moves before super.pagerNext runs.
        changeDate(7);
        super.pagerNext();
    }

    @Override
    public void pagerPrev() {
        changeDate(-7);
        super.pagerPrev();
    }

    @Override
    public void updateTitle() {
        // Action barの表示
        String date;

        // The week lists its first day (the set start of the week, on or before the current date)
        // and the six days after it. Both months are 1-based.
        Calendar first = new DbCalenderManager(null).getWeekStartCalendar(getActivity(), getDateClone());
        // Example: if the first day falls in month 3 and the sixth day after it in month 4, start
        // is 3 and end is 4, and the title covers both months.
        int start = first.get(Calendar.MONTH) + 1;
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DATE, 6);

        int end = last.get(Calendar.MONTH) + 1;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, getDateTitleString gets 0 when the week stays in one month and 1 when
            // it spans two. In portrait, the code picks between the two-month string and a single
            // month number with its suffix.
            date = BaseActivity.getDateTitleString(getBase(), first, Calendar.MONTH, start == end ? 0 : 1);
        } else if (start != end) {
            date = getString(R.string.com_title_string_month_step_over_no_year, start, end);
        } else {
            date = String.format("%d%s", start,
                    getString(R.string.com_date_select_month));
        }

        mBase.setActionBarTitle(date, null);
    }

    @Override
    public void onSkinUpdate() {
        // After a skin change the list is redrawn with the new design and the title is rebuilt.
        super.onSkinUpdate();

        // WeekListAdapterの中身とLayoutを更新する
        mWeekListAdapter.notifyDataSetChanged();
        updateTitle();
    }
}
