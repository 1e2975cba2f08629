package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextViewのテキストを、txtViewに収まるサイズまで縮小する
 *
 * onMeasure を呼び出すよりも前にフォントの大きさを変えてはいけない
 */
public class AutoshrinkTextView extends TextView {
  private float mDefaultTextSize = -1;

  public AutoshrinkTextView(Context context) {
    super(context);
  }

  public AutoshrinkTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoshrinkTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    //TextViewにテキストが表示されていない状態で、textSizeを変えるとおかしくなる場合があるため、
    //最初に測定した時のサイズで固定。
    if (mDefaultTextSize < 0) {
      // The size captured on the first measure is the starting point for every later measure.
      // Without it, repeated measures would keep shrinking from an already reduced size.
      mDefaultTextSize = getTextSize();
    }

    //w に使用可能な幅が格納されるので、measureText を使用して、その幅に表示できるテキストサイズを計算する。
    float w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    float tx = mDefaultTextSize;
    Paint mp = new Paint(getPaint());

    if (w > 0) {
      // The size steps down 1 px at a time from the starting size until the longest line fits the
      // content width.
      for (; tx > 0; --tx) {
        mp.setTextSize(tx);
        if (mp.measureText(replaceText()) <= w) {
          break;
        }
      }
      // The size applied is one pixel below the first size that fits: 20 px fitting sets 19 px.
      // It never goes below 1 px, even when no size fits.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)Math.max(tx - 1., 1.));
    }
  }

  //改行で区切った行のうち最も長い行を取得
  private String replaceText () {

    String str = getText().toString();

    // The longest line is chosen by character count. Empty text still yields one empty element.
    String[] str1 = str.split("\n");
    String retStr = str1[0];

    for (int idx = 1; idx < str1.length; idx++) {
      if (retStr.length() < str1[idx].length()) {
        retStr = str1[idx];
      }
    }
    return retStr;
  }

}
