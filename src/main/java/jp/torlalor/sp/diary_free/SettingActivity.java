/*
 * Settings screen that picks one of two layouts from the login check and routes each button either
 * to another screen or to a server call. Server calls go through ConnectionTask, which POSTs a
 * byte body to the base URL plus an API path on a background thread and hands the reply to an
 * OnBaseListener on the UI thread. When regist_token is not valid, actions that need it call
 * login() first and run from its success callback. The login keys in default preferences are
 * removed by logout(), by an error code of -999 in showConnectionErrorDialog, and together with
 * all other defaults by deleteData(), after which the screen reloads or restarts at the main
 * screen.
 */
package jp.torlalor.sp.diary_free;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.iab.Base64;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NotificationAlarmReceiver;
import jp.co.welnolio.rhythm_diary.lib.NotificationTakingMedicine;
import jp.co.welnolio.rhythm_diary.lib.SeiriManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定画面
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Intent生成
	 */
	public static Intent createIntent(Context context) {
		// Explicit intent for this screen, with the same ACTION_VIEW action that onClick sets on
		// the intents it builds.
		Intent intent = new Intent(context, SettingActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	// =============================================================================
	// field
	// =============================================================================
	/** ■ ログイン要求コード */
	private static final int REQUEST_CODE_LOGIN = 100;

	/** ■ バックアップ管理クラス */
	private BackupManager mBackupMng;

	/** ■ ログインページ */
	private final String URL_LOGIN = "https://app.example/web/login";

	/**
	 * API paths are relative: ConnectionTask appends each one to getUrlBaseWoman(). Only the
	 * backup path is public, so it can be read outside this class.
	 */
	private final String API_LOGIN = "api/login";
	private final String API_LOGOUT = "api/logout";
	private final String API_USER_DELETE = "api/user/delete";
	public static final String API_USER_DATA_BACKUP = "api/user/data/backup";
	private final String API_USER_DATA_SUGOTOKUID = "api/user/data/sugotokuid";
	private final String API_USER_SETTING_SAVE = "api/user/setting/save";
	/**
	 * JSON keys of the request bodies built below; the values come from default preferences, the
	 * "settings" file or fixed numbers.
	 */
	private final String API_PARAM_MAIL = "mail";
	private final String API_PARAM_TOKEN = "token";
	private final String API_PARAM_USERID = "userid";
	private final String API_PARAM_UUID = "uuid";
	private final String API_PARAM_MODE = "mode";
	private final String API_PARAM_CALENDAR = "calendar";
	private final String API_PARAM_WEEKTOP = "weektop";
	private final String API_PARAM_LOCK = "lock";
	private final String API_PARAM_AUTH = "auth";

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// methods
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * 生成処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_SettingActivity));
		MaternityManager.mMaternityEtsuran = false;

		// 画面設定
		this.location = Location.SETTING;
		// In both branches inflateLayoutId and location are set before super.onCreate, and views
		// are looked up only after it. The layout is therefore fixed for this instance, which is
		// why reload() restarts the activity once login state changes.
		if (isLogin(this)) {
			this.inflateLayoutId = R.layout.setting_login;
			super.onCreate(savedInstanceState);

			this.findViewById(R.id.setting_btn_profile).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_management_id).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_password).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_sugotoku_id).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_update).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_logout).setOnClickListener(this);
			SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(this);
			// These two TextViews exist only in the logged-in layout, so mSugotokuId and
			// mUpdateDate stay null in the other one. Missing preference keys show as empty text.
			this.mSugotokuId = (TextView) this.findViewById(R.id.setting_text_sugotoku_id);
			// スゴトクID表示
			this.mSugotokuId.setText(prefDefault.getString("sugotoku_id", ""));
			// 前回更新日時表示
			this.mUpdateDate = (TextView) this.findViewById(R.id.setting_txt_last_update_date);
			this.mUpdateDate.setText(prefDefault.getString("last_update_time", ""));
		} else {

			this.inflateLayoutId = R.layout.setting;
			super.onCreate(savedInstanceState);

			this.findViewById(R.id.setting_btn_register_id).setOnClickListener(this);
			this.findViewById(R.id.setting_btn_login).setOnClickListener(this);
		}
		// Buttons present in both layouts.
		this.findViewById(R.id.setting_btn_setting_notification).setOnClickListener(this);
		this.findViewById(R.id.setting_btn_setting_app).setOnClickListener(this);

		// リズム日記データの削除ボタン
		this.findViewById(R.id.setting_btn_delete_data).setOnClickListener(this);

		// タイトル設定
		this.setActionBarTitle(this.getString(R.string.setting_title), null);

		// Used by deleteData for the uuid sent to the delete API.
		this.mBackupMng = new BackupManager(this);
	}

	// ===================================================================================================
	// Override Method
	// ===================================================================================================
	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefDefault.getBoolean("is_change_language", false)) {

            // The flag is cleared and committed before SettingAppActivity is started, so the next
            // onResume does not open that screen again.
            prefDefault.edit().putBoolean("is_change_language", false).commit();
            startActivity(SettingAppActivity.createIntent(getApplicationContext()));
        }

	}

	/**
	 * Activity結果処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is ignored: after the login web view returns, the screen reloads only if
		// a login now exists.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (this.isLogin(this)) {
				this.reload();
			}
		}
	}

	/**
	 * クリック処理
	 */
	@Override
	public void onClick(View v) {
		// One ACTION_VIEW intent is prepared up front for the web-view branches; the other
		// branches never use it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// ボタン毎に処理
		int id = v.getId();
		if (id == R.id.setting_btn_register_id) {
			// ★★新規IDの登録ボタン
			this.startActivity(WebViewIDActivity.createIntentForRegister(this, null));

		} else if (id == R.id.setting_btn_login) {
			// ★★ログイン情報の入力ボタン
			intent.setClassName("jp.torlalor.sp.diary_free", WebViewIDActivity.class.getName());
			// Started for a result with REQUEST_CODE_LOGIN so that onActivityResult can reload the
			// screen into the logged-in layout.
			intent.putExtra("extras_key_force_load_url", URL_LOGIN);
			this.startActivityForResult(intent, REQUEST_CODE_LOGIN);

		} else if (id == R.id.setting_btn_profile) {
			// ◆プロファイル情報の編集
			intent.setClassName("jp.torlalor.sp.diary_free", WebViewIDActivity.class.getName());
			// Profile, id and password editing all open the same web view with a fixed page, and
			// no result is awaited.
			intent.putExtra("extras_key_force_load_url", "https://app.example/web/user/edit?mode=profile");
			this.startActivity(intent);

		} else if (id == R.id.setting_btn_management_id) {
			// ◆IDの編集
			intent.setClassName("jp.torlalor.sp.diary_free", WebViewIDActivity.class.getName());
			intent.putExtra("extras_key_force_load_url", "https://app.example/web/user/edit?mode=id");
			this.startActivity(intent);

		} else if (id == R.id.setting_btn_password) {
			// ◆パスワードの設定変更
			intent.setClassName("jp.torlalor.sp.diary_free", WebViewIDActivity.class.getName());
			intent.putExtra("extras_key_force_load_url", "https://app.example/web/user/edit?mode=password");
			this.startActivity(intent);

		} else if (id == R.id.setting_btn_setting_notification) {
			// 通知の設定ボタン
			this.startActivity(SettingNotificationActivity.createIntent(this.getApplicationContext()));

		} else if (id == R.id.setting_btn_setting_app) {
			// 一般設定
			this.startActivity(SettingAppActivity.createIntent(this.getApplicationContext()));

		} else if (id == R.id.setting_btn_sugotoku_id) {
			// ◆スゴトクIDを知る
			if (!isValidRegistToken(this)) {
				// 未ログイン or ログイン情報有効期限切れ
				this.login(new OnBaseListener() {
					// Without a valid token the fetch runs only after login() renews it; if
					// renewal fails, the error dialog is shown and nothing is fetched.
					@Override
					public void onSuccess(JSONObject result) {
						// スゴトクID取得
						getSugotokuId();
					}

					@Override
					public void onError(JSONObject result) {
						showConnectionErrorDialog(result);
					}
				});
			} else {
				// ログイン状態
				getSugotokuId();
			}

		} else if (id == R.id.setting_btn_delete_data) {
			// * リズム日記のデータの削除
			if (isLogin(this) && !isValidRegistToken(this)) {
				// ログイン状態でログイン情報有効期限切れ
				this.login(new OnBaseListener() {
					// Deletion is allowed while logged out. Renewal happens only for a logged-in
					// user whose token has expired, and deleteData then runs from this callback.
					@Override
					public void onSuccess(JSONObject result) {
						// データ削除
						deleteData();
					}

					@Override
					public void onError(JSONObject result) {
						showConnectionErrorDialog(result);
					}
				});
				// The return keeps deleteData from running a second time, at once, with the
				// expired token.
				return;
			}
			// データ削除
			deleteData();

		} else if (id == R.id.setting_btn_update) {
			// ◆リズム日記のデータを更新
			if (!isValidRegistToken(this)) {
				// 未ログイン or ログイン情報有効期限切れ
				this.login(new OnBaseListener() {
					// Passing null means no follow-up runs after a successful backup.
					@Override
					public void onSuccess(JSONObject result) {
						// バックアップ実行
						updateData(null);
					}

					@Override
					public void onError(JSONObject result) {
						showConnectionErrorDialog(result);
					}
				});
			} else {
				// ログイン状態
				this.updateData(null);
			}
		} else if (id == R.id.setting_btn_logout) {
			// * ログアウト
			if (!isValidRegistToken(this)) {
				// 未ログイン or ログイン情報有効期限切れ
				this.login(new OnBaseListener() {
					@Override
					public void onSuccess(JSONObject result) {
						// ログアウト
						logout();
					}

					// Logout goes ahead even when renewal fails, because logout() removes the
					// local login keys on either outcome.
					@Override
					public void onError(JSONObject result) {
						// ログアウト
						logout();
					}
				});
			} else {
				// ログイン状態
				this.logout();
			}
		}
	}

	/**
	 * リズム日記のデータ初期化
	 */
	@SuppressLint("SimpleDateFormat")
	private void deleteData() {

		// The editor is created here and used only in the success callback, where it clears every
		// default preference.
		final SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefDefault.edit();

		// 送信用インスタンス
		final ConnectionTask task = new ConnectionTask();

		final View checkBoxView = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.dialog_delete_data, null);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);

		final Context contextDelete = this;
		// Created outside the dialog so its connection user id can be read when OK is pressed.
		final MaternityManager maternityMan = new MaternityManager(contextDelete);

		dialog.setView(checkBoxView);
		// Nothing is sent until OK is pressed; cancel only dismisses the dialog.
		dialog.setPositiveButton(getString(R.string.com_ok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				final Map<String, Object> conProp = new HashMap<String, Object>();
				// Mail and token are sent only while logged in. User id and uuid are always sent,
				// and may be empty strings: the ids MaternityManager and BackupManager keep.
				if (isLogin(contextDelete)) {
					conProp.put(API_PARAM_MAIL, prefDefault.getString("rhythmID", ""));
					conProp.put(API_PARAM_TOKEN, prefDefault.getString("regist_token", ""));
				}
				conProp.put(API_PARAM_USERID, maternityMan.getConnectionUserId() != null ? maternityMan.getConnectionUserId() : "");
				conProp.put(API_PARAM_UUID, mBackupMng.getPartnerShareLoginId());

				// 削除APIを実行する
				task.execute(API_USER_DELETE, new JSONObject(conProp).toString().getBytes(Charset.forName("UTF-8")),
						new OnBaseListener() {
							@Override
							public void onSuccess(JSONObject result) {
								// Local data is wiped only after the server confirms the delete.
								// The database and the "maternity" file are removed and every default
								// preference is cleared, including the login keys. The "settings" file
								// is not touched. The medicine reminders are cancelled first, while the
								// preferences still count their alarms, and the others re-armed after.
								NotificationTakingMedicine.removeAlarmNotification(SettingActivity.this);
								SQLiteDatabase.deleteDatabase(getDatabasePath("db_rhythm_diary"));
								getSharedPreferences("maternity", MODE_PRIVATE).edit().clear().commit();
								// The current child and pregnancy ids are reset to -1 in step with
								// clearing the "maternity" preferences.
								MaternityManager.setCurrentChildId(-1);
								MaternityManager.setCurrentPregnancyId(-1);

								// データ初期化
								editor.clear().apply();
								NotificationAlarmReceiver.registAlarmNotificationAll(SettingActivity.this);
								// チュートリアルフェーズ初期化
								mTutorialPhase = 1;

								// 初期ページに戻る
								startActivity(SeiriMainActivity.createIntent(SettingActivity.this));
								// This screen is finished so that it is not left on the back stack
								// after the main screen starts.
								finish();
							}

							@Override
							public void onError(JSONObject result) {
								showConnectionErrorDialog(result);
							}
						});
			}
		});
		dialog.setNegativeButton(getString(R.string.com_cancel), null);
		dialog.create().show();
	}

	/**
	 * ログイン情報の有効期限延長
	 */
	private void login(final OnBaseListener listener) {
		// Posts the stored mail and token to the login API. On success, the reply's token and
		// expiry replace regist_token and regist_token_limit (epoch milliseconds), and they are
		// committed before the caller's listener runs, so its next request sends the new token.
		// When a key is missing from the reply, the JSONException is only logged and the listener
		// is still told of success.
		final SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = prefDefault.edit();

		// 送信用インスタンス
		final ConnectionTask task = new ConnectionTask();

		// 待ち受け設定
		task.execute(API_LOGIN, //
				(new JSONObject(new HashMap<String, Object>() {
					{ // Mapの定義
						// Double-brace initialisation: an anonymous HashMap subclass fills itself
						// with the two entries.
						put(API_PARAM_MAIL, prefDefault.getString("rhythmID", ""));
						put(API_PARAM_TOKEN, prefDefault.getString("regist_token", ""));
					}
				})).toString().getBytes(Charset.forName("UTF-8")), //
				new OnBaseListener() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							// 有効期限
							final Date low_dt = stringToDate(result.getString("expired"));
							editor.putString("regist_token", result.getString("token"));
							editor.putLong("regist_token_limit", low_dt.getTime());
							editor.commit();
						} catch (final JSONException e) {
							e.printStackTrace();
						}

						listener.onSuccess(result);
					}

					@Override
					public void onError(JSONObject result) {
						listener.onError(result);
					}
				});
	}

	/**
	 * 文字(yyyy-MM-dd HH:mm:ss)を日付に変換
	 */
	@SuppressLint("SimpleDateFormat")
	private Date stringToDate(String value) {
		// Needs the full pattern, seconds included. On a ParseException the trace is logged and
		// null is returned.
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return fmt.parse(value);
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * スゴトクIDを知る
	 */
	private void getSugotokuId() {
		// A three-step chain: a confirmation dialog, then updateData with a listener so the
		// settings and the backup are saved first, then an empty JSON object posted to the
		// sugotoku id API.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.sugotoku_id_info);
		dialog.setPositiveButton(R.string.com_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// アップデート処理
				updateData(new OnBaseListener() {

					@Override
					public void onSuccess(JSONObject result) {
						final SharedPreferences prefDefault = PreferenceManager
								.getDefaultSharedPreferences(SettingActivity.this);
						final SharedPreferences.Editor editor = prefDefault.edit();

						// 送信用インスタンス
						final ConnectionTask task = new ConnectionTask();
						// 待ち受け設定
						task.execute(API_USER_DATA_SUGOTOKUID, //
								(new JSONObject(new HashMap<String, Object>() {
									{ // Mapの定義
									}
								})).toString().getBytes(Charset.forName("UTF-8")), //
								new OnBaseListener() {
									@Override
									public void onSuccess(JSONObject result) {

										// On success the id is shown, stored as sugotoku_id and
										// copied to the clipboard. If "id" is missing, an empty
										// string is still copied and the copy dialog still
										// appears.
										ClipboardManager clipboardManager = (ClipboardManager) SettingActivity.this
												.getSystemService(Context.CLIPBOARD_SERVICE);

										// スゴトクID設定
										String sugotokuId = "";
										try {
											sugotokuId = result.getString("id");
											// mSugotokuId is set only in the logged-in layout,
											// which is the layout that holds the button leading
											// here.
											mSugotokuId.setText(sugotokuId);
											editor.putString("sugotoku_id", sugotokuId).commit();
										} catch (final JSONException e) {
											e.printStackTrace();
										}

										// クリップボードへコピー
										clipboardManager.setPrimaryClip(ClipData.newPlainText("", sugotokuId));

										// ダイアログ
										final AlertDialog.Builder dialog = new AlertDialog.Builder(
												SettingActivity.this);
										dialog.setMessage(R.string.sugotoku_id_copy);
										dialog.setPositiveButton(R.string.com_ok, null);
										dialog.create().show();
									}

									@Override
									public void onError(JSONObject result) {
										showConnectionErrorDialog(result);
									}
								});
					}

					@Override
					public void onError(JSONObject result) {
						showConnectionErrorDialog(result);
					}
				});

			}
		});
		dialog.create().show();
	}

	/**
	 * アップデート
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateData(final OnBaseListener listener) {

		// Two posts run in sequence: the settings save, then the backup upload, which starts only
		// if the save succeeded. The listener is called only after the backup succeeds. Display
		// settings are read from the "settings" file and the mode from default preferences.
		final SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefDefault.edit();

		// 送信用インスタンス
		final ConnectionTask task = new ConnectionTask();
		final AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);

		// 共通設定情報
		final SharedPreferences pref = this.getSharedPreferences("settings", MODE_PRIVATE);

		// 表示形式
		Integer diary = pref.getInt("diary", 3);

		// API送信データ
		Map<String, Object> conProp = new HashMap<String, Object>();

		// モード
		String mode = prefDefault.getString("mode", "");
		// Maps the stored mode to the API value, for example mode_no_cycle becomes nocycle. Any
		// other value, including the default "", is sent unchanged.
		switch (mode) {
		case "mode_normal":
			mode = "normal";
			break;

		case "mode_maternity":
			mode = "maternity";
			break;

		case "mode_no_cycle":
			mode = "nocycle";
			break;
		case "mode_pregnancy":
			mode = "pregnancy";
		}
		conProp.put(API_PARAM_MODE, mode);

		// カレンダー表示
		String calendar = "";
		// diary defaults to 3, which is sent as monthly; a value other than 1, 2 or 3 leaves
		// calendar as "".
		switch (diary) {
		case 1: // 日記
			calendar = "daily";
			break;
		case 2: // 週記
			calendar = "weekly";
			break;
		case 3: // 月記
			calendar = "monthly";
			break;
		}
		conProp.put(API_PARAM_CALENDAR, calendar);

		// 週の始まり
		conProp.put(API_PARAM_WEEKTOP, pref.getInt("start_week", 0));

		// ロック状態(Webとの)
		if (pref.getBoolean("login", false)) {
			conProp.put(API_PARAM_LOCK, 1);
		} else {
			conProp.put(API_PARAM_LOCK, 0);
		}

		// 権限状態
		conProp.put(API_PARAM_AUTH, 0);

		// セッティング更新API実行
		task.execute(API_USER_SETTING_SAVE, new JSONObject(conProp).toString()
				.getBytes(Charset.forName("UTF-8")), new OnBaseListener() {
			@Override
			public void onSuccess(JSONObject result) {
				// リズムデータバックアップ
				final byte[] backupData = createBackupData();
				// When the backup cannot be built, an error dialog is shown and nothing is
				// uploaded; the settings save has already happened.
				if (backupData == null) {
					dialog.setMessage(R.string.error_backup);
					dialog.setPositiveButton(R.string.com_ok, null);
					dialog.create().show();
					return;
				}
				new ConnectionTask().execute(API_USER_DATA_BACKUP, //
						backupData, //
						new OnBaseListener() {
							@Override
							public void onSuccess(JSONObject result) {
								// The time of success, formatted yyyy/MM/dd HH:mm, is shown and
								// saved as last_update_time, which onCreate displays on the next
								// visit.
								mUpdateDate = (TextView) findViewById(R.id.setting_txt_last_update_date);
								final Date now = new Date();
								final String pattern = "yyyy/MM/dd HH:mm";
								final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
								final String text = sdf.format(now);
								mUpdateDate.setText(text);

								editor.putString("last_update_time", text);
								editor.commit();

								// The update button passes null; getSugotokuId passes a listener
								// that chains its next request.
								if (listener != null) {
									listener.onSuccess(result);
								}
							}

							@Override
							public void onError(JSONObject result) {
								// A failed upload shows the fixed backup error, not the server's
								// message.
								dialog.setMessage(R.string.error_backup);
								dialog.setPositiveButton(R.string.com_ok, null);
								dialog.create().show();
							}
						});
			}

			@Override
			public void onError(JSONObject result) {
				showConnectionErrorDialog(result);
			}
		});
	}

	/**
	 * ログアウト
	 */
	private void logout() {
		// The server's answer does not matter: both callbacks remove the same five keys, reset the
		// Config flag and reload into the logged-out layout.
		final SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = prefDefault.edit();

		// 送信用インスタンス
		final ConnectionTask task = new ConnectionTask();

		// 待ち受け設定
		task.execute(API_LOGOUT, //
				(new JSONObject(new HashMap<String, Object>() {
					{ // Mapの定義
						put(API_PARAM_MAIL, prefDefault.getString("rhythmID", ""));
						put(API_PARAM_TOKEN, prefDefault.getString("regist_token", ""));
					}
				})).toString().getBytes(Charset.forName("UTF-8")), //
				new OnBaseListener() {
					@Override
					public void onSuccess(JSONObject result) {
						// ログイン情報削除
						editor.remove("rhythmID");
						editor.remove("regist_token");
						editor.remove("regist_token_limit");
						editor.remove("sugotoku_id");
						editor.remove("last_update_time");
						editor.commit();
						Config.getInstance().setIsDataSelectedAfterLogin(false);

						// リロード
						reload();
					}

					@Override
					public void onError(JSONObject result) {
						// ログイン情報削除(エラーの場合でも削除)
						editor.remove("rhythmID");
						editor.remove("regist_token");
						editor.remove("regist_token_limit");
						editor.remove("sugotoku_id");
						editor.remove("last_update_time");
						editor.commit();
						Config.getInstance().setIsDataSelectedAfterLogin(false);

						// リロード
						reload();
					}
				});
	}

	/**
	 * 接続エラー時画面表示
	 */
	private void showConnectionErrorDialog(JSONObject result) {
		// A null result from a network failure or an unreadable reply leaves message empty and
		// error 0, so the generic connection error is shown.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		String message = "";
		int error = 0;

		try {
			// 通信失敗時は応答なし
			if (result != null) {
				// If "message" is missing, the JSONException skips reading "error", which stays 0.
				// If only "error" is missing, the message is still shown.
				message = result.getString("message");
				error = result.getInt("error");
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// Error -999 removes the same login keys as logout() and offers the login web view with
		// REQUEST_CODE_LOGIN, so a successful login reloads this screen. Not now only dismisses.
		if (error == -999) {
			final SharedPreferences prefDefault = PreferenceManager.getDefaultSharedPreferences(this);
			final SharedPreferences.Editor editor = prefDefault.edit();
			// ログイン情報削除
			editor.remove("rhythmID");
			editor.remove("regist_token");
			editor.remove("regist_token_limit");
			editor.remove("sugotoku_id");
			editor.remove("last_update_time");
			editor.commit();
			Config.getInstance().setIsDataSelectedAfterLogin(false);

			dialog.setMessage(getString(R.string.forced_logout_info));
			dialog.setPositiveButton(R.string.login, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("jp.torlalor.sp.diary_free", WebViewIDActivity.class.getName());
					intent.putExtra("extras_key_force_load_url", URL_LOGIN);
					SettingActivity.this.startActivityForResult(intent, REQUEST_CODE_LOGIN);
				}
			});
			dialog.setNegativeButton(R.string.not_yet, null);
			dialog.create().show();
		} else {
			// The server's message is preferred; an empty one falls back to the generic text.
			if (message.length() > 0) {
				dialog.setMessage(message);
			} else {
				dialog.setMessage(R.string.error_connection);
			}
			dialog.setPositiveButton(R.string.com_ok, null);
			dialog.create().show();
		}
	}

	/**
	 * 接続待ち受け処理
	 */
	private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {

		/**
		 * バックグラウンド処理
		 */
		@Override
		protected Object[] doInBackground(Object... params) {
			// Parameter order is the API path, the body bytes, then the listener, as every execute
			// call in this class passes them.
			String url = (String) params[0];
			byte[] postData = (byte[]) params[1];
			OnBaseListener listener = (OnBaseListener) params[2];

			InputStream is = null;
			ByteArrayOutputStream baos = null;
			byte[] resultData = null;
			HttpURLConnection con = null;

			try {
				con = (HttpURLConnection) (new URL(getUrlBaseWoman() + url)).openConnection();
				con.setRequestMethod("POST");
				// When logged in, the stored token goes into a request header as well, so login
				// and logout send it both there and in the body.
				if (BaseActivity.isLogin(SettingActivity.this)) {
					// ログイン状態の場合はヘッダにトークン付与
					SharedPreferences prefDefault = PreferenceManager
							.getDefaultSharedPreferences(SettingActivity.this);
					con.setRequestProperty("x-rhythm-token", prefDefault.getString("regist_token", ""));
				}
				con.setDoOutput(true);
				// The body is written as raw bytes, and no content type is set.
				con.getOutputStream().write(postData);
				is = con.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];

				// データ読み込み
				int readSize = 0;
				// Copies the reply through a 1024-byte buffer until read returns zero or less.
				while ((readSize = is.read(buffer)) > 0) {
					baos.write(buffer, 0, readSize);
				}
				is.close();
				is = null;
				resultData = baos.toByteArray();
				baos.close();
				baos = null;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					con.getResponseCode();
				} catch (IOException e1) {

				}
			} finally {
				// The connection is disconnected and any stream still open is closed, even after a
				// failure; errors while closing are ignored.
				if (con != null) {
					con.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
					}
				}
			}
			// The listener travels with the result because onPostExecute receives only what
			// doInBackground returns.
			return new Object[] { resultData, listener };
		}

		/**
		 * 処理後処理
		 */
		@Override
		protected void onPostExecute(Object[] result) {
			// Runs on the UI thread. Success needs a JSON reply whose "result" equals "success".
			// Anything else calls onError with the parsed object, or null: for example, a reply
			// with result "error" and error -999 reaches onError, and there
			// showConnectionErrorDialog's forced-logout branch.
			OnBaseListener listener = (OnBaseListener) result[1];
			boolean success = false;
			JSONObject json = null;

			if (result[0] != null) {
				byte[] resultData = (byte[]) result[0];
				try {
					// The bytes are decoded with the platform default charset.
					json = new JSONObject(new String(resultData));
					success = json.getString("result").equals("success");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (listener != null) {
				if (success) {
					listener.onSuccess(json);
				} else {
					listener.onError(json);
				}
			}
		}
	}

	/** リスナー */
	public interface OnBaseListener {
		/**
		 * Callers must accept a null result in onError, and in onSuccess must cope with keys that
		 * may be absent.
		 */
		public void onSuccess(JSONObject result);

		public void onError(JSONObject result);
	}

	/**
	 * バックアップデータ作成
	 */
	@SuppressLint("SimpleDateFormat")
	private byte[] createBackupData() {
		// Builds an XML envelope holding a timestamp, the device model, the cycle day count, a
		// fixed datatype and the base64 text of the zipped backup. The zip comes from
		// BackupManager.getBackupDataZip, given the makeHashMD5 result for a fixed string and
		// index array.
		String result = "";
		try {
			// バックアップデータ作成
			byte[] zipBytes = new BackupManager(this).getBackupDataZip(BackupManager.makeHashMD5("jp.torlalor.sp.diary.android",
					new int[] { 1, 3, 5, 8, 9, 11, 14 }));
			// 日付
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd_HH:mm");
			// Formatted as yyyy/MM/dd_HH:mm, then joined with the model by a space inside the text
			// element.
			Date date = new Date();
			// Android機種名
			String model = Build.MODEL;
			// 周期日数
			SharedPreferences spf = getSharedPreferences(SeiriManager.class.getName(), MODE_PRIVATE);
			// Read from the preferences file named after SeiriManager's class name, with
			// SeiriManager's default value when the key is absent.
			int cycleDay = spf.getInt(SeiriManager.DEFAULT_CYCLE, SeiriManager.DEFAULT_CYCLE_VALUE);
			// *base64
			String base64 = Base64.encodeBytes(zipBytes, 8);
			// XML文字生成
			String format = "<rhythm>\n <head>\n  <text>%s %s</text>\n </head>\n <cycleday>%d</cycleday>\n <datatype>%s</datatype>\n <data>%s</data>\n</rhythm>";
			// The result becomes bytes with the platform default charset. Any exception above
			// returns null, and updateData reports that as a backup error.
			result = String.format(format, df.format(date), model, cycleDay, "Android-v5", base64);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// On any exception, null is returned and no backup is posted.
		return result.getBytes();
	}

	/**
	 * Assigned in onCreate only for the logged-in layout.
	 */
	private TextView mSugotokuId;
	private TextView mUpdateDate;

	/**
	 * 端末アプリのアクティビティ再読み込み
	 */
	private void reload() {
		// The launching intent is reused so the new instance starts the same way, and its onCreate
		// picks the layout from the current login state.
		Intent intent = getIntent();
		// Called before finish and again after it, together with FLAG_ACTIVITY_NO_ANIMATION, so
		// the swap to the new instance shows no transition.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
