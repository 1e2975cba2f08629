/*
 * Shows one month of physical-condition records as a vertical list of rows inside a page of the
 * activity's ViewPager. onCreateView inflates the page and opens the record manager. reDraw
 * queries the month's records, builds each row with the inner adapter straight into a
 * LinearLayout, shows or hides the empty-month layout, and makes each row open
 * PhysicalConditionInputActivity for its day. The owning activity's selected tab index decides
 * which of the two row sections is visible. pagerNext and pagerPrev shift the month through
 * getBase().changeDate and redraw; updateTitle rewrites the month header in the activity's layout
 * before redrawing.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbPhysicalConditionManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

/**
 * 月のリスト表示用Fragment
 *
 */
public class PhysicalConditionFragment extends BaseFragment implements
        View.OnClickListener {

	private final static String TAG = "PhysicalConditionFragment";

	/**
	 * ベースアクティビティ
	 */
	protected PhysicalConditionTopActivity _baseActivity;


	/**
	 * フラグメントビュー
	 */
	protected View _fragmentView = null;

	/**
	 * 日記の一覧を描画するリニアレイアウト
	 */
	protected LinearLayout _listLayout;

	/**
	 * デザイン情報管理クラス
	 */
	protected DesignParam _design;

	/**
	 * 選択されたタブ
	 * 0:未選択、1:腹、2:生活
	 */
	protected int _selectedTabIndex = 0;

	/**
	 * 表示メニュー項目一覧用アダプタ
	 */
	protected PhysicalConditionListAdapter _itemListViewAdapter;

	/**
	 * DBヘルパーマネージャー
	 */
	protected DbPhysicalConditionManager _dbManager;

	/**
	 * 日付が未入力の場合のレイアウト
	 */
	protected LinearLayout _noDataLayout;

	/**
	 * 生成処理
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// オーナーのアクティビティを取得
		_baseActivity = (PhysicalConditionTopActivity) getActivity();
		// ページ遷移時に使用
		addAddress(getString(R.string.page_DiaryMonthActivity));

		super.onCreate(savedInstanceState);

	    // デザイン情報を取得
        _design = DesignParam.getInstance(getActivity());

		// フラグメントのビューを生成する
		_fragmentView = inflater.inflate(R.layout.physical_condition_fragment, container, false);
		// Rows are not shown through a ListView: the adapter's getView attaches each row to this
		// layout itself, so reDraw has to empty it before refilling.
		_listLayout = (LinearLayout) _fragmentView.findViewById(R.id.layout_physical_conditions);
		_noDataLayout = (LinearLayout) _fragmentView.findViewById(R.id.layout_no_data);

		// DBプログラムインスタンス化
		_dbManager = new DbPhysicalConditionManager(new DbHelper(_baseActivity));

		return _fragmentView;
	}
	/**
	 * リスト描画
	 */
	@Override
	public void reDraw() {
		super.reDraw();
		// Without this, every redraw would append a second copy of each row, because getView adds
		// new rows to the parent rather than reusing old ones.
		_listLayout.removeAllViews();

		// 該当月の日記を取得する
		Calendar targetCal = getDateClone();
		// When no date is available, the current date and time are used, so the list falls back to
		// the current month.
		if (targetCal == null) {
			// 月の変更がない場合は、今日の日付を利用
			targetCal = GregorianCalendar.getInstance();
		}

		// A new adapter is built on each redraw from a fresh query of the month, so the list
		// reflects the database at the moment of the call.
		PhysicalConditionListAdapter adapter = new PhysicalConditionListAdapter(getActivity(), _dbManager.getMonthList(targetCal));

		// The empty-month layout is shown only when the query returned zero records; otherwise it
		// is removed from layout with GONE.
		if (adapter.getCount() == 0) {
			_noDataLayout.setVisibility(View.VISIBLE);
		} else {
			_noDataLayout.setVisibility(View.GONE);
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes getView inflate a new row and add it to
			// _listLayout; the returned view is only configured here, never added a second time.
			View view = adapter.getView(i, null, _listLayout);
			view.setClickable(true);

			// Held in a final local so the anonymous listener below captures this row's record
			// rather than a loop variable.
			final DbPhysicalConditionManager.Data item = (DbPhysicalConditionManager.Data) adapter.getItem(i);

			// 画面遷移用の共通処理
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							_baseActivity,
							PhysicalConditionInputActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("TARGET_YEAR", item.target_date.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, so one is added; a record whose month index is
					// 2 is sent as 3. Year and day of month are sent unchanged.
					intent.putExtra("TARGET_MONTH", item.target_date.get(Calendar.MONTH)+1);
					intent.putExtra("TARGET_DAY", item.target_date.get(Calendar.DAY_OF_MONTH));
					// The whole record also goes into the intent; this putExtra overload needs the
					// Data type to be Serializable or Parcelable.
					intent.putExtra("physical_condition_data", item);
					_baseActivity.startActivity(intent);
				}
			});

			//表示タブによって表示内容を制御
			RelativeLayout layout_body_tab = (RelativeLayout) view.findViewById(R.id.layout_body_tab);
			RelativeLayout layout_life_tab = (RelativeLayout) view.findViewById(R.id.layout_life_tab);
			// The tab index comes from the activity, not from this fragment's own
			// _selectedTabIndex field. Index 0 matches no case, so both sections keep the
			// visibility defined in the row layout.
			switch(_baseActivity.getSelectedTabIndex()) {
				case 1:		//腹
					layout_body_tab.setVisibility(View.VISIBLE);
					layout_life_tab.setVisibility(View.GONE);
				break;
				case 2:		//生活
					layout_body_tab.setVisibility(View.GONE);
					layout_life_tab.setVisibility(View.VISIBLE);
				break;
			}

		}

	}

	/**
	 * タイトル更新時に変える処理
	 */
	@Override
	public void updateTitle() {
		// The header view lives in the activity's layout, so it is found through the activity. The
		// month is shown one-based: month index 11 is printed as 12.
		TextView view = (TextView) _baseActivity.findViewById( R.id.txt_physical_condition_month);
		view.setText( String.format( getString(R.string.com_title_string_month), mTargetCal.get( Calendar.YEAR), mTargetCal.get( Calendar.MONTH) + 1));
		reDraw();
	}

	/**
	 * 現在（表示）の日付を変更する
	 * @param count
	 */
	public void changeDate(int count) {
		// A positive count moves forward by that many months, a negative one backwards; the list
		// is then rebuilt for the new month.
		getBase().changeDate(Calendar.MONTH, count);
		reDraw();
	}

	@Override
	public void pagerNext() {
		// The month shifts before the base class's pagerNext runs, so that call already sees the
		// new date.
		changeDate(1);
		super.pagerNext();
	}

	@Override
	public void pagerPrev() {
		changeDate(-1);
		super.pagerPrev();
	}

	/**
	 * リスト用カスタムアダプター
	 *
	 */
	protected class PhysicalConditionListAdapter extends BaseAdapter {

		protected Context _context;
		protected LayoutInflater _inflater;
		/**
		 * The month's records in query order; a row's position is its index here, which getItemId
		 * also returns.
		 */
		protected ArrayList<DbPhysicalConditionManager.Data> _items;

		public PhysicalConditionListAdapter(Context context, ArrayList<DbPhysicalConditionManager.Data> items) {
			_context = context;
			// The inflater comes from the fragment, not from the context passed in.
			_inflater = getLayoutInflater();

			_items = items;
		}

		public int getCount() {
			return _items.size();
		}

		public Object getItem(int position) {
			return _items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DbPhysicalConditionManager.Data data = _items.get(position);
			// A fresh row is inflated on every call, ignoring convertView, and attached to the
			// parent at once; callers therefore must not add the returned view themselves.
			View v = _inflater.inflate(R.layout.physical_condition_list_item, null);
			parent.addView(v);

			TextView textView;
			// Zero-padded year/month/day with slashes, formatted in the device's default locale
			// and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

			//日付
			textView = (TextView) v.findViewById(R.id.target_date_text);
			textView.setText(sdf.format(data.target_date.getTime()));

			//体調
			textView = (TextView) v.findViewById(R.id.txt_feeling);
			// Each item field is a small code: 0 means not chosen and shows "--", the listed codes
			// map to string resources, and any other value matches no case and leaves the text
			// from the row layout. The switches below follow the same pattern.
			switch(data.feeling) {
			case 1:		//非常に悪い
				textView.setText(_context.getString(R.string.label_physical_condition_feeling_very_bad));
			break;
			case 2:		//悪い
				textView.setText(_context.getString(R.string.label_physical_condition_feeling_bad));
			break;
			case 3:		//普通
				textView.setText(_context.getString(R.string.label_physical_condition_feeling_normal));
			break;
			case 4:		//良い
				textView.setText(_context.getString(R.string.label_physical_condition_feeling_good));
			break;
			case 5:		//とても良い
				textView.setText(_context.getString(R.string.label_physical_condition_feeling_very_good));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//倦怠感
			textView = (TextView) v.findViewById(R.id.txt_fatigue);
			switch(data.fatigue) {
			case 1:		//元気
				textView.setText(_context.getString(R.string.label_physical_condition_fatigue_energetic));
			break;
			case 2:		//普通
				textView.setText(_context.getString(R.string.label_physical_condition_fatigue_normal));
			break;
			case 3:		//だるい
				textView.setText(_context.getString(R.string.label_physical_condition_fatigue_tired));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//頭痛
			textView = (TextView) v.findViewById(R.id.txt_headache);
			switch(data.headache) {
			case 1:		//激痛
				textView.setText(_context.getString(R.string.label_physical_condition_headache_severepain));
			break;
			case 2:		//痛い
				textView.setText(_context.getString(R.string.label_physical_condition_headache_pain));
			break;
			case 3:		//少し痛い
				textView.setText(_context.getString(R.string.label_physical_condition_headache_littlepain));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//便秘
			textView = (TextView) v.findViewById(R.id.txt_constipation);
			switch(data.constipation) {
			case 1:		//良い便通
				textView.setText(_context.getString(R.string.label_physical_condition_constipation_goodstool));
			break;
			case 2:		//便秘
				textView.setText(_context.getString(R.string.label_physical_condition_constipation_constipation));
			break;
			case 3:		//下痢
				textView.setText(_context.getString(R.string.label_physical_condition_constipation_diarrhea));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//腰痛
			textView = (TextView) v.findViewById(R.id.txt_lowerBackPain);
			switch(data.lowerBackPain) {
			case 1:		//激痛
				textView.setText(_context.getString(R.string.label_physical_condition_lowerbackpain_severepain));
			break;
			case 2:		//痛い
				textView.setText(_context.getString(R.string.label_physical_condition_lowerbackpain_pain));
			break;
			case 3:		//少し痛い
				textView.setText(_context.getString(R.string.label_physical_condition_lowerbackpain_littlepain));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//腹痛
			textView = (TextView) v.findViewById(R.id.txt_stomachAche);
			switch(data.stomachAche) {
			case 1:		//激痛
				textView.setText(_context.getString(R.string.label_physical_condition_stomachache_severepain));
			break;
			case 2:		//痛い
				textView.setText(_context.getString(R.string.label_physical_condition_stomachache_pain));
			break;
			case 3:		//少し痛い
				textView.setText(_context.getString(R.string.label_physical_condition_stomachache_littlepain));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//胸の張り
			textView = (TextView) v.findViewById(R.id.txt_chestTension);
			switch(data.chestTension) {
			case 1:		//激痛
				textView.setText(_context.getString(R.string.label_physical_condition_chesttension_severepain));
			break;
			case 2:		//痛い
				textView.setText(_context.getString(R.string.label_physical_condition_chesttension_pain));
			break;
			case 3:		//少し痛い
				textView.setText(_context.getString(R.string.label_physical_condition_chesttension_littlepain));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//肌の調子
			textView = (TextView) v.findViewById(R.id.txt_skin);
			switch(data.skin) {
			case 1:		//良い
				textView.setText(_context.getString(R.string.label_physical_condition_skin_good));
			break;
			case 2:		//乾燥
				textView.setText(_context.getString(R.string.label_physical_condition_skin_dry));
			break;
			case 3:		//ベタベタ
				textView.setText(_context.getString(R.string.label_physical_condition_skin_sticky));
			break;
			case 4:		//ニキビ
				textView.setText(_context.getString(R.string.label_physical_condition_skin_pimples));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//経血量
			textView = (TextView) v.findViewById(R.id.txt_menstrualBloodVolume);
			switch(data.menstrualBloodVolume) {
			case 1:		//多い
				textView.setText(_context.getString(R.string.label_physical_condition_menstrualbloodvolume_many));
			break;
			case 2:		//普通
				textView.setText(_context.getString(R.string.label_physical_condition_menstrualbloodvolume_normal));
			break;
			case 3:		//少ない
				textView.setText(_context.getString(R.string.label_physical_condition_menstrualbloodvolume_few));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//帯下
			StringBuffer vaginalDischargeBuffer = new StringBuffer();
			//量
			switch(data.vaginalDischargeAmount) {
			case 1:		//多い
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargeamount_many));
			break;
			case 2:		//普通
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargeamount_normal));
			break;
			case 3:		//少ない
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargeamount_few));
			break;
			case 0:	//未選択
				vaginalDischargeBuffer.append("--");
			break;
			}
			// Amount, colour and quality are joined with slashes: amount 2, colour 0, quality 1
			// gives the normal label, "--" and the smooth label, as "normal/--/smooth". A code
			// outside the cases adds nothing, but both slashes are still appended.
			vaginalDischargeBuffer.append("/");
			//色
			switch(data.vaginalDischargeColour) {
			case 1:		//黄色がかっている
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargecolour_yellow));
			break;
			case 2:		//白っぽい
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargecolour_white));
			break;
			case 3:		//透明
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargecolour_transparent));
			break;
			case 0:	//未選択
				vaginalDischargeBuffer.append("--");
			break;
			}
			vaginalDischargeBuffer.append("/");
			//質
			switch(data.vaginalDischargeQuality) {
			case 1:		//サラサラ
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargequality_smooth));
			break;
			case 2:		//ねっとり
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargequality_sticky));
			break;
			case 3:		//みすぼらしい
				vaginalDischargeBuffer.append(_context.getString(R.string.label_physical_condition_vaginaldischargequality_shabby));
			break;
			case 0:	//未選択
				vaginalDischargeBuffer.append("--");
			break;
			}
			textView = (TextView) v.findViewById(R.id.txt_vaginalDischarge);
			textView.setText(vaginalDischargeBuffer);
			//睡眠
			textView = (TextView) v.findViewById(R.id.txt_sleep);
			// A start time of -1 marks sleep as not recorded; only the start time is checked for
			// this.
			if (data.sleepStartTime == -1) {
				textView.setText("--");
			} else {
				int sleepTime = 0;
				// Times are minutes from midnight. Start 1380 and end 420 cross midnight, giving
				// 1440 - 1380 + 420 = 480 minutes. Equal start and end fall into the crossing
				// branch and give 1440, a full day.
				if (data.sleepStartTime < data.sleepEndTime) {
					//就寝起床が24時間以内
					sleepTime = data.sleepEndTime - data.sleepStartTime;
				} else {
					//日付またぎの場合
					sleepTime = (24*60) - data.sleepStartTime + data.sleepEndTime;
				}
				// Minutes are split into whole hours and the remainder: 480 gives 8 and 0, 95
				// gives 1 and 35.
				textView.setText(String.format(_context.getString(R.string.format_how_many_hours_and_minutes), sleepTime / 60, sleepTime % 60));
			}
			//食欲
			textView = (TextView) v.findViewById(R.id.txt_appetite);
			switch(data.appetite) {
			case 1:		//あり
				textView.setText(_context.getString(R.string.label_physical_condition_appetite_yes));
			break;
			case 2:		//なし
				textView.setText(_context.getString(R.string.label_physical_condition_appetite_no));
			break;
			case 3:		//吐き気
				textView.setText(_context.getString(R.string.label_physical_condition_appetite_nausea));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//口内の渇き
			textView = (TextView) v.findViewById(R.id.txt_moisture);
			switch(data.moisture) {
			case 1:		//多い
				textView.setText(_context.getString(R.string.label_physical_condition_moisture_many));
			break;
			case 2:		//普通
				textView.setText(_context.getString(R.string.label_physical_condition_moisture_normal));
			break;
			case 3:		//少ない
				textView.setText(_context.getString(R.string.label_physical_condition_moisture_few));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//飲水
			textView = (TextView) v.findViewById(R.id.txt_drinking);
			switch(data.drinking) {
			case 1:		//あり
				textView.setText(_context.getString(R.string.label_physical_condition_drinking_yes));
			break;
			case 2:		//なし
				textView.setText(_context.getString(R.string.label_physical_condition_drinking_no));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}
			//喫煙
			textView = (TextView) v.findViewById(R.id.txt_smoking);
			switch(data.smoking) {
			case 1:		//あり
				textView.setText(_context.getString(R.string.label_physical_condition_smoking_yes));
			break;
			case 2:		//なし
				textView.setText(_context.getString(R.string.label_physical_condition_smoking_no));
			break;
			case 0:	//未選択
				textView.setText("--");
			break;
			}

			return v;
		}

	}

}
