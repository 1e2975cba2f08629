// Stand-in for Unity LevelPlay mediation (com.unity3d.ads-mediation): banner sizes in dp.
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    private LevelPlayAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
