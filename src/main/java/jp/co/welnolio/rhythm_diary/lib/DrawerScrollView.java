package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DrawerScrollView extends ScrollView {

	private boolean mScrolling = false;

	public DrawerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Once a drag starts, parents are asked not to intercept until the finger lifts or the gesture is cancelled, so the
	 * enclosing view cannot take over the scroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    switch (ev.getAction()) {
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    	requestDisallowInterceptTouchEvent(false);
	    	mScrolling = false;
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	// The request is sent only on the first move of a drag.
	    	if (!mScrolling) {
		    	requestDisallowInterceptTouchEvent(true);
	    	}
	    	mScrolling = true;
	        break;
	    }
		return super.onTouchEvent(ev);
	}
}
