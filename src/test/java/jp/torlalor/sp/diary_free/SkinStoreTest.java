package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PaySkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Skin store: a free skin is applied and redraws in its colours, a paid one stays locked, the default comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the store rows show the skins' PNG files
public class SkinStoreTest extends ServerTests.Unpaid {
    @Test
    public void freeSkinAppliesPaidSkinStaysLockedDefaultReturns() throws Exception {
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class,
                SkinStoreActivity.createIntent(app)).setup().get();
        ListView list = store.findViewById(R.id.scroll_skinset_area);
        StoreWait.until("the skin list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // the free skin (row 0): applied from its detail screen, the screens take its colours
        SkinStoreDetailActivity detail = openDetail(store, list, 0);
        Button use = detail.findViewById(R.id.btn_skinset_pay);
        assertEquals(app.getString(R.string.skinstore_change), use.getText().toString());
        use.performClick();
        assertEquals("skin_mint", DesignParam.getSkinName(app));
        assertEquals(Color.parseColor("#2AAA8A"), DesignParam.getInstance(app).loadActionbarColor());
        assertEquals(app.getString(R.string.skinstore_selected), use.getText().toString());

        // the paid skin (row 1): a purchase flow that billing answers unpaid leaves it locked
        detail = openDetail(store, list, 1);
        Button buy = detail.findViewById(R.id.btn_skinset_pay);
        assertTrue(buy.getText().toString().startsWith(app.getString(R.string.iconstore_pay)));
        buy.performClick();
        StoreWait.until("the unpaid purchase's error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("skin_mint", DesignParam.getSkinName(app));

        // the default skin from the store's own button
        store.findViewById(R.id.btn_skinset_pay).performClick();
        assertEquals(DesignParam.DEFAULT_SKIN_NAME,
                PreferenceManager.getDefaultSharedPreferences(app).getString(DesignParam.PREF_KEY_SKIN_NAME, null));
    }

    /** A run with no listener fetches the skins; a newer version whose download fails is fetched again on the next run. */
    @Test
    public void aNewerSkinThatFailedToDownloadIsFetchedOnTheNextRun() throws Exception {
        PaySkin paySkin = new PaySkin(app);
        paySkin.connect(null);
        StoreWait.until("the stored skin list", () -> paySkin.getSkinSetList() != null);
        File thumbnail = new File(app.getFilesDir(), "skin/skin_mint/thumbnail.png");
        byte[] served = Files.readAllBytes(thumbnail.toPath());

        // the list she had held version 0 with its old files, and the new zip cannot be written
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("skinset.json", prefs.getString("skinset.json", null).replaceAll("\"version\":\\s*1", "\"version\": 0")).commit();
        Files.write(thumbnail.toPath(), new byte[]{1});
        File blocked = new File(thumbnail.getParentFile(), "skin_mint");
        assertTrue(blocked.mkdir());
        final int[] runs = new int[1];
        PaySkin.OnConnectionResultListener listener = new PaySkin.OnConnectionResultListener() {
            @Override public void onStart() { }
            @Override public void onFinish() { runs[0]++; }
            @Override public void onSuccess(ArrayList<PaySkin.SkinSet> sets, PaySkin.SkinCategory[] categories) { }
            @Override public void onError() { }
        };
        paySkin.connect(listener);
        StoreWait.until("the failed run", () -> runs[0] == 1);

        assertTrue(blocked.delete());
        paySkin.connect(listener);
        StoreWait.until("the next run", () -> runs[0] == 2);
        assertArrayEquals(served, Files.readAllBytes(thumbnail.toPath()));
    }

    private static SkinStoreDetailActivity openDetail(SkinStoreActivity store, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.list_store_row).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(SkinStoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SkinStoreDetailActivity.class, intent).setup().get();
    }
}
