/*
 * Checks the paid features under Robolectric, with the base class making billing answer unpaid and
 * providing app. One test walks the monthly summary through a purchase that ends cancelled, then a
 * purchase that the test sets on BillingClient and the restore button finds, then the carrier web
 * page's return URL. The other test seeds the saved ad-free flag and checks that the news screen
 * sends it with its web request. StoreWait.until blocks on each asynchronous billing answer, so
 * each assertion runs only after the answer it depends on has arrived.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium: the monthly plan stays off while billing answers unpaid; a test's purchase turns it on through restore. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest extends ServerTests.Unpaid {
    @Test
    public void unpaidStaysOffPurchaseRestoresPlanAndCarrierReturnIsHandled() throws Exception {
        // The price appearing on the buy button shows that the store's product details have
        // loaded; the button's state is only read after that.
        ActivityController<MonthlySummaryActivity> controller = Robolectric.buildActivity(MonthlySummaryActivity.class,
                new Intent(app, MonthlySummaryActivity.class)).setup();
        MonthlySummaryActivity summary = controller.get();
        View buy = summary.findViewById(R.id.monthly_summary_btn_buy);
        StoreWait.until("the plan's price", () -> ((android.widget.TextView) buy).getText().toString().contains("400"));
        assertEquals(View.VISIBLE, buy.getVisibility());
        // Unpaid state: the buy button is shown, the carrier cancel button is hidden, and neither
        // the plan nor ad clearing is on.
        assertEquals(View.GONE, summary.findViewById(R.id.monthly_summary_btn_cancel_carrier).getVisibility());
        assertFalse(new MonthlyBelling(app).isPaid());
        assertFalse(summary.isAdClear());

        // buying while billing answers unpaid ends cancelled: the buttons come back
        buy.performClick();
        // The buy button becomes enabled again once the cancelled purchase is handled; that is the
        // signal the wait polls.
        StoreWait.until("the cancelled purchase", buy::isEnabled);
        assertFalse(new MonthlyBelling(app).isPaid());

        // a purchase set by the test is found by restore
        BillingClient.setTestPurchase(BillingClient.SkuType.SUBS, MonthlyBelling.KEY_MONTHLY_BELLING_V2);
        summary.findViewById(R.id.monthly_summary_btn_restore).performClick();
        StoreWait.until("the restored plan", () -> buy.getVisibility() == View.GONE);
        assertTrue(new MonthlyBelling(app).isPaid());
        // The static monthly flag and ad clearing are checked only after a pause and resume of the
        // summary screen.
        controller.pause().resume();
        assertTrue(BaseActivity.sIsMonthlyAmount);
        assertTrue(summary.isAdClear());

        // the carrier page: its monthly_paied return URL after a cancellation ends the carrier plan
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(MonthlyBelling.PREF_PAYED_MONTHLY_BELLING_CARRIER, true).commit();
        // The carrier plan flag is set first, so the return URL has a plan to end.
        Intent carrierIntent = new Intent(app, MonthlySummaryCarrierWebViewActivity.class);
        carrierIntent.putExtra("is_carrier_register", true);
        carrierIntent.putExtra("param", "srv_code=rhythm");
        MonthlySummaryCarrierWebViewActivity carrier = Robolectric.buildActivity(MonthlySummaryCarrierWebViewActivity.class,
                carrierIntent).setup().get();
        WebView web = carrier.findViewById(R.id.webview);
        // The URL is handed straight to the web view's client, as a page load would do. The
        // monthly_paied path must finish the page with RESULT_OK and turn the carrier plan off.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "rhythm://app-host.example/monthly_paied?com_hash=abc");
        assertTrue(carrier.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(carrier).getResultCode());
        assertFalse(new MonthlyBelling(app).isPaidCarrier());
    }

    @Test
    public void adFreeOptionFromSavedPurchaseTurnsAdsOff() {
        // The saved "is_paid" flag alone, with no billing answer, must give the PAIED ad status.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_paid", true).commit();
        NewsEventActivity news = Robolectric.buildActivity(NewsEventActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rhythm://menu/self_check"))).setup().get();
        assertEquals(BaseActivity.IabStatus.PAIED, news.getIabStatusAd());
        assertTrue(news.isAdClear());
        // The web view is the first child of webviewroot, and its last request must carry an
        // AD_PURCHASED header of "1".
        WebView web = (WebView) ((android.view.ViewGroup) news.findViewById(R.id.webviewroot)).getChildAt(0);
        assertEquals("1", shadowOf(web).getLastAdditionalHttpHeaders().get("AD_PURCHASED"));
    }
}
