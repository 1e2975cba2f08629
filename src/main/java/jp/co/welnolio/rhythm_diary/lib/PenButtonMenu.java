/*
 * A RelativeLayout that fans two child buttons out from a pen button and back, and reports which
 * of the two was tapped to an OnMenuSelectListener. Open or closed state is read from the
 * visibility of the seiri-start button, and an animation still attached to that button blocks both
 * opening and closing. Each move is a TranslateAnimation along an angle, and when it ends the view
 * is laid out again at the new spot, which is why onLayout skips layout while the menu sits open.
 * The seiri-end button is fanned out only when the database holds a row with a non-empty
 * str_seiri_date, and its bottom label then shows that row's date.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class PenButtonMenu extends RelativeLayout implements View.OnClickListener {

	// ペンボタンのアニメーションの度数(始点)
	private static final float ANIMATION_DEGREE_PEN_BUTTON_START = 340;
	// ペンボタンのアニメーションの度数(終点)
	private static final float ANIMATION_DEGREE_PEN_BUTTON_END = 285;
	// ペンボタンの移動距離
	private float mPenBtnAnimationDistance;
	/**
	 * Receives the two menu choices; while it is null, taps on either choice still close the menu
	 * but notify no one.
	 */
	private OnMenuSelectListener mListener = null;

	public PenButtonMenu(Context context){
		this(context, null, 0);
	}
	
	public PenButtonMenu(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public PenButtonMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * While the menu is open and idle, the buttons sit where the end-of-animation layout() calls
	 * put them, and a normal layout pass would snap them back to their XML positions.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// メニューが開いていてアニメーション中でない場合はlayout処理を実行しない
		if (isMenuOpen() && findViewById(R.id.pen_button_regist_seiri_start).getAnimation() == null) {
			return;
		}
		
        super.onLayout(changed, l, t, r, b);
    	// Listeners are set here rather than in the constructors because the children are looked
    	// up by id, and XML children are added only after construction; later layouts just set the
    	// same listener again.
    	init();
    }
	
	public void setOnMenuSelectListener(OnMenuSelectListener listener) {
		mListener = listener;
	}
	

	
	//-------------------------------------------------------------------
    // 以下 初期化
    //-------------------------------------------------------------------	
	
	
	private void init() {
		findViewById(R.id.pen_button_regist_seiri_start).setOnClickListener(this);
		findViewById(R.id.pen_button_regist_seiri_end).setOnClickListener(this);
		findViewById(R.id.pen_button_pen).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both menu choices notify the listener first and then close the menu, while the pen
		// button toggles between open and closed.
		switch (v.getId()) {
		case R.id.pen_button_regist_seiri_start:
			if (mListener != null) {
				mListener.onRegistSeiriStart();
			}
			menuClose();
			break;
		case R.id.pen_button_regist_seiri_end:
			if (mListener != null) {
				mListener.onRegistSeiriEnd();
			}
			menuClose();
			break;
		case R.id.pen_button_pen:
			onClick_buttonPen();
			break;
		}
	}
	
	
	//-------------------------------------------------------------------
	// 以下 ペンボタンクリック時処理
	//-------------------------------------------------------------------	
	
	// ペンボタンクリック時処理
	private void onClick_buttonPen() {
		// Visibility of the seiri-start button is the open/closed flag: menuOpen makes it VISIBLE
		// before animating, and menuClose makes it GONE only after the closing animation ends.
		if (findViewById(R.id.pen_button_regist_seiri_start).getVisibility() == VISIBLE) {
			// Open状態の場合
			menuClose();
		} else {
			// Close状態の場合
			menuOpen();
		}
	}
	
	/**
	 * This also returns true during the closing animation, because the button becomes GONE only
	 * when that animation finishes.
	 */
	public boolean isMenuOpen() {
		return (findViewById(R.id.pen_button_regist_seiri_start).getVisibility() == VISIBLE);
	}

	
	// メニューを開く
	private void menuOpen() {
		// メニュー移動距離設定
		mPenBtnAnimationDistance = findViewById(R.id.pen_button_pen).getWidth() * 1.5F;
		
		// 各メニューを開く
		final View btnSeiriStart = findViewById(R.id.pen_button_regist_seiri_start);
		// An attached animation means an earlier open or close has not finished, so the tap is
		// ignored instead of adding a second offset to the button; a pen button 100 px wide has
		// already set the distance to 150 px.
		if (btnSeiriStart.getAnimation() == null) {
			
			btnSeiriStart.setVisibility(VISIBLE);
			final View btnSeiriEnd = findViewById(R.id.pen_button_regist_seiri_end);
			
			final View seiriStartText = findViewById(R.id.pen_regist_seiri_start_text);
			final View seiriEndText = findViewById(R.id.pen_regist_seiri_end_text);
			final View seiriEndTextBottom = (TextView) findViewById(R.id.pen_regist_seiri_end_text_bottom);
			// Labels stay hidden during the move and are shown again only in the start button's
			// end callback, after which updateButtonTextPosition places them.
			seiriStartText.setVisibility(INVISIBLE);
			seiriEndText.setVisibility(INVISIBLE);
			seiriEndTextBottom.setVisibility(INVISIBLE);
			
			// At 340 degrees and 150 px the start button moves by 150*sin(340°)≈-51 px in x and
			// -150*cos(340°)≈-141 px in y, that is up and slightly left.
			menuItemAnimation(btnSeiriStart, ANIMATION_DEGREE_PEN_BUTTON_START, mPenBtnAnimationDistance, false, new OnAnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					// アニメーション完了時の処理
					seiriStartText.setVisibility(VISIBLE);
					seiriEndText.setVisibility(VISIBLE);
					seiriEndTextBottom.setVisibility(VISIBLE);
					updateButtonTextPosition();
				}
			});

			// 生理始めが1回も登録されていない場合はアニメーションを起動しない
			if (isRegistPhysio()) {
				// 生理終わりボタン開く
				btnSeiriEnd.setVisibility(VISIBLE);
				// アニメーション起動
				menuItemAnimation(btnSeiriEnd, ANIMATION_DEGREE_PEN_BUTTON_END, mPenBtnAnimationDistance, false, null);
				btnSeiriEnd.setVisibility(VISIBLE);
				TextView textView = (TextView) seiriEndTextBottom;
				// isRegistPhysio has just run the same query and found a row, so the date after
				// the newline comes from that newest row.
				textView.setText(getContext().getString(R.string.pen_regist_seiri_end_text_seiri_start) +"\n"+ getLastPhysioDate());
				
			}
		}
	}
	
	// メニューを閉じる
	public void menuClose() {
		final View btnSeiriStart = findViewById(R.id.pen_button_regist_seiri_start);		
		if (btnSeiriStart.getAnimation() == null) {
			
			final View seiriStartText = findViewById(R.id.pen_regist_seiri_start_text);
			final View seiriEndText = findViewById(R.id.pen_regist_seiri_end_text);
			final View seiriEndTextBottom = (TextView) findViewById(R.id.pen_regist_seiri_end_text_bottom);
			seiriStartText.setVisibility(INVISIBLE);
			seiriEndText.setVisibility(INVISIBLE);
			seiriEndTextBottom.setVisibility(INVISIBLE);
			
			final View btnSeiriEnd = findViewById(R.id.pen_button_regist_seiri_end);
			
			// This reuses the distance saved by the last menuOpen, and isReverse turns the angle
			// by 180 degrees, so each button moves back by the offset it was given.
			menuItemAnimation(btnSeiriStart, ANIMATION_DEGREE_PEN_BUTTON_START, mPenBtnAnimationDistance, true, null);
			
			// Both closing animations last 200 ms, and only the end button's callback hides both
			// buttons, which flips isMenuOpen to false.
			menuItemAnimation(btnSeiriEnd, ANIMATION_DEGREE_PEN_BUTTON_END, mPenBtnAnimationDistance, true, new OnAnimationEndListener() {
				// アニメーション完了時の処理
				@Override
				public void onAnimationEnd() {
					btnSeiriStart.setVisibility(View.GONE);
					btnSeiriEnd.setVisibility(View.GONE);
				};
			});
		}
	}

	// 生理登録の有無
	private boolean isRegistPhysio() {
		// Asks for at most one row (limit "0,1") whose str_seiri_date is not empty, newest
		// date_target first; only whether the result is empty is used.
		DbCalenderManager calenderM = new DbCalenderManager(new DbHelper(getContext()).getWritableDatabase());
		ArrayList<DataCalender> data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();
		
		// 生理登録がある場合はtrue, ない場合はfalse
		return !data.isEmpty();
	}
	
	// ボタンアニメーション：移動距離は円周距離
	private Animation menuItemAnimation(final View target, float startDegree, float distance, boolean isReverse,final OnAnimationEndListener listener) {
		// Adding 180 degrees flips the sign of both sin and cos, so the closing offset is the
		// exact negative of the opening one.
		if (isReverse) {
			// 逆回転させる
			startDegree += 180;
		}
		
        // The angle runs clockwise from straight up, because screen y grows downward: 0 degrees
        // gives (0, -distance) and 90 degrees gives (distance, 0).
        final float toX = (float) (distance * Math.sin(Math.toRadians(startDegree)));
        final float toY = (float) -(distance * Math.cos(Math.toRadians(startDegree)));
        Animation animation = new TranslateAnimation(0, toX , 0, toY);
        animation.setDuration(200);
        
        animation.setAnimationListener(new Animation.AnimationListener() {
        	// アニメーション完了時にビューの位置を移動しておく
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		// A TranslateAnimation only moves the drawing, so the view is laid out at its old
        		// bounds plus the offset; the int cast truncates toward zero, so -51.3 becomes
        		// -51.
        		int l = (int) toX + target.getLeft();
        		int r = l + target.getWidth();
        		int t = (int) toY + target.getTop();
        		int b = t + target.getHeight();
        		target.layout(l, t, r, b);
        		// Clearing the animation marks the move as finished for the getAnimation() == null
        		// checks in onLayout, menuOpen and menuClose.
        		target.setAnimation(null);
        		
        		// アニメーション完了時のイベント通知
        		if (listener != null) {
        			listener.onAnimationEnd();
        		}
        	}

        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}

        	@Override
        	public void onAnimationStart(Animation animation) {
        	}
        });
        
        target.startAnimation(animation);
        return animation;
	}

	/**
	 * 生理始めの最終登録日
	 */
	private String getLastPhysioDate() {
		// Runs the same query as isRegistPhysio and formats the newest row, returning null when no
		// row exists.
		DbCalenderManager calenderM = new DbCalenderManager(new DbHelper(getContext()).getWritableDatabase());
		ArrayList<DataCalender> data = calenderM.getList("str_seiri_date<>''", "date_target DESC", "0,1", "");
		calenderM.close();
		
		// 生理登録がある場合は最終登録日を返す
		if (data.isEmpty()) {
			return null;
		} else {
			DataCalender dataCalender = data.get(0);
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence getMonth() - 1, while the formatted string
			// gets the stored month unchanged.
			cal.set(dataCalender.getYear(), dataCalender.getMonth() - 1, dataCalender.getDay());
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so youbi is 0 to 6 and indexes
			// R.array.week from Sunday; a Wednesday gives 4 - 1 = 3.
			int youbi = cal.get(Calendar.DAY_OF_WEEK) - 1;
			String strWeek = getResources().getStringArray(R.array.week)[youbi];
			
			// The format string receives the year, month, day and weekday name in that order.
			return String.format(getResources().getString(R.string.com_title_string_day),
					dataCalender.getYear(),
            		dataCalender.getMonth(),
            		dataCalender.getDay(),
            		strWeek
            );
		}
	}
	

	//-------------------------------------------------------------------
	// テキスト位置の更新
	//-------------------------------------------------------------------
	
	// 背景変更時呼び出すテキスト位置の更新
	public void onSkinUpdate() {
		updateButtonTextPosition();
	}

	
	/**
	 * Keeps the end button's left, top and right edges and lowers its bottom: a measured height of
	 * 120 plus a 40 px label gives bottom = top + 160.
	 */
	private void updateButtonTextPosition() {
		// 生理終わりボタンの高さを下部テキスト分広げる
		View btnSeiriEnd = findViewById(R.id.pen_button_regist_seiri_end);
		TextView seiriEndTextBottom = (TextView) findViewById(R.id.pen_regist_seiri_end_text_bottom);
		
		int l = btnSeiriEnd.getLeft();
		int t = btnSeiriEnd.getTop();
		int r = btnSeiriEnd.getRight();
		int b = t + btnSeiriEnd.getMeasuredHeight() + seiriEndTextBottom.getHeight();
		btnSeiriEnd.layout(l, t, r, b);
		
		// テキストの位置を変更
		DesignParam design = DesignParam.getInstance(getContext());
		moveButtonText(R.id.pen_image_seiri_start, R.id.pen_regist_seiri_start_text, design.loadPenTextPosition());
		moveButtonText(R.id.pen_image_seiri_end, R.id.pen_regist_seiri_end_text, design.loadPenTextPosition());
	}
	
	
	private void moveButtonText(int iconId, int textId, Position position) {
		View icon = findViewById(iconId);
		View text = findViewById(textId);

		// 幅はTextViewの幅を使う
		int width = text.getWidth();
		int height = text.getHeight();
		
		// Centres the label over its icon: an icon 100 px wide and a text 60 px wide give l = 20,
		// and a text wider than the icon gives a negative l.
		int l = (icon.getWidth() - width) / 2;
		int t;
		// 位置
		if (position == Position.TOP) {
			// 上
			t = getContext().getResources().getDimensionPixelSize(R.dimen.pen_text_margin_top);
		} else if (position == Position.BOTTOM) {
			// 下
			int margin = getContext().getResources().getDimensionPixelSize(R.dimen.pen_text_margin_bottom);
			// With an icon 100 px high, a text 30 px high and a margin of 8, t = 100 - 30 - 8 =
			// 62.
			t = icon.getHeight() - height - margin;
		} else {
			// 中
			int margin = getContext().getResources().getDimensionPixelSize(R.dimen.pen_text_margin_center);
			// Any Position other than TOP or BOTTOM, null included, lands here: (100 - 30) / 2
			// plus the centre margin.
			t = (icon.getHeight() - height) / 2 + margin;
		}
		
      	int r = l + width;
      	int b = t + height;
		text.layout(l, t, r, b);
	}
	
	
	
	
	
	/**
	 * アニメーション完了時のイベントリスナ
	 */
	private interface OnAnimationEndListener {
		/**
		 * Called after the view has been moved to its final bounds and its animation cleared.
		 */
		public void onAnimationEnd();
	}

	/**
	 * ペンメニュー選択時のイベントリスナ
	 */
	public interface OnMenuSelectListener {
		/**
		 * Each callback runs before the menu starts closing.
		 */
		public void onRegistSeiriStart();
		public void onRegistSeiriEnd();
	}

	/**
	 * Vertical placement of a button label over its icon, as read by moveButtonText.
	 */
	public static enum Position {
		TOP,
		CENTER,
		BOTTOM;
	}
	
}

/* EOF */
