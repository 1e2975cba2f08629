// Stand-in for the Five ad SDK (com.five_corp.ad, not served): loads banner ads for a slot. There is
// no ad server: loadBannerAd reports onError(NO_FILL), unless a test called setTestFill(true); then it
// hands a FiveAdCustomLayout of the asked width to onLoad.
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {
    private static volatile boolean sTestFill = false;

    /** For tests only: whether the next loads fill (true) or report NO_FILL (false, the default). */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    public interface LoadBannerAdCallback {
        void onLoad(FiveAdCustomLayout ad);

        void onError(FiveAdErrorCode errorCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final FiveAdConfig mConfig;

    private AdLoader(Context context, FiveAdConfig config) {
        mContext = context;
        mConfig = config;
    }

    /** Returns null when the config has no app id. */
    public static AdLoader forConfig(Context context, FiveAdConfig config) {
        if (context == null || config == null || config.appId == null || config.appId.isEmpty()) {
            return null;
        }
        return new AdLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context, config);
    }

    public void loadBannerAd(final AdSlotConfig slotConfig, final int width, final LoadBannerAdCallback callback) {
        final boolean fill = sTestFill;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (slotConfig == null || slotConfig.slotId == null || slotConfig.slotId.isEmpty()) {
                    callback.onError(FiveAdErrorCode.BAD_SLOT_ID);
                } else if (fill) {
                    callback.onLoad(new FiveAdCustomLayout(mContext, slotConfig.slotId, width));
                } else {
                    callback.onError(FiveAdErrorCode.NO_FILL);
                }
            }
        });
    }
}
