// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork mNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        mNetwork = network;
    }

    public DTBAdNetwork getAdNetwork() {
        return mNetwork;
    }
}
