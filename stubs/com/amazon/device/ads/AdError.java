// Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served): why a bid failed.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        NO_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR
    }

    private final ErrorCode mCode;
    private final String mMessage;

    public AdError(ErrorCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
