/*
 * Loads a bitmap over HTTP on a background thread and sets it on the given ImageView on the UI
 * thread.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the ImageView. A failed download leaves the
 * view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private final ImageView mImageView;

    public DownloadImageTask(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after try-with-resources has closed the stream.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view unchanged. It comes from an I/O error or from data that
        // BitmapFactory cannot decode.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
