/*
 * Lists the current child's body-condition records as tappable date rows inside a plain
 * LinearLayout. A BaseAdapter is used only to build the rows and is never attached to a list view.
 * Each onResume reloads the records and rebuilds every row. In maternity mode an extra empty row
 * leads the list and opens a calendar. A dated row opens that day's condition editor, which is
 * read-only outside maternity mode.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityHealthListConditionActivity extends BaseActivity {

	BodyConditionListAdapter mBodyConditionAdapter;
	/**
	 * Shared with the adapter, which reads it for counts and items; it is replaced on each resume.
	 */
	ArrayList<DbMaternityConditionManager.Data> mBodyConditionList;

	private MaternityManager mMaternityMng;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.maternity_health_body_condition;
		super.onCreate(savedInstanceState);

		// 妊婦管理クラス
		mMaternityMng = new MaternityManager(this);

		// actionbar設定
		setActionBarTitle(getString(R.string.maternity_health_title), null );

		findViewById(R.id.body_condition_list_label).setVisibility(View.GONE);
		findViewById(R.id.body_condition_list_more).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

		updateListBodyConditon();

	}

	/*
	 * 体調管理（リスト表示）を描画更新
	 */
	private void updateListBodyConditon() {
		// データ取得しておく
		mBodyConditionList = mMaternityMng.getDbMaternityConditionManager().getDataAll(MaternityManager.getCurrentChildId());

		// The adapter is created only once and reads mBodyConditionList directly, so reassigning
		// the list above is enough to refresh it.
		if(mBodyConditionAdapter == null) {
			// アダプタ生成
			mBodyConditionAdapter = new BodyConditionListAdapter(this);
		}
		LinearLayout lay = (LinearLayout)findViewById(R.id.body_condition_list_parent);

		// Every row is rebuilt. Passing a null convertView makes getView inflate a fresh row each
		// time.
		lay.removeAllViews();
		for(int i=0; i<mBodyConditionAdapter.getCount(); i++) {
			View v = mBodyConditionAdapter.getView(i, null, null);
			lay.addView(v);
		}
	}


	/**
	 * 体調管理（リスト表示）
	 *
	 */
	private class BodyConditionListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private DesignParam mDesign;

		public BodyConditionListAdapter(Context context) {
			mContext = context;

			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDesign = DesignParam.getInstance(mContext);
		}

		public int getCount() {
			int count = 0;
			count= mBodyConditionList.size();
			// Maternity mode adds one leading row with no record; for example, 3 records give 4
			// rows.
			if (mMaternityMng.isMaternityMode()) {
				count++;
			}


			return count;
		}
		@Override
		public Object getItem(int position) {
			if (mMaternityMng.isMaternityMode()) {
				// In maternity mode the position shifts past the leading empty row, so position 0
				// becomes -1 and returns null.
				position--;
			}
			if ((position >= 0) && (position <= mBodyConditionList.size())) {
				return mBodyConditionList.get(position);
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row text, tag and click listener are set only on a freshly inflated view. The tag
			// holds the adapter position, which mBodyListListener reads back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_row, null);

				// A null item marks the leading row, which gets no text and only the not-set text
				// color.
				DbMaternityConditionManager.Data item = (DbMaternityConditionManager.Data)getItem(position);

				TextView label = (TextView)convertView.findViewById(R.id.str_message);
				if (item != null) {
					String date = DateFormat.format(getString(R.string.com_date_popup_dialog), item.date).toString();
					label.setText(date);
					label.setTextColor(mDesign.loadContentsTextColor());
				} else {
					label.setTextColor(getResources().getColor(R.color.text_data_not_set));
				}

				// タグに押されたボタンの情報をセットしておく
				convertView.setTag(position);

				// イベントリスナをセット
				convertView.setOnClickListener( mBodyListListener );
			}

			// リストの枠部分を設定
			if( getCount() == 1 ){
				// 1件しかないとき
				BaseActivity.setBackgroundDrawable(convertView,mDesign.loadFrameBorderOneButton());
			} else {
				// Frames follow position: with 3 rows, row 0 gets the top frame, row 1 the middle
				// frame and row 2 the bottom frame. A lone row gets the one-button frame.
				if( position == 0 ){
					// 上部リストのとき
					BaseActivity.setBackgroundDrawable(convertView,mDesign.loadFrameBorderTopButton());
				} else {
					if( position == getCount()-1 ) {
						// 最後のリストのとき
						BaseActivity.setBackgroundDrawable(convertView,mDesign.loadFrameBorderBottomButton());
					} else {
						// その他
						BaseActivity.setBackgroundDrawable(convertView,mDesign.loadFrameBorderButton());
					}
				}
			}

			return convertView;
		}
		// リスナ
		View.OnClickListener mBodyListListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ボタンのタグに入れていた値を取得
				int tag = (Integer)v.getTag();

				// The tagged position goes back through getItem, so the maternity-mode shift is
				// applied the same way as when the row was built.
				DbMaternityConditionManager.Data item = (DbMaternityConditionManager.Data)getItem(tag);

				// クリックの表示遷移
				Class<?> classObj = null;
				if (item == null) {
					// カレンダ表示
					classObj = DiaryBaseActivity.class;
				} else {
					// 編集
					classObj = MaternityBodyConditionActivity.class;
				}

				Intent intent = new Intent(mContext, classObj);
				if (MaternityBodyConditionActivity.class.equals(classObj)) {
					Calendar date = (Calendar)item.date.clone();
					intent.putExtra("TARGET_YEAR", date.get(Calendar.YEAR));
					// Calendar months start at zero, so one is added to pass a month from 1 to 12.
					intent.putExtra("TARGET_MONTH", date.get(Calendar.MONTH) + 1);
					intent.putExtra("TARGET_DAY", date.get(Calendar.DATE));

					if(!mMaternityMng.isMaternityMode()) {
						// 妊婦モードでなければ常にリードオンリー
						intent.putExtra("read_only", true);
					}
				}

				// The calendar screen is told which calendar type to show and that it was opened
				// from this health list.
				if (DiaryBaseActivity.class.equals(classObj)) {
					// カレンダー表示の種別を指定
					intent.putExtra("show_calendar_type", 3);
					// 妊婦健康管理のカレンダーを表示する
					intent.putExtra("from_maternity_health_activity", true);
				}
				startActivity(intent);
			}
		};
	}

}
