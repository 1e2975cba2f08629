package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStore;
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.dirservice.DirServiceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Directory-service login: launch link, sign-in page, callback, tokens, session, and the state check. */
@RunWith(RobolectricTestRunner.class)
public class DirServiceLoginTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreWait.startDirServiceServer();
    }

    @AfterClass
    public static void stopServer() {
        DirServiceServer.stop();
    }

    @Test
    public void signInStoresTokensAndGoesToAgreementWrongStateShowsError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://diary-app.example/dir-service/launch?realm_id=rhythm"));
        launch.setPackage(app.getPackageName());
        assertEquals(OAuthBrowserLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        ActivityController<OAuthBrowserLoginActivity> controller =
                Robolectric.buildActivity(OAuthBrowserLoginActivity.class, launch).setup();
        OAuthBrowserLoginActivity activity = controller.get();

        // the Custom Tab opens the directory service's authorization page
        Intent tab = shadowOf(activity).getNextStartedActivity();
        Uri auth = tab.getData();
        assertTrue(auth.toString().startsWith("http://localhost:18081/realms/rhythm/protocol/openid-connect/auth"));
        assertEquals("S256", auth.getQueryParameter("code_challenge_method"));

        // a wrong state is refused with the error dialog; nothing is stored
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app-host.example/dir-service/callback?code=x&state=forged")));
        StoreWait.until("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(new TokenStorePreferences(app).load());
        ShadowAlertDialog.reset();

        // a fresh launch, the user signs in on the page, the service calls back with code and state
        controller = Robolectric.buildActivity(OAuthBrowserLoginActivity.class, launch).setup();
        activity = controller.get();
        auth = shadowOf(activity).getNextStartedActivity().getData();
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String callback;
        try (Response response = http.newCall(new Request.Builder()
                .url(auth.buildUpon().appendQueryParameter("username", "hanako@example.com")
                        .appendQueryParameter("name", "Hanako").build().toString()).build()).execute()) {
            assertEquals(302, response.code());
            callback = response.header("Location");
        }
        assertTrue(callback.startsWith("https://app-host.example/dir-service/callback?code="));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));

        final OAuthBrowserLoginActivity current = activity;
        StoreWait.until("the agreement page", () -> shadowOf(current).peekNextStartedActivity() != null);
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals(WebViewNoAdActivity.class.getName(), next.getComponent().getClassName());
        TokenStore tokens = new TokenStorePreferences(app).load();
        assertNotNull(tokens);
        assertEquals("hanako@example.com", tokens.getEmail());
        assertEquals("Hanako", tokens.getName());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(error);
    }
}
