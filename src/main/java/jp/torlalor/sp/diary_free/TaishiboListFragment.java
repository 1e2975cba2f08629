/*
 * Lists the displayed month's calendar records that carry a taishibo value, newest first, as a
 * column of row views under a leading "tap" row. reDraw rebuilds the whole column: setListData
 * fills list_data from the database, a TaishiboAdapter renders each entry once, and each row view
 * gets its list position as its view id. One click listener uses that id to tell the tap row,
 * which starts a new entry for the current date, from a stored record, which is opened for editing
 * by its year, month and day. onStart and onResume share mOnStart so that a resume directly after
 * a start does not call reDraw.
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
import jp.co.welnolio.rhythm_diary.lib.TaishiboAdapter;

public class TaishiboListFragment extends BaseFragment {

    private TaishiboAdapter adapter;
    /**
     * Reused across redraws and cleared each time; position 0 always holds the placeholder tap
     * row, so database records start at index 1.
     */
    private ArrayList<DataCalender> list_data;
    private DbCalenderManager calenderM;
    private LinearLayout taishiboList;
    /**
     * Set in onStart and consumed in the next onResume, so it only tells whether that resume came
     * straight after a start.
     */
    private boolean mOnStart = false;

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.welnolio.rhythm_diary.lib.BaseFragment#reDraw()
     */
    @Override
    public void reDraw() {
        super.reDraw();

        Calendar c = getDateClone();

        c.add(Calendar.MONTH, 1);

        // Month string that setListData compares with strftime('%Y-%m', date_target), so it must
        // have the same year-month form.
        String strQuery = getDateString(Calendar.MONTH);

        taishiboList = (LinearLayout) getView().findViewById(R.id.view_main);
        // Rows from the previous draw are removed first; otherwise every redraw would append a
        // second copy of the list.
        taishiboList.removeAllViews();

        setListData(strQuery);

        // A new adapter is built on each draw, over the same list_data instance that setListData
        // has just refilled.
        adapter = new TaishiboAdapter(
                getBase().getApplicationContext(),
                R.layout.list_row,
                list_data);

        for (int i = 0; i < adapter.getCount(); i++) {

            // A null convertView and parent give a fresh view per row, because rows go straight
            // into a LinearLayout with no recycling.
            View convertView = adapter.getView(i, null, null);

            // The view id is the list position, which onClick reads back. For example, the third
            // row gets id 2 and maps to adapter.getItem(2), the second record returned by the
            // query.
            convertView.setId(i);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int id = v.getId();
                    // Id 0 is the placeholder that setListData always adds first, so it opens a
                    // new entry rather than a stored record.
                    if (id == 0) {
                        tap_taishibo();
                    } else {
                        DataCalender data = adapter.getItem(id);
                        data.getYear();
                        data.getMonth();
                        data.getDay();
                        Intent intent = new Intent(
                                getBase().getApplicationContext(),
                                TaishiboEditActivity.class);
                        intent.putExtra("TARGET_YEAR", data.getYear());
                        intent.putExtra("TARGET_MONTH", data.getMonth());
                        intent.putExtra("TARGET_DAY", data.getDay());
                        startActivityForResult(intent, 0);
                    }
                }
            });

            taishiboList.addView(convertView);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.
     * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.taishibo_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mOnStart = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reDraw runs here only when the resume did not follow onStart, for example after a pause
        // alone. Resetting the flag each time means only the resume right after a start is
        // skipped.
        if (!mOnStart)
            reDraw();
        mOnStart = false;
    }

    /**
     * タイトル部分の設定を行います
     */
    @Override
    public void updateTitle() {
        String strText = getString(R.string.label_text_taishibo) + getString(R.string.com_title_list);

        String strDate = getDateTitleString(Calendar.MONTH);

        getBase().setActionBarTitle(strText, strDate);

    }

    /**
     * 月データを取得する
     *
     * @param query 取得する月を「YYYY-MM」形式で入力
     */
    private void setListData(String query) {
        calenderM = new DbCalenderManager(new DbHelper(getBase()
                .getApplicationContext()).getWritableDatabase());

        DataCalender data = new DataCalender();
        // The placeholder row shows the tap label in place of a value and is always added ahead of
        // the query results.
        data.str_taishibo = getString(R.string.com_tap);

        if (list_data == null)
            list_data = new ArrayList<DataCalender>();
        list_data.clear();
        list_data.add(data);

        // Keeps rows with a non-empty taishibo text whose date_target falls in the queried month.
        // The query text is concatenated straight into the clause.
        String strWhere = "str_taishibo" +
                "<>'' AND strftime('%Y-%m'," + "date_target" + ")='" + query
                + "'";

        String strOrder = "date_target" + " DESC";

        // Results are appended after the placeholder, so row indices are one higher than query
        // indices; the unit string is passed through to the manager.
        list_data.addAll(calenderM.getList(strWhere, strOrder, "",
                getString(R.string.com_tani_taishibo)));
        // The manager is created per call and closed right after the single fetch.
        calenderM.close();
    }

    /**
     * 体脂肪の新規追加を行う
     */
    private void tap_taishibo() {

        Intent intent = new Intent(getBase().getApplicationContext(),
                TaishiboEditActivity.class);
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
        // Marks the entry as not selected; the edit path in reDraw sends no such extra.
        intent.putExtra("TARGET_SELECTED", false);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {

    }

}
