/*
 * Backs up and restores the app's SQLite database and a set of preference values, either to a
 * server over HTTP or to a local file in external storage. Before a server backup, copySP2Db and
 * the billing and benefit steps write preference and Config values into settings rows of the
 * database. The database file is then zipped with an MD5-derived password, Base64-encoded into a
 * small XML envelope and posted by a ConnectionTask. A restore parses the returned XML, extracts
 * the zip over the database directory, may adjust the schema version from the recorded data type,
 * and copyDb2SP pushes the stored rows back into preferences. mConnType is set by each public
 * entry point and is read again when the reply arrives, so it decides both the URL and whether a
 * returned passcode is stored.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;

import jp.co.welnolio.rhythm_diary.iab.Base64;
import jp.torlalor.sp.diary_free.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * バックアップ・リストア<br>
 *
 * 【サーバーパラメータ】 ＜code＞指定コード　＜passcode＞バックアップ用パスコード　＜mode＞モード　＜lang＞言語<br>
 *
 * ＜バックアップAPI＞ >>json["result","reason","date","pass"]
 */
public class BackupManager {

    // 定数
    public static final String BACKUP_ZIP_PASSWORD = "jp.torlalor.sp.diary.android";

    /**
     * File name inside the external-storage "rhythmnote" directory, used by both backupToSd and
     * restoreFromSd.
     */
    private static final String BACKUP_FILE_NAME = "db_rhythmnote_backup";
    /**
     * Key handed to CipherPasswordBase by getBackupData and saveRestoreData; both must use the
     * same value, or an SD backup cannot be read back.
     */
    private static final String BACKUP_FILE_PASSWORD = "YOUR_BACKUP_FILE_PASSWORD";
    /**
     * Splits passcodes returned by the backup APIs: one shorter than 12 characters is stored as
     * the ordinary passcode, and one of 12 or more as the indefinite passcode.
     */
    private final static int INDEFINITY_PASSCODE_LENGTH = 12; // 無期限パスコードの文字数

	/**
	 * Query parameter names that makeUrl appends to the request URL.
	 */
	private static final String PARAM_PASSCODE = "passcode";
	private static final String PARAM_CODE = "code";
	private static final String PARAM_MODE = "mode";
	private static final String PARAM_LANG = "lang";

	// SharedPreference のキーの定義
	public static final String PREF_TAIJYU_TARGET = "target_weight";
	public static final String PREF_TAISHIBO_TARGET = "target_bodyfat";
	/**
	 * Preference key under which the ordinary passcode from a backup reply is kept; the
	 * constructor reads it back into mPassCode.
	 */
	private static final String PREF_PASSCODE = "passcode";
	public static final String PREF_INDEFINITY_PASSCODE = "indefinity_passcode";	// 無期限パスコードのキー
	public static final String PREF_IS_AUTO_MODE = "backup_auto_mode";				// 自動モード設定
    /**
     * Used both as a default-preference key and as a settings-row key, so copySP2Db and copyDb2SP
     * move the paid flag between the two stores under the same name.
     */
    public static final String PREF_IS_PAID = "is_paid";

	/**
	 * Each name is appended to mBaseUrl to form the request path, and it also travels through
	 * ConnectionTask as the tag that onPostExecute uses to pick reply handling.
	 */
	private static final String API_BACKUP = "backup";
	private static final String API_BACKUP_LOAD = "backupload";
	private static final String API_INDEFINITELY_BACKUP = "indefinitely_backup";
	// ログインユーザー用のバックアップAPI
	private static final String API_USER_DATA_BACKUP = "/api/user/data/backup";
	/**
	 * The two user-data APIs are appended to getUrlBaseWoman() instead of mBaseUrl and are used
	 * only on the logged-in paths.
	 */
	private static final String API_USER_DATA_LOAD = "/api/user/data/load";

	/**
	 * Keys and values of rows in the settings table; copySP2Db writes them and copyDb2SP reads
	 * them back.
	 */
	private static final String DB_KEY_CONNECTION_USER_ID = "user_id";
	private static final String DB_KEY_FREE_TRANSITION = "FreeTransition";
	private static final String DB_KEY_SETTING_MODE = "setting_mode";
	private static final String DB_VALUE_SETTING_MODE_NORMAL = "normal";
	private static final String DB_VALUE_SETTING_MODE_NO_CYCLE = "no_cycle";
	private static final String DB_VALUE_SETTING_MODE_PREGNANCY = "pregnancy";
	private static final String DB_VALUE_SETTING_MODE_MATERNITY = "maternity";
    private static final String DB_KEY_PARTNER_SHARE_LOGIN_ID = "partner_share_login_id";

	private static final String JSON_KEY_PREF_NAME = "pref_name";
	private static final String JSON_KEY_PREF_VALUES = "pref_values";
	private static final String JSON_KEY_PREF_KEY = "pref_key";
	private static final String JSON_KEY_PREF_VALUE = "pref_value";
	private static final String JSON_KEY_PREF_VALUE_TYPE = "pref_value_type";


	/**
	 * Tags written into the XML envelope; backupToServer always writes V5, saveRestoreXml rejects
	 * any other value, and saveRestoreDataZip uses the tag to decide whether to change the
	 * database version.
	 */
	private static final String DATATYPE_V1 = "Android-v1";
	private static final String DATATYPE_V2 = "Android-v2";
	private static final String DATATYPE_V3 = "Android-v3";
	private static final String DATATYPE_V4 = "Android-v4";
	public static final String DATATYPE_V5 = "Android-v5";

	// リストア時に読み込んだデータタイプ
	private String mDataType;

	private Context mContext;
	private String mBaseUrl;
	private ConnectionTask mTask;
	/**
	 * Cached in the constructor from preferences and refreshed whenever a backup reply carries a
	 * short passcode; sent as the passcode parameter for Backup connections.
	 */
	private String mPassCode;
	private String mIndefinitelyPassCode;
	/**
	 * Read by backupToServer to choose the API and passcode, and again by onPostExecute, after the
	 * caller has returned, to decide whether a returned passcode is saved.
	 */
	private ConnectionType mConnType;

    /**
     * None is the initial value; Backup and IndefinitelyBackup route the upload, BackupLoad marks
     * restores, and the two FreeTransition values are set after the task has started so that the
     * reply skips storing passcodes.
     */
    enum ConnectionType {
		None,
		Backup,
		IndefinitelyBackup,
		BackupLoad,
		BackupFreeTransitionData,
		BackupLoadFreeTransitionData
	}

	/**
	 * onStart is called synchronously by start() before the task runs; onError and the onSuccess
	 * methods are called from onPostExecute.
	 */
	private interface OnBaseListener {
		public void onStart();
		public void onError(String errorText);
	}

	public interface OnBackupListener extends OnBaseListener {
		public void onSuccess(ResultData data);
	}

	public interface OnRestoreListener extends OnBaseListener {
		public void onSuccess();
	}

	/**
	 * Parsed result of a backup API reply; onPostExecute also creates an empty instance when the
	 * request failed, so onError then receives a null errorText.
	 */
	public static class ResultData {
		/** 成功＝＞true　失敗＝＞false */
		public boolean isSuccess = false;
		/** バックアップ作成日時 */
		public String date = null;
		/** バックアップ用パスコード */
		public String passcode = null;
        /** 失敗＝＞エラーテキスト */
        public String errorText = null;

		public ResultData() {
		}

		/**
		 * Expects a JSON body with "result"; on "success" it reads "date" and "pass", otherwise
		 * "reason". A malformed body or missing key is printed, and the fields keep whatever was
		 * set before the exception.
		 */
		public ResultData(String result) {
			try {
				JSONObject jObj = new JSONObject(result);
				isSuccess = jObj.getString("result").equals("success");

				if (isSuccess) {
					date = jObj.getString("date");
					passcode = jObj.getString("pass");
				} else {
					// エラー文取得
					errorText = jObj.getString("reason");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Passcodes are read from preferences once here; later changes are made through onPostExecute,
	 * which updates both the fields and the preferences.
	 */
	public BackupManager(Context context) {
		mContext = context;
		mBaseUrl = BaseActivity.getBaseUrl();
		mConnType = ConnectionType.None;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mPassCode = prefs.getString(PREF_PASSCODE, null);
		mIndefinitelyPassCode = prefs.getString(PREF_INDEFINITY_PASSCODE, null);
	}

	/**
	 * Takes parameters in the order url, post bytes, API name and listener, and passes the body,
	 * API name and listener on to onPostExecute in a three-element array.
	 */
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {

		@Override
		protected Object[] doInBackground(Object... params) {
			// ParameterをUnboxingする
			String url = (String) params[0];
			byte[] postData = (byte[]) params[1];
			String apiName = (String) params[2];
			OnBaseListener listener = (OnBaseListener) params[3];

			byte[] body = null;
			int responseCode = HttpURLConnection.HTTP_ACCEPTED;

			HttpURLConnection con = null;
			InputStream is = null;
			ByteArrayOutputStream os = null;
			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				// With no post data the request is a GET, except for the user-data load API, which
				// gets an empty body so that setDoOutput turns it into a POST carrying the token
				// header.
				if (postData == null && !apiName.equals(API_USER_DATA_LOAD)) {
					con.setRequestMethod("GET");
				} else {
					if (postData == null) {
						postData = new byte[0];
					}
					// ログインユーザーの場合は、リクエストヘッダにトークンを入れる
					if (BaseActivity.isLogin(mContext)) {
						String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("regist_token", "");
						con.setRequestProperty("x-rhythm-token", token);
					}
					con.setDoOutput(true);
					con.getOutputStream().write(postData);
				}
				responseCode = HttpURLConnection.HTTP_ACCEPTED;

				is = con.getInputStream();
				os = new ByteArrayOutputStream();

				int read;
				byte[] buffer = new byte[1024];

				// Copies the response until read returns -1 (end of stream) or 0.
				while (0 < (read = is.read(buffer))) {
					os.write(buffer, 0, read);
				}
				is.close();
				is = null;
				con.disconnect();
				con = null;

				body = os.toByteArray();
				os.close();
				os = null;

				responseCode = HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					responseCode = con.getResponseCode();
				} catch (IOException e1) {
				}
				if (con != null) {
					con.disconnect();
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				try {
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
				}
			}
			// The array order must match the indices onPostExecute reads: body, API name,
			// listener.
			return new Object[]{body, apiName, listener};
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// ParameterをUnboxingする
			String apiName = (String) result[1];
			OnBaseListener listener = (OnBaseListener) result[2];
			boolean success = false;
			Object backGroundResult = result[0];
			ResultData resultData = null;
			if (backGroundResult != null) {
				byte[] body = (byte[]) result[0];
				// The backup APIs reply with JSON, so success comes from the parsed "result" field
				// rather than from the HTTP exchange alone.
				if (API_BACKUP.equals(apiName) || API_INDEFINITELY_BACKUP.equals(apiName) || API_USER_DATA_BACKUP.equals(apiName)) {
					resultData = new ResultData(new String(body));
					success = resultData.isSuccess;
					if (success) {
						// mConnType is read now, not when the task started; the free-transition
						// methods set it after start() so that this branch sees their value and
						// leaves the stored passcodes alone.
						if (mConnType == ConnectionType.BackupFreeTransitionData || mConnType == ConnectionType.BackupLoadFreeTransitionData) {
							// 復元データの場合はパスコードを設定しない
						} else{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
							// Example: an 8-character passcode is saved under PREF_PASSCODE and
							// becomes mPassCode, while a 12-character one goes under
							// PREF_INDEFINITY_PASSCODE.
							if (!API_USER_DATA_BACKUP.equals(apiName)) {
								// パスを設定(ログインユーザー用APIではパスコードの保存はしない)
								if (resultData.passcode.length() < INDEFINITY_PASSCODE_LENGTH) {
									// バックアップ用に短いのはセット
									prefs.edit().putString(PREF_PASSCODE, resultData.passcode).commit();
									mPassCode = resultData.passcode;
								} else {
									// 無期限パスコード
									prefs.edit().putString(PREF_INDEFINITY_PASSCODE, resultData.passcode).commit();
									mIndefinitelyPassCode = resultData.passcode;
								}
							}
						}
					}
				} else if (API_BACKUP_LOAD.equals(apiName) || API_USER_DATA_LOAD.equals(apiName)) {
					// Any exception while parsing, extracting or refreshing reminders turns the
					// restore into an error whose text is null.
					try {
						// バックアップデータ読込処理
						saveRestoreXml(new String(body));
						// 読み込んだデータで生理の判定をやり直す
						ReviewAlertManager.getInstance(mContext).checkSeiri();
						// 読み込んだデータで通知を設定し直す
						NotificationAlarmReceiver.registAlarmNotificationAll(mContext);
						success = true;
					} catch (Exception e) {
						success = false;
						resultData = null;
					}
				} else {
					success = false;
				}
			} else {
				// A null body means the connection failed, and the empty ResultData gives onError
				// a null text.
				resultData = new ResultData();
			}

			// The listener is cast by API name, so the load APIs must be given an
			// OnRestoreListener and the backup APIs an OnBackupListener.
			if (listener != null) {
				if (success) {
					if (API_BACKUP_LOAD.equals(apiName) || API_USER_DATA_LOAD.equals(apiName)) {
						((OnRestoreListener) listener).onSuccess();
					} else {
						((OnBackupListener) listener).onSuccess(resultData);
					}
				} else {
					listener.onError(resultData != null ? resultData.errorText : null);
				}
			}
		}
	}

	/**
	 * onStart fires on the calling thread before execute; AsyncTask.execute must itself be called
	 * from the main thread.
	 */
	private void start(String url, byte[] postData, String apiName, OnBaseListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		mTask = new ConnectionTask();
		mTask.execute(url, postData, apiName, listener);
	}

    /**
     * 無期限パスコードで自動バックアップ
     * @param isMerge
     * @param listener
     */
    public void backupToServerAuto(boolean isMerge, OnBackupListener listener) {
        // IndefinitelyBackup makes backupToServer send the indefinite passcode, and it uses the
        // user-data API when logged in.
        mConnType = ConnectionType.IndefinitelyBackup;
        try {
            // The zip password is the MD5 hex of a constant, with the listed byte positions in
            // upper case; saveRestoreXml derives the same value, so the two lists must stay
            // identical.
            byte[] data = getBackupDataZip(makeHashMD5(BACKUP_ZIP_PASSWORD, new int[]{1, 3, 5, 8, 9, 11, 14}));
            backupToServer(data, isMerge, listener);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the zip are reported here synchronously, without onStart
            // having been called.
            if (listener != null) {
                listener.onError(null);
            }
        }
    }

	/***
	 * バックアップ
	 * @param isMerge true なら mode=idrestore を付ける
	 * @param listener
	 */
	public void backupToServer(boolean isMerge, OnBackupListener listener) {
        // Backup selects API_BACKUP and the short passcode mPassCode.
        mConnType = ConnectionType.Backup;
        try {
            byte[] data = getBackupDataZip(makeHashMD5(BACKUP_ZIP_PASSWORD, new int[]{1, 3, 5, 8, 9, 11, 14}));
            backupToServer(data, isMerge, listener);

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null);
            }
        }
    }

    /**
     * フリートランジションデータの移行
     * @param listener
     */
    public void backupFreeTransitionDataToServer(OnBackupListener listener) {
        // Saves a JSON snapshot of the "settings" preferences and of the default preferences into
        // a settings row, zips the database with that row included, and clears the row again
        // before uploading the zip bytes.
        try {
            // フリートランジションの情報を登録
            JSONObject json1 = getJSONFromPreference("settings", null);
            // The default-preference snapshot leaves out "popup_disp_id" and "passcode", so a
            // restore does not overwrite them on the target device.
            JSONObject json2 = getJSONFromPreference(null, new String[]{"popup_disp_id", "passcode"});

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(json1);
            jsonArray.put(json2);
            DataSettings data = new DataSettings(DB_KEY_FREE_TRANSITION);
            data.setValue(jsonArray.toString(2));
            DbSettingsManager dbSetting = new DbSettingsManager(mContext);
            dbSetting.save(data);

            // 一旦バックアップ自体は作成する
            byte[] body = getBackupDataZip(makeHashMD5(BACKUP_ZIP_PASSWORD, new int[]{1, 3, 5, 8, 9, 11, 14}));
            // フリートランジションのデータを空にする
            data.setValue(null);
            // DBに保存
            dbSetting = new DbSettingsManager(mContext);
            // The zip bytes are already in memory, so clearing the row here keeps the snapshot
            // only in the uploaded copy and not in the local database.
            dbSetting.save(data);

            // Backup plus a null mPassCode makes the request go to API_BACKUP with no passcode
            // parameter, because makeUrl skips null values.
            mConnType = ConnectionType.Backup;
            String oldPasscode = mPassCode;
            mPassCode = null;
            backupToServer(body, false, listener);
            // The old passcode is put back right after the URL has been built, since
            // backupToServer reads mPassCode synchronously.
            mPassCode = oldPasscode;


        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(null);
            }
        } finally {
            // Set in finally, after start(), so onPostExecute sees BackupFreeTransitionData and
            // does not overwrite the stored passcodes with the reply's one.
            mConnType = ConnectionType.BackupFreeTransitionData;
        }
    }

	private void backupToServer(byte[] zipData, boolean isMerge, OnBackupListener listener) throws Exception {
		String url = "";
		String apiName = null;
		String xmlBody = "";

		// Builds the XML envelope from a timestamp plus device model, the default cycle length,
		// the V5 tag and the unwrapped Base64 zip; if formatting throws, xmlBody stays "" and an
		// empty body is posted.
		try {
			// XML作成
			xmlBody = String.format("<rhythm>\n" +
					" <head>\n" +
					"  <text>%s %s</text>\n" +
					" </head>\n" +
					" <cycleday>%d</cycleday>\n" +
					" <datatype>%s</datatype>\n" +
					" <data>%s</data>\n" +
					"</rhythm>",
					new SimpleDateFormat("yyyy/MM/dd_HH:mm").format(new Date()),
					Build.MODEL,
					mContext.getSharedPreferences(SeiriManager.class.getName(), Context.MODE_PRIVATE).getInt(SeiriManager.DEFAULT_CYCLE, SeiriManager.DEFAULT_CYCLE_VALUE),
					DATATYPE_V5,
					Base64.encodeBytes(zipData, 8) // 改行なし
			);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only an indefinite backup by a logged-in user goes to the user-data API; every other
		// case uses the base URL.
		if (mConnType == ConnectionType.IndefinitelyBackup && BaseActivity.isLogin(mContext)) {
			// 無期限バックアップかつログインユーザーの場合は、ユーザ用バックアップAPIへ飛ばす
			apiName = API_USER_DATA_BACKUP;
			url = BaseActivity.getUrlBaseWoman() + API_USER_DATA_BACKUP;
		} else {
			// Any type other than Backup, including IndefinitelyBackup for a user who is not
			// logged in, selects the indefinitely_backup API.
			apiName = mConnType == ConnectionType.Backup ? API_BACKUP : API_INDEFINITELY_BACKUP;
			url = mBaseUrl + apiName;
		}

		// Backup sends mPassCode and every other type sends mIndefinitelyPassCode; a null passcode
		// leaves the parameter out entirely.
		url = makeUrl(url, PARAM_PASSCODE, mConnType == ConnectionType.Backup ? mPassCode : mIndefinitelyPassCode);
		url = makeUrl(url, PARAM_LANG, LocalizeSettingManager.getAppLanguage(mContext));

		if (isMerge) {
			// Merge adds mode=idrestore; without it no mode parameter is sent.
			url = makeUrl(url, PARAM_MODE, "idrestore");
		}

		// getBytes uses the platform default charset for the XML body.
		start(url, xmlBody.getBytes(), apiName, listener);
	}

	/**
	 * passCode must not be null. The check code is the MD5 of the passcode with its halves
	 * swapped: "abcdef" gives center 3 and hashes "defabc"; for odd lengths the second half is
	 * longer, so "abcde" hashes "cdeab".
	 */
	public void restoreFromServer(String passCode, OnRestoreListener listener) {
		mConnType = ConnectionType.BackupLoad;
		int len = passCode.length();
		int center = len / 2;
		String firstHalf = passCode.substring(center, len);
		String latterHalf = passCode.substring(0, center);
		String code = makeHashMD5(firstHalf + latterHalf);
		String url = mBaseUrl + API_BACKUP_LOAD;
		url = makeUrl(url, PARAM_PASSCODE, passCode);
		url = makeUrl(url, PARAM_CODE, code);
		url = makeUrl(url, PARAM_LANG, LocalizeSettingManager.getAppLanguage(mContext));

		// A null body makes ConnectionTask issue a GET without the token header.
		start(url, null, API_BACKUP_LOAD, listener);
	}

	/**
	 * The logged-in load sends no passcode; ConnectionTask POSTs an empty body with the stored
	 * token.
	 */
	public void restoreFromServerLogined(OnRestoreListener listener) {
		mConnType = ConnectionType.BackupLoad;
		String url = BaseActivity.getUrlBaseWoman() + API_USER_DATA_LOAD;
		start(url, null, API_USER_DATA_LOAD, listener);
	}

    public void restoreFreeTransitionDataFromServer(String passCode, OnRestoreListener listener) {
        restoreFromServer(passCode, listener);
        // Set after the task has started; onPostExecute still picks the load branch by API name.
        mConnType = ConnectionType.BackupLoadFreeTransitionData;
    }

	/**
	 * Writes the database, encrypted by CipherPasswordBase, to the fixed external-storage path,
	 * creating the directory first; any exception gives false.
	 */
	public boolean backupToSd() {
		try {
			byte[] data = getBackupData();

			FileOutputStream fos = new FileOutputStream(getSdBackupFilePath(true));
			try {
				fos.write(data);
			} finally {
				fos.close();
			}

			return true;
		} catch (Exception e) {
			Log.e("BackupManager", "FAILED_TO_SAVE_TO_SD");
			return false;
		}
	}

	public boolean restoreFromSd() {
		try {
			String path = getSdBackupFilePath(false);
			File file = new File(path);
			long size = file.length();
			FileInputStream fis = new FileInputStream(path);
			// The buffer is sized from the file length, and a single read call fills it.
			byte[] data = new byte[(int) size];
			try {
				fis.read(data, 0, data.length);
			} finally {
				fis.close();
			}

			// Overwrites the local database with the decrypted data and then refreshes preferences
			// from it.
			saveRestoreData(data);

			return true;
		} catch (Exception e) {
			Log.e("BackupManager", "FAILED_TO_SAVE_TO_SD");
			return false;
		}
	}

    // プレミアム処理
	public byte[] getBackupDataZip(String zipPass) throws Exception {
		// この処理で、SharedPreference の値をDb に退避させている。
		copySP2Db();
		// プレミアム、定期課金用ID、定期課金登録日を保存する
        DataSettings data = new DataSettings("billing");
        // The billing row holds a "yyyy-MM-dd HH:mm:ss" date, "1" or "0"; saveRestoreDataZip
        // treats any value longer than one character as a date.
        if (Config.getInstance().isBillingMonthly()) {
            if(Config.getInstance().getMonthlyBellingRegisteredAt() != null){
                data.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Config.getInstance().getMonthlyBellingRegisteredAt()));
            }else{
                // 値が曖昧なオブジェクトのため'1'
                data.setValue("1");
            }
        }else{
                data.setValue("0");
        }
        DbSettingsManager dbSetting = new DbSettingsManager(mContext);
        dbSetting.save(data);

        // The billing id row is written only when an id exists.
        if(Config.getInstance().getMonthlyBillingId() != null) {
            DataSettings billingId = new DataSettings("billing_id");
            billingId.setValue(Config.getInstance().getMonthlyBillingId());
            DbSettingsManager dbSettingBillingId = new DbSettingsManager(mContext);
            dbSettingBillingId.save(billingId);
        }

        //ベネフィット・ステーションユーザーかどうかを保存する
        DataSettings benefitup1 = new DataSettings("benefitone-user");
        // The benefit flag is always written, as "1" or "0"; the expiry and sid rows only when a
        // value exists.
        if(Config.getInstance().isBenefitStationUser()){
            benefitup1.setValue("1");
        }else{
            benefitup1.setValue("0");
        }
        DbSettingsManager dbSettingbenefitupOne1 = new DbSettingsManager(mContext);
        dbSettingbenefitupOne1.save(benefitup1);

        //ベネフィット・ステーション利用制限日を保存する
        if(Config.getInstance().getBenefitStationUserExpiredAt() != null){
            DataSettings benefitup2 = new DataSettings("benefitone-expiredat");
            benefitup2.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Config.getInstance().getBenefitStationUserExpiredAt()));
            DbSettingsManager dbSettingbenefitupOne2 = new DbSettingsManager(mContext);
            dbSettingbenefitupOne2.save(benefitup2);
        }

        //ベネフィット・ステーションのsidを保存する
        if(Config.getInstance().getBenefitStationParamSid() != null) {
            DataSettings benefitup3 = new DataSettings("benefitone-sid");
            benefitup3.setValue(Config.getInstance().getBenefitStationParamSid());
            DbSettingsManager dbSettingbenefitupOne3 = new DbSettingsManager(mContext);
            dbSettingbenefitupOne3.save(benefitup3);
        }
        //体温計情報を保存する
        DataSettings thermometer = new DataSettings("thermometer");
        // The thermometer row is written as "0" on every backup.
        thermometer.setValue("0");
        DbSettingsManager dbSettingThermometer = new DbSettingsManager(mContext);
        dbSettingThermometer.save(thermometer);


		// All rows saved above live in this file, so they are included in the zip.
		File file = getDatabaseFile();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// A non-empty password builds an encrypted zip with zip4j; a null or empty one falls back
		// to a plain java.util.zip archive.
		if (zipPass != null && zipPass.length() > 0) {
			// パスワード付き zip を zip4j で作成
			ZipOutputStream zos = new ZipOutputStream(outputStream);
			FileInputStream fIn = new FileInputStream(file);
			ZipParameters zp = new ZipParameters();
			zp.setPassword(zipPass);
			zp.setEncryptFiles(true);
			// 標準 ZIP 暗号化（AES ではない）
			zp.setEncryptionMethod(0);
			// With an external stream zip4j has no source file, so the entry name must be set
			// explicitly and putNextEntry is given null.
			zp.setSourceExternalStream(true);
			zp.setFileNameInZip(file.getName());
			zos.putNextEntry(null, zp);

			byte[] buffer = new byte[1024 * 10];
			int wsize;
			while ((wsize = fIn.read(buffer)) != -1) {
				zos.write(buffer, 0, wsize);
			}
			fIn.close();
			zos.closeEntry();
			zos.close();
			zos.finish();
		} else {
			// ZipOutputStream のインスタンス
			java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(outputStream);

			// 圧縮するファイルのインスタンス
			FileInputStream fIn = new FileInputStream(file);

			// ZIP ファイル内のエントリを作成する
			zos.putNextEntry(new ZipEntry(file.getName()));

			// ファイルを ZIP ファイルに追加する
			byte[] buffer = new byte[1024 * 10];
			int wsize;
			while ((wsize = fIn.read(buffer)) != -1) {
				// ZIP ファイルを書き込む
				zos.write(buffer, 0, wsize);
			}

			fIn.close();

			// ZIP ファイルのエントリを閉じる
			zos.closeEntry();
			zos.close();
		}
		// Returns the whole zip as bytes; the database is read in 10 KB chunks but kept in memory.
		return outputStream.toByteArray();
	}

	/**
	 * Used only by the SD backup: copies preferences into the database first, then encrypts the
	 * database file with the fixed key.
	 */
	private byte[] getBackupData() throws Exception {
		// この処理で、SharedPreference の値をDb に退避させている。
		copySP2Db();
		File file = getDatabaseFile();
		CipherPasswordBase c = new CipherPasswordBase();
		String key = new String(BACKUP_FILE_PASSWORD);
		byte[] data = c.cryptFile(file.getPath(), null, key);
		return data;
	}

	/***
	 * リストアデータ保存処理
	 * @param data バックアップデータ
	 * @throws Exception
	 */
	private void saveRestoreData(byte[] data) throws Exception {
		// Decrypts straight over the live database path, then runs copyDb2SP so preferences match
		// the restored rows.
		CipherPasswordBase c = new CipherPasswordBase();
		String key = new String(BACKUP_FILE_PASSWORD);
		File file = getDatabaseFile();
		c.decryptData(data, file.getPath(), key);

		copyDb2SP();
	}

	/***
	 * リストアデータ保存処理（zip）
	 * @param data バックアップデータ
	 * @param zipPass zipのパスワード
	 * @throws Exception
	 */
	private void saveRestoreDataZip(byte[] data, String zipPass) throws Exception {
		// The zip is written to a temporary app file because zip4j's ZipFile reads from disk; the
		// file is deleted at the end only if no step before it throws.
		File file = mContext.getFileStreamPath("restore_data.tmp");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(data);
		fos.close();

		// zip をデータベースのディレクトリに展開
		ZipFile zipFile = new ZipFile(file);
		// Both encrypted and plain zips are accepted; the password is applied only when the
		// archive reports encryption.
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(zipPass);
		}
		File database = getDatabaseFile();
		File dbFile1 = new File(database.getParent());
		// The trailing separator makes the prefix check exact: an entry resolving to a sibling
		// such as "databases2/x" does not match "databases/", while "databases/db_rhythm_diary"
		// does.
		String destPath = dbFile1.getCanonicalPath() + File.separator;
		for (Object header : zipFile.getFileHeaders()) {
			String entryName = ((FileHeader) header).getFileName();
			if (!new File(dbFile1, entryName).getCanonicalPath().startsWith(destPath)) {
				throw new IOException("Invalid zip entry: " + entryName);
			}
		}
		// Extraction writes the archived database file over the existing one in the databases
		// directory.
		zipFile.extractAll(dbFile1.getAbsolutePath());
		// V4 and V5 data keep the extracted version. V1 and V2 are set to 21, and V3 is set to 22
		// only when it opened below 23, so a V3 database already at 25 is left unchanged.
		if (!DATATYPE_V5.equals(mDataType) && !DATATYPE_V4.equals(mDataType)) {
			DbHelper dbHelper = new DbHelper(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (DATATYPE_V1.equals(mDataType) || DATATYPE_V2.equals(mDataType)) {
				db.setVersion(21);
			} else if (DATATYPE_V3.equals(mDataType) && db.getVersion() < 23) {
				// 23 未満のものは 22 にします
				db.setVersion(22);
			}
			db.close();
			dbHelper.close();
		}

		// SharedPreference を最新の状態に復旧
		copyDb2SP();
		// Jsonでバックアップされていたものがあれば上書きする
		DbSettingsManager dbSetting = new DbSettingsManager(mContext);
		// A non-null row means the backup came from backupFreeTransitionDataToServer; each JSON
		// object in it is written back into its preference file.
		DataSettings data1 = dbSetting.get(DB_KEY_FREE_TRANSITION);
		if(data1 != null){
			// JSONを上書き
            JSONArray jsonArray = new JSONArray(data1.getValue());
            for (int i = 0; i < jsonArray.length(); i++) {
                setJSONToPreference(jsonArray.getJSONObject(i));
            }
            // 値をクリア
            data1.set(DB_KEY_FREE_TRANSITION, null);
            // The row is saved with a null value, so the snapshot is applied only once, and the
            // device is then marked as paid.
            dbSetting = new DbSettingsManager(mContext);
            dbSetting.save(data1);
            // フリートランジション→即有料判定にする
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_IS_PAID, true).commit();
		}

        //プレミアム情報を復旧
        dbSetting = new DbSettingsManager(mContext);
        // A value longer than one character is parsed as the registration date, and a parse
        // failure is only printed. A one-character value is run through Integer.parseInt with its
        // result discarded, so a non-digit there throws out of the restore.
        DataSettings data2 = dbSetting.get("billing");
        if(data2 != null){
            if(data2.getValue().length() > 1){
                //データが日付型の場合
                try {
                    Date registeredAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data2.getValue());
                    if(registeredAt != null) {
                        Config.getInstance().setMonthlyBellingRegisteredAt(registeredAt);
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }else{
                //曖昧な値の場合
                Integer.parseInt(data2.getValue());
            }
        }

        //プレミアム情報を復旧
        dbSetting = new DbSettingsManager(mContext);
        DataSettings data3 = dbSetting.get("billing_id");
        if(data3 != null){
            // The stored billing id becomes a preference key set to true; without a row, the
            // "monthly_02" key is removed.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(data3.getValue(),true).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("monthly_02").apply();
        }

        //ベネフィット・ステーションのsid情報を復旧
        dbSetting = new DbSettingsManager(mContext);
        // The sid is restored only when a row exists; the benefit user and expiry rows are not
        // read back here.
        DataSettings data4 = dbSetting.get("benefitone-sid");
        if(data4 != null){
            Config.getInstance().setBenefitStationParamSid(data4.getValue());
        }

		// Removes the temporary zip only after every restore step has succeeded.
		file.delete();
	}

	/***
	 * リストアXML保存処理
	 * @param xml
	 * @throws Exception
	 */
	private void saveRestoreXml(String xml) throws Exception {
		// Scans the whole document: the datatype must be one of the five known tags or "Unknown
		// os" is thrown, and if several data elements appear the last one wins.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String dataStr = null;

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("datatype")) {
					String dataType = parser.nextText();
					if (DATATYPE_V1.equals(dataType)
							|| DATATYPE_V2.equals(dataType)
							|| DATATYPE_V3.equals(dataType)
							|| DATATYPE_V4.equals(dataType)
							|| DATATYPE_V5.equals(dataType)
							) {
						mDataType = dataType;
					} else {
						throw new Exception("Unknown os");
					}
				} else if (name.equals("data")) {
					dataStr = parser.nextText();
				}
			}
			type = parser.next();
		}
		if (dataStr == null) {
			// データがない
			throw new Exception("No data");
		}
		// バックアップデータ読込処理（ZIP読込ver）
		byte[] backupDataZip = Base64.decode(dataStr);
		// Must be derived exactly as in the backup methods, or an encrypted zip cannot be opened.
		String passCode = makeHashMD5(BACKUP_ZIP_PASSWORD, new int[]{1, 3, 5, 8, 9, 11, 14});
		saveRestoreDataZip(backupDataZip, passCode);
	}

	/**
	 * The database that is zipped, encrypted or overwritten by every backup and restore path.
	 */
	public File getDatabaseFile() {
		return mContext.getDatabasePath("db_rhythm_diary");
	}

	/**
	 * The directory is created only when mkdir is true, so restoreFromSd can fail on a missing
	 * directory without creating it.
	 */
	public static String getSdBackupFilePath(boolean mkdir) {
		String pathStr = Environment.getExternalStorageDirectory().getPath() + "/" + "rhythmnote";
		if (mkdir) {
			File dirFile = new File(pathStr);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
		return pathStr + "/" + BACKUP_FILE_NAME;
	}

	/**
	 * Copies the settings rows back into preferences and the maternity manager, migrates old child
	 * rows to the V5 table when that table is empty, and applies the stored setting mode. Cycle
	 * and average values are parsed with Integer.parseInt, so a non-numeric value throws.
	 */
	public void copyDb2SP() {
		SharedPreferences sp = null;
		DataSettings data;
		DbSettingsManager dbSetting;

		// 周期を復旧
		dbSetting = new DbSettingsManager(mContext);
		data = dbSetting.get(SeiriManager.DEFAULT_CYCLE);
		if (data != null) {
			String cycleStr = data.getValue();
			new SeiriManager(mContext).setCycleFromDB(Integer.parseInt(cycleStr));
			dbSetting.close();
		}

		// 平均周期を復旧
		dbSetting = new DbSettingsManager(mContext);
		data = dbSetting.get("average");
		if (data != null) {
			String cycleStr = data.getValue();
			new SeiriManager(mContext).setAverageFromDB(Integer.parseInt(cycleStr));
			dbSetting.close();
		}

		// プレミアム判定復旧
		dbSetting = new DbSettingsManager(mContext);
		// The paid flag is copied only when the device is not already marked paid, so a restore
		// cannot turn a paid device back to unpaid.
		data = dbSetting.get(PREF_IS_PAID);
		if (data != null) {
			String isPaidStr = data.getValue();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			boolean isPrevUp = pref.getBoolean(PREF_IS_PAID, false);
			if (!isPrevUp) {
				pref.edit().putBoolean(PREF_IS_PAID, Boolean.parseBoolean(isPaidStr)).commit();
				dbSetting.close();
			}
		}

		// 体重目標復旧
		dbSetting = new DbSettingsManager(mContext);
		// Targets are stored as text and parsed back into floats.
		data = dbSetting.get(PREF_TAIJYU_TARGET);
		if (data != null) {
			String targetWeight = data.getValue();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			pref.edit().putFloat(PREF_TAIJYU_TARGET, Float.parseFloat(targetWeight)).commit();
		}
		dbSetting.close();
		// 体脂肪目標復旧
		dbSetting = new DbSettingsManager(mContext);
		data = dbSetting.get(PREF_TAISHIBO_TARGET);
		if (data != null) {
			String targetBodyFat = data.getValue();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			pref.edit().putFloat(PREF_TAISHIBO_TARGET, Float.parseFloat(targetBodyFat)).commit();
		}
		dbSetting.close();

		MaternityManager manager = new MaternityManager(mContext);

		// ユーザID
		dbSetting = new DbSettingsManager(mContext);
		// The preference handle fetched here is not used before the setting-mode step fetches it
		// again.
		data = dbSetting.get(DB_KEY_CONNECTION_USER_ID);
		if (data != null) {
			String userId = data.getValue();
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			manager.setConnectionUserId(userId);
		}
		dbSetting.close();

		// 設定モード
		dbSetting = new DbSettingsManager(mContext);
		data = dbSetting.get(DB_KEY_SETTING_MODE);
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// settingMode is null when no row exists; then only the non-maternity branch runs and
		// "mode" is not changed by the switch.
		String settingMode = (data != null ? data.getValue() : null);
		DbMaternityChildManager childManager = manager.getDbMaternityChildManager();
		ArrayList<DbMaternityChildManager.Data> childList = childManager.getDataAll();
		DbMaternityChildV5Manager childV5manager = manager.getDbMaternityChildV5Manager();
		ArrayList<DbMaternityChildV5Manager.Data> childV5List = childV5manager.getDataAll();
		// 旧テーブルのデータを V5 テーブルへ移行する（pregnancyId は 1 から順に割り振る）
		if (childList.size() > 0 && childV5List.size() == 0) {
			// リレーション移行
			int beforeId = -1;
			int newId = -1;
			int i = 0;
			DbMaternityChildV5Manager.Data childV5 = null;
			// A do-while is safe here because the guard above ensures at least one old row exists.
			do {
				childV5 = new DbMaternityChildV5Manager.Data();

				childV5.lastSeiriDate = childList.get(i).lastSeiriDate;
				childV5.deliveryDate = childList.get(i).deliveryDate;
				childV5.gender = childList.get(i).gender;
				childV5.count = childList.get(i).count;
				childV5.birthDate = childList.get(i).birthDate;
				childV5.name = childList.get(i).name;
				// Example: three old rows become V5 rows with pregnancyId 1, 2 and 3.
				childV5.pregnancyId = i + 1;		// id は +1してます
				childV5.firstChildId = childList.get(i).id;

				childV5manager.insert(childV5);

				newId = i;
				i++;
			} while (i < childList.size());

			// With three migrated rows, newId is 2 and i is 3, so maternity mode stores 2 and any
			// other mode stores 3.
			if (settingMode != null && settingMode.equals(DB_VALUE_SETTING_MODE_MATERNITY)) {
				beforeId = newId;
			} else {
				beforeId = i;
			}
			manager.setMaternityModePregnancyId(beforeId);
		}

		// In maternity mode the child and pregnancy ids are taken from the first row of each
		// count-ordered query, replacing any id set by the migration above.
		if (settingMode != null && settingMode.equals(DB_VALUE_SETTING_MODE_MATERNITY)) {
			// 妊娠・出産中
			// count が最大のデータを使う
			childList = manager.getDbMaternityChildManager().getDataAll("count DESC", "1");
			childV5List = manager.getDbMaternityChildV5Manager().getDataAll("count DESC", "1");
			if (0 < childList.size()) {
				manager.setMaternityModeChildId(childList.get(0).id);
			}
			if (0 < childV5List.size()) {
				manager.setMaternityModePregnancyId(childV5List.get(0).pregnancyId);
			}
			// the maternity screens show the restored pregnancy, not the one shown before
			MaternityManager.setCurrentChildId(manager.getMaternityModeChildId());
			MaternityManager.setCurrentPregnancyId(manager.getMaternityModePregnancyId());

			// Maternity mode writes "mode" here; the switch below has no maternity case.
			sp.edit().putString("mode", "mode_maternity").commit();
		} else {
			// Restoring into a non-maternity mode ends maternity mode if the device was in it.
			if (manager.isMaternityMode()) {
				manager.finishMaternityMode(false);
			}
			if (0 < childV5List.size()) {
				// Outside maternity mode the pregnancy id comes from the last V5 row returned.
				manager.setMaternityModePregnancyId(childV5List.get(childV5List.size() - 1).pregnancyId);
			}
		}

		// Maps the stored mode back to the preference value; an unknown value leaves "mode"
		// unchanged.
		if (settingMode != null) {
			switch (settingMode) {
				case DB_VALUE_SETTING_MODE_PREGNANCY:
					sp.edit().putString("mode", "mode_pregnancy").commit();
					break;
				case DB_VALUE_SETTING_MODE_NORMAL:
					sp.edit().putString("mode", "mode_normal").commit();
					break;
				case DB_VALUE_SETTING_MODE_NO_CYCLE:
					sp.edit().putString("mode", "mode_no_cycle").commit();
					break;
			}
		}

		// Called after the mode preference has been written.
		BaseActivity.sendTag(mContext);

		// パートナーシェア用情報
		dbSetting = new DbSettingsManager(mContext);
		// The id is stored as plain text in the row and re-encrypted by setPartnerShareLoginId.
		data = dbSetting.get(DB_KEY_PARTNER_SHARE_LOGIN_ID);
		if (data != null) {
			String partnerShareLoginId = data.getValue();
			setPartnerShareLoginId(partnerShareLoginId);
			dbSetting.close();
		}
	}

	/**
	 * Copies preference-held state into settings rows so that it travels inside the database file;
	 * it runs before every backup.
	 */
	public void copySP2Db() {
		DataSettings data;
		DbSettingsManager dbSetting;

		// 周期
		SharedPreferences sp = mContext.getSharedPreferences(SeiriManager.class.getName(), Context.MODE_PRIVATE);
		String cycleStr = "" + sp.getInt(SeiriManager.DEFAULT_CYCLE, SeiriManager.DEFAULT_CYCLE_VALUE);
		data = new DataSettings(SeiriManager.DEFAULT_CYCLE);
		data.setValue(cycleStr);

		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		// 平均周期
		String averageStr = "" + sp.getInt("average", SeiriManager.DEFAULT_CYCLE_VALUE);
		data = new DataSettings("average");
		data.setValue(averageStr);

		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		// プレミアム判定
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isPaid = sp.getBoolean(PREF_IS_PAID, false);
		String isPaidStr = Boolean.valueOf(isPaid).toString();
		data = new DataSettings(PREF_IS_PAID);
		data.setValue(isPaidStr);

		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		// 体重目標
		data = new DataSettings(PREF_TAIJYU_TARGET);
		// A missing target is saved as a null value instead of a default.
		if (sp.contains(PREF_TAIJYU_TARGET)) {
			data.setValue(String.valueOf(sp.getFloat(PREF_TAIJYU_TARGET, 50)));
		} else {
			data.setValue(null);
		}
		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);
		// 体脂肪目標
		data = new DataSettings(PREF_TAISHIBO_TARGET);
		if (sp.contains(PREF_TAISHIBO_TARGET)) {
			data.setValue(String.valueOf(sp.getFloat(PREF_TAISHIBO_TARGET, 50)));
		} else {
			data.setValue(null);
		}
		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		MaternityManager manager = new MaternityManager(mContext);

		// ユーザID
		String userId = manager.getConnectionUserId();
		data = new DataSettings(DB_KEY_CONNECTION_USER_ID);
		data.setValue(userId);
		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		// 設定モード
		data = new DataSettings(DB_KEY_SETTING_MODE);
		// The "mode" preference must exist, because a switch on a null String throws
		// NullPointerException; an unrecognised value leaves the row's value unset.
		String mode = sp.getString("mode", null);
		switch (mode) {
			case "mode_pregnancy":
				data.setValue(DB_VALUE_SETTING_MODE_PREGNANCY);
				break;
			case "mode_no_cycle":
				data.setValue(DB_VALUE_SETTING_MODE_NO_CYCLE);
				break;
			case "mode_normal":
				data.setValue(DB_VALUE_SETTING_MODE_NORMAL);
				break;
			case "mode_maternity":
				data.setValue(DB_VALUE_SETTING_MODE_MATERNITY);
				break;
		}
		dbSetting = new DbSettingsManager(mContext);
		dbSetting.save(data);

		// パートナーシェア用情報
		String partnerShareLoginId = getPartnerShareLoginId();
		// An empty id means none is stored, and no row is written in that case.
		if(!partnerShareLoginId.isEmpty()) {
			data = new DataSettings(DB_KEY_PARTNER_SHARE_LOGIN_ID);
			data.setValue(partnerShareLoginId);

			dbSetting = new DbSettingsManager(mContext);
			dbSetting.save(data);
		}
	}

	/**
	 * Builds {"pref_name": name, "pref_values": [{"pref_key", "pref_value", "pref_value_type"},
	 * ...]}; the name is omitted for the default preferences. The type is the value's simple class
	 * name, such as "Integer" or "String".
	 */
	private JSONObject getJSONFromPreference(String prefName, String[] excludeKeys) throws Exception {
		SharedPreferences prefs = prefName != null ?
				mContext.getSharedPreferences(prefName, mContext.MODE_PRIVATE)
				: PreferenceManager.getDefaultSharedPreferences(mContext);
		Map<String, ?> keyValueMap = prefs.getAll();
		if (excludeKeys != null) {
			for (int i = 0; i < excludeKeys.length; i++) {
				keyValueMap.remove(excludeKeys[i]);
			}
		}

		JSONObject resultJson = new JSONObject();
		if (prefName != null) {
			resultJson.put(JSON_KEY_PREF_NAME, prefName);
		}
		JSONArray array = new JSONArray();
		for (Map.Entry<String, ?> entry : keyValueMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			JSONObject json = new JSONObject();
			json.put(JSON_KEY_PREF_KEY, key);
			json.put(JSON_KEY_PREF_VALUE, value);
			json.put(JSON_KEY_PREF_VALUE_TYPE, value.getClass().getSimpleName());
			array.put(json);
		}
		resultJson.put(JSON_KEY_PREF_VALUES, array);
		return resultJson;
	}

	/**
	 * Writes the entries back with the type recorded by getJSONFromPreference; types other than
	 * the six handled, such as a string set, are skipped. A missing "pref_values" array makes the
	 * loop throw.
	 */
	private void setJSONToPreference(JSONObject json) throws Exception {
		String prefName = json.optString(JSON_KEY_PREF_NAME, null);
		SharedPreferences prefs = prefName != null ?
				mContext.getSharedPreferences(prefName, mContext.MODE_PRIVATE)
				: PreferenceManager.getDefaultSharedPreferences(mContext);

		JSONArray array = json.optJSONArray(JSON_KEY_PREF_VALUES);

		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			String key = item.optString(JSON_KEY_PREF_KEY);
			Object value = item.opt(JSON_KEY_PREF_VALUE);
			String type = item.optString(JSON_KEY_PREF_VALUE_TYPE);
			if (type.equals("Integer")) {
				editor.putInt(key, (Integer) value);
			} else if (type.equals("Boolean")) {
				editor.putBoolean(key, (Boolean) value);
			} else if (type.equals("String")) {
				editor.putString(key, (String) value);
			} else if (type.equals("Long")) {
				// JSON からは Integer / Long のどちらでも返りうる
				editor.putLong(key, ((Number) value).longValue());
			} else if (type.equals("Float")) {
				// JSON からは Integer / Double として返る
				editor.putFloat(key, ((Number) value).floatValue());
			} else if (type.equals("Double")) {
				// A Double value is stored as a float, because SharedPreferences has no double
				// setter.
				editor.putFloat(key, ((Double) value).floatValue());
			}
		}
		// Every entry is written by this single commit, which blocks until the file is saved.
		editor.commit();
	}

	private final static String makeUrl(String baseUrl, String paramName, String paramValue) {
		if (paramName != null && paramValue != null) {
			int i = baseUrl.indexOf('?');
			if (i == -1) {
				baseUrl += "?";
			} else {
				baseUrl += "&";
			}
			baseUrl += paramName + "=" + Uri.encode(paramValue);
		}
		return baseUrl;
	}

	/**
	 * MD5 ハッシュを16進文字列で返す
	 *
	 * @param str
	 * @return
	 */
	private final static String makeHashMD5(String str) {
		return makeHashMD5(str, null);
	}

	/**
	 * MD5 ハッシュを16進文字列で返す
	 *
	 * @param str
	 * @param upperIndex 大文字にするバイトの位置（昇順）
	 * @return
	 */
	public final static String makeHashMD5(String str, int[] upperIndex) {
		// Produces 32 lowercase hex digits, two per digest byte with a leading zero when needed.
		// Indices name bytes, so both digits of a listed byte are upper-cased: a byte 0x0a at a
		// listed index gives "0A".
		int upperCnt = 0;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		/* ハッシュを計算する */
		byte[] output = md.digest(str.getBytes());
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < output.length; i++) {

			String hexString = Integer.toHexString((int) output[i] & 0xff);
			// Only the next pending index is compared, so upperIndex must be in ascending order;
			// an out-of-order entry stops every later index from being applied.
			if (upperIndex != null && upperIndex.length > upperCnt && upperIndex[upperCnt] == i) {
				hexString = hexString.toUpperCase();
				upperCnt++;
			}
			if (hexString.length() == 1) builder.append("0");
			builder.append(hexString);
		}
		String x = builder.toString();

		return x;
	}

	/**
	 * The stored flag is read by isBackupAuto.
	 */
	public void setBackupAuto(boolean isAuto) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PREF_IS_AUTO_MODE, isAuto).commit();
	}

	/**
	 * The flag is ignored for logged-in users, who are always treated as auto-backup.
	 */
	public boolean isBackupAuto() {
		// ログインユーザーの場合は、無条件でtrue
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_IS_AUTO_MODE, false)
                || BaseActivity.isLogin(mContext);
	}

    /**
     * パートナーシェア時に使用するログインIDを保存する
     *
     * @param loginId
     */
    public void setPartnerShareLoginId(String loginId) {
        // The key is the 16 characters at positions 2 to 17 of a resource string, which therefore
        // must be at least 18 characters long.
        String keyCode = mContext.getString(R.string.s_code);
        loginId = Utility.encrypt(mContext, loginId, keyCode.substring(2, 18));
        PreferenceManager.getDefaultSharedPreferences(mContext)
            .edit()
            .putString(DB_KEY_PARTNER_SHARE_LOGIN_ID, loginId)
            .apply();
    }

    /**
     * パートナーシェア時に使用するログインIDを取得する
     *
     * @return
     */
    public String getPartnerShareLoginId() {
        // Returns "" when nothing is stored, which copySP2Db takes to mean there is no id to back
        // up.
        String loginId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(DB_KEY_PARTNER_SHARE_LOGIN_ID, "");
        if (!loginId.isEmpty()) {
            String keyCode = mContext.getString(R.string.s_code);
            loginId = Utility.decrypt(mContext, loginId, keyCode.substring(2, 18));
        }
        return loginId;
    }
}
