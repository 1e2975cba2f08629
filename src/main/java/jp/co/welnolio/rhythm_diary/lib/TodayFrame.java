/*
 * An image view that draws an unfilled cyan rectangle, 3 px wide, over its image at edges the
 * caller sets through setPosition.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TodayFrame extends ImageView {
	/**
	 * Edges in the view's own pixel coordinates; they stay 0 until setPosition is called.
	 */
	private float mTop, mLeft, mRight, mBottom;
	
	public TodayFrame(Context context) {
		super(context);
	}
	public TodayFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TodayFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Only stores the edges and does not ask for a redraw, so the frame moves on the next draw.
	 */
	public void setPosition(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Drawing after super.onDraw puts the frame on top of the image; the paint is created
		// fresh on every draw.
		RectF rect = new RectF(mLeft, mTop, mRight, mBottom);
		Paint paint = new Paint();
		paint.setARGB(255, 0, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float)3.0);
		
		canvas.drawRect(rect, paint);
	}
	
	
}
