/*
 * Draws a line graph whose axes, points and decorations all come from Adapter objects. onLayout
 * derives text and icon sizes from the view's smaller side and fixes the plot rectangle
 * mGraphDrawRect, so layout must run before any draw. onDraw then paints grid lines with labels,
 * overlay lines with optional icons, and each adapter's series in turn. Every value is placed
 * through getX and getY, which scale the adapter's getValueRatio result across the plot rectangle.
 * The first adapter alone supplies the axes and overlay lines, while every adapter supplies a
 * series.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * グラフ描画VIEW.
 */
public class GraphView extends View {
    /**
     * 線の色.
     */
    private static final int COLOR_AXIS_LINE = 0xFFCCCCCC;

    /**
     * テキストの色.
     */
    private static final int COLOR_AXIS_TEXT = 0xFF000000;

    /**
     * グラフ線の色.
     */
    private static final int COLOR_GRAPH = Color.argb(255, 117, 16, 135);

    /**
     * 文字サイズ係数.
     */
    private static final float TEXT_SIZE_RATIO = 20f;

    /**
     * アイコンサイズ係数.
     */
    private static final float ICON_SIZE_RATIO = 20f;

    /**
     * 軸の方向.
     */
    public enum Dir {
        /**
         * On an axis, X means the horizontal axis, whose grid lines are vertical. On an
         * OverlayLine, X means a horizontal line placed by a Y value (see drawOverlayLine).
         */
        X,
        Y
    }

    /**
     * アダプター.
     */
    private Adapter[] mAdapters;


    /**
     * 描画線用Paint.
     */
    private Paint mAxisLinePaint, mOverlayLinePaint;

    /**
     * 描画テキスト用Paint.
     */
    private Paint mAxisTextPaint;

    /**
     * グラフ描画用Paint.
     */
    private Paint mGraphPaint;

    /**
     * グラフ描画エリア.
     */
    private Rect mGraphDrawRect;

    /**
     * 数値軸テキスト.
     */
    private String[] mAxisValueTextX, mAxisValueTextY;

    /**
     * 1dpあたりのドット数.
     */
    private float mOneDpPixelSize;

    /**
     * 文字サイズ.
     */
    private float mTextSize;

    /**
     * アイコンサイズ.
     */
    private float mIconSize;

    /**
     * リスナー.
     */
    private DrawLisner mDrawListener;

    /**
     * 描画完了リスナー.
     */
    public void setDrawListener(DrawLisner listener) {
        // Held until the next completed onDraw, which calls it once and then clears it; set it
        // again to hear about a later draw.
        mDrawListener = listener;
    }

    /**
     * コンストラクタ.
     */
    public GraphView(Context context) {
        super(context);

        // Both constructors share init, so the paints exist whether the view is built in code or
        // inflated from XML.
        init();
    }

    /**
     * コンストラクタ.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 初期化.
     */
    private void init() {
        // Pixels per dp plus 0.5, used as line width and as a small gap: density 2.0 gives 2.5
        // pixels.
        mOneDpPixelSize = getContext().getResources().getDisplayMetrics().density * 1f + 0.5f;

        mAxisLinePaint = new Paint();
        mAxisLinePaint.setColor(COLOR_AXIS_LINE);
        mAxisLinePaint.setStrokeWidth(mOneDpPixelSize);
        mAxisLinePaint.setAntiAlias(true);

        mAxisTextPaint = new Paint();
        mAxisTextPaint.setColor(COLOR_AXIS_TEXT);
        mAxisTextPaint.setAntiAlias(true);

        mGraphPaint = new Paint();
        mGraphPaint.setColor(COLOR_GRAPH);
        mGraphPaint.setStrokeWidth(mOneDpPixelSize);
        mGraphPaint.setAntiAlias(true);

        mOverlayLinePaint = new Paint();
        mOverlayLinePaint.setStrokeWidth(mOneDpPixelSize);
        mOverlayLinePaint.setAntiAlias(true);

        // Puts the view on a software layer, which is the canvas that drawGraph's clipPath runs
        // on.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * アダプター設定.
     */
    public void setAdapter(Adapter adapter) {
        // Wraps a single adapter, so it is both the axis source and the only series.
        mAdapters = new Adapter[] {adapter};
    }

    /**
     * アダプター設定.
     */
    public void setAdapters(Adapter[] adapters) {
        // The first element becomes the axis and overlay source through getAdapter. Every element
        // is drawn as a series in array order, with later ones on top.
        mAdapters = adapters;
    }

    /**
     * アダプターを返す.
     */
    public Adapter getAdapter() {
        // Precondition: setAdapter or setAdapters must have been called, otherwise mAdapters is
        // null here.
        return mAdapters[0];
    }

    /**
     * サイズ確定時.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 文字サイズ設定
        mTextSize = Math.min(getWidth(), getHeight()) / TEXT_SIZE_RATIO;
        // A 400×300 view gets 300 / 20 = 15-pixel text; the icon size below uses the same formula.
        mAxisTextPaint.setTextSize(mTextSize);

        // アイコンサイズ
        mIconSize = Math.min(getWidth(), getHeight()) / ICON_SIZE_RATIO;

        // 計算
        mAxisValueTextX = getAxisValueText(Dir.X);
        // Labels are fetched here only to measure them; onDraw fetches them again.
        mAxisValueTextY = getAxisValueText(Dir.Y);

        // 横軸の文字の幅
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        float maxTextWidth = 0;
        // Finds the widest Dir.X label, which sets how far the plot is inset from the left.
        for (int n = 0; n < mAxisValueTextX.length; n++) {
            float textWidth = paint.measureText(mAxisValueTextX[n]);
            maxTextWidth = Math.max(maxTextWidth, textWidth);
        }

        // グラフ描画領域計算
        mGraphDrawRect = new Rect();
        // Example: a widest label of 40 and text of 15 give left 55. Top leaves one icon height
        // plus two dp for overlay icons drawn above the plot. Bottom leaves two text heights plus
        // one pixel for the labels under it.
        mGraphDrawRect.left = (int)(maxTextWidth + mTextSize);
        mGraphDrawRect.top = (int)(mIconSize + mOneDpPixelSize * 2);
        mGraphDrawRect.right = getWidth() - (int)mTextSize;
        mGraphDrawRect.bottom = getHeight() - (int)(mTextSize * 2) - 1;
    }

    /**
     * 描画処理.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Labels are reread on every draw so they follow the adapter's current content, while
        // mGraphDrawRect keeps the size from the last layout.
        mAxisValueTextX = getAxisValueText(Dir.X);
        mAxisValueTextY = getAxisValueText(Dir.Y);
        // 横軸の描画
        drawAxis(canvas, Dir.X, getAdapter());

        // 縦軸の描画
        drawAxis(canvas, Dir.Y, getAdapter());

        // 水平線・垂直線
        drawOverlayLine(canvas, getAdapter());

        // グラフの描画
        for (Adapter adapter : mAdapters) {
            // Series are drawn after the grid and overlay lines, so they lie on top; each call
            // also recolours the shared mGraphPaint.
            drawGraph(canvas, adapter);
        }

        // 完了リスナー
        if (mDrawListener != null) {
            // Fires after the whole frame has been issued, then clears the listener so it runs for
            // this one draw only.
            mDrawListener.onDrawed();
            mDrawListener = null;
        }
    }

    /**
     * 軸、軸ラベルの描画.
     */
    private void drawAxis(Canvas canvas, Dir dir, Adapter adapter) {
        // The values preset in the switch below are overwritten per label; only the fixed ends of
        // each grid line carry through (top and bottom for X, left and right for Y).
        String[] texts = null;
        float lineStartX=0f, lineStartY=0f, lineEndX=0f, lineEndY=0f;
        int textLeft=0, textBottom=0;
        switch (dir) {
        case X:
            lineStartY = mGraphDrawRect.top;
            lineEndY = mGraphDrawRect.bottom;
            textLeft = mGraphDrawRect.left - (int)mTextSize;
            textBottom = (int)(mGraphDrawRect.bottom + mTextSize + mOneDpPixelSize);
            texts = mAxisValueTextX;
            break;

        case Y:
            lineStartX = mGraphDrawRect.left;
            lineEndX = mGraphDrawRect.right;
            textLeft = (int)mOneDpPixelSize;
            textBottom = mGraphDrawRect.top;
            texts = mAxisValueTextY;
            break;
        }

        // Label n and axis value n are read with the same index, so the adapter must return
        // matching counts and order from getAxisValueText and getAxisValue.
        for (int n = 0; n < texts.length; n++) {
            int strWidth = (int)mAxisTextPaint.measureText(texts[n]);

            Object value = adapter.getAxisValue(n, dir);
            switch (dir) {
            case X:
                // X: a vertical grid line at the value's x, with its label centred under it, one
                // text height plus one dp below the plot.
                lineStartX = lineEndX = getX(value, adapter);
                textLeft = (int)(lineStartX - (strWidth / 2));
                textBottom = (int)(mGraphDrawRect.bottom + mTextSize + mOneDpPixelSize);
                break;

            case Y:
                // Y: a horizontal grid line at the value's y, with its label at the left edge and
                // its baseline half a text height below the line, roughly centring it.
                lineStartY = lineEndY = getY(value, adapter);
                textLeft = (int)mOneDpPixelSize;
                textBottom = (int)(lineStartY + (mTextSize / 2));
                break;
            }

            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, mAxisLinePaint);
            // Pulls back a label that would reach the right edge. With width 400, a 40-wide label
            // at left 370 ends at 410, so left becomes 400 - 40 - 7.5, truncated to 352, with
            // 15-pixel text.
            if (getWidth() <= textLeft + strWidth) {
                textLeft = (int)(getWidth() - strWidth - mTextSize / 2);
            }
            canvas.drawText(texts[n], textLeft, textBottom, mAxisTextPaint);
        }
    }

    /**
     * グラフの描画.
     */
    private void drawGraph(Canvas canvas, Adapter adapter) {
        // An empty series (count 0) creates no path, so neither the under-colour fill nor any
        // points are drawn.
        int n, count = adapter.getDataCount();

        // A separate paint, so range colours do not alter mGraphPaint.
        Paint paint = new Paint();

        // 設定色
        mGraphPaint.setColor(adapter.getGraphLineColor());

        // 下塗り
        float[] linePointX = new float[count];
        float[] linePointY = new float[count];
        Path path = null;
        for (n = 0; n < count; n++) {
            Data data = adapter.getData(n);
            float xPos = getX(data.x, adapter);
            float yPos = getY(data.y, adapter);

            // The path starts on the plot's bottom edge below the first point and runs through
            // each point. After the loop it drops back to the bottom under the last point,
            // outlining the area under the line.
            if (path == null) {
                path = new Path();
                path.moveTo(xPos, mGraphDrawRect.bottom);
            }
            path.lineTo(xPos, yPos);

            // 各点位置
            linePointX[n] = xPos;
            linePointY[n] = yPos;
        }
        if (path != null) {
            path.lineTo(linePointX[count-1], mGraphDrawRect.bottom);
            int id = canvas.save();
            // Clipping to that outline means the full-height rectangles drawn next show only
            // between the line and the bottom edge.
            canvas.clipPath(path);

            // 背景色表示
            int underColorRangeCount = adapter.getUnderColorRangeCount();
            for (int i = 0; i < underColorRangeCount; i++) {
                UnderColorRange r = adapter.getUnderColorRange(i);
                // Range ends use the same x mapping as the data. For example, ratios 0.2 to 0.4 on
                // a plot starting at 50 and 300 wide span x 110 to 170.
                float xPosStart = getX(r.startX, adapter);
                float xPosEnd = getX(r.endX, adapter);
                paint.setColor(r.color);
                canvas.drawRect(xPosStart, 0, xPosEnd, getHeight(), paint);
            }
            // Removes the clip before the points and segments are drawn, so they are not cut off
            // at the outline.
            canvas.restoreToCount(id);
        }

        // グラフの描画
        for (n = 0; n < count; n++) {
            // Each point is a dot with radius twice the stroke width (5 pixels at 2.5), followed
            // by a segment back to the previous point.
            float linePointCurX = linePointX[n];
            float linePointCurY = linePointY[n];

            // 点の描画
            canvas.drawCircle(linePointCurX, linePointCurY, mGraphPaint.getStrokeWidth() * 2, mGraphPaint);

            // 線の描画
            if (n > 0) {
                int prevN = n - 1;
                canvas.drawLine(linePointX[prevN], linePointY[prevN], linePointCurX, linePointCurY, mGraphPaint);
            }
        }
    }

    /**
     * 水平線・垂直線の描画.
     */
    private void drawOverlayLine(Canvas canvas, Adapter adapter) {
        // Only the first adapter's overlay lines are drawn, using that adapter's value mapping.
        int count = adapter.getOverlayLineCount();
        for (int n = 0; n < count; n++) {
            OverlayLine overlayLine = adapter.getOverlayLine(n);

            // 色の設定
            mOverlayLinePaint.setColor(overlayLine.color);

            float startX=0f, startY=0f, stopX=0f, stopY=0f;
            Rect rect = null;
            switch (overlayLine.dir) {
            // Dir.X: a horizontal line across the plot at the value's y. Its icon sits just right
            // of the line's end, centred vertically on it.
            case X:
                startX = mGraphDrawRect.left;
                stopX = mGraphDrawRect.right;
                startY = stopY = getY(overlayLine.value, adapter);
                if (overlayLine.icon != null) {
                    rect = new Rect();
                    rect.left = (int)(stopX + mOneDpPixelSize);
                    rect.top = (int)(startY - mIconSize / 2);
                }
                break;

            // Dir.Y: a vertical line over the full plot height at the value's x. Its icon sits
            // centred above the top edge, in the margin onLayout reserved.
            case Y:
                startY = mGraphDrawRect.top;
                stopY = mGraphDrawRect.bottom;
                startX = stopX = getX(overlayLine.value, adapter);
                if (overlayLine.icon != null) {
                    rect = new Rect();
                    rect.left = (int)(startX - mIconSize / 2);
                    rect.top = (int)(startY - mIconSize - mOneDpPixelSize);
                }
                break;
            }
            canvas.drawLine(startX, startY, stopX, stopY, mOverlayLinePaint);
            if (rect != null) {
                // Icons are square, mIconSize on each side.
                rect.right = (int)(rect.left + mIconSize);
                rect.bottom = (int)(rect.top + mIconSize);
                // The Drawable may be shared, so its own bounds are saved and put back after
                // drawing it at this spot.
                Rect backupRect = overlayLine.icon.copyBounds();
                overlayLine.icon.setBounds(rect);
                overlayLine.icon.draw(canvas);
                overlayLine.icon.setBounds(backupRect);
            }
        }
    }

    /**
     * 数値軸テキスト取得.
     */
    private String[] getAxisValueText(Dir dir) {
        Adapter adapter = getAdapter();

        // With no first adapter, the axes get no labels instead of failing.
        if (adapter == null) {
            return new String[0];
        }
        int count = getAdapter().getAxisCount(dir);
        String[] texts = new String[count];
        for (int n = 0; n < count; n++) {
            texts[n] = getAdapter().getAxisValueText(n, dir);
        }

        return texts;
    }

    /**
     * X座標取得.
     */
    private float getX(Object value, Adapter adapter) {
        // Ratio 0 maps to the plot's left edge and 1 to its right: left 50, width 300 and ratio
        // 0.5 give 200. Ratios outside 0 to 1 land outside the plot.
        return mGraphDrawRect.left + (mGraphDrawRect.width() * adapter.getValueRatio(value, Dir.X));
    }

    /**
     * Y座標取得.
     */
    private float getY(Object value, Adapter adapter) {
        // Inverted because canvas y grows downward: ratio 0 is the bottom edge and 1 the top.
        // Bottom 250, height 200 and ratio 0.25 give 200.
        return mGraphDrawRect.bottom - (mGraphDrawRect.height() * adapter.getValueRatio(value, Dir.Y));
    }

    /**
     * グラフ用アダプタ.
     */
    public interface Adapter {
        /**
         * getDataCount and getData give the series points, and getAxisCount, getAxisValueText and
         * getAxisValue describe the grid lines per axis. getValueRatio turns any x or y value into
         * a fraction of the plot width or height.
         */
        int getDataCount();
        Data getData(int n);
        int getAxisCount(Dir dir);
        String getAxisValueText(int n, Dir dir);
        String getValueText(Object x, Dir dir);
        Object getAxisValue(int n, Dir dir);
        float getValueRatio(Object value, Dir dir);
        int getGraphLineColor();
        int getOverlayLineCount();
        OverlayLine getOverlayLine(int n);
        int getUnderColorRangeCount();
        UnderColorRange getUnderColorRange(int n);
    }

    /**
     * データ構造.
     */
    public static class Data {
        /**
         * x and y are opaque to the view; only the adapter's getValueRatio interprets them.
         */
        public Object x, y;
    }

    /**
     * オーバーライン描画構造レコード用.
     */
    public static class OverlayLine {
        /**
         * dir picks the orientation as described for Dir, and value is mapped on the other axis.
         */
        public Dir dir;
        public Object value;
        public int color;
        /**
         * Optional; null draws the line only.
         */
        public Drawable icon;
    }


    /**
     * 背景色描画領域.
     */
    public static class UnderColorRange {
        /**
         * Both ends are mapped with Dir.X, and the band is painted only under the series line.
         */
        public Object startX, endX;
        public int color;
    }

    /**
     * 描画完了リスナー.
     */
    public interface DrawLisner {
        void onDrawed();
    }
}
