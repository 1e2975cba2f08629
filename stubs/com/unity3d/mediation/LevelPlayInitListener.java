// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation).
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
