package jp.co.welnolio.rhythm_diary.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.Locale;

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

	public static final String PREF_TUTORIAL_END = "tutorial_end";

	/** Section of the app a screen belongs to; its global-menu entry stays marked. */
	public enum Location { NONE, CALENDAR, SEIRI, TAION, TAIJYU, TAISHIBO, SETTING }

	/** Form of a date string: QUERY for the database, TITLE for display. */
	public enum DateString { QUERY, TITLE }

	/** In-app purchase state of the ad removal. */
	public enum IabStatus { UNKNOWN, NOT_PAID, PAIED }

	/** Steps of the first-run tutorial; mTutorialPhase holds the ordinal of the current one. */
	public enum TutorialPhase { None, SeiriMain, SeiriEdit, SeiriMainResult, End }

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
			args.putSerializable("arg_calendar", getTargetCalendar(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}

	public static boolean sIsMonthlyAmount = false;
	protected static int mTutorialPhase = TutorialPhase.SeiriMain.ordinal();
	protected static Intent mBackIntent = null;
	private static String sAdvertisingId = null;

	protected Integer inflateLayoutId = null;
	protected Location location = Location.NONE;

	private Calendar mCalendar;
	private boolean mSelectedDate = false;
	private boolean mClickableSelected = false;
	private long mSelector = -1;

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

	/** Whole days from b to a (a - b). */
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

	/** Query form of the date: yyyy-MM-dd for a day, yyyy-MM for a month, yyyy for a year. */
	public static String getDateString(Context context, Calendar cal, int calField) {
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		switch (calField) {
		case Calendar.YEAR:
			return String.format(Locale.US, "%04d", y);
		case Calendar.MONTH:
			return String.format(Locale.US, "%04d-%02d", y, m);
		default:
			return String.format(Locale.US, "%04d-%02d-%02d", y, m, d);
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
			return String.format(Locale.US, "%d", y);
		case Calendar.MONTH:
			if (monthSpan != 0) {
				Calendar other = (Calendar) cal.clone();
				other.add(Calendar.MONTH, monthSpan);
				Calendar from = monthSpan > 0 ? cal : other;
				Calendar to = monthSpan > 0 ? other : cal;
				return String.format(Locale.US, "%d/%d - %d/%d",
						from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1,
						to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1);
			}
			return String.format(Locale.US, "%d/%d", y, m);
		default:
			String[] week = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
			return String.format(Locale.US, "%d/%d/%d(%s)", y, m, cal.get(Calendar.DAY_OF_MONTH),
					week[cal.get(Calendar.DAY_OF_WEEK) - 1]);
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

	/** The first-run tutorial is running: not finished yet and not past its last phase. */
	public static boolean isTutorial(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TUTORIAL_END, false)
				&& mTutorialPhase > TutorialPhase.None.ordinal()
				&& mTutorialPhase < TutorialPhase.End.ordinal();
	}

	public static boolean isLocaleJp() {
		return Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage());
	}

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
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/** Updates the push tags (mode, premium) of this user. */
	public static void sendTag(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString("push_tag_mode", pref.getString("mode", "")).
				putBoolean("push_tag_premium", sIsMonthlyAmount).apply();
	}

	/** User code for a graph print order: time based, 12 characters. */
	public static String makePrintUserCode() {
		String base = Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US);
		String rand = Integer.toString((int) (Math.random() * 36 * 36 * 36 * 36), 36).toUpperCase(Locale.US);
		String code = base + rand;
		while (code.length() < 12) {
			code = "0" + code;
		}
		return code.substring(code.length() - 12);
	}

	// ---------------------------------------------------------------- lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localization(this);
		initDate(getIntent());
		if (inflateLayoutId != null) {
			setContentView(inflateLayoutId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WARNING_CODE && resultCode == RESULT_OK) {
			quitApplication();
		}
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

	public boolean isSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(boolean selected) {
		mSelectedDate = selected;
	}

	// ---------------------------------------------------------------- navigation

	/** Adds the current date to the intent, so the started screen opens on it. */
	public Intent setCaller(Intent intent) {
		intent.putExtra(TARGET_YEAR, getDate(Calendar.YEAR));
		intent.putExtra(TARGET_MONTH, getDate(Calendar.MONTH));
		intent.putExtra(TARGET_DAY, getDate(Calendar.DAY_OF_MONTH));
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
		intent.putExtra(TARGET_YEAR, getDate(Calendar.YEAR));
		intent.putExtra(TARGET_MONTH, getDate(Calendar.MONTH));
		intent.putExtra(TARGET_DAY, getDate(Calendar.DAY_OF_MONTH));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private Intent classIntent(String simpleName) {
		return new Intent().setClassName(getPackageName(), "jp.torlalor.sp.diary_free." + simpleName);
	}

	/** The calendar screen, the default diary. */
	public Class<?> getDefaultDiary() {
		try {
			return Class.forName("jp.torlalor.sp.diary_free.DiaryBaseActivity");
		} catch (ClassNotFoundException e) {
			return getClass();
		}
	}

	public Intent createDefaultDiaryIntent() {
		Intent intent = new Intent(this, getDefaultDiary());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static final int WARNING_CODE = 10001;

	public Intent getWarningActivityIntent() {
		Intent intent = classIntent("WarningActivity");
		intent.putExtra("type", 0);
		return intent;
	}

	/** Asks whether to quit (when the finish dialog is on), else quits. */
	public void checkAndQuitApplication() {
		if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("finish_dialog", true)) {
			startActivityForResult(getWarningActivityIntent(), WARNING_CODE);
		} else {
			quitApplication();
		}
	}

	private void quitApplication() {
		finishAffinity();
	}

	public void startNewsEventActivity(String url, boolean close) {
		Intent intent = classIntent("NewsEventActivity");
		intent.putExtra("url", url);
		intent.putExtra("close", close);
		startActivity(intent);
	}

	/** Handles the app's own links in a web view; true when the url was consumed. */
	public boolean processUrl(WebView view, String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("market:")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		if (view == null) {
			startNewsEventActivity(url, true);
			return true;
		}
		return false;
	}

	public void loadAdWebView(WebView view, String url) {
		if (view == null) {
			return;
		}
		if (isAdClear()) {
			view.setVisibility(View.GONE);
			return;
		}
		view.loadUrl(url);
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

	protected void openSelfActionBarMenu() {
	}

	public void reloadGlobalMenu() {
	}

	public void showMenuDialog(int globalMenuId) {
	}

	public void onOptionsItemSelectedFromId(int id) {
	}

	public void setClickableSelected(boolean clickable) {
		mClickableSelected = clickable;
	}

	public void selectMode(int rowId) {
	}

	public void createChildList() {
	}

	// ---------------------------------------------------------------- ads and billing

	public void setGoneAdBanner() {
	}

	public void clearAd() {
		setGoneAdBanner();
	}

	public boolean isAdClear() {
		if (getIabStatusAd() == IabStatus.PAIED) return true;
		return sIsMonthlyAmount;
	}

	public IabStatus getIabStatusAd() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_paid", false)
				? IabStatus.PAIED : IabStatus.NOT_PAID;
	}

	public String getHeaderValuePurchaseState(boolean isPurchased) {
		return isPurchased ? "1" : "0";
	}

	// ---------------------------------------------------------------- dialogs, SNS

	protected void showAlert(int msgRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgRes);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public void showDialog(String msg, DialogInterface.OnDismissListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}
		dialog.show();
	}

	public void tweetMessage(String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, null));
	}

	public void setSelector(long id) {
		mSelector = id;
	}

	public long getSelector() {
		return mSelector;
	}

	// ---------------------------------------------------------------- skin

	public void onSkinUpdate() {
	}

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

	// ---------------------------------------------------------------- tutorial

	public void startTutorial() {
	}

	public void setTurorialPhase() {
	}

	public void nextTutorial() {
		if (mTutorialPhase < TutorialPhase.End.ordinal()) {
			mTutorialPhase++;
		}
		if (mTutorialPhase == TutorialPhase.End.ordinal()) {
			closeTutorial();
		}
	}

	public void prevTutorial() {
		if (mTutorialPhase > TutorialPhase.SeiriMain.ordinal()) {
			mTutorialPhase--;
		}
	}

	public void closeTutorial() {
		mTutorialPhase = TutorialPhase.End.ordinal();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_TUTORIAL_END, true).commit();
	}

	// ---------------------------------------------------------------- misc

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

	public void checkNotificationPermission(boolean request) {
		if (Build.VERSION.SDK_INT >= 33 && request
				&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}

	public void reDraw() {
	}
}
