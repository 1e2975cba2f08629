/*
 * Runs the directory-service sign-in end to end under Robolectric, against a local directory
 * server and app server that are started once for the whole class. The launch link opens the
 * browser-login activity, which starts the authorization page as an intent. signIn fetches that
 * page over HTTP with redirects off, takes the callback link from the 302 and sends it back to the
 * activity as a new intent. Outcomes are read from preference-backed token and session stores,
 * from Robolectric's recorded dialogs and from its started-activity queues. Each test clears the
 * lifecycle factory singleton first, and keepAliveRunning reads a library mutex through
 * reflection.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceEndPoint;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences;
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStore;
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.dirservice.DirServiceServer;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Directory-service login: launch link, sign-in page, callback, tokens, session, its keep-alive, and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class DirServiceLoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreWait.startDirServiceServer();
        StoreWait.startAppServer();
    }

    @AfterClass
    public static void stopServer() {
        DirServiceServer.stop();
        AppServer.stop();
    }

    @Before
    public void freshViewModelFactory() throws Exception {
        // lifecycle's AndroidViewModelFactory keeps the first Application it is given: an earlier test's
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Passing null as the target works because the field is static; the next ViewModelProvider
        // lookup then builds a factory around this test's Application.
        factory.set(null, null);
    }

    @Test
    public void signInStoresTokensAndGoesToAgreementWrongStateShowsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://diary-app.example/dir-service/launch?realm_id=rhythm"));
        // Restricting the intent to the app's own package makes the assertion check that the app's
        // own intent filter claims this link.
        launch.setPackage(app.getPackageName());
        assertEquals(OAuthBrowserLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // setup() runs create, start and resume; the tab intent read next must already have been
        // started during that start-up.
        ActivityController<OAuthBrowserLoginActivity> controller =
                Robolectric.buildActivity(OAuthBrowserLoginActivity.class, launch).setup();
        OAuthBrowserLoginActivity activity = controller.get();

        // the Custom Tab opens the directory service's authorization page
        Intent tab = shadowOf(activity).getNextStartedActivity();
        Uri auth = tab.getData();
        assertTrue(auth.toString().startsWith("http://localhost:18081/realms/rhythm/protocol/openid-connect/auth"));
        // S256 is the PKCE method that sends a SHA-256 hash of the verifier, so the request must
        // carry a hashed code challenge.
        assertEquals("S256", auth.getQueryParameter("code_challenge_method"));

        // a wrong state is refused with the error dialog; nothing is stored
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/dir-service/callback?code=x&state=forged")));
        // The check polls instead of asserting at once because the dialog appears only after the
        // callback has been handled.
        StoreWait.until("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(new TokenStorePreferences(app).load());
        // Clearing the recorded dialogs means the later assertNull sees only dialogs raised by the
        // second sign-in.
        ShadowAlertDialog.reset();

        // a fresh launch, the user signs in on the page, the service calls back with code and state
        Intent next = signIn();
        assertEquals(WebViewNoAdActivity.class.getName(), next.getComponent().getClassName());
        // A fresh preference-backed store reads what the callback handling wrote, so it sees the
        // saved tokens only if they were persisted.
        TokenStore tokens = new TokenStorePreferences(app).load();
        assertNotNull(tokens);
        assertEquals("hanako@example.com", tokens.getEmail());
        assertEquals("Hanako", tokens.getName());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(error);
    }

    /** From the launch link through the sign-in page to the callback: the screen that login opens next. */
    private static Intent signIn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://diary-app.example/dir-service/launch?realm_id=rhythm"));
        ActivityController<OAuthBrowserLoginActivity> controller =
                Robolectric.buildActivity(OAuthBrowserLoginActivity.class, launch).setup();
        OAuthBrowserLoginActivity activity = controller.get();
        Uri auth = shadowOf(activity).getNextStartedActivity().getData();
        // With redirects off, the 302's Location header, which is the app's callback link, is
        // captured rather than followed to a host the test cannot reach.
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String callback;
        // The username and name query parameters become the signed-in identity; the email and name
        // asserted later come from them.
        try (Response response = http.newCall(new Request.Builder()
                .url(auth.buildUpon().appendQueryParameter("username", "hanako@example.com")
                        .appendQueryParameter("name", "Hanako").build().toString()).build()).execute()) {
            assertEquals(302, response.code());
            callback = response.header("Location");
        }
        assertTrue(callback.startsWith("https://app-host.example/dir-service/callback?code="));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // The wait ends on either outcome so each caller can tell which one happened.
        StoreWait.until("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Returns null when only the error dialog appeared; the expired-token test relies on that.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeingStartsTheSessionThatTheScreensKeepAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the agreement page calls the app's "dir-service.agree" as the user agrees
        WebViewNoAdActivity agreement = Robolectric.buildActivity(WebViewNoAdActivity.class, signIn()).setup().get();
        // The page's JavaScript bridge is registered on the WebView under the name "RhythmJs"; the
        // test fetches that object as page script would see it.
        Object page = shadowOf((WebView) agreement.findViewById(R.id.webviewroot)).getJavascriptInterface("RhythmJs");
        // getDeclaredMethod together with setAccessible lets the test call nextEvent whatever its
        // visibility, much as the page would.
        Method nextEvent = page.getClass().getDeclaredMethod("nextEvent", String.class);
        nextEvent.setAccessible(true);
        nextEvent.invoke(page, "dir-service.agree");
        Intent login = ServerTests.nextStarted(agreement);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        DirServiceSessionStorePreferences sessions = new DirServiceSessionStorePreferences(app);
        DirServiceSession session = sessions.load();
        assertTrue(session.isActive());
        assertEquals("hanako@example.com", session.getTokenStore().getEmail());
        // Agreeing moves the tokens into the session, so the standalone token store is empty
        // afterwards.
        assertNull(new TokenStorePreferences(app).load());

        // a screen shown after the session's day has ended renews it with new tokens until the next midnight
        long now = System.currentTimeMillis() / 1000;
        // An expiresAt one second in the past makes the session's day over while it stays active.
        sessions.save(session.copy(true, now - 1, session.getTokenStore(), session.getEndPoint()));
        Robolectric.buildActivity(MenuAboutActivity.class, MenuAboutActivity.createIntent(app)).setup();
        // The renewal runs in the background, so the test polls until expiresAt moves past now.
        ServerTests.waitFor(() -> sessions.load().getExpiresAt() > now);
        DirServiceSession renewed = sessions.load();
        assertTrue(renewed.isActive());
        assertNotEquals(session.getTokenStore().getAccessToken(), renewed.getTokenStore().getAccessToken());
        // Renewal issues a new access token for the same subject.
        assertEquals(session.getTokenStore().getSub(), renewed.getTokenStore().getSub());

        // one whose month has ended is closed, not renewed (once the renewal's run has let go of the SingleRunner,
        // which skips a call that comes while it runs)
        ServerTests.waitFor(() -> !keepAliveRunning());
        // Forty days back lies beyond the end of any month, so this session's month is certainly
        // over.
        sessions.save(renewed.copy(true, now - 40L * 24 * 60 * 60, renewed.getTokenStore(), renewed.getEndPoint()));
        Robolectric.buildActivity(MenuAboutActivity.class, MenuAboutActivity.createIntent(app)).setup();
        ServerTests.waitFor(() -> !sessions.load().isActive());
        // Closing leaves the tokens as they were and only turns the session inactive.
        assertEquals(renewed.getTokenStore(), sessions.load().getTokenStore());

        // as is one made on the last day of the month before, whose day ended at this month's first midnight
        ServerTests.waitFor(() -> !keepAliveRunning());
        java.util.Calendar monthStart = java.util.Calendar.getInstance();
        // This sets day 1 of the current month at 00:00:00 local time. The milliseconds are not
        // cleared, but the division by 1000 below drops them.
        monthStart.set(monthStart.get(java.util.Calendar.YEAR), monthStart.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        sessions.save(renewed.copy(true, monthStart.getTimeInMillis() / 1000, renewed.getTokenStore(), renewed.getEndPoint()));
        Robolectric.buildActivity(MenuAboutActivity.class, MenuAboutActivity.createIntent(app)).setup();
        ServerTests.waitFor(() -> !sessions.load().isActive());
        assertEquals(renewed.getTokenStore(), sessions.load().getTokenStore());
    }

    /** Whether the screens' shared keep-alive run (BaseActivityViewModel's SingleRunner) is still going. */
    private static boolean keepAliveRunning() {
        try {
            Class<?> singleton = Class.forName("jp.co.welnolio.rhythm_diary.lib.viewmodel.BaseActivityViewModel$Singleton");
            java.lang.reflect.Field runner = singleton.getDeclaredField("runner");
            runner.setAccessible(true);
            Object single = runner.get(null);
            java.lang.reflect.Field mutex = single.getClass().getDeclaredField("mutex");
            mutex.setAccessible(true);
            return ((kotlinx.coroutines.sync.Mutex) mutex.get(single)).isLocked();
        } catch (ReflectiveOperationException e) {
            // A failed reflective lookup becomes an AssertionError, so the calling test fails
            // instead of waiting forever.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anExpiredTokenTakesTheSessionErrorDialogWhereAMemberMayUnlink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a member with a session signs in again, and the service's token has already expired
        DirServiceSessionStorePreferences sessions = new DirServiceSessionStorePreferences(app);
        // Stores a session made for today before the member signs in again.
        sessions.save(DirServiceSession.Companion.createForToday(
                new TokenStore("hanako@example.com", "Hanako", "sub-1", "access", "refresh", System.currentTimeMillis()),
                DirServiceEndPoint.Companion.create("rhythm", Uri.parse("http://localhost:18081/"))));
        // A lifetime of zero makes every token the server issues already expired. The finally
        // block restores 300 so later tests get normal tokens even if the assertion fails.
        DirServiceServer.tokenLifetimeSeconds = 0;
        try {
            // null means signIn ended on the dialog and started no next screen.
            assertNull(signIn());
        } finally {
            DirServiceServer.tokenLifetimeSeconds = 300;
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertNull(new TokenStorePreferences(app).load());

        // she unlinks: the session goes and the app's own login opens
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The test waits until a different dialog, the unlink confirmation, becomes the latest
        // one.
        ServerTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerTests.waitFor(() -> sessions.load() == null);
        // The login screen is taken from the application's started-activity queue, not from an
        // activity's queue.
        assertEquals(LoginActivity.class.getName(),
                ServerTests.nextStarted(shadowOf(app)).getComponent().getClassName());
    }
}

