/*
 * Renders one list row per day of a week of calendar entries, each row showing that day's records
 * and opening the matching input or detail screen when tapped. The constructor runs one query per
 * record kind (taking medicine, memo, schedule) for all shown dates and groups the results into
 * maps keyed by a day string; getView then copies one day's slice into shared list fields and
 * fills the row from them. Physical condition is queried per row, and maternity checkup and
 * condition data come from one-month caches. getView reuses child views already added to a
 * recycled row, hides the extras and inflates only the missing ones. Maternity mode swaps in extra
 * condition widgets and replaces the date title with a pregnancy week count.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.DiaryWeekFragment;
import jp.torlalor.sp.diary_free.MaternityBodyConditionActivity;
import jp.torlalor.sp.diary_free.MaternityKenshinYoteiEditActivity;
import jp.torlalor.sp.diary_free.MemoEditActivity;
import jp.torlalor.sp.diary_free.PhysicalConditionInputActivity;
import jp.torlalor.sp.diary_free.PhysicalConditionTopActivity;
import jp.torlalor.sp.diary_free.R;
import jp.torlalor.sp.diary_free.TakingMedicineInputActivity;
import jp.torlalor.sp.diary_free.TakingMedicineTopActivity;
import jp.torlalor.sp.diary_free.YoteiEditActivity;

/**
 * Adapter whose rows are built entirely in getView; the per-day maps filled in the constructor
 * must exist before the first getView call.
 */
public class WeekAdapter extends ArrayAdapter<DataCalender> {
	private LayoutInflater inflater;
	/**
	 * The same list passed to the superclass, read by position in getView.
	 */
	private ArrayList<DataCalender> items;
	private Context context;
	private Activity act;
	private WeekSelectLisner weekSelectLisner;
	/**
	 * Parses DataCalender.date_target strings; built from a resource pattern, so date_target must
	 * match that pattern.
	 */
	private SimpleDateFormat format;
	/**
	 * Scratch list refilled by setListDataYotei for the row being drawn; it always ends with one
	 * tap-to-register placeholder.
	 */
	private ArrayList<DataYotei> list_data_yotei;
	/**
	 * Scratch list refilled by setListDataMemo for the row being drawn; it always ends with one
	 * tap-to-register placeholder.
	 */
	private ArrayList<DataMemo> list_data_memo;
	/**
	 * Holds the current row's memo container only while getView runs; it is reassigned on each
	 * call.
	 */
	private LinearLayout list_memo;
	private LinearLayout list_yotei;
	/**
	 * Today's date in the query-string format, built once in the constructor and compared with
	 * date_target to add the "today" suffix.
	 */
	private String sqlDate;
	private YoteiAdapter	adapterYotei;
	private MemoAdapter	adapterMemo;
	private SeiriManager seiriM;
	/**
	 * Cycle state code for the row last drawn; -1 and -3 are treated as "no data", other negatives
	 * as "not registered".
	 */
	private int kiken_ninshin;
	private MaternityManager mMaternityMng;

	private DesignParam mDesign;
	protected DbPhysicalConditionManager _dbManager;
	/**
	 * Scratch list of the current row's medicines, cleared and refilled by
	 * setListDataTakingMedicine on each getView call.
	 */
	private ArrayList<DbTakingMedicineManager.Data> list_data_taking_medicine;
	private LinearLayout list_taking_medicines;
	private LinearLayout list_physical_condition;
	/**
	 * Medicines grouped by day key, filled once in the constructor for all dates shown.
	 */
	protected HashMap<String, ArrayList<DbTakingMedicineManager.Data>> _dataTakingMedicines;
	/**
	 * Memos grouped by day key, filled once in the constructor; keys use the same resource format
	 * as the other maps.
	 */
	private HashMap<String, ArrayList<DataMemo>> mDataMemos;
	/**
	 * Schedules grouped by day key, filled once in the constructor.
	 */
	private HashMap<String, ArrayList<DataYotei>> mDataYoteis;

	/**
	 * One-month cache of maternity condition entries, replaced by getConditionDataList when the
	 * requested month differs.
	 */
	private ArrayList<DbMaternityConditionManager.Data> mConditionList
			= new ArrayList<DbMaternityConditionManager.Data>();
	/**
	 * One-month cache of checkup schedules, replaced by getKenshinDataList(int, int) when the
	 * requested month differs.
	 */
	private ArrayList<DbMaternityMedicalScheduleManager.Data> mKenshinList
			= new ArrayList<DbMaternityMedicalScheduleManager.Data>();

	//コンストラクタ
	public WeekAdapter(Context context, int textViewResourceId,
			ArrayList<DataCalender> objects, DiaryWeekFragment fragment) {
		// Loads records for every shown date up front so scrolling does not query per row for
		// medicines, memos or schedules.
		super(context, textViewResourceId, objects);

		this.context = context;
		this.items = objects;
		this.mFragment = fragment;
		this.act = fragment.getActivity();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		seiriM = new SeiriManager(act);

		// sqlDate uses a one-based month because Calendar.MONTH is zero-based; for example March 5
		// gives year, 3 and 5 to the format.
		Calendar cal = Calendar.getInstance();
		format = new SimpleDateFormat(context
				.getString(R.string.com_query_format));
		sqlDate = context.getString(R.string.com_query_string_day,
				cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),
				cal.get(Calendar.DAY_OF_MONTH));

		mMaternityMng = new MaternityManager(act);

		// Kept for click handlers, which re-read the day's physical condition at tap time.
		_dbManager = new DbPhysicalConditionManager(new DbHelper(act));

		//表示する日付分の服用薬を取得してから、日付ごとにリストに分けて保存しておく
		Calendar[] mTargetDates = new Calendar[objects.size()];
		// One Calendar per adapter entry, in the same order as objects, passed to the batch
		// queries below.
		for(int i=0; i < mTargetDates.length; i++) {
			mTargetDates[i] = Calendar.getInstance();
			try {
				// If parsing fails, the entry keeps the current date and time from
				// Calendar.getInstance, so that slot queries today instead.
				mTargetDates[i].setTime(format.parse(objects.get(i).date_target));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The 5 passed to each batch get is kept as given; its meaning lives in the manager
		// classes.
		DbTakingMedicineManager mTakingMedicineManager
				= new DbTakingMedicineManager(new DbHelper(act));
		//検索条件に合うデータリストを取得する
		ArrayList<DbTakingMedicineManager.Data> _allList = mTakingMedicineManager.get(mTargetDates, 5);
		// Groups the flat result by day: the first record for a day creates its list and later
		// ones append to it, keeping query order.
		_dataTakingMedicines = new HashMap<String, ArrayList<DbTakingMedicineManager.Data>>();
		for (DbTakingMedicineManager.Data data : _allList) {
			ArrayList<DbTakingMedicineManager.Data> _list;
			// Key built from year, one-based month and day, matching the keys
			// setListDataTakingMedicine builds from date_target.
			String key = context.getString(R.string.com_query_string_day, data.target_date.get(Calendar.YEAR), (data.target_date.get(Calendar.MONTH) + 1), data.target_date.get(Calendar.DATE));
			if (_dataTakingMedicines.containsKey(key)) {
				_list = _dataTakingMedicines.get(key);
			} else {
				_list = new ArrayList<DbTakingMedicineManager.Data>();
				_dataTakingMedicines.put(key, _list);
			}
			_list.add(data);
		}

		// Memos are grouped the same way as medicines, using each memo's own date and time.
		ArrayList<DataMemo> allMemoList = new DbMemoManager(act).get(mTargetDates, 5);
		mDataMemos = new HashMap<String, ArrayList<DataMemo>>();
		for (DataMemo data : allMemoList) {
			ArrayList<DataMemo> _list;

			Calendar cal2 = data.getDateTime();
			String key = context.getString(R.string.com_query_string_day,
					cal2.get(Calendar.YEAR),
					cal2.get(Calendar.MONTH) + 1,
					cal2.get(Calendar.DATE));

			if (mDataMemos.containsKey(key)) {
				_list = mDataMemos.get(key);
			} else {
				_list = new ArrayList<DataMemo>();
				mDataMemos.put(key, _list);
			}
			_list.add(data);
		}

		// Schedules are grouped the same way, so all three maps share one key format.
		ArrayList<DataYotei> allYoteiList = new DbYoteiManager(act).get(mTargetDates, 5);
		mDataYoteis = new HashMap<String, ArrayList<DataYotei>>();
		for (DataYotei data : allYoteiList) {
			ArrayList<DataYotei> _list;

			Calendar cal2 = data.getDateTime();
			String key = context.getString(R.string.com_query_string_day,
					cal2.get(Calendar.YEAR),
					cal2.get(Calendar.MONTH) + 1,
					cal2.get(Calendar.DATE));

			if (mDataYoteis.containsKey(key)) {
				_list = mDataYoteis.get(key);
			} else {
				_list = new ArrayList<DataYotei>();
				mDataYoteis.put(key, _list);
			}
			_list.add(data);
		}
	}

	/*
	 * 親クラスのメソッドをオーバーライド */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on every call so the row picks up the current design settings.
		mDesign = DesignParam.getInstance(context);
		ViewHolder holder = null;
		View view;

		// A recycled row already holds the child views added to its lists by an earlier call;
		// those are reused below.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();

		} else {
			view = inflater.inflate(R.layout.list_week, null);
		}

		// Builds the holder only for a freshly inflated row or a recycled one without a tag; the
		// maternity widgets are wired only at this point.
		if ( holder == null ) {
			holder = new ViewHolder();

			if (mMaternityMng.isMaternityMode()) {
				FrameLayout frame = (FrameLayout) view.findViewById(R.id.layout_list_condition);
				// Clears the default condition area before adding the maternity layout, so the
				// maternity ids found below come from that layout.
				frame.removeAllViews();
				RelativeLayout list_condition = (RelativeLayout) inflater.inflate(R.layout.list_condition_maternity, null);

				frame.addView(list_condition);

				holder.btn_kenshin = (RelativeLayout) view.findViewById(R.id.btn_kenshin_yotei);
				holder.btn_body = (RelativeLayout) view.findViewById(R.id.btn_body_condition);
				holder.string_kenshin = (TextView) view.findViewById(R.id.str_kenshin_yotei);
				holder.string_body = (TextView) view.findViewById(R.id.str_body_condition);
				holder.condition_kenshin_title = (FrameLayout) view.findViewById(R.id.condition_kenshin_yotei_title);
				holder.condition_body_title = (FrameLayout) view.findViewById(R.id.condition_body_condition_title);
				holder.title_kenshin = (TextView) view.findViewById(R.id.title_kenshin_yotei);
				holder.title_body = (TextView) view.findViewById(R.id.title_body_condition);
				holder.list_condition_star = (LinearLayout) view.findViewById(R.id.maternity_body_condition_list_row_star);

				// Maternity titles and buttons are styled only when the holder is created; the
				// common widgets below are restyled on every call.
				setBackgroundDrawable(holder.condition_kenshin_title, mDesign.loadFrameBorderTop());
				setBackgroundDrawable(holder.condition_body_title, mDesign.loadFrameBorderTop());
				setBackgroundDrawable(holder.btn_kenshin, mDesign.loadFrameBorderBottomButton());
				setBackgroundDrawable(holder.btn_body, mDesign.loadFrameBorderBottomButton());

				holder.title_kenshin.setTextColor(mDesign.loadKinouLabelBaseColor());
				holder.title_body.setTextColor(mDesign.loadKinouLabelBaseColor());
			}

			holder.list_physical_condition = (LinearLayout) view.findViewById(R.id.list_physical_condition);

		 	holder.list_taking_medicines = (LinearLayout) view.findViewById(R.id.list_taking_medicines);
			holder.list_memo = (LinearLayout) view.findViewById(R.id.list_memo);
			holder.list_yotei = (LinearLayout) view.findViewById(R.id.list_yotei);

			holder.btn_title_date = (Button) view.findViewById(R.id.btn_title_date);
			holder.btn_seiri = (ViewGroup) view.findViewById(R.id.btn_ninshin);
			holder.btn_taion = (ViewGroup) view.findViewById(R.id.btn_taion);
			holder.btn_taijyu = (ViewGroup) view.findViewById(R.id.btn_taijyu);

			holder.string_ninshin = (TextView) view.findViewById(R.id.str_ninshin);
			holder.string_taion = (TextView) view.findViewById(R.id.str_taion);
			holder.string_taijyu = (TextView) view.findViewById(R.id.str_taijyu);
			holder.condition_ninshin_title = (FrameLayout) view.findViewById(R.id.condition_ninshin_title);
			holder.condition_taion_title = (FrameLayout) view.findViewById(R.id.condition_taion_title);
			holder.condition_taijyu_title = (FrameLayout) view.findViewById(R.id.condition_taijyu_title);
			holder.title_ninshin = (TextView) view.findViewById(R.id.title_ninshin);
			holder.title_taion = (TextView) view.findViewById(R.id.title_taion);
			holder.title_taijyu = (TextView) view.findViewById(R.id.title_taijyu);

			// Storing the holder lets the next recycle of this row skip the lookups.
			view.setTag(holder);
		}

		setBackgroundDrawable(holder.btn_title_date, mDesign.loadKinouLabelBackGround());

		holder.btn_title_date.setTextColor(mDesign.loadKinouLabelTextColor());

		setBackgroundDrawable(holder.condition_ninshin_title, mDesign.loadFrameBorderTop());
		setBackgroundDrawable(holder.condition_taion_title, mDesign.loadFrameBorderTop());
		setBackgroundDrawable(holder.condition_taijyu_title, mDesign.loadFrameBorderTop());
		setBackgroundDrawable(holder.btn_seiri, mDesign.loadFrameBorderBottomButton());
		setBackgroundDrawable(holder.btn_taion, mDesign.loadFrameBorderBottomButton());
		setBackgroundDrawable(holder.btn_taijyu, mDesign.loadFrameBorderBottomButton());

		holder.title_ninshin.setTextColor(mDesign.loadKinouLabelBaseColor());
		holder.title_taion.setTextColor(mDesign.loadKinouLabelBaseColor());
		holder.title_taijyu.setTextColor(mDesign.loadKinouLabelBaseColor());

		final DataCalender item = items.get( position );

		final Calendar itemDate = Calendar.getInstance();
		// DataCalender months are one-based, Calendar months zero-based, so 1 is subtracted here
		// and in the other date helpers.
		itemDate.set(item.getYear(), item.getMonth() - 1, item.getDay());

		// Physical condition is read per row from the database rather than from a preloaded map.
		DbPhysicalConditionManager.Data data = new DbPhysicalConditionManager(new DbHelper(context)).getData(itemDate);

		//体調
		list_physical_condition = holder.list_physical_condition;

		((GifView)list_physical_condition.findViewById(R.id.img_icon)).setGif(R.drawable.img_feeling);

		TextView text_title = (TextView)list_physical_condition.findViewById(R.id.list_label_title);
		text_title.setText(context.getString(R.string.label_text_physical_condition));
		text_title.setTextColor(mDesign.loadKinouLabelBaseColor());

		TextView text_value = (TextView)list_physical_condition.findViewById(R.id.str_message);

		// Null means nothing recorded for the day, so the tap prompt is shown; otherwise a fixed
		// marker replaces it.
		if (data == null) {
			text_value.setText(context.getString(R.string.com_tap_physical_condition));
		}
		else {
			text_value.setText("\u3009");
		}

		// Only the first child reacts; on tap the data is read again, so a record saved after the
		// row was drawn opens the detail screen instead of input.
		list_physical_condition.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// row clicked
				DbPhysicalConditionManager.Data data = _dbManager.getData(itemDate);

				if (data == null) {
					Intent intent = new Intent(act, PhysicalConditionInputActivity.class);
					intent.putExtra("TARGET_YEAR", item.getYear());
					intent.putExtra("TARGET_MONTH", item.getMonth());
					intent.putExtra("TARGET_DAY", item.getDay());
					act.startActivityForResult(intent, 0);
				}
				else {
					Intent intent = new Intent(act, PhysicalConditionTopActivity.class);
					intent.putExtra("TARGET_YEAR", item.getYear());
					intent.putExtra("TARGET_MONTH", item.getMonth());
					intent.putExtra("TARGET_DAY", item.getDay());
					act.startActivityForResult(intent, 0);
				}
			}
		});

		//服用薬
		list_taking_medicines = holder.list_taking_medicines;

		// Fills list_data_taking_medicine for this day before the rows are sized.
		setListDataTakingMedicine(item);
		LayoutInflater inflater_tm = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Row count is the larger of existing children and medicines, and at least 1 so an empty
		// day still shows a tap row.
		int cntTakingMedicines = list_taking_medicines.getChildCount();
		int maxTakingMedicines = (Math.max(list_data_taking_medicine.size(), cntTakingMedicines));
		maxTakingMedicines = Math.max(maxTakingMedicines, 1);
		// For example with 3 existing children and 1 medicine, row 0 shows the medicine and rows 1
		// and 2 are hidden; with no medicines row 0 becomes the prompt.
		for (int i=0; i < maxTakingMedicines; i++) {
			View v_take;
			if (i < cntTakingMedicines){
				//使い回し部分
				v_take = list_taking_medicines.getChildAt(i);
				v_take.setVisibility(View.VISIBLE);
				// Row 0 stays visible as the prompt when there are no medicines; otherwise any
				// child past the last medicine is hidden and skipped.
				if (!(list_data_taking_medicine.size() == 0 && i == 0)) {
					if (i < list_data_taking_medicine.size()) {
					} else {
						v_take.setVisibility(View.GONE);
						continue;
					}
				}
			} else {
				//初期生成
				//表示するViewを設定
				v_take = inflater_tm.inflate(R.layout.list_taking_medicine, null);
				//追加
				list_taking_medicines.addView(v_take);
				// Styling and clickability are set only when the row view is first created, and
				// recycled children keep them.
				setBackgroundDrawable(v_take, mDesign.loadFrameTopBorderButton());
				v_take.setClickable(true);
			}

			GifView imageview;

			imageview = (GifView)v_take.findViewById(R.id.img_icon);
			imageview.setGif(R.drawable.img_taking_medicines);

			// This local shadows the field with the instance for the activity.
			DesignParam mDesign = DesignParam.getInstance(act);
			TextView text_medicine_title = (TextView)v_take.findViewById(R.id.list_label_title);
			text_medicine_title.setText(act.getString(R.string.label_text_taking_medicine));
			text_medicine_title.setTextColor(mDesign.loadKinouLabelBaseColor());

			TextView text_medicine_value = (TextView)v_take.findViewById(R.id.str_message);
			if (list_data_taking_medicine.size() == 0) {
				text_medicine_value.setText(act.getString(R.string.com_tap_taking_medicines));
				text_medicine_value.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
			}
			else {
				// time holds minutes since midnight; for example 545 becomes 09:05.
				int hour =list_data_taking_medicine.get(i).time / 60;
				int min = list_data_taking_medicine.get(i).time % 60;
				String names = list_data_taking_medicine.get(i).name;
				// For example a 10-character name keeps its first 8 characters and gets the
				// ellipsis appended.
				if (names.length() > 7){
					names = names.substring(0, 8) +"…";
				}
				text_medicine_value.setText(String.format("%s　%02d:%02d", names, hour, min));
				text_medicine_value.setTextColor(mDesign.loadInputTextColor());
			}


			// Captured per row: an empty day opens the input screen, otherwise the medicine top
			// screen, with the date passed as extras.
			final boolean isEdit = list_data_taking_medicine.size() == 0;

			v_take.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// row clicked

					if (isEdit) {
						Intent intent = new Intent(act, TakingMedicineInputActivity.class);
						intent.putExtra("TARGET_YEAR", item.getYear());
						intent.putExtra("TARGET_MONTH", item.getMonth());
						intent.putExtra("TARGET_DAY", item.getDay());
						act.startActivity(intent);
					}
					else {
						Intent intent = new Intent(act, TakingMedicineTopActivity.class);
						intent.putExtra("TARGET_YEAR", item.getYear());
						intent.putExtra("TARGET_MONTH", item.getMonth());
						intent.putExtra("TARGET_DAY", item.getDay());
						act.startActivity(intent);
					}
				}
			});
		}

		list_memo = holder.list_memo;

		// The memo list always ends with the placeholder, so it is never empty and the last row is
		// the register row.
		setListDataMemo(item);
		adapterMemo = new MemoAdapter(act, R.layout.list_yotei, list_data_memo);
		int cntMemo = list_memo.getChildCount();
		int maxMemo = (Math.max(adapterMemo.getCount(), cntMemo));

		for (int i = 0; i < maxMemo; i++ ) {
			View view_memo;

			// Existing children are handed to the adapter as the convertView so their content is
			// rebound; children past the data are hidden.
			if (i < cntMemo) {
				view_memo = list_memo.getChildAt(i);
				view_memo.setVisibility(View.VISIBLE);
				if (i < adapterMemo.getCount()) {
					adapterMemo.getView(i, view_memo, null);
				} else {
					view_memo.setVisibility(View.GONE);
					continue;
				}
			}else{
				view_memo = adapterMemo.getView(i, null, null);
				// Only the first newly created memo row gets the top border; rows added later get
				// the frameless background.
				if (i == 0) setBackgroundDrawable(view_memo, mDesign.loadFrameTopBorderButton());
				else {
					setBackgroundDrawable(view_memo, mDesign.loadNoFrameButton());
				}
				list_memo.addView(view_memo);
				view_memo.setClickable(true);
			}

			// The placeholder opens a blank editor for this day; a stored memo's id is set as the
			// view id, cast from long to int, for MemoClickListener.
			if (list_data_memo.get(i).isTapToRegist()) {
				view_memo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// row clicked
						Intent intent = new Intent(act, MemoEditActivity.class);
						intent.putExtra("TARGET_YEAR", item.getYear());
						intent.putExtra("TARGET_MONTH", item.getMonth());
						intent.putExtra("TARGET_DAY", item.getDay());

						act.startActivityForResult(intent, 0);
					}
				});
			}
			else {
				view_memo.setId((int) list_data_memo.get(i).getId());

				view_memo.setOnClickListener(new MemoClickListener(act, item.getYear(), item.getMonth(), item.getDay()));
			}

		}
		list_yotei = holder.list_yotei;

		// Schedules follow the same reuse scheme as memos, with the placeholder last and every new
		// row given the top border.
		setListDataYotei(item);
		adapterYotei = new YoteiAdapter(act, R.layout.list_yotei, list_data_yotei);
		int cntYotei = list_yotei.getChildCount();
		int maxYotei = (Math.max(adapterYotei.getCount(), cntYotei));
		for (int i = 0; i < maxYotei; i++) {
			final View itemsmall;

			if (i < cntYotei ) {
				itemsmall  = list_yotei.getChildAt(i);
				if (i < adapterYotei.getCount()) {
					itemsmall.setVisibility(View.VISIBLE);
					adapterYotei.getView(i, itemsmall, null);
				} else {
					itemsmall.setVisibility(View.GONE);
					continue;
				}
			} else {
				itemsmall = adapterYotei.getView(i, null, null);
				setBackgroundDrawable(itemsmall, mDesign.loadFrameTopBorderButton());
				list_yotei.addView(itemsmall);
				itemsmall.setClickable(true);
			}

			// The placeholder opens the schedule editor for this day; a stored schedule's id is
			// kept in the view id for YoteiClickListener.
			if (list_data_yotei.get(i).isTapToRegist()) {

				itemsmall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// row clicked
						Intent intent = new Intent(act, YoteiEditActivity.class);
						intent.putExtra("TARGET_YEAR", item.getYear());
						intent.putExtra("TARGET_MONTH", item.getMonth());
						intent.putExtra("TARGET_DAY", item.getDay());

						act.startActivityForResult(intent, 0);
					}
				});
			}
			else {
				itemsmall.setId((int) list_data_yotei.get(i).getId());
				itemsmall.setOnClickListener(new YoteiClickListener(act, item.getYear(), item.getMonth(), item.getDay()));
			}
		}

		if (item != null) {
			Button btn_title_date = holder.btn_title_date;
			ViewGroup btn_seiri = holder.btn_seiri;
			ViewGroup btn_taion = holder.btn_taion;
			ViewGroup btn_taijyu = holder.btn_taijyu;
			TextView string_ninshin = holder.string_ninshin;
			TextView string_taion = holder.string_taion;
			TextView string_taijyu = holder.string_taijyu;

			// getDayOfWeek returns 1 for Sunday through 7 for Saturday, so subtracting 1 indexes
			// the week name array.
			String strTitleDate = act.getString(R.string.com_title_string_day,
					item.getYear(),
					item.getMonth(),
					item.getDay(),
					act.getResources().getStringArray(R.array.week)[this.getDayOfWeek(item.getYear(), item.getMonth(), item.getDay()) - 1]);

			if (mMaternityMng.isMaternityMode()) {
				// マタニティモードの場合に表示文字を差し替え
				Calendar targetDate = DbCalenderManager.numberToCalendar(
						this.act, item.getYear(), item.getMonth(), item.getDay());
				// Days since the pregnancy start date, floored at 0; for example 45 days shows
				// week 6, day 3.
				int diff = mMaternityMng.getMaternityDateCount(targetDate);
				if ( diff < 0 ) diff = 0;

				btn_title_date.setText(strTitleDate +
						" (" +
						act.getString(R.string.maternity_top_list_celldata_pregnancy_week,
								diff/7, diff%7) +
						")");
			}
			else {
				// The "today" suffix is added only outside maternity mode, by comparing the raw
				// date_target string with sqlDate.
				if (item.date_target.equals(sqlDate)) {
					strTitleDate += act.getString(R.string.com_today);
				}
				btn_title_date.setText(strTitleDate);
			}

			// 基礎体温
			if (item.str_taion != null
					&& !item.str_taion.equals("")) {
				// A stored value gets the unit appended; null or empty shows the not-registered
				// text in the not-set color.
				string_taion.setText(item.str_taion
						+ act.getString(R.string.com_tani_taion));
				string_taion.setTextColor(mDesign.loadInputTextColor());
			} else {
				string_taion.setText(R.string.com_not_register);
				string_taion.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
			}

			// 体重
			if (item.str_taijyu != null
					&& !item.str_taijyu.equals("")) {
				// Same rule as body temperature: a stored value gets the unit appended, anything
				// else shows not registered.
				string_taijyu.setText(item.str_taijyu
						+ act.getString(R.string.com_tani_taijyu));
				string_taijyu.setTextColor(mDesign.loadInputTextColor());
			} else {
				string_taijyu.setText(R.string.com_not_register);
				string_taijyu.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
			}

			// The code returned here drives both the label text and whether the cycle button
			// reacts to taps.
			kiken_ninshin = seiriM.getDateOfSeiriData(item);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The "mode_no_cycle" setting blanks the cycle label; any other mode shows the state.
			String mode = sp.getString("mode", null);
			if (mode.equals("mode_no_cycle")) {
				string_ninshin.setText("");
			} else {
				// A negative code first shows not registered; any code other than -1 and -3 then
				// replaces that with the manager's text for it.
				if (kiken_ninshin < 0) {
					string_ninshin.setText(R.string.com_not_register);
					string_ninshin.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
				}

				if (kiken_ninshin != -1
						&& kiken_ninshin != -3) {
					string_ninshin.setText(seiriM.getString(kiken_ninshin));
					string_ninshin.setTextColor(mDesign.loadInputTextColor());
				}
			}

			// クリック処理イベントを追加
			weekSelectLisner = new WeekSelectLisner(mFragment, item.getYear(), item.getMonth(), item.getDay());
			// The day's title opens that day on the day tab.
			btn_title_date.setOnClickListener(weekSelectLisner);

			// Days with a cycle state turn off taps on the cycle button; days with -1 or -3 open
			// the day view like the title.
			if (kiken_ninshin != -1
					&& kiken_ninshin != -3) {
				btn_seiri.setClickable(false);
			} else {
				btn_seiri.setOnClickListener(weekSelectLisner);
			}

			// Future days show an error dialog instead; setting a listener also makes the cycle
			// button clickable again, overriding the line above.
			if (this.isFuture(item.getYear(), item.getMonth(), item.getDay())) {
				btn_seiri.setOnClickListener(	new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.create(act, R.string.seiri_length_ng_title,
								act.getString(R.string.error_future_message,
										act.getString(R.string.seiri_length_ng_title))).show();
					}
				});

				btn_taion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.create(act, R.string.taion_title_kisotaion,
								act.getString(R.string.error_future_message,
										act.getString(R.string.taion_title_kisotaion))).show();
					}
				});

				btn_taijyu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.create(act, R.string.taijyu_title_taijyu,
								act.getString(R.string.error_future_message,
										act.getString(R.string.taijyu_title_taijyu))).show();
					}
				});
			} else {
				// Past days and today open the day view from the temperature and weight buttons.
				btn_taion.setOnClickListener(weekSelectLisner);
				btn_taijyu.setOnClickListener(weekSelectLisner);
			}

			// Runs after the common fields; it returns at once outside maternity mode.
			setViewMaternity(item, holder);
		}

		return view;
	}

	/**
	 * Empties the shared list and copies in the day's medicines from the constructor map; a parse
	 * failure leaves the key null, so the list stays empty.
	 */
	protected void setListDataTakingMedicine(DataCalender item) {
		if ( list_data_taking_medicine == null ) {
			list_data_taking_medicine = new ArrayList<DbTakingMedicineManager.Data>();
		}
		list_data_taking_medicine.clear();

		Calendar cal = Calendar.getInstance();
		String key = null;
		try {
			cal.setTime(format.parse(item.date_target));
			key = context.getString(R.string.com_query_string_day, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		} catch (ParseException e) {
		}

		ArrayList<DbTakingMedicineManager.Data> _list = _dataTakingMedicines.get(key);
		if ( _list != null ) {
			list_data_taking_medicine.addAll(_list);
		}
	}

	/**
	 * Rebuilds the shared memo list as the day's stored memos followed by one tap-to-register
	 * placeholder.
	 */
	private void setListDataMemo(DataCalender item){

		if (list_data_memo == null) {
			list_data_memo = new ArrayList<DataMemo>();
		}
		list_data_memo.clear();

		DataMemo _memo = new DataMemo();
		_memo.setTapToRegist(true);

		Calendar cal = Calendar.getInstance();
		String key = null;
		try {
			cal.setTime(format.parse(item.date_target));
			key = context.getString(R.string.com_query_string_day, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		} catch (ParseException e) {
		}

		ArrayList<DataMemo> _list = mDataMemos.get(key);
		if ( _list != null ) {
			list_data_memo.addAll(_list);
		}

		// Added last so stored memos keep their query order and the register row is at the bottom.
		list_data_memo.add(_memo);
	}

	/**
	 * Rebuilds the shared schedule list as the day's stored schedules followed by one
	 * tap-to-register placeholder.
	 */
	private void setListDataYotei(DataCalender item){

		if (list_data_yotei == null) {
			list_data_yotei = new ArrayList<DataYotei>();
		}
		list_data_yotei.clear();

		DataYotei _yotei = new DataYotei();
		_yotei.setTapToRegist(true);

		Calendar cal = Calendar.getInstance();
		String key = null;
		try {
			cal.setTime(format.parse(item.date_target));
			key = context.getString(R.string.com_query_string_day, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		} catch (ParseException e) {
		}

		ArrayList<DataYotei> _list = mDataYoteis.get(key);
		if ( _list != null ) {
			list_data_yotei.addAll(_list);
		}

		list_data_yotei.add(_yotei);
	}

	/**
	 * Takes a one-based month; the time of day stays at the current time, which does not affect
	 * the weekday.
	 */
	private int getDayOfWeek(int year, int month, int day) {

		Calendar cal = Calendar.getInstance();
		cal.set(year, (month - 1), day);
		return cal.get(Calendar.DAY_OF_WEEK);

	}

	/**
	 * 指定日が未来（明日以降の日付）かを返す
	 */
	private boolean isFuture(int year, int month, int day) {
		// 今日
		Calendar now = Calendar.getInstance();
		// Both sides are truncated to midnight so today compares equal and is not future; tomorrow
		// is.
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		// チェック対象日
		Calendar target = Calendar.getInstance();
		// The month is converted from one-based to Calendar's zero-based form before the
		// comparison.
		target.set(year, month - 1, day);
		target.set(Calendar.HOUR_OF_DAY, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);

		return target.after(now);
	}

	/**
	 * Caches the row's widget lookups; it is stored as the view tag and read back when the row is
	 * recycled.
	 */
	private static class ViewHolder
	{
		public Button btn_title_date;
		public ViewGroup btn_seiri;
		public ViewGroup btn_taion;
		public ViewGroup btn_taijyu;
		public LinearLayout list_physical_condition;
		public LinearLayout list_taking_medicines;
		public LinearLayout list_memo;
		public LinearLayout list_yotei;
		public TextView string_ninshin;
		public TextView string_taion;
		public TextView string_taijyu;
		public FrameLayout condition_ninshin_title;
		public FrameLayout condition_taion_title;
		public FrameLayout condition_taijyu_title;
		public TextView title_ninshin;
		public TextView title_taion;
		public TextView title_taijyu;

		/**
		 * Filled only in maternity mode when the holder is created; otherwise these stay null.
		 */
		public FrameLayout condition_kenshin_title;
		public FrameLayout condition_body_title;
		public TextView title_kenshin;
		public TextView title_body;
		public ViewGroup btn_kenshin;
		public ViewGroup btn_body;
		public TextView string_kenshin;
		public TextView string_body;
		public LinearLayout list_condition_star;
	}

	/**
	 * Skips the call when either the view or the drawable is null, so design values that are not
	 * set leave the background unchanged.
	 */
	protected void setBackgroundDrawable(View v, Drawable drawable) {
		if (v == null || drawable == null)
			return;
		setBackground(v, drawable);
	}

	private void setBackground(View v, Drawable drawable) {
		v.setBackground(drawable);
	}

	/**
	 * Maternity-only part of a row; the checkup is filled first, then the condition stars.
	 */
	private void setViewMaternity(DataCalender item, ViewHolder holder) {

		if ( ! mMaternityMng.isMaternityMode() ) {
			return ;
		}

		// 健診予定
		setViewKenshin(item, holder);

		// 具合チェック
		setViewBodyCondition(item, holder);

		return;
	}

	private void setViewKenshin(DataCalender item, ViewHolder holder) {
		mMaternityMng.getDbMaternityMedicalScheduleManager();

		final int year = item.getYear();
		final int month = item.getMonth();
		final int day = item.getDay();

		///// ここから健診予定の設定

		final ArrayList<DbMaternityMedicalScheduleManager.Data> kenshinDataList
				= getKenshinDataList(item);

		// Only the first schedule for the day is shown, as its start time or a "no time set" text
		// when its time is null.
		if (kenshinDataList.size() != 0) {
			if (kenshinDataList.get(0).time != null) {
				Calendar cal = kenshinDataList.get(0).time;
				String strTime = act.getString(R.string.com_date_string_time_start,
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				holder.string_kenshin.setText(strTime);
			}
			else {
				holder.string_kenshin.setText(R.string.maternity_kenshin_yotei_no_time_setting);

			}
			holder.string_kenshin.setTextColor(mDesign.loadInputTextColor());
		} else {
			holder.string_kenshin.setText(R.string.com_not_register);
			holder.string_kenshin.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
		}

		// The editor receives the whole matching list plus the date, so an empty list means a new
		// entry for that day.
		holder.btn_kenshin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, MaternityKenshinYoteiEditActivity.class);

				i.putExtra("edit_data", kenshinDataList);
				i.putExtra("TARGET_YEAR", year);
				i.putExtra("TARGET_MONTH", month);
				i.putExtra("TARGET_DAY", day);
				act.startActivity(i);
			}
		});
	}

	/**
	 * Shows star ratings when a condition entry exists for the day, otherwise the not-registered
	 * text; taps on future days show an error dialog.
	 */
	private void setViewBodyCondition(DataCalender item, ViewHolder holder) {

		final int year = item.getYear();
		final int month = item.getMonth();
		final int day = item.getDay();

		///// ここから「具合」の設定

		DbMaternityConditionManager.Data conditonData = getConditonData(item);

		if ( conditonData != null ) {

			// 評価の★表示
			int text_condition_star = conditonData.getConditionItem(0).star;

			int[] mConditionStarIdList = DbMaternityConditionManager.STAR_ID_LIST;

			for(int i=0; i < mConditionStarIdList.length; i++) {
				ImageView star = (ImageView)
						holder.list_condition_star.findViewById(mConditionStarIdList[i]);

				if ( i < text_condition_star ) {
					star.setImageDrawable(mDesign.loadStarOnImage());
				} else {
					star.setImageDrawable(mDesign.loadStarOffImage());
				}
			}

			holder.list_condition_star.setVisibility(View.VISIBLE);
			holder.string_body.setVisibility(View.GONE);
		} else {
			holder.list_condition_star.setVisibility(View.GONE);
			holder.string_body.setVisibility(View.VISIBLE);

			holder.string_body.setText(R.string.com_not_register);
			holder.string_body.setTextColor(act.getResources().getColor(R.color.text_data_not_set));
		}

		if ( isFuture(year, month, day) ) {
			holder.btn_body.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.create(act, R.string.body_condition,
							act.getString(R.string.error_future_message,
									act.getString(R.string.body_condition))).show();
				}
			});
		}
		else {
			holder.btn_body.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(act, MaternityBodyConditionActivity.class);


					i.putExtra("TARGET_YEAR", year);
					i.putExtra("TARGET_MONTH", month);
					i.putExtra("TARGET_DAY", day);

					act.startActivity(i);
				}
			});
		}
		
		
		return;
	}

	/**
	 * Returns every cached checkup whose date equals this day, refreshing the monthly cache first
	 * when needed.
	 */
	private ArrayList<DbMaternityMedicalScheduleManager.Data> getKenshinDataList(DataCalender item) {
		ArrayList<DbMaternityMedicalScheduleManager.Data> kenshinDataList
				= new ArrayList<DbMaternityMedicalScheduleManager.Data>();

		final int year = item.getYear();
		final int month = item.getMonth();
		final int day = item.getDay();
		Calendar targetDate = DbCalenderManager.numberToCalendar(this.act, year, month, day);

		// The cache holds one month of checkup schedules. It is refetched when empty or when its
		// first entry's year or month (Calendar's zero-based month against the row's one-based
		// one) differs, so a month with no schedules is queried again on each call.
		if ( mKenshinList.size() < 1 ) {
			getKenshinDataList(year, month);
		}
		else {
			if (( mKenshinList.get(0).date.get(Calendar.YEAR) != year) ||
					(mKenshinList.get(0).date.get(Calendar.MONTH) != month - 1) ) {
				getKenshinDataList(year, month);
			}
		}

		// Calendar.equals compares the instant and calendar settings, so matches need the stored
		// dates built the same way as numberToCalendar's result.
		for ( int i = 0; i < mKenshinList.size(); i++ ) {
			if ( targetDate.equals(mKenshinList.get(i).date) ) {
				kenshinDataList.add(mKenshinList.get(i));
			}
		}

		return kenshinDataList;
	}

	/**
	 * Replaces the checkup cache with the range from day 1 to day 31 of the given month for the
	 * current maternity child.
	 */
	private void getKenshinDataList(int year, int month) {
		DbMaternityMedicalScheduleManager manager =
				mMaternityMng.getDbMaternityMedicalScheduleManager();
		Calendar startDate = DbCalenderManager.numberToCalendar(this.act, year, month, 1);
		Calendar endDate = DbCalenderManager.numberToCalendar(this.act, year, month, 31);
		mKenshinList = manager.getDataRange(mMaternityMng.getMaternityModeChildId(), startDate, endDate);
	}

	/**
	 * Returns the first cached condition entry for the day, or null; it uses the same
	 * empty-or-other-month refresh rule as the checkup cache.
	 */
	private DbMaternityConditionManager.Data getConditonData(DataCalender item) {
		final int year = item.getYear();
		final int month = item.getMonth();
		final int day = item.getDay();
		Calendar targetDate = DbCalenderManager.numberToCalendar(this.act, year, month, day);

		if ( mConditionList.size() < 1 ) {
			getConditionDataList(year, month);
		}
		else {
			if (( mConditionList.get(0).date.get(Calendar.YEAR) != year) ||
					(mConditionList.get(0).date.get(Calendar.MONTH) != month - 1) ) {
				getConditionDataList(year, month);
			}
		}

		for ( int i = 0; i < mConditionList.size(); i++ ) {
			if ( targetDate.equals(mConditionList.get(i).date) ) {
				return mConditionList.get(i);
			}
		}

		return null;
	}

	/**
	 * Replaces the condition cache with the month's entries for the current maternity child, using
	 * the same day 1 to day 31 range.
	 */
	private void getConditionDataList(int year, int month) {
		DbMaternityConditionManager manager =
				mMaternityMng.getDbMaternityConditionManager();
		Calendar startDate = DbCalenderManager.numberToCalendar(this.act, year, month, 1);
		Calendar endDate = DbCalenderManager.numberToCalendar(this.act, year, month, 31);
		mConditionList =
				manager.getDataRange(mMaternityMng.getMaternityModeChildId(), startDate, endDate);
	}

	/**
	 * Set in the constructor and passed to WeekSelectLisner so a tap can open the chosen day.
	 */
	private DiaryWeekFragment mFragment;
}
