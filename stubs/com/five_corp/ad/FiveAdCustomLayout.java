// Stand-in for the Five ad SDK (com.five_corp.ad, not served): a loaded banner. loadAdAsync shows a
// plain "AD" placeholder as wide as asked (16:9).
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FiveAdCustomLayout extends FrameLayout {
    private final String mSlotId;
    private final int mWidth;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        mSlotId = slotId;
        mWidth = width;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public void loadAdAsync() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        int width = mWidth > 0 ? mWidth : LayoutParams.MATCH_PARENT;
        int height = mWidth > 0 ? mWidth * 9 / 16 : LayoutParams.WRAP_CONTENT;
        addView(ad, new LayoutParams(width, height, Gravity.CENTER));
    }
}
