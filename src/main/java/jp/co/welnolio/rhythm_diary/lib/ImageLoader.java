/*
 * Downloads an image from a URL on a background AsyncTask, saves the body to a temp file in the
 * app's cache directory and decodes it into a Bitmap. connect calls onStart at once.
 * onPostExecute, on the UI thread, calls onFinish and then either onSuccess with the bitmap and
 * its file, or onError. The task's _tempFile field carries the file from the background step to
 * onPostExecute.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 画像読み込みクラス.
 */
public class ImageLoader {
	/**
	 * コンテキスト.
	 */
	private Context mContext;

	/**
	 * 画像URL.
	 */
	private String mUrl;

	/**
	 * コンストラクタ.
	 */
	public ImageLoader(Context context, String urlText) {
		mContext = context;
		mUrl = urlText;
	}

	/**
	 * 通信結果リスナー.
	 */
	public interface OnConnectionResultListener {
		void onStart();
		void onFinish();
		void onSuccess(Bitmap bitmap, File file);
		void onError();
	}

	/**
	 * サーバーから画像を取得する.
	 */
	public void connect(OnConnectionResultListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		new ConnectionTask().execute(mUrl, listener);
	}

	/**
	 * 通信タスク.
	 */
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {
        /**
         * Set in doInBackground and read in onPostExecute of the same task instance; stays null if
         * the request fails before the file is created.
         */
        protected File _tempFile;
		@Override
		protected Object[] doInBackground(Object... params) {
			String urlText = (String)params[0];
			Object[] result = new Object[] {
				null,
				(OnConnectionResultListener)params[1]
			};

            try {
                Request request = new Request.Builder()
                        .url(urlText)
                        .get()
                        .build();
                OkHttpClient okHttpClient = jp.co.welnolio.rhythm_diary.lib.Application.getHttpClient(0);
                Response response = okHttpClient.newCall(request).execute();

                Bitmap bitmap = null;
                // A non-2xx status closes the response and leaves the bitmap null, which ends in
                // onError.
                if(response.isSuccessful()){
                    ResponseBody responseBody = response.body();
                    // createTempFile adds a unique part between the "image" prefix and the "temp"
                    // suffix. The file is not deleted here, so the one passed to onSuccess remains
                    // for the caller.
                    _tempFile = File.createTempFile("image", "temp", Application.getContext().getCacheDir());
                    OutputStream os = new FileOutputStream(_tempFile);
                    try {
                        os.write(responseBody.bytes());
                    } finally {
                        os.close();
                    }

                    // Data that does not decode as an image gives null and so onError, while the
                    // saved file stays on disk.
                    bitmap = BitmapFactory.decodeFile(_tempFile.getAbsolutePath());
                    if (bitmap != null) {
                        // Tags the bitmap with density 320, so a canvas of another density scales
                        // it when drawing.
                        bitmap.setDensity(320);
                    }
                } else {
                    response.close();
                }
                // Only IOException is caught; in that case slot 0 stays null.
                result[0] = bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }

			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// 戻り値
			Bitmap bitmap = (Bitmap)result[0];

			// リスナー
			OnConnectionResultListener listener = (OnConnectionResultListener)result[1];
			if (listener != null) {
				listener.onFinish();

				if (bitmap != null) {
					listener.onSuccess(bitmap, _tempFile);
				}
				else {
					listener.onError();
				}
			}
		}
	}
}
