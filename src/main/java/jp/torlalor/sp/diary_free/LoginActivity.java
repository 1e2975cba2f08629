/*
 * This activity is the entry gate that either checks a stored passcode or forwards directly to the
 * user's chosen start screen. onCreate builds and styles the login form and restores any text that
 * onPause saved into the intent. onResume then updates a consecutive-day launch counter and keeps
 * a membership flag in Config current, either from its expiry time or from the sid parameter of an
 * incoming link. After that it routes: the first resume in the process goes to SplashActivity, and
 * when the "login" setting is off the form is skipped. go_topPage picks the destination from the
 * "default_activity" setting, and the page helpers start their target and finish this activity.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.DataCalender;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import jp.co.welnolio.rhythm_diary.lib.DbMemoManager;
import jp.co.welnolio.rhythm_diary.lib.DbYoteiManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.DialogManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * The flag is static, so it survives activity recreation and is true again only in a new
	 * process. isFirst clears it on the first call.
	 */
	private static boolean mIsFirst = true;
	/**
	 * The same key names the stored passcode in the "settings" preferences and the typed-text
	 * extra that onPause saves into the intent.
	 */
	private static final String PASSWORD = "login_password";
	private static final String PREF_KEY_STRAIGHT_LAUNCH_COUNT = "straight_launch_count";
	private static final String PREF_KEY_TODAY_LAUNCH = "today_launch";
	private SharedPreferences sp;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle  savedInstanceState){
		super.onCreate(savedInstanceState);
		addAddress(getString(R.string.page_LoginActivity));

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// If at least one physiology record exists, "first_register" is set to false in the
		// default preferences.
		if(isRegistPhysio()){
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_register", false);
			editor.commit();
		}
		
		setContentView(R.layout.login);
		
		Button btnLogin = (Button)findViewById(R.id.btn_login);
		TextView btnRemainder = (TextView)findViewById(R.id.btn_pass_remainder);
		btnLogin.setOnClickListener(this);
		btnRemainder.setOnClickListener(this);
		
		// The "settings" file holds the passcode, the reminder question and answer, the "login"
		// switch and "default_activity".
		sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		// Restores the text saved in onPause, so typed input survives when the activity is
		// recreated with the same intent.
		final Bundle extras = getIntent().getExtras();
		if(extras != null){
			((EditText)findViewById(R.id.str_login)).setText(extras.getString(PASSWORD));
		}
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			LinearLayout base = (LinearLayout)findViewById(R.id.linear_layout_login);
			
			// Bottom padding is chosen from the display height in pixels. For example, 800 gives
			// 30, 600 gives 20 and 480 gives 0.
			int height = this.getWindowManager().getDefaultDisplay().getHeight();
			
			if(height >= 720){
				base.setPadding(0, 0, 0, 30);
			}else if(height >= 540){
				base.setPadding(0, 0, 0, 20);
			}else{
				base.setPadding(0, 0, 0, 0);
			}
		}
		
		mBackIntent= null;
		
		new PayIcon(this).updatePurchaseState(null);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.hide();
		}
		
		DesignParam des = DesignParam.getInstance(this);
		
		((ImageView)findViewById(R.id.login_bg)).setImageDrawable(des.loadLoginBackgroundImage());
		((ImageView)findViewById(R.id.login_icon_left)).setImageDrawable(des.loadLoginIconImage());
		((ImageView)findViewById(R.id.login_icon_right)).setImageDrawable(des.loadLoginIconImage());
		
		((TextView)findViewById(R.id.login_message)).setTextColor(des.loadFrameBorderColor());
		((TextView)findViewById(R.id.btn_pass_remainder)).setTextColor(des.loadFrameBorderColor());
		
		setBackgroundDrawable((EditText)findViewById(R.id.str_login),
				des.loadFrameBorderOne());
		setBackgroundDrawable((TextView)findViewById(R.id.btn_login),
				des.loadPopupButton());
		
		((EditText)findViewById(R.id.str_login)).setOnEditorActionListener(
				new TextView.OnEditorActionListener(){
					@Override
					public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
						 // Hides the keyboard and consumes the event on a key-down, Done or Next.
						 // For any other action it returns false so the default handling runs.
						 if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
								 || actionID == EditorInfo.IME_ACTION_DONE
								 || actionID == EditorInfo.IME_ACTION_NEXT) {
							 InputMethodManager ipm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							 ipm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                             return true;
                         }
                         return false;
					}
				}
		);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Calendar nowCal = Calendar.getInstance();
		Calendar todayZero = getCalendarZeroTime(nowCal);
		
		// The streak defaults to 1 and the last launch to 0 ms. On a first run the stored day is
		// neither today nor yesterday, so the count is set to 1.
		int straightLaunchCount = preferences.getInt(PREF_KEY_STRAIGHT_LAUNCH_COUNT, 1);
		Long time = preferences.getLong(PREF_KEY_TODAY_LAUNCH, 0L);
		Calendar lastLaunchDate = Calendar.getInstance();
		lastLaunchDate.setTimeInMillis(time);
		Calendar lastLaunchZero = getCalendarZeroTime(lastLaunchDate);
		
		// Runs at most once per calendar day while the timestamp is saved. Two launches on the
		// same day compare equal once both are truncated to midnight.
		if(lastLaunchZero.compareTo(todayZero) != 0){
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			Calendar yesterdayZero = getCalendarZeroTime(yesterday);
			// A last launch dated yesterday extends the streak, so 3 becomes 4. Any older last
			// launch resets the streak to 1.
			if(lastLaunchZero.compareTo(yesterdayZero) == 0){
				straightLaunchCount++;
			}else{
				straightLaunchCount = 1;
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(PREF_KEY_STRAIGHT_LAUNCH_COUNT, straightLaunchCount);
			editor.commit();

			// The launch time is saved only when Play Services are available. Without them the
			// stored day stays old, and this block runs again on the next resume.
			if(((Application)getApplication()).isGooglePlayServicesAvailable()){
				editor = preferences.edit();
				editor.putLong(PREF_KEY_TODAY_LAUNCH, nowCal.getTimeInMillis());
				editor.commit();
			}
		}

		// ベネフィットステーション会員の有効期限をチェック
		final Config config = Config.getInstance();
		// For a member, once the current time passes the stored expiry, both the flag and the
		// expiry are cleared. A null expiry leaves the membership in place.
		if (config.isBenefitStationUser()) {
			// 現在の日付
			Date date = new Date();
			Date benefitStationUserExpiredAt = Config.getInstance().getBenefitStationUserExpiredAt();
			if (benefitStationUserExpiredAt != null && date.getTime() > benefitStationUserExpiredAt.getTime()) {
				config.setIsBenefitStationUser(false);
				config.setBenefitStationUserExpiredAt(null);
			}
		} else {
			// For a non-member, the activity's data URI is checked for the membership link host,
			// and its query is searched for a "sid" parameter.
			Intent intent = getIntent();
			intent.setAction(Intent.ACTION_VIEW);
			String intentData = intent.getDataString();
			Log.d(TAG, "onResume: " + intentData);
			if (intentData != null) {
				URI uri;
				try {
					uri = new URI(intentData);
					if (uri.getHost().equals("benefit-station")) {
						// sidを取得
						String query = uri.getQuery();
						// The query is split on '&' and then '=', and the first "sid" pair wins.
						// For example, "a=1&sid=xyz" yields "xyz".
						String[] params = query.split("&");
						String value = null;
						for (String param : params){
							String[] paramAry = param.split("=");
							if (paramAry[0].equals("sid")) {
								value = paramAry[1];
								break;
							}
						}
						if (value != null) {
							// ベネフィットステーション経由でログインしたユーザー
							Calendar cal = GregorianCalendar.getInstance();
							cal.setTime(new Date());
							// The expiry is set 30 months ahead, at 23:59:59.000 on that day.
							cal.add(Calendar.MONTH, 30);
							cal.set(Calendar.HOUR_OF_DAY, 23);
							cal.set(Calendar.MINUTE, 59);
							cal.set(Calendar.SECOND, 59);
							cal.set(Calendar.MILLISECOND, 0);
							config.setIsBenefitStationUser(true);
							config.setBenefitStationUserExpiredAt(cal.getTime());
							config.setBenefitStationParamSid(value);
						}
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}

		// On the first resume in the process, four cached HTML files are deleted and control
		// passes to SplashActivity. None of the routing below runs in that case.
		if(isFirst()){
			deleteFile("policy.html");
			deleteFile("agreement.html");
			deleteFile("data_storage.html");
			deleteFile("repair_notice.html");
			Intent intent = SplashActivity.createIntent(this);
			startActivity(intent);
			finish();
		}else if(!sp.getBoolean("login", false)){
			if(!isTutorial(this)){
				if(isFirstLaunch(this)){
					go_seiriPage();
				}else{
					go_topPage();
				}
			}else{
				go_seiriPage();
			}
		}
	}
	
	private boolean isFirst(){
		if(mIsFirst){
			mIsFirst = false;
			return true;
		}
			
		return false;
	}
	
	/**
	 * Compares the typed text to the stored passcode exactly. A match opens the start page, and a
	 * mismatch shows an error dialog while staying here.
	 */
	private void check_login(){
		String input = ((EditText)findViewById(R.id.str_login)).getText().toString();
		String pass = sp.getString(PASSWORD, "");
		if(pass.equals(input)){
			go_topPage();
		}else{
			AlertDialog age = DialogManager.create(this, R.string.setting_error_title, R.string.login_ng);
			age.show();
		}
	}

	/**
	 * Shows the stored reminder question. An exact match with the stored answer opens the start
	 * page, and any other answer shows an error dialog. Cancel only closes the dialog.
	 */
	private void show_reminderDialog(){
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		final View dialog_reminder = inflater.inflate(R.layout.dialog_reminder, null);

		final TextView question = (TextView)dialog_reminder.findViewById(R.id.text_question);

		final String answer = sp.getString("login_answer", "");

		question.setText(sp.getString("login_question", ""));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.login_title_remainder));
		builder.setView(dialog_reminder);
		builder.setPositiveButton(getString(R.string.com_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText ans = (EditText)dialog_reminder.findViewById(R.id.str_answer);
				if(ans.getText().toString().equals(answer)){
					go_topPage();
				}else{
					error_answer();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.com_cancel), null);
		AlertDialog imePickerDialog = builder.create();
		imePickerDialog.show();
	}
	
	private void error_answer(){
		AlertDialog age = DialogManager.create(this, R.string.setting_error_title, R.string.login_reminder_ng);
		age.show();
	}
	
	private void go_topPage(){
		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String str = defaultPreference.getString("mode", null);
		
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		// "default_activity" values 0 to 4 select a page, with 0 (calendar) as the default. Any
		// other value matches no case, so nothing starts and this screen stays.
		int top_id = settings.getInt("default_activity", 0);
		MaternityManager mat = new MaternityManager(this);

		switch(top_id){
		case 0://カレンダー
			go_calenderPage();
			break;
		case 1://体温
			go_taionPage();
			break;
		case 2://体重
			if(mat.isMaternityMode())
				go_maternityTaijyuPage();
			else
				go_taijyuPage();
			break;
		case 3://体脂肪
			go_taishiboPage();
			break;
			
		case 4://リズム風邪特別モード
			if(mat.isMaternityMode()){
				go_maternityTopPage();
			}else if(str.equals("mode_no_cycle")){
				//リズム風邪記録メインモード
				go_calenderPage();
			}else{
				//リズムダイアリー記録メインモード
				go_seiriPage();
			}
			break;
		}
	}
	
	/**
	 * Looks for the push payload key in the intent extras first and falls back to
	 * Application.getPushData(). If the JSON has a "url", that URL is opened with ACTION_VIEW and
	 * carries the extras. Otherwise the default diary intent starts. A parse error is only logged,
	 * and no activity starts.
	 */
	private void go_calenderPage(){
		Bundle b = getIntent().getExtras();
		if(b==null || !b.containsKey("com.nifty.Data")){
			b = Application.getPushData();
		}
		
		if(b!=null && b.containsKey("com.nifty.Data")){
			JSONObject jobj;
			try {
				jobj = new JSONObject(b.getString("com.nifty.Data"));
				if(jobj.has("url")){
					Uri u = Uri.parse(jobj.getString("url"));
					Intent i = new Intent(Intent.ACTION_VIEW, u);
					i.putExtras(b);
					startActivity(i);
					finish();
				}else{
					Intent intent = createDefaultDiaryIntent();
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Intent intent = createDefaultDiaryIntent();
			startActivity(intent);
			finish();
		}
		
		return;
	}

	private void go_seiriPage(){
		Intent intent = SeiriMainActivity.createIntent(this);
		startActivity(intent);
		finish();
	}

	private void go_maternityTopPage(){
		Intent intent = MaternityTopActivity.createIntent(this);
		startActivity(intent);
		finish();
	}


	private void go_taionPage(){
		Intent intent = TaionGraphActivity.createIntent(this);
		startActivity(intent);
		finish();
	}

	private void go_taijyuPage(){
		Intent intent = TaijyuGraphActivity.createIntent(this);
		startActivity(intent);
		finish();
	}

	private void go_maternityTaijyuPage(){
		Intent intent = MaternityTaijyuGraphActivity.createIntent(this);
		startActivity(intent);
		finish();
	}


	private void go_taishiboPage(){
		Intent intent = TaishiboGraphActivity.createIntent(this);
		startActivity(intent);
		finish();
	}
	
	/**
	 * This is the click handler registered with this for both buttons in onCreate. Any other id is
	 * passed on to BaseActivity.
	 */
	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.btn_login){
			check_login();
		}else if(id == R.id.btn_pass_remainder){
			show_reminderDialog();
		}else{
			super.onClick(v);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		// Stores the typed text in the activity's intent, which onCreate reads back when the
		// activity is recreated.
		Intent intent = getIntent();
		intent.putExtra(PASSWORD,
				((EditText)findViewById(R.id.str_login)).getText().toString());
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		// When "finish_dialog" is true (the default), Back calls checkAndQuitApplication and
		// returns false. Otherwise normal key handling runs.
		case KeyEvent.KEYCODE_BACK:
			boolean f = getSharedPreferences("settings", MODE_PRIVATE)
							.getBoolean("finish_dialog", true);
			if(true == f){
				checkAndQuitApplication();
				return false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Checks physiology records, then memos, then plans, and stops at the first store that has
	 * data.
	 */
	private boolean isRegistData(){
		if(isRegistPhysio())
			return true;
		
		if(isRegistMemo())
			return true;
		
		if(isRegistYotei())
			return true;
		
		return false;
	}

	private boolean isRegistPhysio(){
		DbHelper helper = new DbHelper(this);
		DbCalenderManager manager = new DbCalenderManager(helper.getWritableDatabase());
		// Selects rows whose str_seiri_date is non-empty, and the "0,1" limit reads at most one
		// row. A non-empty result means at least one such row exists.
		ArrayList<DataCalender> ary = manager.getList("str_seiri_date<>''", null, "0,1", "");
		manager.close();
		return !ary.isEmpty();
	}
	
	private boolean isRegistMemo(){
		return new DbMemoManager(getApplicationContext()).dataExists();
	}
	
	private boolean isRegistYotei(){
		return new DbYoteiManager(getApplicationContext()).dataExists();
	}
	
	/**
	 * Returns a new Calendar at midnight of base's date in the default time zone. compareTo on two
	 * such values then compares days only.
	 */
	private Calendar getCalendarZeroTime(Calendar base){
		Calendar zero = Calendar.getInstance();
		zero.set(	base.get(Calendar.YEAR),
					base.get(Calendar.MONTH),
					base.get(Calendar.DAY_OF_MONTH),
					0,
					0,
					0
		);
		zero.set(Calendar.MILLISECOND, 0);
		return zero;
	}
}
