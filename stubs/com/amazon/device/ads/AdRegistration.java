// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served): the app registration
// and its settings, kept for the bid requests.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration sInstance;
    private static String[] sMraidVersions = new String[0];
    private static MRAIDPolicy sMraidPolicy = MRAIDPolicy.AUTO_DETECT;
    private static boolean sUseGeoLocation;

    private final String mAppKey;
    private final Context mContext;

    private AdRegistration(String appKey, Context context) {
        mAppKey = appKey;
        mContext = context;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null || !sInstance.mAppKey.equals(appKey)) {
            sInstance = new AdRegistration(appKey, context);
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        sMraidVersions = versions == null ? new String[0] : versions.clone();
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        sMraidPolicy = policy;
    }

    public static void useGeoLocation(boolean use) {
        sUseGeoLocation = use;
    }
}
