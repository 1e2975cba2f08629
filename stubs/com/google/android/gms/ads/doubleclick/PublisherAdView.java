// Stand-in for Google Mobile Ads 19.x (com.google.android.gms:play-services-ads): the DFP banner. From
// XML it reads the adUnitId and adSize attributes of the AdsAttrs styleable. It loads as BaseAdView
// does (no fill unless a test sets BaseAdView.setTestFill(true)).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
