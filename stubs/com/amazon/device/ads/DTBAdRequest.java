// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served): a bid request. There is
// no bidder: loadAd reports onFailure(NO_FILL), unless a test called setTestFill(true); then it reports
// onSuccess with a bid for the first size. stop() cancels a pending result. The auto-refresh period is
// kept, but the stand-in does not repeat the request by itself.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private static volatile boolean sTestFill = false;

    /** For tests only: whether the next bids win (true) or report NO_FILL (false, the default). */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final DTBAdNetworkInfo mNetworkInfo;
    private DTBAdSize[] mSizes = new DTBAdSize[0];
    private int mAutoRefreshSeconds;
    private int mRequest;

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        mContext = context;
        mNetworkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        mSizes = sizes == null ? new DTBAdSize[0] : sizes.clone();
    }

    public void setAutoRefresh(int seconds) {
        mAutoRefreshSeconds = seconds;
    }

    public void loadAd(final DTBAdCallback callback) {
        final int request = ++mRequest;
        final boolean fill = sTestFill && mSizes.length > 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != mRequest || callback == null) {
                    return;
                }
                if (fill) {
                    callback.onSuccess(new DTBAdResponse(mSizes[0]));
                } else {
                    callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for the requested slot"));
                }
            }
        });
    }

    public void stop() {
        mRequest++;
    }
}
