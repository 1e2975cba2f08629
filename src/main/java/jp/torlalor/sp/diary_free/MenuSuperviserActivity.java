/*
 * Shows a server-hosted supervisor page in a WebView inside the shared base-activity layout.
 * onCreate registers the page name, sets the layout id before calling super, builds a URL from the
 * base URL, app language, version and package name, and loads it with an ADID header. onDestroy
 * releases the WebView.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.WebViewCallBack;

/**
 * スーパバイザーについての画面です。
 */
public class MenuSuperviserActivity extends BaseActivity {

    WebView menuWebView;

    public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
    public static final int PREF_DEFAULT_LOCALIZE_SELECT_JP = 0;
    public final static int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;
    public final static String PREFERENCE = "settings";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MenuSuperviserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_MenuSuperviserActivity));

        // Must be set before super.onCreate, because the findViewById calls below need this
        // layout's webview and progress bar.
        inflateLayoutId = R.layout.menu_webview;
        super.onCreate(savedInstanceState);

        Map<String, String> extra = new HashMap<String, String>();
        // Sent as an extra HTTP header. It falls back to an empty string so the header map never
        // holds null.
        extra.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");
        menuWebView = (WebView)findViewById(R.id.webview);

        ProgressBar progressbar = (ProgressBar)findViewById(R.id.web_progress_bar);
        // Passing true also drops cached disk files, so the page is fetched from the server on
        // each open.
        menuWebView.clearCache(true);
        menuWebView.getSettings().setJavaScriptEnabled(true);
        menuWebView.setWebViewClient(new WebViewCallBack(progressbar));
        // The app language appears twice: as the page's file extension and as the lang query
        // value.
        String str = getBaseUrl() + "page/appli/supervisor/index." + getAppLanguage()+"?ver="+getVersion() + "&lang=" + getAppLanguage()+"&pkg="+getPackageName();
        menuWebView.loadUrl(str, extra);
        menuWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setActionBarTitle(getString(R.string.menu_superviser_title), null);
    }

    @Override
    protected void onDestroy() {
        if (menuWebView != null) {
            // The null check covers an onCreate that stopped before the WebView was assigned.
            // Without destroy, the WebView keeps its resources after the screen closes.
            menuWebView.destroy();
        }
        super.onDestroy();
    }
}
