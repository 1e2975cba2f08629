/*
 * Shows the body fat graph enlarged, one month per page of a ViewPager, starting on the current
 * month. onCreate picks the layout by billing state, attaches the adapter, moves the pager to its
 * page, applies DesignParam skin values and hides legend rows in maternity or no-cycle mode. The
 * prev and next buttons move the held date a month at a time through changeDate, which refuses to
 * pass the current month, then redraw. onPause copies the held date into the intent, and graph
 * data comes from the adapter TaishiboGraphActivity builds.
 */
package jp.torlalor.sp.diary_free;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

/**
 * 体脂肪拡大画面
 */
public class TaishiboGraph2Activity extends BaseGraph2Activity {

	static final float MAX_CLICK_LENGTH = 10;
    private float touchX;
	private float touchY;
	private WebView graph;
	private boolean isReDraw = true;
	private MaternityManager mMaternityMng;
	private LinearLayout estimation;
	private ViewPager mPager;
	private ScrollView mainScreen;
	Dialog progress;

	@Override
    protected void onDestroy() {

		if( graph != null ) {
			graph.destroy();
		}


        super.onDestroy();
    }

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {

		super.onWindowFocusChanged(hasFocus);
		// Clears the isOnLoad flag that changeDate raises, once window focus changes after a
		// redraw.
		isOnLoad = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// location and inflateLayoutId are set before super.onCreate so they are in place when the
		// base onCreate runs.
		location = Location.TAISHIBO;

		MonthlyBelling monthlyBilling = new MonthlyBelling( this );

		// Paid monthly billing selects the graph2_monthly_amount layout; otherwise the plain
		// graph2 layout is used.
		if(	monthlyBilling.isPaid() ) {

			inflateLayoutId = R.layout.graph2_monthly_amount;
		} else {
			inflateLayoutId = R.layout.graph2;
		}
		super.onCreate(savedInstanceState);
		mMaternityMng = new MaternityManager(this);
		setGoneAdBanner();
		ScrollView mainContent = (ScrollView)findViewById(R.id.main_content);
		mainContent.setPadding(
				mainContent.getPaddingLeft(),
				mainContent.getPaddingTop(),
				mainContent.getPaddingRight(),
				0);

		estimation = (LinearLayout) findViewById(R.id.estimation);

		// ViewPagerの設定
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new GraphPagerAdapter(); 
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);

		super.reDraw();

		Calendar today = getDateClone();
		Calendar nowToday = GregorianCalendar.getInstance();	// 現在日時
		int pos = 0;
		// Walks nowToday back from the current month one month per pass, counting passes in pos,
		// until its year and month match the held date.
		while (true){
			// 年月が現在日時と同じになっているか
			if(today.get(Calendar.YEAR) == nowToday.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == nowToday.get(Calendar.MONTH)){
				// The last page, 199, is the current month and each month back is one page lower:
				// a held date two months back leaves pos at 2 and selects page 197 with no
				// animation.
				pos = 199 - pos;
				mPager.setCurrentItem(pos, false);
				break;
			}
			else{
				// 1ヶ月ずらす
				nowToday.add(Calendar.MONTH, -1);
			}
			pos = pos + 1;
		}

		DesignParam dp = DesignParam.getInstance(this);

		setBackgroundDrawable(btn_modoru, dp.loadPopupButton());
		btn_modoru.setTextColor(dp.loadButtonTextColor());

		((TextView) findViewById(R.id.hanrei_title)).setTextColor(
				dp.loadFrameBorderColor());
		captureButton.setImageDrawable(dp.loadCaptureButtonImage());


		setBackgroundDrawable( findViewById( R.id.estimation ), dp.loadFrameBorderOne() );

		// Maternity mode hides the legend and the past period, ovulation and period forecast rows;
		// the footer legend is hidden too when sIsMonthlyAmount holds, and the survey view is kept
		// only on tablets.
		if( mMaternityMng.isMaternityMode() ) {

			(findViewById(R.id.hanrei_title)).setVisibility(View.GONE);
			(findViewById(R.id.hanrei_list)).setVisibility(View.GONE);
			(findViewById(R.id.graph_estimation_kakonoseiri)).setVisibility(View.GONE);
			(findViewById(R.id.graph_estimation_hairan)).setVisibility(View.GONE);
			(findViewById(R.id.graph_estimation_seiriyotei)).setVisibility(View.GONE);

			if( sIsMonthlyAmount ) {

				(findViewById(R.id.footer_hanrei)).setVisibility(View.GONE);
			}

			if( !isTablet(this) ) {

				(findViewById(R.id.survey)).setVisibility(View.GONE);
			}

		} else {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String prefMode = sp.getString("mode", null);
			// Without maternity mode the stored "mode" preference decides: mode_no_cycle hides the
			// legend and the ovulation and forecast rows, while any other value keeps them and
			// applies the skin colors.
			if ( prefMode.equals("mode_no_cycle") ) {

				(findViewById(R.id.hanrei_title)).setVisibility(View.GONE);
				(findViewById(R.id.hanrei_list)).setVisibility(View.GONE);
				(findViewById(R.id.graph_estimation_hairan)).setVisibility(View.GONE);
				(findViewById(R.id.graph_estimation_seiriyotei)).setVisibility(View.GONE);

			} else {

				setSkinGraphinfo();
			}
		}


		((TextView) findViewById(R.id.graph_estimation_variable_str)).setText(R.string.com_estimation_graph_variable3);
		((TextView) findViewById(R.id.graph_estimation_fixation_str)).setText(R.string.com_estimation_graph_target_taishibo);

	}

	/**
	 * Applies skin colors to the four legend cells, the estimation texts, the legend title and the
	 * estimation frame, plus the capture, print and footer legend labels when sIsMonthlyAmount
	 * holds.
	 */
	private void setSkinGraphinfo() {

		DesignParam dp = DesignParam.getInstance(getApplicationContext());
		Resources res = getResources();
		TextView t1 = (TextView) findViewById(R.id.ninshin_1);
		TextView t2 = (TextView) findViewById(R.id.ninshin_2);
		TextView t3 = (TextView) findViewById(R.id.ninshin_3);
		TextView t4 = (TextView) findViewById(R.id.ninshin_4);
		t1.setTextColor(dp.loadFrameBorderColor());
		t2.setTextColor(dp.loadFrameBorderColor());
		// Each legend cell t1 to t4 gets a frame drawable filled with its own ninshin color, a
		// bottom border for the first and a top border for the last.
		GradientDrawable loadFrameBorderBottom = (GradientDrawable) dp.loadFrameBorderBottom();
		GradientDrawable loadFrameBorder = (GradientDrawable) dp.loadFrameBorder();
		// loadFrameBorder is called twice to back t2 and t3; the two cells end up with different
		// fills only if each call yields its own drawable.
		GradientDrawable loadFrameBorder2 = (GradientDrawable) dp.loadFrameBorder();
		GradientDrawable loadFrameBorderTop = (GradientDrawable) dp.loadFrameBorderTop();
		loadFrameBorderBottom.setColor(res.getColor(R.color.com_color_ninshin_1));
		loadFrameBorder.setColor(res.getColor(R.color.com_color_ninshin_2));
		loadFrameBorder2.setColor(res.getColor(R.color.com_color_ninshin_3));
		loadFrameBorderTop.setColor(res.getColor(R.color.com_color_ninshin_4));

		setBackgroundDrawable(t1, loadFrameBorderBottom);
		setBackgroundDrawable(t2, loadFrameBorder);
		setBackgroundDrawable(t3, loadFrameBorder2);
		setBackgroundDrawable(t4, loadFrameBorderTop);

		if( sIsMonthlyAmount ){

			TextView capture_text = (TextView)findViewById(R.id.capture_text);
			TextView print_text = (TextView)findViewById(R.id.print_text);
			TextView footer_hanrei_text = (TextView)findViewById(R.id.footer_hanrei_text);
			capture_text.setTextColor(dp.loadFrameBorderColor());
			print_text.setTextColor(dp.loadFrameBorderColor());
			footer_hanrei_text.setTextColor(dp.loadFrameBorderColor());
		}

		((TextView) findViewById(R.id.graph_estimation_kakonoseiri_str)).setTextColor(
				dp.loadFrameBorderColor());
		((TextView) findViewById(R.id.graph_estimation_hairan_str)).setTextColor(
				dp.loadFrameBorderColor());
		((TextView) findViewById(R.id.graph_estimation_seiriyotei_str)).setTextColor(
				dp.loadFrameBorderColor());

		((TextView) findViewById(R.id.graph_estimation_variable_str)).setTextColor(
				dp.loadFrameBorderColor());
		((TextView) findViewById(R.id.graph_estimation_fixation_str)).setTextColor(
				dp.loadFrameBorderColor());

		((TextView) findViewById(R.id.hanrei_title)).setTextColor(
				dp.loadFrameBorderColor());

		View graph_estimation = findViewById(R.id.estimation);
		setBackgroundDrawable(graph_estimation, dp.loadFrameBorderOne());

	}

	@Override
	public void onClick(View v) {

		// Prev and next move one month and back closes the screen; any other view falls through to
		// the base onClick.
		if (v.getId() == R.id.btn_prev) {
			changeDate(-1); // 前の日付
			return;
		} else if (v.getId() == R.id.btn_next) {
			changeDate(1); // 次の日付
			return;
		} else if (v.getId() == R.id.btn_modoru) {
			finish();
			return;
		}

		super.onClick(v);
	}

	/**
	 * 表示月を移動します。
	 * @param add 移動する月数
	 */
	private void changeDate(int add) {

		// isOnLoad is raised before the bounds check, so it is set even when a forward move is
		// refused.
		isOnLoad = true;

		// 未来にはいけない
		if (add > 0) {
			Calendar calTmp = Calendar.getInstance();
			// Forward moves stop when the held year equals the current year and
			// getDate(Calendar.MONTH) equals the current Calendar month plus one; backward moves
			// are never limited here.
			if ((calTmp.get(Calendar.YEAR) == getDate(Calendar.YEAR))
					&& ((calTmp.get(Calendar.MONTH) + 1) == getDate(Calendar.MONTH))) {
				return;
			}
		}
		// super.changeDate shifts the held date by add months, and reDraw then repaints for the
		// new month.
		super.changeDate(Calendar.MONTH, add);
		reDraw();
	}

	@Override
	protected void onPause() {

		super.onPause();

		// The held year, month and day go into this activity's intent extras, so a later
		// getIntent() returns the date last shown.
		Intent it = getIntent();
		it.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		it.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		it.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
		setIntent(it);
	}

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar calToday) {

		return TaishiboGraphActivity.getGraphAdapter( this, calToday );
	}

	@Override
	protected String getDispTitle() {

		return getString(R.string.label_text_taishibo);
	}

	@Override
	protected int getCaptureManagerType() {

		return 3;
	}
	
}
