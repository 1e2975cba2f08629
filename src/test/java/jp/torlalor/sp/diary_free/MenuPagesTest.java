/*
 * Drives the app's menu screens under Robolectric and checks what each one loads or starts. It
 * covers the about screen's version label and the three screens its buttons open. It covers the
 * terms pages, which are cached in app-private files and refreshed once the server page finishes
 * loading. It also covers the FAQ, supervisor and inquiry web views, and the column and Q&A
 * entries of the calendar's global menu. Started activities are read back from the shadow
 * activity's queue, and web view loads from the shadow web view. The tests share only the
 * inherited application context and its files and preferences.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu pages: about, terms and policy cached from the assets, FAQ, supervisor, inquiry. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest extends ServerTests {
    /**
     * Reads a whole file from the app's private files directory as UTF-8. A missing file surfaces
     * as an exception, and try-with-resources closes the stream even when reading fails.
     */
    private String cached(String name) throws Exception {
        try (FileInputStream in = app.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTermsPolicyAndInquiry() {
        // setup() runs the activity through create, start and resume, so the version label and
        // click listeners are in place before they are read.
        MenuAboutActivity about = Robolectric.buildActivity(MenuAboutActivity.class, MenuAboutActivity.createIntent(app)).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.btn_agreement).performClick();
        // getNextStartedActivity pops the oldest started intent, so each click is checked against
        // its own intent, in the order the clicks happen.
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(MenuCachedActivity.class.getName(), terms.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison rather than match a type
        // constant.
        assertEquals(MenuCachedActivity.TYPE_AGREEMENT, terms.getIntExtra(MenuCachedActivity.TYPE_NAME, -1));
        about.findViewById(R.id.btn_policy).performClick();
        assertEquals(MenuCachedActivity.TYPE_POLICY, shadowOf(about).getNextStartedActivity().getIntExtra(MenuCachedActivity.TYPE_NAME, -1));
        about.findViewById(R.id.btn_inquiry).performClick();
        assertEquals(MenuInquiryActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsComeFromTheAssetsInTheUsersLanguageAndTheCacheIsRefreshedFromTheServer() throws Exception {
        // commit writes synchronously, so the language choice is stored before the terms screen
        // reads it at creation.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("localize_setting", false).putInt("localize_selected_lang", 3).commit(); // English
        MenuCachedActivity terms = Robolectric.buildActivity(MenuCachedActivity.class,
                MenuCachedActivity.createIntent(app, MenuCachedActivity.TYPE_AGREEMENT, true)).setup().get();
        // The cached file is checked right after setup, before any page load is reported finished,
        // so this content comes from the bundled asset.
        assertTrue(cached("agreement.html").contains("<h1>Terms of use</h1>"));
        WebView web = terms.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is the assertion message, so a failure prints what was actually loaded; the
        // trailing "?" means a query string follows the language-specific page name.
        assertTrue(url, url.startsWith(ServerTests.BASE + "page/appli/terms/free.en?"));
        // once the page has loaded, the cache takes the server's page
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Reading the file can fail before it exists or while it is being rewritten, so any
        // exception makes the condition false rather than ending the test.
        waitFor(() -> {
            try {
                return cached("agreement.html").contains("conditions of use of the app. Please read");
            } catch (Exception e) {
                return false;
            }
        });

        MenuCachedActivity print = Robolectric.buildActivity(MenuCachedActivity.class,
                MenuCachedActivity.createIntent(app, MenuCachedActivity.TYPE_AGREEMENT_PRINT, true)).setup().get();
        assertTrue(cached("agreement_print.html").contains("graph print service"));
        // it has no page on the server: its cached copy is shown
        WebView printWeb = print.findViewById(R.id.webview);
        // The print page is shown through loadDataWithBaseURL, so its recorded data is the cached
        // page text itself rather than a URL.
        assertTrue(shadowOf(printWeb).getLastLoadDataWithBaseURL().data.contains("graph print service"));
    }

    @Test
    public void faqSupervisorAndInquiryPages() throws Exception {
        MenuFaqActivity faq = Robolectric.buildActivity(MenuFaqActivity.class, MenuFaqActivity.createIntent(app)).setup().get();
        String url = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerTests.BASE + "page/appli/faq/free."));
        // The path after the base is fetched again over HTTP to confirm the server answers it with
        // a page holding a heading.
        assertTrue(http("GET", url.substring(ServerTests.BASE.length()), null, null).contains("<h1>"));

        MenuSuperviserActivity supervisor = Robolectric.buildActivity(MenuSuperviserActivity.class, MenuSuperviserActivity.createIntent(app)).setup().get();
        url = shadowOf((WebView) supervisor.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerTests.BASE + "page/appli/supervisor/index."));

        MenuInquiryActivity inquiry = Robolectric.buildActivity(MenuInquiryActivity.class, MenuInquiryActivity.createIntent(app)).setup().get();
        WebView web = inquiry.findViewById(R.id.webview);
        // A true return means the web view does not load the mail URL itself; the activity starts
        // a SENDTO intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mail://mail/"));
        Intent mail = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        // The mail body carries the app version, the same value the about screen shows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0"));
    }

    @Test
    public void columnAndQaOfTheGlobalMenuLoadTheServersPages() throws Exception {
        DiaryBaseActivity calendar = Robolectric.buildActivity(DiaryBaseActivity.class).setup().get();
        // Both global menu entries go through the same checks; only the back-key outcome differs
        // between them.
        for (int entry : new int[] {R.id.global_menu_column, R.id.global_menu_qa}) {
            calendar.findViewById(entry).performClick();
            Intent next = nextStarted(calendar);
            assertEquals(NewsEventActivity.class.getName(), next.getComponent().getClassName());
            NewsEventActivity page = Robolectric.buildActivity(NewsEventActivity.class, next).setup().get();
            // The web view is not found by id but as the first child of the webviewroot container,
            // so adding a view ahead of it in that container breaks this lookup.
            String url = shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(R.id.webviewroot)).getChildAt(0)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(ServerTests.BASE + "kirei/"));
            assertTrue(http("GET", url.substring(ServerTests.BASE.length()), null, null).contains("<h1>"));
            // back from Q&A (opened to be closed) returns to the calendar; the column's back asks to quit, as the calendar's does
            page.onBackPressed();
            // isFinishing must be true only for the Q&A entry; for the column, back leaves the
            // page running.
            assertEquals(entry == R.id.global_menu_qa, page.isFinishing());
        }
    }
}
