/*
 * Shows a web page, whose URL comes from the EXTRA_AGREEMENT_URL extra, in a title-less
 * dialog-styled screen with JavaScript enabled. The header and back button take their colours and
 * images from DesignParam, and the header title is set to the agreement string. Both the header's
 * previous button and the back button close the screen.
 */
package jp.torlalor.sp.diary_free;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;

public class AgreementActivity extends AnalyticsTrackerActivity {

    /** 初期表示するURL */
    public static final String EXTRA_AGREEMENT_URL = "agreement_url";

    protected void onCreate(android.os.Bundle savedInstanceState) {
        addAddress(getString(R.string.page_GraphCaptureSaveActivity));
        super.onCreate(savedInstanceState);

        // setTheme and requestWindowFeature come before setContentView; the platform rejects
        // window features requested after content has been set.
        setTheme(R.style.Theme_CustomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_webview);

        WebView wv = (WebView) findViewById(R.id.webview);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        // Callers must start this screen with the URL extra, because getExtras() returns null when
        // no extras exist and this line then throws.
        wv.loadUrl(getIntent().getExtras().getString(EXTRA_AGREEMENT_URL));
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        ImageButton h_prev = (ImageButton) findViewById(R.id.btn_prev);
        ImageButton h_next = (ImageButton) findViewById(R.id.btn_next);
        TextView h_title_main = (TextView) findViewById(R.id.str_title_main);
        TextView h_title_sub = (TextView) findViewById(R.id.str_title_sub);
        Button back = (Button) findViewById(R.id.button_back);
        // スキン対応
        DesignParam dp = DesignParam.getInstance(this);
        findViewById(R.id.header).setBackgroundColor(dp.loadActionbarColor());
        h_title_main.setTextColor(dp.loadActionbarTextColor());
        h_title_sub.setTextColor(dp.loadActionbarTextColor());
        h_prev.setImageDrawable(dp.loadHeaderPrevImage());
        h_next.setImageDrawable(dp.loadHeaderNextImage());
        setBackgroundDrawable(back, dp.loadPopupButton());
        back.setTextColor(dp.loadButtonTextColor());
        h_prev.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener bl = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(bl);
        h_title_main.setText(R.string.com_agreement);
        // Only the main title and the previous button are used. The subtitle is removed from the
        // layout, the next button is hidden but keeps its space, and the back-button area is
        // shown.
        h_title_sub.setVisibility(View.GONE);
        h_next.setVisibility(View.INVISIBLE);
        ll.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    
}
