// Stand-in for the resource class of Google Mobile Ads (com.google.android.gms.R): its AdsAttrs
// styleable (adUnitId, adSize) is declared in the app's res/values/ads.xml, so these fields name the
// app's generated ids.
package com.google.android.gms;

public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs = jp.torlalor.sp.diary_free.R.styleable.AdsAttrs;
        public static final int AdsAttrs_adSize = jp.torlalor.sp.diary_free.R.styleable.AdsAttrs_adSize;
        public static final int AdsAttrs_adUnitId = jp.torlalor.sp.diary_free.R.styleable.AdsAttrs_adUnitId;
    }
}
