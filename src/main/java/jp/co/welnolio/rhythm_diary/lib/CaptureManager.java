/*
 * Builds a JPEG from two on-screen views and saves it to shared storage. The constructor picks the
 * output subfolder and footer ratios from the graph type. getCaptureData stacks the upper view's
 * drawing cache over the lower view's, fills with white and draws a pink border. saveBitmap then
 * writes the result. Below Android 10 it writes a file with a time-stamped, numbered name under
 * external storage and registers it in MediaStore. From Android 10 on it inserts a pending
 * MediaStore entry under Pictures and streams the JPEG into it. The dir and filePath fields carry
 * state between these calls.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CaptureManager {


    /**
     * Graph type codes for the constructor. Any other value leaves dir as "" and
     * ratio_footer_width at 0.
     */
    public static final int TYPE_TAION_GRAPH = 1;
    public static final int TYPE_TAIJYU_GRAPH = 2;
    public static final int TYPE_TAISHIBO_GRAPH = 3;

    public static final float TAION_FOOTER_RATIO = 1f;
    public static final float TAIJYU_FOOTER_RATIO = 0.95f;
    public static final float TAISHIBO_FOOTER_RATIO = 0.95f;
    /**
     * Used as the footer margin ratio for the weight and body-fat types. The temperature type
     * keeps the default of 1.0.
     */
    public static final float GRAPH_DIFF = 0.85f;

    // 出力先ディレクトリ
    public String dir = "";

    // 保存先file path
    public String filePath = "";

    /**
     * Supplies the ContentResolver for both save paths, so it must be non-null before saveBitmap
     * is called.
     */
    Context context;

    /** フッターリンへの比率 **/
    float ratio_footer_width ;

    float ratio_footer_margin = 1.0f;

    /** フッターの字の大きさの比率 **/
    float _note_width = 0.6f;
    float _logo_width = 0.27f;
    float _x1 = 0.065f;
    float _x2 = 0.033f;
    float _x2_adj = 0.61f;
    float _y1 = 0.00f;
    float _y2 = 0.03f;


    /**
     * コンストラクタ
     * @param type
     * @param context
     */
    public CaptureManager(int type, Context context){
        this.context = context;
        switch( type){
            case TYPE_TAION_GRAPH:
                dir="bbt";
                ratio_footer_width = TAION_FOOTER_RATIO;
                break;
            // Weight and body fat share the "w" folder. Below Android 10 they also share the "w_"
            // file prefix, so two captures in the same minute are told apart only by the counter
            // that setFilePath appends.
            case TYPE_TAIJYU_GRAPH:
                dir="w";
                ratio_footer_width = TAIJYU_FOOTER_RATIO;
                ratio_footer_margin = GRAPH_DIFF;
                break;
            case TYPE_TAISHIBO_GRAPH:
                dir="w";
                ratio_footer_width = TAISHIBO_FOOTER_RATIO;
                ratio_footer_margin = GRAPH_DIFF;
                break;
        }
    }

    /**
     * キャプチャーデーター 取得してbitmapに描画
     * @param webchart
     * @param chart_html
     * @return
     */
    public Boolean getCapture(View webchart, View chart_html) {
        // Returns saveBitmap's result, where true means the save path reached its end without an
        // exception.
        Bitmap bm = getCaptureData(webchart, chart_html);
        return saveBitmap( bm );
    }


    public Bitmap getCaptureData(View webchart, View chart_html) {


        ///////////////////////////////
        // 上側のviewから画像取得（基底画面のキャプチャから取得）
        webchart.setDrawingCacheEnabled(false);
        // Turning the cache off destroys any earlier cached bitmap, so turning it back on makes
        // getDrawingCache render the view as it is now.
        webchart.setDrawingCacheEnabled(true);
        Bitmap _capture_shot = webchart.getDrawingCache();

        // 上記のbitmapに下記の表を追加
        chart_html.setDrawingCacheEnabled(false);
        chart_html.setDrawingCacheEnabled(true);
        Bitmap _footer = chart_html.getDrawingCache();

        // getDrawingCache gives null when the view has zero width or height or is too large to
        // cache. In that case no image is built.
        if( _footer == null || _capture_shot == null) {
            Log.e("getCapture()", "Bitmapがnull");
            return null;
        }

        ///////////////////////////////
        // create 画像
        int width =0, height = 0;
        // The output width comes from the upper view only. A wider footer is cut at the right
        // edge, and a narrower one leaves white to its right. Example: an upper view of 1080x900
        // and a footer of 1080x400 give a 1080x1300 bitmap.
        width   = _capture_shot.getWidth(); // 上段サイズ（横）
        height  = _capture_shot.getHeight(); // 上段サイズ（縦）

        Bitmap base = null;

        // A zero-height footer is neither drawn nor added, so the output is exactly the upper
        // view's size.
        if( _footer.getHeight() > 0 ) {
            // 下側の表がある場合 = 大きい画像つくる
            base = _footer;
            height += _footer.getHeight(); // offset
        }


        Bitmap capture_shot = Bitmap.createBitmap( width, height , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(capture_shot);
        // The white fill covers any transparent pixels and uncovered areas, so they come out white
        // in the JPEG.
        canvas.drawColor(Color.WHITE);

        // User画像合成= 背景
        canvas.drawBitmap(_capture_shot, 0, 0, null);

        int offsetY = 0;
        // The footer starts directly under the upper capture, with no gap.
        offsetY = _capture_shot.getHeight();


        // 下段の表
        if( base != null){ canvas.drawBitmap(base, 0, offsetY, null); }


        // 外枠
        Paint framePaint = new Paint();
        // Each side is drawn centred on the bitmap's edge, so about half of the 2-pixel stroke
        // falls outside the bitmap and is clipped.
        framePaint.setColor( Color.argb(255, 255, 105, 180));
        framePaint.setStrokeWidth(2.0f);

        // 左辺
        canvas.drawLine(0, 0, 0, capture_shot.getHeight(), framePaint);

        // 右辺
        canvas.drawLine(capture_shot.getWidth(), 0, capture_shot.getWidth(), capture_shot.getHeight(), framePaint);

        // 上辺
        canvas.drawLine(0, 0, capture_shot.getWidth(), 0, framePaint);

        // 下辺
        canvas.drawLine(0, capture_shot.getHeight(), capture_shot.getWidth(), capture_shot.getHeight(), framePaint);
        return capture_shot;
    }


    public boolean saveBitmap(Bitmap capture_shot)  {
        ///////////////////////////////
        // 保存
        String save_path;
        // Below API 29 the app writes straight to a file path. From API 29 it goes through
        // MediaStore with a relative path.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // 保存先のディレクトリ
            String saveDir = Environment.getExternalStorageDirectory().getPath() + "/rhythmnote/" + dir;

            // フォルダ作成
            File file = new File(saveDir);
            // If the folder is missing and mkdirs fails, nothing is written and false is returned.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("getCapture()", "error");
                    return false;
                }
            }

            //保存
            FileOutputStream fos = null;
            try {
                // setFilePath also stores the chosen path in the filePath field.
                save_path = setFilePath(saveDir);

                fos = new FileOutputStream(save_path);
                capture_shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();

            } catch (Exception e) {
                Log.e("getCapture()", "e" + e);
                e.printStackTrace();
                return false;
            } finally {
                // Closing again in finally has no effect once the stream is already closed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("getCapture()", "e" + e);
                        return false;
                    }
                }
            }

            // MediaScanner tweak
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            capture_shot.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            int len = baos.toByteArray().length;
            setContentResolver(save_path, len);

        }else{
            // From API 29 the file name has no type prefix. The type folder goes into
            // RELATIVE_PATH instead.
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            // The name has minute precision and follows the pattern yyyy-MM-dd_HHmm.jpg.
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmm");
            Calendar calendar = Calendar.getInstance();
            String fileName = DateFormat.format(calendar.getTime()) + ".jpg";

            String ext = "jpg";
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            OutputStream os = null;
            // If no MIME type is found for "jpg", the whole MediaStore block is skipped and
            // execution falls through to return true.
            if (mimeType != null) {

                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/rhythmnote/" + dir + "/");
                // IS_PENDING 1 keeps the entry hidden from other apps while its bytes are written.
                // It is cleared to 0 only after compress succeeds.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                Uri collection = MediaStore.Images.Media
                        .getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri item = resolver.insert(collection, values);

                try {
                    os = resolver.openOutputStream(item);
                    // A false result from compress is turned into an exception so the catch block
                    // removes the half-written entry.
                    if (!capture_shot.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                        throw new IOException("compress failed");
                    }
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(item, values, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (item != null) {
                        // Deleting the pending row leaves no empty gallery entry behind after a
                        // failed write.
                        resolver.delete(item, null, null);
                    }
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // filepathの取得
                Cursor cursor = context.getContentResolver().query( item, new String[]{MediaStore.Images.Media.DATA}, null,  null, null );
                // The row's DATA column fills filePath with a file-system path. If the query
                // returns no cursor or no row, filePath keeps its previous value.
                if( cursor != null ) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
        }

        // キャプチャ作成終了
        return true;
    }

    /**
     * サブフォルダ＞ファイル名までを含むファイルパスを設定する
     *
     * @param saveDir セーブディレクトリ
     * @return ファイルの絶対パス
     */
    private String setFilePath(final String saveDir) {
        // The result has the form saveDir/dir_yyyy-MM-dd_HHmm.jpg. If that file exists, _1, _2 and
        // so on are appended until a free name is found. Example: with bbt_…_HHmm.jpg and
        // bbt_…_HHmm_1.jpg present, the result is bbt_…_HHmm_2.jpg. The chosen path is also stored
        // in filePath.
        String tmpPath;
        SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmm");
        Calendar calendar = Calendar.getInstance();
        // The time is read once, so every numbered candidate shares the same timestamp even if the
        // minute changes while the loop runs.
        Date date = calendar.getTime();
        StringBuilder builder = new StringBuilder();
        builder.append(saveDir).append("/").append(dir).append("_").append(DateFormat.format(date))
                .append(".jpg");
        tmpPath = builder.toString();
        File file = new File(tmpPath);
        int count = 0;
        while (file.exists()) {
            // 連番の付加
            count++;
            builder = new StringBuilder();
            builder.append(saveDir).append("/").append(dir).append("_").append(DateFormat.format(date))
                    .append("_").append(String.valueOf(count)).append(".jpg");
            tmpPath = builder.toString();
            file = new File(tmpPath);
        }

        filePath = tmpPath;
        return tmpPath;
    }

    /**
     * Contentの追加を行う。
     *
     * フォルダを作成しただけではMediaScannerにより読み込まれない場合があるため、
     * ギャラリーなどから確実に参照できるようにContentに登録します。
     *
     * @param saveFilePath path where image is saved
     * @param length       画像サイズ
     */
    private void setContentResolver(final String saveFilePath, final int length) {

        // Content resolver
        final ContentResolver resolver = context.getContentResolver();
        // Registers a file that is already written by putting its path in DATA and the JPEG byte
        // count measured by saveBitmap in SIZE. MIME type and orientation are fixed.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, "");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.MediaColumns.DATA, saveFilePath);
        values.put(MediaStore.MediaColumns.SIZE, length);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
