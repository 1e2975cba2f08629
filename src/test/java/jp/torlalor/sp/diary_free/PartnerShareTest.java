/*
 * Exercises partner sharing and the partner-app link against the test server, reached through the
 * inherited HTTP helper. The first test chains registration, login and a fetch of the share
 * settings through ApiConnection callbacks. It then drives PartnerShareActivity and
 * PartnerShareEditActivity to set the e-mail, change an item's message type, delete one item and
 * register the period item. Along the way it compares the client's cached response with what the
 * server returns. The second test sends two deep links to CooperationActivity and checks the
 * broadcast it answers with. That broadcast carries either the cycle and last start in the link,
 * or a user id whose period data was saved on the server.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.Application;
import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Partner share and the partner app's period request, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PartnerShareTest extends ServerTests {
    @Test
    public void partnerShareListsTheServersItemsAndAddsChangesAndDeletesThem() throws Exception {
        // Seeds three period starts through the inherited helper, so a predicted date exists for
        // the menstruation item later on.
        periods("2026-10-17", "2026-11-14", "2026-12-12");
        ApiConnection api = ((Application) app).getApiConnection();
        // what the partner menu entry does first: register the user and log in
        final boolean[] ready = new boolean[1];
        // Each call starts only from the previous one's callback, so login follows registration
        // and the share fetch follows login. The flag ends true only if all three succeeded, and a
        // one-element array is used because a lambda can only capture effectively final variables.
        api.registLoginUser((ok, r) -> api.loginUser((ok2, r2) -> api.getPartnerShare((ok3, r3) -> ready[0] = ok && ok2 && ok3)));
        waitFor(() -> ready[0]);
        // A non-empty login id shows registration stored its result in BackupManager.
        assertFalse(new BackupManager(app).getPartnerShareLoginId().isEmpty());

        ActivityController<PartnerShareActivity> controller = Robolectric.buildActivity(PartnerShareActivity.class,
                PartnerShareActivity.createIntent(app)).setup();
        PartnerShareActivity share = controller.get();
        assertEquals(View.VISIBLE, share.findViewById(R.id.btn_ovulation_setting).getVisibility());
        share.findViewById(R.id.btn_ovulation_setting).performClick();
        // The delete button becoming visible marks that the ovulation item was registered.
        waitFor(() -> share.findViewById(R.id.btn_ovulation_delete).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.partner_share_setting),
                ((TextView) share.findViewById(R.id.str_label_text_ovulation_setting)).getText().toString());

        // the e-mail address through the edit screen
        share.findViewById(R.id.btn_email_setting).performClick();
        Intent edit = shadowOf(share).getNextStartedActivity();
        PartnerShareEditActivity editor = Robolectric.buildActivity(PartnerShareEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_email)).setText("partner@example.jp");
        ((CompoundButton) editor.findViewById(R.id.chk_email)).setChecked(true);
        editor.findViewById(R.id.btn_save).performClick();
        waitFor(editor::isFinishing);
        // Pausing and resuming makes the list screen read the settings again, so the address saved
        // in the editor appears without rebuilding the activity.
        controller.pause().resume();
        assertEquals("partner@example.jp", ((TextView) share.findViewById(R.id.str_text_email)).getText().toString());

        // the message type of an item is changed
        Intent ovulation = new Intent(app, PartnerShareEditActivity.class).putExtra("edit_type", "ovulation");
        PartnerShareEditActivity type = Robolectric.buildActivity(PartnerShareEditActivity.class, ovulation).setup().get();
        // The first message type is the checked one when the editor opens.
        assertTrue(((CompoundButton) type.findViewById(R.id.radio_message_type_1)).isChecked());
        ((CompoundButton) type.findViewById(R.id.radio_message_type_2)).setChecked(true);
        type.findViewById(R.id.btn_save).performClick();
        waitFor(type::isFinishing);
        // getPartnerShareResponse is the client's copy of the settings; its message_type must
        // reflect the save.
        assertEquals(2, api.getPartnerShareResponse().getJSONObject("ovulation").getInt("message_type"));

        share.findViewById(R.id.btn_ovulation_delete).performClick();
        // After deletion the setting button shows again, and the client's copy no longer holds the
        // ovulation key.
        waitFor(() -> share.findViewById(R.id.btn_ovulation_setting).getVisibility() == View.VISIBLE);
        assertFalse(api.getPartnerShareResponse().has("ovulation"));

        // the period item is registered with the predicted date
        share.findViewById(R.id.btn_menstruation_setting).performClick();
        waitFor(() -> api.getPartnerShareResponse().has("menstruation"));
        // The client's notify_date must equal the server's, so the predicted date the client sent
        // is the one the server keeps.
        assertEquals(api.getPartnerShareResponse().getJSONObject("menstruation").getString("notify_date"), serverItem("menstruation"));
    }

    /** The notify date of an item as the server keeps it (what it mails the partner from). */
    private String serverItem(String key) {
        // Any connection or parse failure becomes an AssertionError, so callers need not declare
        // it. A missing item yields null, which then fails the comparison with the client's date.
        try {
            JSONObject items = new JSONObject(http("GET",
                    "api/partner/get?login_id=" + new BackupManager(app).getPartnerShareLoginId(), null, null));
            JSONObject item = items.optJSONObject(key);
            return item != null ? item.getString("notify_date") : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void thePartnerAppGetsTheCycleInItsLinkOrAUserIdForTheSavedData() throws Exception {
        // Two starts 28 days apart give a cycle of 28, and the later start is the date the link
        // reports.
        periods("2026-10-20", "2026-11-17");
        Intent v1 = new Intent(Intent.ACTION_VIEW, Uri.parse("rhythmnote://cooperation?func=getphysio"));
        // Resolving the bare VIEW intent proves the manifest routes this scheme to
        // CooperationActivity. setClass afterwards pins the component so Robolectric can build
        // that activity from it.
        assertEquals(CooperationActivity.class.getName(), app.getPackageManager().resolveActivity(v1, 0).activityInfo.name);
        v1.setClass(app, CooperationActivity.class);
        CooperationActivity first = Robolectric.buildActivity(CooperationActivity.class, v1).setup().get();
        // The broadcast list keeps every broadcast sent so far, so only the last entry is the
        // answer to this link.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("lovememocoop://?cycle=28&date=20261117", sent.get(sent.size() - 1).getData().toString());
        assertTrue(first.isFinishing());

        Intent v2 = new Intent(Intent.ACTION_VIEW, Uri.parse("rhythmnote://cooperation?func=getphysio&info=1")).setClass(app, CooperationActivity.class);
        CooperationActivity second = Robolectric.buildActivity(CooperationActivity.class, v2).setup().get();
        // The info=1 link asks for confirmation first. Pressing the positive button goes on, and
        // the activity finishes once the reply is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(second::isFinishing);
        String userId = new MaternityManager(app).getConnectionUserId();
        assertNotNull(userId);
        sent = shadowOf(app).getBroadcastIntents();
        assertEquals("lovememocoop://?user_id=" + userId, sent.get(sent.size() - 1).getData().toString());
        // The server's copy is read back by the same user id the broadcast carried.
        JSONObject saved = new JSONObject(http("GET", "api/period/get?user_id=" + userId, null, null));
        assertEquals("28", saved.getString("cycle"));
        // last_date is the later seeded start. The ovulation date counts back from the next start,
        // which is that start plus the 28-day cycle.
        assertEquals("20261117", saved.getString("last_date"));
        assertEquals("20261201", saved.getString("ovulation_date")); // 14 days before the next start, 12/15
    }
}
