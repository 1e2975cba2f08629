// Stand-in for the Facebook SDK core (com.facebook:facebook-core): the SDK's application context.
// The real SDK gets it from a content provider at start-up; the stand-in asks the running process
// for its Application.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return getApplicationContext() != null;
    }

    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    sApplicationContext = (Context) app;
                }
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return sApplicationContext;
    }
}
