/*
 * Sends each touch to a Handler as a message with what 0 and the touched view as obj. It returns
 * false so the view still handles the event.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CalSelectLisner implements View.OnTouchListener{
	private Handler mHandler;
	
	public CalSelectLisner(Handler h) {
		mHandler = h;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("TEST", "view : "+v+ " event : "+ event);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = v;
		mHandler.sendMessage(msg);
		return false;
	}
}
