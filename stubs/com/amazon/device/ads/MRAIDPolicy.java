// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    AUTO_DETECT, MOPUB, DFP, CUSTOM, NONE
}
