/*
 * Checks what the app fetches from its server besides the user's data: a year's holidays, the quit
 * dialog's text, a popup message and the version check. The requests answer asynchronously, so
 * each test polls with waitFor until a listener or a view holds the answer. PopupManager and
 * VersionChecker keep their instance in a static mThisInstance field. resetSingletons clears that
 * field by reflection, so a test gets fresh instances; the last test clears it again in finally.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.welnolio.rhythm_diary.lib.EndDialog;
import jp.co.welnolio.rhythm_diary.lib.Holiday;
import jp.co.welnolio.rhythm_diary.lib.PopupDialogActivity;
import jp.co.welnolio.rhythm_diary.lib.PopupManager;
import jp.co.welnolio.rhythm_diary.lib.VersionChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the app reads from its server besides the user's data: holidays, the quit dialog, popups, the version. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentTest extends ServerTests {
    @Test
    public void holidaysOfAYearAndNoneForAYearTheServerLacks() {
        // result[0] takes the holiday array on success and result[1] a marker on error. Waiting on
        // either one lets a failed request end the wait too.
        final Object[] result = new Object[2];
        Holiday.OnConnectionResultListener listener = new Holiday.OnConnectionResultListener() {
            public void onStart() {
            }
            public void onFinish() {
            }
            public void onSuccess(int year, Calendar[] calendars) {
                result[0] = calendars;
            }
            public void onError() {
                result[1] = "error";
            }
        };
        new Holiday(2026).connect(listener);
        waitFor(() -> result[0] != null || result[1] != null);
        Calendar[] days = (Calendar[]) result[0];
        // The 2026 list holds 18 days, and its first day is 1 January 2026.
        assertEquals(18, days.length);
        assertEquals(Calendar.JANUARY, days[0].get(Calendar.MONTH));
        assertEquals(1, days[0].get(Calendar.DAY_OF_MONTH));
        assertEquals(2026, days[0].get(Calendar.YEAR));

        new Holiday(1999).connect(listener);
        // The same listener is reused. result[0] is cleared so that this wait can end only through
        // onError, which is reported for a year the server has no list for.
        result[0] = null;
        waitFor(() -> result[1] != null);
    }

    @Test
    public void theQuitDialogShowsTheServersMessage() {
        // The dialog's data is requested before any dialog exists.
        EndDialog.requestShowData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final EndDialog[] dialog = new EndDialog[1];
        // the banner image comes after the text; the dialog shows the server's message once both are here
        waitFor(() -> {
            // Each attempt dismisses the previous dialog and shows a new one, so the text shown
            // reflects whatever data has arrived by then. The loop ends when the server's message
            // appears.
            if (dialog[0] != null) {
                dialog[0].dismiss();
            }
            dialog[0] = EndDialog.newInstance(null);
            dialog[0].show(host.getSupportFragmentManager(), "end");
            // Idling the main looper lets the fragment transaction and view creation run before
            // the view is read.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            TextView text = dialog[0].getView().findViewById(R.id.end_dialog_text);
            return "See you tomorrow for your next entry.".equals(text.getText().toString());
        });
        // The link button's label comes from the same server answer.
        assertEquals("See the news", ((TextView) dialog[0].getView().findViewById(R.id.end_dialog_btn_link)).getText().toString());
    }

    /** The singletons outlive earlier tests, whose pending requests never finish in this test's looper. */
    private static void resetSingletons(Class<?>... singletons) throws Exception {
        // With the static field set to null, the next getInstance call builds a new instance.
        for (Class<?> singleton : singletons) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("mThisInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aPopupShowsOnceAndTheVersionIsCurrent() throws Exception {
        resetSingletons(PopupManager.class, VersionChecker.class);
        final ArrayList<String> popups = new ArrayList<>();
        PopupManager manager = PopupManager.getInstance(app);
        PopupManager.OnPopupListener listener = new PopupManager.OnPopupListener() {
            public void onJsonParsed(PopupManager caller) {
                popups.add("parsed");
            }
            public void onPopup(String message, Date popupDate, String url) {
                popups.add(message);
            }
            public void onUpdateBannerButton(ArrayList<jp.co.welnolio.rhythm_diary.lib.BannerInfo> banners, int bannerVersion) {
            }
            public void onUpdateBannerButton(Integer percent, String imageUrl, String url, int version) {
            }
        };
        manager.setListener(listener);
        manager.requestPopupInfo();
        // The check on get(0) relies on onPopup being called before onJsonParsed during the first
        // request.
        waitFor(() -> popups.contains("parsed"));
        assertEquals("New icon sets are in the store.", popups.get(0));
        popups.clear();
        manager.requestPopupInfo();
        // A second request parses again but brings no message, so each popup is shown only once.
        waitFor(() -> popups.contains("parsed"));
        assertFalse(popups.contains("New icon sets are in the store."));

        final Boolean[] versionUp = new Boolean[1];
        VersionChecker checker = VersionChecker.getInstance(app);
        checker.clearNotifyResult(); // the app's screens may have asked already
        // versionUp stays null until the listener answers, which is what the wait polls; false
        // means no update.
        checker.setListener((up, force) -> versionUp[0] = up);
        checker.requestVersionCheck();
        waitFor(() -> versionUp[0] != null);
        assertFalse(versionUp[0]);
        // After answering, the checker reports that it holds a result.
        assertTrue(checker.isNotifyResult());
    }

    @Test
    public void theCalendarShowsTheServersPopupOnceAndTheNewsRowItsNew() throws Exception {
        // The try/finally clears the popup singleton again at the end, so this test's instance
        // does not reach later tests.
        resetSingletons(PopupManager.class);
        try {
            // a returning user (tutorial done) with no period yet: the calendar asks for the popup info as it opens
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_install", false)
                    .putBoolean(jp.co.welnolio.rhythm_diary.lib.BaseActivity.PREF_TUTORIAL_END, true).commit();
            ActivityController<DiaryBaseActivity> controller = Robolectric.buildActivity(DiaryBaseActivity.class).setup();
            DiaryBaseActivity calendar = controller.get();
            TextView news = calendar.findViewById(R.id.global_menu_news);
            // Opening the calendar starts the popup screen with the server's message and marks the
            // news menu item NEW.
            Intent popup = nextStarted(calendar);
            assertEquals(PopupDialogActivity.class.getName(), popup.getComponent().getClassName());
            assertEquals("New icon sets are in the store.", popup.getStringExtra(PopupDialogActivity.EXTRA_POPUP_MESSAGE));
            assertEquals("News  NEW", news.getText().toString());

            // her first period, entered outside the tutorial, asks again while the calendar is away
            controller.pause();
            // The caller extra "day" opens the period editor as if from the day view; a start date
            // ten days back is then picked and saved.
            Intent in = new Intent(app, SeiriEditActivity.class);
            in.putExtra("caller", "day");
            FragmentActivity edit = Robolectric.buildActivity(SeiriEditActivity.class, in).setup().get();
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE, -10);
            PeriodJobsTest.pickDate(edit, R.id.btn_seiri_start, start);
            edit.findViewById(R.id.btn_seiri_save).performClick();
            // only the period screen's own message shows
            assertEquals(app.getString(R.string.first_register_message),
                    nextStarted(edit).getStringExtra(PopupDialogActivity.EXTRA_POPUP_MESSAGE));
            // mTask is read by reflection. The wait ends when the popup manager has no request
            // running, so any request the save started has finished before the calendar returns.
            java.lang.reflect.Field task = PopupManager.class.getDeclaredField("mTask");
            task.setAccessible(true);
            waitFor(() -> {
                try {
                    return task.get(PopupManager.getInstance(app)) == null;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });

            // back on the calendar (and shown again), the message shows no more, and NEW once
            controller.resume();
            // A second pause and resume checks that the popup does not start again on a later
            // return.
            controller.pause().resume();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // No activity started, so the message was not shown again, and the label still holds
            // NEW only once.
            assertNull(org.robolectric.Shadows.shadowOf(calendar).getNextStartedActivity());
            assertEquals("News  NEW", news.getText().toString());
        } finally {
            resetSingletons(PopupManager.class);
        }
    }
}
