/*
 * Shows the children of the current maternity record as a list and opens
 * MaternityRegistBabyActivity to add a new child or edit a tapped one. The list is loaded from
 * MaternityManager in onCreate and loaded again whenever a started activity returns, after which
 * the adapter is told to redraw. BabyListAdapter reads the activity's mBabyList field on every
 * call, so replacing that field is enough for the redraw to show the new data.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * マタニティ、胎児情報　一覧
 */
public class MaternityBabyListActivity extends BaseActivity {

    /**
     * Replaced rather than modified on each load; the adapter holds no list of its own and always
     * goes through this field.
     */
    private ArrayList<DbMaternityChildV5Manager.Data> mBabyList = new ArrayList<DbMaternityChildV5Manager.Data>();

    private BabyListAdapter mAdapter;
    private MaternityManager mMaternityMng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* 各スキン毎、固有の項目の設定 */
        inflateLayoutId = R.layout.maternity_baby_list;
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.maternity_redist_baby);

        ListView list = (ListView) findViewById(R.id.list_maternity_baby);

        mMaternityMng = new MaternityManager(this);
        mBabyList = mMaternityMng.getCurrentMaternityChildListV5();

        mAdapter = new BabyListAdapter();
        list.setAdapter(mAdapter);


        // The activity itself is the listener, so taps on this button arrive in onClick below.
        findViewById(R.id.btn_maternity_baby_list_regist).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        Intent intent = null;

        if(view.getId() == R.id.btn_maternity_baby_list_regist) {
            intent = new Intent(this, MaternityRegistBabyActivity.class);
            // is_new true asks the register screen to create a child; row taps instead send false
            // together with selected_id.
            intent.putExtra("is_new", true);
        }
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, because the new-child path and the edit path
        // both use request code 0 and either may have changed the list.
        mBabyList = mMaternityMng.getCurrentMaternityChildListV5();
        mAdapter.notifyDataSetChanged();
    }


    private class BabyListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public BabyListAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mBabyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBabyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view_, ViewGroup parent) {
            // Each row is inflated anew, so text set for one row never shows up in another; a date
            // left unset keeps what the layout gives it.
            View view = inflater.inflate(R.layout.list_row_baby_regist, null);
            TextView view_name = (TextView)view.findViewById(R.id.txt_list_row_baby_regist_name);

            String addition_str = "";
            // The suffix depends on the list size, not on the row, so every row gets the same one:
            // size 1 adds nothing, size 2 adds the twins label, and size 3 gives "(3" followed by
            // the baby_count text and ")".
            if(mBabyList.size() == 2) {
                addition_str = "(" + getString(R.string.baby_twins) + ")";
            } else if(mBabyList.size() > 2) {
                addition_str = "(" + mBabyList.size() + getString(R.string.baby_count) + ")";
            }

            // A null name falls back to the default_baby_name resource, still followed by the
            // suffix.
            if(mBabyList.get(position).name == null) {
                view_name.setText(MaternityBabyListActivity.this.getText(R.string.default_baby_name) + addition_str);
            } else {
                view_name.setText(mBabyList.get(position).name + addition_str);
            }

            // Expected and actual birth dates are each formatted with the same
            // com_date_popup_dialog pattern, and only when they are set.
            if(mBabyList.get(position).deliveryDate != null) {
                String date = DateFormat.format(
                                getString(R.string.com_date_popup_dialog),
                                mBabyList.get(position).deliveryDate).toString();
                TextView view_birthday = (TextView)view.findViewById(R.id.txt_list_row_baby_regist_expected_birthday);
                view_birthday.setText(date);
            }
            if(mBabyList.get(position).birthDate != null) {
                String date = DateFormat.format(
                                    getString(R.string.com_date_popup_dialog),
                                    mBabyList.get(position).birthDate).toString();
                TextView view_birthday = (TextView)view.findViewById(R.id.txt_list_row_baby_regist_birthday);
                view_birthday.setText(date);
            }

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener captures position and reads the id from mBabyList at tap time,
                    // so after a reload it uses whichever child is now at that position.
                    Intent intent = new Intent(getApplicationContext(), MaternityRegistBabyActivity.class);
                    intent.putExtra("is_new", false);
                    intent.putExtra("selected_id", mBabyList.get(position).id);

                    startActivityForResult(intent, 0);
                }
            });

            return view;
        }
    }
}
