/*
 * Hosts a JavaScript-enabled WebView for account registration, login and monthly subscription
 * pages, and turns the page's navigation and script calls into native actions. onCreate builds the
 * start URL from the intent extra, attaches headers from createHeader, and installs the
 * WebViewClient and a JSHandler bridge. Custom-scheme links caught in shouldOverrideUrlLoading
 * start other activities, purchases or restores. JSHandler stores tokens in default
 * SharedPreferences and runs page events on the main thread. mForceLoadUrl is shared state: it is
 * reloaded on configuration change and passed to the terms, policy and inquiry screens.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nullable;

import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.Config;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;
import jp.co.welnolio.rhythm_diary.lib.SelfActionBarMenu;
import jp.co.welnolio.rhythm_diary.lib.SelfMenu;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences;

public class WebViewIDActivity extends BaseActivity {
    public static final String EXTRAS_IS_FROM_WEB = "is_from_web";
    /**
     * Intent extra key for the URL to open. onCreate reads it, both static intent builders set it,
     * and the show-user-regist and show-user-login links use it to open a fresh instance of this
     * activity.
     */
    public static final String EXTRAS_KEY_FORCE_LOAD_URL = "extras_key_force_load_url";

    private WebView mWebView;
    private SelfMenu mSelfActionBarMenu = null;
    /**
     * Start URL from the intent, with is_dir_user=1 possibly appended. onConfigurationChanged
     * reloads it, and it is forwarded to the terms, policy and inquiry screens.
     */
    private String mForceLoadUrl;

    /**
     * Name under which JSHandler is exposed to page scripts, so a page calls, for example,
     * RhythmJs.setTitle(...).
     */
    public final String JS_INTERFACE = "RhythmJs";

    /**
     * URL prefixes checked by shouldInterceptRequest. Any requested resource whose URL starts with
     * one of them is also handed to an ACTION_VIEW intent.
     */
    private String[] mIframeLinkList;
    /**
     * Holds the last URL reported by onReceivedError.
     */
    private String mReloadUrl;

    /**
     * Billing helper for the most recent show-regist or show-restore link. Each such link replaces
     * it, so only the latest flow is held.
     */
    private MonthlyBelling mMonthlyBelling;

    /** 月額登録完了ダイアログを閉じた時は、登録状態を反映するためページを読み直す */
    private DialogInterface.OnDismissListener mRegistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mWebView.reload();
        }
    };

    /**
     * Empty chrome client that keeps default behaviour. It is installed in onCreate alongside
     * mWebViewClient.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient(){
    };
    /**
     * Decides for each URL whether the WebView loads it itself (returns false) or native code
     * handles it (returns true).
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Routing is by scheme first, through a chain of compareTo checks. Only URLs matching
            // none of the custom schemes reach the prefix checks at the end.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            Log.d("WebViewIDActivity","url=" + url);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
            // For the internal scheme, the query plus any fragment becomes the URL that
            // WebViewActivity is told to load. For example, query "page.html" with fragment "top"
            // gives "page.html#top".
            if(scheme.compareTo("internal")==0) {
                String url_qp = uri.getQuery();
                // getQuery leaves out the fragment, so the fragment is re-appended by hand with
                // its "#".
                if(uri.getFragment() != null) url_qp = url_qp + "#" + uri.getFragment();
                try {
                    Intent toWebView = new Intent();
                    toWebView.setAction(Intent.ACTION_VIEW);
                    toWebView.setClassName("jp.torlalor.sp.diary_free", "jp.torlalor.sp.diary_free.WebViewActivity");
                    toWebView.putExtra("extras_key_force_load_url", url_qp);
                    startActivity(toWebView);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else
            if(scheme.compareTo("external")==0) {
                String url_qp = uri.getQuery();
                if(uri.getFragment() != null) url_qp = url_qp + "#" + uri.getFragment();
                try {
                    Uri toUri = Uri.parse(url_qp);
                    Intent toExternal = new Intent(Intent.ACTION_VIEW, toUri);
                    startActivity(toExternal);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else
            if(scheme.compareTo("rhythm")==0) {	//for RhythmID
                // Puts the stored uuid and rf=2 straight after the query with no separator added.
                // Query "p=1&" with uuid "abc" gives "p=1&uuid=abc&rf=2". A uuid missing from
                // preferences is formatted as the text "null".
                String url_qp = String.format("%1$suuid=%2$s&rf=%3$d",uri.getQuery(),preferences.getString("uuid", null),2);
                startNewsEventActivity(url_qp,true);
                return true;
            } else
            if(scheme.compareTo("market")==0) {	//go to market
                try {
                    Intent toStore = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(toStore);
                    finish();
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else
            if(scheme.compareTo("show-regist")==0
                    || scheme.compareTo("show-regist-s")==0) {
                // The product id is chosen in this order: an explicit product_id query parameter,
                // then monthly_400_bo when isBenefitStationUser is true, otherwise monthly_400.
                String productID = null;

                if (uri.getQueryParameter("product_id") != null) {
                    productID = uri.getQueryParameter("product_id");
                } else if (Config.getInstance().isBenefitStationUser()) {
                    productID = "monthly_400_bo";
                } else {
                    productID = "monthly_400";
                }

                mMonthlyBelling = new MonthlyBelling(WebViewIDActivity.this, productID);

                // For isBenefitStationUser accounts a purchase needs a login. Without one, a
                // message is shown, dismissing it opens the default diary screen, and no purchase
                // starts.
                if (Config.getInstance().isBenefitStationUser()) {
                    if (!isLogin(WebViewIDActivity.this)) {
                        showDialog(getString(R.string.you_are_not_logged_in), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                startActivity(createDefaultDiaryIntent());
                            }
                        });

                        return true;
                    }
                }
                // Both listener callbacks come from MonthlyBelling. Only success has any effect,
                // and a failed purchase is ignored.
                mMonthlyBelling.startPurchase(WebViewIDActivity.this, new MonthlyBelling.OnPurchaseResultListener() {
                    @Override
                    public void onSuccess() {
                        getApiConnection().registPartnerShareTempData();
                        // The registration date is written only when none is stored, so a later
                        // purchase keeps the first date.
                        if (Config.getInstance().getMonthlyBellingRegisteredAt() == null) {
                            Config.getInstance().setMonthlyBellingRegisteredAt(new Date());
                        }
                        BackupManager backupManager = new BackupManager(WebViewIDActivity.this);
                        // An automatic backup runs only when auto backup is enabled. On success it
                        // records last_auto_backup as the current epoch milliseconds, and a backup
                        // error is ignored.
                        if (backupManager.isBackupAuto()) {
                            backupManager.backupToServerAuto(false, new BackupManager.OnBackupListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(BackupManager.ResultData resultData) {
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
                                    preferences.edit()
                                            .putLong("last_auto_backup", System.currentTimeMillis())
                                            .commit();
                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            });
                        }
                        // Dismissing this dialog reloads the page through mRegistListener.
                        showDialog(getString(R.string.monthly_belling_enabled), mRegistListener);
                    }

                    @Override
                    public void onError() {

                    }
                });
                return true;
            } else
            if(scheme.compareTo("show-restore")==0) {
                // Restore uses product monthly_s for isBenefitStationUser accounts, and otherwise
                // the MonthlyBelling default constructor.
                if (Config.getInstance().isBenefitStationUser()) {
                    mMonthlyBelling = new MonthlyBelling(WebViewIDActivity.this, "monthly_s");
                } else {
                    mMonthlyBelling = new MonthlyBelling(WebViewIDActivity.this);
                }

                mMonthlyBelling.updateInventory(new MonthlyBelling.OnUpdateInventoryListener() {
                    // The spinner lives from onStart until the success or error callback. It is
                    // not cancelable, so the user has to wait for the inventory result.
                    private ProgressDialog mProgressDlg = null;

                    @Override
                    public void onStart() {
                        mProgressDlg = new ProgressDialog(WebViewIDActivity.this);
                        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDlg.setMessage(
                                getString(R.string.setting_twitter_auth_wait));
                        mProgressDlg.setCancelable(false);
                        mProgressDlg.show();
                    }

                    @Override
                    public void onSuccess() {
                        hideProgressDialog();
                        // Uses the same partner registration as the purchase path, but without the
                        // backup step or the registered-at date.
                        getApiConnection().registPartnerShareTempData();
                        showDialog(getString(R.string.monthly_belling_enabled), mRegistListener);
                    }

                    @Override
                    public void onError() {
                        hideProgressDialog();
                        Log.d("debug", "取得失敗");
                    }

                    // Nulls the field after dismissing, so a second call does nothing.
                    private void hideProgressDialog() {
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                            mProgressDlg = null;
                        }
                    }
                });
                return true;
            } else
            if(scheme.compareTo("show-regist-carrier")==0){
                Intent intent = MonthlySummaryCarrierWebViewActivity.createBuyIntent(WebViewIDActivity.this);
                startActivityForResult(intent, 20000);
                return true;
            }
            if(scheme.compareTo("show-restore-carrier")==0){
                Intent intent = MonthlySummaryCarrierWebViewActivity.createRestoreIntent(WebViewIDActivity.this);
                startActivityForResult(intent, 20000);
                return true;
            }
            if(scheme.compareTo("show-unregist-carrier")==0){
                Intent intent = MonthlySummaryCarrierWebViewActivity.createCancelIntent(WebViewIDActivity.this);
                startActivityForResult(intent, 20001);
                return true;
            }
            // Opens a new instance of this activity on the registration page only when the user is
            // not logged in. When logged in, the link is consumed and nothing is shown;
            // show-user-login below behaves the same way.
            if(scheme.compareTo("show-user-regist")==0){
                if (!isLogin(WebViewIDActivity.this)) {
                    Intent toWebView = new Intent();
                    toWebView.setAction(Intent.ACTION_VIEW);
                    toWebView.setClassName("jp.torlalor.sp.diary_free", "jp.torlalor.sp.diary_free.WebViewIDActivity");
                    toWebView.putExtra(EXTRAS_KEY_FORCE_LOAD_URL, "https://notes.example/web/");
                    startActivity(toWebView);
                }
                return true;
            }
            if(scheme.compareTo("show-user-login")==0){
                if (!isLogin(WebViewIDActivity.this)) {
                    Intent toWebView = new Intent();
                    toWebView.setAction(Intent.ACTION_VIEW);
                    toWebView.setClassName("jp.torlalor.sp.diary_free", "jp.torlalor.sp.diary_free.WebViewIDActivity");
                    toWebView.putExtra(EXTRAS_KEY_FORCE_LOAD_URL, "https://notes.example/web/login");
                    startActivity(toWebView);
                }
                return true;
            }
            // Terms use index 0 and the policy uses index 1, matching goNextEvent's "term" and
            // "privacy" codes.
            if(scheme.compareTo("show-terms")==0) {
                Intent toTerms = MenuCachedActivity.createIntent(WebViewIDActivity.this, 0, mForceLoadUrl);
                startActivity(toTerms);
                return true;
            }
            if(scheme.compareTo("show-policy")==0) {
                Intent toTerms = MenuCachedActivity.createIntent(WebViewIDActivity.this, 1, mForceLoadUrl);
                startActivity(toTerms);
                return true;
            }

            // Links under the getKireiUrl or getBaseUrl prefixes open in the news/event screen
            // instead of this WebView.
            if (url.startsWith(getKireiUrl()) ||
                    url.startsWith(getBaseUrl())) {
                startNewsEventActivity(url,true);
                return true;
            } else if (url.startsWith("https://notes.example/web/reset_request") ||
                    url.startsWith("https://notes.example/web/reset")) {
                return false;
            }
            else
            {	//open in native browser
                // Any other URL, including ordinary web links, is handed to an external app. A
                // missing handler is only logged.
                try {
                    Intent toExternal = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(toExternal);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Runs for every resource the page requests. A matching URL is also opened externally,
            // but returning null still lets the WebView fetch it normally. A URL that matches
            // several prefixes launches once per match.
            if (mIframeLinkList != null && mIframeLinkList.length > 0) {
                for (String link : mIframeLinkList) {
                    if(url.startsWith(link)) {
                        try {
                            Intent toExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(toExternal);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        // Nothing is reloaded here; the failing URL is only stored in mReloadUrl.
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // reload url
            mReloadUrl = failingUrl;
        }
    };

    /**
     * Bridge registered under JS_INTERFACE. Calls from page scripts arrive on a WebView background
     * thread, so methods that touch UI post their work to the main looper.
     */
    private class JSHandler {
        Context context;

        JSHandler(Context con) {
            context = con;
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    // Runs on the main thread because the action bar may only be changed there.
                    setActionBarTitle(title, null);
                }
            });
        }

        @JavascriptInterface
        public void setTemporaryToken(String temporaryToken, String temporaryTokenlimit) {
            // The limit arrives as "yyyy-MM-dd HH:mm:ss" and is stored as epoch milliseconds.
            // createHeader sends temporary_token as x-regist-token only while
            // isValidTemporaryToken holds.
            Date tempTokenLimit = stringToDate(temporaryTokenlimit);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("temporary_token", temporaryToken);
            editor.putLong("temporary_token_limit", tempTokenLimit.getTime());
            editor.commit();

        }

        @JavascriptInterface
        public void setToken(String uuid, String registToken, String registTokenlimit) {
            // Stores the uuid under rhythmID together with regist_token. createHeader prefers
            // regist_token over any temporary token.
            Date tokenLimit = stringToDate(registTokenlimit);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("rhythmID", uuid);
            editor.putString("regist_token", registToken);
            editor.putLong("regist_token_limit", tokenLimit.getTime());
            editor.commit();
        }

        @JavascriptInterface
        public void nextEvent(final String code) {
            // Hops to the main thread before goNextEvent, because several codes build dialogs or
            // start activities.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    goNextEvent(code);
                }
            });
        }

        /**
         * Codes not listed in the switch fall through and do nothing.
         */
        public void goNextEvent(final String code) {
            switch(code) {
                case "term" :
                    Intent toTerms = MenuCachedActivity.createIntent(WebViewIDActivity.this, 0, mForceLoadUrl);
                    startActivity(toTerms);
                    break;
                case "privacy" :
                    Intent toPrivacy = MenuCachedActivity.createIntent(WebViewIDActivity.this, 1, mForceLoadUrl);
                    startActivity(toPrivacy);
                    break;
                case "inquiry" :
                    Intent toInquiry = MenuInquiryActivity.createIntent(WebViewIDActivity.this, mForceLoadUrl);
                    startActivity(toInquiry);
                    break;
                case "logined" :
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
                    // The dialog is built from the Context given to JSHandler, which onCreate
                    // passes as the activity itself.
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(R.layout.dialog_logined, null);
                    final CheckBox checkBackup = (CheckBox) view.findViewById(R.id.dialog_logined_check_backup);
                    final CheckBox checkLocal = (CheckBox) view.findViewById(R.id.dialog_logined_check_local);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setView(view);
                    dialog.setTitle(R.string.id_registerd);
                    dialog.setPositiveButton(getString(R.string.com_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The data-selected flag is set before branching, so it is recorded
                            // for either choice.
                            Config.getInstance().setIsDataSelectedAfterLogin(true);
                            // If backup is chosen, the server restore reports to mRestoreListener
                            // and the activity stays open. If local data is chosen, the screen
                            // finishes at once, advancing the tutorial first when one is running.
                            if (checkBackup.isChecked()) {
                                new BackupManager(WebViewIDActivity.this).restoreFromServerLogined(mRestoreListener);
                            } else {
                                if (isTutorial(WebViewIDActivity.this)) {
                                    nextTutorial();
                                }
                                finish();
                            }
                        }
                    });
                    final AlertDialog alertDialog = dialog.create();
                    // getButton returns the OK button only after show() has created it, so
                    // disabling OK must come after this call.
                    alertDialog.show();

                    // OK stays disabled until one of the options is chosen
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                    // The two checkboxes act as a radio pair: a click forces its own box on and
                    // the other off. This means the first choice enables OK and a choice can't be
                    // unticked.
                    checkBackup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkBackup.setChecked(true);
                            checkLocal.setChecked(false);

                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    });
                    checkLocal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkBackup.setChecked(false);
                            checkLocal.setChecked(true);

                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    });
                    break;
                case "close" :
                    // "close" reports RESULT_OK to the caller. "complete" finishes without setting
                    // a result, advancing the tutorial first.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case "complete":
                    if (isTutorial(WebViewIDActivity.this)) {
                        nextTutorial();
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns null when the text does
     * not parse.
     */
    private Date stringToDate(String dateStr) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId  = R.layout.web_view_activity;
        super.onCreate(savedInstanceState);
        // Headers are built once from the current tokens and sent only with this first load.
        HashMap<String, String> header = createHeader();
        mWebView = (WebView) findViewById(R.id.webviewroot);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUserAgentString("RhythmNote-Android/"+getVersion());
        mWebView.addJavascriptInterface(new JSHandler(this), JS_INTERFACE);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // When PayIcon.isNeedClearAd is true, removes the banner's parent view from
        // global_template.
        if(PayIcon.isNeedClearAd()) {	//remove banner
            ((ViewGroup)findViewById(R.id.global_template)).removeView((ViewGroup)findViewById(R.id.banner).getParent());
        }

        Intent intent = getIntent();

        mForceLoadUrl = intent.getStringExtra(EXTRAS_KEY_FORCE_LOAD_URL);

        // Parsed before is_dir_user is added. The banner check below still uses this original
        // value.
        Uri parsedForceLoadUrl = Uri.parse(mForceLoadUrl);

        // Adds is_dir_user=1 only when the dir service is enabled and the parameter is absent, so
        // it is never duplicated. For example, "?email=x" becomes "?email=x&is_dir_user=1".
        if (Config.getInstance().isDirServiceEnabled() &&
                !parsedForceLoadUrl.getQueryParameterNames().contains("is_dir_user")) {
            Uri.Builder builder = parsedForceLoadUrl.buildUpon();
            mForceLoadUrl = builder.appendQueryParameter("is_dir_user", "1").build().toString();
        }

        // The query is ignored in this comparison, so the "?email=..." form from
        // createIntentForRegister also hides the ad banner.
        if (parsedForceLoadUrl.buildUpon().clearQuery().build().toString().equals("https://notes.example/web/")) {
            setGoneAdBanner();
        }

        mWebView.loadUrl(mForceLoadUrl, header);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Called through reflection. Any failure, whether the method is missing or throws, is
            // only printed, and the activity resumes either way.
            WebView.class
                    .getMethod("onResume")
                    .invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            WebView.class
                    .getMethod("onPause")
                    .invoke(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create intent for registration
     * Has the current email, only if it is available.
     */
    public static Intent createIntentForRegister(Context context, @Nullable String email) {
        Intent i = new Intent(context, WebViewIDActivity.class);

        // An explicit email wins. The stored session's email is used only when email is null, the
        // dir service is enabled and a session is stored.
        if (email == null && Config.getInstance().isDirServiceEnabled()) {
            DirServiceSessionStorePreferences dsss = new DirServiceSessionStorePreferences(context);
            DirServiceSession dss = dsss.load();
            if (dss != null) {
                email = dss.getTokenStore().getEmail();
            }
        }

        i.putExtra(EXTRAS_KEY_FORCE_LOAD_URL, email == null ?
                "https://notes.example/web/" :
                "https://notes.example/web/" + "?email=" + Uri.encode(email));
        return i;
    }

    /**
     * create intent for dirservice user-agreement
     * display only.
     */
    public static Intent createIntentForDirServiceAgreement(Context context) {
        Intent i = new Intent(context, WebViewIDActivity.class);
        i.putExtra(EXTRAS_KEY_FORCE_LOAD_URL, "https://notes.example/web/dir_service_agreement");
        return i;
    }

    /**
     * Receives the result of the server restore started from the "logined" dialog. A successful
     * data restore goes on to restore the subscription.
     */
    private BackupManager.OnRestoreListener mRestoreListener = new BackupManager.OnRestoreListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            final MonthlyBelling monthlyBelling = new MonthlyBelling(WebViewIDActivity.this);
            monthlyBelling.restore(WebViewIDActivity.this, new MonthlyBelling.OnUpdateInventoryListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    // Posted with runOnUiThread so the dialog is built on the main thread,
                    // whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(WebViewIDActivity.this)
                                    .setMessage(R.string.menu_backup_2_fix)
                                    .setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On OK, clears first_launch_after_update, ends any
                                            // running tutorial phase and checks notification
                                            // permission. The activity is not finished here.
                                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewIDActivity.this);
                                            preferences.edit()
                                                    .putBoolean("first_launch_after_update", false)
                                                    .commit();
                                            if (isTutorial(WebViewIDActivity.this)) {
                                                mTutorialPhase = BaseActivity.TutorialPhase.End.ordinal();
                                            }
                                            checkNotificationPermission(true);
                                        }
                                    }).show();
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
        }

        @Override
        public void onError(String errorMessage) {
            // A failed backup restore shows a connection error. A failed subscription restore, by
            // contrast, is ignored.
            new AlertDialog.Builder(WebViewIDActivity.this)
                    .setMessage(R.string.error_connection)
                    .setPositiveButton(R.string.com_ok, null).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removes "&rf=" followed by one digit, so "...&x=1&rf=2" becomes "...&x=1". It then
        // reloads with freshly built headers.
        mForceLoadUrl = mForceLoadUrl.replaceAll("&rf=[0-9]", "");
        mWebView.loadUrl(mForceLoadUrl, createHeader());
    }

    private HashMap<String, String> createHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        // ADID is always sent, as an empty string when no advertising id is available.
        header.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A valid regist token wins, and the temporary token is sent only when it is not valid.
        // With neither valid, only ADID is sent.
        if (isValidRegistToken(WebViewIDActivity.this)) {
            header.put("x-rhythm-token", preferences.getString("regist_token", ""));
        } else if (isValidTemporaryToken(WebViewIDActivity.this)) {
            header.put("x-regist-token", preferences.getString("temporary_token", ""));
        }
        return header;
    }

    @Override
    public void onBackPressed() {
        // When the title is null, empty or starts with 4 or 5, the WebView history is used,
        // finishing at its start. Otherwise the page's own goBack() script handles back, so such
        // pages must define it.
        if (mWebView.getTitle() == null || mWebView.getTitle().startsWith("4") || mWebView.getTitle().startsWith("5") || mWebView.getTitle().length() == 0) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
        else {
            mWebView.loadUrl("javascript: goBack();");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void openSelfActionBarMenu() {
        // The menu is created on first use and reused after that.
        if (mSelfActionBarMenu == null) {
            mSelfActionBarMenu = new SelfActionBarMenu(this, R.menu.menu_actionbar_self_webview);
        }
        mSelfActionBarMenu.open();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Opens the current page URL in an external app, logging a missing handler. Every
            // item, this one included, is still passed on to super.
            case R.id.open_in_browser: {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
