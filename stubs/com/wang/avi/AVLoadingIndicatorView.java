// Stand-in for AVLoadingIndicatorView (com.wang.avi:library, not served): a small busy indicator.
// show() makes it visible and spinning, hide() makes it gone.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mShown;
    private long mStartTime;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which styles itself from its XML attributes such as indicatorName and
     * indicatorColor, this stub reads none of them and always draws a white arc.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        mShown = getVisibility() == VISIBLE;
        mStartTime = System.currentTimeMillis();
    }

    public void show() {
        mShown = true;
        mStartTime = System.currentTimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        mShown = false;
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShown) {
            return;
        }
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float angle = ((System.currentTimeMillis() - mStartTime) % 1000L) * 360f / 1000f;
        canvas.drawArc(mOval, angle, 270f, false, mPaint);
        postInvalidateOnAnimation();
    }
}
