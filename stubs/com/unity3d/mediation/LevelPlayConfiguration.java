// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): the configuration init returns.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    private final String mAppKey;

    LevelPlayConfiguration(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
