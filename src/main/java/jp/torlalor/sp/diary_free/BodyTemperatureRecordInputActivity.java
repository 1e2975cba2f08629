/*
 * Lets the user go through a list of basal body temperature readings passed in by Intent. For each
 * day the user keeps either the new reading or the value already saved, and the kept new readings
 * are written to the calendar database. onCreate reads the list, marks later entries in a run of
 * adjacent same-day entries as NO_SELECT, and binds the list to TemperatureSetAdapter. Taps on a
 * row change that TemperatureSet's status and deselect other entries with the same date, so the
 * shared list itself holds the selection. The save button asks before overwriting days that
 * already have a value, then _saveRecords writes the new readings and opens the calendar at the
 * first selected day.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.welnolio.rhythm_diary.lib.BasalBodyTemperature.TemperatureSet;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BodyTemperatureRecordItemListView;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;

public class BodyTemperatureRecordInputActivity extends BaseActivity implements View.OnClickListener{
	// 体温記録リストを受け渡すためのキー
	public  static final String EXTRA_TEMPERATURE_RECORD_LIST = "temperature_record_list";

	protected BodyTemperatureRecordItemListView _itemListView;
	protected TemperatureSetAdapter 			_itemListViewAdapter;

	/**
	 * The adapter is handed this same list reference, so the status changes made by row taps are
	 * exactly what _checkSaveRecords and _saveRecords read later.
	 */
	protected ArrayList<TemperatureSet> _temperatureSets = null;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	addAddress(getString(R.string.page_BodyTemperatureRecordInputActivity));

		inflateLayoutId = R.layout.body_temperature_record_input;
		super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_basal_body_temperature_record), null);

        // ボタンにイベントを登録
        View button = findViewById(R.id.record_save_button);
        button.setOnClickListener(this);

        // Precondition: the activity must be started with this extra, because extras and the list
        // are used below without a null check.
        Bundle extras = getIntent().getExtras();
        _temperatureSets = (ArrayList<TemperatureSet>)extras.get(EXTRA_TEMPERATURE_RECORD_LIST);
        // 同一日のデータが続く場合、後のデータは未選択にする
    	for (int i = 1; i < _temperatureSets.size(); i++) {
    		TemperatureSet t1 = (TemperatureSet)_temperatureSets.get(i - 1);
    		TemperatureSet t2 = (TemperatureSet)_temperatureSets.get(i);

    		if (Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", t1.getRecordDate()).toString()) ==
    			Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", t2.getRecordDate()).toString())) {
    			t2.setStatus(TemperatureSet.Status.NO_SELECT);
    		}
    	}

        _itemListView = (BodyTemperatureRecordItemListView)findViewById(R.id.scroll_iconset_area);
        {
        	View v = getLayoutInflater().inflate(R.layout.list_temperature_record_header, null);
        	_itemListView.addHeaderView(v);
        }
        _updateIconList(_temperatureSets);

	}


	/* ------------------------
	 * [event] 各種タッチイベント
	 * ---------------------*/
	@Override
	public void onClick(View v)
	{
        // The save button only triggers the check. Any other click is handed to BaseActivity and
        // then closes this screen.
        if (v.getId() == R.id.record_save_button) {
		//---------------------------------
        // 記録する
        //---------------------------------
        	_checkSaveRecords();
        }
		else {
        	super.onClick(v);
        	finish();
		}
	}



	/**
	 * 体温データを保存する前にチェックする
	 */
	protected void _checkSaveRecords() {
		// Only SELECT_DATA entries are counted. If every day is set to its saved value or to
		// NO_SELECT, saveRecords stays 0 and nothing happens: no dialog, no write and no message.
		int saveRecords = 0;
		boolean existRecords = false;
		for(TemperatureSet t1: _temperatureSets){
			if (t1.getStatus() == TemperatureSet.Status.SELECT_DATA) {
				saveRecords++;
				if (t1.getExistsTemperature() > 0) {
					existRecords = true;
				}
			}
		}
		// 選択されたものは存在するか
		if (saveRecords > 0) {
			// 保存済みデータが存在する場合は上書きを確認する
			if (existRecords == true) {
				// Shown only when at least one selected day already holds a value. Cancel just
				// dismisses, and Overwrite dismisses and then saves.
				final AlertDialog ad = DialogManager.create(this, R.string.confirm_title, R.string.overwrite_record_confirm);
			    ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.com_cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
						dialog.dismiss();
			        }
			    });
			    ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.overwrite), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
						dialog.dismiss();
		    			_saveRecords();
			        }
			    });
				ad.show();

			}
			else {
    			// None of the selected days has a stored value, so the save runs without asking.
    			_saveRecords();
			}
		}
	}




	/**
	 * 体温データを保存する
	 */
	protected void _saveRecords() {
		DataCalender mDataCalender;
		// A writable database is opened on every save and released through
		// mDbCalenderManager.close() after the loop.
		DbHelper dbhelper = new DbHelper(this);
		DbCalenderManager mDbCalenderManager = new DbCalenderManager(dbhelper.getWritableDatabase());

		for(TemperatureSet t1: _temperatureSets){
			// Only new readings are written. Days set to SELECT_SAVED_DATA or NO_SELECT keep their
			// stored row untouched.
			if (t1.getStatus() == TemperatureSet.Status.SELECT_DATA) {
				// 選択されたものは、カレンダーのデータを更新する。
				// 存在する場合と、していない場合がある。
				// 存在する場合は消去する
				mDataCalender = mDbCalenderManager.getData(android.text.format.DateFormat.format("yyyy-MM-dd", t1.getRecordDate()).toString());
				// The fetched row is used only to test whether the day exists. It is replaced by a
				// fresh object carrying only the date and str_taion, so the clearing write is
				// always followed by a second write with the new value.
				if(mDataCalender != null){
					mDataCalender = new DataCalender();
					mDataCalender.date_target =  android.text.format.DateFormat.format("yyyy-MM-dd", t1.getRecordDate()).toString();	// 検索データ セット
					mDataCalender.str_taion = "d";											// 体温クリア
					mDbCalenderManager.set_data(mDataCalender);								// クリア 保存
				}
				// データを登録する
				DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.JAPAN);
				mDataCalender = new DataCalender();										// DataCalender クラス
				mDataCalender.date_target = android.text.format.DateFormat.format("yyyy-MM-dd", t1.getRecordDate()).toString();	// 検索データ セット
				mDataCalender.str_taion = df.format(t1.getTemperature());		// 体温を文字列に変換
    			mDbCalenderManager.set_data(mDataCalender);								// 保存
			}
		}
		mDbCalenderManager.close();

		Toast.makeText(this, R.string.com_saved, Toast.LENGTH_SHORT).show();

    	// The first selected entry in list order decides which day the calendar opens on.
    	TemperatureSet selected = null;
		for(TemperatureSet t1: _temperatureSets) {
			if (t1.getStatus() == TemperatureSet.Status.SELECT_DATA) {
				selected = t1;
				break;
			}
		}

		if(selected != null) {
	        Intent intent = new Intent(this,DiaryBaseActivity.class);
	        //	過去データ表示のカレンダー画面へ
	        intent.putExtra("show_calendar_type", 1);
	        //	表示する年月日
	        intent.putExtra("TARGET_YEAR",  selected.getRecordDate().getYear()+1900);
	        intent.putExtra("TARGET_MONTH", selected.getRecordDate().getMonth()+1);
	        intent.putExtra("TARGET_DAY",   selected.getRecordDate().getDate());

	        // This activity is not finished here, so it stays on the back stack beneath the
	        // calendar.
	        startActivity(intent);
		}
	}


	/**
	 * リストビューを更新する
	 */
	protected void _updateIconList(ArrayList<TemperatureSet> temperatureSets){
		// A new adapter is built on each call, but it wraps the same list object.
		_itemListViewAdapter = new TemperatureSetAdapter(this, temperatureSets);
    	_itemListView.setAdapter(_itemListViewAdapter);
	}


    /**
     * A non-static inner class, so it can use the activity's getLayoutInflater. Its rows edit
     * TemperatureSet statuses in place.
     */
    public class TemperatureSetAdapter extends BaseAdapter{
        protected Context context;
        protected LayoutInflater inflater = null;
        protected ArrayList<TemperatureSet> temperatureSetList;

        public TemperatureSetAdapter(Context context, ArrayList<TemperatureSet> TemperatureSets) {
            this.context = context;
            // The inflater comes from the enclosing activity, not from the context argument.
            inflater = getLayoutInflater();
            this.temperatureSetList = TemperatureSets;
    	}

        @Override
        public int getCount() {
            return temperatureSetList.size();
        }

        @Override
        public Object getItem(int position) {
            return temperatureSetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// 初期化
        	final View	 viewTemperatureSet = inflater.inflate(R.layout.list_temperature_record_row, null);
        	DesignParam.getInstance(this.context);
        	final TemperatureSet temperatureSet = (TemperatureSet)this.temperatureSetList.get(position);
        	final TemperatureSet lastTemperatureSet = (position > 0) ? (TemperatureSet)this.temperatureSetList.get(position - 1) : null;

        	TextView labelRecordDate = (TextView)viewTemperatureSet.findViewById(R.id.record_date_label);
        	TextView labelRecordData = (TextView)viewTemperatureSet.findViewById(R.id.record_data_label);
        	TextView labelExistsRecordData = (TextView)viewTemperatureSet.findViewById(R.id.saved_record_data_label);

        	labelRecordDate.setText(android.text.format.DateFormat.format("yyyy/MM/dd", temperatureSet.getRecordDate()).toString());

        	// The tag carries the row index to _updateSelections. It equals the index in
        	// temperatureSetList because getView received that same position.
        	labelRecordData.setTag(position);
        	// %.2f always shows two decimals in the default locale, so 36.5 is shown as "36.50℃".
        	labelRecordData.setText(String.format("%.2f", temperatureSet.getTemperature())+"℃");
        	labelRecordData.setClickable(true);
        	labelRecordData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	TemperatureSet ts1 = temperatureSet;
		        	TemperatureSet ts2 = lastTemperatureSet;
		        	int position = (Integer)v.getTag();

		        	// Choosing the new reading always succeeds, even when the day already has a
		        	// stored value.
		        	ts1.setStatus(TemperatureSet.Status.SELECT_DATA);
				    _updateSelections(viewTemperatureSet, position, ts1, ts2, parent);
				}
        	});

        	labelExistsRecordData.setTag(position);
        	// A stored value of 0 means the day has no saved record, and it is shown as "-".
        	labelExistsRecordData.setText((temperatureSet.getExistsTemperature() == 0) ? "-" : String.format("%.2f", temperatureSet.getExistsTemperature())+"℃");
        	labelExistsRecordData.setClickable(true);
        	labelExistsRecordData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	TemperatureSet ts1 = temperatureSet;
		        	TemperatureSet ts2 = lastTemperatureSet;
		        	int position = (Integer)v.getTag();

		        	// The saved value can only be chosen when one exists, so a tap on "-" does
		        	// nothing.
		        	if (ts1.getExistsTemperature() > 0) {
		        		ts1.setStatus(TemperatureSet.Status.SELECT_SAVED_DATA);
				        _updateSelections(viewTemperatureSet, position, ts1, ts2, parent);
		        	}
				}
        	});

        	// 選択状態の設定
            switch (temperatureSet.getStatus()) {
	            // Background resource 0 removes any selection border, so a recycled status change
	            // never leaves a stale frame.
	            case NO_SELECT:
		        	labelRecordData.setBackgroundResource(0);
		        	labelExistsRecordData.setBackgroundResource(0);
	            	break;

	            case SELECT_DATA:
		        	labelRecordData.setBackgroundResource(R.drawable.selected_view_border);
		        	labelExistsRecordData.setBackgroundResource(0);
	            	break;

	            case SELECT_SAVED_DATA:
		        	labelRecordData.setBackgroundResource(0);
		        	labelExistsRecordData.setBackgroundResource(R.drawable.selected_view_border);
	            	break;
            }

            return viewTemperatureSet;
        }

        /**
         * 選択状態を更新する
         */
        protected void _updateSelections(View view, int position, TemperatureSet temperatureSet, TemperatureSet lastTemperatureSet, ViewGroup parent) {
        	TextView labelRecordData = (TextView)view.findViewById(R.id.record_data_label);
        	TextView labelExistsRecordData = (TextView)view.findViewById(R.id.saved_record_data_label);

            // 選択状態の設定
        	int t1 = Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", temperatureSet.getRecordDate()).toString());

            // The tapped row is repainted directly, because notifyDataSetChanged is only called
            // when another entry changed.
            switch (temperatureSet.getStatus()) {
	            case NO_SELECT:
		        	labelRecordData.setBackgroundResource(0);
		        	labelExistsRecordData.setBackgroundResource(0);
	            	break;

	            case SELECT_DATA:
		        	labelRecordData.setBackgroundResource(R.drawable.selected_view_border);
		        	labelExistsRecordData.setBackgroundResource(0);
	            	break;

	            case SELECT_SAVED_DATA:
		        	labelRecordData.setBackgroundResource(0);
		        	labelExistsRecordData.setBackgroundResource(R.drawable.selected_view_border);
	            	break;
            }

            boolean changed = false;
            // 同一日の他のデータは選択を解除する
        	for (int i = 0; i < temperatureSetList.size(); i++) {
            	if (i != position) {
                	TemperatureSet recordResult2 = (TemperatureSet)temperatureSetList.get(i);
                	int t3 = Integer.parseInt(android.text.format.DateFormat.format("yyyyMMdd", recordResult2.getRecordDate()).toString());
                	if (t1 == t3) {
            			recordResult2.setStatus(TemperatureSet.Status.NO_SELECT);
        				changed = true;
                	}
            	}
        	}

        	// A full redraw is needed only when another row shares the date. In that case getView
        	// repaints the cleared rows from their new status.
        	if (changed == true) {
                notifyDataSetChanged();
        	}
        }


    }
}
