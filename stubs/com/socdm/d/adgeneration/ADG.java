// Stand-in for AdGeneration (com.socdm.d.adgeneration, not served): the ad view. There is no ad
// server: start() reports onFailedToReceiveAd(NO_AD) to the listener, unless a test called
// setTestFill(true); then it shows a plain "AD" placeholder of the frame size and reports
// onReceiveAd() (or, with setUsePartsResponse(true), hands an ADGNativeAd to onReceiveAd(Object)).
// stop() cancels the pending result. A tap on the placeholder or on a delegated native view reports
// onClickAd().
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.device.ads.DTBAdResponse;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

public class ADG extends FrameLayout {
    private static volatile boolean sTestFill = false;

    /** For tests only: whether the next loads fill (true) or report NO_AD (false, the default). */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    public enum AdFrameSize {
        SP(320, 50),
        LARGE(320, 100),
        RECT(300, 250),
        TABLET(728, 90),
        FREE(-1, -1);

        private int mWidth;
        private int mHeight;

        AdFrameSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public AdFrameSize setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mLocationId;
    private AdFrameSize mAdFrameSize = AdFrameSize.SP;
    private ADGListener mListener;
    private boolean mUsePartsResponse;
    private DTBAdResponse mAmznAdResponse;
    private int mRequest;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    public String getLocationId() {
        return mLocationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        mAdFrameSize = size;
    }

    public AdFrameSize getAdFrameSize() {
        return mAdFrameSize;
    }

    public void setAdListener(ADGListener listener) {
        mListener = listener;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        mUsePartsResponse = usePartsResponse;
    }

    public void addHeaderBiddingParamsWithAmznAdResponse(DTBAdResponse response) {
        mAmznAdResponse = response;
    }

    public void start() {
        final int request = ++mRequest;
        final boolean fill = sTestFill;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != mRequest) {
                    return;
                }
                ADGListener listener = mListener;
                if (!fill) {
                    if (listener != null) {
                        listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                    }
                } else if (mUsePartsResponse) {
                    if (listener != null) {
                        listener.onReceiveAd(new ADGNativeAd("AD", null));
                    }
                } else {
                    showPlaceholder();
                    if (listener != null) {
                        listener.onReceiveAd();
                    }
                }
            }
        });
    }

    public void stop() {
        mRequest++;
    }

    /** Shows a native ad's own layout inside this view. */
    public void addMediationNativeAdView(View view) {
        removeAllViews();
        addView(view);
    }

    /** Lets the ad handle taps on the native ad's layout. */
    public void delegateViewManagement(View view, ADGNativeAd nativeAd) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAd();
                }
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setTextColor(Color.BLACK);
        int width = mAdFrameSize.getWidth() > 0 ? (int) (mAdFrameSize.getWidth() * density) : LayoutParams.MATCH_PARENT;
        int height = mAdFrameSize.getHeight() > 0 ? (int) (mAdFrameSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
        delegateViewManagement(ad, null);
        addView(ad, new LayoutParams(width, height, Gravity.CENTER));
    }
}
