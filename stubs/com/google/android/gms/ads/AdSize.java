// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): banner sizes in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "320x50_mb");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "320x100_as");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_as");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "468x60_as");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "728x90_as");

    private final int mWidth;
    private final int mHeight;
    private final String mName;

    /**
     * Any numbers are kept as given, whereas the SDK throws IllegalArgumentException for negative
     * sizes other than its FULL_WIDTH and AUTO_HEIGHT markers and names those FULL and AUTO.
     */
    public AdSize(int width, int height) {
        this(width, height, width + "x" + height + "_as");
    }

    private AdSize(int width, int height, String name) {
        mWidth = width;
        mHeight = height;
        mName = name;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Parses the adSize XML attribute: a size name (BANNER, MEDIUM_RECTANGLE, ...) or "width,height". */
    static AdSize fromAttribute(String value) {
        if (value == null) {
            return null;
        }
        switch (value.trim()) {
            case "BANNER": return BANNER;
            case "LARGE_BANNER": return LARGE_BANNER;
            case "MEDIUM_RECTANGLE": return MEDIUM_RECTANGLE;
            case "FULL_BANNER": return FULL_BANNER;
            case "LEADERBOARD": return LEADERBOARD;
            // Text it cannot read gives null, so the view is left without a size, whereas the SDK
            // reports an unreadable adSize attribute as an error.
            default:
                String[] parts = value.split("[,x]");
                if (parts.length == 2) {
                    try {
                        return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                return null;
        }
    }

    @Override
    public String toString() {
        return mName;
    }
}
