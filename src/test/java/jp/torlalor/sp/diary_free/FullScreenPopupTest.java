package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import jp.co.welnolio.rhythm_diary.lib.FullScreenPopupManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen popup of the server's data over the calendar, once a day until "don't show again". */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPopupTest extends ServerTests {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void freshManager() throws Exception {
        // the manager is a process-wide object: an earlier test's unanswered request leaves it "showing"
        showing().setBoolean(null, false);
        Field userData = FullScreenPopupManager.class.getDeclaredField("_userData");
        userData.setAccessible(true);
        userData.set(null, null);
    }

    private static Field showing() throws Exception {
        Field field = FullScreenPopupManager.class.getDeclaredField("_isShowing");
        field.setAccessible(true);
        return field;
    }

    private static boolean running() {
        try {
            return showing().getBoolean(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The stored counts of popup id: {"flag": don't show again, "date": last shown}. */
    private JSONObject stored(String id) throws Exception {
        return new JSONObject(prefs.getString(FullScreenPopupManager.PREF_KEY_FULL_SCREEN_POPUP_INFOS, "{}"))
                .getJSONObject("data").getJSONObject(id);
    }

    /** As if the popup was last shown yesterday. */
    private void shownYesterday(String id) throws Exception {
        JSONObject all = new JSONObject(prefs.getString(FullScreenPopupManager.PREF_KEY_FULL_SCREEN_POPUP_INFOS, null));
        all.getJSONObject("data").getJSONObject(id).put("date", System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        prefs.edit().putString(FullScreenPopupManager.PREF_KEY_FULL_SCREEN_POPUP_INFOS, all.toString()).commit();
    }

    @Test
    public void theCalendarShowsTheServersPopupOnceADayUntilTurnedOff() throws Exception {
        CalendarScreens.normalMode();
        ActivityController<DiaryBaseActivity> calendar = Robolectric.buildActivity(DiaryBaseActivity.class,
                new Intent(app, DiaryBaseActivity.class)).setup();
        waitFor(() -> shownPopup() != null);

        // of the server's popups, the one for Android guests (1 is for iOS, 3 has ended) with its image
        PopupWindow popup = shownPopup();
        View root = popup.getContentView();
        ImageView image = root.findViewById(R.id.popup_image_view);
        assertTrue(root.isAttachedToWindow());
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dont_show_button_layout).getVisibility());
        root.findViewById(R.id.popup_close_button).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> !running());
        JSONObject counts = new JSONObject(prefs.getString(FullScreenPopupManager.PREF_KEY_FULL_SCREEN_POPUP_INFOS, null));
        assertEquals(1, counts.getJSONObject("data").length());
        assertFalse(stored("2").getBoolean("flag"));

        // back on the calendar the same day: no popup
        calendar.pause().resume();
        waitFor(() -> !running());
        assertSame(popup, shadowOf(app).getLatestPopupWindow());

        // a day later it shows again; "don't show next time" is ticked before closing
        shownYesterday("2");
        calendar.pause().resume();
        waitFor(() -> shownPopup() != null && shownPopup() != popup);
        PopupWindow again = shownPopup();
        again.getContentView().findViewById(R.id.dont_show_next_time_button).performClick();
        again.getContentView().findViewById(R.id.popup_close_button).performClick();
        waitFor(() -> !running());
        assertTrue(stored("2").getBoolean("flag"));

        // and then no more, on later days too
        shownYesterday("2");
        calendar.pause().resume();
        waitFor(() -> !running());
        assertSame(again, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void thePopupClosedByTheBackKeyEndsTheRun() throws Exception {
        CalendarScreens.normalMode();
        Robolectric.buildActivity(DiaryBaseActivity.class, new Intent(app, DiaryBaseActivity.class)).setup();
        waitFor(() -> shownPopup() != null);
        // the back key or a touch outside dismisses the window itself
        shownPopup().dismiss();
        waitFor(() -> !running());
        assertFalse(stored("2").isNull("date"));
    }

    @Test
    public void aLoggedInUserGetsThePopupHerProfileSelects() throws Exception {
        // the account pages registered her with notifications on; popup 2 also targets such users
        JSONObject user = new JSONObject(ServerTests.http("POST", "woman/api/user/regist",
                "{\"mail\":\"hanako\",\"birthday\":\"1990-04-01\",\"city\":\"13\",\"marriage\":\"1\","
                        + "\"children\":\"1\",\"notification\":\"1\"}", null));
        prefs.edit().putString("rhythmID", "hanako").putString("regist_token", user.getString("token")).commit();
        CalendarScreens.normalMode();
        Robolectric.buildActivity(DiaryBaseActivity.class,
                new Intent(app, DiaryBaseActivity.class)).setup();
        waitFor(() -> shownPopup() != null);
        shownPopup().getContentView().findViewById(R.id.popup_close_button).performClick();
        waitFor(() -> !running());
        assertFalse(stored("2").getBoolean("flag"));
    }
}
