/*
 * Runs the monthly premium subscription screen: a WebView with the service page, plus controls to
 * buy or restore through in-app billing (MonthlyBelling) or through a carrier payment flow hosted
 * in MonthlySummaryCarrierWebViewActivity, and a button to cancel the carrier subscription.
 * onCreate picks the visible controls from the paid state and starts an inventory query whose
 * listener writes prices into the buy labels. Clicks disable controls while a flow is pending.
 * Results arrive through MonthlyBelling listeners or through onActivityResult keyed by the two
 * request codes, and each outcome switches between the purchase group and the cancel button.
 * mMonthlyBelling lives from onCreate until onDestroy disposes it.
 */
package jp.torlalor.sp.diary_free;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

public class MonthlySummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell a return from carrier registration apart from
     * a return from carrier cancellation.
     */
    private static final int REQUEST_CODE_CARRIER_REGISTER = 20000;
    private static final int REQUEST_CODE_CARRIER_CANCEL = 20001;
    /**
     * Compared with resultCode for a registration request: 10 means a new registration and 20
     * means one already existed. Any other value is handled as the user backing out.
     */
    public static final int RESULT_BUY_OK = 10;
    public static final int RESULT_RESTORE_OK = 20;
    private static final String WEB_URL = "https://service.example/page/appli/basic_service/index.php";

    /**
     * The four purchase and restore controls and the cancel button form two groups that the code
     * shows in turn, never both at once. The two restore controls are TextViews, not Buttons.
     */
    private Button mBuy;
    private Button mBuyCarrier;
    private TextView mRestore;
    private TextView mRestoreCarrier;
    private Button mCancelCarrier;
    private Dialog mDialog;
    private MonthlyBelling mMonthlyBelling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.monthly_summary;
        super.onCreate(savedInstanceState);

        Application appli = ((Application) getApplication());
        setActionBarTitle(appli.GetMenuPremium(), null);

        mMonthlyBelling = new MonthlyBelling(this);

        // キャンペーン文言
        TextView textCampaign = (TextView) findViewById(R.id.monthly_summary_text_campaign);
        // The layout may lack the campaign view, hence the null check. An empty campaign string
        // hides the view instead of showing blank space.
        if (textCampaign != null) {
            if (appli.GetCampaignPremium().isEmpty()) {
                textCampaign.setVisibility(View.GONE);
            }
            else {
                textCampaign.setVisibility(View.VISIBLE);
                textCampaign.setText(appli.GetCampaignPremium());
            }
        }

        mBuy = (Button) findViewById(R.id.monthly_summary_btn_buy);
        mBuyCarrier = (Button) findViewById(R.id.monthly_summary_btn_buy_carrier);
        mRestore = (TextView) findViewById(R.id.monthly_summary_btn_restore);
        mRestoreCarrier = (TextView) findViewById(R.id.monthly_summary_btn_restore_carrier);
        mCancelCarrier = (Button) findViewById(R.id.monthly_summary_btn_cancel_carrier);

        WebView webviewPrivacy = (WebView) findViewById(R.id.monthly_summary_webview);

        // 購入済みならボタンを消す
        if (mMonthlyBelling.isPaid()) {
            mBuy.setVisibility(View.GONE);
            mBuyCarrier.setVisibility(View.GONE);
            mRestore.setVisibility(View.GONE);
            mRestoreCarrier.setVisibility(View.GONE);
            mCancelCarrier.setVisibility(View.VISIBLE);
        }
        else {
            mCancelCarrier.setVisibility(View.GONE);
        }

        Map<String, String> extra = new HashMap<String, String>();
        extra.put("ADID", getAdvertisingID() != null ? getAdvertisingID() : "");

        WebSettings settings = webviewPrivacy.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webviewPrivacy.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Routes link taps through processUrl instead of letting the WebView navigate on its own.
        webviewPrivacy.setWebViewClient(mWebViewClient);

        webviewPrivacy.loadUrl(WEB_URL, extra);

        mBuy.setOnClickListener(this);
        mBuyCarrier.setOnClickListener(this);
        mRestore.setOnClickListener(this);
        mRestoreCarrier.setOnClickListener(this);
        mCancelCarrier.setOnClickListener(this);
        // Only the three Buttons get the popup button background; the restore TextViews keep their
        // layout styling.
        DesignParam dps = DesignParam.getInstance(this);
        setBackgroundDrawable(mBuy, dps.loadPopupButton());
        setBackgroundDrawable(mBuyCarrier, dps.loadPopupButton());
        setBackgroundDrawable(mCancelCarrier, dps.loadPopupButton());

        // Runs last, once the views and listeners exist, because its success callback rewrites the
        // mBuy and mBuyCarrier labels.
        mMonthlyBelling.updateInventory(mOnUpdateListener);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if ( viewId == R.id.btn_prev) {
            finish();
        }
        else if (viewId == R.id.monthly_summary_btn_buy) {
            // All four controls are disabled so a second purchase cannot start while one is
            // pending. onError re-enables them, and onSuccess hides them and shows the cancel
            // button instead.
            mBuy.setEnabled(false);
            mBuyCarrier.setEnabled(false);
            mRestore.setEnabled(false);
            mRestoreCarrier.setEnabled(false);
            mMonthlyBelling.startPurchase(this, new MonthlyBelling.OnPurchaseResultListener() {
                @Override
                public void onSuccess() {
                    showDialog(getString(R.string.monthly_belling_enabled), null);
                    mBuy.setVisibility(View.GONE);
                    mBuyCarrier.setVisibility(View.GONE);
                    mRestore.setVisibility(View.GONE);
                    mRestoreCarrier.setVisibility(View.GONE);
                    mCancelCarrier.setVisibility(View.VISIBLE);
                    mCancelCarrier.setEnabled(true);
                    
                    // サーバーに登録 
                    getApiConnection().registPartnerShareTempData();
                }

                @Override
                public void onError() {
                    mBuy.setEnabled(true);
                    mBuyCarrier.setEnabled(true);
                    mRestore.setEnabled(true);
                    mRestoreCarrier.setEnabled(true);
                }
            });
        }
        else if (viewId == R.id.monthly_summary_btn_buy_carrier) {
            mBuy.setEnabled(false);
            mBuyCarrier.setEnabled(false);
            mRestore.setEnabled(false);
            mRestoreCarrier.setEnabled(false);
            // Opens the carrier flow in registration mode with a fixed query string. The controls
            // stay disabled until onActivityResult handles REQUEST_CODE_CARRIER_REGISTER.
            Intent intent = new Intent(this, MonthlySummaryCarrierWebViewActivity.class);
            Bundle e = new Bundle();
            e.putBoolean("is_carrier_register", true);
            e.putString("param", "srv_code=rhythm&back_url=rhythm://service.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1&pay_type_flag=1&tmp_login_flag=0");
            intent.putExtras(e);
            startActivityForResult(intent, REQUEST_CODE_CARRIER_REGISTER);
        }
        else if (viewId == R.id.monthly_summary_btn_restore) {
            // If the local state already shows an in-app subscription, the controls are hidden
            // without a query. Otherwise the inventory is fetched again and mRestoreListener
            // decides. The cancel button is not shown on this path.
            if (mMonthlyBelling.isPaidGoogle()) {
                // 課金登録済みなのでボタンを消す
                mBuy.setVisibility(View.GONE);
                mBuyCarrier.setVisibility(View.GONE);
                mRestore.setVisibility(View.GONE);
                mRestoreCarrier.setVisibility(View.GONE);
            }
            else {
                mMonthlyBelling.updateInventory(mRestoreListener);
            }
        }
        else if (viewId == R.id.monthly_summary_btn_restore_carrier) {
            // When no carrier subscription is known, restore uses the same registration flow as
            // buying by carrier. Unlike the buy path, it leaves the controls enabled.
            if (mMonthlyBelling.isPaidCarrier()) {
                // 課金登録済みなのでボタンを消す
                mBuy.setVisibility(View.GONE);
                mBuyCarrier.setVisibility(View.GONE);
                mRestore.setVisibility(View.GONE);
                mRestoreCarrier.setVisibility(View.GONE);
            }
            else {
                // キャリア課金する
                Intent intent = new Intent(this, MonthlySummaryCarrierWebViewActivity.class);
                Bundle e = new Bundle();
                e.putBoolean("is_carrier_register", true);
                e.putString("param", "srv_code=rhythm&back_url=rhythm://service.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1&pay_type_flag=1&tmp_login_flag=0");
                intent.putExtras(e);
                startActivityForResult(intent, REQUEST_CODE_CARRIER_REGISTER);
            }
        }
        else if (viewId == R.id.monthly_summary_btn_cancel_carrier) {
            // Opens the carrier flow in cancellation mode. Its query string omits the
            // pay_type_flag and tmp_login_flag fields that the registration calls send.
            mCancelCarrier.setEnabled(false);
            // キャリア課金解除(キャリアのみ)
            Intent intent = new Intent(this, MonthlySummaryCarrierWebViewActivity.class);
            Bundle e = new Bundle();
            e.putBoolean("is_carrier_register", false);
            e.putString("param", "srv_code=rhythm&back_url=rhythm://service.example/monthly_paied&affi_param=&pmid_param=&com_hash_flag=1&pay_hash_flag=1");
            intent.putExtras(e);
            startActivityForResult(intent, REQUEST_CODE_CARRIER_CANCEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CARRIER_REGISTER) {
            // キャリア決済の登録から戻ってきた場合
            if (resultCode == RESULT_BUY_OK) {
                // サブスクリプション登録済み
                showDialog(getString(R.string.monthly_belling_enabled), null);
                mBuy.setVisibility(View.GONE);
                mBuyCarrier.setVisibility(View.GONE);
                mRestore.setVisibility(View.GONE);
                mRestoreCarrier.setVisibility(View.GONE);
                mCancelCarrier.setVisibility(View.VISIBLE);
                mCancelCarrier.setEnabled(true);
                
            }
            else if (resultCode == RESULT_RESTORE_OK) {
                // サブスクリプション登録済み
                showDialog(getString(R.string.monthly_belling_already_regist), null);
                mBuy.setVisibility(View.GONE);
                mBuyCarrier.setVisibility(View.GONE);
                mRestore.setVisibility(View.GONE);
                mRestoreCarrier.setVisibility(View.GONE);
                mCancelCarrier.setVisibility(View.VISIBLE);
                mCancelCarrier.setEnabled(true);
            }
            else
            {
                // キャンセルボタン押下
                mBuy.setVisibility(View.VISIBLE);
                mBuyCarrier.setVisibility(View.VISIBLE);
                mRestore.setVisibility(View.VISIBLE);
                mRestoreCarrier.setVisibility(View.VISIBLE);
                mCancelCarrier.setVisibility(View.GONE);
                mBuy.setEnabled(true);
                mBuyCarrier.setEnabled(true);
                mRestore.setEnabled(true);
                mRestoreCarrier.setEnabled(true);
            }
        }
        else if (requestCode == REQUEST_CODE_CARRIER_CANCEL) {
            // キャリア決済の登録解除から戻ってきた場合
            if (resultCode == RESULT_OK) {
                // サブスクリプション解除済み
                mBuy.setVisibility(View.VISIBLE);
                mBuyCarrier.setVisibility(View.VISIBLE);
                mRestore.setVisibility(View.VISIBLE);
                mRestoreCarrier.setVisibility(View.VISIBLE);
                mCancelCarrier.setVisibility(View.GONE);
                mBuy.setEnabled(true);
                mBuyCarrier.setEnabled(true);
                mRestore.setEnabled(true);
                mRestoreCarrier.setEnabled(true);
                
                // The partner-share record is deleted on the server only when a login id is stored
                // locally.
                if (!(new BackupManager(this).getPartnerShareLoginId().isEmpty())) {
                    getApiConnection().deletePartnerShare();
                }
            }
            else {
                // キャンセルボタン押下
                mCancelCarrier.setEnabled(true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Used for the first inventory query. It shows a non-cancelable spinner until a result arrives
     * and stores the dialog so hideProgressDialog can dismiss it.
     */
    private MonthlyBelling.OnUpdateInventoryListener mOnUpdateListener = new MonthlyBelling.OnUpdateInventoryListener() {
        private ProgressDialog mProgressDlg = null;

        @Override
        public void onStart() {
            mProgressDlg = new ProgressDialog(MonthlySummaryActivity.this);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }

        @Override
        public void onSuccess() {
            hideProgressDialog();
            // The in-app price from MonthlyBelling is shown in parentheses after the label, while
            // the carrier label gets fixed text. A failed query leaves both labels as the layout
            // set them.
            String price = "(" + mMonthlyBelling.getPrice() + ")";
            mBuy.setText(getString(R.string.monthly_belling_buy) + price);
            mBuyCarrier.setText(getString(R.string.monthly_belling_buy_carrier) + "(￥360)");
        }

        @Override
        public void onError() {
            hideProgressDialog();
            // 取得失敗
            Log.d("debug", "取得失敗");
        }

        private void hideProgressDialog() {
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
                // Clearing the reference makes a second hide call do nothing.
                mProgressDlg = null;
            }
        }
    };

    /**
     * Used by the in-app restore button. Success hides the purchase group only if the refreshed
     * inventory shows an in-app subscription; otherwise the screen stays as it was, with no
     * message.
     */
    private MonthlyBelling.OnUpdateInventoryListener mRestoreListener = new MonthlyBelling.OnUpdateInventoryListener() {
        private ProgressDialog mProgressDlg = null;

        @Override
        public void onStart() {
            mProgressDlg = new ProgressDialog(MonthlySummaryActivity.this);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage(getString(R.string.setting_twitter_auth_wait));
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }

        @Override
        public void onSuccess() {
            hideProgressDialog();
            if (mMonthlyBelling.isPaidGoogle()) {
                // 課金登録済みなのでボタンを消す
                mBuy.setVisibility(View.GONE);
                mBuyCarrier.setVisibility(View.GONE);
                mRestore.setVisibility(View.GONE);
                mRestoreCarrier.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            hideProgressDialog();
            // 取得失敗
            Log.d("debug", "取得失敗");
        }

        private void hideProgressDialog() {
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
                mProgressDlg = null;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing helper created in onCreate, after the base class has handled its
        // own teardown.
        mMonthlyBelling.dispose();
    }

    /**
     * onPageFinished does nothing. shouldOverrideUrlLoading hands each URL to processUrl, and its
     * boolean return decides whether the WebView still loads the URL itself.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return processUrl(view, url);
        }
    };
}
