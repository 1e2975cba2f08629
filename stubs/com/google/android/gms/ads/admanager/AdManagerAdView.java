// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the Ad Manager banner. It
// loads as BaseAdView does (no fill unless a test sets BaseAdView.setTestFill(true)).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    private AppEventListener mAppEventListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppEventListener(AppEventListener listener) {
        mAppEventListener = listener;
    }

    public AppEventListener getAppEventListener() {
        return mAppEventListener;
    }

    public void loadAd(AdManagerAdRequest request) {
        load();
    }
}
