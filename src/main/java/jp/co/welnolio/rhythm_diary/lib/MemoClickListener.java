/*
 * Click handler for a day's memo views: it opens MemoViewActivity with the stored year, month and
 * day. It adds the clicked view's id as ID_MEMO unless that id equals ADD_NEW_COLUMN_LINE, in
 * which case no memo id is sent.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import jp.torlalor.sp.diary_free.MemoViewActivity;

public class MemoClickListener implements View.OnClickListener
{
	public final static int ADD_NEW_COLUMN_LINE = Integer.MIN_VALUE;
	
	private Context from;
	private int year;
	private int month;
	private int day;
	
	public MemoClickListener( Context from, int year, int month, int day )
	{
		this.from = from;
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	@Override
	public void onClick( View view )
	{
		long id = view.getId();
		if( id == ADD_NEW_COLUMN_LINE ){ editMemo( null ); }
		else{ editMemo( id ); }
	}
	
	private void editMemo( Long resId )
	{
		Intent i = new Intent( from, MemoViewActivity.class );
		
		i.putExtra( "TARGET_YEAR", year );
		i.putExtra( "TARGET_MONTH", month );
		i.putExtra( "TARGET_DAY", day );
		
		if( resId != null ){
			i.putExtra( "ID_MEMO", (long)resId );
		}
		// from must be a BaseActivity, or this cast throws ClassCastException.
		i = ( (BaseActivity)from ).setCaller( i );
		from.startActivity( i );
	}
}
