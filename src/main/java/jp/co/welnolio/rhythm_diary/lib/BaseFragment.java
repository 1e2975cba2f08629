/*
 * Base for fragments that each show one date. The date is a Calendar read once from the arguments
 * under ARGUMENT_CALENDAR and cached in mTargetCal. Date math, formatting and the today and future
 * checks are passed on to helpers on the hosting BaseActivity. Lifecycle hooks apply the skin once
 * the activity exists, and they ask the activity to redraw on every start and every pager move.
 * Skin helpers find views by id under a given root and apply colors or drawables taken from
 * DesignParam.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public abstract class BaseFragment extends AnalyticsTrackerFragment implements View.OnClickListener {
	public static final String ARGUMENT_CALENDAR = "arg_calendar";

	public Calendar mTargetCal = null;

	public void updateTitle() {
	}
	
	@Override
	public void onClick(View view) {
	}

	/**
	 * onSkinUpdate runs here, after the activity is attached, so subclasses can reach views and
	 * DesignParam; the boolean from isAdClear is not used in this method.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onSkinUpdate();
		isAdClear();
	}

	@Override
	public void onStart() {
		super.onStart();
		reDraw();
	}

	protected BaseActivity getBase() {
		return (BaseActivity)(getActivity());
	}

	/**
	 * The arguments must contain ARGUMENT_CALENDAR. After the first call the same cached object is
	 * returned, so changes made by changeDate are seen by every later call.
	 */
	private Calendar getTargetCalendar(){
		if(mTargetCal == null){
			mTargetCal = (Calendar)getArguments().getSerializable(ARGUMENT_CALENDAR);
		}
		return mTargetCal;
	}

	/**
	 * その月の最終日の取得
	 * @return
	 */
	public int getLastDate(){
		return BaseActivity.getLastDate(getTargetCalendar());
	}

	/**
	 * その月の初日曜日の値の取得
	 * @return
	 */
	public int getStartWeekDay(){
		return BaseActivity.getStartWeekDay(getTargetCalendar());
	}

	public String getDateTitleString(int format){
		return BaseActivity.getDateTitleString(getBase(), getTargetCalendar(), format, 0);
	}

	public String getDateTitleString(int format, int typeId){
		return BaseActivity.getDateTitleString(getBase(), getTargetCalendar(), format, typeId);
	}

	public String getDateString(int format){
		return BaseActivity.getDateString(getBase(), getTargetCalendar(), format);
	}

	public Calendar getDateClone(){
		return (Calendar)getTargetCalendar().clone();
	}

	/**
	 * Calendar.MONTH counts from zero, so it is shifted to 1–12: for a March date the calendar
	 * gives 2 and this returns 3. Other fields are returned as they are.
	 */
	public int getDate(int calendarId){
		int value = getTargetCalendar().get(calendarId);

		if(calendarId == Calendar.MONTH)
			value++;

		return value;
	}

	protected boolean isToday(){
		return getBase().isToday(getTargetCalendar());
	}

	public boolean isFuture(){
		return getBase().isFuture(getTargetCalendar());
	}

	/**
	 * Changes the cached calendar in place; for example, Calendar.DAY_OF_MONTH with -1 moves back
	 * one day. The same object is then passed to the activity's setInitialDate with true.
	 */
	public void changeDate(int offSet, int value){
		Calendar target = getTargetCalendar();
		target.add(offSet, value);
		getBase().setInitialDate(target, true);
	}

	// Pager操作時用
	public void pagerNext(){
		reDraw();
	}

	public void pagerPrev(){
		reDraw();
	}

	public void reDraw(){
		getBase().reDraw();
	}
	// Skin 変更処理・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・..

	public void onSkinUpdate(){
	}

	/**
	 * Fragmentに対するテキストカラーセット
	 * @param color
	 * @param v
	 * @param ids
	 */
	protected void setSkinTextColor(final int color, final View v, final int... ids){
		for(int id : ids){
			View target = v.findViewById(id);
			if(target instanceof TextView)
				((TextView)target).setTextColor(color);
		}
	}

	protected void setSkinKinouLabel(final View v, final int... ids){
		DesignParam designParam = DesignParam.getInstance(getActivity());
		int color = designParam.loadKinouLabelTextColor();
		for(int id : ids){
			// Each id is cast straight to TextView. The label background is loaded again on each
			// pass, so every view gets its own drawable.
			TextView view = (TextView)v.findViewById(id);
			view.setTextColor(color);
			setBackgroundDrawable(view, designParam.loadKinouLabelBackGround());
		}
	}

	protected void setSkinFrameBorderOne(final View v, final int... ids){
		Drawable bg = DesignParam.getInstance(getActivity()).loadFrameBorderOne();
		setSkinBackground(bg, v, ids);
	}

	protected void setSkinPopupButton(final View v, final int... ids){
		Drawable bg = DesignParam.getInstance(getActivity()).loadPopupButton();
		setSkinBackground(bg, v, ids);
	}

	/**
	 * checkbox用 select/none
	 * @param v
	 * @param ids
	 */
	protected void setSkinCheckBox(final View v, final int... ids){
		Drawable bg = DesignParam.getInstance(getActivity()).loadCheckboxImage();
		setSkinBackground(bg, v, ids);
	}

	protected void setSkinBackground(final Drawable d, final View v, final int... ids){
		for(int id : ids){
			// newDrawable from the constant state gives each view a separate Drawable instance
			// instead of sharing d among them.
			setBackgroundDrawable(v.findViewById(id), d.getConstantState().newDrawable());
		}
	}

	protected void setSkinImageDrawable(final Drawable d, final View v, final int... ids){
		for(int id : ids){
			View target = v.findViewById(id);
			if(target instanceof ImageView)
				((ImageView)target).setImageDrawable(d);
		}
	}

	/**
	 * Does nothing when findViewById returned null or no drawable was loaded.
	 */
	protected void setBackgroundDrawable(final View v, final Drawable d){
		if(v != null && d != null){
			setBackground(v, d);
		}
	}

	private void setBackground(View v, Drawable d){
		v.setBackground(d);
	}

	// end skin.

	// Dialog表示・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・..
	protected void showAlert(int setId){
		// setId is a string resource shown as the message, under an error title, with one OK
		// button and no click handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(getBase());
		builder.setTitle(R.string.setting_error_title);
		builder.setMessage(setId);
		builder.setPositiveButton(R.string.com_ok, null);
		builder.create().show();
	}

	//広告非表示処理・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・..
	protected boolean isAdClear(){
		// Ads count as cleared if any one check holds, tried in order: in-app purchase status
		// PAIED, the static monthly subscription flag, or PayIcon reporting that an icon purchase
		// clears ads.
		if(getBase().getIabStatusAd() == BaseActivity.IabStatus.PAIED) return true; // 通常Inapp

		if(BaseActivity.sIsMonthlyAmount) return true; // 月額加入
		if(PayIcon.isNeedClearAd()) return true; // アイコン購入による非表示

		return false;

	}
}
