// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): why init failed.
package com.unity3d.mediation;

public class LevelPlayInitError {
    private final int mCode;
    private final String mMessage;

    public LevelPlayInitError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
