package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.BaseFragment;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DiaryActivity;
import jp.co.welnolio.rhythm_diary.lib.FullScreenPopupManager;
import jp.co.welnolio.rhythm_diary.lib.Holiday;
import jp.co.welnolio.rhythm_diary.lib.PenButtonMenu;
import jp.co.welnolio.rhythm_diary.lib.SelfTabBar;
import jp.co.welnolio.rhythm_diary.lib.SelfTabBarItem;

/**
 * The calendar: hosts the day, week and month pages under a SelfTabBar.
 * Extras: show_calendar_type (1 day, 2 week, 3 month; the month by default), TARGET_YEAR,
 * TARGET_MONTH (1-based) and TARGET_DAY (read by the base), from_maternity_health_activity (back
 * returns to the maternity screen); the pages read EXTRA_SELECTED_CAL and name_selector_id.
 */
public class DiaryBaseActivity extends DiaryActivity implements SelfTabBar.TabListener {

	public static final String EXTRA_SHOW_CALENDAR_TYPE = "show_calendar_type";
	public static final String EXTRA_FROM_MATERNITY_HEALTH = "from_maternity_health_activity";

	private SelfTabBar mTabBar;
	private PenButtonMenu mPenButtonMenu;
	private BaseFragment mCurrentFragment;
	private boolean mFromMaternityHealth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.diary_base;
		super.onCreate(savedInstanceState);

		// Without the extra, the view chosen in the app settings (SettingAppActivity's "diary": 1 day, 2 week, 3 month).
		int type = getIntent().getIntExtra(EXTRA_SHOW_CALENDAR_TYPE, getSharedPreferences(SettingAppActivity.PREFERENCE, MODE_PRIVATE)
				.getInt(SettingAppActivity.PREF_KEY_CALENDAR, CalendarType.MONTH.ordinal() + 1));
		if (type < 1 || type > CalendarType.values().length) {
			type = CalendarType.MONTH.ordinal() + 1;
		}
		mFromMaternityHealth = getIntent().getBooleanExtra(EXTRA_FROM_MATERNITY_HEALTH, false);

		findViewById(R.id.btn_prev).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);

		mPenButtonMenu = (PenButtonMenu) findViewById(R.id.pen_button_menu);
		mPenButtonMenu.setOnMenuSelectListener(mPenMenuListener);

		mTabBar = (SelfTabBar) findViewById(R.id.calendar_tab_bar);
		mTabBar.setTabListener(this);
		CalendarType initial = CalendarType.values()[type - 1];
		showCalendar(initial);
		mTabBar.setTabSelected(getTabItemId(initial));
	}

	/**
	 * The full-screen popup that the server's data selects shows over the calendar.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FullScreenPopupManager.INSTANCE.request(findViewById(android.R.id.content));
	}

	/**
	 * The pen registers a period's start or end on the shown date, as the day page's buttons do.
	 */
	private final PenButtonMenu.OnMenuSelectListener mPenMenuListener = new PenButtonMenu.OnMenuSelectListener() {
		@Override
		public void onRegistSeiriStart() {
			Intent intent = setCaller(new Intent(DiaryBaseActivity.this, SeiriEditActivity.class));
			intent.putExtra("TARGET_SELECTED", false);
			startActivity(intent);
		}

		@Override
		public void onRegistSeiriEnd() {
			// The menu offers the end only once a start is recorded; the newest start is the one it ends.
			DbCalenderManager manager = new DbCalenderManager(new DbHelper(DiaryBaseActivity.this).getWritableDatabase());
			ArrayList<DataCalender> list = manager.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
			manager.close();
			Intent intent = setCaller(new Intent(DiaryBaseActivity.this, SeiriEndEditActivity.class));
			intent.putExtra("TARGET_SELECTED", false);
			intent.putExtra("original_date", list.get(0).date_target);
			startActivity(intent);
		}
	};

	private static int getTabItemId(CalendarType type) {
		switch (type) {
		case DAY:
			return R.id.tabitem_day;
		case WEEK:
			return R.id.tabitem_week;
		default:
			return R.id.tabitem_month;
		}
	}

	private static CalendarType getCalendarType(int tabItemId) {
		if (tabItemId == R.id.tabitem_day) {
			return CalendarType.DAY;
		} else if (tabItemId == R.id.tabitem_week) {
			return CalendarType.WEEK;
		}
		return CalendarType.MONTH;
	}

	/**
	 * Puts a new page of the type for the current date in place of the shown one.
	 */
	private void showCalendar(CalendarType type) {
		calendar = type;
		getIntent().putExtra(EXTRA_SHOW_CALENDAR_TYPE, type.ordinal() + 1);

		BaseFragment fragment;
		if (type == CalendarType.DAY) {
			fragment = new DiaryDayFragment();
		} else if (type == CalendarType.WEEK) {
			fragment = new DiaryWeekFragment();
		} else {
			// The month page colours the holidays of its year, which come from the server.
			final DiaryMonthFragment month = new DiaryMonthFragment();
			new Holiday(getDate(Calendar.YEAR)).connect(new Holiday.OnConnectionResultListener() {
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {
				}
				@Override
				public void onSuccess(int year, Calendar[] calendars) {
					month.setHolidays(new ArrayList<Calendar>(Arrays.asList(calendars)));
				}
				@Override
				public void onError() {
				}
			});
			fragment = month;
		}
		Bundle args = new Bundle();
		args.putSerializable(BaseFragment.ARGUMENT_CALENDAR, getDateClone());
		fragment.setArguments(args);

		// The page being replaced saves the new date into the intent when it pauses.
		if (mCurrentFragment != null) {
			mCurrentFragment.mTargetCal = getDateClone();
		}
		mCurrentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.diary_fragment_container, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Shows the tab tabItemId (R.id.tabitem_day/week/month) on the date cal.
	 */
	public void changeSelectedTab(int tabItemId, Calendar cal) {
		setInitialDate(cal, true);
		showCalendar(getCalendarType(tabItemId));
		mTabBar.setTabSelected(tabItemId);
	}

	/**
	 * Today as R.string.com_query_string_day (year, 1-based month, day).
	 */
	public String getToday() {
		Calendar today = Calendar.getInstance();
		return getString(R.string.com_query_string_day, today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * A page moves the date through here; the page for the new date then takes its place.
	 */
	@Override
	public void changeDate(int field, int amount) {
		super.changeDate(field, amount);
		showCalendar(calendar);
	}

	@Override
	public void onTabSelected(SelfTabBarItem item) {
		CalendarType type = getCalendarType(item.getId());
		if (type != calendar || mCurrentFragment == null) {
			showCalendar(type);
		}
	}

	@Override
	public void onTabUnselected(SelfTabBarItem item) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The previous and next buttons move the date of the shown page.
		if ((id == R.id.btn_prev || id == R.id.btn_next) && mCurrentFragment != null) {
			mCurrentFragment.onClick(v);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		if (mCurrentFragment != null && mCurrentFragment.getView() != null) {
			mCurrentFragment.onSkinUpdate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back first closes the open pen menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPenButtonMenu.isMenuOpen()) {
			mPenButtonMenu.menuClose();
			return true;
		}
		// Opened from the maternity health list, back returns there.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFromMaternityHealth) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
}
