/*
 * Screen for entering or editing one taijyu value, a decimal from 20 to 200 with one decimal
 * place, for a chosen day, and saving or deleting it through DbCalenderManager. onCreate builds
 * the layout and an inline DecimalPicker. onResume fills the picker in three passes, each able to
 * replace the one before: the last saved value from preferences, then the stored record for the
 * query date, then a nonzero value carried in the intent. onPause writes the chosen date and value
 * back into the intent, so a later onResume picks them up again. Saving and deleting share
 * date_target_original, the day of the record being edited.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class TaijyuEditActivity extends BaseActivity{

	/**
	 * Intent extra keys. onPause writes both, and onResume reads both back.
	 */
	private static final String EXTRAS_ORIGINAL = "original_date";
	private static final String EXTRAS_TAIJYU = "taijyu";

	/* 入力テンキーの記録 */
	private final static String PREF_KEY_LAST_TAIJYU = "last_input_taijyu";

	/**
	 * The bounds and depth are shared by the inline picker and the dialog picker, so both accept
	 * the same values.
	 */
	private final static float TAIJYU_MIN = 20f;
	private final static float TAIJYU_MAX = 200f;
	private final static int TAIJYU_DECIMAL_DEPTH = 1;

	/**
	 * Created in refresh_data only when still null. onPause, setChanged and updateDateTaijyuLayout
	 * dereference it, so refresh_data must run first, as it does in onResume.
	 */
	private DateSelect date_select= null;	//編集状態判断クラス
	private DecimalPicker taijyuSelect;


	/**
	 * Set when a record exists for the loaded date, or restored from the intent. save_data clears
	 * the record on this day before writing to the selected day.
	 */
	private String date_target_original = null; // 前の画面から来た（＝上書き時変更前日付）


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// location and inflateLayoutId are set before super.onCreate, so the base class can read
		// them while it builds the screen.
		location = Location.TAIJYU;
        // ----------------------
        // for layout inflation
		inflateLayoutId = R.layout.taijyu_edit;

		super.onCreate(savedInstanceState);


		Button btn_regist = (Button)findViewById(R.id.btn_taijyu_save);
		Button btn_delete = (Button)findViewById(R.id.btn_taijyu_delete);

		btn_regist.setOnClickListener(this);
		btn_delete.setOnClickListener(this);


		// ----------------------------------------
		// Actionbarカスタムの取り込み
        setActionBarTitle(getString(R.string.taijyu_title_taijyu), null);


		// ----------------------------------------
        // 入力部分テキスト類
		taijyuSelect = new DecimalPicker(this, null, TAIJYU_DECIMAL_DEPTH);
		// Five characters allow the widest value in range, for example "200.0".
		taijyuSelect.setMaxLength(5);
		taijyuSelect.setSubject(R.string.taijyu_title_taijyu);

        ((LinearLayout)findViewById(R.id.com_picker)).addView(taijyuSelect);

		taijyuSelect.setDepth(TAIJYU_DECIMAL_DEPTH);
		taijyuSelect.setRange(TAIJYU_MIN, TAIJYU_MAX, TAIJYU_DECIMAL_DEPTH);

        // ------------------------------
        // 広告
        setGoneAdBanner();

        // ------------------------------
        //タッチイベントを設定
        findViewById(R.id.btn_select_date).setOnClickListener(this);
        findViewById(R.id.btn_select_taijyu).setOnClickListener(this);


		// --------------------------------
		// デザインパターンの設定
		DesignParam design = DesignParam.getInstance(this);

		TextView vLabel = (TextView)findViewById(R.id.str_label_text_date);
		vLabel.setTextColor(design.loadKinouLabelTextColor());
		setBackgroundDrawable(vLabel, design.loadKinouLabelBackGround());

		vLabel = (TextView) findViewById(R.id.str_label_text_taijyu);
		vLabel.setTextColor(design.loadKinouLabelTextColor());
		setBackgroundDrawable(vLabel, design.loadKinouLabelBackGround());

		TextView vTag = (TextView)findViewById(R.id.str_num_tag);
		vTag.setTextColor(design.loadFrameBorderColor());

		setBackgroundDrawable(btn_regist, design.loadButton());
		btn_regist.setTextColor(design.loadButtonTextColor());

		setBackgroundDrawable(btn_delete, design.loadButton());
		btn_delete.setTextColor(design.loadButtonTextColor());

	}

    @Override
    protected void onResume() {
        super.onResume();

		// ----------------------------
		// 設定情報を得る
		setParameter();

        // ----------------------------
        // 指定日付のデータを取得する
        refresh_data(getDateString(Calendar.DATE, DateString.QUERY));

		// Sends keyboard or D-pad focus from the picker's second child straight to the save
		// button.
		taijyuSelect.getChildAt(1).setNextFocusRightId(R.id.btn_taijyu_save);
		taijyuSelect.getChildAt(1).setNextFocusDownId(R.id.btn_taijyu_save);

        //-----------------------------
        //intentから来たデータを処理する
		Bundle extras = getIntent().getExtras();
		// Extras exist here after onPause has run once, so an in-progress date and value survive
		// the activity going to the background.
		if (extras != null ){
			if ( extras.getString(EXTRAS_ORIGINAL) != null)
				date_target_original = extras.getString(EXTRAS_ORIGINAL);

			// A zero float is treated as "no value". For example, preference 50.0, then a stored
			// "62.5", then an extra 63.0 leaves the picker at 63.0.
			if ( taijyuSelect!=null && extras.getFloat(EXTRAS_TAIJYU)!=0f )
				taijyuSelect.setCurrent(extras.getFloat(EXTRAS_TAIJYU));
		}

        //-----------------------------
		updateDateTaijyuLayout();


    }


	private void setParameter(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Falls back to 50 when nothing has been saved yet.
		float taijyu_v = pref.getFloat(PREF_KEY_LAST_TAIJYU, 50f);
		taijyuSelect.setCurrent(taijyu_v);

	}

	@Override
	protected void onPause() {
	    // Commits the typed value and the date before they are copied into the intent below.
	    setChanged();

		super.onPause();

        // 一応、選択された日付をセットしておく
        Intent intent  = getIntent();
        Calendar calender = date_select.getCalendar();
        intent.putExtra("TARGET_YEAR", calender.get(Calendar.YEAR));
        // Calendar months are zero-based, so the extra holds the human month: the third month is
        // read as 2 and stored as 3.
        intent.putExtra("TARGET_MONTH", calender.get(Calendar.MONTH)+1);
        intent.putExtra("TARGET_DAY", calender.get(Calendar.DATE));

        intent.putExtra(EXTRAS_TAIJYU, taijyuSelect.getCurrent());

		intent.putExtra(EXTRAS_ORIGINAL, date_target_original); // 前作から来たデータ（↑の変更日付の可能性あり）

		//上記で設定したintentを保有させる
        setIntent(intent);

    }



	@Override
	protected void onStart() {

		// Runs before super.onStart, so the page string recorded matches the mode: edit when a
		// date is selected, regist otherwise.
		if ( isSelectedDate() == true )
			addAddress(getString(R.string.page_TaijyuEditActivity_edit));
		else
			addAddress(getString(R.string.page_TaijyuEditActivity_regist));
		super.onStart();

	}

	/**
	 * Loads the record for the given date. A missing record or an empty taijyu string counts as no
	 * data.
	 */
	public void refresh_data(String date){

		DataCalender info = new DataCalender();

	    DbCalenderManager dbm = new DbCalenderManager(
	    		new DbHelper(this).getWritableDatabase());

		info = dbm.getData(date);
		dbm.close();


		//データ格納済みか、無いかの判断
		if (info==null || (info!=null && info.str_taijyu.length()<=0) )
		{
			// Only switches the mode off. Whether it was on depends on state held by BaseActivity.
			setSelectedDate(false);	//データなし
		}


		if ( isSelectedDate() == true )
		{
			date_target_original = date;
		}
		else
		{
			// With no record there is nothing to delete. The button is hidden, and the save
			// button's row shrinks to its content.
			findViewById(R.id.btn_taijyu_delete).setVisibility(View.GONE);

			ViewGroup vg = (ViewGroup)findViewById(R.id.btn_taijyu_save).getParent();
			ViewGroup.LayoutParams params = vg.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			vg.setLayoutParams(params);
		}

		if (info!=null && info.str_taijyu.length()>0)
		{
			// The stored string is parsed here. Text that is not a number would throw at this
			// line.
			taijyuSelect.setCurrent(Float.parseFloat(info.str_taijyu));

		}


		//日付処理
		// 保持値がnullなら現在日時で生成する
		if ( date_select == null )
			date_select = new DateSelect(this, getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DATE));


	}


	private void save_data(){

		int error=0;

		// Range errors come from the picker. The dialog quotes its start and end with the unit
		// string.
		error = taijyuSelect.hasError()==true ? 1:0;
		if ( error !=0 ){
			DialogManager.create(this, R.string.taijyu_title_taijyu, getString(R.string.error_input_change_nosubject,
					taijyuSelect.getStart()+getString(R.string.com_tani_taijyu),
					taijyuSelect.getEnd()+getString(R.string.com_tani_taijyu))
					).show();

			taijyuSelect.setError(false);	// 何もしなければお叱りメッセージを出さない様にする
			return;
		}

		if ( date_select.getErrorMessage()!=null ){
			DialogManager.create(this, R.string.taijyu_title_taijyu, date_select.getErrorMessage()).show();
			return;
		}
		if ( date_select.isFuture() == true ){
			DialogManager.create(this, R.string.taijyu_title_taijyu, getString(R.string.error_future_message, getString(R.string.taijyu_title_taijyu))).show();
			return;
		}

		DataCalender info = new DataCalender();

		info.str_taijyu = taijyuSelect.getCurrentString();

		// A second check that the picker's text parses as a float before anything is written.
		try{
			Float.parseFloat(info.str_taijyu);
		} catch (Exception e){
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.taijyu_title_taijyu));
		    builder.setNeutralButton(getString(R.string.com_ok), new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		        }
		    });
		    builder.setMessage(getString(R.string.error_input_change_nosubject,
					taijyuSelect.getStart()+getString(R.string.com_tani_taijyu),
					taijyuSelect.getEnd()+getString(R.string.com_tani_taijyu)));
		    builder.create().show();
		    return;
		}

		DbHelper dbHelper = new DbHelper(this);

		DbCalenderManager dbm = new DbCalenderManager(
				dbHelper.getWritableDatabase());


		//上書きです。
		if ( date_target_original!=null ){
			DataCalender info_del = new DataCalender();
			info_del.date_target = date_target_original;
			// This is the same write that delete() performs on the original day.
			info_del.str_taijyu = "d";

			dbm.set_data(info_del);
		}

		info.date_target = date_select.getDate();
		dbm.set_data(info);

		dbm.close();


		Toast.makeText(this,R.string.com_saved, Toast.LENGTH_SHORT).show();

		setResult(RESULT_OK);

		// --------------
		// 設定状態を保持する
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = pref.edit();

		// Stored only after a successful save, so the next new entry starts from this value.
		ed.putFloat(PREF_KEY_LAST_TAIJYU, taijyuSelect.getCurrent());
		ed.commit();

		finish();

	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_prev:
			finish();
			break;
		// setChanged runs first, so save and delete act on committed input and date.
		case R.id.btn_taijyu_save:
			setChanged();
			save_data();
			break;
		case R.id.btn_taijyu_delete:
			setChanged();
			delete();
			break;
		case R.id.btn_select_date:
			showDatePickerDialog();
			break;
		case R.id.btn_select_taijyu:
			showTaijyuPickerDialog();
			break;
		default:
			super.onClick(v);
		}
	}

    private void setChanged(){
        // 入力中の値と日付を確定させる
        taijyuSelect.enableMessage();
        date_select.stay();
        taijyuSelect.clearFocus();
    }

	/**
	 * Without an original date nothing is written and no toast is shown, but the screen still
	 * closes.
	 */
	private void delete(){

        DbHelper dbHelper = new DbHelper(this);

        DbCalenderManager dbm = new DbCalenderManager(
                dbHelper.getWritableDatabase());

        if ( date_target_original!=null ){
            DataCalender info = new DataCalender();
            info.date_target = date_target_original;
            info.str_taijyu = "d";

            dbm.set_data(info);

            Toast.makeText(this, R.string.com_deleted, Toast.LENGTH_SHORT ).show();

        }


        dbm.close();
        finish();


	}


	/**
	 * The picker works with zero-based months, as shown by the +1 in mDateSetListener. The null
	 * branch subtracts one to match that.
	 */
	protected void showDatePickerDialog(){
		DateSelect target = date_select;
		int year = 0;
		int month = 0;
		int day = 0;

		if ( target == null ){
			year = getDate(Calendar.YEAR);
			month = getDate(Calendar.MONTH) - 1;
			day = getDate(Calendar.DATE);
		} else {
			Calendar c = target.getCalendar();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DATE);
		}
		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog d =
				jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(mDateSetListener, year, month, day, false);
		// Keeps the dialog's own limits but narrows them to 1970 through 2100.
		d.setYearRange(Math.max(1970, d.getMinYear()), Math.min(2100, d.getMaxYear()));
		d.show(getSupportFragmentManager(), "datePickerDialog");
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog view, int year, int month, int day) {
			// Turns the picker's zero-based month back into the one-based month that setDate
			// receives, then redraws the labels.
			date_select.setDate(year, month+1, day);
			updateDateTaijyuLayout();
		}
	};


	protected void showTaijyuPickerDialog(){

		// Uses the same range as the inline picker and starts at its current formatted value.
		DecimalPickerDialog dialog = DecimalPickerDialog.newInstance(mNumberSetListener);
		dialog.setRange(TAIJYU_MIN, TAIJYU_MAX, TAIJYU_DECIMAL_DEPTH);
		dialog.setValue(taijyuSelect.formatNumber());
		dialog.setTitle(getString(R.string.label_text_taijyu));
		dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
	}
	private DecimalPickerDialog.OnNumberSetListener mNumberSetListener =
			new DecimalPickerDialog.OnNumberSetListener() {
		@Override
		public void onNumberSet(DecimalPickerDialog view, float value) {
			// The inline picker stays the single holder of the value, so saving reads the number
			// chosen in the dialog.
			taijyuSelect.setCurrent(value);
			updateDateTaijyuLayout();
		}
	};

	/**
	 * Refreshes both summary labels from date_select and the picker. It is called after each
	 * change from a dialog and at the end of onResume.
	 */
	private void updateDateTaijyuLayout()
	{
		((TextView)findViewById(R.id.text_select_date)).setText(
				BaseActivity.getDateTitleString(this, date_select.getCalendar(), 5, 0));

		((TextView)findViewById(R.id.text_select_number)).setText(taijyuSelect.formatNumber());
	}
}
