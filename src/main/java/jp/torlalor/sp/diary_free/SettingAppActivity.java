/*
 * Settings screen that turns each user choice straight into stored preferences. onCreate reads the
 * "settings" preference file and the default preferences, fills the spinners for mode, calendar
 * view, start screen, week start day and language, and restores any login dialog that onPause
 * recorded in the intent extras. Each spinner listener then writes its value at once with commit;
 * the mode spinner hands off to selectMode instead. Turning the password lock on or off goes
 * through dialogs checked by the inner Login class. A language change updates the resource
 * configuration, sets a flag in the default preferences, deletes cached HTML files and switches to
 * SettingActivity.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.FacebookManager;
import jp.co.welnolio.rhythm_diary.lib.LocalizeSettingManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.TwitterAuthActivity;
import jp.co.welnolio.rhythm_diary.lib.TwitterManager;

/**
 * アプリ設定クラス
 */
public class SettingAppActivity extends BaseActivity{
	public SettingAppActivity() {
	}

	/**
	 * Builds an explicit intent for this screen, with ACTION_VIEW set as its action.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SettingAppActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	//7曜日
	public static final int APP_WEEK_CNT = 7;

	//プリファレンス
	public static final String PREFERENCE = "settings";

	//プリファレンスキー
	public static final String PREF_KEY_LOGIN_ANSWER = "login_answer";
	public static final String PREF_KEY_LOGIN_QUESTION = "login_question";
	public static final String PREF_KEY_LOGIN_PASSWORD = "login_password";
	public static final String PREF_KEY_LOGIN = "login";
	/**
	 * Holds the calendar view as an int from PREF_DEFAULT_CALENDAR_DAY (1) to
	 * PREF_DEFAULT_CALENDAR_MONTH (3).
	 */
	public static final String PREF_KEY_CALENDAR = "diary";
	public static final String PREF_KEY_CALENDAR_START_SETTING = "start_week_setting";
	public static final String PREF_KEY_CALENDAR_START_WEEK = "start_week";
	/**
	 * Holds one of the PREF_DEFAULT_ACTIVITY_* values, which are also the positions in the
	 * start-screen spinner.
	 */
	public static final String PREF_KEY_DEFAULT_ACTIVITY = "default_activity";
	public static final String PREF_KEY_TWITTER_ID = "twitter_id";
	public static final String PREF_KEY_TWITTER_PASSWORD = "twitter_password";
	public static final String PREF_KEY_TWITTER = "twitter";
	public static final String PREF_KEY_FINISH_DIALOG = "finish_dialog";
	public static final String PREF_KEY_LOCALIZE_SETTING = "localize_setting";
	/**
	 * Holds the code written by setLicalizeWithSelect, or PREF_DEFAULT_LOCALIZE_PHONE_SETTING (-1)
	 * when the phone language is followed.
	 */
	public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
	public static final String PREF_KEY_DIARY_MONTH_FILL = "diary_month_fill";

	//選択言語インデックス
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_JP = 0;
	/**
	 * These stored codes are used only through the position mapping in onCreate and
	 * setLanguaeWithDialog; the literal 3 written there is a fourth code with no constant.
	 */
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_ZH = 1;
	public static final int PREF_DEFAULT_LOCALIZE_SELECT_KO = 2;

	//プリファレンスキーバリューデフォルト値
	public static final boolean PREF_DEFAULT_LOGIN_USE = true;
	public static final boolean PREF_DEFAULT_LOGIN_NOT_USE = false;
	/**
	 * The values start at 1, so the calendar spinner position is the value minus
	 * PREF_DEFAULT_CALENDAR_DAY; month (3) sits at position 2.
	 */
	public static final int PREF_DEFAULT_CALENDAR_DAY = 1;
	public static final int PREF_DEFAULT_CALENDAR_WEEK = 2;
	public static final int PREF_DEFAULT_CALENDAR_MONTH = 3;
	/**
	 * Marks "no start day chosen"; setStartWeekDefault writes it, and setStartWeekWithSelect then
	 * checks Sunday.
	 */
	public static final int PREF_CALEMDAR_START_WEEK_DEFAULT = -1;
	public static final boolean PREF_DEFAULT_TWITTER_USE = true;
	public static final boolean PREF_DEFAULT_TWITTER_NOT_USE = false;
	public static final boolean PREF_DEFAULT_FINISH_DIALOG = true;
	public static final boolean PREF_DEFAULT_FINISH_NOT_DIALOG = false;
	public static final boolean PREF_DEFAULT_LOCALIZE_AUTO = true;
	public static final boolean PREF_DEFAULT_LOCALIZE_SELECT = false;
	public static final boolean PREF_DEFAULT_CALENDAR_START_SELECT = false;
	public static final boolean PREF_DEFAULT_CALENDAR_START_NOT_SELECT = true;
	/**
	 * Written as the selected language when the phone setting is followed; setLanguaeWithDialog
	 * also returns it for an unknown position.
	 */
	public static final int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;
	/**
	 * Stored in the default preferences, not in the "settings" file.
	 */
	public static final String PFEF_KEY_IS_CHANGE_LANGUAGE = "is_change_language";
	public static final boolean PREF_DEFAULT_DIARY_MONTH_FILL = false;

	//スタート曜日
	public static final int PREF_CALENDAR_START_WEEK_SUN = 0;
	/**
	 * Each value equals its position in the start-day spinner and in setWeekSelectList, so a
	 * spinner position is stored as is.
	 */
	public static final int PREF_CALENDAR_START_WEEK_MON = 1;
	public static final int PREF_CALENDAR_START_WEEK_TUE = 2;
	public static final int PREF_CALENDAR_START_WEEK_WED = 3;
	public static final int PREF_CALENDAR_START_WEEK_THU = 4;
	public static final int PREF_CALENDAR_START_WEEK_FRI = 5;
	public static final int PREF_CALENDAR_START_WEEK_SAT = 6;

	//デフォルト表示画面
	public static final int PREF_DEFAULT_ACTIVITY_CALENDAR = 0;
	/**
	 * Each value equals the spinner position built in onCreate; position 4 is whichever fifth
	 * entry the current mode adds.
	 */
	public static final int PREF_DEFAULT_ACTIVITY_TAION = 1;
	public static final int PREF_DEFAULT_ACTIVITY_TAIJYU = 2;
	public static final int PREF_DEFAULT_ACTIVITY_TAISHIBO = 3;
	public static final int PREF_DEFAULT_ACTIVITY_SEIRI = 4;

	//ダイアログ
	static final int DIALOG_ENABLE_LOGIN = 1;
	/**
	 * Written to the intent under dialogShown by onPause; 0 means no dialog, and onCreate reopens
	 * a dialog only for the login ids and DIALOG_ENABLE_TWITTER.
	 */
	static final int DIALOG_DISABLE_LOGIN = 2;
	static final int DIALOG_ENABLE_TWITTER = 3;
	static final int DIALOG_SELECT_LANGUAGE = 4;

	//ダイアログフィールドキー
	static final String dialogShown = "setting_dialog_shown";
	/**
	 * Intent extra keys for the text of the dialog fields value1 to value4, saved in onPause and
	 * read back when the dialog reopens.
	 */
	static final String settingValue1 = "setting_value_1";
	static final String settingValue2 = "setting_value_2";
	static final String settingValue3 = "setting_value_3";
	static final String settingValue4 = "setting_value_4";

	/**
	 * Bundle keys that handleMessage reads: a boolean result and, on failure, a string resource id
	 * for the message.
	 */
	public final String TWITTER_AUTH_RESULT = "result";
	public final String TWITTER_AUTH_MESSAGE = "message";

	/**
	 * Dismissed and set to null by the handler once a Twitter result arrives, whether it succeeded
	 * or failed.
	 */
	ProgressDialog progress;

	// Twitter認証結果通知用ハンドラ
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success it shows a confirmation and stores the Twitter flag with the current
			// twitter id and password. On failure the OK button calls enableTwitter. The progress
			// dialog is closed in both cases.
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingAppActivity.this);
			Bundle data = msg.getData();
			if (data.getBoolean(TWITTER_AUTH_RESULT)) {
				builder.setTitle(R.string.setting_twitter_auth_result);
				builder.setMessage(R.string.setting_twitter_auth_success);
				builder.setNeutralButton(R.string.com_ok, null);
				builder.create().show();
				saveTwitter(true);
			} else {
				builder.setTitle(R.string.setting_twitter_auth_result);
				builder.setMessage(data.getInt(TWITTER_AUTH_MESSAGE));
				builder.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						enableTwitter();
					}
				});
				builder.create().show();
			}
			if (null != progress) {
				progress.dismiss();
				progress = null;
			}
		}
	};

	/**
	 * These radio buttons only show state; they are made unclickable in onCreate, and taps reach
	 * the surrounding frames handled in onClick.
	 */
	private RadioButton passFalse;
	private RadioButton passTrue;
	private TextView passChange;
	private RadioButton finishFalse;
	private RadioButton finishTrue;

	/**
	 * The login dialog currently open; onPause reads its four value fields to save what was typed.
	 */
	private AlertDialog dialog;

	private Spinner spinnerMode;
	/**
	 * Spinner positions 0 to 3 stand for mode_normal, mode_maternity, mode_pregnancy and
	 * mode_no_cycle in the default preferences.
	 */
	AdapterView.OnItemSelectedListener spinnerModeSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingAppActivity.this);
			// The "mode" preference must exist: switching on a null String throws
			// NullPointerException.
			String key = prefs.getString("mode", null);

			// An unknown stored mode counts as position 0.
			int old = 0;
			switch (key) {
			case "mode_normal":
				old = 0;
				break;
			case "mode_maternity":
				old = 1;
				break;
			case "mode_pregnancy":
				old = 2;
				break;
			case "mode_no_cycle":
				old = 3;
				break;
			}

			// Choosing the stored mode again does nothing, so the callbacks caused by setSelection
			// in onResume and setRadioMaternityMode do not call selectMode.
			if (old == i) {
				return;
			}
			int id = 0;
			switch (i) {
			case 0:
				id = R.id.maternity_seiri_record_ninshin_normal;
				break;
			case 1:
				id = R.id.maternity_seiri_record_ninshin_maternity;
				// For maternity the spinner goes back to the stored mode before selectMode runs,
				// so it keeps showing the old mode until the preference itself changes and
				// onResume reads it again.
				spinnerMode.setSelection(old);
				break;
			case 2:
				id = R.id.maternity_seiri_record_ninshin_pregnancy;
				break;
			case 3:
				id = R.id.maternity_seiri_record_ninshin_no_cycle;
				break;
			}
			// selectMode receives a layout view id; a position outside 0 to 3 leaves the id at 0.
			selectMode(id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	AdapterView.OnItemSelectedListener spinnerDefaultActivitySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// Positions map one to one onto the constants. In maternity mode position 4 is the
			// maternity entry but is still stored as PREF_DEFAULT_ACTIVITY_SEIRI (4). Any other
			// position falls back to the calendar.
			switch (i) {
			case 0:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_CALENDAR);
				break;
			case 1:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_TAION);
				break;
			case 2:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_TAIJYU);
				break;
			case 3:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_TAISHIBO);
				break;
			case 4:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_SEIRI);
				break;
			default:
				setRadioDefaultActivity(PREF_DEFAULT_ACTIVITY_CALENDAR);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	AdapterView.OnItemSelectedListener spinnerCalendarSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// The pre-increment turns position 0..2 into the stored 1..3; picking month at
			// position 2 stores 3. The initial callback just writes the same value again.
			setRadioCal(++i);
		}
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	AdapterView.OnItemSelectedListener spinnerYoubiSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			// The position is stored directly as the start day, 0 for Sunday up to 6 for Saturday.
			setRadioCalStartWeek(i);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * Spinner calls onItemSelected once after layout for the selection set in onCreate; this flag
	 * absorbs that first call so that opening the screen does not restart it with a language
	 * change.
	 */
	private boolean mIsLoadedLanguage = false;
	AdapterView.OnItemSelectedListener spinnerLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
			if (!mIsLoadedLanguage) {
				mIsLoadedLanguage = true;
				return;
			}
			// Position 0 means "follow the phone"; positions 1 to 4 are explicit languages in the
			// order the adapter was filled.
			switch (i) {
				case 0:
					setLicalizeFromMobile();
					break;
				default:
					setLicalizeWithSelect(i);
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * Loaded from the "settings" file in onCreate; localize true means the phone language is
	 * followed.
	 */
	private boolean localize;
	private int defaultActivity;
	private int calendar;
	private boolean finishDialog;
	/**
	 * Set by enableLogin and disableLogin, reset to 0 by onPause when no dialog is showing, then
	 * saved in the intent.
	 */
	private int dialogId = 0;
	private Login login;
	private Twitter twitter;
	private FacebookManager mFacebook;

	/**
	 * Holds the values for the password lock. isValid and isAuth each clear messageId and then set
	 * it to the string resource of the first check that fails.
	 */
	class Login {
		boolean enable;
		String password;
		String confirm;
		String question;
		String answer;

		/**
		 * null means the last check passed.
		 */
		private Integer messageId;

		/**
		 * Unboxes messageId, so it must be called only after isValid or isAuth returned false;
		 * otherwise the null value throws NullPointerException.
		 */
		public int getMessage() {
			return messageId;
		}

		public Login(boolean enable, String password, String question, String answer) {
			set(enable, password, question, answer);
		}

		/**
		 * Checks in order: empty password or confirm, mismatch, empty question, empty answer. With
		 * password "abc" and confirm "abd" the result is setting_error_invalidpass, even if the
		 * question is also empty.
		 */
		public boolean isValid() {
			messageId = null;

			if (null == password || null == confirm || password.length() < 1
					|| confirm.length() < 1) {
				messageId = R.string.setting_error_nopass;
			} else if (!password.equals(confirm)) {
				messageId = R.string.setting_error_invalidpass;
			} else if (null == question || question.length() < 1) {
				messageId = R.string.setting_error_noquestion;
			} else if (null == answer || answer.length() < 1) {
				messageId = R.string.setting_error_noanswer;
			}

			return null == messageId;
		}

		/**
		 * The parameters shadow the fields; the typed pair is compared first with itself and then
		 * with the password in the "settings" file.
		 */
		public boolean isAuth(String password, String confirm) {
			messageId = null;

			if (null == password || null == confirm || password.length() < 1
					|| confirm.length() < 1) {
				messageId = R.string.setting_error_nopass;
			} else if (!password.equals(confirm)) {
				messageId = R.string.setting_error_invalidpass;
			} else if (!password.equals(getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(PREF_KEY_LOGIN_PASSWORD, ""))) {
				// The saved password: a change that failed its checks leaves its typing in this object.
				messageId = R.string.login_ng;
			}
			return null == messageId;
		}

		/**
		 * Leaves confirm null, so a Login built this way fails isValid with setting_error_nopass
		 * until the five-argument set supplies a confirm.
		 */
		public void set(boolean enable, String password, String question, String answer) {
			set(enable, password, null, question, answer);
		}

		public void set(boolean enable, String password, String confirm, String question,
				String answer) {
			this.enable = enable;
			this.password = password;
			this.confirm = confirm;
			this.question = question;
			this.answer = answer;
		}
	}

	/**
	 * Holds the Twitter flag, id and password loaded in onCreate; saveTwitter writes id and
	 * password back.
	 */
	class Twitter {
		boolean enable;
		String password;
		String id;

		private Integer messageId;

		public int getMessage() {
			return messageId;
		}

		public Twitter(boolean enable, String id, String password) {
			set(enable, id, password);
		}

		/**
		 * The id is checked before the password, so with both empty the message is
		 * setting_error_notwitter_id.
		 */
		public boolean isValid() {
			messageId = null;

			if (null == id || id.length() < 1) {
				messageId = R.string.setting_error_notwitter_id;
			} else if (null == password || password.length() < 1) {
				messageId = R.string.setting_error_notwitter_pass;
			}
			return null == messageId;
		}
		public void set(boolean enable, String id, String password) {
			this.enable = enable;
			this.password = password;
			this.id = id;
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this page name with the base class and clears a MaternityManager flag on every
		// creation of this screen.
		addAddress(getString(R.string.page_SettingAppActivity));
		MaternityManager.mMaternityEtsuran = false;

		// These base-class fields are set before super.onCreate; the views below are looked up
		// only after it returns.
		super.location = BaseActivity.Location.SETTING;
		super.inflateLayoutId = R.layout.setting_app;

		super.onCreate(savedInstanceState);

		// レイアウトの割り当て
		((FrameLayout) findViewById(R.id.cooperation_true)).setOnClickListener(this);
		((FrameLayout) findViewById(R.id.cooperation_false)).setOnClickListener(this);
		((FrameLayout) findViewById(R.id.finish_true)).setOnClickListener(this);
		((FrameLayout) findViewById(R.id.finish_false)).setOnClickListener(this);
		((TextView) findViewById(R.id.option_ad)).setOnClickListener(this);

		// ラジオボタン
		passTrue = (RadioButton) findViewById(R.id.setting_temperature_radio_cooperation);
		passFalse = (RadioButton) findViewById(R.id.setting_temperature_radio_no_cooperation);
		finishTrue = (RadioButton) findViewById(R.id.setting_app_radio_set_finish);
		finishFalse = (RadioButton) findViewById(R.id.setting_app_radio_not_set_finish);

		//モード
		ArrayAdapter<String> modeListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
		modeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeListAdapter.add(getString(R.string.maternity_setting_mode_normal));
		modeListAdapter.add(getString(R.string.maternity_setting_mode_maternity));
		modeListAdapter.add(getString(R.string.maternity_setting_mode_pregnancy));
		modeListAdapter.add(getString(R.string.maternity_setting_mode_no_cycle));
		// The listener is attached here, but the mode spinner gets its selection only in onResume
		// through setRadioMaternityMode.
		spinnerMode = (Spinner) findViewById(R.id.setting_app_spinner_mode);
		spinnerMode.setAdapter(modeListAdapter);
		spinnerMode.setOnItemSelectedListener(spinnerModeSelectedListener);

		// プリファレンスデータ取得
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// With nothing stored, the calendar defaults to month (3) and the start screen to the
		// calendar (0).
		calendar = pref.getInt(PREF_KEY_CALENDAR, PREF_DEFAULT_CALENDAR_MONTH);
		defaultActivity = pref.getInt(PREF_KEY_DEFAULT_ACTIVITY, PREF_DEFAULT_ACTIVITY_CALENDAR);

		// Password lock defaults to off, and its strings default to empty; confirm stays null
		// until a dialog sets it.
		login = new Login(pref.getBoolean(PREF_KEY_LOGIN, PREF_DEFAULT_LOGIN_NOT_USE),
				pref.getString(PREF_KEY_LOGIN_PASSWORD, ""),
				pref.getString(PREF_KEY_LOGIN_QUESTION, ""),
				pref.getString(PREF_KEY_LOGIN_ANSWER, ""));

		twitter = new Twitter(pref.getBoolean(PREF_KEY_TWITTER, PREF_DEFAULT_TWITTER_NOT_USE),
				pref.getString(PREF_KEY_TWITTER_ID, ""), pref.getString(PREF_KEY_TWITTER_PASSWORD, ""));

		finishDialog = pref.getBoolean(PREF_KEY_FINISH_DIALOG, PREF_DEFAULT_FINISH_DIALOG);
		// Defaults to true, so a fresh install follows the phone language.
		localize = pref.getBoolean(PREF_KEY_LOCALIZE_SETTING,PREF_DEFAULT_LOCALIZE_AUTO);

		//カレンダー
		ArrayAdapter<String> calendarListAddapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
		calendarListAddapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calendarListAddapter.add(getString(R.string.setting_item_day));
		calendarListAddapter.add(getString(R.string.setting_item_week));
		calendarListAddapter.add(getString(R.string.setting_item_month));
		Spinner calendarSpinner = (Spinner) findViewById(R.id.setting_app_spinner_calendar);
		calendarSpinner.setAdapter(calendarListAddapter);
		// Stored 3 (month) becomes position 2; the listener is attached only after this call.
		calendarSpinner.setSelection(calendar - PREF_DEFAULT_CALENDAR_DAY);
		calendarSpinner.setOnItemSelectedListener(spinnerCalendarSelectedListener);

		//デフォルト起動画面
		ArrayAdapter<String> defaultActivityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item);
		defaultActivityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		MaternityManager manager = new MaternityManager(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The "mode" string from the default preferences; outside maternity mode a null value
		// throws on key.equals.
		String key = prefs.getString("mode",null);

		defaultActivityAdapter.add(getString(R.string.global_menu_calendar));
		defaultActivityAdapter.add(getString(R.string.global_menu_taion));
		defaultActivityAdapter.add(getString(R.string.global_menu_taijyu));
		defaultActivityAdapter.add(getString(R.string.global_menu_taishibo));
		// The fifth entry depends on the mode: the maternity menu in maternity mode, the seiri
		// menu otherwise, and none for mode_no_cycle, which leaves four entries.
		if (manager.isMaternityMode())
			defaultActivityAdapter.add(getString(R.string.global_menu_maternity));
		else if (!key.equals("mode_no_cycle"))
			defaultActivityAdapter.add(getString(R.string.global_menu_seiri));
		Spinner defaultActivitySpinner = (Spinner) findViewById(R.id.setting_app_spinner_default_activity);
		defaultActivitySpinner.setAdapter(defaultActivityAdapter);
		// A stored 4 would be past the four entries of mode_no_cycle, so position 0 is shown
		// instead.
		if (key.equals("mode_no_cycle") && defaultActivity == 4)
			defaultActivitySpinner.setSelection(0);
		else
			defaultActivitySpinner.setSelection(defaultActivity);
		defaultActivitySpinner.setOnItemSelectedListener(spinnerDefaultActivitySelectedListener);

		//開始曜日
		ArrayAdapter<String> startWeekAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
		startWeekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startWeekAdapter.add(getString(R.string.setting_startweek_sun));
		startWeekAdapter.add(getString(R.string.setting_startweek_mon));
		startWeekAdapter.add(getString(R.string.setting_startweek_tue));
		startWeekAdapter.add(getString(R.string.setting_startweek_wed));
		startWeekAdapter.add(getString(R.string.setting_startweek_thu));
		startWeekAdapter.add(getString(R.string.setting_startweek_fri));
		startWeekAdapter.add(getString(R.string.setting_startweek_sat));
		Spinner youbiSpinner = (Spinner) findViewById(R.id.setting_app_spinner_youbi);
		youbiSpinner.setAdapter(startWeekAdapter);
		// The stored start day is used directly as the position, with Sunday (0) when nothing is
		// stored.
		youbiSpinner.setSelection(pref.getInt(PREF_KEY_CALENDAR_START_WEEK, PREF_CALENDAR_START_WEEK_SUN));
		youbiSpinner.setOnItemSelectedListener(spinnerYoubiSelectedListener);

		//言語
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageAdapter.add(getString(R.string.setting_item_language_phone));
		languageAdapter.add(getString(R.string.setting_localize_select_long_jp));
		languageAdapter.add(getString(R.string.setting_localize_select_long_en));
		languageAdapter.add(getString(R.string.setting_localize_select_long_ko));
		languageAdapter.add(getString(R.string.setting_localize_select_long_zh));
		Spinner languageSpinner = (Spinner) findViewById(R.id.setting_app_spinner_language);
		languageSpinner.setAdapter(languageAdapter);

		// Position 0 is "follow the phone". Otherwise the stored code maps to a position 0→1, 1→3,
		// 2→4 and 3→2, the reverse of setLanguaeWithDialog, so a saved choice reopens on the same
		// entry.
		if(localize){
			languageSpinner.setSelection(0);
		}else{
			SharedPreferences pref2 = getSharedPreferences(SettingAppActivity.PREFERENCE, Context.MODE_PRIVATE);
			int language = pref2.getInt(SettingAppActivity.PREF_KEY_LOCALIZE_SELECTED_LANG, SettingAppActivity.PREF_DEFAULT_LOCALIZE_PHONE_SETTING);
			// A code not listed here, such as -1, leaves the spinner at its first position.
			switch(language){
				case SettingAppActivity.PREF_DEFAULT_LOCALIZE_SELECT_JP:
					languageSpinner.setSelection(1);
					break;
				case SettingAppActivity.PREF_DEFAULT_LOCALIZE_SELECT_ZH:
					languageSpinner.setSelection(3);
					break;
				case SettingAppActivity.PREF_DEFAULT_LOCALIZE_SELECT_KO:
					languageSpinner.setSelection(4);
					break;
				case 3:
					languageSpinner.setSelection(2);
					break;
			}
		}
		// Attached last; the first callback it gets is absorbed by mIsLoadedLanguage.
		languageSpinner.setOnItemSelectedListener(spinnerLanguageSelectedListener);

		// パスワード変更ボタン
		passChange = (TextView) findViewById(R.id.btn_setting_pass);
		passChange.setOnClickListener(this);

		// ラジオボタン自体はタップ不可にする
		passTrue.setClickable(false);
		passFalse.setClickable(false);
		finishTrue.setClickable(false);
		finishFalse.setClickable(false);

		// setRadioCal and setRadioFinish also commit their values, so defaults read above are
		// written to the file here.
		setRadioPass(login.enable);
		setRadioCal(calendar);
		setRadioFinish(finishDialog);

		// 画面回転、アプリ終了などの場合のダイアログ通知制御用
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// A missing key gives 0, which matches no case, so no dialog opens.
			int shownDialog = bundle.getInt(dialogShown);

			switch (shownDialog) {
			case DIALOG_ENABLE_LOGIN:
				enableLogin();
				break;
			case DIALOG_DISABLE_LOGIN:
				disableLogin();
				break;
			case DIALOG_ENABLE_TWITTER:
				enableTwitter();
				break;
			}
		}

		// Built with the saved state; onActivityResult forwards every result to it.
		mFacebook = new FacebookManager(this, savedInstanceState);

		createChildList();

	}

	@Override
	public void onResume() {
		// The mode spinner is set again on every resume, so a mode changed on another screen shows
		// up here.
		super.onResume();

		// 現在のモードをスピナーに反映
		setRadioMaternityMode();

		createChildList();

		// 有料オプション購入時は広告オプション欄を非表示にする
		setRadioOption();

	}

	/**
	 * パスワードラジオボタン制御
	 * 
	 * @param selected
	 *            true:パスワード有効
	 */
	private void setRadioPass(boolean selected) {
		// The password-change button is shown only while the lock is on.
		passTrue.setChecked(selected);
		passFalse.setChecked(!selected);
		if (selected) {
			passChange.setVisibility(View.VISIBLE);
		} else {
			passChange.setVisibility(View.GONE);
		}

	}

	/**
	 * Only commits the start-screen value; no view is changed.
	 */
	private void setRadioDefaultActivity(int select) {
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_DEFAULT_ACTIVITY, select);
		editor.commit();
	}

	/**
	 * カレンダー表示ラジオボタン制御
	 * 
	 * @param select
	 *            PREF_DEFAULT_CALENDAR_DAY:日
	 *            PREF_DEFAULT_CALENDAR_WEEK:週
	 *            PREF_DEFAULT_CALENDAR_MONTH:月
	 */
	private void setRadioCal(int select) {
		// Only commits the value; the spinner already shows it.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_CALENDAR, select);
		editor.commit();
	}

	private void setRadioCalStartWeek(int select) {
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_CALENDAR_START_WEEK, select);
		editor.commit();
	}
	/**
	 * 終了確認ダイアログラジオボタン制御
	 * 
	 * @param select
	 *            true:終了時にダイアログを表示する
	 */
	private void setRadioFinish(boolean select) {
		// Updates both radio buttons and then commits the same choice to the preference file.
		finishTrue.setChecked(select);
		finishFalse.setChecked(!select);

		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_FINISH_DIALOG, select);
		editor.commit();
	}

	private void setRadioLocalize(boolean select){
		// Commits only the follow-the-phone flag; the selected language code is written by its
		// callers.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_LOCALIZE_SETTING, select);
		editor.commit();
	}

	private void setRadioOption() {

		// The advertising option area is hidden when the ad option is paid or sIsMonthlyAmount is
		// set; the null check covers a layout without that view.
		IabStatus statusAdd = getIabStatusAd();

		if (IabStatus.PAIED.equals(statusAdd) || sIsMonthlyAmount) {

			// 月額課金中も非表示
			// 広告オプション「有料」の場合、当該エリアを非表示にする
			View view = findViewById(R.id.option_area);
			if (null != view){
				view.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// A showing dialog has its four value fields copied into the extras. The disable dialog
		// only hides rows 3 and 4, so value3 and value4 still exist and are read as empty text.
		Intent intent = getIntent();

		// ダイアログが表示されている場合、再表示処理を行うための情報を保存する
		if (null != dialog && dialog.isShowing()) {
			intent.putExtra(settingValue1, ((EditText) dialog.findViewById(R.id.value1)).getText()
					.toString());
			intent.putExtra(settingValue2, ((EditText) dialog.findViewById(R.id.value2)).getText()
					.toString());
			intent.putExtra(settingValue3, ((EditText) dialog.findViewById(R.id.value3)).getText()
					.toString());
			intent.putExtra(settingValue4, ((EditText) dialog.findViewById(R.id.value4)).getText()
					.toString());
		} else {
			// No open dialog means no dialog to reopen, so 0 is stored.
			dialogId = 0;
		}

		intent.putExtra(dialogShown, dialogId);

		// setIntent is needed so that later getIntent calls return the intent carrying these
		// extras.
		setIntent(intent);
		super.onPause();
	}

	/**
	 * アカウントログイン有効ダイアログ表示
	 */
	private void enableLogin() {
		// Recorded so that onPause stores which dialog to reopen.
		dialogId = DIALOG_ENABLE_LOGIN;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		// Reuses the four-row dialog_setting_twitter layout with login labels.
		View dialogView = inflater.inflate(R.layout.dialog_setting_twitter, null);

		((TextView) dialogView.findViewById(R.id.information))
				.setText(R.string.setting_login_dialog_info);
		((TextView) dialogView.findViewById(R.id.name1))
				.setText(R.string.setting_login_password);
		((TextView) dialogView.findViewById(R.id.name2))
				.setText(R.string.setting_login_confirm);
		((TextView) dialogView.findViewById(R.id.name3))
				.setText(R.string.setting_login_question);
		((TextView) dialogView.findViewById(R.id.name4))
				.setText(R.string.setting_login_answer);
		final EditText password = (EditText) dialogView.findViewById(R.id.value1);
		final EditText confirm = (EditText) dialogView.findViewById(R.id.value2);
		final EditText question = (EditText) dialogView.findViewById(R.id.value3);
		final EditText answer = (EditText) dialogView.findViewById(R.id.value4);
		// Prefills the question from login, which after a rejected entry holds the question just
		// typed.
		question.setText(login.question);
		password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setTitle(R.string.setting_login_dialog_title);
		builder.setView(dialogView);
		builder.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The typed values go into login before validation, so a rejected entry stays in
				// the object.
				login.set(true, password.getText().toString(), confirm.getText().toString(),
						question.getText().toString(), answer.getText().toString());
				// A valid entry is saved and the radios switched on. A rejected one shows the
				// error, and its OK button opens this dialog again from the start.
				if (login.isValid()) {
					saveLogin(true);
				} else {
					alert.setTitle(R.string.setting_error_title);
					alert.setMessage(login.getMessage());
					alert.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							enableLogin();
						}
					});
					alert.create().show();
				}
			}
		});
		// Cancel has no listener, so nothing is saved and the lock stays as it was.
		builder.setNegativeButton(R.string.com_cancel, null);

		// Kept in the field so onPause can find the open dialog.
		dialog = builder.create();
		dialog.show();
		// BUTTON3 is the neutral (OK) button; moving focus down from the answer field lands on it.
		answer.setNextFocusDownId(dialog.getButton(DialogInterface.BUTTON3).getId());

		Bundle bundle = getIntent().getExtras();

		// 画面回転、アプリ終了などの場合のダイアログ通知制御用
		if (null != bundle && bundle.getInt(dialogShown, 0) == dialogId) {
			password.setText(bundle.getString(settingValue1));
			confirm.setText(bundle.getString(settingValue2));
			question.setText(bundle.getString(settingValue3));
			answer.setText(bundle.getString(settingValue4));
		}
	}

	/**
	 * アカウントログイン値保存
	 * 
	 * @param enable
	 *            有効true
	 */
	protected void saveLogin(boolean enable) {
		// Turning the lock off writes only the flag; the stored password, question and answer stay
		// in the file.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_LOGIN, enable);
		if (enable) {
			editor.putString(PREF_KEY_LOGIN_PASSWORD, login.password);
			editor.putString(PREF_KEY_LOGIN_QUESTION, login.question);
			editor.putString(PREF_KEY_LOGIN_ANSWER, login.answer);
		}
		editor.commit();
		setRadioPass(enable);
	}

	/**
	 * アカウントログイン無効ダイアログ表示
	 */
	private void disableLogin() {
		// Recorded so that onPause stores which dialog to reopen.
		dialogId = DIALOG_DISABLE_LOGIN;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View dialogView = inflater.inflate(R.layout.dialog_setting_twitter, null);

		((TextView) dialogView.findViewById(R.id.information))
				.setText(R.string.setting_login_dialog_cancel_info);
		((TextView) dialogView.findViewById(R.id.name1))
				.setText(R.string.setting_login_password);
		((TextView) dialogView.findViewById(R.id.name2))
				.setText(R.string.setting_login_confirm);
		// Only the password and confirm rows are used to switch the lock off.
		dialogView.findViewById(R.id.line3).setVisibility(View.GONE);
		dialogView.findViewById(R.id.line4).setVisibility(View.GONE);
		final EditText password = (EditText) dialogView.findViewById(R.id.value1);
		final EditText confirm = (EditText) dialogView.findViewById(R.id.value2);
		password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setTitle(R.string.setting_login_dialog_cancel_title);
		builder.setView(dialogView);
		builder.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// isAuth needs both entries to match each other and the stored password; success
				// writes the flag false, and failure shows the error with an OK button that
				// reopens this dialog.
				if (login.isAuth(password.getText().toString(), confirm.getText().toString())) {
					saveLogin(false);
				} else {
					alert.setTitle(R.string.setting_error_title);
					alert.setMessage(login.getMessage());
					alert.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							disableLogin();
						}
					});
					alert.create().show();
				}
			}
		});
		builder.setNegativeButton(R.string.com_cancel, null);
		dialog = builder.create();
		dialog.show();
		// Focus moves from the confirm field down to the OK button.
		confirm.setNextFocusDownId(dialog.getButton(DialogInterface.BUTTON3).getId());

		Bundle bundle = getIntent().getExtras();

		// 画面回転、アプリ終了などの場合のダイアログ通知制御用
		if (null != bundle && bundle.getInt(dialogShown, 0) == dialogId) {
			password.setText(bundle.getString(settingValue1));
			confirm.setText(bundle.getString(settingValue2));
		}
	}

	/**
	 * Twitterログイン有効化（処理なし）
	 */
	private void enableTwitter() {
	}

	/**
	 * Twitter認証
	 */
	protected void authTwitter() {
		// Opens the authorization screen with a plain startActivity; no result comes back here.
		Intent intent = new Intent(SettingAppActivity.this, TwitterAuthActivity.class);
		startActivity(intent);
	}

	/**
	 * Twitterログイン値保存
	 * 
	 * @param enable
	 *            有効true
	 */
	private void saveTwitter(boolean enable) {

		// The id and password come from the twitter object; turning the flag off leaves the stored
		// values in place.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_TWITTER, enable);
		if (enable) {
			editor.putString(PREF_KEY_TWITTER_ID, twitter.id);
			editor.putString(PREF_KEY_TWITTER_PASSWORD, twitter.password);
		}
		editor.commit();
	}

	/**
	 * Twitter ログイン無効
	 */
	private void disableTwitter() {
		// Writes the flag false and hands the stored authorization to TwitterManager.removeAuth.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_TWITTER, false);
		editor.commit();
		TwitterManager.removeAuth(this);
	}

	/**
	 * Twitterで推薦
	 */
	private void recommendTwitter() {
		// Passes the message resource text to tweetMessage.
		String str = getString(R.string.setting_sns_recommend_message_twitter);
		tweetMessage(str);

	}

	/**
	 * Facebookで推薦
	 */
	private void recommendFacebook() {
		// When login is needed, a successful login calls this method again, which checks
		// isNeedAuth once more and then posts. A cancelled login does nothing.
		if (mFacebook.isNeedAuth()) {
			mFacebook.login(new FacebookManager.OnLoginListener() {
				@Override
				public void onSuccess() {
					recommendFacebook();
				}

				@Override
				public void onError() {
					new AlertDialog.Builder(SettingAppActivity.this)
							.setTitle(R.string.setting_sns_recommend_facebook)
							.setMessage(R.string.com_post_error)
							.setPositiveButton(R.string.com_ok, null)
							.show();
				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			String str = getString(R.string.setting_sns_recommend_message);
			// The listener keeps its own progress dialog, separate from the activity's progress
			// field.
			mFacebook.postWall(str, new FacebookManager.OnPostWallListener() {
				private ProgressDialog mProgressDlg = null;

				@Override
				public void onStart() {
					showProgressDialog();
				}

				@Override
				public void onSuccess() {
					hideProgressDialog();
					new AlertDialog.Builder(SettingAppActivity.this)
							.setTitle(R.string.setting_sns_recommend_facebook)
							.setMessage(R.string.com_post_success)
							.setPositiveButton(R.string.com_ok, null)
							.show();
				}

				@Override
				public void onError() {
					hideProgressDialog();
					new AlertDialog.Builder(SettingAppActivity.this)
							.setTitle(R.string.setting_sns_recommend_facebook)
							.setMessage(R.string.com_post_error)
							.setPositiveButton(R.string.com_ok, null)
							.show();
				}

				private void showProgressDialog() {
					// Closes any earlier progress dialog first, so repeated onStart calls never
					// leave two open.
					hideProgressDialog();
					mProgressDlg = new ProgressDialog(SettingAppActivity.this);
					mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
					// Not cancelable, so only onSuccess or onError close it.
					mProgressDlg.setCancelable(false);
					mProgressDlg.show();
				}

				private void hideProgressDialog() {
					if (null != mProgressDlg) {
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}
				}
			});
		}
	}

	/**
	 * LINEで推薦（LINEアプリが無い場合はブラウザで開く）
	 */
	private void recommendLINE() {
		// URLEncoder turns spaces into "+" and escapes other characters as UTF-8 percent codes
		// before the text goes into the path.
		String uri = "";
		String encodedMsg = null;
		try {
			encodedMsg = URLEncoder.encode(getString(R.string.setting_sns_recommend_message), "UTF-8");

			// The line scheme is tried first; when no app handles it, startActivity throws
			// ActivityNotFoundException.
			uri = String.format("line://msg/text/%s",  encodedMsg);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, nothing is opened.
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// The fallback puts the same encoded text into a web address and opens that.
			uri = String.format("http://line.naver.jp/R/msg/text/%s",  encodedMsg);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	}

	/**
	 * 画面更新処理
	 */
	@Override
	public void onSkinUpdate() {
		// Sets the action bar title and applies the skin to the password-change button after the
		// base update.
		super.onSkinUpdate();
		DesignParam.getInstance(this);

		// アクションバー設定
		setActionBarTitle(getString(R.string.setting_app_title), null);

		setSkinPopupButton(R.id.btn_setting_pass);

	}

	/**
	 * アイコンストア選択
	 */
	private void onClick_iconStore() {
		// Opens IconStoreActivity.
		Intent intent = new Intent(SettingAppActivity.this, IconStoreActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result so that FacebookManager can complete a login it started.
		mFacebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		PreferenceManager.getDefaultSharedPreferences(this);
		int id = v.getId();
		// The password-change button and the "on" frame both open the enable dialog, so tapping
		// "on" while the lock is on asks for a new password.
		if (id == R.id.btn_setting_pass || id == R.id.cooperation_true) {
			enableLogin();
		} else if (id == R.id.cooperation_false) {
			disableLogin();
		} else if (id == R.id.finish_true) {
			setRadioFinish(true);
		} else if (id == R.id.finish_false) {
			setRadioFinish(false);
		} else if (id == R.id.option_ad) {
			// 広告オプション「無料」の場合、オプションへの推奨画面へ遷移する
			if (!IabStatus.PAIED.equals(getIabStatusAd())) {
				// Opened only while the ad option is not paid, with request code 20002; its result
				// passes through onActivityResult.
				startActivityForResult(new Intent(this, MenuGuideActivity.class),
						20002);
			}
		} else if (id == R.id.com_menu_1 || id == R.id.com_menu_2
				|| id == R.id.com_menu_3 || id == R.id.com_menu_6) {
			// メニュー項目
			onOptionsItemSelectedFromId(v.getId());
		} else if (id == R.id.setting_app_icon_store) {
			onClick_iconStore();
		} else if (id == R.id.setting_app_recommend_line) {
			recommendLINE();
		} else if (id == R.id.setting_app_recommend_twitter) {
			recommendTwitter();
		} else if (id == R.id.setting_app_recommend_facebook) {
			recommendFacebook();
		} else {
			// Every other view id goes to the base class.
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back starts DiaryBaseActivity and finishes this screen before the event also reaches the
		// base class.
		case KeyEvent.KEYCODE_BACK:
			startActivity(new Intent(getApplicationContext(), DiaryBaseActivity.class));
			finish();
			break;
		default:
			// Other keys go only to the base class.
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setRadioMaternityMode() {
		// Uses the same mode-to-position mapping as the mode spinner listener; a missing "mode"
		// preference throws on the switch.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String key = prefs.getString("mode",null);
		int mode = 0;
		switch(key){
			case "mode_normal":
				mode = 0;
				break;
			case "mode_maternity":
				mode = 1;
				break;
			case "mode_pregnancy":
				mode = 2;
				break;
			case "mode_no_cycle":
				mode = 3;
				break;
		}
		// When this position equals the stored mode, the listener returns at once.
		spinnerMode.setSelection(mode);
	}

	private void setLicalizeFromMobile(){

		// The manager's code maps 0→Japan, 1→Korea, 2→China, 3→English; other codes leave the
		// locale unset.
		int language = new LocalizeSettingManager().getLocalizeSetting();
		Configuration configuration = new Configuration();
		switch(language){
			case 0:
				configuration.locale = Locale.JAPAN;
				break;
			case 1:
				configuration.locale = Locale.KOREA;
				break;
			case 2:
				configuration.locale = Locale.CHINA;
				break;
			case 3:
				configuration.locale = Locale.ENGLISH;
				break;
		}
		Resources resources = getBaseContext().getResources();
		// Changes the locale of the base context's resources; passing null keeps the current
		// display metrics.
		resources.updateConfiguration(configuration, null);
		SharedPreferences pref = getSharedPreferences(
				SettingAppActivity.PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stores "follow the phone" with the code -1; setRadioLocalize then writes the same flag
		// once more.
		editor.putBoolean(SettingAppActivity.PREF_KEY_LOCALIZE_SETTING,true);
		editor.putInt(SettingAppActivity.PREF_KEY_LOCALIZE_SELECTED_LANG, SettingAppActivity.PREF_DEFAULT_LOCALIZE_PHONE_SETTING);
		editor.commit();
		setRadioLocalize(true);
		// This screen is finished and SettingActivity is started in its place; the preference
		// writes below still run.
		finish();
		startActivity(new Intent(this,SettingActivity.class));
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor2 = sharedPreferences.edit();
		// Sets the language-change flag in the default preferences.
		editor2.putBoolean(PFEF_KEY_IS_CHANGE_LANGUAGE, true);
		editor2.commit();

		// Deletes the cached HTML files from app-private storage; a missing file only makes
		// deleteFile return false.
		deleteLocalHtmlCache();
	}

	private void setLicalizeWithSelect(int langId) {

		// Applies the locale and gets the code to store; position 2 (English) gives code 3 with
		// Locale.ENGLISH.
		int lang = setLanguaeWithDialog(langId);
		SharedPreferences pref = getSharedPreferences(SettingAppActivity.PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_LOCALIZE_SETTING,false);
		editor.putInt(PREF_KEY_LOCALIZE_SELECTED_LANG,lang);
		editor.commit();
		setRadioLocalize(false);
		finish();
		// As in setLicalizeFromMobile, SettingActivity is started in place of this screen, and the
		// language-change flag and cache cleanup follow.
		startActivity(new Intent(this,SettingActivity.class));

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor2 = sharedPreferences.edit();
		editor2.putBoolean(PFEF_KEY_IS_CHANGE_LANGUAGE, true);
		editor2.commit();

		deleteLocalHtmlCache();
	}

	private void setStartWeekDefault() {
		// Puts the start day back to "not selected": the flag true and the day -1.
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_KEY_CALENDAR_START_SETTING, PREF_DEFAULT_CALENDAR_START_NOT_SELECT);
		editor.putInt(PREF_KEY_CALENDAR_START_WEEK, PREF_CALEMDAR_START_WEEK_DEFAULT);
		editor.commit();
	}

	private void setStartWeekWithSelect() {
		SharedPreferences pref = getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// -1 means nothing was chosen, so the dialog then checks Sunday (0).
		int startWeek = pref.getInt(PREF_KEY_CALENDAR_START_WEEK, PREF_CALEMDAR_START_WEEK_DEFAULT);

		String[] listItems = setWeekSelectList();
		int checkBox = PREF_CALENDAR_START_WEEK_SUN;
		if (startWeek != PREF_CALEMDAR_START_WEEK_DEFAULT) {
			checkBox = startWeek;
		}
		new AlertDialog.Builder(SettingAppActivity.this)
				.setTitle(R.string.setting_startweek_dialog_title)
				.setSingleChoiceItems(listItems, checkBox, new DialogInterface.OnClickListener() {
					// The tapped index 0 to 6 is stored directly as the start day, the flag is set
					// to "selected", and the dialog closes at once.
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences pref = getSharedPreferences(PREFERENCE,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean(PREF_KEY_CALENDAR_START_SETTING,
								PREF_DEFAULT_CALENDAR_START_SELECT);
						editor.putInt(PREF_KEY_CALENDAR_START_WEEK, whichButton);
						editor.commit();
						dialog.dismiss();
					}
				}).show();
	}

	private void deleteLocalHtmlCache(){
		// These four file names are the cache that each language change deletes.
		deleteFile("policy.html");
		deleteFile("agreement.html");
		deleteFile("data_storage.html");
		deleteFile("repair_notice.html");
	}

	private int setLanguaeWithDialog(int langId){

		// Position 0 or any position outside 1 to 4 returns -1 and leaves the configuration locale
		// unset.
		int lang = SettingAppActivity.PREF_DEFAULT_LOCALIZE_PHONE_SETTING;
		Configuration configuration = new Configuration();
		// Maps position to stored code: 1→0 Japan, 2→3 English, 3→1 Korea, 4→2 China; onCreate
		// reverses it to reopen on the same entry.
		switch(langId){
			case 1:
				lang = SettingAppActivity.PREF_DEFAULT_LOCALIZE_SELECT_JP;
				configuration.locale = Locale.JAPAN;
				break;
			case 2:
				lang = 3;
				configuration.locale = Locale.ENGLISH;
				break;
			case 3:
				lang = 1;
				configuration.locale = Locale.KOREA;
				break;
			case 4:
				lang = 2;
				configuration.locale = Locale.CHINA;
				break;
		}
		Resources resources = getBaseContext().getResources();
		resources.updateConfiguration(configuration, null);
		return lang;

	}

	private String[] setWeekSelectList(){

		// Sunday comes first, so each index matches PREF_CALENDAR_START_WEEK_SUN to _SAT and the
		// start-day spinner positions.
		String[] listItems = {
				getString(R.string.setting_startweek_sun),
				getString(R.string.setting_startweek_mon),
				getString(R.string.setting_startweek_tue),
				getString(R.string.setting_startweek_wed),
				getString(R.string.setting_startweek_thu),
				getString(R.string.setting_startweek_fri),
				getString(R.string.setting_startweek_sat)
		};
		return listItems;
	}
}
