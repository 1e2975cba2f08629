/*
 * Shows the weight graph one month per page in a ViewPager, where both swipes and the prev/next
 * buttons move the month. onCreate picks the layout from the paid state before calling the base
 * onCreate, builds the pager, jumps to the page for the activity's date and then applies the skin
 * colors. Each page's graph data comes from TaijyuGraphActivity.getGraphAdapter. changeDate shifts
 * the shared date by a month and redraws, updateTitle recomputes the action bar subtitle and the
 * graph name for a page, and onPause writes the shown date back into the intent extras.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.GraphView;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

public class TaijyuGraph2Activity extends BaseGraph2Activity {
	final static float MAX_CLICK_LENGTH = 10;	// スライド動作と見なす指の移動距離

    private LinearLayout estimation;

	// グラフ表示領域
	private ViewPager mPager;
	
	private ScrollView mainScreen;
	private View bg_progress_bar;			// プログレスバー用の背景

    private WebView graph;
    Dialog progress;
	private ProgressBar progressBar;
	
	// 妊娠オプション
	private MaternityManager mMaternityMng;

	private float touchX;
	private float touchY;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// changeDate raises isOnLoad just before a month change, and every focus change clears it
		// here.
		super.onWindowFocusChanged(hasFocus);
		isOnLoad = false; // ロード通知をOFFへ
	}

	protected GraphPagerAdapter newPagerAdapter() {
		return new GraphPagerAdapter();
	}
	
	private boolean isReDraw = true;
	@Override
	public void onCreate(Bundle savedInstanceState){
		addAddress(getString(R.string.page_TaijyuGraph2Activity));
		location = Location.TAIJYU;

		// 課金状態によってレイアウトを切り替え
		MonthlyBelling mb = new MonthlyBelling(this);
		if (mb.isPaid()) {
			inflateLayoutId = R.layout.graph2_monthly_amount;
		} else {
			inflateLayoutId = R.layout.graph2;
		}
		super.onCreate(savedInstanceState);

		mMaternityMng = new MaternityManager(this);

		// 広告バナーは非表示
		setGoneAdBanner();
		
		// フッタ部分の余白を０にする
		ScrollView main = (ScrollView)findViewById(R.id.main_content);
		main.setPadding(main.getPaddingLeft(), main.getPaddingTop(), main.getPaddingRight(), 0);

		estimation = (LinearLayout)findViewById(R.id.estimation);

		// pager
		mPager = (ViewPager)findViewById(R.id.viewpager);
		mPagerAdapter = newPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);
		
		reDraw();
		
		// 現在
		int current_num = findViewPagerFirstPosition(getDateClone());
		// The move to the starting page is not animated, and the title for that page is set
		// explicitly right after it.
		mPager.setCurrentItem(current_num, false);
		updateTitle(current_num);
		
		setDesign(); 

		TextView tmp = (TextView) findViewById(R.id.graph_estimation_variable_str);
		TextView tmp2 = (TextView) findViewById(R.id.graph_estimation_fixation_str);

		// The two estimation legend labels are replaced with the variable and target weight
		// wording.
		tmp.setText(R.string.com_estimation_graph_variable2);
		tmp2.setText(R.string.com_estimation_graph_target_weight);
	}
	
	// 最初に表示する月の位置を指定
	// カレンダーと終点の月のViewPagerのカレントポジションを返す
	protected int findViewPagerFirstPosition(Calendar date) {
		// Counts how many months the date lies before the current month by stepping now back one
		// month at a time, then subtracts that from 199, so page 199 is the current month. For
		// example, a date two months back gives count 2 and page 197. Only a date in the current
		// month or earlier ends the loop, and the day of month plays no part.
		Calendar now = GregorianCalendar.getInstance();
		int count = 0;
		while (true) {
			if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& date.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
				break;
			}
			now.add(Calendar.MONTH, -1);
			++count;
		}
		return (199 - count);
	}

	/*
	 * ボタン押下時
	 */
	@Override
	public void onClick(View v) {
		int btn = v.getId();
		// Prev and next shift the month, btn_modoru closes the screen, and any other id falls
		// through to the base handler.
		if (btn == R.id.btn_prev) {
			changeDate(-1);
			return;
		} else if (btn == R.id.btn_next) {
			changeDate(1);
			return;
		}
		if (btn == R.id.btn_modoru) {
			finish();
			return;
		}
		
		super.onClick(v);
	}
	
	// グラフの月を変える
	private void changeDate(int direction) {
		isOnLoad = true; // ロード通知をONへ

		if (direction > 0) {
			// 次のボタン押下時、今日の月以降であれば何もしない
			Calendar now = Calendar.getInstance();
			// Next is ignored when the year equals today's and getDate(Calendar.MONTH) equals
			// today's zero-based month plus one. For example, with today in May (MONTH 4), a
			// stored month value of 5 stops the move.
			if (now.get(Calendar.YEAR) == getDate(Calendar.YEAR) && now.get(Calendar.MONTH) + 1  == getDate(Calendar.MONTH) ) {
				return;
			}
		}
		// The base shifts the shared date by one month in the given direction, and reDraw then
		// runs for the new date.
		super.changeDate(Calendar.MONTH, direction);

		reDraw();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 画面遷移の挙動を変えます。
		Intent intent = getIntent();
		// Stores the shown date on this activity's own intent, so a later getIntent here sees the
		// last shown date rather than the one the screen was started with.
		intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
		intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
		intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
		setIntent(intent);
	}

	/*
	 * デザイン適用
	 */
	private void setDesign(){
		DesignParam design = DesignParam.getInstance(getApplicationContext());
		
		// 戻るボタン
		setBackgroundDrawable(btn_modoru, design.loadPopupButton());
		btn_modoru.setTextColor(design.loadButtonTextColor());

		// キャプチャアイコン
		captureButton.setImageDrawable(design.loadCaptureButtonImage());
		
		// 凡例タイトル文字色
		TextView tmp = (TextView)findViewById(R.id.hanrei_title);
		tmp.setTextColor(design.loadFrameBorderColor());

		// In maternity mode the legend, prediction and survey areas are hidden, and so is the
		// footer legend when sIsMonthlyAmount is set. Otherwise, the mode preference value
		// mode_no_cycle hides the legend, the ovulation estimate and the survey.
		if(mMaternityMng.isMaternityMode()){
			findViewById(R.id.hanrei_title).setVisibility(View.GONE);
			findViewById(R.id.hanrei_list).setVisibility(View.GONE);
			findViewById(R.id.prediction).setVisibility(View.GONE);
			findViewById(R.id.survey).setVisibility(View.GONE);

			if(sIsMonthlyAmount){
				findViewById(R.id.footer_hanrei).setVisibility(View.GONE);
			}
		} else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
            String mode = mPref.getString("mode", null);
            if (mode.equals("mode_no_cycle")) {
                // 凡例・排卵・アンケートエリアを非表示
                findViewById(R.id.hanrei_title).setVisibility(View.GONE);
                findViewById(R.id.hanrei_list).setVisibility(View.GONE);
                findViewById(R.id.graph_estimation_hairan).setVisibility(View.GONE);
                findViewById(R.id.survey).setVisibility(View.GONE);
            }
		}
		this.setSkinGraphinfo();
	}
	
	/**
	 * グラフ上の"対象期間"の表示色などを設定（日付変えると"対象期間"の表示が増減するため、ここに集約）
	 */
	private void setSkinGraphinfo() {
		DesignParam mDesign = DesignParam.getInstance(getApplicationContext());
		Resources res = getResources();

		TextView ninshin1text = (TextView)findViewById(R.id.ninshin_1);
		TextView ninshin2text = (TextView)findViewById(R.id.ninshin_2);
		TextView ninshin3text = (TextView)findViewById(R.id.ninshin_3);
		TextView ninshin4text = (TextView)findViewById(R.id.ninshin_4);

		ninshin1text.setTextColor(mDesign.loadFrameBorderColor());
		ninshin2text.setTextColor(mDesign.loadFrameBorderColor());

		// The four period labels get backgrounds from the skin's frame drawables: bottom-edged for
		// the first, plain for the middle two and top-edged for the fourth. Each is recolored with
		// its own ninshin color, and the casts require the skin to return GradientDrawable
		// instances.
		GradientDrawable gd1 = (GradientDrawable)mDesign.loadFrameBorderBottom();
		GradientDrawable gd2 = (GradientDrawable)mDesign.loadFrameBorder();
		GradientDrawable gd3 = (GradientDrawable)mDesign.loadFrameBorder();
		GradientDrawable gd4 = (GradientDrawable)mDesign.loadFrameBorderTop();
		gd1.setColor(res.getColor(R.color.com_color_ninshin_1));
		gd2.setColor(res.getColor(R.color.com_color_ninshin_2));
		gd3.setColor(res.getColor(R.color.com_color_ninshin_3));
		gd4.setColor(res.getColor(R.color.com_color_ninshin_4));
		
		setBackgroundDrawable(ninshin1text, gd1);
		setBackgroundDrawable(ninshin2text, gd2);
		setBackgroundDrawable(ninshin3text, gd3);
		setBackgroundDrawable(ninshin4text, gd4);

		// The capture, print and footer legend texts are styled only when sIsMonthlyAmount is set.
		if (sIsMonthlyAmount) {
			TextView print_text = (TextView) findViewById(R.id.capture_text);
			print_text.setTextColor(mDesign.loadFrameBorderColor());
			TextView item1_text = (TextView) findViewById(R.id.print_text);
			item1_text.setTextColor(mDesign.loadFrameBorderColor());
			TextView item4_text = (TextView) findViewById(R.id.footer_hanrei_text);
			item4_text.setTextColor(mDesign.loadFrameBorderColor());
		}

		// 予測系サンプル文言の文字色をスキンの基本枠線の色に適用
		TextView key1 = (TextView) findViewById(R.id.graph_estimation_kakonoseiri_str);
		key1.setTextColor(mDesign.loadFrameBorderColor());
		TextView key2 = (TextView) findViewById(R.id.graph_estimation_hairan_str);
		key2.setTextColor(mDesign.loadFrameBorderColor());
		TextView key3 = (TextView) findViewById(R.id.graph_estimation_seiriyotei_str);
		key3.setTextColor(mDesign.loadFrameBorderColor());
		TextView key4 = (TextView) findViewById(R.id.graph_estimation_variable_str);
		key4.setTextColor(mDesign.loadFrameBorderColor());
		TextView key5 = (TextView) findViewById(R.id.graph_estimation_fixation_str);
		key5.setTextColor(mDesign.loadFrameBorderColor());
		TextView key6 = (TextView) findViewById(R.id.hanrei_title);
		key6.setTextColor(mDesign.loadFrameBorderColor());

		// 外枠
		setBackgroundDrawable(findViewById(R.id.estimation)
					, mDesign.loadFrameBorderOne());
	}

	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar target) {
		// Uses the same weight adapter as the summary screen, including its target weight overlay
		// line.
		return TaijyuGraphActivity.getGraphAdapter(this, target);
	}
	
	@Override
	protected void updateTitle(int position) {
		// Redraws through the base, then takes the calendar of the selected page as mCurrentMonth.
		super.reDraw();
		mCurrentMonth = mPagerAdapter.getCalendar(position);
		Calendar startCal = (Calendar)mCurrentMonth.clone();
		startCal.add(Calendar.DATE, -30);
		// The subtitle span starts 30 days earlier, and distanceMonth is minus the month gap
		// between the two dates, wrapped across years. March 15 gives a start of February 13 and
		// -((2+1-1+11)%12) = -1, while March 31 gives a start of March 1 and 0.
		int distanceMonth = -((mCurrentMonth.get(Calendar.MONTH) + 1 - startCal.get(Calendar.MONTH) + 11) % 12);
		String subTitle = getDateTitleString(this, mCurrentMonth, Calendar.MONTH, distanceMonth);
		setActionBarTitle(getDispTitle(), subTitle);
		// Ga用のタイトルを設定
		mGraphName = getDispTitle() + "(" + subTitle + ")";
	}

	@Override
	protected String getDispTitle() {
		return getString(R.string.taijyu_title_taijyu);
	}
	
	@Override
	protected int getCaptureManagerType() {
		return 2;
	}

	// デストロイ
	@Override
	protected void onDestroy() {
		if (graph != null) {
			graph.destroy();
		}
		super.onDestroy();
	}
}
