// Stand-in for the Five ad SDK (com.five_corp.ad, not served): ad formats.
package com.five_corp.ad;

public enum FiveAdFormat {
    VIDEO_REWARD, W320_H180, CUSTOM_LAYOUT
}
