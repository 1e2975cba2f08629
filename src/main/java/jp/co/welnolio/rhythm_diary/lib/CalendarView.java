/*
 * Displays one month as a grid of day cells under a row of weekday headers, and lets callers
 * decorate individual dates. setCalendar builds the children: seven WeekView headers, then
 * DateView cells. The cells start on the first-day-of-week on or before the 1st and run to a whole
 * number of weeks that reaches into the next month. Each cell is indexed by a "yyyy/MM/dd" key, so
 * the date setters can address it. onMeasure and onLayout size every cell from the view width, and
 * DateView.onDraw paints a cell from its stored properties and the shared mDateBgMode. setCalendar
 * must run before the view is measured or any setter is called, because the child arrays and map
 * are null until then.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.viewDeco.GifView;
import jp.torlalor.sp.diary_free.R;

/**
 * Children are the seven WeekView headers, added first, followed by the DateView cells in grid
 * order; both are added in setCalendar.
 */
public class CalendarView extends ViewGroup {
	/**
	 * The Calendar handed to both callbacks is the cell's own instance, so any change a listener
	 * makes to it stays with that cell.
	 */
	public interface OnDateClickListener {
		public void onClick(Calendar calendar);
		public void onLongClick(Calendar calendar);
	}

	// ---------------------------------------------------------------------------------------------------------
	// 定数
	private static final int CALENDAR_DAY_COUNT_H          = 7;
	private static final int CALENDAR_DAY_COUNT_V          = 6;
	private static final float WEEK_AREA_RATIO_WIDTH       = 1.0f;
	/**
	 * Height ratios are multiplied by the column width: a 100 px column gives a 40 px header and
	 * 160 px day cells, or 170 px in maternity mode.
	 */
	private static final float WEEK_AREA_RATIO_HEIGHT      = 0.40f;
	private static final float DAY_AREA_RATIO_WIDTH        = 1.0f;
	private static final float DAY_AREA_RATIO_HEIGHT       = 1.6f;
	private static final float DAY_AREA_RATIO_HEIGHT_MATERNITY = 1.7f;
	/**
	 * Pixel gap kept between the bottom of a cell and the rate or temperature image drawn above
	 * it.
	 */
	private static final int DAY_AREA_RATE_MARGIN		   = 5;
	/**
	 * Pixel inset around the square symbol box in the top-right half of a cell.
	 */
	private static final int DAY_AREA_SYMBOL_MARGIN		   = 5;
	// Tablet＆横用
	// ↑の値に下記の値が設定される
	private static final float WEEK_AREA_RATIO_HEIGHT_TABLET_WIDE       = 0.20f;
	/**
	 * With a 100 px column, tablet landscape gives a 20 px header and 70 px day cells.
	 */
	private static final float DAY_AREA_RATIO_HEIGHT_TABLET_WIDE     = 0.70f;
	

	// ---------------------------------------------------------------------------------------------------------
	// プロパティ
	private ArrayList<DateView> mDateViewAll;
	/**
	 * Keyed by makeStringFromCalendar, so lookups ignore time-of-day fields; a date outside the
	 * grid has no entry, and the setters then do nothing.
	 */
	private HashMap<String, DateView> mDateViewHash;
	private WeekView[] mWeekViewAll;
	private OnDateClickListener mListener = null;
	/**
	 * Shared by every DateView and read at draw time.
	 */
	private DateBgMode mDateBgMode = DateBgMode.RateImage;
	/**
	 * First cell of the grid; mCalEnd is the day after the last cell.
	 */
	private Calendar mCalStart;
	private Calendar mCalEnd;
	private MaternityManager mMaternityMng;

	// 背景モード
	public enum DateBgMode {
		Fill,
		RateImage,
		None
	};

	// ---------------------------------------------------------------------------------------------------------
	// 定数
	private static final int	GIF_VIEW_SIZE			= 15;

	// ---------------------------------------------------------------------------------------------------------
	// コンストラクタ
	public CalendarView(Context context) {
		super(context);
		
		// コンテキストのセット
		mMaternityMng = new MaternityManager(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// コンテキストのセット
		mMaternityMng = new MaternityManager(context);
	}

	// ---------------------------------------------------------------------------------------------------------
	// レイアウト処理
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final float density = getContext().getResources().getDisplayMetrics().density;
		int margin = (int)(1 * density + 0.5f);

		// Eight margins span the width, one before each of the seven columns plus one at the right
		// edge. Example: width 720 at density 2 gives (720 - 16) / 7 = 100.
		int symbolWidth = (widthSize - (mWeekViewAll.length + 1) * margin) / mWeekViewAll.length;
		int weekHeight = getWeekAreaHeight(symbolWidth);

		int dayHeight = getDayAreaHeight(symbolWidth);

		int days = mDateViewAll.size();
		// The cell count is always a multiple of seven, because setCalendar stops only on a week
		// boundary.
		int lineCnt = days / mWeekViewAll.length;

		// The lineCnt + 2 margins are: above the header, below the header, lineCnt - 1 between
		// rows, and one at the bottom. With 5 rows at 100 px columns: 40 + 800 + 14 = 854.
		int heightSize = weekHeight + dayHeight * lineCnt + (lineCnt + 2) * margin;

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final float density = getContext().getResources().getDisplayMetrics().density;
		int margin = (int)(1 * density + 0.5f);

		// Uses the same column formula as onMeasure, so the layout matches the measured height.
		int symbolWidth = (getWidth() - (mWeekViewAll.length + 1) * margin) / mWeekViewAll.length;
		int weekHeight = getWeekAreaHeight(symbolWidth);

		// 曜日表示領域のレイアウト
		int offsetLeft = margin;
		int offsetRight = offsetLeft + symbolWidth;
		float fontSize;
		if (BaseActivity.isTablet(getContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = weekHeight * 0.60f;
		}
		else {
			fontSize = weekHeight * 0.70f;
		}
		for (int i = 0; i < mWeekViewAll.length; i ++) {
			// The header text size is only set here, so WeekView.onDraw uses a size of 0 until the
			// first layout.
			mWeekViewAll[i].layout(offsetLeft, margin, offsetRight, margin + weekHeight);
			mWeekViewAll[i].setTextSize(fontSize);
			offsetLeft += symbolWidth + margin;
			offsetRight += symbolWidth + margin;
		}

		// 日表示領域のレインアウト
		offsetLeft = margin;
		offsetRight = offsetLeft + symbolWidth;
		// Day rows start one margin below the header row.
		int offsetTop = mWeekViewAll[0].getBottom() + margin;
		int dayHeight = getDayAreaHeight(symbolWidth);
		int offsetBottom = offsetTop + dayHeight;
		for (int i = 0; i < mDateViewAll.size(); i ++) {
			// Every seventh cell wraps back to the left margin on a new row, so cell 7 starts the
			// second row.
			if (i > 0 && i % mWeekViewAll.length == 0) {
				offsetTop += dayHeight + margin;
				offsetBottom += dayHeight + margin;
				offsetLeft = margin;
				offsetRight = offsetLeft + symbolWidth;
			}
			mDateViewAll.get(i).layout(offsetLeft, offsetTop, offsetRight, offsetBottom);
			offsetLeft += symbolWidth + margin;
			offsetRight += symbolWidth + margin;
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// イベントリスナ
	public void setOnDateClickListener(OnDateClickListener l) {
		mListener = l;
	}

	// ---------------------------------------------------------------------------------------------------------
	// パブリックメソッド
	public void setCalendar(Calendar calendar) {
		// カレンダードのクリア
		removeAllViews();

		// 開始日の取得
		mCalStart = (Calendar)calendar.clone();
		// Steps back from the 1st to the configured first day of the week. If the 1st is a
		// Wednesday and weeks start on Sunday, it moves back three days.
		mCalStart.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfWeek = calendar.getFirstDayOfWeek();
		while (mCalStart.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
			mCalStart.add(Calendar.DAY_OF_MONTH, -1);
		}

		// 曜日表示のセット
		Calendar calWeek = (Calendar)mCalStart.clone();
		// The headers take the weekdays of seven consecutive days from the start, so their order
		// follows getFirstDayOfWeek.
		mWeekViewAll = new WeekView[CALENDAR_DAY_COUNT_H];
		for (int i = 0; i < mWeekViewAll.length; i ++) {
			mWeekViewAll[i] = new WeekView(getContext());
			mWeekViewAll[i].setWeek(calWeek.get(Calendar.DAY_OF_WEEK));
			calWeek.add(Calendar.DAY_OF_MONTH, 1);

			addView(mWeekViewAll[i]);
		}

		// 値のクリア
		Calendar tempCalendar = (Calendar)mCalStart.clone();
		mDateViewAll = new ArrayList<CalendarView.DateView>();
		mDateViewHash = new HashMap<String, CalendarView.DateView>();
		// Cells whose month differs from this one get light gray text.
		int oldMonth = calendar.get(Calendar.MONTH);
		int nextMonth = 0;
		// A copy of the caller's calendar is moved one month forward to read the next month.
		// nextMonth is the month that ends the loop below.
		Calendar calNext = (Calendar)calendar.clone();
		calNext.add(Calendar.MONTH, 1);
		nextMonth = calNext.get(Calendar.MONTH);

		// 日にち表示のセット
		int days = 0;
		
		// The do-while always yields at least one cell and stops once the count is a multiple of
		// seven and the next date falls in the next month. A 28-day month starting on the first
		// weekday gives 28 cells; a 30-day one gives 35 cells, ending on day 5 of the next month.
		do {
			// カレンダータの設定
			DateView dv = new DateView(getContext());
			// Each cell gets its own clone, because tempCalendar keeps advancing.
			dv.setCalendar((Calendar)tempCalendar.clone());

			// 先月、来月は色を変える
			if (oldMonth != tempCalendar.get(Calendar.MONTH)) {
				dv.setDateTextColor(Color.LTGRAY);
			}

			dv.setBackgroundColor(Color.WHITE);
			addView(dv);
			mDateViewAll.add(dv);
			mDateViewHash.put(makeStringFromCalendar(tempCalendar), dv);

			// 日にちの更新
			tempCalendar.add(Calendar.DATE, 1);
			days ++;
		} while (!(days % CALENDAR_DAY_COUNT_H == 0 && tempCalendar.get(Calendar.MONTH) == nextMonth));
		
		// One day past the last cell; a later call starts from a fresh tempCalendar, so this
		// instance is not moved again.
		mCalEnd = tempCalendar;
	}

	public void setDateSybmol(Drawable symbol, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		// シンボルのセット
		view.setSymbol(symbol);
	}

	public void setDateBgColor(int color, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		view.setBgColor(color);
	}

	public void setDateRateImage(Drawable image, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		// 百分率の設定
		view.setRateImage(image);
	}
	
	public void setDateTaionImage(Drawable image, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		// 体温の設定
		view.setTaionImage(image);
	}

	/**
	 * A null color removes the frame, since DateView.onDraw draws it only when it is non-null.
	 */
	public void setDateFrameColor(Integer color, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		view.setFrameColor(color);
	}

	public void setDateTextColor(Integer color, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;

		view.setDateTextColor(color);
	}
	
	public void setDateMemo(String memo, int textColor, Calendar calendar) {
		DateView view = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (view == null)
			return;
		
		// メモのセット
		view.setMemoText(memo, textColor);
	}

	public int getWeekViewLength() {
		return mWeekViewAll.length;
	}

	/**
	 * week is a Calendar.DAY_OF_WEEK value; the seven headers hold distinct weekdays, so at most
	 * one matches.
	 */
	public void setWeekBgColor(int week, int color) {
		for (WeekView wv : mWeekViewAll) {
			if (wv.getWeek() == week) {
				wv.setBackgroundColor(color);
				break;
			}
		}
	}

	public void setWeekTextColor(int week, int color) {
		for (WeekView wv : mWeekViewAll) {
			if (wv.getWeek() == week) {
				wv.setTextColor(color);
				break;
			}
		}
	}

	/**
	 * DateView.addIcon treats a String as a GIF path and casts any other icon to Long; icons
	 * beyond the cell's four slots are dropped.
	 */
	public void addDateIcon(Object icon, Calendar calendar) {
		DateView dv = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (dv != null) {
			dv.addIcon(icon);
		}
	}
	
	/**
	 * Resets each cell's slot count, so the next icon fills slot 0 again.
	 */
	public void clearDateIcon() {
		for (DateView dv : mDateViewAll) {
			dv.clearIconAll();
		}
	}
	
	public void setDateScheduleIconImage(Drawable image, Calendar calendar) {
		DateView dv = mDateViewHash.get(makeStringFromCalendar(calendar));
		if (dv != null) {
			dv.setScheduleIcon(image);
		}
	}

	/**
	 * Returns copies so callers cannot move the stored grid bounds.
	 */
	public Calendar getCalendarStart() {
		return (Calendar)mCalStart.clone();
	}

	public Calendar getCalendarEnd() {
		return (Calendar)mCalEnd.clone();
	}

	/**
	 * Each cell is invalidated because the mode is read only inside DateView.onDraw.
	 */
	public void setDateBgMode(DateBgMode mode) {
		mDateBgMode = mode;
		for (DateView dv : mDateViewAll) {
			dv.invalidate();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// プライベートメソッド
	private static String makeStringFromCalendar(Calendar cal) {
		return DateFormat.format("yyyy/MM/dd", cal).toString();
	}
	
	private int getWeekAreaHeight(int symbolWidth) {
		// 曜日領域高さ
		if (BaseActivity.isTablet(getContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return (int)(symbolWidth * WEEK_AREA_RATIO_HEIGHT_TABLET_WIDE);
		}
		else {
			return (int)(symbolWidth * WEEK_AREA_RATIO_HEIGHT);
		}
	}

	/**
	 * Maternity mode is checked on every call, so a change takes effect at the next measure and
	 * layout.
	 */
	private int getDayAreaHeight(int symbolWidth) {
		// 日領域高さ
		if (BaseActivity.isTablet(getContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			return (int)(symbolWidth * DAY_AREA_RATIO_HEIGHT_TABLET_WIDE);
		}
		else {
			if (mMaternityMng.isMaternityMode()) {
				return (int)(symbolWidth * DAY_AREA_RATIO_HEIGHT_MATERNITY);
			}
			else {
				return (int)(symbolWidth * DAY_AREA_RATIO_HEIGHT);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// 内部メソッド
	// ・曜日表示部
	private class WeekView extends View {
		private String mText;
		private int mTextColor;
		private float mTextSize;
		private int mWeek;

		public WeekView(Context context) {
			super(context);
		}

		private void setText(int stringResId) {
			mText = getContext().getString(stringResId);
		}

		private void setTextColor(int color) {
			mTextColor = color;
		}

		public void setTextSize(float size) {
			mTextSize = size;
		}
		
		/**
		 * A value outside SUNDAY..SATURDAY leaves the text unchanged but is still stored as the
		 * week.
		 */
		public void setWeek(int week) {
			switch (week) {
			case Calendar.SUNDAY:
				setText(R.string.cal_text_sun);
				break;
			case Calendar.MONDAY:
				setText(R.string.cal_text_mon);
				break;
			case Calendar.TUESDAY:
				setText(R.string.cal_text_tue);
				break;
			case Calendar.WEDNESDAY:
				setText(R.string.cal_text_wed);
				break;
			case Calendar.THURSDAY:
				setText(R.string.cal_text_thu);
				break;
			case Calendar.FRIDAY:
				setText(R.string.cal_text_fri);
				break;
			case Calendar.SATURDAY:
				setText(R.string.cal_text_sat);
				break;
			default:
				break;
			}

			mWeek = week;
		}

		public int getWeek() {
			return mWeek;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			
		}

		@Override
		public void onDraw(Canvas canvas) {
			final float density =
					getContext().getResources().getDisplayMetrics().density;
			int margin = (int)(1 * density + 0.5f);

			TextPaint tp = new TextPaint();
			tp.setTextSize(mTextSize);
			tp.setColor(mTextColor);
			tp.setTextAlign(Align.CENTER);
			// The baseline sits one text size plus a margin below the top, so the label sits just
			// under the top edge.
			canvas.drawText("" + mText, getWidth() / 2, mTextSize + margin, tp);

			super.onDraw(canvas);
		}
	}

	// ・日付表示部
	public static class DateProperty {
		Drawable symbol;
		int      bgColor;
		Drawable rateImage;
		Drawable taionImage;
		Object[] icons;
	}

	private class DateView extends ViewGroup {
		private int mDate;
		private int mDateTextColor;
		private Calendar mCalendar;
		private DateProperty mProperty;
		private Integer      mFrameColor = null;
		private String mMemoText;
		private int    mMemoTextColor;								// メモのテキストカラー
		private GifView[] mGifViews;				// GIF/画像表示オブジェクトの配列
		private int  mIconCount;									// 各日付マスのアイコン数

		public DateView(Context context) {
			super(context);
			mProperty = new DateProperty();
			// Four icon slots in a 2x2 layout, filled in order with mIconCount as the next free
			// index.
			mGifViews = new GifView[4];
			mIconCount = 0;
			mProperty.bgColor = Color.WHITE;
			
			// GIFViewを日付領域へ配置
			for (int index = 0; index < mGifViews.length; ++index) {
				mGifViews[index] = new GifView(getContext());
				mGifViews[index].setVisibility(View.GONE);
				addView(mGifViews[index]);
			}
			
			// クリックリスナーの設定
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mListener is read at click time, so a listener set after setCalendar still
					// receives clicks.
					if (mListener != null)
						mListener.onClick(mCalendar);
				}
			});
			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null)
						mListener.onLongClick(mCalendar);
					
					// Returning true consumes the long press, so it is not also delivered as a
					// click.
					return true;
				}
			});
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final float density =
					getContext().getResources().getDisplayMetrics().density;
			int margin = (int)(1 * density + 0.5f);

			// アイコン１つあたりの大きさを計算
			int size;
			if (BaseActivity.isTabletLandscape(getContext())) {
				size = (int) (getWidth() * 0.18f);
			}
			else {
				size = (int) (getWidth() * 0.45f);
			}

			// アイコン表示間隔を計算(2列あるので、アイコンは半分の大きさ)
			int iconSpacing = (int) (getWidth() - (size * 2)) / 3;

			// アイコン表示場所開始Y座標を計算
			int iconPosTop = (int) (margin * 2 + getDateTextSize());

			// 各アイコンマスのレイアウトを設定
			for (int index = 0; index < mGifViews.length; ++index) {
				// 列を換える時、下にずらす
				if (index > 0 && index % 2 == 0) {
					iconPosTop += size + (margin * 2);
				}

				// アイコンの左端座標
				int iconPosLeft = iconSpacing + (size + iconSpacing) * ((mGifViews.length - index) % 2);

				// アイコンをintoDayViewに入れるように設定
				mGifViews[index].layout(iconPosLeft, iconPosTop, iconPosLeft + size, iconPosTop + size);

				// サイズを設定
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
				mGifViews[index].setLayoutParams(params);
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint = new Paint();

			// Fill paints bgColor over the whole cell, RateImage draws the rate image if one is
			// set, and None draws no background.
			switch (mDateBgMode) {
			case Fill:
				paint.setStyle(Style.FILL);
				paint.setColor(mProperty.bgColor);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
				break;
			case RateImage:
				if (mProperty.rateImage != null) {
					// The rate drawable must be a BitmapDrawable for this cast to succeed.
					Bitmap rateBitmap = ((BitmapDrawable)mProperty.rateImage).getBitmap();

					// Viewの横幅にイメージ幅を合わせる
					float imageScale = (float)getWidth() / (float)rateBitmap.getWidth();
					int dst_h = getWidth();
					int dst_v = (int)((float)rateBitmap.getHeight() * imageScale);

					// タブレットで高さヘス調整
					if (BaseActivity.isTabletLandscape(getContext())) {
						dst_v = (int)(dst_v / 1.5);
					}

					Rect srcBound = new Rect(
							0,
							0,
							rateBitmap.getWidth(),
							rateBitmap.getHeight()
					);
					// Anchored to the cell bottom, above a DAY_AREA_RATE_MARGIN gap.
					Rect dstBound = new Rect(
							0,
							getHeight() - dst_v - DAY_AREA_RATE_MARGIN,
							dst_h,
							getHeight() - DAY_AREA_RATE_MARGIN
					);
					canvas.drawBitmap(rateBitmap, srcBound, dstBound, paint);
				}
				break;
			case None:
				break;
			default:
				break;
			}
			
			// 体温の描画
			if (BaseActivity.sIsMonthlyAmount && mProperty.taionImage != null) {
				Bitmap rateBitmap = ((BitmapDrawable)mProperty.taionImage).getBitmap();
				
				// Viewの横幅にイメージ幅を合わせる
				float imageScale = (float)getWidth() / (float)rateBitmap.getWidth();
				int dst_h = getWidth();
				int dst_v = (int)((float)rateBitmap.getHeight() * imageScale);
				
				// タブレットで高さヘス調整
				if (BaseActivity.isTabletLandscape(getContext())) {
					dst_v = (int)(dst_v / 1.5);
				}
				
				Rect srcBound = new Rect(
						0,
						0,
						rateBitmap.getWidth(),
						rateBitmap.getHeight()
				);
				Rect dstBound = new Rect(
						0,
						getHeight() - dst_v - DAY_AREA_RATE_MARGIN,
						dst_h,
						getHeight() - DAY_AREA_RATE_MARGIN
				);
				
				// 線の描画モードの場合、百分率の分上にずらす
				if (mDateBgMode == DateBgMode.RateImage && mProperty.rateImage != null) {
					dstBound.top -= dst_v + DAY_AREA_RATE_MARGIN;
					dstBound.bottom -= dst_v + DAY_AREA_RATE_MARGIN;
				}
				
				canvas.drawBitmap(rateBitmap, srcBound, dstBound, paint);
			}

			// 枠表示は一番上から表示する
			if (mFrameColor != null) {
				paint.setStyle(Style.STROKE);
				paint.setColor(mFrameColor);
				paint.setStrokeWidth(3.0f);
				canvas.drawRect(2, 2, getWidth() - 3, getHeight() - 3, paint);
			}

			TextPaint tp = new TextPaint();
			tp.setTextSize(getDateTextSize());
			tp.setColor(mDateTextColor);
			tp.setAntiAlias(true);
			tp.setTextAlign(Align.CENTER);
			// The day number is centered at a quarter of the width, with its baseline one text
			// size from the top.
			canvas.drawText("" + mDate, getWidth() / 4, tp.getTextSize(), tp);

			// シンボルの描画
			if (mProperty != null && mProperty.symbol != null) {
				Bitmap symbolBitmap =
						((BitmapDrawable)mProperty.symbol).getBitmap();
				int dst_h = getWidth() / 2;
				int dst_v = (int)tp.getTextSize();

				Rect srcBound = new Rect(
						0,
						0,
						symbolBitmap.getWidth(),
						symbolBitmap.getHeight()
				);

				// Centers a square of side dst_v - 5 within the right half. Width 100 gives text
				// size 33 and a box from x 61 to 89, y 5 to 33.
				int margin = (int)(dst_h - (dst_v - DAY_AREA_SYMBOL_MARGIN)) / 2;

				Rect dstBound = new Rect(
						(getWidth() / 2) + margin,
						DAY_AREA_SYMBOL_MARGIN,
						(getWidth() / 2) + margin + dst_v - DAY_AREA_SYMBOL_MARGIN,
						dst_v
				);

				canvas.drawBitmap(symbolBitmap, srcBound, dstBound, tp);
			}
			
			// メモの表示
			if (mMemoText != null) {
				TextPaint memoTP = new TextPaint();
				// Memo text is a quarter of the width tall, a ninth in tablet landscape, and is
				// centered near the bottom.
				memoTP.setTextSize(getWidth() / 4);
				if (BaseActivity.isTablet(getContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					memoTP.setTextSize(getWidth() / 9);
				}
				memoTP.setColor(mMemoTextColor);
				memoTP.setAntiAlias(true);
				memoTP.setTextAlign(Align.CENTER);
				canvas.drawText(mMemoText, getWidth() / 2, getHeight() - memoTP.getTextSize() / 2.0f, memoTP);
			}

			super.onDraw(canvas);
		}

		public void setCalendar(Calendar calendar) {
			mCalendar = calendar;
			// The day number is cached here, because onDraw uses mDate rather than the calendar.
			mDate = mCalendar.get(Calendar.DAY_OF_MONTH);
		}

		public void setDateTextColor(int color) {
			mDateTextColor = color;
		}

		/**
		 * A null symbol triggers a redraw only when a symbol was present before; in both branches
		 * the field ends up equal to the argument.
		 */
		public void setSymbol(Drawable symbol) {
			if (symbol != null) {
				mProperty.symbol = symbol;
				postInvalidate();
			}
			else if (mProperty.symbol != null) {
				mProperty.symbol = symbol;
				postInvalidate();
			}
		}

		public void setBgColor(int color) {
			mProperty.bgColor = color;
			postInvalidate();
		}

		public void setRateImage(Drawable image) {
			mProperty.rateImage = image;
			postInvalidate();
		}
		
		public void setTaionImage(Drawable image) {
			mProperty.taionImage = image;
			postInvalidate();
		}

		public void setFrameColor(Integer color) {
			mFrameColor = color;
			postInvalidate();
		}

		/**
		 * Fills the next free slot; once all four are used, further icons are ignored until
		 * clearIconAll.
		 */
		public void addIcon(Object icon) {
			if (mIconCount >= mGifViews.length) {
				return;
			}
			
			// GIF/画像を設定
			GifView gifView = mGifViews[mIconCount];
			gifView.clear();
			if (icon instanceof String) {
				gifView.setGif((String)icon);
			}
			else {
				gifView.setGif(((Long)icon).intValue());
			}
			gifView.setVisibility(View.VISIBLE);
			gifView.play();

			mIconCount ++;
		}
		
		/**
		 * Only hides the slots; each slot's content is cleared when addIcon or setScheduleIcon
		 * reuses it.
		 */
		public void clearIconAll() {
			for (int i = 0; i < mGifViews.length; ++i) {
				mGifViews[i].setVisibility(View.GONE);
			}
			
			// アイコン数を0にする
			mIconCount = 0;
		}
		
		/**
		 * Shares the same four slots and counter as addIcon, so schedule icons and GIF icons
		 * compete for space.
		 */
		public void setScheduleIcon(Drawable image) {
			if (mIconCount >= mGifViews.length) {
				return;
			}
			
			// スケジュールアイコンを設定
			GifView gifView = mGifViews[mIconCount];
			gifView.clear();
			gifView.setImageDrawable(image);
			gifView.setVisibility(View.VISIBLE);
			gifView.play();

			mIconCount++;
		}

		public void setMemoText(String text, int color) {
			mMemoText = text;
			mMemoTextColor = color;
			postInvalidate();
		}

		/**
		 * Uses integer division before converting to float, so width 100 gives 33, or 16 in tablet
		 * landscape.
		 */
		private float getDateTextSize() {
			// 日付文字サイズ
			if (BaseActivity.isTablet(getContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				return getWidth() / 6;
			}
			else {
				return getWidth() / 3;
			}
		}
	}
}
