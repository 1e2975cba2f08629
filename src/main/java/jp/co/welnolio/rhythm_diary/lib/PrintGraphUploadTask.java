/*
 * Uploads a Bitmap as a PNG to a remote print service by chaining HTTP calls: getSpecs, then
 * loginForGuest1, then uploadFile, then repeated getFileInfo polls. Each request runs in a
 * PrintGraphConnectionTask, whose result goes to one internal listener; that listener parses the
 * reply and posts the next step through the shared Handler after a delay. Any non-success reply
 * sends control to getMessage, which reports the server's text through printGraphFailure. The
 * steps share state through fields: the token, file ID, error code and the 503 flag.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintGraphUploadTask {
	public interface PrintGraphListener {
		public void printGraphCompletion();
		public void printGraphFailure(String message);
		public void printGraphTimeout();
		public void printGraphError();
	}

	public interface PrintGraphInternalListener {
		public void printGraphCompletion(String result);
	}

	/**
	 * Values of the "status" field returned by getFileInfo; any other value is reported through
	 * printGraphError.
	 */
	private static final int PRINT_PENDING = 0;
	private static final int PRINT_SUCCESS = 1;
	private static final int PRINT_ERROR = 2;

	private static final String BOUNDARY = "MyBoundaryString";

	private static final String UPLOAD_PARAM_GRAPH = "graph";
	private static final String API_VER = "2.5";

	/**
	 * Login is retried only while the server answers with code 303, waiting RETRY_TIME
	 * milliseconds between tries.
	 */
	private static final int RETRY_MAX = 10;
	private static final int RETRY_TIME = 5000;

	/**
	 * Delay in milliseconds before each next step in the chain.
	 */
	private static final int NEXT_TIME = 1000;

	/**
	 * Poll limit and interval in milliseconds used while getFileInfo reports the file as pending.
	 */
	private static final int RETRY_ID_MAX = 10;
	private static final int RETRY_ID_TIME = 5000;

	private static final int RESULT_SUCCESS = 0;

	private static final String USER_CODE_RETRY = "303";

	/**
	 * Written on the background thread after every request and read by getResult; when true,
	 * mErrorCode is forced to "0".
	 */
	private boolean mIs503Error = false;

	private static final Boolean TEST_PRINT_MODE = false;

	/**
	 * Joined by getAppKey into the app_key sent at login, each part as four hex digits.
	 */
	private int kNepNetworkAuthKeyE = 0x0000;
	private int kNepNetworkAuthKeyD = 0x0000;
	private int kNepNetworkAuthKeyA = 0x0000;
	private int kNepNetworkAuthKeyB = 0x0000;
	private int kNepNetworkAuthKeyQ = 0x0000;
	private int kNepNetworkAuthKeyY = 0x0000;
	private int kNepNetworkAuthKeyJ = 0x0000;
	private int kNepNetworkAuthKeyL = 0x0000;

	private int mUserCodeRetry;
	private int mFileInfoRetry;

	private Context mContext;
	private PrintGraphListener mListener;

	private String mUserCode;
	private String mToken;
	private String mFileId;
	private String mFileName;
	private String mLimitDate;
	/**
	 * Last code taken from a reply's "result" or "errorCode" field; getMessage sends it to ask for
	 * the matching text.
	 */
	private String mErrorCode;

	private int mImageWidth;
	private int mImageHeight;
	private byte[] mImageData;

	/**
	 * Static, so every instance schedules its delayed steps through this one Handler.
	 */
	private static Handler mHandler = new Handler();

	public PrintGraphUploadTask(Context context) {
		mContext = context;
	}

	public String getUserCode(){
		return mUserCode;
	}

	public String getLimitDate(){
		return mLimitDate;
	}

	/**
	 * Formats each part as four zero-padded uppercase hex digits and joins them in groups of
	 * 8-4-4-4-12 with hyphens; for example, a part holding 0x1A is written as "001A".
	 */
	private String getAppKey(){
		String appKey = String.format("%s-%s-%s-%s-%s", String.format("%04X%04X", kNepNetworkAuthKeyE, kNepNetworkAuthKeyD), String.format("%04X", kNepNetworkAuthKeyA), String.format("%04X", kNepNetworkAuthKeyB), String.format("%04X", kNepNetworkAuthKeyQ), String.format("%04X%04X%04X", kNepNetworkAuthKeyY, kNepNetworkAuthKeyJ, kNepNetworkAuthKeyL));

		return appKey;
	}

	// グラフ印刷の開始
	public boolean uploadGraphPrint(String fileName, Bitmap image, final PrintGraphListener listener) {

		// Returns true once the PNG bytes exist and getSpecs has been issued; the upload's outcome
		// arrives later through the listener. This method resets the poll counter and getSpecs
		// resets the login counter, so one object can start a new run.
		mFileInfoRetry = 0;

		mFileName = fileName;
		mListener = listener;

		mImageWidth  = image.getWidth();
		mImageHeight = image.getHeight();

		ByteArrayOutputStream imageBout = new ByteArrayOutputStream();
		try{
			// PNG is lossless, so the quality argument has no effect; the byte length is checked
			// later against maxImageDataSize.
			image.compress(Bitmap.CompressFormat.PNG, 100, imageBout);
			imageBout.flush();
			mImageData = imageBout.toByteArray();
			// Runs only after the bytes are stored; if compress throws, this call is skipped and
			// the method returns false.
			getSpecs();
		}catch(Exception e){
			mImageData = null;
			e.printStackTrace();
		}finally{
			try {
				imageBout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(mImageData == null){
			return false;
		}

		return true;
	}

	/**
	 * Parses the reply and returns it only when "result" is 0; otherwise it returns null, having
	 * copied "result" into mErrorCode. An empty reply throws JSONException and also gives null,
	 * leaving mErrorCode unchanged.
	 */
	private JSONObject getResult(String result){
		JSONObject json = null;
		if (result != null) {
			try {
				json = new JSONObject(new String(result));
				int R = json.getInt("result");

				mErrorCode = json.getString("result");

				if (R != RESULT_SUCCESS) {
					Log.d("debug", "result = " + R);
					json = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// After an HTTP 503, the code is forced to "0" whether or not parsing succeeded, so
		// getMessage asks for that code.
		if (mIs503Error) {
			mErrorCode = "0";
		}
		
		return json;
	}

	/**
	 * Checks the image against the server's limits: too many bytes, or a side outside its range,
	 * ends with printGraphError. A failed reply goes to getMessage; an accepted image goes on to
	 * login.
	 */
	private PrintGraphInternalListener mGetSpecsListener = new PrintGraphInternalListener() {

		@Override
		public void printGraphCompletion(String result) {
			JSONObject json = getResult(result);

			boolean isError = false;
			if (json != null) {
				try {
					int maxImageDataSize = json.getInt("maxImageDataSize");
					int minShortSidePixels = json.getInt("minShortSidePixels");
					int minLongSidePixels = json.getInt("minLongSidePixels");
					int maxShortSidePixels = json.getInt("maxShortSidePixels");
					int maxLongSidePixels = json.getInt("maxLongSidePixels");

					if (mImageData.length > maxImageDataSize) {
						isError = true;
					} else {
						// Compares short side with short limits and long side with long limits;
						// for example, 800x600 gives min 600 and max 800.
						int min = mImageWidth < mImageHeight ? mImageWidth : mImageHeight;
						int max = mImageWidth < mImageHeight ? mImageHeight : mImageWidth;
						if (min < minShortSidePixels || max < minLongSidePixels
								|| min > maxShortSidePixels
								|| max > maxLongSidePixels) {
							isError = true;
						}
					}
				} catch (JSONException e) {
					json = null;
					isError = true;
					e.printStackTrace();
				}
			}
			
			if (isError) {
				mListener.printGraphError();
			} else if (json == null) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getMessage();
					}
				}, NEXT_TIME);
			} else {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loginForGuest1();
					}
				}, NEXT_TIME);
			}
		}
	};

	/**
	 * Stores the auth token for uploadFile and getFileInfo. A reply with code 303 schedules
	 * another login and returns before the getMessage path.
	 */
	private PrintGraphInternalListener mLoginListener = new PrintGraphInternalListener() {

		@Override
		public void printGraphCompletion(String result) {
			JSONObject json = getResult(result);

			boolean isError = false;
			if (json != null) {
				try {
					mToken = json.getString("authToken");
				} catch (JSONException e) {
					json = null;
					isError = true;
					e.printStackTrace();
				}
			} else {
				if (mErrorCode != null && mErrorCode.equals(USER_CODE_RETRY)) {
					// Post-increment with the counter reset to 0 in getSpecs gives ten retries for
					// counts 0 through 9; an eleventh 303 reply falls through to getMessage.
					if (mUserCodeRetry++ < RETRY_MAX) {
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loginForGuest1();
							}
						}, RETRY_TIME);
						return;
					}
				}
			}
			
			if (isError) {
				mListener.printGraphError();
			} else if (json == null) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getMessage();
					}
				}, NEXT_TIME);
			} else {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						uploadFile();
					}
				}, NEXT_TIME);
			}
		}
	};
	
	/**
	 * Stores the server's file ID, which getFileInfo needs, and then starts polling.
	 */
	private PrintGraphInternalListener mUploadListener = new PrintGraphInternalListener() {

		@Override
		public void printGraphCompletion(String result) {
			JSONObject json = getResult(result);

			boolean isError = false;
			if (json != null) {
				try {
					mFileId = json.getString("fileID");
				} catch (JSONException e) {
					e.printStackTrace();
					json = null;
					isError = true;
				}
			}
			
			if (isError) {
				mListener.printGraphError();
			} else if (json == null) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getMessage();
					}
				}, NEXT_TIME);
			} else {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getFileInfo();
					}
				}, NEXT_TIME);
			}
		}
	};

	/**
	 * Pending schedules another poll, success records the delete date and reports completion, and
	 * error status stores errorCode and goes to getMessage. An unknown status or a missing field
	 * ends with printGraphError.
	 */
	private PrintGraphInternalListener mGetFileInfoListener = new PrintGraphInternalListener() {

		@Override
		public void printGraphCompletion(String result) {
			JSONObject json = getResult(result);

			boolean isError = false;
			if (json != null) {
				try {
					int status = json.getInt("status");
					if (status == PRINT_PENDING) {
						// Incremented before the check: polls 1 through 10 that come back pending
						// are each retried, and the eleventh pending reply ends with
						// printGraphTimeout.
						mFileInfoRetry++;
						if (mFileInfoRetry > RETRY_ID_MAX) {
							mListener.printGraphTimeout();
						} else {
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									getFileInfo();
								}
							}, RETRY_ID_TIME);
						}
					} else if (status == PRINT_SUCCESS) {
						mLimitDate = json.getString("deleteDate");
						mListener.printGraphCompletion();
					} else if (status == PRINT_ERROR) {
						mErrorCode = json.getString("errorCode");
						json = null;
					} else {
						json = null;
						isError = true;
					}
				} catch (JSONException e) {
					json = null;
					isError = true;
					e.printStackTrace();
				}
			}
			
			if (isError) {
				mListener.printGraphError();
			} else if (json == null) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getMessage();
					}
				}, NEXT_TIME);
			}
		}
	};

	/**
	 * Last step of every failure path: a reply carrying "message" goes to printGraphFailure, and
	 * anything that can't be parsed goes to printGraphError.
	 */
	private PrintGraphInternalListener mGetMessageListener = new PrintGraphInternalListener() {

		@Override
		public void printGraphCompletion(String result) {
			Log.d("debug", result);

			JSONObject json = null;
			boolean isError = false;
			try {
				// onPostExecute turns a null body into "", which fails to parse here and leads to
				// printGraphError.
				json = new JSONObject(new String(result));
				String message = json.getString("message");
				mListener.printGraphFailure(message);
			} catch (JSONException e) {
				json = null;
				isError = true;
				e.printStackTrace();
			}
			
			if (isError) {
				mListener.printGraphError();
			} else if (json == null) {
				mListener.printGraphError();
			}
		}
	};

	/**
	 * Performs one HTTP request off the main thread and hands the body text to the internal
	 * listener set before execute().
	 */
	private class PrintGraphConnectionTask extends AsyncTask<Void, Void, byte[]> {
		/**
		 * The base address can be overridden by a system property; mApi is appended to it.
		 */
		private static final String URL_BASE = System.getProperty("rhythm.print.url", "https://networkprint.ne.jp/rest/webapi/");

		private boolean mIsMultiPart;
		private String mApi;
		private String mMethod;
		private HashMap<String, String> mTexts;
		private HashMap<String, Integer> mNumbers;
		private HashMap<String, byte[]> mImages;
		private HashMap<String, Object> mPostParams;
		private PrintGraphInternalListener mInternalListener;
		
		public PrintGraphConnectionTask(String api, String method, boolean isMultiPart) {
			mApi = api;
			mMethod = method;
			mIsMultiPart = isMultiPart;
			mTexts = new HashMap<String, String>();
			mNumbers = new HashMap<String, Integer>();
			mImages = new HashMap<String, byte[]>();
			mPostParams = new HashMap<String, Object>();
		}

		public void setListener(PrintGraphInternalListener listener) {
			mInternalListener = listener;
		}

		/**
		 * Both texts and numbers go into mPostParams, so a later value with the same name replaces
		 * an earlier one.
		 */
		public void addText(String name, String value) {
			mPostParams.put(name, value);
		}

		public void addNumber(String name, int value) {
			mPostParams.put(name, value);
		}

		public void addImageData(String name, byte[] value) {
			mImages.put(name, value);
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			String address = URL_BASE + mApi;
			byte[] postParams = null;

			if (mIsMultiPart) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				try {
					// Image parts are written first, each named mFileName plus ".png", and null
					// images are skipped; the text fields follow.
					if (mImages != null) {
						for (Map.Entry<String, byte[]> image : mImages.entrySet()) {
							String key = image.getKey();
							byte[] value = image.getValue();

							Log.d("debug", "key=" + key);
							if (value == null) {
								continue;
							}

							bos.write(Utility.makeMultipartFormDataPrintItem(key, value, mFileName + ".png"));
						}
					}

					bos.write(Utility.makeMultipartFormData(mPostParams));
					postParams = bos.toByteArray();

					bos.close();
				} catch (Exception e) {
				}
			} else {
				// Joins the parameters as key=value pairs with "&" between them but not after the
				// last one, e.g. M=getSpecs&api_ver=2.5, in the HashMap's iteration order.
				StringBuilder buf = new StringBuilder();
				int count = 0;
				for (Map.Entry<String, Object> entry : mPostParams.entrySet()) {
					buf.append(entry.getKey());
					buf.append("=");
					buf.append(entry.getValue());
					count++;
					if (count != mPostParams.size()) {
						buf.append("&");
					}
				}

				String payload = buf.toString();
				if (mMethod.equals("GET")) {
					address += "?" + payload;
				} else {
					Log.d("debug", "postString=" + payload);
					// Encoded with the platform default charset.
					postParams = payload.getBytes();
				}
			}

			Log.d("debug", "URL=" + address);

			byte[] result = Utility.getHttpData(address, postParams, mIsMultiPart);
			// Read right after each request, so the flag always reflects the latest request only.
			mIs503Error = Utility.isHttp503Error();
			
			return result;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Runs on the main thread; a null body is passed on as "", so the listeners never
			// receive null.
			if (mInternalListener != null) {
				if(result != null){
					String resultString = new String(result);
					Log.d("debug", "" + resultString);
					mInternalListener.printGraphCompletion(resultString);
				}else{
					mInternalListener.printGraphCompletion("");
				}
			}
		}
	}

	/**
	 * First network step; resetting the login retry counter here gives each run its own ten
	 * retries.
	 */
	private void getSpecs() {
		mUserCodeRetry = 0;

		PrintGraphConnectionTask connect = new PrintGraphConnectionTask("v2", "GET", false);
		connect.setListener(mGetSpecsListener);
		connect.addText("M", "getSpecs");
		connect.addText("api_ver", "" + API_VER);
		connect.execute();
	}

	private void loginForGuest1() {
		PrintGraphConnectionTask connect = new PrintGraphConnectionTask("v2", "POST", false);
		connect.setListener(mLoginListener);
		// The test flag replaces the first three characters, so the generated code must have at
		// least three.
		mUserCode = BaseActivity.makePrintUserCode();
		Log.d("debug", "mUserCode > " + mUserCode);

		if (TEST_PRINT_MODE) {
			mUserCode = "ZOO" + mUserCode.substring(3);
		}

		// Display size, OS version, brand and model are sent with the guest login.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		connect.addText("M", "loginForGuest1");
		connect.addText("api_ver", "" + API_VER);
		connect.addText("app_key", "" + getAppKey());
		connect.addText("user_code", mUserCode);
		connect.addText("client", "Android");
		connect.addText("os", "" + Build.VERSION.RELEASE);
		connect.addText("brand", Build.BRAND);
		connect.addText("model", Build.MODEL);
		connect.addText("width", "" + dm.widthPixels);
		connect.addText("height", "" + dm.heightPixels);
		connect.execute();
	}

	/**
	 * Needs mToken from a successful login; the image goes as a multipart part named "file", with
	 * paper size B5.
	 */
	private void uploadFile() {
		PrintGraphConnectionTask connect = new PrintGraphConnectionTask("uploadFile2", "POST", true);
		connect.setListener(mUploadListener);
		connect.addText("token", mToken);
		connect.addText("name", mFileName);
		connect.addText("paper_size", "B5");
		connect.addImageData("file", mImageData);
		connect.execute();
	}

	/**
	 * Needs mToken and the mFileId from uploadFile; it is called again after each pending reply.
	 */
	public void getFileInfo() {
		PrintGraphConnectionTask connect = new PrintGraphConnectionTask("v2", "GET", false);
		connect.setListener(mGetFileInfoListener);
		connect.addText("M", "getFileInfo");
		connect.addText("token", mToken);
		connect.addText("file_id", mFileId);
		connect.execute();
	}

	/**
	 * Sends mErrorCode, which may be "0" after a 503, so the server can return the text that
	 * matches it.
	 */
	public void getMessage() {
		PrintGraphConnectionTask connect = new PrintGraphConnectionTask("v2", "GET", false);
		connect.setListener(mGetMessageListener);
		connect.addText("M", "getMessage");
		connect.addText("code", mErrorCode);
		connect.execute();
	}
}
