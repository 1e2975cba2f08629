// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served): the mediating network.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    GOOGLE_AD_MANAGER, AD_GENERATION, OTHER
}
