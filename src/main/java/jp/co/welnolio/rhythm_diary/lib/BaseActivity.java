package jp.co.welnolio.rhythm_diary.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences;
import jp.co.welnolio.rhythm_diary.lib.viewmodel.BaseActivityViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.torlalor.sp.diary_free.MaternityAlbumActivity;
import jp.torlalor.sp.diary_free.MaternityHealthActivity;
import jp.torlalor.sp.diary_free.MaternityKenshinActivity;
import jp.torlalor.sp.diary_free.R;

/**
 * Base of the app's screens: the common frame (action bar, global-menu drawer, footer ad) that
 * inflateLayoutId is inflated into, the current date model, and the helpers the screens share.
 * A subclass sets inflateLayoutId and location before calling super.onCreate.
 */
public abstract class BaseActivity extends AnalyticsTrackerActionBarActivity implements View.OnClickListener {

	protected static final String TAG = "BaseActivity";

	/** Server base URL: the system property rhythm.server.url, else the local server. */
	public static final String SERVER_URL = System.getProperty("rhythm.server.url", "http://localhost:18080/");

	public static final String TARGET_YEAR = "TARGET_YEAR";
	/** 1-based month. */
	public static final String TARGET_MONTH = "TARGET_MONTH";
	public static final String TARGET_DAY = "TARGET_DAY";
	public static final String EXTRA_CALLER = "caller";

	/** Default preference: the first-run tutorial has been finished. */
	public static final String PREF_TUTORIAL_END = "tutorial_end";

	private static final String APP_PACKAGE = "jp.torlalor.sp.diary_free.";

	/** Section of the app a screen belongs to; its global-menu entry stays marked. */
	public enum Location { NONE, CALENDAR, SEIRI, TAION, TAIJYU, TAISHIBO, SETTING }

	/** Form of a date string: QUERY for the database, TITLE for display. */
	public enum DateString { QUERY, TITLE }

	/** In-app purchase state of the ad removal. */
	public enum IabStatus { NOT_PAID, PAIED }

	/** Steps of the first-run tutorial; mTutorialPhase holds the ordinal of the current one. */
	public enum TutorialPhase { None, Start, SeiriEdit, Regist, Menu, End }

	/** Pages of dated fragments around the activity's current date. */
	public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
		private final int mPageCount;

		public BasePagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			mPageCount = pageCount;
		}

		/** A BaseFragment of the page; it reads its date from BaseFragment.ARGUMENT_CALENDAR. */
		protected abstract Fragment newFragment();

		protected abstract Calendar getTargetCalendar(int position);

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = newFragment();
			Bundle args = new Bundle();
			args.putSerializable(BaseFragment.ARGUMENT_CALENDAR, getTargetCalendar(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}

	/** Monthly premium plan active (set on every resume). */
	public static boolean sIsMonthlyAmount = false;
	protected static int mTutorialPhase = TutorialPhase.Start.ordinal();
	/** Screen to return to after the next registration (read by SeiriEditActivity). */
	protected static Intent mBackIntent = null;
	private static String sAdvertisingId = null;
	private static boolean sEndDialogRequested = false;

	protected Integer inflateLayoutId = null;
	protected Location location = Location.NONE;

	private Calendar mCalendar;
	private boolean mSelectedDate = false;
	private boolean mClickableSelected = false;
	private long mSelector = -1;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private final HashMap<String, View> mMenuRows = new HashMap<String, View>();
	private FocusView mFocusView;
	private boolean mAdGone = false;
	private BaseActivityViewModel mViewModel;

	// ---------------------------------------------------------------- static helpers

	public static String getBaseUrl() {
		return SERVER_URL;
	}

	public static String getUrlBaseWoman() {
		return SERVER_URL + "woman/";
	}

	public static String getIconStoreUrl() {
		return SERVER_URL + "iconstore/";
	}

	public static String getIconStoreCategoryUrl() {
		return SERVER_URL + "iconstore/category/";
	}

	public static String getPopupInfoUrl() {
		return SERVER_URL + "popup/";
	}

	public static String getVersionCheckUrl() {
		return SERVER_URL + "version/";
	}

	public static void setBackgroundDrawable(View v, Drawable d) {
		if (v != null && d != null) {
			v.setBackground(d);
		}
	}

	/** Last day of the calendar's month. */
	public static int getLastDate(Calendar cal) {
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Day of week (Calendar.SUNDAY..SATURDAY) of the first of the calendar's month. */
	public static int getStartWeekDay(Calendar cal) {
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first.get(Calendar.DAY_OF_WEEK);
	}

	/** Whole days from b to a (a - b), by calendar date. */
	public static int getDiffDays(Calendar a, Calendar b) {
		Calendar a0 = zeroTime(a);
		Calendar b0 = zeroTime(b);
		long diff = (a0.getTimeInMillis() + a0.get(Calendar.ZONE_OFFSET) + a0.get(Calendar.DST_OFFSET))
				- (b0.getTimeInMillis() + b0.get(Calendar.ZONE_OFFSET) + b0.get(Calendar.DST_OFFSET));
		return (int) Math.floor(diff / (24d * 60 * 60 * 1000));
	}

	private static Calendar zeroTime(Calendar c) {
		Calendar z = (Calendar) c.clone();
		z.set(Calendar.HOUR_OF_DAY, 0);
		z.set(Calendar.MINUTE, 0);
		z.set(Calendar.SECOND, 0);
		z.set(Calendar.MILLISECOND, 0);
		return z;
	}

	/**
	 * Query form of the date in tbl_calender's date_target form (com_query_string_day, yyyy-MM-dd): a day, a month
	 * (yyyy-MM, as strftime('%Y-%m', date_target) gives) or a year. Every caller queries tbl_calender with it.
	 */
	public static String getDateString(Context context, Calendar cal, int calField) {
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		switch (calField) {
		case Calendar.YEAR:
			return context.getString(R.string.com_date_query_year, y);
		case Calendar.MONTH:
			return String.format(Locale.US, "%04d-%02d", y, m);
		default:
			return context.getString(R.string.com_query_string_day, y, m, cal.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Display title of the date. For MONTH, a non-zero monthSpan gives the range from the month to
	 * monthSpan months later (earlier when negative).
	 */
	public static String getDateTitleString(Context context, Calendar cal, int calField, int monthSpan) {
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		switch (calField) {
		case Calendar.YEAR:
			return y + context.getString(R.string.com_date_select_year);
		case Calendar.MONTH:
			if (monthSpan != 0) {
				Calendar other = (Calendar) cal.clone();
				other.add(Calendar.MONTH, monthSpan);
				Calendar from = monthSpan > 0 ? cal : other;
				Calendar to = monthSpan > 0 ? other : cal;
				return context.getString(R.string.com_title_string_month, from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1)
						+ " - " + context.getString(R.string.com_title_string_month, to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1);
			}
			return context.getString(R.string.com_title_string_month, y, m);
		default:
			return context.getString(R.string.com_title_string_day, y, m, cal.get(Calendar.DAY_OF_MONTH),
					context.getResources().getStringArray(R.array.week)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isTabletLandscape(Context context) {
		return isTablet(context) && isLandscape(context);
	}

	/** Logged in to the backup account (a rhythm ID is saved). */
	public static boolean isLogin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("rhythmID", "").length() > 0;
	}

	public static boolean isValidRegistToken(Context context) {
		return isValidToken(context, "regist_token", "regist_token_limit");
	}

	public static boolean isValidTemporaryToken(Context context) {
		return isValidToken(context, "temporary_token", "temporary_token_limit");
	}

	private static boolean isValidToken(Context context, String key, String limitKey) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, "").length() > 0 && pref.getLong(limitKey, 0) > System.currentTimeMillis();
	}

	/** No data registered since install: cleared when the first-install popup returns. */
	public static boolean isFirstLaunch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_install", true);
	}

	/**
	 * The first-run tutorial is running: not finished before and not past its last phase. Reaching
	 * the last phase is saved, so the tutorial stays finished in later launches.
	 */
	public static boolean isTutorial(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (mTutorialPhase >= TutorialPhase.End.ordinal() && !pref.getBoolean(PREF_TUTORIAL_END, false)) {
			pref.edit().putBoolean(PREF_TUTORIAL_END, true).commit();
		}
		if (mTutorialPhase < TutorialPhase.End.ordinal() && pref.getBoolean(PREF_TUTORIAL_END, false)) {
			return false;
		}
		return mTutorialPhase > TutorialPhase.None.ordinal() && mTutorialPhase < TutorialPhase.End.ordinal();
	}

	public static boolean isLocaleJp() {
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/** The advertising ID, or null while none is known. */
	public static String getAdvertisingID() {
		return sAdvertisingId;
	}

	/** Applies the app language chosen in the settings to the context's resources. */
	public static void localization(Context context) {
		String lang = LocalizeSettingManager.getAppLanguage(context);
		if (lang == null) {
			return;
		}
		Locale locale = new Locale(lang);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/** Updates this user's push tags: mode, premium and app language. */
	public static void sendTag(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("mode", pref.getString("mode", "mode_normal"));
		tags.put("premium", sIsMonthlyAmount ? "1" : "0");
		tags.put("lang", LocalizeSettingManager.getAppLanguage(context));
		com.onesignal.OneSignal.getUser().addTags(tags);
	}

	/** User code for a graph print order: 12 characters from the time and a random part. */
	public static String makePrintUserCode() {
		String base = Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US);
		String rand = Integer.toString((int) (Math.random() * 36 * 36 * 36 * 36), 36).toUpperCase(Locale.US);
		String code = "000000000000" + base + rand;
		return code.substring(code.length() - 12);
	}

	/** SeriManager loaded for today. */
	public static SeiriManager getTargetSeiriManager(Context context) {
		Calendar today = Calendar.getInstance();
		SeiriManager seiriMng = new SeiriManager(context.getApplicationContext());
		DataCalender data = new DataCalender();
		data.date_target = context.getString(R.string.com_query_string_day, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
		seiriMng.getDateOfSeiriData(data, true);
		return seiriMng;
	}

	// ---------------------------------------------------------------- lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localization(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (!pref.contains("mode")) {
			pref.edit().putString("mode", "mode_normal").commit();
		}
		initDate(getIntent());
		initMaternityChild();
		if (inflateLayoutId != null) {
			setContentView(R.layout.base_frame);
			LayoutInflater.from(this).inflate(inflateLayoutId, (ViewGroup) findViewById(R.id.base_content), true);
			setupGlobalMenu();
		}
		((Application) getApplication()).setActivityLife(this, true);
		mViewModel = new ViewModelProvider(this).get(BaseActivityViewModel.class);
		mViewModel.getAlertDialogState().observe(this, state -> {
			if (state instanceof BaseActivityViewModel.AlertDialogState.Shown) {
				AlertDialog dialog = ((BaseActivityViewModel.AlertDialogState.Shown) state).getDialog();
				dialog.setOnDismissListener(d -> mViewModel.hideAlertDialog());
				dialog.show();
			}
		});
		if (!sEndDialogRequested) {
			sEndDialogRequested = true;
			EndDialog.requestShowData();
			VersionChecker.getInstance(this).requestVersionCheck();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
		onSkinUpdate();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Application app = (Application) getApplication();
		app.setCurActivity(this);
		MonthlyBelling monthlyBelling = new MonthlyBelling(this);
		sIsMonthlyAmount = monthlyBelling.isPaid() || Config.getInstance().isBenefitStationUser();
		app.checkPaid(monthlyBelling);
		// A directory-service member's session is checked (and renewed when expired) on each screen.
		DirServiceSessionStorePreferences sessionStore = new DirServiceSessionStorePreferences(this);
		DirServiceSession session = sessionStore.load();
		if (session != null) {
			mViewModel.updateSessionActiveRunOnce(Config.getInstance().getLoginToken(), sessionStore, session,
					System.currentTimeMillis() / 1000);
		}
		if (mDrawerLayout != null) {
			reloadGlobalMenu();
		}
		attachFooterAd();
		VersionChecker.getInstance(this).setListener(new VersionChecker.OnResultListener() {
			@Override
			public void onResult(boolean versionUp, boolean forceVersionUp) {
				if (versionUp) {
					showVersionUpDialog(forceVersionUp);
				}
				VersionChecker.getInstance(BaseActivity.this).setListener(null);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		VersionChecker.getInstance(this).setListener(null);
		FooterAdFrame frame = Application.getFooterAdFrame();
		if (frame != null && frame.getParent() == findViewById(R.id.footer_ad_area)) {
			frame.stopAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Application app = (Application) getApplication();
		app.setActivityLife(this, false);
		if (app.getCurActivity() == this) {
			app.setCurActivity(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (modeOfRow(v.getId()) != null) {
			selectMode(v.getId());
		}
	}

	/** Back closes the open global menu before the screen's own back (the calendar's and the graphs' onKeyDown). */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private static final int REQUEST_MATERNITY_SETTING = 7301;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == jp.torlalor.sp.diary_free.WarningActivity.WARNING_CODE && resultCode == RESULT_OK) {
			quitApplication();
		} else if (requestCode == REQUEST_MATERNITY_SETTING
				&& resultCode == jp.torlalor.sp.diary_free.MaternitySettingActivity.RESULT_DELETE) {
			// Her maternity data is deleted and the normal mode is back: its period screen, as a mode change opens it.
			startActivity(classIntent("SeiriMainActivity"));
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		int id = item.getItemId();
		if (id == R.id.global_menu_open_self_actionbar_menu) {
			openSelfActionBarMenu();
			return true;
		} else if (id == R.id.com_menu_maternity_setting) {
			startActivityForResult(classIntent("MaternitySettingActivity"), REQUEST_MATERNITY_SETTING);
			return true;
		} else if (id == R.id.com_menu_actionbar_home) {
			startActivity(createDefaultDiaryIntent());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------------- date model

	private void initDate(Intent intent) {
		Calendar cal = Calendar.getInstance();
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null && extras.containsKey(TARGET_YEAR)) {
			cal.set(extras.getInt(TARGET_YEAR, cal.get(Calendar.YEAR)),
					extras.getInt(TARGET_MONTH, cal.get(Calendar.MONTH) + 1) - 1, 1);
			cal.set(Calendar.DAY_OF_MONTH, Math.min(extras.getInt(TARGET_DAY, 1),
					cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		mCalendar = zeroTime(cal);
		// opened on a date's entry (edit) unless the caller asks for a new one; edit screens clear it when the date has none
		mSelectedDate = extras == null || extras.getBoolean("TARGET_SELECTED", true);
	}

	/** Field of the current date; MONTH is 1-based. */
	public int getDate(int calField) {
		int value = mCalendar.get(calField);
		if (calField == Calendar.MONTH) {
			value++;
		}
		return value;
	}

	public Calendar getDateClone() {
		return (Calendar) mCalendar.clone();
	}

	public void changeDate(int field, int amount) {
		mCalendar.add(field, amount);
	}

	public void setInitialDate(Calendar cal, boolean isSelected) {
		mCalendar = zeroTime(cal);
		mSelectedDate = isSelected;
	}

	public boolean isToday() {
		return isToday(mCalendar);
	}

	public boolean isToday(Calendar cal) {
		return getDiffDays(cal, Calendar.getInstance()) == 0;
	}

	public boolean isFuture(Calendar cal) {
		return getDiffDays(cal, Calendar.getInstance()) > 0;
	}

	public String getDateTitleString(int calField) {
		return getDateTitleString(this, mCalendar, calField, 0);
	}

	public String getDateString(int calField, DateString type) {
		if (type == DateString.TITLE) {
			return getDateTitleString(calField);
		}
		return getDateString(this, mCalendar, calField);
	}

	public Calendar newCalendar(int field, int amount) {
		Calendar cal = getDateClone();
		cal.add(field, amount);
		return cal;
	}

	/** The screen was opened on an existing entry (edit) rather than a new one. */
	public boolean isSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(boolean selected) {
		mSelectedDate = selected;
	}

	public DataCalender getDbDataCalendar(Calendar cal) {
		DbCalenderManager manager = new DbCalenderManager(new DbHelper(this).getWritableDatabase());
		String date = getDateString(this, cal, Calendar.DATE);
		DataCalender data = manager.getData(date);
		manager.close();
		if (data == null) {
			// A new entry of that day: saving it (set_data) needs its date.
			data = new DataCalender();
			data.date_target = date;
		}
		return data;
	}

	// ---------------------------------------------------------------- navigation

	/** Adds the current date to the intent, so the started screen opens on it; a date the intent carries is kept. */
	public Intent setCaller(Intent intent) {
		if (!intent.hasExtra(TARGET_YEAR)) {
			intent.putExtra(TARGET_YEAR, getDate(Calendar.YEAR));
			intent.putExtra(TARGET_MONTH, getDate(Calendar.MONTH));
			intent.putExtra(TARGET_DAY, getDate(Calendar.DAY_OF_MONTH));
		}
		return intent;
	}

	/** Intent back to the calling screen ("day", "week", "month", "seiri", "taion", "taijyu", "taishibo"). */
	public Intent getCaller(String caller) {
		Intent intent;
		if ("seiri".equals(caller)) {
			intent = classIntent("SeiriMainActivity");
		} else if ("taion".equals(caller)) {
			intent = classIntent("TaionGraphActivity");
		} else if ("taijyu".equals(caller)) {
			intent = classIntent("TaijyuGraphActivity");
		} else if ("taishibo".equals(caller)) {
			intent = classIntent("TaishiboGraphActivity");
		} else {
			intent = new Intent(this, getDefaultDiary());
		}
		intent.putExtra(EXTRA_CALLER, caller);
		setCaller(intent);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private Intent classIntent(String simpleName) {
		return new Intent().setClassName(getPackageName(), APP_PACKAGE + simpleName);
	}

	/** The calendar screen, the default diary. */
	public Class<?> getDefaultDiary() {
		return jp.torlalor.sp.diary_free.DiaryBaseActivity.class;
	}

	public Intent createDefaultDiaryIntent() {
		Intent intent = new Intent(this, getDefaultDiary());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/** The quit question: the server's end dialog unless ads are cleared, else a plain alert. */
	public Intent getWarningActivityIntent() {
		Intent intent = new Intent(this, jp.torlalor.sp.diary_free.WarningActivity.class);
		intent.putExtra(jp.torlalor.sp.diary_free.WarningActivity.EXTRA_TYPE, isAdClear()
				? jp.torlalor.sp.diary_free.WarningActivity.TYPE_ALERT_DIALOG
				: jp.torlalor.sp.diary_free.WarningActivity.TYPE_END_DIALOG);
		return intent;
	}

	/** Asks whether to quit (when the quit dialog is on in the settings), else quits. */
	public void checkAndQuitApplication() {
		if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("finish_dialog", true)) {
			startActivityForResult(getWarningActivityIntent(), jp.torlalor.sp.diary_free.WarningActivity.WARNING_CODE);
		} else {
			quitApplication();
		}
	}

	private void quitApplication() {
		finishAffinity();
	}

	public void startNewsEventActivity(String url, boolean close) {
		startActivity(newsEventIntent(url, close));
	}

	private Intent newsEventIntent(String url, boolean close) {
		return jp.torlalor.sp.diary_free.NewsEventActivity.createIntent(this, url, close);
	}

	/**
	 * Handles the app's own links from a web view: mail, phone and store links go to other apps,
	 * rhythm:// menu links and http(s) links without a view open in the news screen. True when
	 * the url was consumed.
	 */
	public boolean processUrl(WebView view, String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme() != null ? uri.getScheme() : "";
		if (scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("market")) {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		}
		if (scheme.equals("rhythm")) {
			Intent intent = classIntent("NewsEventActivity");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			return true;
		}
		if (view == null) {
			startNewsEventActivity(url, true);
			return true;
		}
		// An ad page opens its links outside the ad frame.
		if (view.getUrl() != null && view.getUrl().contains("/advertisement/")) {
			startNewsEventActivity(url, true);
			return true;
		}
		return false;
	}

	/** Loads an ad page into the web view, or hides it when ads are cleared. */
	public void loadAdWebView(WebView view, String url) {
		if (view == null) {
			return;
		}
		if (isAdClear()) {
			view.setVisibility(View.GONE);
			return;
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("AD_PURCHASED", getHeaderValuePurchaseState(false));
		if (getAdvertisingID() != null) {
			headers.put("ADID", getAdvertisingID());
		}
		view.loadUrl(url, headers);
	}

	// ---------------------------------------------------------------- action bar, global menu

	public void setActionBarTitle(String title, String subTitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setSubtitle(subTitle);
		}
		setTitle(title);
	}

	/** Hook of the action bar's own menu item (R.id.global_menu_open_self_actionbar_menu). */
	protected void openSelfActionBarMenu() {
	}

	private void setupGlobalMenu() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ViewGroup rows = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.global_menu, null);
		while (rows.getChildCount() > 0) {
			View row = rows.getChildAt(0);
			rows.removeViewAt(0);
			mMenuRows.put(getResources().getResourceEntryName(row.getId()), row);
			row.setOnClickListener(mGlobalMenuListener);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.global_menu_open, R.string.global_menu_close);
			mDrawerLayout.addDrawerListener(mDrawerToggle);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		reloadGlobalMenu();
	}

	private final View.OnClickListener mGlobalMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
			showMenuDialog(v.getId());
		}
	};

	/** Menu key of Application.GetMenuOrderList() → row id name in R.layout.global_menu. */
	private static String menuRowName(String key) {
		switch (key) {
		case "physio": return "global_menu_seiri";
		case "temp": return "global_menu_taion";
		case "weight": return "global_menu_taijyu";
		case "fat": return "global_menu_taishibo";
		case "partner": return "global_menu_partner_share";
		default: return "global_menu_" + key;
		}
	}

	private String locationRowName() {
		switch (location) {
		case CALENDAR: return "global_menu_calendar";
		case SEIRI: return "global_menu_seiri";
		case TAION: return "global_menu_taion";
		case TAIJYU: return "global_menu_taijyu";
		case TAISHIBO: return "global_menu_taishibo";
		case SETTING: return "global_menu_setting";
		default: return null;
		}
	}

	/** Rebuilds the drawer in the order of Application.GetMenuOrderList(); "border" is a divider. */
	public void reloadGlobalMenu() {
		LinearLayout list = (LinearLayout) findViewById(R.id.global_menu_list);
		if (list == null || mMenuRows.isEmpty()) {
			return;
		}
		Application app = (Application) getApplication();
		DesignParam design = DesignParam.getInstance(this);
		list.removeAllViews();
		list.setBackgroundColor(design.loadMenuBackgroundColor());
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		String current = locationRowName();
		PopupManager popup = PopupManager.getInstance(this);
		for (String key : app.GetMenuOrderList()) {
			if ("border".equals(key)) {
				View border = new View(this);
				border.setBackgroundColor(design.loadMenuFrameColor());
				list.addView(border, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics())));
				continue;
			}
			String name = menuRowName(key);
			TextView row = (TextView) mMenuRows.get(name);
			if (row == null || row.getParent() != null) {
				continue;
			}
			String label = menuLabel(app, key);
			if (label != null && label.length() > 0) {
				row.setText(label);
			}
			// The news row has no label to reset its text on each rebuild: NEW is added once.
			if ("news".equals(key) && popup.isNewNewsEvent() && !row.getText().toString().endsWith("  NEW")) {
				row.append("  NEW");
			}
			Drawable icon = menuIcon(design, key);
			if (icon != null) {
				icon.setBounds(0, 0, iconSize, iconSize);
			}
			row.setCompoundDrawables(icon, null, null, null);
			row.setTextColor(design.loadMenuTextStateColor());
			setBackgroundDrawable(row, design.loadMenuBackgroundDrawable());
			boolean selected = name.equals(current);
			row.setSelected(selected);
			row.setEnabled(!selected || mClickableSelected);
			list.addView(row);
			if ("maternity".equals(key)) {
				addChildRows(list);
			}
		}
	}

	private String menuLabel(Application app, String key) {
		switch (key) {
		case "premium": return app.GetMenuPremium();
		case "online": return app.GetMenuOnlineMedicalCare();
		case "point": return app.GetMenuPointReward();
		case "column": return app.GetMenuColumn();
		case "calendar": return getString(R.string.global_menu_calendar);
		case "physio": return getString(R.string.global_menu_seiri);
		case "maternity": return getString(R.string.global_menu_maternity);
		case "temp": return getString(R.string.global_menu_taion);
		case "weight": return getString(R.string.global_menu_taijyu);
		case "fat": return getString(R.string.global_menu_taishibo);
		case "skin_store": return getString(R.string.global_menu_skin);
		default: return null;
		}
	}

	private static Drawable menuIcon(DesignParam d, String key) {
		switch (key) {
		case "premium": return d.loadMainMenuPremiumImage();
		case "hearbit": return d.loadMainMenuHearbitImage();
		case "news": return d.loadMainMenuNewsImage();
		case "qa": return d.loadMainMenuQAImage();
		case "column": return d.loadMainMenuCommunityImage();
		case "physio": return d.loadMainMenuSeiriImage();
		case "maternity": return d.loadMainMenuMaternityImage();
		case "calendar": return d.loadMainMenuCalendarImage();
		case "physical_condition": return d.loadMainMenuPhysicalConditionImage();
		case "temp": return d.loadMainMenuTaionImage();
		case "weight": return d.loadMainMenuTaijuImage();
		case "fat": return d.loadMainMenuTaishiboImage();
		case "partner": return d.loadMainMenuPartnerShareImage();
		case "online": return d.loadMainMenuOnlineMedicalCareImage();
		case "point": return d.loadMainMenuPointRewardImage();
		case "icon_store": return d.loadMainMenuIconStoreImage();
		case "skin_store": return d.loadMainMenuSkinStoreImage();
		case "device_cooperation": return d.loadMainMenuDeviceCooperationImage();
		case "consul": return d.loadMainMenuConsulImage();
		case "save_restore": return d.loadMainMenuSaveRestoreImage();
		case "setting": return d.loadMainMenuSettingImage();
		case "maternity_setting": return d.loadMainMenuMaternitySettingImage();
		case "supervisor": return d.loadMainMenuSuperupervisorImage();
		case "faq": return d.loadMainMenuFaqImage();
		case "inquiry": return d.loadMainMenuInquiryImage();
		case "app_info": return d.loadMainMenuAppInfoImage();
		case "self_check": return d.loadMainMenuSelfCheckImage();
		default: return null;
		}
	}

	/** Opens the screen of a global-menu entry (R.id.global_menu_*). */
	public void showMenuDialog(int globalMenuId) {
		String name = getResources().getResourceEntryName(globalMenuId);
		Intent intent = null;
		switch (name) {
		case "global_menu_premium":
			intent = classIntent("MonthlySummaryActivity");
			break;
		case "global_menu_hearbit":
			intent = classIntent("OAuthBrowserLoginActivity");
			break;
		case "global_menu_news":
			intent = classIntent("InformationActivity");
			break;
		case "global_menu_qa":
			intent = newsEventIntent(getKireiUrl() + "qa/", true);
			break;
		case "global_menu_column":
			intent = classIntent("NewsEventActivity");
			break;
		case "global_menu_seiri":
			intent = classIntent("SeiriMainActivity");
			break;
		case "global_menu_maternity":
			intent = classIntent("MaternityTopActivity");
			break;
		case "global_menu_calendar":
			intent = createDefaultDiaryIntent();
			break;
		case "global_menu_physical_condition":
			intent = classIntent("PhysicalConditionTopActivity");
			break;
		case "global_menu_taion":
			intent = classIntent("TaionGraphActivity");
			break;
		case "global_menu_taijyu":
			intent = classIntent(new MaternityManager(this).isMaternityMode() ? "MaternityTaijyuGraphActivity" : "TaijyuGraphActivity");
			break;
		case "global_menu_taishibo":
			intent = classIntent("TaishiboGraphActivity");
			break;
		case "global_menu_partner_share":
			intent = menuLinkIntent("partner");
			break;
		case "global_menu_online":
			intent = menuLinkIntent("online");
			break;
		case "global_menu_point":
			intent = menuLinkIntent("point");
			break;
		case "global_menu_self_check":
			intent = menuLinkIntent("self_check");
			break;
		case "global_menu_icon_store":
			intent = classIntent("IconStoreActivity");
			break;
		case "global_menu_skin_store":
			intent = classIntent("SkinStoreActivity");
			break;
		case "global_menu_device_cooperation":
			intent = classIntent("DeviceCooperationActivity");
			break;
		case "global_menu_consul":
			intent = classIntent("ConsulActivity");
			break;
		case "global_menu_save_restore":
			intent = classIntent("MenuBackupActivity");
			break;
		case "global_menu_setting":
			intent = classIntent("SettingActivity");
			break;
		case "global_menu_maternity_setting":
			intent = classIntent("MaternitySettingActivity");
			break;
		case "global_menu_supervisor":
			intent = classIntent("MenuSuperviserActivity");
			break;
		case "global_menu_faq":
			intent = classIntent("MenuFaqActivity");
			break;
		case "global_menu_inquiry":
			intent = classIntent("MenuInquiryActivity");
			break;
		case "global_menu_app_info":
			intent = classIntent("MenuAboutActivity");
			break;
		}
		if ("global_menu_maternity_setting".equals(name)) {
			startActivityForResult(intent, REQUEST_MATERNITY_SETTING);
		} else if (intent != null) {
			startActivity(intent);
		}
	}

	private Intent menuLinkIntent(String page) {
		Intent intent = classIntent("NewsEventActivity");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("rhythm://menu/" + page));
		return intent;
	}

	/** Items of the settings' "menu" block (R.id.com_menu_1/2/3/6). */
	public void onOptionsItemSelectedFromId(int id) {
		if (id == R.id.com_menu_1) {
			startActivity(classIntent("MenuAboutActivity"));
		} else if (id == R.id.com_menu_2) {
			startActivity(classIntent("MenuFaqActivity"));
		} else if (id == R.id.com_menu_3) {
			startActivity(classIntent("MenuSuperviserActivity"));
		} else if (id == R.id.com_menu_6) {
			startActivity(classIntent("MenuInquiryActivity"));
		}
	}

	/** Keeps the current section's menu entry tappable (set before super.onCreate). */
	public void setClickableSelected(boolean clickable) {
		mClickableSelected = clickable;
	}

	/**
	 * Mode rows (R.id.maternity_seiri_record_ninshin_*): maternity opens the baby registration,
	 * the others the confirmation of the mode change. The current mode does nothing.
	 */
	public void selectMode(int rowId) {
		String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("mode", "mode_normal");
		String target = modeOfRow(rowId);
		if (target == null || target.equals(mode)) {
			return;
		}
		Intent intent;
		if ("mode_maternity".equals(target)) {
			MaternityManager.setCurrentChildId(-1);
			intent = classIntent("MaternityRegistBabyActivity");
			intent.putExtra("is_new", true);
		} else {
			intent = classIntent("SettingNormalModeActivity");
			intent.putExtra("CHANGE_MODE", target);
		}
		startActivity(intent);
	}

	/** Mode of a row R.id.maternity_seiri_record_ninshin_{normal,maternity,pregnancy,no_cycle}, else null. */
	private static String modeOfRow(int rowId) {
		if (rowId == R.id.maternity_seiri_record_ninshin_normal) return "mode_normal";
		if (rowId == R.id.maternity_seiri_record_ninshin_maternity) return "mode_maternity";
		if (rowId == R.id.maternity_seiri_record_ninshin_pregnancy) return "mode_pregnancy";
		if (rowId == R.id.maternity_seiri_record_ninshin_no_cycle) return "mode_no_cycle";
		return null;
	}

	/** Children of the current pregnancy, listed under the maternity entry of the menu. */
	public void createChildList() {
		reloadGlobalMenu();
	}

	private void addChildRows(LinearLayout list) {
		MaternityManager manager = new MaternityManager(this);
		if (!manager.isMaternityMode()) {
			return;
		}
		ArrayList<DbMaternityChildV5Manager.Data> children = manager.getCurrentMaternityChildListV5();
		if (children == null || children.size() <= 1) {
			return;
		}
		for (final DbMaternityChildV5Manager.Data child : children) {
			TextView row = new TextView(this);
			row.setText(child.name);
			row.setPadding(dp(48), dp(8), dp(12), dp(8));
			row.setSelected(child.id == MaternityManager.getCurrentChildId());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MaternityManager.setCurrentChildId(child.id);
					if (mDrawerLayout != null) {
						mDrawerLayout.closeDrawer(Gravity.START);
					}
					startActivity(classIntent("MaternityTopActivity"));
				}
			});
			list.addView(row);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------- ads and billing

	private void attachFooterAd() {
		FrameLayout area = (FrameLayout) findViewById(R.id.footer_ad_area);
		if (area == null) {
			return;
		}
		FooterAdFrame frame = Application.getFooterAdFrame();
		if (mAdGone || isAdClear() || frame == null) {
			area.setVisibility(View.GONE);
			return;
		}
		if (frame.getParent() != area) {
			if (frame.getParent() != null) {
				((ViewGroup) frame.getParent()).removeView(frame);
			}
			area.addView(frame);
		}
		area.setVisibility(View.VISIBLE);
		if (!frame.isSetUp()) {
			frame.setUpIronSource(this);
		}
		frame.startAd();
	}

	/** Hides the footer ad of this screen. */
	public void setGoneAdBanner() {
		mAdGone = true;
		View area = findViewById(R.id.footer_ad_area);
		if (area != null) {
			area.setVisibility(View.GONE);
		}
	}

	/** Removes the ads after a purchase that clears them. */
	public void clearAd() {
		View area = findViewById(R.id.footer_ad_area);
		FooterAdFrame frame = Application.getFooterAdFrame();
		if (frame != null && frame.getParent() == area) {
			frame.stopAd();
			((ViewGroup) area).removeView(frame);
		}
		if (area != null) {
			area.setVisibility(View.GONE);
		}
	}

	/** Ads are off: ad removal bought, premium plan, or an icon set that clears them. */
	public boolean isAdClear() {
		if (getIabStatusAd() == IabStatus.PAIED) return true;
		if (sIsMonthlyAmount) return true;
		return PayIcon.isNeedClearAd();
	}

	public IabStatus getIabStatusAd() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(BackupManager.PREF_IS_PAID, false)
				? IabStatus.PAIED : IabStatus.NOT_PAID;
	}

	/** Value of the AD_PURCHASED request header. */
	public String getHeaderValuePurchaseState(boolean isPurchased) {
		return isPurchased ? "1" : "0";
	}

	// ---------------------------------------------------------------- dialogs, SNS

	protected void showAlert(int msgRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setting_error_title);
		builder.setMessage(msgRes);
		builder.setPositiveButton(R.string.com_ok, null);
		builder.create().show();
	}

	/** The app's styled message dialog with an OK button; listener runs when it closes. */
	public void showDialog(String msg, DialogInterface.OnDismissListener listener) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_backup_write_auto, null);
		view.findViewById(R.id.header).setVisibility(View.GONE);
		view.findViewById(R.id.button_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.message)).setText(msg);
		TextView ok = (TextView) view.findViewById(R.id.button_ok);
		DesignParam design = DesignParam.getInstance(this);
		ok.setTextColor(design.loadButtonTextColor());
		setBackgroundDrawable(ok, design.loadPopupButton());
		final Dialog dialog = new Dialog(this, R.style.Theme_ConfirmDialog);
		dialog.setContentView(view);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}
		dialog.show();
	}

	private void showVersionUpDialog(final boolean force) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.version_up_title)
				.setMessage(force ? R.string.version_up_force_message : R.string.version_up_message)
				.setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						if (force) {
							finishAffinity();
						}
					}
				});
		if (!force) {
			builder.setNegativeButton(R.string.com_cancel, null);
			VersionChecker.getInstance(this).clearNotifyResult();
		}
		builder.setCancelable(!force).show();
	}

	/** Posts the message to Twitter, asking for authorisation first when needed. */
	public void tweetMessage(String message) {
		if (TwitterManager.isNeedAuth(this)) {
			startActivity(new Intent(this, TwitterAuthActivity.class));
			return;
		}
		new TwitterManager(this).postTweet(message, new TwitterManager.OnResultListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess() {
				Toast.makeText(BaseActivity.this, R.string.setting_twitter_tweet_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorType) {
				if (errorType == TwitterManager.ERROR_TYPE_NEED_AUTH) {
					startActivity(new Intent(BaseActivity.this, TwitterAuthActivity.class));
				} else if (errorType != TwitterManager.ERROR_TYPE_CANCEL) {
					Toast.makeText(BaseActivity.this, R.string.setting_twitter_tweet_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Id of the selected schedule name (passed on as "name_selector_id"). */
	public void setSelector(long id) {
		mSelector = id;
	}

	public long getSelector() {
		return mSelector;
	}

	// ---------------------------------------------------------------- skin

	/** Applies the current skin; subclasses add their own views and call super. */
	public void onSkinUpdate() {
		DesignParam design = DesignParam.getInstance(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(design.loadActionbarColor()));
		}
		if (mDrawerLayout != null) {
			reloadGlobalMenu();
		}
	}

	protected void setSkinKinouLabel(int... ids) {
		DesignParam design = DesignParam.getInstance(this);
		for (int id : ids) {
			TextView view = (TextView) findViewById(id);
			view.setTextColor(design.loadKinouLabelTextColor());
			setBackgroundDrawable(view, design.loadKinouLabelBackGround());
		}
	}

	protected void setSkinPopupButton(int... ids) {
		setSkinBackground(DesignParam.getInstance(this).loadPopupButton(), ids);
	}

	protected void setSkinCheckBox(int... ids) {
		setSkinBackground(DesignParam.getInstance(this).loadCheckboxImage(), ids);
	}

	protected void setSkinFrameBorderOneButton(int... ids) {
		setSkinBackground(DesignParam.getInstance(this).loadFrameBorderOneButton(), ids);
	}

	/** Each view gets its own copy of d. */
	protected void setSkinBackground(Drawable d, int... ids) {
		for (int id : ids) {
			setBackgroundDrawable(findViewById(id), d.getConstantState().newDrawable());
		}
	}

	protected void setSkinImageDrawable(Drawable d, int... ids) {
		for (int id : ids) {
			View target = findViewById(id);
			if (target instanceof ImageView) {
				((ImageView) target).setImageDrawable(d);
			}
		}
	}

	// ---------------------------------------------------------------- maternity

	/**
	 * The maternity screens read the current child and pregnancy from MaternityManager's static
	 * ids; after a restart they start from the maternity mode's child, which the preferences keep.
	 */
	private void initMaternityChild() {
		MaternityManager maternityMng = new MaternityManager(this);
		if (MaternityManager.getCurrentChildId() < 0 && maternityMng.getMaternityModeChildId() >= 0) {
			MaternityManager.setCurrentChildId(maternityMng.getMaternityModeChildId());
			MaternityManager.setCurrentPregnancyId(maternityMng.getMaternityModePregnancyId());
		}
	}

	/** Skins the maternity menu buttons (check-up, album, health) of the maternity screens. */
	public void setMaternityMenu() {
		DesignParam design = DesignParam.getInstance(this);
		setBackgroundDrawable(findViewById(R.id.maternity_tab_text_health_exam_record), design.loadMenuKenshinBtnImage());
		setBackgroundDrawable(findViewById(R.id.maternity_tab_text_album), design.loadMenuAlbumBtnImage());
		setBackgroundDrawable(findViewById(R.id.maternity_tab_text_condition_management), design.loadMenuHealthBtnImage());
		// Each tab opens its screen in place of this one; the tab of this screen is shown selected.
		int[] tabs = {R.id.maternity_tab_text_health_exam_record, R.id.maternity_tab_text_album, R.id.maternity_tab_text_condition_management};
		Class<?>[] screens = {MaternityKenshinActivity.class, MaternityAlbumActivity.class, MaternityHealthActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			View tab = findViewById(tabs[i]);
			if (tab == null) {
				continue;
			}
			final Class<?> screen = screens[i];
			final boolean current = screen.isInstance(this);
			tab.setSelected(current);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!current) {
						startActivity(new Intent(BaseActivity.this, screen));
						finish();
					}
				}
			});
		}
	}

	/** Skins the check-up / album / condition tabs. */
	public void setSkinTabMaternityMain() {
		DesignParam design = DesignParam.getInstance(this);
		skinTab(R.id.maternity_tab_text_health_exam_record, design.loadTabKenshin(), design.loadTabKenshinTextColor());
		skinTab(R.id.maternity_tab_text_album, design.loadTabAlbum(), design.loadTabAlbumTextColor());
		skinTab(R.id.maternity_tab_text_condition_management, design.loadTabCondition(), design.loadTabConditionTextColor());
	}

	private void skinTab(int id, Drawable bg, android.content.res.ColorStateList textColor) {
		View v = findViewById(id);
		setBackgroundDrawable(v, bg);
		if (v instanceof TextView && textColor != null) {
			((TextView) v).setTextColor(textColor);
		}
	}

	/** Skins the mama / baby / life advice tabs. */
	public void setSkinTabMaternityAdvice() {
		DesignParam design = DesignParam.getInstance(this);
		setBackgroundDrawable(findViewById(R.id.maternity_advice_tab_mama), design.loadTabMama());
		setBackgroundDrawable(findViewById(R.id.maternity_advice_tab_baby), design.loadTabBaby());
		setBackgroundDrawable(findViewById(R.id.maternity_advice_tab_life), design.loadTabLife());
	}

	/** Marks the advice tab and shows its text in the advice area. */
	public void selectTabMaternityAdvice(int tabId, MaternityManager.Advice advice) {
		int[] tabs = {R.id.maternity_advice_tab_mama, R.id.maternity_advice_tab_baby, R.id.maternity_advice_tab_life};
		for (int tab : tabs) {
			View v = findViewById(tab);
			if (v != null) {
				v.setSelected(tab == tabId);
			}
		}
		if (advice == null) {
			return;
		}
		String text = tabId == R.id.maternity_advice_tab_baby ? advice.adviceBaby
				: tabId == R.id.maternity_advice_tab_life ? advice.adviceLife : advice.adviceMom;
		TextView textView = findTextView(findViewById(R.id.maternity_advice_message_parent));
		if (textView != null) {
			textView.setText(text);
		}
	}

	private static TextView findTextView(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public String[] getBodyConditionText() {
		return getResources().getStringArray(R.array.maternity_condition);
	}

	public int[] getBodyConditionGraphLineColor() {
		return new int[] {
				getResources().getColor(R.color.maternity_body_condition_graph_line_1),
				getResources().getColor(R.color.maternity_body_condition_graph_line_2),
				getResources().getColor(R.color.maternity_body_condition_graph_line_3),
				getResources().getColor(R.color.maternity_body_condition_graph_line_4),
				getResources().getColor(R.color.maternity_body_condition_graph_line_5)};
	}

	// ---------------------------------------------------------------- tutorial

	/** Shows the tutorial overlay of the current phase on this screen. */
	public void startTutorial() {
		if (!isTutorial(this)) {
			closeTutorial();
			return;
		}
		if (mFocusView == null) {
			mFocusView = new FocusView(this);
			mFocusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextTutorial();
				}
			});
			addContentView(mFocusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mFocusView.setVisibility(View.VISIBLE);
	}

	/** Points the overlay at the view of the current phase, with that phase's hint. */
	public void setTurorialPhase() {
		if (mFocusView == null || !isTutorial(this)) {
			return;
		}
		mFocusView.removeForcus();
		mFocusView.setForcusRect(null);
		if (mTutorialPhase == TutorialPhase.Start.ordinal()) {
			mFocusView.setForcusInfo(R.drawable.tutorial_start, Gravity.CENTER, 0, 0);
		} else if (mTutorialPhase == TutorialPhase.Regist.ordinal()) {
			View target = findViewById(R.id.seiriyosoku_frame);
			if (target != null) {
				mFocusView.setForcusView(target);
			}
			mFocusView.setForcusInfo(R.drawable.tutorial_regist, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (mTutorialPhase == TutorialPhase.Menu.ordinal()) {
			mFocusView.setForcusInfo(R.drawable.tutorial_info_menu, Gravity.TOP | Gravity.LEFT, 0, 0);
		}
		mFocusView.invalidate();
	}

	/**
	 * Next step. From the first page the period entry opens (request 100, its result comes back
	 * to the screen's onActivityResult); after the last page the tutorial ends.
	 */
	public void nextTutorial() {
		if (mTutorialPhase == TutorialPhase.Start.ordinal()) {
			mTutorialPhase = TutorialPhase.SeiriEdit.ordinal();
			closeTutorial();
			Intent intent = setCaller(classIntent("SeiriEditActivity"));
			intent.putExtra("TARGET_SELECTED", false);
			startActivityForResult(intent, 100);
			return;
		}
		if (mTutorialPhase < TutorialPhase.End.ordinal()) {
			mTutorialPhase++;
		}
		if (mTutorialPhase >= TutorialPhase.End.ordinal()) {
			closeTutorial();
			isTutorial(this);
		} else {
			setTurorialPhase();
		}
	}

	/** Previous step; coming back from the period entry (or back from the next page) returns to the first page. */
	public void prevTutorial() {
		if (mTutorialPhase > TutorialPhase.Start.ordinal() && mTutorialPhase < TutorialPhase.End.ordinal()) {
			mTutorialPhase--;
		}
		if (mTutorialPhase == TutorialPhase.SeiriEdit.ordinal()) {
			mTutorialPhase = TutorialPhase.Start.ordinal();
		}
		setTurorialPhase();
	}

	/** Removes the tutorial overlay from this screen; the phase stays. */
	public void closeTutorial() {
		if (mFocusView != null) {
			mFocusView.removeForcus();
			mFocusView.setVisibility(View.GONE);
		}
	}

	// ---------------------------------------------------------------- misc

	public ApiConnection getApiConnection() {
		return ((Application) getApplication()).getApiConnection();
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppLanguage() {
		return LocalizeSettingManager.getAppLanguage(this);
	}

	public String getKireiUrl() {
		return getBaseUrl() + "kirei/";
	}

	/** On Android 13 and later, asks for the notification permission when request is set. */
	public void checkNotificationPermission(boolean request) {
		if (Build.VERSION.SDK_INT >= 33 && request
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}

	/** Redraws the screen's data; subclasses override it. */
	public void reDraw() {
	}
}
