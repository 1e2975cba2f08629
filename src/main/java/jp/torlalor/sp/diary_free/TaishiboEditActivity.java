/*
 * Screen for entering, editing or deleting the body-fat percentage recorded for one date. onResume
 * fills the picker in layers, each overriding the last: the last saved value from preferences,
 * then any value already stored for the date, then values kept in the intent by onPause. Saving
 * checks range, date errors, future dates and number format, then writes to the database through
 * DbCalenderManager. date_target_original links loading to saving: it names the date whose
 * existing record is cleared before the new one is written.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DateSelect;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DecimalPickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.picker.DecimalPicker;

/**
 * Picker changes go both to taishiboSelect and to the two display texts through
 * updateDateTaishiboLayout, so the picker and the screen stay in step.
 */
public class TaishiboEditActivity extends BaseActivity {

	/**
	 * 体脂肪率の最小値。
	 */
	private static final float TAISHIBO_MIN = 0.0f;

	/**
	 * 体脂肪率の最大値。
	 */
	private static final float TAISHIBO_MAX = 100.0f;

	/**
	 * 体脂肪率の小数点以下の桁数。
	 */
	private static final int TAISHIBO_DECIMAL_DEPTH = 1;

	/**
	 * 前回入力した体脂肪率を保存するプリファレンスのキー。
	 */
	private static final String PREF_KEY_LAST_TAISHIBO = "last_input_taishibo";

	/**
	 * <p>入力された体脂肪率。</p>
	 */
	private DecimalPicker taishiboSelect;

	/**
	 * <p>intentのキー値：体脂肪率。</p>
	 */
	private static final String EXTRAS_TAISHIBO = "taishibo";

	/**
	 * <p>intentのキー値：日付原本。</p>
	 */
	private static final String EXTRAS_ORIGINAL = "original_date";

	/**
	 * 表示日付を持つ。選択された日付。
	 */
	private DateSelect date_select;

	/**
	 * 表示日付を持つ。更新前の日付。
	 */
	private String date_target_original;



	@Override
	public void onCreate( Bundle extras ) {

		// Both values are assigned before super.onCreate, so they are already set when the base
		// class's onCreate runs.
		location = Location.TAISHIBO;
		inflateLayoutId
			= R.layout.taishibo_edit
			;

		super.onCreate( extras );

		// ボタン生成
		Button		btn_save,btn_delete;

		btn_save	= ( Button )findViewById( R.id.btn_taishibo_save );
		btn_delete	= ( Button )findViewById( R.id.btn_taishibo_delete );
		btn_save.setOnClickListener( this );
		btn_delete.setOnClickListener( this );

		// The picker is limited to 0.0–100.0 with one decimal, and its input is limited to 5
		// characters, enough for "100.0".
		taishiboSelect = new DecimalPicker(this, null, TAISHIBO_DECIMAL_DEPTH);
		taishiboSelect.setMaxLength(5);
		taishiboSelect.setSubject(R.string.label_text_taishibo);
		LinearLayout parent = (LinearLayout) findViewById(R.id.com_picker);
		parent.addView(taishiboSelect);
		taishiboSelect.setDepth(TAISHIBO_DECIMAL_DEPTH);
		taishiboSelect.setRange(TAISHIBO_MIN, TAISHIBO_MAX, TAISHIBO_DECIMAL_DEPTH);

		setGoneAdBanner();

		// 日付、体脂肪率選択ボタンにリスナセット
		findViewById(R.id.btn_select_date).setOnClickListener(this);
		findViewById(R.id.btn_select_taishibo).setOnClickListener(this);

		// 画面設定を読込、背景など特殊対応
		DesignParam dp = DesignParam.getInstance(getApplicationContext());
		TextView	textLabelDate, textLabelTaishibo, textNumTag;

		textLabelDate = (TextView)findViewById(R.id.str_label_text_date);
		textLabelDate.setTextColor(dp.loadKinouLabelTextColor());
		setBackgroundDrawable(textLabelDate, dp.loadKinouLabelBackGround());

		textLabelTaishibo = (TextView)findViewById(R.id.str_label_text_taishibo);
		textLabelTaishibo.setTextColor(dp.loadKinouLabelTextColor());
		setBackgroundDrawable(textLabelTaishibo, dp.loadKinouLabelBackGround());

		// 「数字」文字
		textNumTag = (TextView)findViewById(R.id.str_num_tag);
		textNumTag.setTextColor(dp.loadFrameBorderColor());

		// 保存ボタンドロワビリティ変更
		setBackgroundDrawable(btn_save, dp.loadButton());
		btn_save.setTextColor(dp.loadButtonTextColor());

		// 削除ボタンドロワビリティ変更
		setBackgroundDrawable(btn_delete, dp.loadButton());
		btn_delete.setTextColor(dp.loadButtonTextColor());
	}


	@Override
	protected void onResume() {

		super.onResume();

		// 設定情報取得
		setParameter();
		// 日付を取得、初期表示（数値、日付タイトル）
		refresh_data( getDateString( Calendar.DATE,DateString.QUERY ) );
		// 保存ボタンに次のフォーカスが移動するようにする
		taishiboSelect.getChildAt(1).setNextFocusRightId( R.id.btn_taishibo_save );
		taishiboSelect.getChildAt(1).setNextFocusDownId( R.id.btn_taishibo_save );

		Bundle bundle = getIntent().getExtras();
		if( bundle != null ) {

			if( bundle.getString( EXTRAS_ORIGINAL ) != null )
				// バンドルに原本日付が含まれていれば上書き
				date_target_original = bundle.getString( EXTRAS_ORIGINAL );

			// getFloat returns 0.0 when the key is absent, so a kept value of exactly 0.0 is
			// treated the same as no value, and the earlier value stays.
			if( taishiboSelect != null && bundle.getFloat(EXTRAS_TAISHIBO) != 0.0f ) {

				// バンドルに体脂肪率の初期値が含まれていれば上書き
				taishiboSelect.setCurrent(bundle.getFloat(EXTRAS_TAISHIBO));
			}
		}

		// This must run after refresh_data, because it reads date_select and refresh_data creates
		// it on first use.
		updateDateTaishiboLayout();
	}


	/**
	 * 入力を自動補完するために前回の入力値を取得して、体脂肪率選択ピッカーの初期値をセットする。
	 */
	private void setParameter() {

		// 前回入力した体脂肪率
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// 28.0 is used only until a save has stored a value under PREF_KEY_LAST_TAISHIBO.
		final float DEFAULT_TAISHIBO = 28.0f;
		final float taishibo = pref.getFloat(PREF_KEY_LAST_TAISHIBO, DEFAULT_TAISHIBO);
		taishiboSelect.setCurrent(taishibo);
	}


	@Override
	protected void onPause() {

		// The date and value are stored in the intent so that the next onResume restores them over
		// the database and preference values.
		setChanged();
		super.onPause();

		// 入力中の日付と値をインテントに保持する
		Intent intent = getIntent();
		Calendar cal = date_select.getCalendar();
		intent.putExtra( "TARGET_YEAR",	cal.get( Calendar.YEAR ) );
		// Calendar months start at 0, so one is added; January is stored as 1.
		intent.putExtra( "TARGET_MONTH", cal.get( Calendar.MONTH ) + 1 );
		intent.putExtra( "TARGET_DAY", cal.get( Calendar.DAY_OF_MONTH ) );
		intent.putExtra(EXTRAS_TAISHIBO, taishiboSelect.getCurrent());
		intent.putExtra(EXTRAS_ORIGINAL, date_target_original);
		setIntent( intent );
	}


	@Override
	protected void onStart() {

		// The page name added depends on whether the date already has a stored value (edit) or not
		// (new entry).
		if (isSelectedDate()) {
			// 登録済み体脂肪率のデータの場合
			addAddress(getString(R.string.page_TaishiboEditActivity_edit));
		} else {
			// 登録されていない体脂肪率の場合
			addAddress(getString(R.string.page_TaishiboEditActivity_regist));
		}

		super.onStart();
	}


	/**
	 * データ更新。
	 *
	 * @param date_target 追加入力する日付。
	 */
	public void refresh_data( String date_target ) {

		// タイトル設定
        setActionBarTitle( getString( R.string.label_text_taishibo ), null );

		// Reads the record for date_target and clears the selected-date flag if it has no body-fat
		// text. Only when a value exists is the date kept as the original and the value put in the
		// picker. Otherwise the delete button is hidden.
		DataCalender kckn_cal = null;

		DbHelper helper = new DbHelper( this );
		SQLiteDatabase db = helper.getWritableDatabase();
		DbCalenderManager cmng = new DbCalenderManager( db );

		// データ取得
		kckn_cal = cmng.getData( date_target );

		cmng.close();

		// 既に体脂肪率が登録されているか確認
		if( kckn_cal == null  ||  kckn_cal.str_taishibo.length() <= 0 ) {

			// 登録されていない
			setSelectedDate( false );
		}

		// The flag is only ever cleared here, never set, so this depends on its state from earlier
		// calls.
		if( isSelectedDate() ) {

			// 日付原本設定
			date_target_original = date_target;
		} else {

			// 登録されていない場合
			// 削除ボタンを消す
			findViewById( R.id.btn_taishibo_delete ).setVisibility( View.GONE );

			// 保存ボタンの高さを調整
			ViewGroup	parent;
			ViewGroup.LayoutParams lp;

			// With the delete button gone, the save button's container is changed to wrap its
			// content.
			parent	= ( ViewGroup )findViewById( R.id.btn_taishibo_save ).getParent();
			lp = parent.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;	// レイアウトの高さの変更
			parent.setLayoutParams( lp );
		}

		if( kckn_cal != null ) {

			if( kckn_cal.str_taishibo.length() > 0 ) {

				taishiboSelect.setCurrent(Float.parseFloat(kckn_cal.str_taishibo));
			}
		}

		// 初期化が済んでいなければ初期化
		if (date_select == null) {

			// Created only once, so a later refresh keeps the date the user has chosen.
			date_select = new DateSelect(TaishiboEditActivity.this,
					getDate(Calendar.YEAR),
					getDate(Calendar.MONTH),
					getDate(Calendar.DATE));
		}
	}


	public void onClick( View v ) {

		// IDs not handled here are passed to super.onClick, and then the activity is finished.
		switch( v.getId() ) {

		case R.id.btn_prev:
			finish();
			return;

		case R.id.btn_taishibo_save:

			// 入力チェック
			setChanged();
			save_data();

			return;

		case R.id.btn_taishibo_delete:

			// 削除
			setChanged();
			delete();

			return;

		case R.id.btn_select_date:

			// 日付
			showDatePickerDialog();

			return;

		case R.id.btn_select_taishibo:

			// 体脂肪率
			showTaishiboPickerDialog();

			return;
		}

		super.onClick( v );

		finish();
	}


	/**
	 * 入力項目が変更された時
	 */
	private void setChanged() {

		// 入力エラーを有効にする
		taishiboSelect.enableMessage();
		// Called before save, delete and pause, so the picker's error messages are on and focus is
		// removed before the value is read.
		date_select.stay();

		// フォーカスを外す
		taishiboSelect.clearFocus();
	}


	/**
	 * データ保存。
	 *
	 * 先に入力チェックを行い、エラーを検知した場合はアラートを出して抜ける。
	 * 日付が変更されていれば日付原本のデータを削除し、選択された日付に登録する。
	 *
	 */
	private void save_data() {

		// The checks run in this order: picker range, date error, future date, then number format.
		// The first one that fails shows a dialog and returns without writing. The range flag is
		// reset so that the next attempt checks it again.
		if( taishiboSelect.hasError() ) {

			// 入力値の範囲チェック
			String com_tani = getString( R.string.com_tani_taishibo );
			DialogManager.create( this,
					R.string.label_text_taishibo,
					getString( R.string.error_input_change_nosubject,
						taishiboSelect.getStart() + com_tani,
						taishiboSelect.getEnd() + com_tani ) ).show();

			taishiboSelect.setError(false);
			return;
		}

		if (date_select.getErrorMessage() != null ) {

			DialogManager.create( this,
					R.string.label_text_taishibo,
					date_select.getErrorMessage() ).show();
			return;
		}

		// 未来日付チェック
		if (date_select.isFuture()) {

			DialogManager.create( this,
					R.string.label_text_taishibo,
					getString( R.string.error_future_message,
							getString( R.string.label_text_taishibo ) ) ).show();
			return;
		}

		DbHelper helper = new DbHelper( this );
		SQLiteDatabase db = null;
		DbCalenderManager cmng = null;
		DataCalender kckn_cal = new DataCalender();

		// 入力された体脂肪率（String）を変数に格納
		kckn_cal.str_taishibo = taishiboSelect.getCurrentString();

		// 数値チェック Float
		try {
			// The parse is only a check; the text itself is what gets stored.
			Float.parseFloat( kckn_cal.str_taishibo );
		} catch( Exception e ) {

			AlertDialog.Builder dialog = new AlertDialog.Builder( this );
			dialog.setTitle( getString( R.string.label_text_taishibo ) );

			dialog.setNeutralButton(
					getString( R.string.com_ok ),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which ) {
						}
					} );

			String com_tani = getString( R.string.com_tani_taishibo );
			dialog.setMessage( getString( R.string.error_input_change_nosubject,
					taishiboSelect.getStart() + com_tani,
					taishiboSelect.getEnd() + com_tani ) );

			dialog.create().show();

			return;
		}


			// データ操作実行
			db = helper.getWritableDatabase();
			cmng = new DbCalenderManager( db );

			// 日付原本のついてるデータを削除
			if( date_target_original != null ) {

				// Writing "d" for the original date is the same step delete() uses. It runs before
				// the new record is written, so if the date is unchanged, the new value then
				// replaces it at that date.
				DataCalender original_cal = new DataCalender();
				original_cal.date_target = date_target_original;
				original_cal.str_taishibo = "d";
				cmng.set_data( original_cal );
			}

			// 登録
			kckn_cal.date_target = date_select.getDate();
			cmng.set_data( kckn_cal );

			cmng.close();

			Toast.makeText(this, R.string.com_saved, Toast.LENGTH_SHORT).show();

			setResult( RESULT_OK );

			// プリファレンスに今回の入力を保存
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			SharedPreferences.Editor editor = pref.edit();
			// The saved value becomes the default that setParameter loads next time.
			editor.putFloat(PREF_KEY_LAST_TAISHIBO, taishiboSelect.getCurrent()).commit();

			finish();
	}


	/**
	 * データ削除。
	 */
	private void delete() {

		DbHelper helper = new DbHelper( this );
		SQLiteDatabase db = helper.getWritableDatabase();
		DbCalenderManager cmng = new DbCalenderManager( db );

		// With no original date, nothing is written, but the screen still closes.
		if( date_target_original != null ) {

			DataCalender kckn_cal = new DataCalender();
			kckn_cal.date_target = date_target_original;
			kckn_cal.str_taishibo = "d";
			cmng.set_data( kckn_cal );

			Toast.makeText( this,
					R.string.com_deleted, Toast.LENGTH_SHORT ).show();
		}

		cmng.close();

		finish();
	}


	// 日付選択ダイアログ
	protected void showDatePickerDialog() {

		int year;
		int month;
		int day;

		if (date_select == null) {

			year = getDate( Calendar.YEAR );
			// DateSelect receives onDateSet's month+1 and is built from getDate(Calendar.MONTH)
			// unchanged, so its months start at 1 and the dialog's start at 0. Subtracting one
			// converts between them.
			month = getDate( Calendar.MONTH ) - 1;
			day = getDate( Calendar.DAY_OF_MONTH );
		} else {

			// 以前選択された日付で初期化
			Calendar kckn_cal = date_select.getCalendar();
			year = kckn_cal.get( Calendar.YEAR );
			month = kckn_cal.get( Calendar.MONTH );
			day = kckn_cal.get( Calendar.DAY_OF_MONTH );
		}

		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dp =
				jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(mDateSetListener, year, month, day, false);
		// 年の範囲を1970年から2100年の間に制限する
		dp.setYearRange(
				Math.max(1970, dp.getMinYear()),
				Math.min(2100, dp.getMaxYear()));
		dp.show(getSupportFragmentManager(), "datePickerDialog");
	}


	// 体脂肪率選択ダイアログ
	protected void showTaishiboPickerDialog() {

		DecimalPickerDialog dialog = DecimalPickerDialog.newInstance(mNumberSetListener);
		// Uses the same limits as the inline picker and starts from the picker's formatted current
		// value.
		dialog.setRange(TAISHIBO_MIN, TAISHIBO_MAX, TAISHIBO_DECIMAL_DEPTH);
		dialog.setValue(taishiboSelect.formatNumber());
		dialog.setTitle(getString(R.string.label_text_taishibo));
		dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
	}


	/**
	 * <p>日付・数値選択ウィジェットの内容を更新する。</p>
	 */
	private void updateDateTaishiboLayout() {

		((TextView)findViewById(R.id.text_select_date)).setText(
				BaseActivity.getDateTitleString(TaishiboEditActivity.this,
						date_select.getCalendar(), Calendar.DATE, 0));
		((TextView)findViewById(R.id.text_select_number)).setText(taishiboSelect.formatNumber());
	}


	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

			// The dialog's month starts at 0, and DateSelect's starts at 1.
			date_select.setDate(year, month+1, day);
			updateDateTaishiboLayout();
		}
	};


	private DecimalPickerDialog.OnNumberSetListener mNumberSetListener = new DecimalPickerDialog.OnNumberSetListener() {

		@Override
		public void onNumberSet(DecimalPickerDialog dialog, float number) {

			// The dialog's value is not checked against the range here. The range check runs again
			// in save_data through hasError.
			taishiboSelect.setCurrent(number);
			updateDateTaishiboLayout();
		}
	};
}
