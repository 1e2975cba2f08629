/*
 * Runs the carrier monthly-billing signup or cancellation flow in a WebView and reports the
 * outcome to the calling activity. onCreate posts the form body from the launching intent to
 * either the signup page or the unregister page. CarrierPayWebViewClient then watches navigation
 * for the app's own back URL and decides the result from the query string. A payment callback
 * stores three hash values in default SharedPreferences and asks MonthlyBelling to refresh carrier
 * purchase state before returning 10, 20 or RESULT_CANCELED. A cancellation callback clears those
 * values and returns -1.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.AnalyticsTrackerActivity;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

/**
 * キャリア継続課金WebView
 * WebViewでキャリア継続課金の登録・解約を実行する
 */
public class MonthlySummaryCarrierWebViewActivity extends AnalyticsTrackerActivity {
    private static final String WEB_URL = "http://dev.app-host.example/page/basic_service/android.html";

    //キャリア統合NWの各種URL
    public static final String URL_BASE_CARRIER = "https://signup-sp.mobile-j.net/"; // 利用者用ページ URL（リリース版）
    public static final String URL_BASE_CARRIER_MASTER = "https://signup-sp.mobile-j.net/";
    public static final String URL_BASE_CARRIER_DEV = "http://signup-sp-dev.mobile-j.net/";                           // 検証用 サイトURL
    public static final String URL_BASE_CARRIER_CARRIER_TEST = "https://signup-sp-pre.mobile-j.net/";    // 審査用 URL


    /**
     * Built in onCreate and added to the root layout. The client shows it on page start and hides
     * it on page finish.
     */
    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Created in onCreate before any page loads. Used only after a payment callback, to refresh
     * and read the carrier paid state.
     */
    private MonthlyBelling mMonthlyBelling;

    /**
     * A payment callback writes the three hash keys from the callback's query parameters. A
     * cancellation callback writes false under the first key and removes the other three.
     */
    private static final String PREF_PAYED_MONTHLY_BELLING_CARRIER = "monthly_02";
    private static final String PREF_HASH_CARRIER = "carrier_hash";
    private static final String PREF_PAY_HASH_CARRIER = "carrier_pay_hash";
    private static final String PREF_PAY_TYPE_CARRIER = "carrier_pay_type";

    private class CarrierPayWebViewClient extends WebViewClient {

        /**
         * True from onPageStarted until onPageFinished or onReceivedError. The back-key listener
         * in onCreate reads it so that Back does not close the activity while a page is loading.
         */
        private boolean mIsConnecting = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MonthlySummaryCarrierWebViewActivity.this);

        public CarrierPayWebViewClient(WebView webView) {

        }

        /**
         * Routes each navigation. A back-URL address containing "hash" anywhere (including
         * "pay_hash" or "com_hash") is handled as a billing callback. A back-URL address without
         * "hash" is treated as a cancel. Anything else is loaded normally. Returning true keeps
         * the WebView from trying to open the custom-scheme address itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            // Copied into a final local so the anonymous listener below can read it later, after
            // this method has returned.
            final String url_final = url;

            if (url.startsWith("rhythm://app-host.example/monthly_paied") && url.matches(".*hash.*")) {
                //キャリア継続課金のコールバック

                if (url.matches(".*pay_type.*")) {
                    //キャリア継続課金施行時のコールバック

                    //hash
                    Uri uri = Uri.parse(url);
                    // Each commit is a separate synchronous write, so all three values are on disk
                    // before the inventory refresh is posted. getQueryParameter yields null when a
                    // parameter is absent.
                    pref.edit().putString(PREF_HASH_CARRIER, uri.getQueryParameter("hash")).commit();
                    pref.edit().putString(PREF_PAY_HASH_CARRIER, uri.getQueryParameter("pay_hash")).commit();
                    pref.edit().putString(PREF_PAY_TYPE_CARRIER, uri.getQueryParameter("pay_type")).commit();

                    // Posting defers the refresh, dialog and finish until after this navigation
                    // callback has returned true.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                        mMonthlyBelling.updateInventoryCarrier(new MonthlyBelling.OnUpdateInventoryListener() {

                            // Null until onStart runs. hideProgressDialog checks for null, so it
                            // is harmless if success or error arrives without onStart.
                            private ProgressDialog mProgressDlg = null;

                            @Override
                            public void onStart() {
                                mProgressDlg = new ProgressDialog(MonthlySummaryCarrierWebViewActivity.this);
                                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
                                // Not cancelable, so the user cannot dismiss it while the refresh
                                // is still running.
                                mProgressDlg.setCancelable(false);
                                mProgressDlg.show();
                            }

                            @Override
                            public void onSuccess() {
                                hideProgressDialog();

                                // Result codes: paid and the callback address contains "regist"
                                // gives 10, paid otherwise gives 20, not paid gives
                                // RESULT_CANCELED. The test is a plain substring match, so an
                                // address containing "unregist" also yields 10.
                                if (mMonthlyBelling.isPaidCarrier()) {
                                    if(url_final.matches(".*regist.*")){
                                        setResult(10);
                                    }
                                    else{
                                        setResult(20);
                                    }
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                finish();
                            }

                            @Override
                            public void onError() {
                                hideProgressDialog();

                                // Any refresh failure reaches the caller as RESULT_CANCELED,
                                // whatever the billing page reported.
                                setResult(RESULT_CANCELED);

                                new AlertDialog.Builder(MonthlySummaryCarrierWebViewActivity.this)
                                        .setTitle(R.string.setting_error_title)
                                        .setMessage(getString(R.string.com_communication_error))
                                        .setPositiveButton(R.string.com_ok, null)
                                        .show();

                                finish();
                            }

                            private void hideProgressDialog() {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                    mProgressDlg = null;
                                }
                            }
                            });
                        }
                    });
                } else {
                    //キャリア継続課金の解約時のコールバック
                    if(url.matches(".*com_hash.*")){
                        // A "com_hash" value without "pay_type" marks a completed cancellation.
                        // The stored paid flag and hashes are cleared, and -1 is the value of
                        // Activity.RESULT_OK.
                        pref.edit().putBoolean(PREF_PAYED_MONTHLY_BELLING_CARRIER, false).commit();
                        pref.edit().remove(PREF_HASH_CARRIER).commit();
                        pref.edit().remove(PREF_PAY_HASH_CARRIER).commit();
                        pref.edit().remove(PREF_PAY_TYPE_CARRIER).commit();
                        setResult(-1);
                    }
                    else{
                        // A callback with "hash" but neither "pay_type" nor "com_hash" is reported
                        // as canceled without touching preferences.
                        setResult(RESULT_CANCELED);
                    }
                    // Unlike the payment branch, this finishes immediately inside the callback
                    // because there is no server refresh to wait for.
                    finish();
                }
                ByteArrayInputStream bais;
                try {
                    bais = new ByteArrayInputStream(" ".getBytes("utf-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if (url.startsWith("rhythm://app-host.example/monthly_paied")) {
                // The back URL arrived with no hash at all, so the user left the billing page
                // without completing. The cancel is posted so it runs after this callback returns.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

            }
            else {
                // WebViewClient's default returns false, so the WebView loads ordinary pages
                // itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            ByteArrayInputStream bais;
            try {
                bais = new ByteArrayInputStream(" ".getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mIsConnecting = true;
            // Invisible is used on finish instead of GONE, so the bar keeps its place once it has
            // first been shown.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mIsConnecting = false;
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Closes the activity without calling setResult, so the caller receives whatever
            // result was last set.
            mIsConnecting = false;
            // 通信エラー時の処理。
            view.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * The param string is posted as the raw body to the signup page. Its back_url is the address
     * shouldOverrideUrlLoading watches for.
     */
    public static Intent createBuyIntent(Context context) {
        Intent ret = new Intent(context, MonthlySummaryCarrierWebViewActivity.class);
        ret.setAction(Intent.ACTION_VIEW);

        Bundle extra = new Bundle();
        extra.putBoolean("is_carrier_register", true);
        extra.putString("param", "srv_code=rhythm&back_url=rhythm://app-host.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1&pay_type_flag=1&tmp_login_flag=0");

        ret.putExtras(extra);
        return ret;
    }

    /**
     * Builds the same extras as createBuyIntent, so a restore goes through the same signup page
     * and callback handling.
     */
    public static Intent createRestoreIntent(Context context) {
        Intent ret = new Intent(context, MonthlySummaryCarrierWebViewActivity.class);
        ret.setAction(Intent.ACTION_VIEW);

        Bundle extra = new Bundle();
        extra.putBoolean("is_carrier_register", true);
        extra.putString("param", "srv_code=rhythm&back_url=rhythm://app-host.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1&pay_type_flag=1&tmp_login_flag=0");

        ret.putExtras(extra);
        return ret;
    }

    /**
     * Selects the unregister page. The body omits pay_type_flag and tmp_login_flag.
     */
    public static Intent createCancelIntent(Context context) {
        Intent ret = new Intent(context, MonthlySummaryCarrierWebViewActivity.class);
        ret.setAction(Intent.ACTION_VIEW);

        Bundle extra = new Bundle();
        extra.putBoolean("is_carrier_register", false);
        extra.putString("param", "srv_code=rhythm&back_url=rhythm://app-host.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1");

        ret.putExtras(extra);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.monthly_summary_carrier_webview);
        mMonthlyBelling = new MonthlyBelling(this);
        HashMap<String, String> extra_headers = new HashMap<String, String>();
        // The advertising ID is sent as an ADID header, or an empty string when it is unavailable.
        // Extra headers apply only to the single load they are passed to: here, the about:blank
        // load below.
        extra_headers.put("ADID", BaseActivity.getAdvertisingID() != null ? BaseActivity.getAdvertisingID() : "");

        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLargeInverse);
        // Stays hidden until the first onPageStarted.
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);
        FrameLayout.LayoutParams ll_progress = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ll_progress.gravity = Gravity.CENTER;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.monthly_summary_root);
        rl.addView(mProgressBar, ll_progress);
        // JavaScript is enabled for the billing pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        final CarrierPayWebViewClient link_clinet = new CarrierPayWebViewClient(mWebView);
        mWebView.setWebViewClient(link_clinet);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the WebView is visible, Back is always consumed. It finishes the activity
                // only when no page is loading, so a press during loading does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.getVisibility() == View.VISIBLE) {
                    if (!link_clinet.mIsConnecting) {
                        finish();
                    }

                    return true;
                }

                return false;
            }
        });

        mWebView.clearCache(true);
        // The blank page with the extra header loads first. The billing POST below replaces it.
        mWebView.loadUrl("about:blank", extra_headers);
        mWebView.requestFocus();

        // The extras are expected from one of the create*Intent factories. A missing
        // is_carrier_register defaults to false, which selects the unregister page.
        Bundle extra = this.getIntent().getExtras();
        boolean is_carrier_register = extra.getBoolean("is_carrier_register", false);
        String param = extra.getString("param");

        if(is_carrier_register){
            // getBytes uses the platform default charset. The body is only a query-style string.
            mWebView.postUrl(URL_BASE_CARRIER + "?next_action=signup", param.getBytes());
        }
        else{
            mWebView.postUrl(URL_BASE_CARRIER + "users/unregist.php", param.getBytes());
        }
    }
}
