// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): the init request.
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    private final String mAppKey;

    private LevelPlayInitRequest(String appKey) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public static class Builder {
        private final String mAppKey;

        public Builder(String appKey) {
            mAppKey = appKey;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(mAppKey);
        }
    }
}
