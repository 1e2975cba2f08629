// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): init succeeds for a non-empty
// app key (reported on the main thread) and fails otherwise; no ad network is contacted.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LevelPlay {
    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
                    listener.onInitFailed(new LevelPlayInitError(2020, "Missing app key"));
                } else {
                    listener.onInitSuccess(new LevelPlayConfiguration(request.getAppKey()));
                }
            }
        });
    }
}
