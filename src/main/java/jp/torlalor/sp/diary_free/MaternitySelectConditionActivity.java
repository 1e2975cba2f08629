/*
 * Lets the user tick body-condition items for one date in pregnancy mode and saves them as star
 * values. onResume loads the record for that date through getConditionData, or builds an unsaved
 * one with id -1, and then updateView inflates one checkbox row per item except item 0. Each row's
 * checkbox reports clicks to onClick, which copies the checked state into mCheckList using the
 * position stored in the checkbox's tag. The save button writes mCheckList back into the items'
 * stars, then inserts or updates the record before finishing.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternitySelectConditionActivity extends BaseActivity {

	/** 体調リスト */
	private String[] mStrCondition;
	/** 体調チェックリスト */
	private boolean[] mCheckList;
	/** 体調リスト */
	private ArrayList<DbMaternityConditionManager.ConditionItem> mConditionList;
	/** DBデータ */
	private DbMaternityConditionManager.Data mConditionData;
	MaternityManager mMaternityMng;
	private ListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so that call runs with this layout id already set.
		inflateLayoutId = R.layout.maternity_select_condition;
		super.onCreate(savedInstanceState);
		mMaternityMng = new MaternityManager(this);
		setActionBarTitle(getString(R.string.body_condition), null);
		setGoneAdBanner();
		findViewById(R.id.maternity_select_condition_btn).setOnClickListener(this);

		// Must be filled here, before onResume, because getConditionData sizes the item list from
		// its length.
		mStrCondition = getBodyConditionText();
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		DesignParam design = DesignParam.getInstance(this);
		setBackgroundDrawable(findViewById(R.id.maternity_select_condition_btn), design.loadButton());
	}

	@Override
	protected void onResume() {
		super.onResume();

		getConditionData();
		updateView();
	}

	/**
	 * 体調データの取得
	 */
	private void getConditionData() {
		DbMaternityConditionManager db = mMaternityMng.getDbMaternityConditionManager();
		// 日付を取得
		int year = getDate(Calendar.YEAR);
		int month = getDate(Calendar.MONTH);
		int day = getDate(Calendar.DAY_OF_MONTH);
		Calendar calDispDate = DbCalenderManager.numberToCalendar(this, year, month, day);
		long ninshinId = mMaternityMng.getMaternityModeChildId();
		mConditionData = db.getDataDate(ninshinId, calDispDate);
		// There is no record for this date yet. The id of -1 later makes saveCondition insert
		// instead of update.
		if (mConditionData == null) {
			mConditionData = new DbMaternityConditionManager.Data();
			mConditionData.id = -1;
			mConditionData.maternityChildId = ninshinId;
			mConditionData.date = calDispDate;
		}
		mConditionList = mConditionData.getConditionItemList(mStrCondition.length);
		mCheckList = new boolean[mConditionList.size()];
		// Item 0 is always checked and never gets a row, so it is always saved with a positive
		// star. The other items start checked only when their stored star is positive.
		for (int i=0; i < mCheckList.length; i++) {
			if (i == 0) {
				mCheckList[i] = true;
			}
			else if (mConditionList.get(i).star > 0) {
				mCheckList[i] = true;
			}
			else {
				mCheckList[i] = false;
			}
		}
	}

	/**
	 * View更新
	 */
	private void updateView() {
		if (mAdapter == null) {
			mAdapter = new ListAdapter(this);
		}
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.maternity_select_condition_list);
		listLayout.removeAllViews();
		// Starts at 1, so item 0 gets no row. Passing null as convertView makes getView inflate a
		// fresh row on every call.
		for (int i=1; i < mAdapter.getCount(); i++) {
			listLayout.addView(mAdapter.getView(i, null, null));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.maternity_select_condition_list_row_check) {
			onCheck(v);
		}
		else if (id == R.id.maternity_select_condition_btn) {
				saveCondition();
				finish();
		}
		else {
			super.onClick(v);
		}
	}

   /**
    * チェック
    *
    * @param view
    */
    private void onCheck(View view) {
    	if (view instanceof CheckBox) {
    		CheckBox box = (CheckBox)view;
    		// The tag is the item position set in getView, so it indexes mCheckList directly.
    		int position = (Integer)box.getTag();
    		if (box.isChecked()) {
    			mCheckList[position] = true;
    		}
    		else {
    			mCheckList[position] = false;
    		}
    	}
    }

	/**
     * 体調保存処理
     */
	private void saveCondition() {
		// A checked item keeps a positive star, and a zero or negative one becomes the default 3. An
		// unchecked item becomes -1. For example, stars {-1, 2, 0} with checks {true, true, false}
		// are saved as {3, 2, -1}.
		for (int i=0; i < mCheckList.length; i++) {
			if (mCheckList[i]) {
				if (mConditionList.get(i).star <= 0) {
					mConditionList.get(i).star = 3;
				}
			}
			else {
				mConditionList.get(i).star = -1;
			}
		}
		mConditionData.setConditionItemList(mConditionList);
		MaternityManager maternityMng = new MaternityManager(this);
		DbMaternityConditionManager db = maternityMng.getDbMaternityConditionManager();
		// A negative id marks the unsaved record built in getConditionData.
		if (mConditionData.id < 0) {
			db.insert(mConditionData);
		}
		else {
			db.update(mConditionData);
		}
	}

    private class ListAdapter extends BaseAdapter {

    	private Context mContext;
    	private LayoutInflater mInflater;
		private DesignParam mDesign;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDesign = DesignParam.getInstance(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.maternity_select_condition_list_row, null);
				TextView text = (TextView) view.findViewById(R.id.maternity_select_condition_list_row_text);
				text.setText(mStrCondition[position]);
				CheckBox button = (CheckBox) view.findViewById(R.id.maternity_select_condition_list_row_check);
				// Uses the same star > 0 rule as mCheckList, so a row's initial box state matches
				// its entry there.
				if (mConditionList.get(position).star > 0) {
					button.setChecked(true);
				}
				button.setTag(Integer.valueOf(position));
				button.setOnClickListener(MaternitySelectConditionActivity.this);
				setSkin(view, position);
			}

			return view;
		}

		@Override
		public int getCount() {
			return mStrCondition.length;
		}

		@Override
		public Object getItem(int position) {
			// getCount follows the label count, so this guards positions beyond the item list.
			if (position >= mCheckList.length) {
				return null;
			}
			return mCheckList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

     	// 背景色フレーム色の設定
        private void setSkin(View view, int position) {
        	View v = (View)view.findViewById(R.id.maternity_select_condition_list_row);
        	// Row 0 is never shown, so position 1 gets the top border and the last index gets the
        	// bottom one. With five items, rows 1 to 4 get top, middle, middle, bottom.
        	if (mCheckList.length == 1) {
        		setBackgroundDrawable(v, mDesign.loadFrameBorderOneButton());
        	}
        	else if (position == 1) {
        		setBackgroundDrawable(v, mDesign.loadFrameBorderTopButton());
        	}
        	else if (position == mCheckList.length - 1) {
        		setBackgroundDrawable(v, mDesign.loadFrameBorderBottomButton());
        	}
        	else {
        		setBackgroundDrawable(v, mDesign.loadFrameBorderButton());
        	}
        	View checkbox = (View)v.findViewById(R.id.maternity_select_condition_list_row_check);
        	setBackgroundDrawable(checkbox, mDesign.loadCheckboxImage());
        	TextView conditionText = (TextView)v.findViewById(R.id.maternity_select_condition_list_row_text);
        	conditionText.setTextColor(mDesign.loadFrameBorderColor());
        }
    }
}
