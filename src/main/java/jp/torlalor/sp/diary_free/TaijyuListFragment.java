/*
 * Shows one month of recorded weights as a tappable list with an add row on top, and opens the
 * weight editor from either kind of row. reDraw reads that month's non-empty weight rows from the
 * calendar database, newest first, and puts a placeholder add entry at index 0. It then inflates
 * every adapter row directly into a LinearLayout and uses each row's index as its view id. Clicks
 * read that id back: 0 starts a new entry for the shown date, and any other id edits the date of
 * that row. onStart and onResume share a flag that decides whether resuming calls reDraw.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.TaijyuAdapter;

/**
 * 体重リスト.
 */
public class TaijyuListFragment extends BaseFragment {
    private DbCalenderManager calenderM;
    private LinearLayout weightList;
    /**
     * Kept across redraws and cleared each time, so index 0 is always the add placeholder and view
     * ids match adapter positions.
     */
    private ArrayList<DataCalender> list_data;
    private TaijyuAdapter adapter;

    public TaijyuListFragment() {
    }
    
    /**
     * 再描画
     */
    public void reDraw() {
        super.reDraw();

        Calendar date_target = getDateClone();
        date_target.add(Calendar.MONTH, 1);
        // The query matches only rows whose strftime('%Y-%m', date_target) equals this string, so
        // it must be a year-month value for the shown month.
        String sql_date = getDateString(Calendar.MONTH);

        weightList = (LinearLayout) getView().findViewById(R.id.view_main);
        // Old rows are removed first; without this, each redraw would append another full copy of
        // the list.
        weightList.removeAllViews();

        calenderM = new DbCalenderManager(new DbHelper(getBase())
                .getWritableDatabase());

        DataCalender addWeight = new DataCalender();
        addWeight.str_taijyu = getString(R.string.com_tap);

        if (list_data == null) {
            list_data = new ArrayList<DataCalender>();
        }

        list_data.clear();

        // The placeholder carries the tap prompt text and must be added before the query results
        // so it sits at index 0, which the click handler treats as the add button.
        list_data.add(addWeight);

        // Rows with an empty weight are excluded, and the newest date comes first.
        list_data.addAll(calenderM.getList("str_taijyu<>'' AND " +
                "strftime('%Y-%m',date_target)='"
                + sql_date + "'", "date_target DESC", "",
                getString(R.string.com_tani_taijyu)));

        calenderM.close();

        adapter = new TaijyuAdapter(getBase(),
                R.layout.list_row, list_data);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, null);

            // The view id is the adapter position: the add row has id 0 and the third data row has
            // id 3. The listener can therefore find the row from the id alone, with no extra
            // state.
            item.setId(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    if (id == 0) {
                        // 追加ボタンを押したとき
                        tap_taijyu();
                    } else {
                        // listをクリックしたとき
                        DataCalender data_calender = adapter.getItem(id);

                        int year = data_calender.getYear();
                        int month = data_calender.getMonth();
                        int day_of_month = data_calender.getDay();

                        Intent intent = new Intent(getBase(),
                                TaijyuEditActivity.class);
                        intent.putExtra("TARGET_YEAR", data_calender.getYear());
                        intent.putExtra("TARGET_MONTH", data_calender.getMonth());
                        intent.putExtra("TARGET_DAY", data_calender.getDay());
                        // Request code 0; the tapped row's year, month and day tell the editor
                        // which entry to open.
                        startActivityForResult(intent, 0);
                        
                    }
                }
            });

            weightList.addView(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.taijyu_list, container, false);

        return v;
    }
    
    private boolean mOnStart = false;

    @Override
    public void onStart() {
        super.onStart();
        mOnStart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart sets the flag just before onResume, so a resume that follows a start skips the
        // redraw here. Only a resume with no onStart before it redraws, and resetting the flag
        // makes the next such resume redraw too.
        if (!mOnStart) reDraw();
        mOnStart = false;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 体重追加イベント.
     */
    private void tap_taijyu() {
        Intent intent = new Intent(getBase(),
                TaijyuEditActivity.class);
        // A new entry defaults to the date currently shown. TARGET_SELECTED is passed as false
        // here, while the row click path does not pass it at all.
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
        intent.putExtra("TARGET_SELECTED", false);
        startActivity(intent);
    }

    @Override
    public void updateTitle() {
        // The title joins the weight and list labels, and the subtitle is the shown month.
        String title = getString(R.string.taijyu_title_taijyu) +
                             getString(R.string.com_title_list);
        String subTitle = getDateTitleString(Calendar.MONTH);
        getBase().setActionBarTitle(title, subTitle);
    }

}
