/*
 * A dialog-styled screen that lets the user pick a 60- or 120-day term and hands it back to the
 * caller as an activity result. onCreate hides the header's navigation items, styles every button
 * through DesignParam, and shows the print message and print prompt only when the caller asks for
 * them. onClick keeps the chosen term in mTerm, swaps the two term buttons' styles, and enables
 * OK. OK returns RESULT_OK with the term, and back returns RESULT_CANCELED.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

/**
 * グラフ期間選択ダイアログ
 *
 */
public class GraphTermActivity extends AnalyticsTrackerActivity 
	implements OnClickListener {

	/**
	 * Intent extra the caller sets to true to reveal the print message and swap the prompt text;
	 * if it is absent, false is used.
	 */
	public static final String EXTRA_IS_PRINT = "extra_is_print";
	/**
	 * Result extra that carries the chosen term in days on RESULT_OK.
	 */
	public static final String EXTRA_PRINT_TERM = "extra_print_term";
	

    /** プリント間隔 */
	private int mTerm;

    /** 60日Button */
	private Button mTerm60Button;
	/** 120日Button */
	private Button mTerm120Button;
	/** OkButton */
	private Button mOkButton;
	
    /**
     * Shared by onCreate and onClick to look up the text colors and backgrounds for the selected
     * and unselected button styles.
     */
    private DesignParam mDesign = DesignParam.getInstance(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    addAddress(getString(R.string.page_GraphCaptureSaveActivity));

	    super.onCreate(savedInstanceState);
	    setTheme(R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.graph_print_term);
        
        ImageButton btnPrev = (ImageButton)findViewById(R.id.btn_prev);
        ImageButton btnReload = (ImageButton)findViewById(R.id.btn_next);
        TextView mainTitle = (TextView)findViewById(R.id.str_title_main);
        TextView subTitle = (TextView)findViewById(R.id.str_title_sub);
        
        boolean isPrint = getIntent().getBooleanExtra(EXTRA_IS_PRINT, false);
        if(isPrint){
            View printView = findViewById(R.id.print_message);
            printView.setVisibility(View.VISIBLE);

            TextView selectTerm = (TextView)findViewById(R.id.select_term);
            selectTerm.setText(R.string.select_specified_term_print);

        }
        
        // This dialog only uses the main title, so the header's side buttons and subtitle are
        // hidden.
        btnPrev.setVisibility(View.GONE);
        btnReload.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        
    	mOkButton = (Button)findViewById(R.id.button_ok);
    	mOkButton.setOnClickListener(this);
    	Button mCancelButton =(Button)findViewById(R.id.button_back);
    	mCancelButton.setOnClickListener(this);

    	mTerm60Button =(Button)findViewById(R.id.term_60);
    	mTerm60Button.setOnClickListener(this);
    	mTerm120Button = (Button)findViewById(R.id.term_120);
    	mTerm120Button.setOnClickListener(this);
        
    	mainTitle.setPadding(0, 17, 0, 17);
    	mainTitle.setText(R.string.specified_term);
        
    	// Both term buttons start in the unselected frame style; onClick later gives the chosen
    	// one the popup style.
    	mTerm60Button.setTextColor(mDesign.loadButtonColor());
    	setBackgroundDrawable(mTerm60Button, mDesign.loadFrameBorderOnePrintButton());
    	mTerm120Button.setTextColor(mDesign.loadButtonColor());
    	setBackgroundDrawable(mTerm120Button, mDesign.loadFrameBorderOnePrintButton());

    	mOkButton.setTextColor(mDesign.loadButtonTextColor());
    	setBackgroundDrawable(mOkButton, mDesign.loadPopupButton());
    	// OK stays disabled until a term button is pressed, so a RESULT_OK result always carries
    	// 60 or 120 and never mTerm's initial 0.
    	mOkButton.setEnabled(false);

        mCancelButton.setTextColor(mDesign.loadButtonTextColor());
        setBackgroundDrawable(mCancelButton, mDesign.loadPopupButton());
        
        findViewById(R.id.header).setBackgroundColor(mDesign.loadActionbarColor());
        ((TextView)findViewById(R.id.str_title_main)).setTextColor(mDesign.loadActionbarTextColor());
        
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * クリックリスナ
	 */
	public void onClick(View v) {
		switch(v.getId()){

		case(R.id.term_60):
			// Selecting 60 gives it the popup style and returns 120 to the frame style; the
			// term_120 case mirrors this, so exactly one term looks selected.
			mTerm = 60;
			mTerm60Button.setTextColor(mDesign.loadButtonTextColor());
			setBackgroundDrawable(mTerm60Button, mDesign.loadPopupButton());
			mTerm120Button.setTextColor(mDesign.loadButtonColor());
			setBackgroundDrawable(mTerm120Button, mDesign.loadFrameBorderOnePrintButton());
	    	mOkButton.setEnabled(true);
			break;

		case(R.id.term_120):
			mTerm = 120;
			mTerm60Button.setTextColor(mDesign.loadButtonColor());
			setBackgroundDrawable(mTerm60Button, mDesign.loadFrameBorderOnePrintButton());
	    	mTerm120Button.setTextColor(mDesign.loadButtonTextColor());
			setBackgroundDrawable(mTerm120Button, mDesign.loadPopupButton());
	    	mOkButton.setEnabled(true);
			break;

		case(R.id.button_ok):
			Intent intent = new Intent();
			// Returns the last term pressed; pressing 60 and then 120 returns 120.
			intent.putExtra(EXTRA_PRINT_TERM, mTerm);
			setResult(Activity.RESULT_OK,intent);
	    	finish();
			break;

		case(R.id.button_back):
			setResult(Activity.RESULT_CANCELED);
	    	finish();
			break;

		}
	}

}
