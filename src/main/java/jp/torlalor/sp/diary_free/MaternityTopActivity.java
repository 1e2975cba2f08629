/*
 * Shows the pregnancy top screen: current week and day of pregnancy, days left to delivery, a
 * swipeable set of advice images and one of three advice tabs. If maternity mode is off it opens
 * baby registration instead and closes itself. updateView rebuilds every value from
 * MaternityManager on create and on each resume. mLastSelectTab keeps the chosen tab across these
 * rebuilds and becomes the default tab index for the advice detail screen. Two touch listeners
 * keep the parent view from taking over scrolling of the advice text.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityTopActivity extends BaseActivity implements View.OnClickListener {
	private int mWeekCount;
	/**
	 * Advice for the current week, refreshed by updateView and read by the tab listener so a tab
	 * click shows text for the same week.
	 */
	private MaternityManager.Advice mAdvice;
	private MaternityManager mMaternityMng;
	private ViewPager mPager;
	/**
	 * View ID of the last tapped advice tab, one of the mama, baby or life tab IDs.
	 */
	private int mLastSelectTab;
	private DesignParam mDesign;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MaternityTopActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already has the layout ID when it runs.
		inflateLayoutId = R.layout.maternity_top;
		super.onCreate(savedInstanceState);
		mDesign = DesignParam.getInstance(getApplicationContext());

		mMaternityMng = new MaternityManager(this);
		if (!mMaternityMng.isMaternityMode()) {
			// 母子モードじゃない時は、母子手帳登録を起動する。元々ここにきた時は必ず母子手帳登録モード
			MaternityManager.setCurrentChildId(-1);
			Intent intent = new Intent(this, MaternityRegistBabyActivity.class);
			intent.putExtra("is_new", true);
			startActivity(intent);
			// The return stops the rest of setup from touching views this screen will not show.
			finish();
			return;
		}

		setActionBarTitle(getString(R.string.global_menu_maternity), null);
		
		// Tab初期位置、Viewを生成
		mLastSelectTab = R.id.maternity_advice_tab_mama;
		// onResume calls updateView again, so the first display builds the views twice.
		updateView();
		findViewById(R.id.maternity_advice_tab_mama).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_tab_baby).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_tab_life).setOnClickListener(mAdviceTabClickListener);
		findViewById(R.id.maternity_advice_more_btn).setOnClickListener(this);
		
		// ボタン類のイベントを設定
		findViewById(R.id.maternity_top_image_medical_examination).setOnClickListener(this);
		findViewById(R.id.maternity_top_image_echo_album).setOnClickListener(this);
		findViewById(R.id.maternity_top_image_condition_management).setOnClickListener(this);
		// The weight button is wired only on tablets; on other devices no listener is set for it
		// here.
		if (BaseActivity.isTablet(this)) {
			findViewById(R.id.maternity_top_image_weight_management).setOnClickListener(this);
		}

		// アドバイス欄のスクロールを親ビューに奪われないようにする
		View r = findViewById(R.id.main_content);
		final View childScrollView = findViewById(R.id.maternity_advice_message_parent);  
		r.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View view, MotionEvent event) {  
	        	// Any touch on the main content lets the parent intercept again, undoing the block
	        	// set by the advice area.
	        	childScrollView.getParent().requestDisallowInterceptTouchEvent(false);  
	            return false;  
	        }  
	    });  

		childScrollView.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View view, MotionEvent event) { 
	        	// Blocks parent interception while the advice area is touched; returning false
	        	// keeps normal touch handling, so the advice text still scrolls itself.
	        	view.getParent().requestDisallowInterceptTouchEvent(true);
	            return false;  
	        }  
	    });

		if(sIsMonthlyAmount){
			StringBuilder childNames = new StringBuilder();
			ArrayList<DbMaternityChildV5Manager.Data> babyTechos = mMaternityMng.getCurrentMaternityChildListV5();
			
			// Names are joined only when there are two or more children; with one child or none
			// the title text stays unchanged.
			if(babyTechos != null && 1 < babyTechos.size()){
				for (int i = 0; i < babyTechos.size(); i++) {
					childNames.append((babyTechos.get(i).name == null ? getString(R.string.default_baby_name) : babyTechos.get(i).name)+ "&");
				}
				// Drops the trailing "&", so "A&B&" becomes "A&B"; a child with a null name shows
				// the default baby name.
				childNames = new StringBuilder(childNames.substring(0, childNames.length() - 1));
				
				((TextView)findViewById(R.id.matanity_top_name)).setText(childNames.toString());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes counts, images and tab content each time the screen returns to the front.
		updateView();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		startTutorial();
		setTurorialPhase();
	}
	
	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		setSkinKinouLabel(R.id.maternity_top_label_text_pregnancy_month,R.id.maternity_top_label_text_menu);
		setSkinPopupButton(R.id.maternity_advice_more_btn);
		setSkinBackground(mDesign.loadFrameBorderTop(), R.id.maternity_top_list_pregnancy_week);
		setSkinBackground(mDesign.loadFrameBorderBottom(true), R.id.maternity_top_list_birth_date);
		setSkinBackground(mDesign.loadMenuKenshinBtnImage(), R.id.maternity_top_image_medical_examination);
		setSkinBackground(mDesign.loadMenuAlbumBtnImage(), R.id.maternity_top_image_echo_album);
		setSkinBackground(mDesign.loadMenuHealthBtnImage(), R.id.maternity_top_image_condition_management);
		if (BaseActivity.isTablet(this)) {
			// Tablet-only, matching the listener setup in onCreate.
			setSkinBackground(mDesign.loadMenuWeightBtnImage(), R.id.maternity_top_image_weight_management);
		}
		setSkinTabMaternityAdvice();
		((TextView) findViewById(R.id.maternity_top_list_celltitle_pregnancy_week)).setTextColor(mDesign.loadContentsTextColor());
		((TextView) findViewById(R.id.maternity_top_list_celldata_pregnancy_week)).setTextColor(mDesign.loadContentsTextColor());
		((TextView) findViewById(R.id.maternity_top_list_celltitle_birth_date)).setTextColor(mDesign.loadContentsTextColor());
		((TextView) findViewById(R.id.maternity_top_list_celldata_birth_date)).setTextColor(mDesign.loadContentsTextColor());
	}

	private void updateView() {
		int maternityDateCount = mMaternityMng.getMaternityDateCount();
		// A negative count is clamped to zero, so the screen shows week 0, day 0.
		if (maternityDateCount < 0) {
			maternityDateCount = 0;
		}
		// Whole weeks and leftover days, e.g. 45 days gives week 6 and day 3.
		mWeekCount = maternityDateCount / 7;
		int dayCount = maternityDateCount % 7;
		mAdvice = mMaternityMng.getAdvice(mWeekCount);
		String text = getString(R.string.maternity_top_label_text_pregnancy_month, mWeekCount, dayCount);
		((TextView) findViewById(R.id.maternity_top_label_text_pregnancy_month)).setText(text);
		text = getString(R.string.maternity_top_list_celldata_pregnancy_week, mWeekCount, dayCount);
		((TextView) findViewById(R.id.maternity_top_list_celldata_pregnancy_week)).setText(text);
		// The delivery count is clamped at zero, so a past due date shows 0 rather than a negative
		// number.
		text = getString(R.string.maternity_top_list_celldata_birth_date, Math.max(0, mMaternityMng.getDeriveryDateCount()));
		((TextView) findViewById(R.id.maternity_top_list_celldata_birth_date)).setText(text);

		// A new adapter is built on each refresh, so the pager goes back to its first image.
		ImagePagerAdapter adapter = new ImagePagerAdapter(this);
		adapter.setImageIds(mAdvice.topImageIds);
		mPager = (ViewPager) findViewById(R.id.maternity_top_viewpager_month);
		mPager.setAdapter(adapter);
		// Reapplies the remembered tab so a refresh keeps the user's choice.
		selectTabMaternityAdvice(mLastSelectTab, mAdvice);
	}
	
	private View.OnClickListener mAdviceTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLastSelectTab = v.getId();
			selectTabMaternityAdvice(mLastSelectTab, mAdvice);
		}
	};
	
	/**
	 * Pager adapter that shows each resource ID as its own full ImageView page.
	 */
	public static class ImagePagerAdapter extends PagerAdapter {
		private Context mContext;
		private int[] mImageIds;
		
		public ImagePagerAdapter(Context context) {
			mContext = context;
			// Starts empty so getCount returns 0 until setImageIds is called.
			mImageIds = new int[0];
		}
		
		public void setImageIds(int resids[]) {
			// Keeps the array reference given, without copying it.
			mImageIds = resids;
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for every page the pager asks for and added to the container
			// here.
			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(mImageIds[position]);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so identity comparison is enough.
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}
	}
	
	/**
	 * クリックイベント
	 * 
	 * @param view ビュー
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.maternity_advice_more_btn) {
			// アドバイス詳細画面へ
			Intent intent = new Intent(this, MaternityAdviceActivity.class);
			// アドバイス詳細画面へ送るデフォルトのタブIndexを決める
			if (mLastSelectTab == R.id.maternity_advice_tab_mama) {
				// Tab index for the detail screen: 0 for mama, 1 for baby, 2 for life; if no tab
				// matches, no extra is sent.
				intent.putExtra("default_tab", 0);
			} else if (mLastSelectTab == R.id.maternity_advice_tab_baby) {
				intent.putExtra("default_tab", 1);
			} else if (mLastSelectTab == R.id.maternity_advice_tab_life) {
				intent.putExtra("default_tab", 2);
			}
			startActivity(intent);
		} else if (viewId == R.id.maternity_top_image_medical_examination) {
			Intent intent = new Intent(this, MaternityKenshinActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.maternity_top_image_echo_album) {
			Intent intent = new Intent(this, MaternityAlbumActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.maternity_top_image_condition_management) {
			Intent intent = new Intent(this, MaternityHealthActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.maternity_top_image_weight_management) {
			Intent intent = new Intent(this, MaternityTaijyuGraphActivity.class);
			startActivity(intent);
		} else {
			// Any other view ID falls through to the base class handler.
			super.onClick(view);
		}
	}
	
	
	/**
	 * 物理キーのキーダウンイベント
	 * @param  keyCode  キーコード
	 * @param  event   イベント
	 * @return イベント処理成否(true:成功,false:失敗)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// カレンダー（日記）を起動
			startActivity(new Intent(getApplicationContext(), DiaryBaseActivity.class));
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
