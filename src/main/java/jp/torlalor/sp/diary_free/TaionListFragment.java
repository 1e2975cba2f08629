/*
 * Lists one month of temperature entries as row views built by TaionAdapter, with an extra first
 * row that opens registration. reDraw reloads the month's rows from the database, rebuilds the
 * layout and gives each row its list index as its view id. A tap on row 0 opens TaionEditActivity
 * for the current date, and a tap on any other row opens it for that row's date. The mOnStart flag
 * lets onResume skip the redraw when it directly follows onStart.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import jp.co.welnolio.rhythm_diary.lib.TaionAdapter;

public class TaionListFragment extends BaseFragment {
	// 変数宣言
	private LinearLayout taionList;
	//カレンダーデータ
	private DbCalenderManager calenderM;
	//基礎体温データリスト
	private ArrayList<DataCalender> list_data;
	private TaionAdapter adapter;
	/**
	 * Set in onStart and cleared at the end of every onResume, so it is true only between those
	 * two calls.
	 */
	private boolean mOnStart = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.taion_list, container, false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();
		mOnStart = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// reDraw runs only on a resume with no onStart since the previous resume.
		if (! mOnStart) {
			reDraw();
		}
		mOnStart = false;
	}

	@Override
	public void reDraw() {
		super.reDraw();

		Calendar c = getDateClone();
		c.add(Calendar.MONTH, 1);
		// The month string is compared against strftime('%Y-%m', date_target), so it must be in
		// yyyy-MM form for any row to match.
		String opt_date = getDateString(Calendar.MONTH);

		View view = getView();
		// 変数にレイアウトのセット
		taionList = (LinearLayout)view.findViewById(R.id.view_main);
		// Existing rows are removed first, so a redraw replaces the list instead of appending a
		// second copy.
		taionList.removeAllViews();

		//カレンダーデータの取得
		this.setListData(opt_date);
		//表示されているカレンダーのリスト指定
		adapter = new TaionAdapter(getBase().getApplicationContext(), R.layout.list_row, list_data);
		//list内のレイアウト数の指定
		for(int i=0; i<adapter.getCount(); i++){
			//レイアウトIDでregist_btnとdata_listのレイアウト製御
			View row_data = adapter.getView(i, null, null);
			//IDにカウント代入
			row_data.setId(i);
			//クリックリスナーの設定
			row_data.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int viewId = v.getId();

					if(viewId == 0){//登録のレイアウトがタップされたとき
						//登録画面に飛ぶリンク作成
						tap_taion();
					}else{
						//data_listのレイアウトがタップされたときデータを取得
						DataCalender d = adapter.getItem(viewId);
						int year = d.getYear();
						int i_mon = d.getMonth();
						int day = d.getDay();

						//編集画面に飛ぶリンク作成
						Intent intentEdit = new Intent(getBase().getApplicationContext(), TaionEditActivity.class);
						intentEdit.putExtra("TARGET_YEAR", d.getYear());
						intentEdit.putExtra("TARGET_MONTH", d.getMonth());
						intentEdit.putExtra("TARGET_DAY", d.getDay());
						// Any other row opens the editor for its own year, month and day, with
						// request code 0.
						startActivityForResult(intentEdit,0);
					}
				}
			});
			//layoutにレイアウトの追加
			taionList.addView(row_data);
		}
	}

	/**
	 * list_data is reused and cleared, then starts with a placeholder whose str_taion holds the
	 * tap text, which becomes the registration row. After it come all of the month's entries with
	 * a non-empty temperature, newest first and with no limit. The calendar manager is closed once
	 * the rows are copied.
	 */
	private void setListData(String opt_date){
		//DBヘルパー生成
		DbHelper helper = new DbHelper(getBase().getApplicationContext());
	    SQLiteDatabase db = helper.getWritableDatabase();
		//データベースアダプターの生成
		calenderM = new DbCalenderManager(db);
		//オブジェクトの生成
		DataCalender data_Regist = new DataCalender();
		//最初のデータに登録用レイアウトをセットするために"登録"って挿入しとく
		data_Regist.str_taion = this.getString(R.string.com_tap);
		// リスト
		if(list_data == null){
			//まだ空やったら生成
			list_data = new ArrayList<DataCalender>();
		}
		//初期化
		list_data.clear();
		//ここに登録レイアウトのdata挿入
		list_data.add(data_Regist);
		// データを取得する
		ArrayList<DataCalender> tmpList = calenderM.getList(
				"str_taion" + "<>''" + " AND strftime('%Y-%m',date_target)='" + opt_date + "'",
				"date_target DESC",
				"",
				this.getString(R.string.com_tani_taion));
		//表示するデータを全部リストに追加していく
		list_data.addAll(tmpList);

        // カレンダーデータベースを閉じる
		calenderM.close();
	}
	/**
	 * 【タップ】基礎体温登録
	 */
	private void tap_taion(){
		//基礎体温登録リンク作成する
		Intent intent = new Intent(getBase().getApplicationContext(), TaionEditActivity.class);
		intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		intent.putExtra("TARGET_DAY", getDate(Calendar.DATE));
		// Only this registration path sets TARGET_SELECTED, and it sets it to false. The row edit
		// path leaves the extra out.
		intent.putExtra("TARGET_SELECTED", false);
		startActivityForResult(intent,0);
	}

	@Override
	public void updateTitle() {
		// タイトル
		String title =
				getString(R.string.taion_title_kisotaion) + getString(R.string.com_title_list);
		// サブタイトル
		String subTitle = getDateTitleString(Calendar.MONTH);

		// タイトルを再設定
		getBase().setActionBarTitle(title, subTitle);
	}
}
