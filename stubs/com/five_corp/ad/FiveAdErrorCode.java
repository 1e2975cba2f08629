// Stand-in for the Five ad SDK (com.five_corp.ad, not served): why an ad did not load.
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NETWORK_ERROR, NO_CACHED_AD, NO_FILL, BAD_APP_ID, STORAGE_ERROR, INTERNAL_ERROR, INVALID_STATE, BAD_SLOT_ID,
    SUPPRESSED, CONTENT_UNAVAILABLE
}
