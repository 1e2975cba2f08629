/*
 * Lets the user enter, change or delete a basal body temperature reading for one date. onCreate
 * builds a DecimalPicker limited to 33–43 with two decimals and wires the buttons. onResume then
 * fills the picker three times in turn: the last saved value from preferences, the stored record
 * for the shown day via refresh_data, and finally the intent extras that onPause wrote, so the
 * latest source wins. Saving checks the range, the date and future dates, writes "d" to the
 * original date before writing the new date, and remembers the value for the next visit. The date
 * and number dialogs report back through listeners that refresh the two display labels.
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

public class TaionEditActivity extends BaseActivity
{
	/**
	 * Preference key holding the last saved temperature; read by setParameter and written by
	 * save_data.
	 */
	private static final String PREF_KEY_LAST_TAION = "last_input_taion";
	private final static String EXTRAS_TAION = "taion";
	/**
	 * Extra key that carries date_target_original across a pause and resume, so an edit still
	 * knows which stored date it started from.
	 */
	private final static String EXTRAS_ORIGINAL = "original_date";
	/**
	 * Allowed temperature range and decimal count, shared by the inline picker, the picker dialog
	 * and the range error message.
	 */
	private final static float TAION_MIN = 33;
	private final static float TAION_MAX = 43;
	private final static int TAION_DECIMAL_DEPTH = 2;
    /**
     * Date of the stored record being edited. It is null for a new entry, and then save_data and
     * delete skip writing "d" to an earlier date.
     */
    private String date_target_original;
    private DecimalPicker taionSelect;
    private DateSelect date_select;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate because the findViewById calls below only work once the layout
        // has been inflated, and this class never inflates it itself.
        location = Location.TAION;
        inflateLayoutId = R.layout.taion_edit;
        super.onCreate(savedInstanceState);
        
       	final Button btnSave = (Button) findViewById(R.id.btn_taion_save);
       	final Button btnDelete = (Button) findViewById(R.id.btn_taion_delete);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        
        // The picker is built in code and added to com_picker. A maximum length of 5 fits a value
        // such as "36.50".
        taionSelect = new DecimalPicker(this, null, 1);
        taionSelect.setMaxLength(5);
        taionSelect.setSubject(R.string.taion_title_kisotaion);
        final LinearLayout comList = (LinearLayout)findViewById(R.id.com_picker);
        comList.addView(taionSelect);
        taionSelect.setDepth(TAION_DECIMAL_DEPTH);
        taionSelect.setRange(TAION_MIN, TAION_MAX, TAION_DECIMAL_DEPTH);
        
        setGoneAdBanner();
        findViewById(R.id.btn_select_date).setOnClickListener(this);
        findViewById(R.id.btn_select_taion).setOnClickListener(this);
      
        final DesignParam designParam = DesignParam.getInstance(this);
        
        
        final TextView labelDate = (TextView) findViewById(R.id.str_label_text_date);
        labelDate.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(labelDate, designParam.loadKinouLabelBackGround());

		final TextView labelStartValue = (TextView) findViewById(R.id.str_label_text_taion);
    	labelStartValue.setTextColor(designParam.loadKinouLabelTextColor());
		setBackgroundDrawable(labelStartValue, designParam.loadKinouLabelBackGround());
       
		final TextView labelUnitText = (TextView) findViewById(R.id.str_num_tag);
		labelUnitText.setTextColor(designParam.loadFrameBorderColor());
		
        setBackgroundDrawable(btnSave, designParam.loadButton());
        btnSave.setTextColor(designParam.loadButtonTextColor());
        setBackgroundDrawable(btnDelete, designParam.loadButton());
        btnDelete.setTextColor(designParam.loadButtonTextColor());
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setParameter();

        // Loads the stored reading for the shown day. This can clear the selected-date flag and
        // hide the delete button.
        refresh_data(getDateString(Calendar.DAY_OF_MONTH, DateString.QUERY));

        // Enter押下タイミングにEditTextのフォーカスが外れないようフォーカス追加設定
        taionSelect.getChildAt(1).setNextFocusRightId(R.id.btn_taion_save);
        taionSelect.getChildAt(1).setNextFocusDownId(R.id.btn_taion_save);
        
        // Extras written by onPause are applied after refresh_data, so a value restored after a
        // pause overrides the stored one. A float of 0 counts as absent, which cannot clash with a
        // real value because 0 lies outside 33–43.
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (null != extras.getString(EXTRAS_ORIGINAL)) {
				date_target_original = extras.getString(EXTRAS_ORIGINAL);
			}
			if (taionSelect != null){
				if (0 != extras.getFloat(EXTRAS_TAION)) {
					taionSelect.setCurrent(extras.getFloat(EXTRAS_TAION));
				}
			}
		}
        
        // Runs last so the labels show whichever value and date won above.
        updateDateTaionLayout();
    }

    private void setParameter()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 36.0 when no temperature has been saved yet.
        float val = pref.getFloat(PREF_KEY_LAST_TAION, 36.0f);
        taionSelect.setCurrent(val);
    }

    @Override
    protected void onPause()
    {
        // Commits the picker and date state before it is read into the extras below.
        setChanged();
        super.onPause();
        
        Intent intent = getIntent();
        Calendar cal = date_select.getCalendar();
        intent.putExtra("TARGET_YEAR", cal.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so March (2) is stored as TARGET_MONTH 3.
        intent.putExtra("TARGET_MONTH", cal.get(Calendar.MONTH) + 1);
        intent.putExtra("TARGET_DAY", cal.get(Calendar.DATE));
        intent.putExtra(EXTRAS_TAION, taionSelect.getCurrent());
        intent.putExtra(EXTRAS_ORIGINAL, date_target_original);
        setIntent(intent);
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if( id == R.id.btn_prev )
        {
            finish();
        }
        else if( id == R.id.btn_taion_save )
        {
            // setChanged runs first so save_data and delete read committed picker and date values.
            setChanged();
            save_data();
        }
        else if( id == R.id.btn_taion_delete )
        {
            setChanged();
            delete();
        }
        else if( id == R.id.btn_select_date )
        {
        	showDatePickerDialog();
        }
        else if( id == R.id.btn_select_taion )
        {
        	showTaionPickerDialog();
        }
        else
        {
            // Any other view goes to the base handler, and then this screen closes.
            super.onClick(v);
            finish();
        }
    }

    private void setChanged()
    {
        taionSelect.enableMessage();
        date_select.stay();
        taionSelect.clearFocus();
    }

    @Override
    protected void onStart()
    {
        // onStart runs before onResume, so this choice uses the selected-date flag as it stands
        // before refresh_data can clear it.
        if( isSelectedDate() )
        {
            addAddress(getString(R.string.page_TaionEditActivity_edit));
        }
        else
        {
            addAddress(getString(R.string.page_TaionEditActivity_regist));
        }
        super.onStart();
    }

    /**
     * Reads the record for date_target. With no record, or an empty temperature string, the screen
     * switches to new-entry mode: the delete button is hidden and the save row's parent shrinks to
     * wrap its content. date_select is created only once, so a date the user picked survives later
     * calls.
     */
    public void refresh_data(String date_target)
    {
    	setActionBarTitle(getString(R.string.taion_title_kisotaion),null);
        DataCalender dataCalender = new DataCalender();
        DbHelper helper = new DbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        DbCalenderManager manager = new DbCalenderManager(db);
        dataCalender = manager.getData(date_target);

        manager.close();
        if( dataCalender == null || dataCalender.str_taion.length() <= 0 )
        {
            setSelectedDate(false);
        }

        if(isSelectedDate())
        {
            date_target_original = date_target;
        }
        else
        {
            findViewById(R.id.btn_taion_delete).setVisibility(View.GONE);
            final ViewGroup v = (ViewGroup)findViewById(R.id.btn_taion_save).getParent();
            final ViewGroup.LayoutParams p = v.getLayoutParams();
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(p);
        }

        if(dataCalender != null && dataCalender.str_taion.length() > 0)
        {
            // The stored string is parsed straight into the picker; only non-empty strings get
            // here.
            taionSelect.setCurrent(Float.parseFloat(dataCalender.str_taion));
        }

        if(date_select == null )
        {
            date_select = new DateSelect(this, getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Validation runs in a fixed order: picker range, date error, future date, then a numeric
     * parse. Only if all four pass does anything reach the database.
     */
    private void save_data()
    {
        if( taionSelect.hasError() )
        {
            DialogManager.create(
                this,
                R.string.taion_title_kisotaion,
                getString(R.string.error_input_change_nosubject,
                    taionSelect.getStart() + getString(R.string.com_tani_taion),
                    taionSelect.getEnd() + getString(R.string.com_tani_taion))
            ).show();
            // Clears the flag after showing the message, so the next save attempt checks again.
            taionSelect.setError(false);
            return;
        }

        if( date_select.getErrorMessage() != null )
        {
            DialogManager.create(this, R.string.taion_title_kisotaion, date_select.getErrorMessage()).show();
            return;
        }
        
        if(date_select.isFuture()){
            DialogManager.create(this, R.string.taion_title_kisotaion, getString(R.string.error_future_message, getString(R.string.taion_title_kisotaion))).show();
            return;
        }

        DataCalender dataCalender = new DataCalender();
        dataCalender.str_taion = taionSelect.getCurrentString();
        
        // Rejects a picker string that is not a number, for example one that is blank or only
        // partly typed, using the same range message. The OK button only closes the dialog.
        try{
        	Float.parseFloat(dataCalender.str_taion);
        }
        catch(Exception e){
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        	dialog.setTitle(getString(R.string.taion_title_kisotaion));
        	dialog.setNeutralButton(getString(R.string.com_ok), new DialogInterface.OnClickListener(){
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			return;
        		}
        	});
        	dialog.setMessage(getString(R.string.error_input_change_nosubject,
        		taionSelect.getStart() + getString(R.string.com_tani_taion),
        		taionSelect.getEnd() + getString(R.string.com_tani_taion)));
        	// ダイアログ表示
        	dialog.create().show();
        	return;
        }
        DbHelper helper = new DbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        DbCalenderManager manager = new DbCalenderManager(db);
        // When an existing reading is edited, its old date is overwritten with "d" first, the same
        // write delete() uses. If the date was moved, only the new date keeps a value. If it was
        // not moved, both writes hit the same date and the new value comes last.
        if(date_target_original != null){
            DataCalender dataCalenderBase = new DataCalender();
            dataCalenderBase.date_target = date_target_original;
            dataCalenderBase.str_taion = "d";
            manager.set_data(dataCalenderBase);
        }

        dataCalender.date_target = date_select.getDate();
        manager.set_data(dataCalender);
        manager.close();
        
        // Toast
        Toast.makeText(this, R.string.com_saved, Toast.LENGTH_SHORT).show();
        
        setResult(RESULT_OK);
        
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor e = pref.edit();
        // commit() writes synchronously before finish(), so the next visit's setParameter sees
        // this value.
        e.putFloat(PREF_KEY_LAST_TAION, taionSelect.getCurrent());
        e.commit();
        
        finish();
    }

    /**
     * For a new entry (date_target_original null) nothing is written and no toast appears; the
     * screen just closes.
     */
    private void delete(){
        DbHelper helper = new DbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        DbCalenderManager manager = new DbCalenderManager(db);
        if(date_target_original != null){
            DataCalender dataCalender = new DataCalender();
            dataCalender.date_target = date_target_original;
            dataCalender.str_taion = "d";
            manager.set_data(dataCalender);
            
            // Toast
            Toast.makeText(this, R.string.com_deleted, Toast.LENGTH_SHORT).show();
        }
        
        manager.close();
        finish();
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener(){
    	@Override
    	public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    		// monthOfYear is 0-based while setDate takes 1-based months, so picking June (5)
    		// becomes 6.
    		date_select.setDate(year, monthOfYear+1, dayOfMonth);    	    
    		updateDateTaionLayout();
		}
	};
	
	protected void showDatePickerDialog(){
		int year, month, day;
		// With no date_select yet, the dialog's start date comes from the activity date. getDate
		// returns a 1-based month, which is why it is shifted down.
		if (date_select == null) {
			year = getDate(Calendar.YEAR);
			month = getDate(Calendar.MONTH) - 1; // DatePickerDialog の MONTHは 0 から始まる
			day = getDate(Calendar.DAY_OF_MONTH);			
		}
		else
		{
			Calendar calendar = date_select.getCalendar();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is already 0-based, as the dialog expects, so no shift is needed
			// here.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		jp.co.welnolio.rhythm_diary.lib.DatePickerDialog dialog = jp.co.welnolio.rhythm_diary.lib.DatePickerDialog.newInstance(mDateSetListener, 
				year, month, day, false);
		// Narrows the selectable years to within 1970–2100, or tighter if the dialog's own limits
		// are tighter.
		dialog.setYearRange(Math.max(1970, dialog.getMinYear()), Math.min(2100, dialog.getMaxYear()));
		
		dialog.show(getSupportFragmentManager(), "datePickerDialog");		
	}
	
	private DecimalPickerDialog.OnNumberSetListener mNumberSetListener = 
			new DecimalPickerDialog.OnNumberSetListener(){
    	@Override
    	public void onNumberSet(DecimalPickerDialog view, float number) {
    		taionSelect.setCurrent(number);
    		updateDateTaionLayout();
    	}
    	
	};
	
	/**
	 * The dialog gets the same range and the picker's current formatted value; its result comes
	 * back through mNumberSetListener.
	 */
	protected void showTaionPickerDialog(){		
		DecimalPickerDialog dialog = DecimalPickerDialog.newInstance(mNumberSetListener);
		dialog.setRange(TAION_MIN, TAION_MAX, TAION_DECIMAL_DEPTH);
		dialog.setValue(taionSelect.formatNumber());
		dialog.setTitle(getString(R.string.label_text_taion));
		dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
	}
    
    /**
     * Keeps both display labels in step with date_select and taionSelect. It must run after
     * date_select exists, which refresh_data guarantees before onResume calls it.
     */
    private void updateDateTaionLayout(){
		TextView tv = (TextView) findViewById(R.id.text_select_date);
		tv.setText(getDateTitleString(this, date_select.getCalendar(), Calendar.DAY_OF_MONTH, 0));
		tv = (TextView) findViewById(R.id.text_select_number);
		tv.setText(taionSelect.formatNumber());
    }
}
