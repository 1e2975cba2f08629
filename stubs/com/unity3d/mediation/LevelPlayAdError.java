// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): why an ad did not load.
package com.unity3d.mediation;

public class LevelPlayAdError {
    public static final int ERROR_CODE_NO_FILL = 509;

    private final String mAdUnitId;
    private final int mCode;
    private final String mMessage;

    public LevelPlayAdError(String adUnitId, int code, String message) {
        mAdUnitId = adUnitId;
        mCode = code;
        mMessage = message;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError(" + mCode + ", " + mMessage + ")";
    }
}
