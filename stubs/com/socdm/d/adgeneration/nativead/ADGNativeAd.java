// Stand-in for AdGeneration's native ad (com.socdm.d.adgeneration.nativead, not served): a title and a
// main image URL.
package com.socdm.d.adgeneration.nativead;

public class ADGNativeAd {
    private final Title mTitle;
    private final Image mMainImage;

    public ADGNativeAd(String title, String mainImageUrl) {
        mTitle = title == null ? null : new Title(title);
        mMainImage = mainImageUrl == null ? null : new Image(mainImageUrl);
    }

    public Title getTitle() {
        return mTitle;
    }

    public Image getMainImage() {
        return mMainImage;
    }

    public static class Title {
        private final String mText;

        Title(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
