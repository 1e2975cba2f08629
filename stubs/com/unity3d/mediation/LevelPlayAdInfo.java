// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): the ad a callback is about.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String mAdUnitId;

    public LevelPlayAdInfo(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
