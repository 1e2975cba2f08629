// Stand-in for Facebook Audience Network 4.x (com.facebook.ads): a native ad. Nothing serves ads here:
// a NativeAd has only what it was made with (a title and a cover image URL).
// downloadAndDisplayImage really downloads the image and sets it on the ImageView.
package com.facebook.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeAd {
    private final String mTitle;
    private final Image mCoverImage;
    private View mRegisteredView;

    /**
     * Takes the ad's content directly, whereas the real NativeAd is made from a context and
     * placement id and filled by loadAd.
     */
    public NativeAd(String title, String coverImageUrl) {
        mTitle = title;
        mCoverImage = coverImageUrl == null ? null : new Image(coverImageUrl, 0, 0);
    }

    public String getAdTitle() {
        return mTitle;
    }

    public Image getAdCoverImage() {
        return mCoverImage;
    }

    /**
     * Only keeps the view, whereas the real NativeAd attaches click and impression tracking to it.
     */
    public void registerViewForInteraction(View view) {
        mRegisteredView = view;
    }

    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(image.getUrl()).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    return;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(result);
                        }
                    });
                }
            }
        }).start();
    }

    public static class Image {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
