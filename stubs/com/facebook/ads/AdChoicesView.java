// Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the small "AdChoices" mark placed on
// a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(8);
    }
}
