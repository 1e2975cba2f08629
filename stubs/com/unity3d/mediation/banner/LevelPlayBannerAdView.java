// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): the banner view. There is no ad
// network: loadAd reports onAdLoadFailed (no fill, code 509), unless a test called setTestFill(true);
// then it shows a plain "AD" placeholder of the banner size and reports onAdLoaded and onAdDisplayed.
// A tap on the placeholder reports onAdClicked.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {
    private static volatile boolean sTestFill = false;

    /** For tests only: whether the next loads fill (true) or report no fill (false, the default). */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private final Config mConfig;
    private LevelPlayBannerAdViewListener mListener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        mAdUnitId = adUnitId;
        mConfig = config;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        final boolean fill = sTestFill;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LevelPlayBannerAdViewListener listener = mListener;
                if (!fill) {
                    if (listener != null) {
                        listener.onAdLoadFailed(new LevelPlayAdError(mAdUnitId, LevelPlayAdError.ERROR_CODE_NO_FILL, "No fill"));
                    }
                    return;
                }
                showPlaceholder();
                if (listener != null) {
                    LevelPlayAdInfo info = new LevelPlayAdInfo(mAdUnitId);
                    listener.onAdLoaded(info);
                    listener.onAdDisplayed(info);
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        LevelPlayAdSize size = mConfig.getAdSize();
        TextView ad = new TextView(getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(new LevelPlayAdInfo(mAdUnitId));
                }
            }
        });
        addView(ad, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density), Gravity.CENTER));
    }

    public static class Config {
        private final LevelPlayAdSize mAdSize;

        private Config(LevelPlayAdSize adSize) {
            mAdSize = adSize;
        }

        public LevelPlayAdSize getAdSize() {
            return mAdSize;
        }

        public static class Builder {
            private LevelPlayAdSize mAdSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                mAdSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(mAdSize);
            }
        }
    }
}
