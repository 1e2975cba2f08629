/*
 * Lists the stored Seiri entries as a stack of rows under a placeholder row for registering a new
 * one. reDraw clears the container and has setListData reload list_data from the database. It then
 * turns each entry into a row through the adapter, tags every clickable part with the row's
 * position, and picks border drawables by position and device type. A click on a part reads the
 * tag back, fetches the matching entry from the adapter and opens an edit or detail screen for its
 * dates.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.SeiriAdapter;

public class SeiriListFragment extends BaseFragment  {

	private int seiriListCntOne = 2;
	
	/**
	 * Opened afresh by each setListData call and closed at its end, so it is only usable inside
	 * that method.
	 */
	private DbCalenderManager calenderM;
	private SeiriAdapter adapter;
	
	/**
	 * Passed to the adapter: position 0 is always the placeholder row and the rest are database
	 * rows, so a row's position is also its index here.
	 */
	private ArrayList<DataCalender> list_data;
	private LinearLayout seiriList;
	private LinearLayout bottom;

	/**
	 * Set by onStart and cleared by every onResume, so onResume can tell a resume that follows
	 * onStart from one that follows only a pause.
	 */
	private boolean mOnStart = false;
	
	@Override
	public void reDraw() {
		super.reDraw();
		
		String str_combination = getString(R.string.seiri_manege);
		getBase().setActionBarTitle(str_combination, null);
	    
    	// All clear
		seiriList = (LinearLayout) getView().findViewById(R.id.view_main);
    	// Removing the old rows first keeps a repeated reDraw from stacking duplicate rows.
    	seiriList.removeAllViews();
    	
        setListData();
        adapter = new SeiriAdapter(getBase().getApplicationContext(), R.layout.list_seiri_row, list_data);
        for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getViewForList(i, null, null);
			// The row id equals its position; the check below uses it to always keep the
			// placeholder row at position 0.
			v.setId(i);
			// On tablets the row swaps its normal title for the tablet title, but only when the
			// normal title view exists.
			if(BaseActivity.isTablet(getActivity()))
			{
				View view = v.findViewById(R.id.seiri_item_title);
				if(view!=null){
					view.setVisibility(View.GONE);
					v.findViewById(R.id.seiri_item_title_tablet).setVisibility(View.VISIBLE);
				}
			}
			View view = null;
			// Each clickable part gets the shared listener and the position as its tag; the tag is
			// set before the filter below, so it still matches the adapter index even when earlier
			// rows are left out.
			int[] resIds = { R.id.str_tap_to_regist,  R.id.seiri_start_area, R.id.seiri_end_area, R.id.btn_detail };
			for (int resId : resIds) {
				view = v.findViewById(resId);
				if (view == null) continue;
				view.setOnClickListener(mListItemClickListener);
				view.setTag(i);
			}
    		if(v.getId() == 0){
    			seiriList.addView(v);
    		}
    		else{
    			// Database rows are shown only when their view has a str_message child, so rows
    			// built without it are dropped.
    			if(v.findViewById(R.id.str_message) != null){
    				seiriList.addView(v);
    			}
    		}
		}
        
        // Change the background for all listViews.
        DesignParam designParam = DesignParam.getInstance(getView().getContext());
        // Exactly one row means only the placeholder is shown, so it gets the single-button frame
        // on its own.
        if (seiriList.getChildCount() == 1) {
        	FrameLayout front = (FrameLayout)seiriList.getChildAt(0).findViewById(R.id.str_tap_to_regist);
        	setBackgroundDrawable(front, designParam.loadFrameBorderOneButton());
        } else {
        	boolean isTablet = BaseActivity.isTablet(getActivity());
        	for (int i = 0; i < seiriList.getChildCount(); i ++){
        		View objView = seiriList.getChildAt(i);
        		ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams)objView.getLayoutParams();
        		// On phones the first row takes the top frame and the others stack below it; on
        		// tablets every row is framed on its own, so the first uses the one-button frame
        		// too.
        		if(i==0){
        			View dateView = objView.findViewById(R.id.str_tap_to_regist);
        			if(isTablet)
        				setBackgroundDrawable(dateView, designParam.loadFrameBorderOneButton());
        			else
        				setBackgroundDrawable(dateView, designParam.loadFrameBorderTopButton());
        		}
        		else{
        			if(isTablet){
        				setBackgroundDrawable(objView.findViewById(R.id.seiri_item_area), designParam.loadFrameBorderOneButton());
        			}
        			else{
        				if(i == seiriList.getChildCount() - 1){
        					setBackgroundDrawable(objView, designParam.loadFrameBorderBottom());
        	    			// A top margin of -2 pulls each phone row up over the row above so
        	    			// their borders overlap; e.g. with rows 0 to 3, rows 1 and 2 get the
        	    			// plain frame and row 3 the bottom frame, all with this margin.
        	    			lParam.setMargins(lParam.leftMargin, -2, lParam.rightMargin, lParam.bottomMargin);
        				}
        				else{
        					setBackgroundDrawable(objView, designParam.loadFrameBorder());
                			lParam.setMargins(lParam.leftMargin, -2, lParam.rightMargin, lParam.bottomMargin);
        				}
        			}
        		}
        	}
        }

		// Style the explanation text.
		TextView exp = (TextView)getView().findViewById(R.id.str_explanation);
        setBackgroundDrawable(exp, designParam.loadFrameBorderOne());
        exp.setTextColor(designParam.loadInputTextColor());
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.seiri_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		mOnStart = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After onStart the redraw is skipped here; it runs only when the fragment resumes without
		// a preceding onStart.
		if (!mOnStart) {
			reDraw();
		}
		mOnStart = false;
	}

	/**
	 * Rebuilds list_data from the database: the placeholder first, then every entry whose
	 * str_seiri_date is not empty, newest date_target first.
	 */
	private void setListData() {
    	Context context = getBase().getApplicationContext();
		DbHelper helper = new DbHelper(context);
		calenderM = new DbCalenderManager(helper.getWritableDatabase());

		// Add the "tap to register" row.
		DataCalender tapToRgst = new DataCalender();
		String str_tap = getString(R.string.com_tap);
	    tapToRgst.str_taion = str_tap;
		// Clearing the existing list keeps a reload from appending to the previous rows.
		if (list_data == null) {
			list_data = new ArrayList<DataCalender>();
		} else {
			list_data.clear();
		}
		list_data.add(tapToRgst);

    	// Create a list
    	String where = "str_seiri_date<>''";
    	String str_order = "date_target DESC";
		String str_chara = getString(R.string.com_tani_taion);
		ArrayList<DataCalender> calender_data = calenderM.getList(where, str_order, null, str_chara);
		list_data.addAll(calender_data);
		
		calenderM.close();
    }
    
	@Override
	public void onClick(View v) {
		// Any view id other than the day button just closes the host activity.
		switch (v.getId()) {
		case R.id.btn_day_seiri:
			startActivity(new Intent(getBase().getApplicationContext(), SeiriMainActivity.class));
			getBase().finish();
			break;
		default:
			getBase().finish();
			break;
		}
	}
	
	private Intent getSeiriEditIntent(int year, int month, int day, boolean isStart) {
		Intent intent = null;
		if (isStart) {
			intent = new Intent(getBase(), SeiriEditActivity.class);
		} else {
			intent = new Intent(getBase(), SeiriEndEditActivity.class);
		}
		intent.putExtra("TARGET_YEAR", year);
		intent.putExtra("TARGET_MONTH", month);
		intent.putExtra("TARGET_DAY", day);
		// The base activity adds the caller to the intent and returns the one to use, so the
		// result replaces intent.
		intent = getBase().setCaller(intent);
		return intent;
	}
	
	private void onClick_tapToRegist(View v) {
		// The placeholder row carries no date, so the start editor gets its year, month and day
		// from getDate, and TARGET_SELECTED is false.
		Intent intent = getSeiriEditIntent(getDate(Calendar.YEAR), getDate(Calendar.MONTH), getDate(Calendar.DAY_OF_MONTH), true);
		intent.putExtra("TARGET_SELECTED", false);
		startActivityForResult(intent, 0);
	}

	private void onClick_seiriStart(View v) {
		// The tag is the position set in reDraw, which indexes the adapter; e.g. a tap on the
		// second database row carries tag 2, since position 0 is the placeholder.
		Integer idx = (Integer)v.getTag();
		DataCalender calData = (DataCalender)adapter.getItem(idx);
		
		Intent intent = getSeiriEditIntent(calData.getYear(), calData.getMonth(), calData.getDay(), true);
		startActivityForResult(intent, 0);
	}
	
	private void onClick_seiriEnd(View v) {
		Integer idx = (Integer)v.getTag();
		DataCalender calData = (DataCalender)adapter.getItem(idx);
		
		// Use the end date if set, otherwise the start date
		int iYear = 0;
		int iMonth = 0;
		int iDay = 0;
		if (!calData.str_seiri_end_date.isEmpty()) {
			iYear = calData.getYearSeiriEnd();
			iMonth = calData.getMonthSeiriEnd();
			iDay = calData.getDaySeiriEnd();
		} else {
			iYear = calData.getYear();
			iMonth = calData.getMonth();
			iDay = calData.getDay();
		}
		Intent intent = getSeiriEditIntent(iYear, iMonth, iDay, false);
		// original_date lets the end editor find the entry even when the date it shows is the end
		// date rather than the entry's own date.
		intent.putExtra("original_date", calData.date_target);
		
		startActivityForResult(intent, 0);
	}

	private void onClick_detail(View v) {
		Integer idx = (Integer)v.getTag();
		DataCalender calData = (DataCalender)adapter.getItem(idx);
		
		Intent intent = new Intent(getBase(), SeiriListDetailActivity.class);
		intent.putExtra("date_target_id", calData.date_target);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Dispatches by the id of the clicked part; ids not listed are ignored, and each handler reads
	 * the row position from the view tag.
	 */
	private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.str_tap_to_regist:	onClick_tapToRegist(v);	break;
			case R.id.seiri_start_area:		onClick_seiriStart	(v);	break;
			case R.id.seiri_end_area:		onClick_seiriEnd	(v);	break;
			case R.id.btn_detail:			onClick_detail		(v);	break;
			}
		}
	};
}
