/*
 * Overlay that grays out everything except one focus rectangle and can place a single image near
 * it. setForcusView or setForcusRect stores the rectangle, and dispatchDraw reads it on every
 * draw. setForcusInfo reads the rectangle only when it is called, so the rectangle should be set
 * first. removeForcus clears the rectangle and the child views, after which the whole overlay is
 * grayed.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.torlalor.sp.diary_free.R;

public class FocusView extends FrameLayout {

    private Rect mForcusRect;
    private ImageView mForcusInfo;

    public FocusView(Context context)
    {
        super(context);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 指定ビューを強調表示する
     * @param focusView 切り抜くビュー
     */
    public void setForcusView(View focusView)
    {
        // The rect comes back in screen coordinates and is shifted up by the top of the window's
        // visible display frame. Example: a top of 300 with a frame top of 72 gives 228. Only the
        // vertical edges are adjusted.
        Rect rect = new Rect();
        Point point = new Point();
        focusView.getGlobalVisibleRect(rect, point);
        int offsetY = calcOffsetY(focusView);
        rect.top = rect.top - offsetY;
        rect.bottom = rect.bottom - offsetY;
        setForcusRect(rect);
    }

    /**
     * 強調表示する矩形を指定
     * @param forcusRect 強調表示する矩形
     */
    public void setForcusRect(Rect forcusRect)
    {
        mForcusRect = forcusRect;
    }

    /**
     * Y軸オフセット値を計算
     * @param view 対象ビュー
     * @return Y軸オフセット値
     */
    private int calcOffsetY(View view)
    {
        Rect fr = new Rect();
        view.getWindowVisibleDisplayFrame(fr);
        return fr.top;
    }

    /**
     * フォーカス領域に表示する情報を設定
     * @param resId 表示する画像のリソースID
     * @param gravity 表示位置
     * @param offsetX 表示位置のX軸オフセット値
     * @param offsetY 表示位置のY軸オフセット値
     */
    public void setForcusInfo(int resId, int gravity, int offsetX, int offsetY)
    {
        setForcusInfo(resId, gravity, offsetX, offsetY, 1.0f);
    }

    /**
     * フォーカス領域に表示する情報を設定
     * @param resId 表示する画像のリソースID
     * @param gravity 表示位置
     * @param offsetX 表示位置のX軸オフセット値
     * @param offsetY 表示位置のY軸オフセット値
     * @param ratio 表示する画像の倍率(1.0fで等倍)
     */
    public void setForcusInfo(int resId, int gravity, int offsetX, int offsetY, float ratio)
    {
        // Only one info image exists at a time; the previous one is removed before the new one is
        // added.
        if (mForcusInfo != null) {
            removeView(mForcusInfo);
            mForcusInfo = null;
        }

        mForcusInfo = new ImageView(getContext());
        mForcusInfo.setImageResource(resId);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        // The top margin starts at the rect's vertical centre, for example top 228 and bottom 328
        // give 278, and offsetY is then added. Without a rect it starts at 0. leftMargin is just
        // offsetX.
        if (mForcusRect != null) {
            lp.topMargin = mForcusRect.top + (mForcusRect.bottom - mForcusRect.top) / 2;
        }
        lp.leftMargin += offsetX;
        lp.topMargin += offsetY;
        mForcusInfo.setLayoutParams(lp);
        // Scaling goes through an image matrix, but the view stays WRAP_CONTENT, so its bounds
        // come from the unscaled drawable size.
        if (ratio != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            mForcusInfo.setScaleType(ImageView.ScaleType.MATRIX);
            mForcusInfo.setImageMatrix(matrix);
        }
        addView(mForcusInfo);
    }

    /**
     * フォーカスを除去
     */
    public void removeForcus()
    {
        if (mForcusRect != null) {
            mForcusRect = null;
        }
        if (mForcusInfo != null) {
            mForcusRect = null;
        }
        // Removing all child views takes away the info image; with the rect cleared, the next draw
        // grays the whole view.
        removeAllViews();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        Paint paint = new Paint();
        Path path = new Path();

        // 半透明の四角を描画
        paint.setColor(getResources().getColor(R.color.tutorial_grayout));

        // 矩形の外側のみ塗る
        if (mForcusRect != null) {
            // 上側
            if (mForcusRect.top > 0) {
                // Each strip is added only when the rect stops short of that canvas edge.
                path.addRect(0, 0, canvas.getWidth(), mForcusRect.top, Path.Direction.CW);
            }

            // 下側
            if (mForcusRect.bottom < canvas.getHeight()) {
                path.addRect(0, mForcusRect.bottom, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
            }

            // 左側
            if (mForcusRect.left > 0) {
                path.addRect(0, 0, mForcusRect.left, canvas.getHeight(), Path.Direction.CW);
            }

            // 右側
            if (mForcusRect.right < canvas.getWidth()) {
                path.addRect(mForcusRect.right, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
            }

        } else {
            path.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        }
        // All strips go into one path that is filled in a single call. With clockwise rects and
        // the default winding fill, the overlapping corners are painted once, so the gray stays
        // even.
        canvas.drawPath(path, paint);

        // Children are drawn after the gray, so the info image is not dimmed.
        super.dispatchDraw(canvas);
    }
}
