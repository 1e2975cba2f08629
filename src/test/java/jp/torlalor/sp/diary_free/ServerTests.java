package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;
import stubs.server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests against the server stand-in share: the stand-in running for the whole class of a test that extends
 * this one, waiting for its answers, and calls of their own to it.
 */
public abstract class ServerTests {
    static final String BASE = "http://localhost:" + AppServer.DEFAULT_PORT + "/";

    protected final android.app.Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StoreWait.startAppServer();
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stop();
    }

    /** Tests of the stores: each test starts unpaid, and the class leaves the process-wide store account and plan flag unpaid. */
    public abstract static class Unpaid extends ServerTests {
        @Before
        public void startUnpaid() {
            leaveUnpaid();
        }

        @AfterClass
        public static void leaveUnpaid() {
            BillingClient.resetTestAccount();
            BaseActivity.sIsMonthlyAmount = false;
        }
    }

    /** Days on which a period started (rows of the calendar table). */
    void periods(String... dates) {
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        for (String date : dates) {
            db.execSQL("INSERT INTO tbl_calender (date_target, str_taion, str_seiri_date, str_taijyu, str_taishibo, str_seiri_end_date, str_hairan_date) VALUES (?, '', '1', '', '', '', '')",
                    new Object[]{date});
        }
        db.close();
    }

    /** Runs the main looper until the condition holds: the app's requests are answered on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog shown last (a progress dialog's included), or null. */
    static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message != null ? message.toString() : null;
    }

    /** Waits for the next activity the app starts and returns its intent. */
    static Intent nextStarted(ShadowApplication app) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A request of the test's own (e.g. what a partner app or the account web pages send). */
    static String http(String method, String path, String body, String token) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
        con.setRequestMethod(method);
        if (token != null) {
            con.setRequestProperty("x-rhythm-token", token);
        }
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
