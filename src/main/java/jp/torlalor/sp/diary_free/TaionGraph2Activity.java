/*
 * Shows basal temperature graphs one month per ViewPager page, with prev and next buttons to step
 * between months. onCreate chooses the paid or free layout, builds the pager and jumps to the
 * displayed month, where page 199 is the present month and each step back lowers the index by one.
 * It then applies design colours and hides legend and estimation rows in maternity mode or
 * "mode_no_cycle". changeDate refuses to step past the current month, and onPause stores the
 * displayed date into the intent. Graph data for each month comes from
 * TaionGraphActivity.getGraphAdapter.
 */
package jp.torlalor.sp.diary_free;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class TaionGraph2Activity extends BaseGraph2Activity
{
    /**
     * Redraw flag kept by this screen.
     */
    private boolean isReDraw = true;
    private ViewPager mPager;
    
    private LinearLayout estimation;

    /**
     * WebView released in onDestroy when it was created.
     */
    private WebView graph;

    private MaternityManager mMaternityMng;

    private ScrollView mainScreen;

    Dialog progress;

    static final float MAX_CLICK_LENGTH = 10;
    private float touchX;
    private float touchY;

    @Override
    protected void onDestroy()
    {
        // Destroys the WebView before the base teardown so its resources are let go together with
        // the activity.
        if (graph != null)
        {
            graph.destroy();
        }
        super.onDestroy();
    }

    @Override 
    public void onWindowFocusChanged (boolean hasFocus) { 
        super.onWindowFocusChanged(hasFocus); 
        // Clears the loading flag that changeDate sets, once the window gains or loses focus.
        isOnLoad = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	addAddress(getString(R.string.page_TaionGraph2Activity));
        location = Location.TAION;


        // A paid monthly subscription selects a layout with extra footer controls (capture, print,
        // legend), which the sIsMonthlyAmount checks below refer to.
        if(new MonthlyBelling(this).isPaid()){
	        inflateLayoutId = R.layout.graph2_monthly_amount;        	
        }
        else{
	        inflateLayoutId = R.layout.graph2;        	
        }

        super.onCreate(savedInstanceState);

        mMaternityMng = new MaternityManager(this);

        setGoneAdBanner();
        
        final ScrollView main = (ScrollView) findViewById(R.id.main_content);
        // 高さ調整
        main.setPadding(main.getPaddingLeft(), main.getPaddingTop(), main.getPaddingRight(), 0);
        
        estimation = (LinearLayout) findViewById(R.id.estimation);
        
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new GraphPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(mPageChangeListener);
        super.reDraw();
        
        // ビューページのカレントページの開始値を決定
        Calendar start = getDateClone();
        Calendar presentCal = GregorianCalendar.getInstance();
        int loopCount = 0;
        // Counts how many months the displayed month lies before today by stepping a copy of now
        // backwards. For example, showing January while today is in April steps
        // April→March→February→January, giving loopCount 3 and page 196.
        while (start.get(Calendar.YEAR) != presentCal.get(Calendar.YEAR)
            || start.get(Calendar.MONTH) != presentCal.get(Calendar.MONTH)) {
        	presentCal.add(Calendar.MONTH, -1);
        	loopCount++;
        }
        mPager.setCurrentItem(199-loopCount, false);
        
        DesignParam designParam = DesignParam.getInstance(this);
        
        setBackgroundDrawable(btn_modoru, designParam.loadPopupButton());
        btn_modoru.setTextColor(designParam.loadButtonTextColor());
        
        ((TextView) findViewById(R.id.hanrei_title)).setTextColor(designParam.loadFrameBorderColor());
        Drawable drawable = designParam.loadCaptureButtonImage();
        captureButton.setImageDrawable(drawable);

        setBackgroundDrawable(findViewById(R.id.estimation), designParam.loadFrameBorderOne());
         
        // Maternity mode hides the legend and every estimation row. The footer legend exists only
        // in the monthly layout, and the survey view stays visible only on tablets.
        if (mMaternityMng.isMaternityMode()) {
            findViewById(R.id.hanrei_title).setVisibility(View.GONE);
            findViewById(R.id.hanrei_list).setVisibility(View.GONE);
            findViewById(R.id.graph_estimation_kakonoseiri).setVisibility(View.GONE);
            findViewById(R.id.graph_estimation_hairan).setVisibility(View.GONE);
            findViewById(R.id.graph_estimation_seiriyotei).setVisibility(View.GONE);
            if (sIsMonthlyAmount)
                findViewById(R.id.footer_hanrei).setVisibility(View.GONE);
            if (!isTablet(this)) {
                findViewById(R.id.survey).setVisibility(View.GONE);
            }
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // In "mode_no_cycle" the ovulation and period-forecast rows are hidden, but the
            // past-period row stays visible.
            if( pref.getString("mode", null).equals("mode_no_cycle") )
            {
                findViewById(R.id.hanrei_title).setVisibility(View.GONE);
                findViewById(R.id.hanrei_list).setVisibility(View.GONE);
                findViewById(R.id.graph_estimation_hairan).setVisibility(View.GONE);
                findViewById(R.id.graph_estimation_seiriyotei).setVisibility(View.GONE);
            } else {
                setSkinGraphinfo();
            }
        }

    }


    /**
     * Colours the four legend labels with drawables from DesignParam, each recoloured with its own
     * shade. The first uses a bottom border, the middle two a full border and the last a top
     * border, so together they read as one stacked block.
     */
    private void setSkinGraphinfo() {
        DesignParam designParam = DesignParam.getInstance(getApplicationContext());
        Resources res = getResources();
    	TextView ninshin1 = (TextView) findViewById(R.id.ninshin_1);
    	TextView ninshin2 = (TextView) findViewById(R.id.ninshin_2);
    	TextView ninshin3 = (TextView) findViewById(R.id.ninshin_3);
    	TextView ninshin4 = (TextView) findViewById(R.id.ninshin_4);
		GradientDrawable ninshin;

		ninshin1.setTextColor(designParam.loadFrameBorderColor());
		ninshin2.setTextColor(designParam.loadFrameBorderColor());
		
        ninshin = (GradientDrawable) designParam.loadFrameBorderBottom();
        GradientDrawable ninshin2Drawable = (GradientDrawable) designParam.loadFrameBorder();
        GradientDrawable ninshin3Drawable = (GradientDrawable) designParam.loadFrameBorder();
        GradientDrawable ninshin4Drawable = (GradientDrawable) designParam.loadFrameBorderTop();

        ninshin.setColor(res.getColor(R.color.com_color_ninshin_1));
		ninshin2Drawable.setColor(res.getColor(R.color.com_color_ninshin_2));
		ninshin3Drawable.setColor(res.getColor(R.color.com_color_ninshin_3));
        ninshin4Drawable.setColor(res.getColor(R.color.com_color_ninshin_4));
        
		setBackgroundDrawable(ninshin1, ninshin);
		setBackgroundDrawable(ninshin2, ninshin2Drawable);
		setBackgroundDrawable(ninshin3, ninshin3Drawable);
		setBackgroundDrawable(ninshin4, ninshin4Drawable);

		// These footer texts are only coloured in the paid monthly layout.
		if (sIsMonthlyAmount) {
	        TextView tv = (TextView) findViewById(R.id.capture_text);
	        tv.setTextColor(designParam.loadFrameBorderColor());
	        tv = (TextView) findViewById(R.id.print_text);
	        tv.setTextColor(designParam.loadFrameBorderColor());
	        tv = (TextView) findViewById(R.id.footer_hanrei_text);
	        tv.setTextColor(designParam.loadFrameBorderColor());
		}

        ((TextView) findViewById(R.id.graph_estimation_kakonoseiri_str)).setTextColor(designParam.loadFrameBorderColor());
        ((TextView) findViewById(R.id.graph_estimation_hairan_str)).setTextColor(designParam.loadFrameBorderColor());
        ((TextView) findViewById(R.id.graph_estimation_seiriyotei_str)).setTextColor(designParam.loadFrameBorderColor());

        ((TextView) findViewById(R.id.graph_estimation_variable_str)).setTextColor(designParam.loadFrameBorderColor());
        ((TextView) findViewById(R.id.graph_estimation_fixation_str)).setTextColor(designParam.loadFrameBorderColor());

        ((TextView) findViewById(R.id.hanrei_title)).setTextColor(designParam.loadFrameBorderColor());

        setBackgroundDrawable(findViewById(R.id.estimation), designParam.loadFrameBorderOne());
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if( id == R.id.btn_prev )
        {
        	changeDate(-1);
        }
        else if( id == R.id.btn_next )
        {
        	changeDate(+1);
        }
        else if( id == R.id.btn_modoru )
        {
            finish();
        }
        else
        {
            super.onClick(v);
        }
    }
    
    private void changeDate(int change)
    {
        isOnLoad = true;

		// Future date -- no selection
        if(change > 0){
        	Calendar cal = Calendar.getInstance();
        	if(cal.get(Calendar.YEAR) == getDate(Calendar.YEAR) && cal.get(Calendar.MONTH) + 1 == getDate(Calendar.MONTH))
        		return;
        }
        // Base class moves the date by one month; reDraw then refreshes the pages.
        super.changeDate(Calendar.MONTH, change);
        reDraw();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        
        Intent intent = getIntent();
        intent.putExtra("TARGET_YEAR", getDate(Calendar.YEAR));
        // getDate already returns a 1-based month, so no +1 is needed here, unlike the edit
        // screen, which reads a raw Calendar.
        intent.putExtra("TARGET_MONTH", getDate(Calendar.MONTH));
        intent.putExtra("TARGET_DAY", getDate(Calendar.DAY_OF_MONTH));
        setIntent(intent);
    }
    
	@Override
	protected GraphView.Adapter getGraphAdapter(Calendar cal) {
		// Delegates to the static builder in TaionGraphActivity for the given month.
		return TaionGraphActivity.getGraphAdapter(this, cal);
	}

	@Override
	protected String getDispTitle() {
		return getString(R.string.taion_title_kisotaion);
	}

	@Override
	protected int getCaptureManagerType() {
		return 1;
	}
}
