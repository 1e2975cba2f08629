package jp.torlalor.sp.diary_free;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.PayIcon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Icon store: the list from the server stand-in, a free set unpacked, a paid set locked until a purchase. */
@RunWith(RobolectricTestRunner.class)
public class IconStoreTest extends ServerTests.Unpaid {
    @Test
    public void freeSetIsUnpackedAndPaidSetUnlocksOnlyAfterPurchase() throws Exception {
        IconStoreActivity store = Robolectric.buildActivity(IconStoreActivity.class,
                new Intent(app, IconStoreActivity.class)).setup().get();
        ListView list = store.findViewById(R.id.scroll_iconset_area);
        StoreWait.until("the icon set list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // the free set was downloaded and unpacked where the icon picker reads it
        assertTrue(new File(app.getFilesDir(), "icon/iconset_flower/icon001.gif").exists());

        // the paid set's row opens its detail: priced and buyable while billing answers unpaid
        IconStoreDetailActivity detail = openDetail(store, list.getAdapter(), 1);
        Button pay = detail.findViewById(R.id.btn_iconset_pay1);
        assertTrue(pay.getText().toString().startsWith(app.getString(R.string.iconstore_pay) + "("));
        assertTrue(pay.isEnabled());
        pay.performClick();
        StoreWait.until("the unpaid purchase's error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(pay.isEnabled());

        // a purchase the test approves unlocks it: both pay buttons read purchased
        BillingClient.approveNextTestPurchaseFlow();
        try {
            pay.performClick();
            Button other = detail.findViewById(R.id.btn_iconset_pay2);
            StoreWait.until("the purchase", () -> !other.isEnabled());
            assertEquals(app.getString(R.string.iconstore_purchased), other.getText().toString());
            detail = openDetail(store, list.getAdapter(), 1);
            pay = detail.findViewById(R.id.btn_iconset_pay1);
            assertEquals(app.getString(R.string.iconstore_purchased), pay.getText().toString());
            assertFalse(pay.isEnabled());
            // the set removes the ads
            assertTrue(PayIcon.isNeedClearAd());
        } finally {
            // the purchase state is process-wide: leave it unpaid for the tests that follow
            BillingClient.resetTestAccount();
            updatePurchaseState(app);
        }
    }

    /** A run with no listener fetches the sets; a newer version whose download fails is fetched again on the next run. */
    @Test
    public void aNewerSetThatFailedToDownloadIsFetchedOnTheNextRun() throws Exception {
        PayIcon payIcon = new PayIcon(app);
        payIcon.connect(null);
        StoreWait.until("the stored set list", () -> payIcon.getIconSetList() != null);
        File icon = new File(app.getFilesDir(), "icon/iconset_flower/icon001.gif");
        byte[] served = Files.readAllBytes(icon.toPath());

        // the list she had held version 0 with its old icons, and the new zip cannot be written
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("iconset.json", prefs.getString("iconset.json", null).replaceAll("\"version\":\\s*1", "\"version\": 0")).commit();
        Files.write(icon.toPath(), new byte[]{1});
        File blocked = new File(icon.getParentFile(), "iconset_flower");
        assertTrue(blocked.mkdir());
        final int[] runs = new int[1];
        PayIcon.OnConnectionResultListener listener = new PayIcon.OnConnectionResultListener() {
            @Override public void onStart() { }
            @Override public void onFinish() { runs[0]++; }
            @Override public void onSuccess(ArrayList<PayIcon.IconSet> sets, PayIcon.IconCategory[] categories) { }
            @Override public void onError() { }
        };
        payIcon.connect(listener);
        StoreWait.until("the failed run", () -> runs[0] == 1);

        assertTrue(blocked.delete());
        payIcon.connect(listener);
        StoreWait.until("the next run", () -> runs[0] == 2);
        assertArrayEquals(served, Files.readAllBytes(icon.toPath()));
    }

    private static void updatePurchaseState(Application app) throws Exception {
        final boolean[] done = new boolean[1];
        new PayIcon(app).updatePurchaseState(new PayIcon.OnUpdatePurchaseListener() {
            @Override public void onError() { done[0] = true; }
            @Override public void onSuccess() { done[0] = true; }
        });
        StoreWait.until("the purchase state", () -> done[0]);
    }

    private static IconStoreDetailActivity openDetail(IconStoreActivity store, ListAdapter adapter, int position) {
        View row = adapter.getView(position, null, null);
        row.findViewById(R.id.list_store_row).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(IconStoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IconStoreDetailActivity.class, intent).setup().get();
    }
}
