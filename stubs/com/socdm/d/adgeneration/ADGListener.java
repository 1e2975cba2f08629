// Stand-in for AdGeneration (com.socdm.d.adgeneration, not served): the ad callbacks. A native
// (parts) response arrives through onReceiveAd(Object).
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object mediationNativeAd) {
    }

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    public void onClickAd() {
    }
}
