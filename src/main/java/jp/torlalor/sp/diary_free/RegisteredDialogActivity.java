/*
 * Shows a small dialog-styled screen confirming that an entry was registered, choosing its message
 * text and ad location id by an int type passed in the launching intent. The SCREEN_TYPE_* values
 * double as indexes into the parallel resource arrays, so each array must keep the same order and
 * length as the constants. The OK button's listener finishes the activity, which closes the
 * dialog.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.viewDeco.AdAdgView;

public class RegisteredDialogActivity extends AnalyticsTrackerActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass one of the SCREEN_TYPE_* values.
     */
    public static final String SCREEN_TYPE = "type";

    public static final int SCREEN_TYPE_MEMO = 0;                // メモ
    public static final int SCREEN_TYPE_YOTEI = 1;               // 予定
    public static final int SCREEN_TYPE_SEIRI_START = 2;       // 生理開始日
    public static final int SCREEN_TYPE_SEIRI_END = 3;         //生理終了日
    public static final int SCREEN_TYPE_TAION = 4;               // 体温
    public static final int SCREEN_TYPE_TAIJYU = 5;              // 体重
    public static final int SCREEN_TYPE_TAISHIBO = 6;                // 体脂肪
    /**
     * Parallel to MESSAGE and ADG_ID: position n holds the resource for screen type n, so
     * SCREEN_TYPE_SEIRI_START (2) reads entry 2 of each array.
     */
    public static final int TITLE[] = {
            R.string.registered_dialog_memo_title,
            R.string.registered_dialog_yotei_title,
            R.string.registered_dialog_seiri_start_title,
            R.string.registered_dialog_seiri_end_title,
            R.string.registered_dialog_taion_title,
            R.string.registered_dialog_taijyu_title,
            R.string.registered_dialog_taishibo_title,
    };
    public static final int MESSAGE[] = {
            R.string.registered_dialog_memo_message,
            R.string.registered_dialog_yotei_message,
            R.string.registered_dialog_seiri_start_message,
            R.string.registered_dialog_seiri_end_message,
            R.string.registered_dialog_taion_message,
            R.string.registered_dialog_taijyu_message,
            R.string.registered_dialog_taishibo_message,
    };
    public static final int ADG_ID[] = {
            R.string.adg_id_memo,
            R.string.adg_id_yotei,
            R.string.adg_id_seiri_start,
            R.string.adg_id_seiri_end,
            R.string.adg_id_taion,
            R.string.adg_id_taijyu,
            R.string.adg_id_taishibo,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // インテントからタイプ取得
        int screen_type = getIntent().getIntExtra(SCREEN_TYPE, 0);

        // The theme and the no-title feature are set before setContentView, because Android
        // requires window features to be requested before content is added and throws otherwise.
        setTheme(R.style.Theme_CustomDialog);

        // タイトルバーなし
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // View の設定
        setContentView(R.layout.dialog_registered);

        //登録完了メッセージ変更
        TextView registered_title = (TextView)findViewById(R.id.registered_title);
        // A missing extra defaults to 0, the memo text; a value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException here.
        registered_title.setText(MESSAGE[screen_type]);

        //アドアグ広告ID設定
        AdAdgView adAdgView = (AdAdgView) findViewById(R.id.registered_adg_id);
        // ADG_ID holds string resource ids, so the id is resolved to its text with getString
        // before it is handed to the ad view.
        adAdgView.setLocationId(getString(ADG_ID[screen_type]));


        // OKボタン
        final Button button0 = (Button) findViewById(R.id.button_ok);
        button0.setOnClickListener(new OkButtonListener());

    }

    @Override
    public void onClick(View v) {
    }

    // OKボタン
    class OkButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishing is the only action, which returns to whichever screen opened the dialog.
            RegisteredDialogActivity.this.finish();
        }
    }


}
