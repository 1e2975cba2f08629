/*
 * Health top screen that reuses the condition-item screen it extends. It swaps in its own layout,
 * adds center tabs on phones and fills the condition list. It does this by overriding the parent's
 * setInflateLayout, viewSetting and setDesign hooks.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

/**
 * A：妊婦Healthトップ画面
 */
public class MaternityHealthActivity extends MaternityNinshinConditionItemActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate so the parent sees the flag during its own setup.
		mDefaultPageSet = true;	// 初期表示ページの表示をキャンセル
		super.onCreate(savedInstanceState);

		// actionbar設定
		setActionBarTitle(getString(R.string.maternity_health_title), null );


	}
	@Override
	protected void setInflateLayout() {
		inflateLayoutId = R.layout.maternity_health;		
	}

	@Override
	protected void viewSetting() {
		if( BaseActivity.isTablet(this) == false ){

			// 画面中央のタブの設定
			TextView tab_drawable1 = (TextView)findViewById(R.id.maternity_tab_text_health_exam_record);	// 健診記録・・・
			TextView tab_drawable2 = (TextView)findViewById(R.id.maternity_tab_text_album);	// アルバム・・・
			TextView tab_drawable3 = (TextView)findViewById(R.id.maternity_tab_text_condition_management);	//体調管理
			MaternityKenshinActivity.makeTab(getWindowManager(), tab_drawable1, tab_drawable2, tab_drawable3);

			FrameLayout navi = (FrameLayout)findViewById(R.id.maternity_advice_navi);
			// Removing and re-adding moves tabs 2 and 3 to the end of the FrameLayout's children.
			// They are then drawn above the first tab, in that order.
			navi.removeView(tab_drawable2);
			navi.addView(tab_drawable2);
			navi.removeView(tab_drawable3);
			navi.addView(tab_drawable3);
			
		}
		
		// 体調管理（リスト表示）
		LinearLayout conditionItemAll = (LinearLayout)findViewById(R.id.maternity_ninshin_condition_item);
		addMaternityConditionListData(conditionItemAll);
	}
	
	@Override
	protected void setDesign(){

		// Phones get the lower tab skin and an underline in the condition color. On tablet layouts
		// the whole tab row is hidden instead.
		if( BaseActivity.isTablet(getApplicationContext()) == false && 
			BaseActivity.isTabletLandscape(getApplicationContext()) == false ) {
			// 画面下部のタブのラベル部分設定
			setSkinTabMaternityMain();

			View underLine = findViewById(R.id.maternity_under_line);
			underLine.setBackgroundColor(mDesign.loadTabConditionColor());
		} else {
			findViewById(R.id.maternity_health_tab_root).setVisibility(View.GONE);
		}
		
		// 画面下部のタブのラベル部分設定
		setSkinKinouLabel(R.id.maternity_health_condition_title);
	}
}
