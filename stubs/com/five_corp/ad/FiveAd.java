// Stand-in for the Five ad SDK (com.five_corp.ad, not served): one-time initialisation.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig sConfig;

    public static synchronized boolean isInitialized() {
        return sConfig != null;
    }

    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (sConfig == null) {
            sConfig = config;
        }
    }
}
