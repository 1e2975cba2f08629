/*
 * Sends requests to the app's server and reports the outcome to listeners on the main thread. Most
 * calls go through postJson, which copies the parameters, posts them as multipart form data on a
 * shared thread pool, and parses the reply as UTF-8 JSON; success means the reply's result field
 * equals "success". The image upload builds its multipart body by hand so it can attach the file,
 * and the image download returns the raw bytes instead of JSON. The partner-share methods chain
 * together: getPartnerShare caches the last reply, and the no-argument register and delete methods
 * fetch that reply first. Delete also stores the reply in default preferences, so
 * registPartnerShareTempData can send it again later. The partner login id (BackupManager) and the
 * connection user id (MaternityManager) are read from storage and updated from successful replies.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ用サーバーAPIとの通信<br>
 *
 * 各APIは BaseActivity.getBaseUrl() + "api/..." に multipart/form-data で送信し、
 * json["result"] が "success" なら成功とする。結果は UI スレッドで通知する。
 */
public class ApiConnection {

	private static final String API_NOTICE_LIST = "api/notice/list";
	private static final String API_CONSUL_SEND = "api/consul/send";
	private static final String API_PARTNER_USER_REGIST = "api/partner/user/regist";
	private static final String API_PARTNER_USER_LOGIN = "api/partner/user/login";
	private static final String API_PARTNER_GET = "api/partner/get";
	private static final String API_PARTNER_REGIST = "api/partner/regist";
	private static final String API_PARTNER_DELETE = "api/partner/delete";
	private static final String API_PERIOD_SAVE = "api/period/save";
	private static final String API_IMAGE_UPLOAD = "api/image/upload";
	private static final String API_IMAGE_DOWNLOAD = "api/image/download";
	private static final String API_IMAGE_DELETE = "api/image/delete";
	private static final String API_IMAGE_DELETE_CHILD = "api/image/delete_child";

	private static final String PARAM_LOGIN_ID = "login_id";
	private static final String PARAM_USER_ID = "user_id";
	private static final String PARAM_CHILD_ID = "child_id";
	private static final String PARAM_IMAGE_ID = "image_id";
	private static final String PARAM_LANG = "lang";

	/** 有料解除時に退避したパートナーシェア情報（再登録用） */
	private static final String PREF_PARTNER_SHARE_TEMP = "partner_share_temp_data";

	/**
	 * Reply and request keys of the partner-share items; makeCurrentPartnerShareData walks them in
	 * this order.
	 */
	private static final String[] PARTNER_SHARE_ITEMS = {"ovulation", "menstruation", "menstruation_fix"};

	/**
	 * Static, so every instance shares one cached pool; requests run in parallel and their
	 * callbacks can arrive in any order.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private Context mContext;
	private Handler mHandler;
	/** 最後に取得したパートナーシェア情報 */
	private JSONObject mPartnerShareResponse = new JSONObject();

	public interface OnConnectionTaskResultListener {
		void onResult(boolean success, JSONObject response);
	}

	public interface OnDeleteImageResultListener {
		void onSuccess();
		void onError();
		void onEnd();
	}

	public interface OnSaveMyPeriodResultListener {
		void onSuccess();
		void onError();
		void onEnd();
	}

	public interface OnDownloadImageResultListener {
		void onSuccess(byte[] image);
		void onError();
		void onEnd();
	}

	public interface OnUploadImageResultListener {
		void onSuccess(String imageId);
		void onError();
		void onEnd();
	}

	public ApiConnection(Context context) {
		// Falls back to the given context when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Main-looper handler, so every listener runs on the UI thread, whatever thread started
		// the request.
		mHandler = new Handler(Looper.getMainLooper());
	}

	// ---------------------------------------------------------------- お知らせ・相談

	public void getNoticeList(OnConnectionTaskResultListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(PARAM_LANG, LocalizeSettingManager.getAppLanguage(mContext));
		postJson(API_NOTICE_LIST, params, listener);
	}

	/**
	 * Adds lang to the caller's own map before posting.
	 */
	public void sendConsulMail(HashMap<String, Object> params, OnConnectionTaskResultListener listener) {
		params.put(PARAM_LANG, LocalizeSettingManager.getAppLanguage(mContext));
		postJson(API_CONSUL_SEND, params, listener);
	}

	// ---------------------------------------------------------------- パートナーシェア

	public void registLoginUser(final OnConnectionTaskResultListener listener) {
		// Sent with no parameters; on success the returned login_id is stored, and partnerParams
		// sends it with every later partner call.
		postJson(API_PARTNER_USER_REGIST, new HashMap<String, Object>(), new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (success) {
					new BackupManager(mContext).setPartnerShareLoginId(response.optString(PARAM_LOGIN_ID));
				}
				if (listener != null) {
					listener.onResult(success, response);
				}
			}
		});
	}

	public void loginUser(OnConnectionTaskResultListener listener) {
		postJson(API_PARTNER_USER_LOGIN, partnerParams(), listener);
	}

	public void getPartnerShare(final OnConnectionTaskResultListener listener) {
		postJson(API_PARTNER_GET, partnerParams(), new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (success) {
					// The cache changes only on success, so a failed fetch keeps the previous
					// value.
					mPartnerShareResponse = response;
				}
				if (listener != null) {
					listener.onResult(success, response);
				}
			}
		});
	}

	/**
	 * An empty JSONObject until a getPartnerShare call succeeds; it is written on the main thread
	 * inside the callback.
	 */
	public JSONObject getPartnerShareResponse() {
		return mPartnerShareResponse;
	}

	public void registPartnerShare(HashMap<String, Object> params, OnConnectionTaskResultListener listener) {
		// Changes the caller's map, and overwrites any login_id it already held.
		params.putAll(partnerParams());
		postJson(API_PARTNER_REGIST, params, listener);
	}

	/**
	 * 登録済みの項目を現在の生理データで再送する
	 */
	public void registPartnerShare() {
		// Fetches first so that only items the server already holds are sent again with fresh
		// dates.
		getPartnerShare(new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (!success) {
					return;
				}
				HashMap<String, Object> params = makeCurrentPartnerShareData(response);
				// Empty when the reply holds none of the items, and then nothing is sent.
				if (!params.isEmpty()) {
					registPartnerShare(params, null);
				}
			}
		});
	}

	public void deletePartnerShare(HashMap<String, Object> params, OnConnectionTaskResultListener listener) {
		params.putAll(partnerParams());
		postJson(API_PARTNER_DELETE, params, listener);
	}

	/**
	 * 登録済みの項目をすべて削除する（内容は再登録用に退避する）
	 */
	public void deletePartnerShare() {
		getPartnerShare(new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (!success) {
					return;
				}
				// commit writes the stash synchronously before the delete is posted, so the items
				// can still be restored once the server has removed them.
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putString(PREF_PARTNER_SHARE_TEMP, response.toString()).commit();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Fixed values, sent the same on every call; the JSONArray is passed on as a
				// parameter value.
				params.put("email", 1);
				params.put("notify", new JSONArray().put(1).put(2).put(3));
				deletePartnerShare(params, new OnConnectionTaskResultListener() {
					@Override
					public void onResult(boolean success, JSONObject response) {
						if (success) {
							// The local cache is cleared only once the server confirms the delete.
							mPartnerShareResponse = new JSONObject();
						}
					}
				});
			}
		});
	}

	/**
	 * 退避したパートナーシェア情報を再登録する
	 */
	public void registPartnerShareTempData() {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String temp = pref.getString(PREF_PARTNER_SHARE_TEMP, null);
		// Does nothing without a stash or without a partner login id.
		if (temp == null || new BackupManager(mContext).getPartnerShareLoginId().isEmpty()) {
			return;
		}
		try {
			JSONObject saved = new JSONObject(temp);
			HashMap<String, Object> params = makeCurrentPartnerShareData(saved);
			String email = saved.optString("email", "");
			// Skips an empty email and the literal text "null".
			if (email.length() > 0 && !"null".equals(email)) {
				params.put("email", email);
			}
			if (params.isEmpty()) {
				// The stash has nothing left to send, so it is dropped instead of being retried.
				pref.edit().remove(PREF_PARTNER_SHARE_TEMP).commit();
				return;
			}
			registPartnerShare(params, new OnConnectionTaskResultListener() {
				@Override
				public void onResult(boolean success, JSONObject response) {
					if (success) {
						// On failure the stash is kept, so a later call can try again.
						pref.edit().remove(PREF_PARTNER_SHARE_TEMP).commit();
					}
				}
			});
		} catch (JSONException e) {
			// A stash that cannot be parsed is left in preferences.
			e.printStackTrace();
		}
	}

	private HashMap<String, Object> partnerParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(PARAM_LOGIN_ID, new BackupManager(mContext).getPartnerShareLoginId());
		return params;
	}

	/**
	 * 登録済みの項目（排卵日・生理予定日・生理開始日）の日付を現在のデータで作り直す
	 */
	private HashMap<String, Object> makeCurrentPartnerShareData(JSONObject registered) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		SeiriManager seiri = BaseActivity.getTargetSeiriManager(mContext);
		// Every dated entry is rebuilt from today's prediction, not from the dates that were
		// registered.
		Calendar ovulation = seiri.getCalendarHairanYosokuDateFromCurrentDateTarget();
		Calendar start = null;
		Calendar end = null;
		// The window is two days on each side of the predicted ovulation; a prediction on day 15
		// of a month gives start day 13 and end day 17.
		if (ovulation != null) {
			start = (Calendar) ovulation.clone();
			start.add(Calendar.DAY_OF_MONTH, -2);
			end = (Calendar) ovulation.clone();
			end.add(Calendar.DAY_OF_MONTH, 2);
		}
		for (String item : PARTNER_SHARE_ITEMS) {
			// Items that are missing, or are not objects in the registered data, are skipped and
			// never added to params.
			JSONObject old = registered.optJSONObject(item);
			if (old == null) {
				continue;
			}
			try {
				JSONObject json = new JSONObject();
				if ("ovulation".equals(item)) {
					// The ovulation notice date is the start of the window, not the predicted day
					// itself.
					json.put("notify_date", formatDate(start));
					json.put("period_start", formatDate(start));
					json.put("period_end", formatDate(end));
				} else if ("menstruation".equals(item)) {
					json.put("notify_date", formatDate(seiri.getCalendarNextSeiriDateFromCurrentDateTarget()));
				} else {
					json.put("notify_date", formatDate(seiri.getLastSeiriDate()));
					json.put("period_start", formatDate(start));
					json.put("period_end", formatDate(end));
				}
				// Keeps the message type chosen earlier, defaulting to 1.
				json.put("message_type", old.optInt("message_type", 1));
				params.put(item, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	private static String formatDate(Calendar calendar) {
		// A null calendar is sent as the fixed "20000101" instead of being left out, so entries
		// are still built when there is no prediction.
		return calendar != null ? DateFormat.format("yyyyMMdd", calendar).toString() : "20000101";
	}

	// ---------------------------------------------------------------- 生理情報の保存（連携アプリ用）

	public void startConnectionSaveMyPeriod(final OnSaveMyPeriodResultListener listener) {
		final MaternityManager maternity = new MaternityManager(mContext);
		SeiriManager seiri = BaseActivity.getTargetSeiriManager(mContext);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = maternity.getConnectionUserId();
		// user_id is left out until the server has assigned one.
		if (userId != null) {
			params.put(PARAM_USER_ID, userId);
		}
		params.put("cycle", seiri.getAvgSeiriDate());
		if (seiri.getLastSeiriDate() != null) {
			params.put("last_date", formatDate(seiri.getLastSeiriDate()));
		}
		if (seiri.getCalendarNextSeiriDate() != null) {
			params.put("next_date", formatDate(seiri.getCalendarNextSeiriDate()));
		}
		if (seiri.getCalendarHairanYosokuDate() != null) {
			params.put("ovulation_date", formatDate(seiri.getCalendarHairanYosokuDate()));
		}
		// Sends the stored mode, or mode_normal when none is saved.
		params.put("mode", PreferenceManager.getDefaultSharedPreferences(mContext).getString("mode", "mode_normal"));
		postJson(API_PERIOD_SAVE, params, new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (success) {
					// Unlike storeUserId, this overwrites any stored id; a reply without user_id
					// stores the empty string that optString returns.
					maternity.setConnectionUserId(response.optString(PARAM_USER_ID));
				}
				if (listener != null) {
					// onEnd always follows onSuccess or onError.
					if (success) {
						listener.onSuccess();
					} else {
						listener.onError();
					}
					listener.onEnd();
				}
			}
		});
	}

	// ---------------------------------------------------------------- 画像

	public void startConnectionUploadImage(final long childId, final Uri image, final String oldImageId,
										   final OnUploadImageResultListener listener) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays null when reading the image or posting fails; isSuccess treats null as a
				// failure.
				JSONObject response = null;
				try {
					byte[] data = readUri(image);
					if (data != null) {
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						HashMap<String, Object> params = userParams(childId);
						if (oldImageId != null) {
							params.put("old_image_id", oldImageId);
						}
						// The parameter parts come first, then the image part, then the closing
						// boundary, which ends the body.
						for (String key : params.keySet()) {
							bo.write(Utility.makeMultipartFormDataItem(key, params.get(key), null));
						}
						bo.write(Utility.makeMultipartFormDataItem("image", data, "image.jpg"));
						bo.write(("--" + Utility.getMultipartFormDataBoundary() + "--\r\n").getBytes());
						response = parse(Utility.getHttpData(BaseActivity.getBaseUrl() + API_IMAGE_UPLOAD, bo.toByteArray(), true));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = response;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (isSuccess(result)) {
							// Keeps a user id that the server issued only when none is stored yet.
							storeUserId(result);
							listener.onSuccess(result.optString(PARAM_IMAGE_ID));
						} else {
							listener.onError();
						}
						listener.onEnd();
					}
				});
			}
		});
	}

	public void startConnectionDownloadImage(final long childId, final String imageId, final OnDownloadImageResultListener listener) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Built on the worker thread, so MaternityManager is read off the UI thread.
				HashMap<String, Object> params = userParams(childId);
				params.put(PARAM_IMAGE_ID, imageId);
				final byte[] data = Utility.getHttpData(BaseActivity.getBaseUrl() + API_IMAGE_DOWNLOAD, Utility.makeMultipartFormData(params), true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						// Success is judged only by a non-empty body; the bytes are not parsed.
						if (data != null && data.length > 0) {
							listener.onSuccess(data);
						} else {
							listener.onError();
						}
						listener.onEnd();
					}
				});
			}
		});
	}

	public void startConnectionDeleteImageOne(String imageId, OnDeleteImageResultListener listener) {
		// -1 leaves child_id out of the request.
		HashMap<String, Object> params = userParams(-1);
		params.put(PARAM_IMAGE_ID, imageId);
		postJson(API_IMAGE_DELETE, params, deleteListener(listener));
	}

	/**
	 * マタニティモード中の子供の画像をすべて削除する
	 */
	public void startConnectionDeleteImageChild(OnDeleteImageResultListener listener) {
		DbMaternityChildV5Manager.Data child = new MaternityManager(mContext).getCurrentMaternityChildDataV5();
		// Uses the first child id of the current maternity child, or sends no child_id when there
		// is none.
		postJson(API_IMAGE_DELETE_CHILD, userParams(child != null ? child.firstChildId : -1), deleteListener(listener));
	}

	/**
	 * Turns the boolean result into onSuccess or onError, followed by onEnd; a null listener makes
	 * the callback do nothing.
	 */
	private OnConnectionTaskResultListener deleteListener(final OnDeleteImageResultListener listener) {
		return new OnConnectionTaskResultListener() {
			@Override
			public void onResult(boolean success, JSONObject response) {
				if (listener == null) {
					return;
				}
				if (success) {
					listener.onSuccess();
				} else {
					listener.onError();
				}
				listener.onEnd();
			}
		};
	}

	private HashMap<String, Object> userParams(long childId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String userId = new MaternityManager(mContext).getConnectionUserId();
		if (userId != null) {
			params.put(PARAM_USER_ID, userId);
		}
		// A negative id means the request carries no child.
		if (childId >= 0) {
			params.put(PARAM_CHILD_ID, childId);
		}
		return params;
	}

	private void storeUserId(JSONObject response) {
		MaternityManager maternity = new MaternityManager(mContext);
		// The id is set only once: a stored id is kept, and so is a reply that lacks user_id.
		if (maternity.getConnectionUserId() == null && response.has(PARAM_USER_ID)) {
			maternity.setConnectionUserId(response.optString(PARAM_USER_ID));
		}
	}

	/**
	 * Throws on failure; the upload runnable catches the exception and reports an error.
	 */
	private byte[] readUri(Uri uri) throws Exception {
		InputStream in = mContext.getContentResolver().openInputStream(uri);
		try {
			return Utility.getDataFromInputStream(in);
		} finally {
			// The stream is closed even when reading it fails.
			in.close();
		}
	}

	// ---------------------------------------------------------------- 通信

	/**
	 * params を multipart/form-data で POST し、JSON の応答を UI スレッドで listener に渡す
	 */
	private void postJson(final String api, final HashMap<String, Object> params, final OnConnectionTaskResultListener listener) {
		// Copied on the caller's thread, so later changes to the caller's map do not reach the
		// worker's request.
		final HashMap<String, Object> sendParams = new HashMap<String, Object>(params);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A failed request or a reply that is not JSON gives a null response here.
				final JSONObject response = parse(Utility.getHttpData(BaseActivity.getBaseUrl() + api,
						Utility.makeMultipartFormData(sendParams), true));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							// 通信失敗時も空の JSON を渡す（呼び出し側は JSONException で扱う）
							listener.onResult(isSuccess(response), response != null ? response : new JSONObject());
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null for missing data or a body that is not valid JSON; the exception is only
	 * printed.
	 */
	private static JSONObject parse(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean isSuccess(JSONObject response) {
		// Any other value of result, or none at all, counts as a failure.
		return response != null && "success".equals(response.optString("result"));
	}
}
