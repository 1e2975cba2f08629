/*
 * Loads the URL passed in EXTRAS_KEY_FORCE_LOAD_URL into a JavaScript-enabled WebView, sending an
 * ADID header plus headers added when Config reports the matching user states. Page script can
 * call Android.setIframeLinkList to store URL prefixes, and shouldInterceptRequest then opens any
 * matching request through an ACTION_VIEW intent. Finished pages with a title set the action bar
 * title. A configuration change reloads the stored URL with "&rf=" plus one digit stripped. Back
 * walks the WebView history until the current URL ends in "_/", where it finishes instead.
 */
package jp.torlalor.sp.diary_free;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;
import jp.co.welnolio.rhythm_diary.lib.SelfActionBarMenu;
import jp.co.welnolio.rhythm_diary.lib.SelfMenu;

/**
 * WebViewによる任意のURL表示アクティビティ
 *
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Prefixes supplied by page script via JSHandler; null until the page calls it, and replaced
     * whole on each call.
     */
    private String[] mIframeLinkList;
    /**
     * Last URL that onReceivedError reported as failing.
     */
    private String mReloadUrl;

    /** WebViewクライアント */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return processUrl(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Each prefix that matches starts its own activity, and the request still returns null
            // below, so the WebView loads it as well.
            if (mIframeLinkList != null && mIframeLinkList.length > 0) {
                for (String item : mIframeLinkList) {
                    if (url.startsWith(item)) {
                        // 予め指定された配列に存在するURLの場合は、Intentで遷移させる
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Returning null leaves the request to the WebView's normal loading.
            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A null or empty title keeps the previous one, which starts as the empty title set in
            // onCreate.
            if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                setActionBarTitle(view.getTitle(), null);
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mReloadUrl = failingUrl;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.web_view_activity;
        super.onCreate(savedInstanceState);
        setActionBarTitle("", null);

        Map<String, String> headers = new HashMap<String, String>();
        // An empty string is sent when no advertising ID is available.
        headers.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");

        if (Config.getInstance().isBenefitStationUser()) {
            headers.put("x-param-sid", Config.getInstance().getBenefitStationParamSid());
        }

        if (Config.getInstance().isDirServiceEnabled()) {
            headers.put("x-hearbit-sub", Config.getInstance().getDirServiceUserId());
        }

        mWebView = (WebView) findViewById(R.id.webviewroot);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes JSHandler to page script as `Android`; only its @JavascriptInterface method is
        // callable from JavaScript.
        mWebView.addJavascriptInterface(new JSHandler(), "Android");
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 広告バナーを除去
        if (PayIcon.isNeedClearAd()) {
            // The banner's parent is removed from global_template as a whole, taking the banner
            // with it.
            ViewGroup parent = (ViewGroup) findViewById(R.id.global_template);
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.banner).getParent();
            parent.removeView(viewGroup);
        }

        // Kept in a field so onConfigurationChanged can reload the same URL.
        mForceLoadUrl = getIntent().getStringExtra(EXTRAS_KEY_FORCE_LOAD_URL);
        mWebView.loadUrl(mForceLoadUrl, headers);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // WebView's onResume is looked up by reflection; any failure is printed and otherwise
            // ignored, and onPause below follows the same pattern.
            Method m = WebView.class.getMethod("onResume");
            m.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Method m = WebView.class.getMethod("onPause");
            m.invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Removes every "&rf=" followed by exactly one digit: "p?a=1&rf=3&b=2" becomes
        // "p?a=1&b=2", but "&rf=12" leaves "2" behind.
        mForceLoadUrl = mForceLoadUrl.replaceAll("&rf=[0-9]", "");

        // The headers are rebuilt the same way as in onCreate, so the reload sends the current
        // Config state.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");

        if (Config.getInstance().isBenefitStationUser()) {
            headers.put("x-param-sid", Config.getInstance().getBenefitStationParamSid());
        }

        if (Config.getInstance().isDirServiceEnabled()) {
            headers.put("x-hearbit-sub", Config.getInstance().getDirServiceUserId());
        }
        mWebView.loadUrl(mForceLoadUrl, headers);
    }

    @Override
    public void onBackPressed() {
        // A URL ending in "_/" counts as the top page, so back finishes the activity there even if
        // history remains.
        if (mWebView.canGoBack() && !mWebView.getUrl().endsWith("_/")) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void openSelfActionBarMenu() {
        // Created on first use and reused on later opens.
        if (mSelfActionBarMenu == null) {
            mSelfActionBarMenu = new SelfActionBarMenu(this,
                    R.menu.menu_actionbar_self_webview);
        }
        mSelfActionBarMenu.open();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_in_browser:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Opens whatever page is showing now, not the URL the activity was started
                    // with.
                    intent.setData(Uri.parse(mWebView.getUrl()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Every item, including open_in_browser, still goes on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /** WebViewにて表示しているURLが保持するiframeの遷移先URLを取得してハンドリングするためのJSHandler
     *  iframe内におけるリンクURLの一覧を取得して、mIframeLinkListに格納する
     */
    private class JSHandler {
        @JavascriptInterface
        public void setIframeLinkList(String[] linkList) {
            // Replaces the prefix list that shouldInterceptRequest checks.
            mIframeLinkList = linkList;
        }
    }

    private SelfMenu mSelfActionBarMenu = null;
    public static final String EXTRAS_KEY_FORCE_LOAD_URL = "extras_key_force_load_url";
    private WebView mWebView;
    private String mForceLoadUrl;
}
