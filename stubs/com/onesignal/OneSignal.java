// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 5.x): keeps the app id and context it
// is initialised with and the user's tags; there is no push service.
package com.onesignal;

import android.content.Context;

import com.onesignal.user.IUserManager;

import java.util.HashMap;
import java.util.Map;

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

    private static final IUserManager sUser = new IUserManager() {
        private final Map<String, String> mTags = new HashMap<>();

        @Override
        public void addTags(Map<String, String> tags) {
            mTags.putAll(tags);
        }

        @Override
        public Map<String, String> getTags() {
            return new HashMap<>(mTags);
        }
    };

    public static IUserManager getUser() {
        return sUser;
    }
}
