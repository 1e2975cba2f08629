/*
 * A popup panel for one day in the monthly calendar, shown as a RelativeLayout. It lists that
 * day's memos and schedule entries, the temperature and weight, a pregnancy-sign label and a title
 * with the date and weekday. In maternity mode it also shows a checkup time and a star rating.
 * init() applies skin colors, backgrounds and click listeners on every layout pass.
 * updateViewDate() must be given a date before any data rows are filled, and it keeps that date
 * for the edit callback. The close and edit buttons forward to the OnMenuSelectListener if one is
 * set.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

/**
 * 
 * 月間曜日予定表示メニュー
 * 
 */
public class MonthlyScheduleMenu extends RelativeLayout implements View.OnClickListener {

	/**
	 * Date currently shown. It stays null until updateViewDate runs, so updateMenu does nothing
	 * before then and the edit callback receives null.
	 */
	private Calendar mTargetDate;
	/**
	 * May stay null; onClick checks it before each callback.
	 */
	private OnMenuSelectListener mListener = null;
	private MaternityManager mMaternityMng;
	private Resources mRes;
	private DesignParam mDesign;
	private Context mContext;

	/**
	 * Callbacks fired by the close and edit buttons.
	 */
	public interface OnMenuSelectListener {
		public void onCloseMenu();

		public void onEditSchedule(Calendar date);
	}

	public MonthlyScheduleMenu(Context context) {
		this(context, null);
	}

	public MonthlyScheduleMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 明示的なスタイル指定を行う場合
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MonthlyScheduleMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Helpers are cached once here and reused by each init and updateViewDate call.
		mMaternityMng = new MaternityManager(getContext());
		mDesign = DesignParam.getInstance(context);
		mRes = context.getResources();
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		init();
	}

	public void setOnMenuSelectListener(OnMenuSelectListener l) {
		mListener = l;
	}

	private void init() {
		Button btn_edit = (Button) findViewById(R.id.btn_edit);
		Button btn_close = (Button) findViewById(R.id.btn_close);
		ViewGroup btn_ninshin = (ViewGroup) findViewById(R.id.btn_ninshin);
		ViewGroup btn_taion = (ViewGroup) findViewById(R.id.btn_taion);
		ViewGroup btn_taijyu = (ViewGroup) findViewById(R.id.btn_taijyu);

		// The arrows are hidden because the rows here only display data and do not navigate.
		findViewById(R.id.arrow_ninshin).setVisibility(View.GONE);
		findViewById(R.id.arrow_taion).setVisibility(View.GONE);
		findViewById(R.id.arrow_taijyu).setVisibility(View.GONE);

		// 色設定.
		((TextView) findViewById(R.id.title_date)).setTextColor(mDesign.loadFrameBorderColor());
		((TextView) findViewById(R.id.title_ninshin)).setTextColor(mDesign.loadKinouLabelBaseColor());
		((TextView) findViewById(R.id.title_taion)).setTextColor(mDesign.loadKinouLabelBaseColor());
		((TextView) findViewById(R.id.title_taijyu)).setTextColor(mDesign.loadKinouLabelBaseColor());
		setBackgroundDrawable(findViewById(R.id.condition_ninshin_title), mDesign.loadFrameBorderTop());
		setBackgroundDrawable(findViewById(R.id.condition_taion_title), mDesign.loadFrameBorderTop());
		setBackgroundDrawable(findViewById(R.id.condition_taijyu_title), mDesign.loadFrameBorderTop());

		setBackgroundDrawable(btn_ninshin, mDesign.loadFrameBottomBorderCellSpace());
		setBackgroundDrawable(btn_taion, mDesign.loadFrameBottomBorderCellSpace());
		setBackgroundDrawable(btn_taijyu, mDesign.loadFrameBottomBorderCellSpace());

		setBackgroundDrawable(btn_edit, mDesign.loadPopupButton());
		setBackgroundDrawable(btn_close, mDesign.loadPopupButton());

		// Extra styling for the maternity-only rows, applied after the common ones.
		setDesignMaternty();

		btn_edit.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	/**
	 * Reapplies the styling and reloads the data for the date already shown, but only once a date
	 * has been set.
	 */
	public void updateMenu() {
		if (mTargetDate != null) {
			init();
			updateViewDate(mTargetDate);
		}
	}

	public void updateViewDate(Calendar targetDate) {
		this.mTargetDate = targetDate;

		// メモ 最大5件.
		LinearLayout list_memo = (LinearLayout) findViewById(R.id.list_memo);
		// Asks the memo manager for the date's memos, passing a limit argument of 5.
		ArrayList<DataMemo> memos = new DbMemoManager(getContext()).get(mTargetDate, 5);
		// 登録がない場合タップで登録できる様にする
		if (memos.size() < 1) {
			// A placeholder flagged tapToRegist keeps the list at one row or more; its text is
			// replaced with the not-registered string further down.
			DataMemo prefix = new DataMemo();
			prefix.setTapToRegist(true);
			memos.add(prefix);
		}
		MemoAdapter adapterMemo = new MemoAdapter(getContext(), R.layout.monthly_schedule_menu_yotei, memos);
		int nMemoChildCount = list_memo.getChildCount();
		// Existing child rows are reused and extra ones created. With 3 old rows and 1 memo, the
		// loop runs 3 times: row 0 is rebound and rows 1 and 2 are hidden. With 1 old row and 4
		// memos, row 0 is rebound and rows 1 to 3 are created and appended.
		int nMemoLoopCount = Math.max(adapterMemo.getCount(), nMemoChildCount);
		for (int i = 0; i < nMemoLoopCount; i++) {
			View child;
			if (i < nMemoChildCount) {
				child = list_memo.getChildAt(i);
				// Reset to VISIBLE first, since a row hidden by an earlier call may be needed
				// again.
				child.setVisibility(View.VISIBLE);
				if (i >= adapterMemo.getCount()) {
					child.setVisibility(View.GONE);
					continue;
				} else {
					adapterMemo.getView(i, child, null);
				}
			} else {
				child = adapterMemo.getView(i, null, null);
				// Only newly created rows get a background: the first has a top border and later
				// ones have no frame. Reused rows keep whatever they had.
				if (i == 0) {
					setBackgroundDrawable(child, mDesign.loadFrameTopBorderButton());
				} else {
					setBackgroundDrawable(child, mDesign.loadNoFrameButton());
				}
				list_memo.addView(child);
				child.setClickable(false);
				// INVISIBLE rather than GONE, so the arrow's space stays in the row layout.
				child.findViewById(R.id.arrow_list).setVisibility(View.INVISIBLE);
			}

			DataMemo memo = adapterMemo.getItem(i);
			if (memo.isTapToRegist()) {
				TextView t = (TextView) child.findViewById(R.id.str_message);
				t.setText(getContext().getString(R.string.com_not_register));
			}
		}
		LinearLayout list_yotei = (LinearLayout) findViewById(R.id.list_yotei);
		// Same reuse pattern as the memo list, but every created row uses the no-frame background.
		ArrayList<DataYotei> yoteis = new DbYoteiManager(getContext()).get(mTargetDate, 5);
		// 登録がない場合タップで登録できる様にする
		if (yoteis.size() < 1) {
			DataYotei prefix = new DataYotei();
			prefix.setTapToRegist(true);
			yoteis.add(prefix);
		}
		YoteiAdapter adapterYotei = new YoteiAdapter(getContext(), R.layout.monthly_schedule_menu_yotei, yoteis);
		int nYoteiChildCount = list_yotei.getChildCount();
		int nYoteiLoopCount = Math.max(adapterYotei.getCount(), nYoteiChildCount);
		for (int i = 0; i < nYoteiLoopCount; i++) {
			View child;
			if (i < nYoteiChildCount) {
				child = list_yotei.getChildAt(i);
				child.setVisibility(View.VISIBLE);
				if (i >= adapterYotei.getCount()) {
					child.setVisibility(View.GONE);
					continue;
				} else {
					adapterYotei.getView(i, child, null);
				}
			} else {
				child = adapterYotei.getView(i, null, null);
				setBackgroundDrawable(child, mDesign.loadNoFrameButton());
				list_yotei.addView(child);
				child.setClickable(false);
				child.findViewById(R.id.arrow_list).setVisibility(View.INVISIBLE);
			}

			DataYotei yotei = adapterYotei.getItem(i);
			if (yotei.isTapToRegist()) {
				TextView t = (TextView) child.findViewById(R.id.str_message);
				t.setText(getContext().getString(R.string.com_not_register));
			}
		}

		// 妊娠サイン.
		TextView string_ninshin = (TextView) findViewById(R.id.str_ninshin);
		TextView string_taion = (TextView) findViewById(R.id.str_taion);
		TextView string_taijyu = (TextView) findViewById(R.id.str_taijyu);
		// The query key comes from BaseActivity.getDateString with format argument 5 and must
		// match how calendar rows are keyed.
		String qDate = BaseActivity.getDateString(getContext(), mTargetDate, 5);
		DbCalenderManager calenderM = new DbCalenderManager(new DbHelper(getContext()).getWritableDatabase());

		DataCalender cData = calenderM.getData(qDate);
		// The manager is closed as soon as the single row has been read.
		calenderM.close();

		if (cData == null) {
			// With no stored row, a blank record carrying only the query date is used, so the
			// checks below see empty values instead of a null row.
			cData = new DataCalender();
			cData.date_target = qDate;
		}

		// A null or empty string both count as not registered; otherwise the value is shown with
		// its unit suffix appended.
		if (cData.str_taion == null || cData.str_taion.equals("")) {
			string_taion.setText(R.string.com_not_register);
			string_taion.setTextColor(mRes.getColor(R.color.text_data_not_set));
		} else {
			string_taion.setText(cData.str_taion + getContext().getString(R.string.com_tani_taion));
			string_taion.setTextColor(mDesign.loadInputTextColor());
		}

		if (cData.str_taijyu == null || cData.str_taijyu.equals("")) {
			string_taijyu.setText(R.string.com_not_register);
			string_taijyu.setTextColor(mRes.getColor(R.color.text_data_not_set));
		} else {
			string_taijyu.setText(cData.str_taijyu + getContext().getString(R.string.com_tani_taijyu));
			string_taijyu.setTextColor(mDesign.loadInputTextColor());
		}

		int kiken_ninshin;
		SeiriManager seiriM = new SeiriManager(getContext());
		kiken_ninshin = seiriM.getDateOfSeiriData(cData);
		// Any negative code first shows not registered. The next check then overwrites that text
		// for every code except -1 and -3, so -2, for example, ends up with seiriM's string.
		if (kiken_ninshin < 0) {
			string_ninshin.setText(R.string.com_not_register);
			string_ninshin.setTextColor(mRes.getColor(R.color.text_data_not_set));
		}
		if (kiken_ninshin != -1 && kiken_ninshin != -3) {
			string_ninshin.setText(seiriM.getString(kiken_ninshin));
			string_ninshin.setTextColor(mDesign.loadInputTextColor());
		}

		String[] strWeekList = mRes.getStringArray(R.array.week);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the week array:
		// a Sunday gives index 0.
		String ret = getContext().getString(R.string.com_title_schedule_menu_month, cData.getMonth(), cData.getDay(),
				strWeekList[getDayOfWeek(cData.getYear(), cData.getMonth(), cData.getDay()) - 1]);
		((TextView) findViewById(R.id.title_date)).setText(ret);
		// 妊娠モード
		updateViewDateMaternity();
	}

	/**
	 * Calendar months are 0-based, so month 3 is set as 2. The time fields stay at the current
	 * time and do not affect the weekday.
	 */
	private int getDayOfWeek(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek;
	}

	@Override
	public void onClick(View v) {
		// Only btn_close and btn_edit have this listener attached in init; any other id falls to
		// default.
		switch (v.getId()) {
		case R.id.btn_close:
			if (mListener != null) {
				mListener.onCloseMenu();
			}
			break;
		case R.id.btn_edit:
			if (mListener != null) {
				// Passes the stored date, which is null if updateViewDate was never called.
				mListener.onEditSchedule(mTargetDate);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * 背景を設定する. viewまたはdrawableがnullの場合は何もしない.
	 */
	private void setBackgroundDrawable(View view, Drawable drawable) {
		// A missing view or drawable is skipped silently. API 16 and later use setBackground;
		// older versions use the deprecated setBackgroundDrawable.
		if (view != null && drawable != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(view, drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * API16以降用の背景設定
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Only TextViews are recolored; ids that are missing or point to other view types are skipped.
	 */
	private void setSkinTextColor(int color, int... resIds) {
		for (int id : resIds) {
			View view = findViewById(id);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(color);
			}
		}
	}

	private void setSkinFrameBorderTop(int... resIds) {
		setSkinBackground(mDesign.loadFrameBorderTop(), resIds);
	}

	private void setSkinFrameBorderBottom(int... resIds) {
		setSkinBackground(mDesign.loadFrameBottomBorderCellSpace(), resIds);
	}

	/**
	 * Unlike setBackgroundDrawable, this needs a non-null drawable, because mutate() is called on
	 * it before the null check.
	 */
	private void setSkinBackground(Drawable d, int... resIds) {
		for (int id : resIds) {
			View view = findViewById(id);
			// setBackgroundDrawableの場合同じStateを継承しておりそのままだと全ステート共通になってしまう.
			// このため設定前にcopyすることで別のdrawableとして設定される.
			setBackgroundDrawable(view, d.mutate().getConstantState().newDrawable());
		}
	}

	/**
	 * マタニティのデザインを設定する
	 */
	private void setDesignMaternty() {
		// These rows are styled only in maternity mode; otherwise they keep their layout defaults.
		if (mMaternityMng.isMaternityMode()) {
			DesignParam design = DesignParam.getInstance(getContext());

			// テキストカラーを設定
			setSkinTextColor(design.loadKinouLabelBaseColor(), R.id.title_kenshin_yotei, R.id.title_body_condition);

			// 罫線(上)を設定
			setSkinFrameBorderTop(R.id.condition_kenshin_yotei_title, R.id.condition_body_condition_title);

			// 罫線(下)を設定
			setSkinFrameBorderBottom(R.id.btn_kenshin_yotei, R.id.btn_body_condition);
			findViewById(R.id.arrow_kenshin_yotei).setVisibility(View.GONE);
			findViewById(R.id.arrow_body_condition).setVisibility(View.GONE);
		}
	}

	/**
	 * マタニティモード対応.
	 */
	private void updateViewDateMaternity() {
		if (mMaternityMng.isMaternityMode()) {
			// The child id selects whose checkup and condition records are read below.
			long childId = mMaternityMng.getMaternityModeChildId();

			// 検診予定時間表示
			DbMaternityMedicalScheduleManager medicalScheduleM = mMaternityMng.getDbMaternityMedicalScheduleManager();
			DbMaternityMedicalScheduleManager.Data scheduleData = medicalScheduleM.getData(childId, mTargetDate);
			TextView strKenshin = (TextView) findViewById(R.id.str_kenshin_yotei);
			// A stored schedule with a time shows the hour and minute; one without a time shows
			// the no-time message; no schedule at all shows not registered.
			if (scheduleData != null) {
				Calendar kenshinTime = scheduleData.time;
				if (kenshinTime != null) {
					int hour = kenshinTime.get(Calendar.HOUR_OF_DAY);
					int minute = kenshinTime.get(Calendar.MINUTE);
					String time = mContext.getString(R.string.com_date_string_time_start, hour, minute);
					strKenshin.setText(time);
				} else {
					strKenshin.setText(R.string.maternity_kenshin_yotei_no_time_setting);
				}
				strKenshin.setTextColor(mDesign.loadInputTextColor());
			} else {
				strKenshin.setText(R.string.com_not_register);
				strKenshin.setTextColor(mRes.getColor(R.color.text_data_not_set));
			}

			// 体調(星マーク)表示
			DbMaternityConditionManager conditionM = mMaternityMng.getDbMaternityConditionManager();
			DbMaternityConditionManager.Data conditionData = conditionM.getDataDate(childId, mTargetDate);
			TextView strBody = (TextView) findViewById(R.id.str_body_condition);
			LinearLayout bodyStarLayout = (LinearLayout) findViewById(R.id.maternity_body_condition_list_row_star);
			if (conditionData != null) {
				// Only the first condition item's star count is used. Star image i is on when i <
				// star, so a count of 3 lights indexes 0 to 2 and turns the rest off.
				int star = conditionData.getConditionItem(0).star;
				int[] starIDList = DbMaternityConditionManager.STAR_ID_LIST;
				for (int i = 0; i < starIDList.length; i++) {
					ImageView view = (ImageView) bodyStarLayout.findViewById(starIDList[i]);
					if (i < star) {
						view.setImageDrawable(mDesign.loadStarOnImage());
					} else {
						view.setImageDrawable(mDesign.loadStarOffImage());
					}
				}
				// The star row and the text label are swapped so that only one is visible at a
				// time.
				bodyStarLayout.setVisibility(View.VISIBLE);
				strBody.setVisibility(View.GONE);
			} else {
				bodyStarLayout.setVisibility(View.GONE);
				strBody.setVisibility(View.VISIBLE);
				strBody.setText(R.string.com_not_register);
				strBody.setTextColor(mRes.getColor(R.color.text_data_not_set));
			}
		}
	}
}
