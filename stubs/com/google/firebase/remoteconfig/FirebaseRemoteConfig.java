// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). There is no config
// server: the values are the defaults given to setDefaultsAsync, read from the app's XML resource
// (<defaultsMap><entry><key/><value/></entry></defaultsMap>) or from a map. fetchAndActivate fetches
// nothing and completes with false (no new values activated).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings;

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The settings are only kept, because nothing is fetched, whereas the SDK uses the minimum
     * fetch interval to throttle fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Task.forResult(null);
    }

    /**
     * The XML is parsed on the calling thread and the returned task is already complete, whereas
     * the SDK does this work in the background.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = mContext.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = (value == null ? "" : value) + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return Task.forException(e);
        } finally {
            parser.close();
        }
        synchronized (mDefaults) {
            mDefaults.clear();
            mDefaults.putAll(parsed);
        }
        return Task.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (mDefaults) {
            mDefaults.clear();
            for (Map.Entry<String, Object> e : defaults.entrySet()) {
                mDefaults.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return Task.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Task.forResult(false);
    }

    /**
     * Only the defaults are read, because there are no fetched or activated values, which the SDK
     * would return ahead of the defaults.
     */
    public String getString(String key) {
        synchronized (mDefaults) {
            String value = mDefaults.get(key);
            return value == null ? DEFAULT_VALUE_FOR_STRING : value;
        }
    }
}
