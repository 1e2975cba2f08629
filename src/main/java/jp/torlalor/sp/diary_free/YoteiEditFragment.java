/*
 * Shows the form that creates or edits one schedule entry: a text, an optional icon, an optional
 * time and a notification flag. onCreateView loads the entry for the id found in the host
 * activity's intent and fills the form. onResume then lays any in-progress edits from that
 * intent's extras over it and creates the TimeSelect, so onPause and save depend on onResume
 * having run first. onPause writes the form state back into the intent. save validates the form,
 * writes the entry through DbYoteiManager and either finishes the host activity or notifies
 * mListener. The time checkbox is inverted: checked means the entry has no time.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.DataYotei;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.ScheduleFragment;
import jp.co.welnolio.rhythm_diary.lib.TextLengthWatcher;
import jp.co.welnolio.rhythm_diary.lib.TimeSelect;

// 予定編集


public class YoteiEditFragment extends ScheduleFragment {
	/**
	 * Intent extra key for the record id; onCreateView reads it and onPause writes it back so a
	 * rebuilt fragment finds the same record.
	 */
	public static final String EXTRAS_YOTEI = "ID_YOTEI";
	/**
	 * Result code the host finishes with when the user asks to delete inside YoteiEditActivity; in
	 * that case delete does not remove the record itself.
	 */
	public static final int RESULT_CODE_DELETE = 1000;

	/**
	 * Long.MIN_VALUE stands for no id; it stays when the intent has no extras or no id extra, and
	 * onResume compares against it to tell a stored entry from a new one.
	 */
	private long yoteiId = Long.MIN_VALUE;
	// イベントデータ
	private DataYotei data;
	// 通知するかフラグ
	private Boolean useNotifyFlag = false;
	/**
	 * Created once in onResume from hour and min; save, onPause and useTime dereference it, so
	 * they need onResume to have run.
	 */
	private TimeSelect timeSelect;
	/**
	 * Checked means the entry has no time, because useTime sets it to the inverse of its argument;
	 * the box itself is not clickable, the use_time row toggles it.
	 */
	private CheckBox useTimeButton;
	private CheckBox useNotificationButton;

	/**
	 * Null until onCreateView copies the stored time or onResume fills them from the screen date
	 * or the intent; they serve only to seed timeSelect.
	 */
	private Integer hour;
	private Integer min;

	// 予定のアイコン
	private static final String EXTRAS_ICON = "yotei_icon";
	// 通知するかどうか
	private static final String EXTRAS_NOTIFY = "yotei_notify";
	// 予定テキスト
	private static final String EXTRAS_TEXT = "yotei_text";
	// 予定日付時
	private static final String EXTRAS_HOUR = "yotei_hour";
	// 予定日付分
	private static final String EXTRAS_MIN = "yotei_min";
	// 時間設定を使用。状態を知るためにデータベースデータとは別に状態を保持
	private static final String EXTRAS_USE = "yotei_use";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.yotei_edit, container, false);
		// IDから表示するデータを取得
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			this.yoteiId = bundle.getLong(EXTRAS_YOTEI, Long.MIN_VALUE);
		}
		// 予定
		data = new DbYoteiManager(getActivity()).get(yoteiId);
		// A non-null record means editing, and its time, text, icon and notify flag prefill the
		// form; otherwise the page is a new registration and Delete is hidden.
		if (data != null) {
			// 画面タイトル
			addAddress(getString(R.string.page_YoteiEditActivity_edit));
			// 日付時分
			Calendar calendar = data.getDateTime();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			min = calendar.get(Calendar.MINUTE);
			// 予定
			EditText text = (EditText) mLayout.findViewById(R.id.str_yotei);
			text.setText(data.getMessage());
			// リソースID・アイコンのパス
			Long idResource = data.getIconResId();
			String iconFilePath = data.getIconPath();
			// A stored resource id wins over a stored file path; with neither, no icon is set.
			if ((null != idResource) || (null != iconFilePath)) {
				if (idResource != null) {
					setIcon(idResource.intValue());
				} else {
					setIcon(iconFilePath);
				}
			}
			// 通知するかフラグ
			useNotifyFlag = data.isNotify();
		} else {
			// 画面タイトル
			addAddress(getString(R.string.page_YoteiEditActivity_regist));
			// 削除ボタン
			mLayout.findViewById(R.id.btn_yotei_delete).setVisibility(View.GONE);
		}
		// ボタン
		Button btnIcon = (Button) mLayout.findViewById(R.id.btn_icon);
		Button btnRelease = (Button) mLayout.findViewById(R.id.btn_release);
		Button btnSave = (Button) mLayout.findViewById(R.id.btn_yotei_save);
		Button btnDelete = (Button) mLayout.findViewById(R.id.btn_yotei_delete);

		// イベントリスナー登録
		btnIcon.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// 時間・通知設定
		useTimeButton = (CheckBox) mLayout.findViewById(R.id.btn_use_time);
		// Both checkboxes are display-only; clicks land on their surrounding rows, and onClick
		// changes the checkbox state.
		useTimeButton.setClickable(false);
		LinearLayout useTime = (LinearLayout) mLayout.findViewById(R.id.use_time);
		useTime.setOnClickListener(this);

		useNotificationButton = (CheckBox) mLayout.findViewById(R.id.btn_use_notification);
		useNotificationButton.setClickable(false);
		LinearLayout useNotification = (LinearLayout) mLayout.findViewById(R.id.use_notification);
		useNotification.setOnClickListener(this);

		// checkbox
		useNotificationButton.setChecked(useNotifyFlag);

		// テキスト入力補助
		new TextLengthWatcher((EditText) mLayout.findViewById(R.id.str_yotei));

		// 時間選択
		mLayout.findViewById(R.id.btn_select_time).setOnClickListener(this);

		// Label, button, checkbox and text-frame drawables and colours all come from the
		// DesignParam instance for this activity.
		DesignParam param = DesignParam.getInstance(getActivity());
		// デザイン
		setBackgroundDrawable((TextView) mLayout.findViewById(R.id.time_title), param.loadKinouLabelBackGround());
		((TextView) mLayout.findViewById(R.id.time_title)).setTextColor(param.loadKinouLabelTextColor());
		setBackgroundDrawable((TextView) mLayout.findViewById(R.id.title_icon), param.loadKinouLabelBackGround());
		((TextView) mLayout.findViewById(R.id.title_icon)).setTextColor(param.loadKinouLabelTextColor());
		setBackgroundDrawable((TextView) mLayout.findViewById(R.id.kinou_label_yotei), param.loadKinouLabelBackGround());
		((TextView) mLayout.findViewById(R.id.kinou_label_yotei)).setTextColor(param.loadKinouLabelTextColor());

		setBackgroundDrawable(btnIcon, param.loadButton());
		btnIcon.setTextColor(param.loadButtonTextColor());
		setBackgroundDrawable(btnRelease, param.loadButton());
		btnRelease.setTextColor(param.loadButtonTextColor());
		setBackgroundDrawable(btnSave, param.loadButton());
		btnSave.setTextColor(param.loadButtonTextColor());
		setBackgroundDrawable(btnDelete, param.loadButton());
		btnDelete.setTextColor(param.loadButtonTextColor());
		setBackgroundDrawable(useTimeButton, param.loadCheckboxImage());
		setBackgroundDrawable((EditText) mLayout.findViewById(R.id.str_yotei), param.loadFrameBorderOne());

		// Tells the host the view is built; the listener may be absent here.
		if (mListener != null) mListener.onSetView();

		return mLayout;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hour and minute stay null until the record sets them. Otherwise they come from the
		// screen's date, unless the intent carries a time (set by onPause) read below.
		if (hour == null) hour = getDate(Calendar.HOUR_OF_DAY);
		if (min == null) min = getDate(Calendar.MINUTE);
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			// onPause stores either a resource id or a file path under EXTRAS_ICON, so both typed
			// reads are tried; -1 and null mean that read found nothing, and the id is used when
			// present.
			long iconID = bundle.getLong(EXTRAS_ICON, -1L);
			String iconFilePath = bundle.getString(EXTRAS_ICON);
			if ((iconID != -1) || (iconFilePath != null)) {
				if (iconID != -1) {
					setIcon((int) iconID);
				} else {
					setIcon(iconFilePath);
				}
			}

			// Text saved by onPause replaces the message that onCreateView set from the record.
			if (bundle.getString(EXTRAS_TEXT) != null) {
				EditText editText = (EditText) mLayout.findViewById(R.id.str_yotei);
				editText.setText(bundle.getString(EXTRAS_TEXT));
			}
			// getInt returns 0 for a missing key, so the >= 0 test alone would pass; containsKey
			// decides whether the saved value is used, and a negative saved value is skipped.
			if (bundle.getInt(EXTRAS_HOUR) >= 0) {
				if (bundle.containsKey(EXTRAS_HOUR)) hour = bundle.getInt(EXTRAS_HOUR);
			}
			if (bundle.getInt(EXTRAS_MIN) >= 0) {
				if (bundle.containsKey(EXTRAS_MIN)) min = bundle.getInt(EXTRAS_MIN);
			}
			// Created only on the first resume; later resumes keep the existing instance and the
			// time picked in it.
			if (timeSelect == null) timeSelect = new TimeSelect(getActivity(), hour, min);

			if (data == null) {
				// A new entry gets a record dated at the screen's date in milliseconds, so onPause
				// and save always have a non-null data.
				data = new DataYotei(Long.valueOf(getDateClone().getTimeInMillis()));
			}
			// EXTRAS_USE holds the checkbox state, and useTime inverts it, so negating it here
			// restores the same state. If the key is missing, the time starts enabled, except for a
			// stored item without a time.
			useTime(!bundle.getBoolean(EXTRAS_USE, data.getId() != Long.MIN_VALUE && data.getTime() == null));

			// The notify flag is restored only when onPause saved it; otherwise the flag set in
			// onCreateView remains.
			if (bundle.containsKey(EXTRAS_NOTIFY)) {
				// 通知するかFlag
				boolean useNotification = bundle.getBoolean(EXTRAS_NOTIFY);
				useNotificationButton.setChecked(useNotification);
			}
		} else {
			if (timeSelect == null) {
				timeSelect = new TimeSelect(getActivity(), hour, min);
			}
			if (data == null) {
				data = new DataYotei(Long.valueOf(getDateClone().getTimeInMillis()));
			} else {
				// Without extras the time stays enabled, except for a stored entry without a time,
				// matching the default used in the branch above.
				if (data.getTime() == null) {
					useTime(false);
				}
			}
		}
		// The label shows timeSelect's hour and minute, whichever path set them.
		updateTimeLayout();
	}
	@Override
	public void onPause() {
		// Calls timeSelect.stay before the time is read into data and the extras below.
		setChanged();
		super.onPause();
		// 編集用Activityにインテントセットする
		if (getActivity() instanceof YoteiEditActivity) {
			// Only when time is in use, that is with the checkbox unchecked, is the picked time
			// merged into the record's date.
			if (!useTimeButton.isChecked()) {
				data.setTime(timeSelect.getTime(data.getDateTime()));
			}

			// The edit state goes into the activity intent; onResume and a rebuilt fragment read
			// its text, time, icon and flags back from these extras.
			Intent saveData = getActivity().getIntent();
			saveData.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
			saveData.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
			saveData.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
			saveData.putExtra(EXTRAS_YOTEI, this.yoteiId);
			saveData.putExtra(EXTRAS_HOUR, timeSelect.getHour());
			saveData.putExtra(EXTRAS_MIN, timeSelect.getMin());
			saveData.putExtra(EXTRAS_USE, useTimeButton.isChecked());
			saveData.putExtra(EXTRAS_NOTIFY, useNotificationButton.isChecked());
			// The resource id takes precedence over the file path; with neither, the key is
			// removed so a released icon is not restored on the next resume.
			if (id_icon != null) {
				saveData.putExtra(EXTRAS_ICON, id_icon);
			} else if (mPathIcon != null) {
				saveData.putExtra(EXTRAS_ICON, mPathIcon);
			} else {
				saveData.removeExtra(EXTRAS_ICON);
			}
			EditText temp = (EditText) mLayout.findViewById(R.id.str_yotei);
			saveData.putExtra(EXTRAS_TEXT, temp.getText().toString());
			getActivity().setIntent(saveData);
		}
	}
	private void save() {
		// エラーがある場合終了
		if (timeSelect.getErrorMessage() != null) {
			DialogManager.create(getActivity(), R.string.yotei_title_yotei, timeSelect.getErrorMessage()).show();
			return;
		}

		// テキスト未入力
		if ((((EditText) mLayout.findViewById(R.id.str_yotei)).getText().length() <= 0)
			&& (id_icon == null) && (mPathIcon == null)
			) {
			// An entry needs text or an icon; empty text with no icon shows the required-field
			// dialog and nothing is saved.
			DialogManager.create(getActivity(), R.string.yotei_title_yotei, R.string.yotei_required).show();
			return;
		}
		// ▼ セットデータ
		data.setMessage(((EditText) mLayout.findViewById(R.id.str_yotei)).getText().toString());
		// アイコン
		if ((mPathIcon != null)) {
			// Here the file path wins over the resource id; without a path, id_icon is passed as
			// it is, possibly null.
			data.setIcon(mPathIcon);
		} else {
			data.setIcon(id_icon);
		}
		// 日付時分
		if (!useTimeButton.isChecked()) {
			// The picked hour and minute are applied to the record's date; with the checkbox
			// checked the time becomes null.
			data.setTime(timeSelect.getTime(data.getDateTime()));
		} else {
			data.setTime(null);
		}
		// 通知するかフラグ
		data.setNotify(useNotificationButton.isChecked());
		// ▲ セットデータ

		// DB
		new DbYoteiManager(getActivity()).save(data);

		Toast.makeText(getActivity(), R.string.com_saved, Toast.LENGTH_SHORT).show();
		// Inside YoteiEditActivity the page ends with RESULT_OK; in any other host
		// mListener.onRegist is called instead.
		if (getActivity() instanceof YoteiEditActivity) {
			// RESULT_OKとしてセット
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			mListener.onRegist();
		}
	}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// btn_prev and unmatched views finish the page only when the host is YoteiEditActivity;
		// unmatched views go to ScheduleFragment first.
		if (viewId == R.id.btn_prev) {
			if (getActivity() instanceof YoteiEditActivity) getActivity().finish();
		} else if (viewId == R.id.btn_icon) {
			showIcon();
		} else if (viewId == R.id.btn_release) {
			removeIcon();
		} else if (viewId == R.id.btn_yotei_save) {
			// Runs setChanged first, as onPause does, before save reads the time.
			setChanged();
			save();
		} else if (viewId == R.id.use_time) {
			// Passing the current checked state flips it, since useTime sets the checkbox to the
			// inverse: checked (no time) becomes unchecked with the picker enabled, and back.
			useTime(useTimeButton.isChecked());
		} else if (viewId == R.id.use_notification) {
			useNotificationButton.setChecked(!useNotificationButton.isChecked());
		} else if (viewId == R.id.btn_yotei_delete) {
			delete();
		} else if (viewId == R.id.btn_select_time) {
			showTimePickerDialog();
		} else {
			super.onClick(view);
			if (getActivity() instanceof YoteiEditActivity) getActivity().finish();
		}
	}
	private void delete() {
		// In YoteiEditActivity only the result code is set and the page finishes, leaving the
		// record in the database; elsewhere the record with yoteiId is deleted here and mListener
		// is told.
		if (getBase() instanceof YoteiEditActivity) {
			getActivity().setResult(RESULT_CODE_DELETE);
			getActivity().finish();
		} else {
			new DbYoteiManager(getActivity()).delete(yoteiId);
			Toast.makeText(getActivity(), getString(R.string.com_deleted), Toast.LENGTH_SHORT).show();

			if (mListener != null) mListener.onDelete();
		}
	}
	/**
	 * isSet true enables time entry: checkbox cleared, TimeSelect and the picker button enabled,
	 * label black; false checks the box, disables both and greys the label.
	 */
	private void useTime(boolean isSet) {
		Resources resource = getResources();
		useTimeButton.setChecked(!isSet);
		timeSelect.setEnabled(isSet);
		mLayout.findViewById(R.id.btn_select_time).setEnabled(isSet);
		((TextView) mLayout.findViewById(R.id.text_select_time)).setTextColor((isSet) ? Color.BLACK : Color.LTGRAY);
	}
	private void setChanged() {
		timeSelect.stay();
	}

	private void updateTimeLayout() {
		((TextView) mLayout.findViewById(R.id.text_select_time)).setText(getString(R.string.com_date_string_time, timeSelect.getHour(), timeSelect.getMin()));
	}

	/**
	 * Picker callback that stores the chosen hour of day and minute in timeSelect and refreshes
	 * the label.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
			timeSelect.setTime(hourOfDay, minute);
			updateTimeLayout();
		}
	};

	protected void showTimePickerDialog() {
		// The dialog opens at timeSelect's current hour and minute.
		TimePickerDialog dateTimePickerDialog = TimePickerDialog.newInstance(mTimeSetListener, timeSelect.getHour(), timeSelect.getMin(), true, false);
		dateTimePickerDialog.show(getActivity().getSupportFragmentManager(), "TimePickerDialog");
	}

}
