/*
 * Image view that takes its width from the parent's measure spec and sets its height to keep the
 * drawable's aspect ratio.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    public FitWidthImageView(Context context) {
        super(context);
    }
    public FitWidthImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public FitWidthImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1080 with a 200×100 drawable gives 1080*100/200 = 540. Multiplying
        // before dividing keeps integer precision. A drawable with a nonzero intrinsic width must
        // be set before measuring.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
