/*
 * Lists past checkup records in a ListView using MaternityKenshinActivity's adapter. Tapping a row
 * opens the record screen with every stored record for that row's date, or opens the input screen
 * when the row has no data; both screens are started for a result. A RESULT_OK result reloads the
 * adapter and sets mIsUpdateData, which makes the back key pass RESULT_OK on to this activity's
 * own caller.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityMoreKenshinActivity extends BaseActivity {

	/**
	 * Shared list adapter; its updateData reloads the rows after a child screen reports a change.
	 */
	private MaternityKenshinActivity.ListAdapter mListViewAdapter;

    /**
     * true once data was changed, so the caller is told with RESULT_OK on back
     */
    private boolean mIsUpdateData;

	@Override
	public void onCreate(Bundle savedInstanceState) {

        inflateLayoutId = R.layout.maternity_more_kenshin;

		super.onCreate(savedInstanceState);

        mIsUpdateData = false;

		mListViewAdapter = new MaternityKenshinActivity.ListAdapter(MaternityMoreKenshinActivity.this, 0);
		mListViewAdapter.setOnListAdapterViewClickListener(mListViewItemClickListener);

		final ListView layout = (ListView) findViewById(R.id.maternity_kenshin_list);
		layout.setAdapter(mListViewAdapter);

        setActionBarTitle(getString(R.string.maternity_kenshin_kako_title), null);

        // the title label is shown on tablets only
        if(!isTablet(this)){
            View t = findViewById(R.id.maternity_kenshin_title_kako);
            t.setVisibility(View.GONE);
        }





        setMaternityMenu();
	}

	@Override
	public void onBackPressed() {
		// Without a change, the default back handling runs and the activity finishes with whatever
		// result was set, which is normally RESULT_CANCELED.
		if(mIsUpdateData){
			setResult(RESULT_OK);
			finish();
		}else{
			super.onBackPressed();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as one from a cancelled child screen, leaves the list as it
        // is.
        if(resultCode == RESULT_OK){
            mListViewAdapter.updateData();
            mListViewAdapter.notifyDataSetChanged();

            mIsUpdateData = true;
        }
    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();
        Context context = getApplicationContext();
        DesignParam design = DesignParam.getInstance(context);

        // The label is styled even when onCreate has hidden it.
        TextView pastLabel = (TextView)findViewById(R.id.maternity_kenshin_title_kako);
        pastLabel.setTextColor(design.loadKinouLabelTextColor());
        setBackgroundDrawable(pastLabel, design.loadKinouLabelBackGround());
    }

    private MaternityKenshinActivity.OnListAdapterViewClickListener mListViewItemClickListener = new MaternityKenshinActivity.OnListAdapterViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent;
            DbMaternityMedicalManager manager = new MaternityManager(getApplicationContext()).getDbMaternityMedicalManager();
            DbMaternityMedicalManager.Data data = (DbMaternityMedicalManager.Data) mListViewAdapter.getItem(position);

            // A null item opens the input screen to add a record. Otherwise all records sharing
            // the item's date are loaded and passed as the edit list under the edit_data key.
            if(data == null){
                intent = new Intent(MaternityMoreKenshinActivity.this, MaternityInputKenshinActivity.class);
            }else{
                ArrayList<DbMaternityMedicalManager.Data> list = manager.getDataFromDate(data.date);
                intent = new Intent(MaternityMoreKenshinActivity.this, MaternityRecordKenshinActivity.class);
                intent.putExtra("edit_data", list);
            }
            // Request code 0 is the only one used, so onActivityResult does not check it.
            startActivityForResult(intent, 0);
        }
    };



}
