/*
 * Robolectric tests of the ads: the footer banner that moves between screens, the ad placement of
 * the saved dialog, the monthly plan that removes the footer, and the calendar's in-feed ad. Each
 * test drives the main looper with idle() so that posted work, ad loads and billing callbacks
 * finish before it asserts. tearDown turns the test fill off for both ad kinds and clears the
 * billing test account, so every test starts with no fill and no purchase.
 */
package jp.torlalor.sp.diary_free;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.five_corp.ad.AdLoader;
import com.five_corp.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.socdm.d.adgeneration.ADG;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welnolio.rhythm_diary.lib.FooterAdFrame;
import jp.co.welnolio.rhythm_diary.lib.MonthlyBelling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The footer ad, ad-free users and the calendar's in-feed ad, over the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @After
    public void tearDown() {
        // Resets the fill and purchase flags that individual tests switch on, so none of them
        // carries over to the next test.
        BaseAdView.setTestFill(false);
        AdLoader.setTestFill(false);
        BillingClient.resetTestAccount();
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void footerAdFollowsEachScreenAndShowsOnlyWhatTheNetworkReturns() {
        // setup() runs create, start and resume; idle() then runs what they posted to the main
        // looper.
        ActivityController<DeviceCooperationActivity> screen = Robolectric.buildActivity(DeviceCooperationActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // the banner type comes from remote config ("0": Ad Manager); the frame is made once it has been read
        screen.pause().resume();
        shadowOf(getMainLooper()).idle();
        // A single app-wide frame, read from the application class.
        FooterAdFrame frame = jp.co.welnolio.rhythm_diary.lib.Application.getFooterAdFrame();
        assertNotNull(frame);
        View area = screen.get().findViewById(R.id.footer_ad_area);
        // The shared frame sits inside this screen's footer area.
        assertSame(area, frame.getParent());
        assertEquals(View.VISIBLE, area.getVisibility());
        AdManagerAdView banner = find(frame, AdManagerAdView.class);
        assertNotNull(banner);
        assertEquals("no fill: the banner stays empty", 0, banner.getChildCount());

        // the network has an ad now: the next screen's start loads it into a new banner
        BaseAdView.setTestFill(true);
        // The first screen is paused before the second is built, as happens on a real screen
        // change.
        screen.pause();
        ActivityController<DeviceCooperationActivity> next = Robolectric.buildActivity(DeviceCooperationActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // The same frame object is now inside the new screen's area, so it is moved rather than
        // recreated.
        assertSame(next.get().findViewById(R.id.footer_ad_area), frame.getParent());
        AdManagerAdView loaded = find(frame, AdManagerAdView.class);
        // Loading happened in a new banner instance, not in the old empty one.
        assertNotSame(banner, loaded);
        assertEquals("AD", ((TextView) loaded.getChildAt(0)).getText().toString());

        // an edit screen hides the footer
        MemoEditActivity edit = Robolectric.buildActivity(MemoEditActivity.class).setup().get();
        // The edit screen's footer area is GONE.
        assertEquals(View.GONE, edit.findViewById(R.id.footer_ad_area).getVisibility());
    }

    /** The dialog after a save asks for the ad placement of the screen that saved: a memo's, a schedule's. */
    @Test
    public void theSavedDialogAsksForThePlacementOfItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Each pair maps a screen type to the string resource that holds its placement id.
        int[][] placements = {{RegisteredDialogActivity.SCREEN_TYPE_MEMO, R.string.adg_id_memo}, {RegisteredDialogActivity.SCREEN_TYPE_YOTEI, R.string.adg_id_yotei}};
        for (int[] placement : placements) {
            RegisteredDialogActivity dialog = Robolectric.buildActivity(RegisteredDialogActivity.class,
                    new Intent(app, RegisteredDialogActivity.class).putExtra(RegisteredDialogActivity.SCREEN_TYPE, placement[0])).setup().get();
            shadowOf(getMainLooper()).idle();
            // The first ADG view found in the dialog's window must carry that placement's location
            // id.
            assertEquals(app.getString(placement[1]), find(dialog.getWindow().getDecorView(), ADG.class).getLocationId());
        }
    }

    @Test
    public void theMonthlyPlanClearsTheFooterAd() {
        Application app = RuntimeEnvironment.getApplication();
        // a test's own purchase of the monthly plan, read back from the store as the app does
        BillingClient.setTestPurchase(BillingClient.ProductType.SUBS, "monthly_400");
        // Reads the purchase back from the store; idle() lets the callback complete.
        new MonthlyBelling(app).updateInventory(null);
        shadowOf(getMainLooper()).idle();
        // A fresh MonthlyBelling reports the plan as paid, so the result outlives the instance
        // that read it.
        assertTrue(new MonthlyBelling(app).isPaid());

        DeviceCooperationActivity screen = Robolectric.buildActivity(DeviceCooperationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        View area = screen.findViewById(R.id.footer_ad_area);
        // For a paying user the footer area is GONE.
        assertEquals(View.GONE, area.getVisibility());
        FooterAdFrame frame = jp.co.welnolio.rhythm_diary.lib.Application.getFooterAdFrame();
        // The frame may never have been made; if it exists, it must not be attached to this
        // screen's area.
        assertTrue(frame == null || frame.getParent() != area);
    }

    @Test
    public void theCalendarsInFeedAdShowsWhatFiveReturnsAndOtherwiseTakesNoPlace() {
        CalendarScreens.normalMode();
        // Calendar types 1 and 3, the day view and the month view, are checked in turn.
        int[] dayAndMonth = {1, 3};
        // no fill: the day's and the month's ad place stay empty and take no height
        for (int type : dayAndMonth) {
            ViewGroup place = CalendarScreens.calendar(type, 2024, 5, 14).findViewById(R.id.calendar_native_ad);
            assertEquals(0, place.getChildCount());
            // Measured at an exact width and an unspecified height, so the height reflects only
            // the content; 0 means the empty place collapses.
            place.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(0, place.getMeasuredHeight());
        }
        // Five has an ad: each view shows it in that place
        AdLoader.setTestFill(true);
        for (int type : dayAndMonth) {
            ViewGroup place = CalendarScreens.calendar(type, 2024, 5, 14).findViewById(R.id.calendar_native_ad);
            // Exactly one child, the Five layout, holding the ad text.
            assertEquals(1, place.getChildCount());
            FiveAdCustomLayout ad = (FiveAdCustomLayout) place.getChildAt(0);
            assertEquals("AD", ((TextView) ad.getChildAt(0)).getText().toString());
        }
    }
}
