/*
 * Lets the user enter a period start date, plus a cycle length when no start date is stored yet.
 * onCreate looks for the newest calendar row with a non-empty start marker; finding none selects
 * the new-entry layout and builds the cycle picker, otherwise the edit layout is used. onResume
 * creates the DateSelect, suggests a cycle from the gap to the previous row, and restores the
 * values that onPause stored in the Intent extras. The save button and the dialog-mode date picker
 * both run validate before save. save writes the row, marks a replaced date with "d", updates the
 * cycle average and the alarms, then finishes.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DateSelect;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.NumberPickerDialog;
import jp.co.welnolio.rhythm_diary.lib.PopupDialogActivity;
import jp.co.welnolio.rhythm_diary.lib.PopupManager;
import jp.co.welnolio.rhythm_diary.lib.ReviewAlertManager;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;
import jp.co.welnolio.rhythm_diary.picker.NumberPicker;

/**
 * <b>生理初期設定画面</b><br/>
 * 新生理日登録画面<br/>
 *
 * @see BaseActivity
 */
public class SeiriEditActivity extends BaseActivity {
	// リクエストコード
	private static final int REQUEST_CODE_POPUP = 100;
	// (Intent)生理開始日
	public static final String EXTRAS_ORIGINAL = "original_date";
	// (Intent)生理日周期
	private static final String EXTRAS_CYCLE = "seiri_cycle";
	// ダイアログ表示フラグ
	public static final String EXTRA_IS_DIALOG = "IsDialog";

	// 1日のミリ秒
	final long ONE_DATE_TIME_MILLIS = 86400000L;

	/**
	 * Set once in onCreate from the database query. It picks the layout, decides whether
	 * seiriSelect exists, and chooses the path taken after saving.
	 */
	private boolean isNew = false; // 登録かどうか(初めて保存するか)

	/**
	 * Created lazily in the first onResume, so it is still null while onCreate runs.
	 */
	private DateSelect dateSelect; // 日付選択
	/**
	 * Exists only on the new-entry layout; every use outside that path checks it for null first.
	 */
	private NumberPicker seiriSelect; // 生理周期選択

	/**
	 * Start date of the row being edited, taken from the selected date or from the EXTRAS_ORIGINAL
	 * extra. It is null for a fresh entry, in which case save marks no old row and delete removes
	 * nothing.
	 */
	private String date_target_original; // 編集前の日付
	/**
	 * The input bounds clamp the cycle that refresh_data suggests. The cycle bounds drive
	 * validation and the range of the cycle dialog. Both pairs are currently 25 to 55.
	 */
	private static final int SEIRI_INPUT_MAX = 55; // 生理周期の入力可能日数
	private static final int SEIRI_INPUT_MIN = 25;
	private static final int SEIRI_CYCLE_MAX = 55; // 生理周期の有効な日数
	private static final int SEIRI_CYCLE_MIN = 25;

	// 呼び出し元
	private String caller;
	/**
	 * Used only in dialog mode: picking a date validates and saves at once. The picker's month is
	 * 0-based, so January (0) reaches setDate as 1.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			dateSelect.setDate(year, monthOfYear + 1, dayOfMonth);
			if (validate(dateSelect.getDate(), date_target_original)) {
				save();
				showPopupForFirstRegister();
			}
		}
	};

	/**
	 * Used on the full screen: picking a date only updates the label, and saving waits for the
	 * save button.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetNewListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
			dateSelect.setDate(year, monthOfYear + 1, dayOfMonth);
			updateSeiriNewLayout();
		}
	};

	/**
	 * Stores the chosen cycle in the inline picker so that save and onPause read it from there.
	 */
	private NumberPickerDialog.OnNumberSetListener mNumberSetListener = new NumberPickerDialog.OnNumberSetListener() {
		@Override
		public void onNumberSet(NumberPickerDialog dialog, int number) {
			seiriSelect.setCurrent(number);
			updateSeiriNewLayout();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. The popup's result comes back through onActivityResult,
		// which clears the first_install flag.
		showPopupForFirstInstall();

		location = Location.SEIRI;
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase dbr = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbr);

		// Newest-first query limited to one row ("0,1") whose start-date column is non-empty; only
		// whether the list is empty matters here.
		String mSelectedWhere = "str_seiri_date<>''";
		String mSelectedOrder = "date_target DESC";
		ArrayList<DataCalender> data = dbManager.getList(mSelectedWhere, mSelectedOrder, "0,1", "");
		dbManager.close();
		isNew = data.isEmpty();
		if (isNew) {
			// The layout id is chosen before super.onCreate is called.
			inflateLayoutId = R.layout.seiri_new;
		} else {
			inflateLayoutId = R.layout.seiri_edit;
		}
		
		super.onCreate(savedInstanceState);
		
		// 新規登録の場合は、セリフ表示
		if (isNew) {
			// During the tutorial the tutorial text replaces the normal information text.
			if (isTutorial(this)) {
				findViewById(R.id.tutorial_info_edit).setVisibility(View.VISIBLE);
				findViewById(R.id.information).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tutorial_info_edit).setVisibility(View.GONE);
				findViewById(R.id.information).setVisibility(View.VISIBLE);
			}
		}

		Button btn_save = (Button) findViewById(R.id.btn_seiri_save); // 保存ボタン
		Button btn_delete = (Button) findViewById(R.id.btn_seiri_delete); // 削除ボタン

		btn_save.setOnClickListener(this);
		// The delete button is looked up and null-checked before the listener is attached.
		if (null != btn_delete) {
			btn_delete.setOnClickListener(this);
		}

		if (isNew) {// 登録画面
			btn_delete.setVisibility(View.GONE);

			// The inline picker allows 1 to 99 in two digits and starts at 25; the narrower 25 to
			// 55 rule is applied later, in validate.
			seiriSelect = new NumberPicker(this, null, 1);
			seiriSelect.setMaxLength(2);
			seiriSelect.setSubject(R.string.seiri_cycle);
			((LinearLayout) findViewById(R.id.com_picker)).addView(seiriSelect);
			seiriSelect.setRange(1, 99);
			seiriSelect.setCurrent(SEIRI_INPUT_MIN); // 生理日周期の初期値をセットする
		} else {
			((TextView) findViewById(R.id.information)).setVisibility(View.GONE);
		}

		// A non-null caller extra makes goBack simply finish, and makes save show a toast instead
		// of opening the cycle screen.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			caller = bundle.getString("caller");
		}

		setGoneAdBanner();

		findViewById(R.id.btn_seiri_start).setOnClickListener(this);
		if (isNew) {
			findViewById(R.id.btn_seiri_cycle).setOnClickListener(this);
		}

		// Dialog mode hides the drawer and the action bar, makes the window transparent, and opens
		// the date picker straight away; a date picked there saves immediately through
		// mDateSetListener.
		if (getIntent().getBooleanExtra(EXTRA_IS_DIALOG, false)) {
			findViewById(R.id.drawer_layout).setVisibility(View.GONE);
			PaintDrawable paintDrawable = new PaintDrawable(Color.argb(0, 0, 0, 0));
			getWindow().setBackgroundDrawable(paintDrawable);
			getSupportActionBar().hide();
			reDraw();
			showDatePickerDialog();
		}

		// Only the edit layout's save button gets the theme colours; the delete button is themed
		// in both layouts.
		DesignParam design = DesignParam.getInstance(this);
		if (!isNew) {
			setBackgroundDrawable(btn_save, design.loadButton());
			btn_save.setTextColor(design.loadButtonTextColor());
		}
		setBackgroundDrawable(btn_delete, design.loadButton());
		btn_delete.setTextColor(design.loadButtonTextColor());

		TextView labelTextSeiristart = (TextView) findViewById(R.id.label_text_seiri_start);
		TextView labelTextSeiriCycle = (TextView) findViewById(R.id.label_text_seiri_cycle);
		TextView labelTextDate = (TextView) findViewById(R.id.label_text_date);
		if (labelTextSeiristart != null) {
			setBackgroundDrawable(labelTextSeiristart, design.loadKinouLabelBackGround());
			labelTextSeiristart.setTextColor(design.loadKinouLabelTextColor());
		}
		if (labelTextSeiriCycle != null) {
			setBackgroundDrawable(labelTextSeiriCycle, design.loadKinouLabelBackGround());
			labelTextSeiriCycle.setTextColor(design.loadKinouLabelTextColor());
		}
		if (labelTextDate != null) {
			setBackgroundDrawable(labelTextDate, design.loadKinouLabelBackGround());
			labelTextDate.setTextColor(design.loadKinouLabelTextColor());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first-install popup is handled, and the flag is cleared whatever resultCode was
		// returned.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_POPUP:
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("first_install", false);
			editor.commit();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_prev) {
			goBack();
		} else if (viewId == R.id.btn_seiri_save) {
			onClick_btnSeiriSave();
		} else if (viewId == R.id.btn_seiri_delete) {
			// setChanged commits what is being typed into the pickers before delete runs.
			setChanged();
			delete();
		} else if (viewId == R.id.btn_seiri_start) {
			showDatePickerDialog();
		} else if (viewId == R.id.btn_seiri_cycle) {
			showSeiriCyclePickerDialog();
		} else {
			super.onClick(v);
		}
	}

	/** 保存ボタンタップ */
	private void onClick_btnSeiriSave() {
		setChanged();

		// validate shows its own dialog when it fails, so on false nothing more happens here.
		if (validate(dateSelect.getDate(), date_target_original)) {
			save();
			showPopupForFirstRegister();
		}
	}

	/**
	 * Checks run in order, and the first one that fails shows a dialog. First, a stored end date
	 * on the original row must not be earlier than the chosen start (diff > 0 fails). Next come
	 * DateSelect's own error and a future date. Last, the gaps to the neighbouring start dates and
	 * the cycle must fall within 25 to 55. The last failure offers a register button that saves
	 * anyway.
	 */
	protected boolean validate(String mDateString, String date) {
		boolean check = false; // 入力チェックの結果

		DbHelper helper = new DbHelper(getApplicationContext());
		SQLiteDatabase dbr = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbr);
		DataCalender dataNext = dbManager.getData(date);
		dbManager.close();
		if (dataNext != null && !dataNext.str_seiri_end_date.isEmpty()) {
			// The result is the chosen start minus the end date in whole days; a start five days
			// after the end gives 5, which is rejected.
			long diff = getDiffFromDateString(mDateString, dataNext.str_seiri_end_date);
			if (0 < diff) {
				new AlertDialog.Builder(this).setTitle(R.string.seiri_length_ng_title)
						.setMessage(R.string.seiri_end_day_regist_error2).setNeutralButton(R.string.com_ok, null)
						.show();
				return false;
			}
		}

		// 周期入力チェック
		boolean isCycleInRange = seiriSelect == null || (SEIRI_CYCLE_MIN <= seiriSelect.getCurrent() && seiriSelect.getCurrent() <= SEIRI_CYCLE_MAX);
		// 選択日付の入力内容によるエラーをチェック
		if (dateSelect.getErrorMessage() != null) {
			// DateSelect supplies the message for a date it could not accept.
			DialogManager.create(this, R.string.seiri_length_ng_title, dateSelect.getErrorMessage()).show();
		} else if (dateSelect.isFuture()) {
			AlertDialog futureDateDialog = DialogManager.create(
					this,
					R.string.seiri_length_ng_title,
					getString(R.string.error_future_message,
							getString(R.string.seiri_length_ng_title)));
			// In dialog mode, pressing OK reopens the date picker so that another date can be
			// chosen.
			futureDateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.com_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (isShowDatePickerDialog()) {
								showDatePickerDialog();
							}
						}
					});
			futureDateDialog.show();
		} else {
			// 有効な前後期間(範囲)にあるかをチェック
			check = isValid();
			// 入力チェック
			if (check && isCycleInRange) {
				check = true;
			} else {
				check = false;
				// Out-of-range intervals are a warning, not a hard block: the user may still
				// register.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.seiri_warning_nouse).setMessage(R.string.seiri_warning_nouse_detail);
				builder.setPositiveButton(R.string.com_register, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Saving from this button skips showPopupForFirstRegister, because
						// validate has already returned false to its caller.
						save();
					}
				});
				builder.setNegativeButton(R.string.com_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling reopens the picker in dialog mode so that the screen is not
						// left empty.
						dialog.dismiss();
						if (isShowDatePickerDialog()) {
							showDatePickerDialog();
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
		// The result is false whenever any dialog was shown, including the warning whose register
		// button saves later.
		return check;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * The finish_dialog setting defaults to true. When a caller is set or the setting is false,
	 * the screen finishes, first restarting mBackIntent for a new entry. A new entry outside the
	 * tutorial goes to mBackIntent or to DiaryBaseActivity. Every other case just finishes.
	 */
	private void goBack() {
		if (caller != null
				|| true != getSharedPreferences("settings", MODE_PRIVATE).getBoolean("finish_dialog", true)) {
			if (null != mBackIntent && isNew) {
				startActivity(mBackIntent);
				// The intent is cleared after it is started so that it is never started twice.
				mBackIntent = null;
			}
			finish();
		} else if (isNew && !isTutorial(this)) {
			if (null != mBackIntent) {
				startActivity(mBackIntent);
				mBackIntent = null;
				finish();
			} else {
				startActivity(new Intent(getApplicationContext(), DiaryBaseActivity.class));
				finish();
			}
		} else {
			finish();
			mBackIntent = null;
		}
	}

	/**
	 * Settles pending input in both pickers; save, delete and onPause call this before they read
	 * any values.
	 */
	private void setChanged() {
		dateSelect.stay();
		if (null != seiriSelect) {
			seiriSelect.setError(false);
			seiriSelect.clearFocus();
		}
	}

	@Override
	protected void onStart() {
		// The page name recorded is "edit" when a date was selected and "register" otherwise.
		if (isSelectedDate()) {
			addAddress(getString(R.string.page_SeiriEditActivity_edit));
		} else {
			addAddress(getString(R.string.page_SeiriEditActivity_regist));
		}
		super.onStart();
	}

	/**
	 * 画面再開時処理<br/>
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (isNew) {
			setActionBarTitle(getString(R.string.seiri_first_title), null);
		} else {
			setActionBarTitle(getString(R.string.seiri_length_ng_title), null);
		}

		// 日付
		String date = getDateString(Calendar.DAY_OF_MONTH, BaseActivity.DateString.QUERY);

		// Runs while dateSelect may still be null; it only changes seiriSelect, which is set when
		// isNew.
		refresh_data(date);

		// Built only once, so the date the user chose survives later resumes.
		if (null == dateSelect) {
			dateSelect = new DateSelect(this, getDate(Calendar.YEAR), getDate(Calendar.MONTH),
					getDate(Calendar.DATE));
			if (isSelectedDate()) {
				date_target_original = dateSelect.getDate();
			} else {
				// 削除ボタンは編集時表示
				Button btn_delete = (Button) findViewById(R.id.btn_seiri_delete); // 削除ボタン
				btn_delete.setVisibility(View.GONE);
			}
		}

		// フォーカス移動先の設定
		dateSelect.setNextFocus(R.id.btn_seiri_save);
		if (seiriSelect != null) {
			// Focus moves from the picker's second child to the save button, both down and to the
			// right.
			seiriSelect.getChildAt(1).setNextFocusDownId(R.id.btn_seiri_save);
			seiriSelect.getChildAt(1).setNextFocusRightId(R.id.btn_seiri_save);
		}

		// Reads back what onPause wrote, so a pause and resume keeps the date being edited and the
		// cycle. A cycle of 0, which is getInt's default, counts as absent.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (null != bundle.getString(EXTRAS_ORIGINAL)) {
				date_target_original = bundle.getString(EXTRAS_ORIGINAL);
			}
			if (null != seiriSelect) {
				if (bundle.getInt(EXTRAS_CYCLE) != 0) {
					seiriSelect.setCurrent(bundle.getInt(EXTRAS_CYCLE));
				}
			}
		}
		updateSeiriNewLayout();
	}

	/**
	 * 画面停止時処理(呼び出された元の画面にデータを渡すために実装)<br/>
	 * Intentに入力中の値を設定<br/>
	 */
	@Override
	protected void onPause() {
		// setChanged runs first so that the Calendar and the cycle hold settled values. setIntent
		// lets onResume's getIntent see these extras.
		setChanged();

		super.onPause();

		Intent intent = getIntent();
		Calendar calendar = dateSelect.getCalendar();

		intent.putExtra("TARGET_YEAR", calendar.get(Calendar.YEAR));
		// Calendar months are 0-based, so March is stored as 3.
		intent.putExtra("TARGET_MONTH", calendar.get(Calendar.MONTH) + 1);
		intent.putExtra("TARGET_DAY", calendar.get(Calendar.DAY_OF_MONTH));
		if (isNew) {
			// Only the new-entry layout has a cycle picker to save.
			intent.putExtra(EXTRAS_CYCLE, seiriSelect.getCurrent());
		}
		intent.putExtra(EXTRAS_ORIGINAL, date_target_original);
		setIntent(intent);
	}

	/**
	 * 生理開始日・生理周期レイアウトの更新
	 */
	private void updateSeiriNewLayout() {
		// The date label is always refreshed; the cycle label exists only on the new-entry layout.
		TextView seriDateText = (TextView) findViewById(R.id.text_select_date);
		seriDateText.setText(BaseActivity.getDateTitleString(this, dateSelect.getCalendar(), Calendar.DAY_OF_MONTH, 0));
		if (isNew) {
			TextView seriCycleText = (TextView) findViewById(R.id.text_select_number);
			seriCycleText.setText(Integer.toString(seiriSelect.getCurrent()));
		}
	}

	/**
	 * データ更新<br/>
	 * <br/>
	 */
	public void refresh_data(String date) {
		// The suggested cycle is the whole-day gap from the previous row's date to the given date.
		// A non-empty start marker on that date's own row replaces the gap. The value is then
		// clamped to 25..55: a gap of 40 stays 40, 70 becomes 55 and 10 becomes 25.
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase dbr = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbr);
		DataCalender data_prev = dbManager.getPrevData(date);
		String affter_week = "";
		if (data_prev != null) {
			Calendar cal1 = new GregorianCalendar();
			Calendar cal2 = new GregorianCalendar();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				cal1.setTime(df.parse(data_prev.date_target));
				cal2.setTime(df.parse(date));
				long time1 = cal1.getTimeInMillis();
				long time2 = cal2.getTimeInMillis();
				affter_week = String.valueOf((time2 - time1) / ONE_DATE_TIME_MILLIS);
			} catch (Exception e) {
				// If parsing fails, affter_week stays empty and no suggestion is made.
				e.printStackTrace();
			}
		}

		DataCalender data = dbManager.getData(date);
		if (data != null) {
			// The "1" marker that getRegistTarget writes parses to 1, which the clamp below raises
			// to 25.
			if (!data.str_seiri_date.equals("")) {
				affter_week = data.str_seiri_date;
			}
		}
		dbManager.close();

		// An empty value means there is neither a previous row nor a marker, and the picker keeps
		// its current value.
		if (0 != affter_week.length()) {
			int intAffterWeek = Integer.parseInt(affter_week);
			intAffterWeek = Math.max(intAffterWeek, SEIRI_INPUT_MIN);
			intAffterWeek = Math.min(intAffterWeek, SEIRI_INPUT_MAX);

			if (null != seiriSelect) {
				seiriSelect.setCurrent(intAffterWeek);
			}
		}
	}

	/**
	 * 入力内容をデータベースに登録<br/>
	 * <br/>
	 */
	private void save() {
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase dbw = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbw);
		boolean isLaunchSeiriMain = false;
		if (null != seiriSelect) {
			// The chosen cycle is stored as the default under SeiriManager's preferences, but only
			// on the new-entry layout.
			SharedPreferences pref = getSharedPreferences(SeiriManager.class.getName(), MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(SeiriManager.DEFAULT_CYCLE, seiriSelect.getCurrent());
			editor.commit();
		}
		// Writes a start row for the chosen date that keeps the end and ovulation dates of the
		// original row.
		dbManager.set_data(getRegistTarget(dateSelect.getDate(), date_target_original));
		// 日付が変更された場合、古い日付は削除
		if (date_target_original != null && !dateSelect.getDate().equals(date_target_original)
				&& !(this instanceof SeiriEndEditActivity)) {
			DataCalender data = new DataCalender();
			data.date_target = date_target_original;
			data.str_seiri_date = "d";
			data.str_seiri_end_date = "d";
			data.str_hairan_date = "d";
			dbManager.set_data(data);
		}
		dbManager.close();

		// 生理周期の平均を更新
		new SeiriManager(this).setAverage();
		// 通知のセット
		NotificationAlarmReceiver.registAlarmNotificationAll(this);
		// 登録画面から生理周期画面に飛ばす場合
		if (isNew && null == caller) {
			isLaunchSeiriMain = true;
		} else {
			Toast.makeText(this, R.string.com_saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
		}

		// This result carries "save" and the new date, and it replaces the plain RESULT_OK set
		// just above.
		Intent intent = getIntent();
		intent.putExtra("SeiriEditActivity.msg", "save");
		intent.putExtra("date_target_original", dateSelect.getDate());
		setResult(RESULT_OK, intent);

		// The tutorial path returns here, so the sync and partner-share calls below do not run for
		// it.
		if (isTutorial(this)) {
			// チュートリアル時処理
			finish();
			return;
		} else {
			ReviewAlertManager reviewAlertManager = ReviewAlertManager.getInstance(this);
			final boolean isLaunchSeiriMainFinal = isLaunchSeiriMain;
			ReviewAlertManager.OnCloseListener listener = new ReviewAlertManager.OnCloseListener() {
				@Override
				public void onClose(ReviewAlertManager manager) {
					if (isLaunchSeiriMainFinal) {
						// 生理日登録 周期設定画面起動
						Intent mainIntent = new Intent(SeiriEditActivity.this, SeiriMainActivity.class);
						startActivity(mainIntent);
						finish();
					} else {
						finish();
					}
				}
			};
			// In this class the review alert is never shown for a new entry, and otherwise only
			// when isReviewAlert allows it. When the alert is skipped, the listener runs at once
			// and finishes the activity.
			if (!(isNew && !(this instanceof SeiriEndEditActivity)) && reviewAlertManager.isReviewAlert()) {
				reviewAlertManager.showReviewAlert();
				reviewAlertManager.setOnCloseListener(listener);
			} else {
				listener.onClose(reviewAlertManager);
			}
		}
		// This still runs after finish has been requested, because finish does not end the method.
		getApiConnection().startConnectionSaveMyPeriod(null);
		// 相手のシェアがONの場合、相手のシェアにも登録
		if (sIsMonthlyAmount) {
			String id = new BackupManager(this).getPartnerShareLoginId();
			if (!id.isEmpty()) {
				getApiConnection().registPartnerShare();
			}
		}
	}

	/**
	 * 入力内容検証
	 *
	 * @param base
	 *            <code>DataCalender</code>のインスタンス
	 * @return <code>true</code> : 正常、 <code>false</code> : 異常
	 */
	private boolean isValidInner(DataCalender base) {
		// The absolute whole-day gap between base and the chosen date must be 25 to 55: 30 passes,
		// while 20 and 60 fail. If parsing fails, val stays 0 and the check fails.
		boolean result = true;
		String date = dateSelect.getDate();
		long val = 0; // 比較値
		Calendar cal1 = new GregorianCalendar();
		Calendar cal2 = new GregorianCalendar();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			cal1.setTime(df.parse(base.date_target));
			cal2.setTime(df.parse(date));
			long time1 = cal1.getTimeInMillis();
			long time2 = cal2.getTimeInMillis();
			val = Math.abs((time2 - time1) / ONE_DATE_TIME_MILLIS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (SEIRI_CYCLE_MIN <= val && val <= SEIRI_CYCLE_MAX) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 前後の生理開始日との間隔を検証<br/>
	 * <br/>
	 *
	 */
	private boolean isValid() {
		// Checks the previous and the next start rows around the chosen date, passing the original
		// date along to the queries. A missing neighbour passes, and the early return closes the
		// manager before leaving.
		boolean result = true;

		String date = dateSelect.getDate();
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase dbr = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbr);
		// 前値検証
		DataCalender base = dbManager.getPrevData(date, date_target_original);
		if (null != base) {
			if (!isValidInner(base)) {
				dbManager.close();
				return false;
			}
		}
		// 後値検証
		base = dbManager.getNextData(date, date_target_original);
		dbManager.close();
		if (null != base) {
			if (!isValidInner(base)) {
				return false;
			}
		}

		return result;
	}

	/**
	 * Only the original row is marked deleted. Averages, alarms, the result, the sync and finish
	 * run even when there was no original date.
	 */
	private void delete() {
		DbHelper helper = new DbHelper(this);
		SQLiteDatabase dbw = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbw);
		if (date_target_original != null) {
			dbManager.set_data(getDeleteTarget(date_target_original));
			Toast.makeText(this, R.string.com_deleted, Toast.LENGTH_SHORT).show();
		}

		dbManager.close();

		// 生理周期の平均を更新
		new SeiriManager(this).setAverage();
		// 通知のセット
		NotificationAlarmReceiver.registAlarmNotificationAll(this);

		Intent intent = getIntent();
		intent.putExtra("SeiriEditActivity.msg", "delete");
		setResult(RESULT_OK, intent);
		getApiConnection().startConnectionSaveMyPeriod(null);
		// 相手のシェアがONの場合、相手のシェアにも登録
		if (sIsMonthlyAmount) {
			String id = new BackupManager(this).getPartnerShareLoginId();
			if (!id.isEmpty()) {
				getApiConnection().registPartnerShare();
			}
		}

		finish();
	}

	/**
	 * 登録用データの作成
	 *
	 * @param date_target
	 *            対象日付
	 * @param original
	 *            編集前の日付
	 */
	protected DataCalender getRegistTarget(String date_target, String original) {
		// The original row's end and ovulation dates are carried over to the new row; with no
		// original row they stay at DataCalender's defaults. "1" marks the start date.
		DbHelper helper = new DbHelper(getApplicationContext());
		SQLiteDatabase dbr = helper.getWritableDatabase();
		DbCalenderManager dbManager = new DbCalenderManager(dbr);
		// 編集前データの終了日・排卵日を引き継ぐ
		DataCalender dataTarget = dbManager.getData(original);
		dbManager.close();

		DataCalender data = new DataCalender();
		if (dataTarget != null) {
			data.str_seiri_end_date = dataTarget.str_seiri_end_date;
			data.str_hairan_date = dataTarget.str_hairan_date;
		}

		data.date_target = date_target;
		data.str_seiri_date = "1";
		return data;
	}

	/**
	 * "d" in all three columns is the deletion marker that set_data receives.
	 */
	protected DataCalender getDeleteTarget(String date_target) {
		DataCalender data = new DataCalender();
		data.date_target = date_target;
		data.str_seiri_date = "d";
		data.str_seiri_end_date = "d";
		data.str_hairan_date = "d";
		return data;
	}

	/**両日付の差分日数を取得
	 * @param dateA 日付A
	 * @param dateB 日付B
	 * @return 差分日数
	 */
	protected final long getDiffFromDateString(String dateA, String dateB) {
		long diff = 0;
		Calendar cal1 = new GregorianCalendar();
		Calendar cal2 = new GregorianCalendar();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			cal1.setTime(df.parse(dateA));
			cal2.setTime(df.parse(dateB));
			long time1 = cal1.getTimeInMillis();
			long time2 = cal2.getTimeInMillis();
			diff = (time1 - time2) / ONE_DATE_TIME_MILLIS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * Outside the tutorial, the first launch opens the popup for a result, and onActivityResult
	 * then clears the flag.
	 */
	private void showPopupForFirstInstall() {
		// The tutorial's period entry is her first one: the first-install flag is cleared without
		// the popup, as the first-register one is, so later starts open her start page.
		if (isTutorial(this)) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_install", false).commit();
			return;
		}
		if (isFirstLaunch(this)) {
			Intent i = new Intent(this, PopupDialogActivity.class);
			String message = getString(R.string.first_install_message);
			i.putExtra("message", message);
			startActivityForResult(i, REQUEST_CODE_POPUP);
		}
	}

	/**
	 * first_register defaults to true. The flag is cleared before the popup opens, so the popup
	 * appears after one successful save only. The tutorial clears the flag without showing the
	 * popup.
	 */
	private void showPopupForFirstRegister() {
		if (isTutorial(this)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("first_register", false);
			editor.commit();
			return;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("first_register", true)) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("first_register", false);
			editor.commit();

			Intent i = new Intent(this, PopupDialogActivity.class);
			String message = getString(R.string.first_register_message);
			i.putExtra("message", message);
			startActivity(i);
			PopupManager popupManager = PopupManager.getInstance(this);
			popupManager.requestPopupInfo();
		}
	}

	protected boolean isShowDatePickerDialog() {
		return getIntent().getBooleanExtra(EXTRA_IS_DIALOG, false);
	}

	/**
	 * getDate's month is the 1-based value that DateSelect receives, so one is subtracted for the
	 * picker. The Calendar month from dateSelect is already 0-based.
	 */
	protected void showDatePickerDialog() {
		int year = getDate(Calendar.YEAR);
		int month = getDate(Calendar.MONTH) - 1;
		int day = getDate(Calendar.DATE);
		if (null != dateSelect) {
			Calendar calendar = dateSelect.getCalendar();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);
		}

		// Dialog mode saves as soon as a date is picked; the full screen only updates the label.
		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog datePickerDialog = jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(!isShowDatePickerDialog() ? mDateSetNewListener : mDateSetListener, year, month, day, false);
		// The picker's own year limits are narrowed to 1970 through 2100.
		datePickerDialog.setYearRange(Math.max(1970, datePickerDialog.getMinYear()), Math.min(2100, datePickerDialog.getMaxYear()));
		datePickerDialog.setOnCancelListener(new jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.OnCancelListener() {
			@Override
			public void onCancel(jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog) {
				// In dialog mode nothing else is visible, so cancelling closes the activity.
				if (getIntent().getBooleanExtra(SeiriEditActivity.EXTRA_IS_DIALOG, false)) {
					finish();
				}
			}
		});
		datePickerDialog.show(getSupportFragmentManager(), "datePickerDialog");
	}

	/**
	 * The dialog offers only 25 to 55, narrower than the inline picker. It needs seiriSelect, and
	 * its button is wired only on the new-entry layout.
	 */
	protected void showSeiriCyclePickerDialog() {
		NumberPickerDialog numberPickerDialog = NumberPickerDialog.newInstance(mNumberSetListener);
		numberPickerDialog.setRange(SEIRI_CYCLE_MIN, SEIRI_CYCLE_MAX);
		numberPickerDialog.setValue(seiriSelect.getCurrent());
		numberPickerDialog.setTitle(getString(R.string.label_text_seiri_cycle));
		numberPickerDialog.show(getSupportFragmentManager(), "NumberPickerDialog");
	}

}
