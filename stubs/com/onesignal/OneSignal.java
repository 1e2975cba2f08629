// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 5.x): keeps the app id and context it
// is initialised with; there is no push service.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static Context sContext;
    private static String sAppId;

    public static void initWithContext(Context context, String appId) {
        sContext = context.getApplicationContext();
        sAppId = appId;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
