package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: news/menu pages, any URL with "open in browser", the RhythmID account pages. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ServerTests {
    @Test
    public void newsEventLoadsMenuPageWithHeadersAndPartnerLinkOpensPartnerShare() throws Exception {
        BaseActivity.sIsMonthlyAmount = false;
        NewsEventActivity news = Robolectric.buildActivity(NewsEventActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rhythm://menu/self_check")).setPackage(app.getPackageName()))
                .setup().get();
        WebView web = (WebView) ((ViewGroup) news.findViewById(R.id.webviewroot)).getChildAt(0);
        assertEquals("https://sp.kirei-r.jp/diary_kirei/diagnosis/", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("0", headers.get("AD_PURCHASED"));
        assertTrue(headers.containsKey("ADID"));

        // a subscriber's partner link signs in to partner share and opens it
        BaseActivity.sIsMonthlyAmount = true;
        try {
            NewsEventActivity partner = Robolectric.buildActivity(NewsEventActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("rhythm://menu/partner"))).setup().get();
            StoreWait.until("partner share", () -> {
                Intent next = shadowOf(partner).peekNextStartedActivity();
                return next != null && PartnerShareActivity.class.getName().equals(next.getComponent().getClassName());
            });
        } finally {
            BaseActivity.sIsMonthlyAmount = false;
        }
    }

    /** A link's url opens in the news screen when it is a web page; a file address is not loaded. */
    @Test
    public void aLinksUrlOpensInTheNewsScreenOnlyWhenItIsAWebPage() {
        for (String url : new String[]{"https://example.org/campaign/", "file:///data/data/" + app.getPackageName() + "/files/policy.html"}) {
            NewsEventActivity news = Robolectric.buildActivity(NewsEventActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("rhythm://menu?url=" + Uri.encode(url)))).setup().get();
            WebView web = (WebView) ((ViewGroup) news.findViewById(R.id.webviewroot)).getChildAt(0);
            assertEquals(url.startsWith("https:"), url.equals(shadowOf(web).getLastLoadedUrl()));
        }
    }

    @Test
    public void webViewOpensUrlAndItsMenuOpensTheBrowser() {
        String url = "http://localhost:18080/page/appli/faq.html";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(app.getPackageName(), WebViewActivity.class.getName());
        intent.putExtra(WebViewActivity.EXTRAS_KEY_FORCE_LOAD_URL, url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webviewroot);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        activity.openSelfActionBarMenu();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        ViewGroup items = menu.getContentView().findViewById(R.id.selfmenu_actionbar_layout);
        items.getChildAt(0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertFalse(menu.isShowing());
    }

    @Test
    public void accountPageStoresTokenThroughJsAndHandlesItsSchemes() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(app.getPackageName(), WebViewIDActivity.class.getName());
        intent.putExtra(WebViewIDActivity.EXTRAS_KEY_FORCE_LOAD_URL, "https://notes.example/web/login");
        WebViewIDActivity activity = Robolectric.buildActivity(WebViewIDActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webviewroot);
        assertEquals("https://notes.example/web/login", shadowOf(web).getLastLoadedUrl());
        assertFalse(BaseActivity.isLogin(app));

        // the page's script signs in: RhythmJs.setToken(uuid, token, limit)
        Object js = shadowOf(web).getJavascriptInterface(activity.JS_INTERFACE);
        Method setToken = js.getClass().getMethod("setToken", String.class, String.class, String.class);
        setToken.setAccessible(true);
        setToken.invoke(js, "user-1", "token-1", "2099-01-01 00:00:00");
        assertTrue(BaseActivity.isLogin(app));
        assertTrue(BaseActivity.isValidRegistToken(app));
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("regist_token", null));

        // internal: opens the URL in the app's WebViewActivity, show-terms the cached terms page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://open?http://localhost:18080/x"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:18080/x", next.getStringExtra(WebViewActivity.EXTRAS_KEY_FORCE_LOAD_URL));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "show-terms://open"));
        assertEquals(MenuCachedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
