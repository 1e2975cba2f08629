/*
 * Shows and edits body-condition star ratings and a free-text note for the current maternity
 * children on the one date given by getDate. getConditionData loads or creates one record per
 * child, but the star list on screen comes from the first record only; updateView builds the rows
 * into a LinearLayout through ListAdapter. Touching a star writes its count into mConditionList
 * and redraws the stars of that row. On save, conditionSave copies that single star list and the
 * note into every child's record, inserting records whose id is negative and updating the rest,
 * and the screen then closes. onResume repeats the load and the rebuild each time the screen is
 * shown.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityBodyConditionActivity extends BaseActivity  {


	/**
	 * Boolean extra; when true, the save button is hidden, the select button is hidden as well off
	 * tablets, and a click on select is ignored.
	 */
	public static final String EXTRA_READONLY ="read_only";


	/**
	 * Holds one record per current child, in the order returned by getCurrentMaternityChildListV5;
	 * it is rebuilt on every onResume.
	 */
	private ArrayList<DbMaternityConditionManager.Data> mConditionDataList = new ArrayList<DbMaternityConditionManager.Data>();
	/** View表示用の体調リスト  mConditionDataList.get(0).mConditionList.get(n).star に相当*/
	private ArrayList<DbMaternityConditionManager.ConditionItem> mConditionList;



	private MaternityManager mMaternityMng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.maternity_body_condition;
		super.onCreate(savedInstanceState);

		mMaternityMng = new MaternityManager(this);

		/* アクションバーのタイトル設定 */
		setActionBarTitle(getString(R.string.body_condition), null);


		/* 読み取り専用の場合はボタンを非表示(タブレット以外は選択ボタンも非表示) */
		boolean readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);
		if(readOnly) {
			if(isTablet(this) == false) {
				View v = findViewById(R.id.maternity_body_condition_btn_select);
				v.setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.maternity_body_condition_btn_save).setVisibility(View.INVISIBLE);
		}


	}


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means changes made in
        // MaternitySelectConditionActivity, which is started without waiting for a result, appear
        // when this screen returns; it also throws away star touches and note edits that were not
        // saved.
        getConditionData();
        updateView();
    }


	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();

		DesignParam param = DesignParam.getInstance(this);

		setSkinKinouLabel(R.id.maternity_body_condition_label_recode, R.id.maternity_body_condition_label_etc);
		setBackgroundDrawable(findViewById(R.id.maternity_body_condition_btn_save), param.loadButton());
		setBackgroundDrawable(findViewById(R.id.maternity_body_condition_btn_select), param.loadDeleteButton());
		setSkinBackground(param.loadFrameBorderOne(), R.id.maternity_body_condition_edittext_etc);

		// On tablets the record label is shown and the select button sits in the extra
		// tap-to-register row, which ListAdapter wires itself; on other devices the layout's own
		// select button is wired here.
		if(isTablet(this)) {
			findViewById(R.id.maternity_body_condition_label_recode).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.maternity_body_condition_btn_select).setOnClickListener(this);
		}

		// Both click listeners are attached in this method and not in onCreate, so the buttons
		// respond only after it has run.
		findViewById(R.id.maternity_body_condition_btn_save).setOnClickListener(this);

    }









    /**
     * Builds one condition record per current child for the date from getDate. For each child with
     * no saved record for that date, it creates a placeholder with id -1, which makes
     * conditionSave insert instead of update.
     */
    private void getConditionData() {

    	mConditionDataList = new ArrayList<DbMaternityConditionManager.Data>();


    	DbMaternityConditionManager condition_mgr = mMaternityMng.getDbMaternityConditionManager();
    	int year = getDate(Calendar.YEAR);
    	int month = getDate(Calendar.MONTH);
    	int day = getDate(Calendar.DATE);
    	// The three numbers from getDate become the Calendar used as the lookup key for every
    	// child.
    	Calendar cal = DbCalenderManager.numberToCalendar(this, year, month, day);


    	ArrayList<DbMaternityChildV5Manager.Data> baby_list = mMaternityMng.getCurrentMaternityChildListV5();
    	for(int i = 0; i < baby_list.size(); i++) {
    		// A child with no record for this date gets a placeholder, so saving inserts a record
    		// for it.
    		if(condition_mgr.getDataDate(baby_list.get(i).id, cal) != null) {
    			mConditionDataList.add(condition_mgr.getDataDate(baby_list.get(i).id, cal));
    		} else {
    			DbMaternityConditionManager.Data data = new DbMaternityConditionManager.Data();
    			data.id = -1;
    			data.maternityChildId = baby_list.get(i).id;
    			data.date = DbCalenderManager.numberToCalendar(this, year, month, day);
    			mConditionDataList.add(data);
    		}
    	}

    	if(mConditionDataList.size() == 0) {
        	for(int i = 0; i < baby_list.size(); i++) {
        		DbMaternityConditionManager.Data data = new DbMaternityConditionManager.Data();

        		data.id = -1;
        		data.maternityChildId = baby_list.get(i).id;
        		data.date = DbCalenderManager.numberToCalendar(this, year, month, day);

        		mConditionDataList.add(data);
        	}
    	}

    	// The displayed star list comes from the first child's record only, and the number of
    	// body-condition texts is passed in as its length; conditionSave later writes this same
    	// list to every record.
    	mConditionList = mConditionDataList.get(0).getConditionItemList(true, getBodyConditionText().length);


    }



    /**
     * オプションメモのテキスト取得
     */
    private String getEditTextEtc() {
    	return ((EditText)findViewById(R.id.maternity_body_condition_edittext_etc)).getText().toString();
    }


    /**
     * 現在の日付と選択されている体調から、表示を更新します。
     */
    private void updateView(){
    	/* 選択されている体調から、LayoutのListを構成します。 */
    	ListAdapter listAdapter = new ListAdapter(this);


		LinearLayout listLinear = (LinearLayout)findViewById(R.id.maternity_body_condition_list);
		// Clearing first stops rows from piling up, since this method runs on every onResume.
		listLinear.removeAllViews();
		for(int i = 0; i < listAdapter.getCount(); i++){
			// Each row is built with a null convertView, so getView inflates and fills it anew
			// every time.
			View view = listAdapter.getView(i, null, null);
			listLinear.addView(view);
		}

        ((EditText) findViewById(R.id.maternity_body_condition_edittext_etc)).setText(mConditionDataList.get(0).comment);
    }

    /**
     * 現在の日付で()mConditionDataListに応じて、データベースにコンディション、オプションをセーブ
     */
    private void conditionSave() {

    	DbMaternityConditionManager condition_mgr = mMaternityMng.getDbMaternityConditionManager();

    	// Every record receives the same star list and the same note, so all children end up with
    	// identical conditions for the date.
    	for(int i = 0; i < mConditionDataList.size(); i++) {
    		mConditionDataList.get(i).setConditionItemList(mConditionList);
        	mConditionDataList.get(i).comment = getEditTextEtc();

        	// A negative id marks a placeholder from getConditionData: id -1 is inserted, while a
        	// loaded record with id 5 is updated.
        	if(mConditionDataList.get(i).id < 0) {
        		condition_mgr.insert(mConditionDataList.get(i));
        	} else {
        		condition_mgr.update(mConditionDataList.get(i));
        	}
    	}
    }


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.maternity_body_condition_btn_select) {
			// Checked again here because on tablets the select button sits in a list row, and that
			// button is not hidden in read-only mode.
			boolean readOnly = getIntent().getBooleanExtra(EXTRA_READONLY, false);
			if(readOnly) {
				return;
			}

        	Intent conditionIntent = new Intent(this, MaternitySelectConditionActivity.class);
        	conditionIntent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        	conditionIntent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        	conditionIntent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
        	// Started without a result; onResume picks up whatever that screen saved.
        	startActivity(conditionIntent);

		} else if(id == R.id.maternity_body_condition_btn_save) {
			conditionSave();
			finish();
		} else {
			// Any other id is passed on to BaseActivity's handler.
			super.onClick(view);
		}
	}


    /**
     * ListView用　アダプタ
     * @see LayoutのListを作成するための物です。
     * @see listRawに関して OnTouch時にそのViewを取得する関係後からsetTagでID指定で取得できるようにしています
     */
    private class ListAdapter extends BaseAdapter {


        private Context mContext;
        private LayoutInflater mInflater;
        private DesignParam mDesign;


        public ListAdapter(Context context){
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDesign = DesignParam.getInstance(context);
        }




        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	int listCount = mConditionList.size();
            if(convertView == null){

        		// Positions below mConditionList.size() are star rows, and the one extra position
        		// that getCount adds on tablets becomes the tap-to-register row.
        		if(position < listCount) {
                	convertView = mInflater.inflate(R.layout.maternity_body_condition_list_row, null);
                	DbMaternityConditionManager.ConditionItem item = mConditionList.get(position);
                	// item.index selects the label from getBodyConditionText, so it has to be
                	// below that array's length.
                	String[] texts = getBodyConditionText();

                	((TextView)convertView.findViewById(R.id.maternity_body_condition_list_row_text)).setText(texts[item.index]);


                	/* 行のViewから位置を判断するためタグ設定 */
        			convertView.setTag(position);

        			// The row and each of its star views carry the row position as their tag: the
        			// star's tag tells the touch listener which item to change, and the row's tag
        			// lets the listener find the row again to redraw it.
        			for(int id : mStarIds) {
        				View star = convertView.findViewById(id);
        				star.setTag(position);
        				star.setOnTouchListener(starTouchListener);
        			}


        			// Before drawing, this also turns a rating of 0 or less into 3.
        			updateViewStar(convertView);


        		} else {
        			convertView = mInflater.inflate(R.layout.maternity_body_condition_list_row_tap_to_regist, null);
        			convertView.findViewById(R.id.maternity_body_condition_btn_select).setOnClickListener(MaternityBodyConditionActivity.this);
        		}



            	setSkin(convertView, position);
            }


            return convertView;
        }

        @Override
        public int getCount() {
        	int listCount = mConditionList.size();
        	// On tablets one extra row is counted for tap-to-register; for example, 4 conditions
        	// give 5 rows there and 4 on other devices.
        	if(isTablet(mContext) && listCount >= 0) {
        		listCount++;
        	}
            return listCount;
        }

        @Override
        public Object getItem(int position) {

        	if(position > mConditionList.size()) {
        		return null;

        	}
            return mConditionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }




        /**
         * Star view ids in display order; getStarCount relies on them being consecutive and
         * ascending from the first one.
         */
        private int[] mStarIds = DbMaternityConditionManager.STAR_ID_LIST;

        private View.OnTouchListener starTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch event on a star and consumes it; the rating is taken from
				// that star alone.
				int index = (Integer)v.getTag();
				int star = getStarCount(v.getId());
				mConditionList.get(index).star = star;
				// Finds the row by its Integer tag inside the list container; a view is checked
				// before its children, so the row is returned and not one of its stars.
				View listRow = findViewById(R.id.maternity_body_condition_list).findViewWithTag(index);
				updateViewStar(listRow);

				return true;
			}
		};


        /**
         * view.getId()からなんこめの★なのかを算出して返します。
         *
         * @param id
         * @return 0スタートではなく、1スタートです。（★２の場合は２が返ります）
         */
        private int getStarCount(int id) {
        	// Example: the third star has id mStarIds[0] + 2, which gives 3.
        	return id - mStarIds[0] + 1;
        }


        /**
         * リストrowのviewに対して、星しんちょくをアップデートします。
         * @param row
         */
        private void updateViewStar(View row) {
			int index = (Integer)row.getTag();
			// A rating of 0 or less is stored as 3, so an item that was never touched is saved as
			// 3 stars.
			if(mConditionList.get(index).star < 1) {
				mConditionList.get(index).star = 3;
			}

			if(row != null) {
				for(int i = 0; i < mStarIds.length; i++) {

					ImageView iv = (ImageView)row.findViewById(mStarIds[i]);


					// Star i, counted from 0, is on when i is below the rating; a rating of 2
					// lights the first two stars.
					if(i < mConditionList.get(index).star) {
						iv.setImageDrawable(mDesign.loadStarOnImage());
					} else {
						iv.setImageDrawable(mDesign.loadStarOffImage());
					}
				}
			}
        }


        private void setSkin(View convertView, int position) {

        	// On tablets the last position is the tap-to-register row and gets the bottom-border
        	// frame with the not-set text colour; the other rows get the one-cell frame when
        	// alone, a top border when first and a cell-space border otherwise.
        	if(isTablet(mContext)) {
        		View frame = convertView.findViewById(R.id.maternity_body_condition_list_row);
        		if(position == this.getCount() -1) {
        			frame = convertView.findViewById(R.id.maternity_body_condition_btn_select);
            		setBackgroundDrawable(frame, mDesign.loadFrameBottomBorderCellSpace());

            		TextView tv = (TextView)frame.findViewById(R.id.maternity_body_condition_text_select);
            		tv.setTextColor(getResources().getColor(R.color.text_data_not_set));
        		} else {
            		((TextView)frame.findViewById(R.id.maternity_body_condition_list_row_text)).setTextColor(mDesign.loadFrameBorderColor());

            		if(this.getCount() == 1){
            			setBackgroundDrawable(frame, mDesign.loadFrameBorderOne());
            		} else if(position == 0) {
            			setBackgroundDrawable(frame, mDesign.loadFrameBorderTop());
            		} else {
            			setBackgroundDrawable(frame, mDesign.loadFrameBorderCellSpace());
            		}
        		}

        	} else {

        		View frame = convertView.findViewById(R.id.maternity_body_condition_list_row);
        		((TextView)frame.findViewById(R.id.maternity_body_condition_list_row_text)).setTextColor(mDesign.loadFrameBorderColor());
        		// Off tablets getCount equals mConditionList.size(), so a single row gets the
        		// one-cell frame, the first row a top border, the last a bottom border and the
        		// rest a cell-space border; with two rows that means top, then bottom.
        		if(this.getCount() == 1) {
        			setBackgroundDrawable(frame, mDesign.loadFrameBorderOne());
        		} else if (position == 0){
        			setBackgroundDrawable(frame, mDesign.loadFrameBorderTop());
        		} else if(position == mConditionList.size() - 1){
        			setBackgroundDrawable(frame, mDesign.loadFrameBottomBorderCellSpace());
        		} else {
        			setBackgroundDrawable(frame, mDesign.loadFrameBorderCellSpace());
        		}
        	}

        }

    }






}
