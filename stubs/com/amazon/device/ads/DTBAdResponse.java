// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served): a winning bid for a slot.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize mSize;

    DTBAdResponse(DTBAdSize size) {
        mSize = size;
    }

    public DTBAdSize getAdSize() {
        return mSize;
    }
}
