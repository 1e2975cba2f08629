// Stand-in for the advertising id client (com.google.android.gms:play-services-ads-identifier): the
// id is a random UUID made on the first call and kept in the app's "AdvertisingIdClient"
// preferences; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "AdvertisingIdClient";
    private static final String KEY_ID = "adid";

    /**
     * Works on any thread and gives an id for this app alone, whereas the real client throws
     * IllegalStateException on the main thread and returns the device-wide id.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, false);
        }
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }
}
