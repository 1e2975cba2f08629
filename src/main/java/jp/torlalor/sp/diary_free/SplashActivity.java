package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActionBarActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

/**
 * Splash screen shown on the first start of the process (LoginActivity opens it). It shows the
 * skin's splash image, then returns to LoginActivity, which goes on to the password or top page.
 */
public class SplashActivity extends AnalyticsTrackerActionBarActivity {

	private static final long SPLASH_TIME_MILLIS = 1500;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			startActivity(LoginActivity.createIntent(SplashActivity.this));
			finish();
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, SplashActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addAddress(getString(R.string.page_SplashActivity));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		((ImageView) findViewById(R.id.splash_image)).setImageDrawable(DesignParam.getInstance(this).loadSplashImage());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mNext, SPLASH_TIME_MILLIS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mNext);
	}
}
