/*
 * Runs the entry screen for one prenatal checkup and saves it as one medical record per baby
 * registered to the current pregnancy. onCreate takes records from the Intent extra or builds new
 * ones (id -1), and reads the weight from the calendar entry for the exam date. Each picker dialog
 * passes its result to a setter, which writes the value into every record and refreshes that row's
 * "tap to enter" text. The weight is held apart in mWeight and saved to the calendar entry, not to
 * the records. Saving may delete existing records for the same date after the user confirms, then
 * inserts or updates each record and finishes with RESULT_OK.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DatePickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityMedicalManager;
import jp.co.welnolio.rhythm_diary.lib.DecimalPickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NumberPickerDialog;

/**
 * マタニティ - 妊婦健診 入力
 */

public class MaternityInputKenshinActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extraのキー： 編集データ
	 */
	public static final String EXTRA_EDIT_DATA = "edit_data";

	/**
	 * onSaveInstanceState用   dataのキー
	 */
	private static final String SAVED_INSTANCE_KEY_DATA = "data";

	/**
	 * onSaveInstanceState用   体重のキー
	 */
	private static final String SAVED_INSTANCE_KEY_WEIGHT = "weight";

	/**
	 * Design settings that supply the colours and backgrounds used by onSkinUpdate and
	 * setTextTapToRegistArea.
	 */
	private DesignParam mDesign;

	/**
	 * Used in onCreate to read the current maternity child and the list of babies that new records
	 * are built for.
	 */
	private MaternityManager mMaternityMng;

	/** マタニティの妊婦健診データを１件毎にリスト化したもの */
	private ArrayList<DbMaternityMedicalManager.Data> mEditDataList;

	/**
	 * Weight picker settings: 50.0 is preselected when no weight is stored, the range is 20.0 to
	 * 200.0, and the depth is passed to DecimalPickerDialog.setRange. For example, opening the
	 * dialog with mWeight null shows "50.0".
	 */
	private static final float WEIGHT_DEF = 50.0f;
	private static final float WEIGHT_MIN = 20.0f;
	private static final float WEIGHT_MAX = 200.0f;
	private static final int WEIGHT_DEPTH = 1;

	/**
	 * Fundus height picker settings: 20.0 is preselected when no value is stored, and the range is
	 * 10.0 to 40.9.
	 */
	private static final float SIKYU_DEF = 20.0f;
	private static final float SIKYU_MIN = 10.0f;
	private static final float SIKYU_MAX = 40.9f;
	private static final int SIKYU_DEPTH = 1;

	/**
	 * Waist picker settings: 80.0 is preselected when no value is stored, and the range is 40.0 to
	 * 199.9.
	 */
	private static final float WAIST_DEF = 80.0f;
	private static final float WAIST_MIN = 40.0f;
	private static final float WAIST_MAX = 199.9f;
	private static final int WAIST_DEPTH = 1;

	/**
	 * Blood pressure defaults: 120 over 70 is preselected when the first record has no value. The
	 * low picker runs from 50 to 110 and the high picker from 50 to 180.
	 */
	private static final int MAX_BLOOD_DEF = 120;
	private static final int MIN_BLOOD_DEF = 70;
	private static final int MIN_BLOOD_MIN = 50;
	private static final int MIN_BLOOD_MAX = 110;
	private static final int MAX_BLOOD_MIN = 50;
	private static final int MAX_BLOOD_MAX = 180;

	/**
	 * Weight as the text of a Float, or null when unset. It lives here, not in the records,
	 * because doRegist writes it to the calendar entry for the exam date.
	 */
	private String mWeight;
	/**
	 * Holds the systolic value chosen in the first blood pressure dialog until the second dialog
	 * returns the diastolic value.
	 */
	private Integer mBloodPressureTmp;

	//妊婦に登録されている赤ちゃんのリスト
	private ArrayList<DbMaternityChildV5Manager.Data> mBabyList;

	/**
	 * The layout id is assigned before super.onCreate, so it is already set when the base class's
	 * onCreate runs.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		inflateLayoutId = R.layout.maternity_input_kenshin;
		super.onCreate(savedInstanceState);

		mDesign = DesignParam.getInstance(getApplicationContext());

		mMaternityMng = new MaternityManager(this);

		final Intent intent = getIntent();
		// Holds the records being edited when the caller passes them. It is null for a new entry,
		// and the branch below then builds the records.
		mEditDataList = (ArrayList<DbMaternityMedicalManager.Data>) intent.getSerializableExtra(EXTRA_EDIT_DATA);

		mBabyList = mMaternityMng.getCurrentMaternityChildListV5();

		// For a new entry, one record is built per registered baby. Each gets id -1, today's date
		// and the last hospital used. With no babies, a single record is bound to the current
		// maternity child's id.
		if( mEditDataList == null ) {

			final DbMaternityMedicalManager medicalDbMng =
				new MaternityManager(this).getDbMaternityMedicalManager();

			mEditDataList = new ArrayList<DbMaternityMedicalManager.Data>();

			if( (mBabyList == null) || (mBabyList.size() == 0) ){

				final DbMaternityMedicalManager.Data medicalData = new DbMaternityMedicalManager.Data();
				// A negative id is what makes doRegist insert this record instead of updating it.
				medicalData.id = -1;
				medicalData.maternityChildId = mMaternityMng.getCurrentMaternityChildData().id;
				medicalData.date = Calendar.getInstance();
				medicalData.hospital = medicalDbMng.getLastHospital();

				mEditDataList.add( medicalData );

			}else{
				// For example, two registered babies give two records with the same date and
				// hospital but different maternityChildId values.
				for( int i=0; i<mBabyList.size(); i++ ) {
					final DbMaternityMedicalManager.Data medicalData = new DbMaternityMedicalManager.Data();
					medicalData.id = -1;
					medicalData.maternityChildId = mBabyList.get(i).id;
					medicalData.date = Calendar.getInstance();
					medicalData.hospital = medicalDbMng.getLastHospital();

					mEditDataList.add(medicalData);
				}
			}
		}

		// The weight comes from the calendar entry for the first record's date. setKenshinDay
		// gives every record the same date, so the first record stands for all of them.
		DataCalender calendarData =	getDbDataCalendar( mEditDataList.get(0).date );

		mWeight = calendarData.str_taijyu;

		// The record title label is only shown on tablets.
		if( ! isTablet(this) ){
			final TextView lb = (TextView) findViewById( R.id.maternity_input_kenshin_title_kiroku );
			lb.setVisibility( View.GONE );
		}

		// Each tappable row sends its clicks to onClick. The hospital and comment text is read
		// straight from the EditTexts when the state is saved and when the records are registered.
		findViewById( R.id.maternity_input_kenshin_day ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_weight ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_sikyu ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_waist ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_blood ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_mukumi ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_nyo_protein ).setOnClickListener( this );
		findViewById( R.id.maternity_input_kenshin_nyo_sugar ).setOnClickListener( this );
		findViewById( R.id.maternity_button_regist ).setOnClickListener( this );

		setActionBarTitle( getString( R.string.maternity_kenshin_exam_title ), null );
	}

	/**
	 * Hospital and comment exist only in the EditTexts until now, so they are copied into every
	 * record before the list is serialized. The weight is stored under its own key because it is
	 * not held in the records.
	 */
	@Override
	public void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState( outState );

		for( int i=0; i<mEditDataList.size(); i++ ){
			mEditDataList.get(i).hospital =
				((EditText)findViewById( R.id.maternity_input_kenshin_hospital )).getText().toString();
			mEditDataList.get(i).comment =
				((EditText)findViewById( R.id.maternity_input_kenshin_other_edit )).getText().toString();

		}

		outState.putSerializable( SAVED_INSTANCE_KEY_DATA, mEditDataList );
		outState.putString( SAVED_INSTANCE_KEY_WEIGHT, mWeight );
	}

	@Override
	public void onRestoreInstanceState( final Bundle savedInstanceState ) {
		// Replaces the records and the weight with the saved copies, then updateViews redraws
		// every row from them.
		mEditDataList = (ArrayList<DbMaternityMedicalManager.Data> )savedInstanceState.getSerializable( SAVED_INSTANCE_KEY_DATA );
		mWeight = savedInstanceState.getString( SAVED_INSTANCE_KEY_WEIGHT );

		updateViews();
	}

	/**
	 * Applies the current skin to labels, rows and edit fields, then calls updateViews so each
	 * row's text and colour match the data again.
	 */
	@Override
	public void onSkinUpdate(){
		super.onSkinUpdate();

		setBackgroundDrawable( (Button) findViewById( R.id.maternity_button_regist ), mDesign.loadPopupButton() );

		TextView textCtrl = (TextView) findViewById( R.id.maternity_input_kenshin_title_kiroku );
		textCtrl.setTextColor( mDesign.loadKinouLabelTextColor() );
		setBackgroundDrawable( textCtrl, mDesign.loadKinouLabelBackGround() );

		textCtrl = (TextView) findViewById( R.id.maternity_input_kenshin_title_hospital );
		textCtrl.setTextColor( mDesign.loadKinouLabelTextColor() );
		setBackgroundDrawable( textCtrl, mDesign.loadKinouLabelBackGround() );

		textCtrl = (TextView) findViewById( R.id.maternity_input_kenshin_title_other );
		textCtrl.setTextColor( mDesign.loadKinouLabelTextColor() );
		setBackgroundDrawable( textCtrl, mDesign.loadKinouLabelBackGround() );

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_day);
		// The exam day row stands alone, so it gets a one-piece frame.
		setBackgroundDrawable(layout, mDesign.loadFrameBorderOneButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_weight);
		// Weight (top), fundus height (middle) and waist (bottom) share one framed group. Blood
		// pressure, edema and the two urine rows below form a second group in the same way.
		setBackgroundDrawable(layout, mDesign.loadFrameBorderTopButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_sikyu);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_waist);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderBottomButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_blood);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderTopButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_mukumi);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_nyo_protein);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderButton());

		layout = (RelativeLayout) findViewById(R.id.maternity_input_kenshin_nyo_sugar);
		setBackgroundDrawable(layout, mDesign.loadFrameBorderBottomButton());

		LinearLayout menuLayout = (LinearLayout)findViewById( R.id.com_menu_2 );
		setBackgroundDrawable( menuLayout, mDesign.loadFrameBorderBottomButton() );

		TextView lb = (TextView)findViewById( R.id.maternity_input_kenshin_day_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_weight_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_sikyu_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_waist_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_blood_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_mukumi_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_nyo_protein_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		lb = (TextView)findViewById( R.id.maternity_input_kenshin_item_nyo_sugar_name );
		lb.setTextColor( mDesign.loadKinouLabelBaseColor() );

		EditText edit = (EditText)findViewById( R.id.maternity_input_kenshin_hospital );
		setBackgroundDrawable( edit, mDesign.loadFrameBorderOne() );

		edit = (EditText)findViewById( R.id.maternity_input_kenshin_other_edit );
		setBackgroundDrawable( edit, mDesign.loadFrameBorderOne() );

		updateViews();
	}

	/**
	 * Fills every row from the first record and from mWeight, since the setters write each field
	 * to all records. parseInt and parseFloat turn null or empty strings into null, and the
	 * setters show null as the tap prompt.
	 */
	private void updateViews() {

		//検診日
		setKenshinDay(mEditDataList.get(0).date);

		//体重
		setWeight(parseFloat(mWeight));

		//子宮底
		setSikyu(parseFloat(mEditDataList.get(0).fundusHeight));

		//腹部
		setWaist(parseFloat(mEditDataList.get(0).ac));

		//血圧
		setBlood(parseInt(mEditDataList.get(0).bloodPressureHigh),
				parseInt(mEditDataList.get(0).bloodPressureLow));

		//むくみ
		setMukumi(parseInt(mEditDataList.get(0).edema));

		//尿タンパク
		setNyoProtein(parseInt(mEditDataList.get(0).urinalProtein));

		//尿糖
		setNyoSugar(parseInt(mEditDataList.get(0).urinalSugar));

		//病院
		((EditText)findViewById( R.id.maternity_input_kenshin_hospital )).setText(mEditDataList.get(0).hospital);

		//その他
		((EditText)findViewById( R.id.maternity_input_kenshin_other_edit )).setText(mEditDataList.get(0).comment);

	}

	/**
	 * Sends each registered view to its handler by view id. Ids not listed here are ignored.
	 */
	@Override
	public void onClick(final View v) {

		final int id = v.getId();
		if( id == R.id.maternity_input_kenshin_day ) {
			onClick_inputKenshinDay();
		} else if( id == R.id.maternity_input_kenshin_weight ) {
			onClick_inputKenshinWeight();
		} else if( id == R.id.maternity_input_kenshin_sikyu ) {
			onClick_inputKenshinSikyu();
		} else if( id == R.id.maternity_input_kenshin_waist ) {
			onClick_inputKenshinWaist();
		} else if( id == R.id.maternity_input_kenshin_blood ) {
			onClick_inputKenshinBlood();
		} else if( id == R.id.maternity_input_kenshin_mukumi ) {
			onClick_inputKenshinMukumi();
		} else if( id == R.id.maternity_input_kenshin_nyo_protein ) {
			onClick_inputKenshinNyoProtein();
		} else if( id == R.id.maternity_input_kenshin_nyo_sugar ) {
			onClick_inputKenshinNyoSugar();
		} else if( id == R.id.maternity_input_kenshin_hospital ) {
			onClick_inputKenshinHospital();
		} else if( id == R.id.maternity_button_regist ) {
			onClick_regist();
		}
	}

	/** 検診日 */
	private void onClick_inputKenshinDay() {

		// カレンダーの準備
		Calendar defaultDay = mEditDataList.get(0).date;
		// When no date is set yet, the dialog opens on today.
		if( defaultDay == null ) {
			defaultDay = Calendar.getInstance();
		}
		// Once a date is picked, it is set on every record. The weight row is then reloaded from
		// the calendar entry for the new date, which replaces any weight entered but not yet
		// saved. If that entry's weight string is null or empty, the row shows the tap prompt.
		final DatePickerDialog dialog = DatePickerDialog.newInstance( new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final com.fourmob.datetimepicker.date.DatePickerDialog dialog, final int year, final int month, final int day) {

				setKenshinDay( DatePickerDialog.getCalendar(year, month, day) );
				setWeight(parseFloat(getDbDataCalendar(mEditDataList.get(0).date).str_taijyu));
			}
		} , defaultDay.get(Calendar.YEAR), defaultDay.get(Calendar.MONTH), defaultDay.get(Calendar.DAY_OF_MONTH),
		false );

		// The year range keeps the dialog's own limits, narrowed to 1970 through 2100 at most.
		int startYear = dialog.getMinYear();
		int endYear = dialog.getMaxYear();
		if( startYear < 1970 ) {
			startYear = 1970;
		}
		if( endYear > 2100 ) {
			endYear = 2100;
		}
		dialog.setYearRange( startYear, endYear );
		dialog.show( getSupportFragmentManager(), "datePickerDialog" );
	}

	/** 体重 */
	private void onClick_inputKenshinWeight() {

		// Preselects the current weight, or 50.0 when none is set. The chosen value goes through
		// setWeight, which changes mWeight only.
		openDecimalPickerDialog(mWeight, WEIGHT_DEF, R.id.maternity_input_kenshin_item_weight_name,
				WEIGHT_MIN, WEIGHT_MAX, WEIGHT_DEPTH, new DecimalPickerDialog.OnNumberSetListener() {
					@Override
					public void onNumberSet(final DecimalPickerDialog dialog, final float number ) {
						setWeight(number);
					}
				});
	}
	/** 子宮底 */
	private void onClick_inputKenshinSikyu() {

		// Preselects the first record's fundus height, or 20.0. The chosen value is written to
		// every record.
		openDecimalPickerDialog(mEditDataList.get(0).fundusHeight, SIKYU_DEF, R.id.maternity_input_kenshin_item_sikyu_name,
								SIKYU_MIN, SIKYU_MAX, SIKYU_DEPTH, new DecimalPickerDialog.OnNumberSetListener() {
			@Override
			public void onNumberSet(final DecimalPickerDialog dialog, final float number ) {
				setSikyu(number);
			}
		});
	}

	/** 腹囲 */
	private void onClick_inputKenshinWaist() {

		// Preselects the first record's waist, or 80.0. The chosen value is written to every
		// record.
		openDecimalPickerDialog(mEditDataList.get(0).ac, WAIST_DEF, R.id.maternity_input_kenshin_item_waist_name,
				WAIST_MIN, WAIST_MAX, WAIST_DEPTH, new DecimalPickerDialog.OnNumberSetListener() {
					@Override
					public void onNumberSet(final DecimalPickerDialog dialog, final float number ) {
						setWaist(number);
					}
				});
	}

	/** 血圧 */
	private void onClick_inputKenshinBlood() {
		// 最低血圧の NumberPickerDialog
		final NumberPickerDialog dialogLow = NumberPickerDialog.newInstance(
				new NumberPickerDialog.OnNumberSetListener() {
					@Override
					public void onNumberSet( final NumberPickerDialog dialog, final int number ) {
						// Pairs the systolic value kept by the first dialog with this diastolic
						// value, so both are stored together.
						setBlood( mBloodPressureTmp, number );

					}
				});

		// This dialog is built before the high dialog, which keeps it in a final local that the
		// high dialog's listener can show.
		dialogLow.setRange( MIN_BLOOD_MIN, MIN_BLOOD_MAX);
		// The stored value is a numeric string written by setBlood, so Integer.parseInt can read
		// it. When it is null, 70 is preselected.
		if( mEditDataList.get(0).bloodPressureLow != null ) {
			dialogLow.setValue( Integer.parseInt(mEditDataList.get(0).bloodPressureLow) );

		} else {
			dialogLow.setValue( MIN_BLOOD_DEF );

		}
		dialogLow.setTitle( getString(R.string.maternity_kenshin_item_blood_low) );

		// 最高血圧を選択した後に最低血圧のダイアログを表示する
		NumberPickerDialog dialogHigh = NumberPickerDialog.newInstance(new NumberPickerDialog.OnNumberSetListener() {
								@Override
								public void onNumberSet( final NumberPickerDialog dialog, final int number ) {
									// The high value is kept and the low dialog opens next. For
									// example, choosing 130 and then 80 calls setBlood(130, 80),
									// and the row shows 130, a full-width slash, 80 and the unit.
									mBloodPressureTmp = number;
									dialogLow.show(getSupportFragmentManager(), "NumberPickerDialog");
								}
							});
		// The high range, 50 to 180, is wider than the low range, 50 to 110.
		dialogHigh.setRange( MAX_BLOOD_MIN, MAX_BLOOD_MAX );
		if( mEditDataList.get(0).bloodPressureHigh != null ) {
			dialogHigh.setValue( Integer.parseInt(mEditDataList.get(0).bloodPressureHigh) );

		} else {
			dialogHigh.setValue( MAX_BLOOD_DEF );

		}
		dialogHigh.setTitle( getString(R.string.maternity_kenshin_item_blood_high) );
		dialogHigh.show( getSupportFragmentManager(), "NumberPickerDialog" );
	}

	/** むくみ */
	private void onClick_inputKenshinMukumi() {

		// The four labels are built for sign values 0 to 3 in order, so a list position equals the
		// value stored for it.
		final String[] items = {
				MaternityInputKenshinActivity.getSignValueToText(this, 0),
				MaternityInputKenshinActivity.getSignValueToText(this, 1),
				MaternityInputKenshinActivity.getSignValueToText(this, 2),
				MaternityInputKenshinActivity.getSignValueToText(this, 3),
		};

		openListChoiceDialog( items, R.id.maternity_input_kenshin_item_mukumi_name,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( final DialogInterface dialog, final int which ) {

						// The chosen position is passed through as the sign value. Any position
						// outside 0 to 3 is ignored.
						switch (which) {
							case 0:
								setMukumi(0);
								break;

							case 1:
								setMukumi(1);
								break;

							case 2:
								setMukumi(2);
								break;

							case 3:
								setMukumi(3);
								break;

							default:
								break;
						}
					}
				});
	}

	/** 尿蛋白 */
	private void onClick_inputKenshinNyoProtein() {

		// Same four sign labels as the edema list, so the chosen position is the stored urine
		// protein value.
		final String[] items = {
				MaternityInputKenshinActivity.getSignValueToText(this, 0),
				MaternityInputKenshinActivity.getSignValueToText(this, 1),
				MaternityInputKenshinActivity.getSignValueToText(this, 2),
				MaternityInputKenshinActivity.getSignValueToText(this, 3),
		};

		openListChoiceDialog( items, R.id.maternity_input_kenshin_item_nyo_protein_name,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( final DialogInterface dialog, final int which ) {

						// Positions 0 to 3 become the urine protein value written to every record.
						switch (which) {
							case 0:
								setNyoProtein(0);
								break;

							case 1:
								setNyoProtein(1);
								break;

							case 2:
								setNyoProtein(2);
								break;

							case 3:
								setNyoProtein(3);
								break;

							default:
								break;
						}
					}
				});
	}

	/** 尿糖 */
	private void onClick_inputKenshinNyoSugar() {

		// Same four sign labels again, so the chosen position is the stored urine sugar value.
		final String[] items = {
				MaternityInputKenshinActivity.getSignValueToText(this, 0),
				MaternityInputKenshinActivity.getSignValueToText(this, 1),
				MaternityInputKenshinActivity.getSignValueToText(this, 2),
				MaternityInputKenshinActivity.getSignValueToText(this, 3),
		};

		openListChoiceDialog( items, R.id.maternity_input_kenshin_item_nyo_sugar_name,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick( final DialogInterface dialog, final int which ) {

						// Positions 0 to 3 become the urine sugar value written to every record.
						switch (which) {
							case 0:
								setNyoSugar(0);
								break;

							case 1:
								setNyoSugar(1);
								break;

							case 2:
								setNyoSugar(2);
								break;

							case 3:
								setNyoSugar(3);
								break;

							default:
								break;
						}
					}
				});
	}

	/** 病院 */
	private void onClick_inputKenshinHospital() {

	}

	/** 登録 */
	private void onClick_regist() {

		// Looks up records already saved on the chosen date. A confirmation is needed only when
		// some exist and the first one is not the record being edited. For example, a new record
		// (id -1) on a date that already holds record id 5 asks first. Re-saving record 5 on its
		// own date saves at once.
		final DbMaternityMedicalManager mng = new MaternityManager(this).getDbMaternityMedicalManager();
		// 同じ検診日のデータが存在すれば確認の上で削除する
		final ArrayList<DbMaternityMedicalManager.Data> dataList;

		dataList = mng.getDataFromDate( mEditDataList.get(0).date );
		if( (dataList.size() > 0) && (dataList.get(0).id != mEditDataList.get(0).id )) {

			final AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( R.string.maternity_kenshin_item_exam_day )
					.setMessage( R.string.maternity_kenshin_check_regist )
					.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( final DialogInterface dialog, final int which ) {

							// After OK, every record found on that date is deleted before the new
							// ones are saved. Cancel closes the dialog and leaves the database
							// unchanged.
							for( int j=0; j<dataList.size(); j++ ){
								mng.delete( dataList.get(j).id );
							}

							doRegist();
						}
					} )
					.setNegativeButton( R.string.com_cancel, null )
					.show();

		} else {
			doRegist();
		}

	}

	/**
	 * Copies the hospital and comment text into each record, then saves it. The weight is written
	 * to the calendar afterwards, and the activity closes.
	 */
	private void doRegist() {
		for( int i=0; i<mEditDataList.size(); i++ ){
			mEditDataList.get( i ).hospital =
					((EditText)findViewById( R.id.maternity_input_kenshin_hospital )).getText().toString();
			mEditDataList.get( i ).comment =
					((EditText)findViewById( R.id.maternity_input_kenshin_other_edit )).getText().toString();

			final DbMaternityMedicalManager dbMng =
					new MaternityManager(this).getDbMaternityMedicalManager();
			// Records built by this screen carry id -1 and are inserted. Records passed in for
			// editing with a non-negative id are updated.
			if( mEditDataList.get( i ).id < 0 ) {
				dbMng.insert( mEditDataList.get( i ) );
			} else {
				dbMng.update( mEditDataList.get( i ) );
			}

		}

		// The weight is saved to the exam date's calendar entry. An empty string is stored when no
		// weight is set.
		final DbCalenderManager calendarManager = new DbCalenderManager( new DbHelper(this).getWritableDatabase() );
		// The calendar entry is looked up by the first record's date, which all records share.
		final DataCalender calendar =  getDbDataCalendar( mEditDataList.get(0).date );
		if( mWeight == null ) {
			calendar.str_taijyu = "";
		} else {
			calendar.str_taijyu = mWeight;
		}
		calendarManager.set_data( calendar );

		// The calendar manager is closed right after its single write.
		calendarManager.close();

		// The caller receives RESULT_OK only on this path. Leaving the screen any other way sets
		// no result here.
		setResult( Activity.RESULT_OK );
		finish();
	}


	/**
	 * 検診日セット
	 * @param cal
	 */
	private void setKenshinDay( final Calendar cal ) {

		// Every record is given the same Calendar object, not a copy, so all records share one
		// date instance.
		for( int i=0; i<mEditDataList.size(); i++ ){
			mEditDataList.get( i ).date = cal;
		}

		// The row shows the first record's date, which is the same object as every other record's
		// date.
		setTextTapToRegistArea(R.id.maternity_input_kenshin_day_regist, DbCalenderManager.calendarToShowText(mEditDataList.get( 0 ).date));
	}

	/**
	 * 体重セット
	 * @param val
	 */
	private void setWeight(final Float val) {

		// A null value clears mWeight and shows the tap prompt. Otherwise Float.toString is stored
		// and shown with the weight unit, so 52.5f becomes "52.5".
		String text = null;

		if(val == null) {
			mWeight = null;
		}
		else {
			mWeight = val.toString();
			text = mWeight + getString( R.string.com_tani_taijyu );
		}
		setTextTapToRegistArea( R.id.maternity_input_kenshin_weight_regist, text );

	}
	/**
	 * 子宮底セット
	 * @param val
	 */
	private void setSikyu(final Float val) {

		// Writes the value to every record. The text shown comes from the last record, which holds
		// the same value. For example, 32.0f is stored as "32.0" and shown with the length unit. A
		// null value leaves the text null, which shows the tap prompt.
		String text = "";

		for( int i=0; i<mEditDataList.size(); i++ ){
			if(val == null) {
				mEditDataList.get(i).fundusHeight = null;
				text = mEditDataList.get(i).fundusHeight;
			} else {
				mEditDataList.get(i).fundusHeight = val.toString();
				text = mEditDataList.get(i).fundusHeight + getString(R.string.com_tani_length);
			}
		}

		setTextTapToRegistArea( R.id.maternity_input_kenshin_sikyu_regist, text );
	}

	/**
	 * 腹部セット
	 * @param val
	 */
	private void setWaist( final Float val ) {

		// Same pattern as setSikyu for the waist: 85.5f is stored as "85.5" in every record and
		// shown with the length unit, and null shows the tap prompt.
		String text = "";

		for( int i=0; i<mEditDataList.size(); i++ ){
			if(val == null) {
				mEditDataList.get( i ).ac = null;
				text = mEditDataList.get(i).ac;
			} else {
				mEditDataList.get( i ).ac = val.toString();
				text = mEditDataList.get(i).ac + getString( R.string.com_tani_length );
			}
		}

		setTextTapToRegistArea( R.id.maternity_input_kenshin_waist_regist, text );
	}

	/**
	 * 血圧入力
	 * @param valHigh 最高血圧
	 * @param valLow 最低血圧
	 */
	private void setBlood( Integer valHigh, Integer valLow ) {

		// Each half is stored on its own, so one side can be null while the other is set.
		String text = null;

		for( int i=0; i<mEditDataList.size(); i++ ){
			if(valHigh == null) {
				mEditDataList.get( i ).bloodPressureHigh = null;
			} else {
				mEditDataList.get( i ).bloodPressureHigh = valHigh.toString();
			}

			if(valLow == null) {
				mEditDataList.get( i ).bloodPressureLow = null;
			} else {
				mEditDataList.get( i ).bloodPressureLow = valLow.toString();
			}
		}

		// The reading is shown only when both halves are present. Otherwise text stays null and
		// the row shows the tap prompt.
		if( mEditDataList.get(0).bloodPressureLow != null && mEditDataList.get(0).bloodPressureHigh != null ) {
			text = mEditDataList.get(0).bloodPressureHigh + getString(R.string.com_slash_zen) +
					mEditDataList.get(0).bloodPressureLow +
					getString(R.string.com_tani_blood);
		}

		setTextTapToRegistArea( R.id.maternity_input_kenshin_blood_regist, text );
	}

	/**
	 * むくみセット
	 * @param val
	 */
	private void setMukumi( final Integer val ) {
		// Writes the edema value to every record. The row text is set once per record, with the
		// same label each time.
		for( int i=0; i<mEditDataList.size(); i++ ) {

			if (val == null) {
				mEditDataList.get(i).edema = null;
				setTextTapToRegistArea(R.id.maternity_input_kenshin_mukumi_regist, null);

			} else {
				mEditDataList.get(i).edema = val.toString();
				setTextTapToRegistArea( R.id.maternity_input_kenshin_mukumi_regist,
										getSignValueToText(this, val) );
			}
		}
	}

	/**
	 * 尿蛋白セット
	 * @param val
	 */
	private void setNyoProtein( final Integer val ) {

		// Same pattern as setMukumi for urine protein: the value is written to every record and
		// the row shows its sign label, or the tap prompt for null.
		for( int i=0; i<mEditDataList.size(); i++ ) {
			if (val == null) {
				mEditDataList.get(i).urinalProtein = null;
				setTextTapToRegistArea(R.id.maternity_input_kenshin_nyo_protein_regist, null);

			} else {
				mEditDataList.get(i).urinalProtein = val.toString();
				setTextTapToRegistArea( R.id.maternity_input_kenshin_nyo_protein_regist,
										getSignValueToText(this, val) );
			}
		}
	}

	/**
	 * 尿糖セット
	 * @param val
	 */
	private void setNyoSugar( final Integer val ) {

		// Same pattern for urine sugar. A value outside 0 to 3 is still stored, but
		// getSignValueToText returns null, so the row shows the tap prompt.
		for( int i=0; i<mEditDataList.size(); i++ ) {
			if (val == null) {
				mEditDataList.get(i).urinalSugar = null;
				setTextTapToRegistArea(R.id.maternity_input_kenshin_nyo_sugar_regist, null);

			} else {
				mEditDataList.get(i).urinalSugar = val.toString();
				setTextTapToRegistArea( R.id.maternity_input_kenshin_nyo_sugar_regist,
										getSignValueToText(this, val) );
			}
		}
	}

	/**
	 * 符号値を表示文字列に変換(むくみ_蛋白_糖)
	 * @param context
	 * @param signValue
	 */
	public static String getSignValueToText(Context context, final Integer signValue) {

		// Null, and any value outside 0 to 3, returns null. Values 0 to 3 map in order to the
		// minus, plus-minus, plus and plus-plus string resources. The method is public and static
		// and takes a Context for resource lookup.
		if (signValue == null) {
			return null;

		} else {
			switch (signValue) {
				case 0:
					return context.getString(R.string.maternity_value_minus);

				case 1:
					return context.getString(R.string.maternity_value_plus_minus);

				case 2:
					return context.getString(R.string.maternity_value_plus);

				case 3:
					return context.getString(R.string.maternity_value_plus_plus);

				default:
					return null;
			}
		}
	}

	/**
	 * タップ入力用のTextViewに値をセットする
	 * @param id
	 * @param text	入力されている場合は入力値。 nullの場合は「タップ」を表示。
	 */
	private void setTextTapToRegistArea(final int id, final String text) {

		// Non-null text is shown in the input text colour, and an empty string counts as entered.
		// Null shows the com_tap string in the "not set" colour.
		final TextView textCtrl = (TextView) findViewById(id);

		if (text != null) {
			textCtrl.setText(text);
			textCtrl.setTextColor( mDesign.loadInputTextColor() );

		} else {
			textCtrl.setText(R.string.com_tap);
			textCtrl.setTextColor(getResources().getColor(R.color.text_data_not_set));
		}
	}

	/**
	 * NumberPickerを表示
	 * @param settableData
	 * @param n タイトルに表示するViewのID
	 * @param listener
	 */
	private void openNumberPickerDialog( final String settableData,
			final int n,
			final int minValue,
			final int maxValue,
			final NumberPickerDialog.OnNumberSetListener listener ) {
		// Integer.parseInt throws NumberFormatException when the stored text is not an integer.
		// When the text is null, no value is set on the dialog.
		final NumberPickerDialog dialog = NumberPickerDialog.newInstance( listener );
		dialog.setRange( minValue, maxValue );
		if( settableData != null ) {
			dialog.setValue( Integer.parseInt(settableData) );
		}
		dialog.setTitle( ((TextView)findViewById(n)).getText().toString() );

		dialog.show( getSupportFragmentManager(), "NumberPickerDialog" );
	}

	/**
	 * DecimalPickerDialogを表示
	 * @param settableData
	 * @param defValue
	 * @param n
	 * @param minValue
	 * @param maxValue
	 * @param depth
	 * @param listener
	 */
	private void openDecimalPickerDialog( final String settableData,
												 final float defValue,
												 final int n,
												 final float minValue,
												 final float maxValue,
												 final int depth,
												 final DecimalPickerDialog.OnNumberSetListener listener ) {

		// The stored string goes to the dialog as it is. When it is null, the default is formatted
		// with String.valueOf, so 50.0f becomes "50.0".
		final DecimalPickerDialog dialog = DecimalPickerDialog.newInstance( listener );
		dialog.setRange( minValue, maxValue, depth );
		if( settableData != null ) {
			dialog.setValue( settableData );
		}
		else {
			dialog.setValue( String.valueOf(defValue) );
		}
		// The dialog title is copied from the row's label view, so it always matches the label on
		// screen.
		dialog.setTitle( ((TextView)findViewById(n)).getText().toString() );

		dialog.show( getSupportFragmentManager(), "DecimalPickerDialog" );

	}

	/**
	 * リスト選択ダイアログを開く
	 * @param n  ダイアログのタイトルを表示するViewのID
	 * @param listener
	 */
	private void openListChoiceDialog( final String[] items, final int n, final DialogInterface.OnClickListener listener ) {

		// The title comes from the row's label, and the listener gets the position of the item
		// tapped.
		new AlertDialog.Builder( MaternityInputKenshinActivity.this ).setTitle( ((TextView)findViewById(n)).getText().toString() )
				.setItems( items, listener )
				.show();
	}


	/**
	 * Null or empty text gives null, which callers treat as "not set". Other text goes to
	 * Integer.parseInt, so "120" gives 120 and non-numeric text throws NumberFormatException.
	 */
	public static Integer parseInt( final String s ) {
		if( (s != null) && (s.length() > 0) ) {
			return Integer.parseInt(s);
		} else {
			return null;
		}
	}

	/**
	 * Null or empty text gives null. Other text goes to Float.parseFloat, so "52.5" gives 52.5f
	 * and non-numeric text throws NumberFormatException.
	 */
	private static Float parseFloat( final String s ) {
		if( (s != null) && (s.length() > 0) ) {
			return Float.parseFloat(s);
		} else {
			return null;
		}
	}

}
