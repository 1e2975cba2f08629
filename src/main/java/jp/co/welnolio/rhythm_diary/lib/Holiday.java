/*
 * Fetches one year's holidays from the app's server and hands them back as Calendar objects.
 * connect calls onStart right away. An AsyncTask then downloads the year's JSON, reads its
 * "holiday" array and turns each entry into a Calendar in mYear. onPostExecute, on the UI thread,
 * calls onFinish and then either onSuccess or onError. The listener travels with the task inside
 * the result array, so a null listener gets no callbacks.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 祝日取得クラス.
 */
public class Holiday {
	/**
	 * URLベース.
	 */
	private static final String URL_BASE = BaseActivity.getBaseUrl() + "page/holiday/%d.json";

	/**
	 * 祝日を取得する年.
	 */
	private int mYear;

	/**
	 * コンストラクタ.
	 */
	public Holiday(int year) {
		mYear = year;
	}

	/**
	 * 通信結果リスナー.
	 */
	public interface OnConnectionResultListener {
		void onStart();
		void onFinish();
		void onSuccess(int year, Calendar[] calendars);
		void onError();
	}

	/**
	 * サーバーから祝日情報を取得する.
	 */
	public void connect(OnConnectionResultListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		// The year fills the %d in URL_BASE; for example, 2024 gives page/holiday/2024.json under
		// the base URL.
		new ConnectionTask().execute(String.format(URL_BASE, mYear), listener);
	}

	/**
	 * バイト配列の読み込み.
	 * @param inputStream 読み込むインプットストリーム.
	 * @return バイト配列.
	 */
	private static byte[] getDataFromInputStream(InputStream inputStream) {
		byte[] buf = null;
		try {
			// インプットストリームを読み込むためのバッファ
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 一定量ずつバッファに読み込み
			int size = 0;
			byte[] tempBuf = new byte[10240];
			while ((size = inputStream.read(tempBuf)) > 0) {
				baos.write(tempBuf, 0, size);
			}

			// byte配列に変換
			buf = baos.toByteArray();

			// ストリームクローズ
			baos.close();
		}
		catch (Exception e) {
		}

		return buf;
	}

	/**
	 * 通信タスク.
	 */
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {
		@Override
		protected Object[] doInBackground(Object... params) {
			String urlText = (String)params[0];
			// Slot 0 holds the parsed array, or stays null on any failure; slot 1 carries the
			// listener to onPostExecute.
			Object[] result = new Object[] {
				null,
				(OnConnectionResultListener)params[1]
			};

			byte[] data = getHttpData(urlText);
			if (data != null) {
				String dataJson = new String(data);

				try {
					JSONObject displayJson = new JSONObject(dataJson);
					// A missing key or a non-JSON body throws into the empty catch, leaving slot 0
					// null and leading to onError.
					JSONArray holidayJson = displayJson.getJSONArray("holiday");

					// データ取得
					int count = holidayJson.length();
					Calendar[] calendars = new Calendar[count];
					for (int n = 0; n < count; n++) {
						// Each element is a month/day string that createCalendar prefixes with
						// mYear. A date that fails to parse stays as a null entry, and the array
						// still counts as success.
						calendars[n] = createCalendar(holidayJson.getString(n));
					}

					result[0] = calendars;
				}
				catch (Exception e) {
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// 戻り値
			Calendar[] calendars = (Calendar[])result[0];

			// リスナー
			OnConnectionResultListener listener = (OnConnectionResultListener)result[1];
			if (listener != null) {
				listener.onFinish();

				// onFinish always comes first, before the success or error call.
				if (calendars != null) {
					listener.onSuccess(mYear, calendars);
				}
				else {
					listener.onError();
				}
			}
		}

		/**
		 * URLからデータ取得.
		 */
		private byte[] getHttpData(String urlText) {
			try {
				Request request = new Request.Builder().url(urlText).get().build();

				OkHttpClient okHttpClient = jp.co.welnolio.rhythm_diary.lib.Application.getHttpClient(0);
				Response response = okHttpClient.newCall(request).execute();
				// Returns the body bytes for any status code; only an exception gives null.
				return response.body().bytes();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * String型の日付からCalendarクラス取得.
		 */
		private Calendar createCalendar(String date) {
			// Example: mYear 2024 and "01/01" give "2024/01/01", matching the yyyy/MM/dd pattern.
			// Parsing and the Calendar use the default time zone.
			String dateText = "" + mYear + "/" + date;

			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			Calendar calendar = null;
			try {
				Date parsedDate = format.parse(dateText);
				calendar = Calendar.getInstance();
				calendar.setTime(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return calendar;
		}
	}
}
