// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the banner view that
// AdManagerAdView and PublisherAdView share. There is no ad server: a load reports "no fill"
// (LoadAdError code 3) to the listener, unless a test called setTestFill(true); then the view shows a
// plain "AD" placeholder of the banner's size and reports onAdLoaded. A tap on the placeholder reports
// onAdClicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private static volatile boolean sTestFill = false;

    /** For tests only: whether the next loads fill (true) or report no fill (false, the default). */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdSize[] mAdSizes;
    private AdListener mAdListener;
    private int mLoadCount;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            android.content.res.TypedArray array = context.getResources().obtainAttributes(attrs,
                    com.google.android.gms.R.styleable.AdsAttrs);
            mAdUnitId = array.getString(com.google.android.gms.R.styleable.AdsAttrs_adUnitId);
            AdSize size = AdSize.fromAttribute(array.getString(com.google.android.gms.R.styleable.AdsAttrs_adSize));
            mAdSizes = size == null ? null : new AdSize[]{size};
            array.recycle();
        }
    }

    /**
     * The id can be replaced at any time here, whereas the SDK throws IllegalStateException if it
     * is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes == null || adSizes.length < 1) {
            throw new IllegalArgumentException("The supported ad sizes must contain at least one valid ad size.");
        }
        mAdSizes = adSizes.clone();
    }

    public AdSize getAdSize() {
        return mAdSizes == null ? null : mAdSizes[0];
    }

    public AdSize[] getAdSizes() {
        return mAdSizes;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    protected void load() {
        if (mAdUnitId == null || mAdSizes == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final int load = ++mLoadCount;
        final boolean fill = sTestFill;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (load != mLoadCount) {
                    return;
                }
                AdListener listener = mAdListener;
                if (fill) {
                    showPlaceholder();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.",
                            "com.google.android.gms.ads"));
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        AdSize size = getAdSize();
        TextView ad = new TextView(getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        // Only onAdClicked is reported here, whereas the SDK also calls onAdOpened when a tap
        // opens the ad and onAdClosed when the user returns.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
            }
        });
        addView(ad, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density),
                Gravity.CENTER));
    }

    public void destroy() {
        mLoadCount++;
        removeAllViews();
    }
}
