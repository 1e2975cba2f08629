/*
 * Runs three flows against the server that ServerTests starts. The first uploads a transfer
 * backup, then restores it from a passcode link and goes on to login. The second lists the notices
 * and opens one in detail. The third sends the consultation form. Background work is awaited with
 * waitFor, and dialog text is read through ServerTests.alertMessage().
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.welnolio.rhythm_diary.lib.BackupManager;
import jp.co.welnolio.rhythm_diary.lib.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transfer by passcode, the notices and the consultation form, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferAndNoticesTest extends ServerTests {
    @Test
    public void aTransferLinkRestoresTheDataStoredUnderItsPasscodeAndGoesOnToLogin() throws Exception {
        // the data of the old install, sent the way the transfer is made (backup with the transfer settings)
        SQLiteDatabase db = new DbHelper(app).getWritableDatabase();
        // A row with a known date and temperature, which can be found again after the restore.
        db.execSQL("INSERT INTO tbl_calender (date_target, str_taion, str_seiri_date, str_taijyu, str_taishibo, str_seiri_end_date, str_hairan_date) VALUES ('2026-10-10', '36.70', '1', '', '', '', '')");
        db.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode", "mode_normal").commit();
        // A one-element array lets the listener hand the passcode out. An error writes "error", so
        // the wait below ends instead of running to its timeout.
        final String[] pass = new String[1];
        new BackupManager(app).backupFreeTransitionDataToServer(new BackupManager.OnBackupListener() {
            public void onStart() {
            }
            public void onSuccess(BackupManager.ResultData data) {
                pass[0] = data.passcode;
            }
            public void onError(String errorText) {
                pass[0] = "error";
            }
        });
        waitFor(() -> pass[0] != null);
        // The local database is deleted, so the row read at the end can only have come back
        // through the restore.
        SQLiteDatabase.deleteDatabase(app.getDatabasePath("db_rhythm_diary"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rhythmnote://transition?passcode=" + pass[0]));
        assertEquals(TransitionActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, TransitionActivity.class);
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class, link).setup().get();
        // The OK button of the confirmation dialog starts the download under the passcode.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The completion text is a HTML resource, so it is compared after its markup is stripped.
        String complete = android.text.Html.fromHtml(app.getString(R.string.free_transition_transfer_complete)).toString();
        waitFor(() -> complete.equals(ServerTests.alertMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), ServerTests.nextStarted(transition).getComponent().getClassName());
        SQLiteDatabase restored = new DbHelper(app).getReadableDatabase();
        try (Cursor c = restored.rawQuery("SELECT str_taion FROM tbl_calender WHERE date_target = '2026-10-10'", null)) {
            assertTrue(c.moveToNext());
            assertEquals("36.70", c.getString(0));
        }
        // The restore also leaves the paid flag set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(BackupManager.PREF_IS_PAID, false));
    }

    @Test
    public void theNoticesComeFromTheServerAndOneOpensInDetail() {
        InformationActivity list = Robolectric.buildActivity(InformationActivity.class, InformationActivity.createIntent(app)).setup().get();
        ListView notices = list.findViewById(R.id.list_information);
        waitFor(() -> notices.getAdapter() != null);
        // published notices only: the one with a start date to come is not listed
        assertEquals(2, notices.getAdapter().getCount());
        // The row is built straight from the adapter, and clicking it is enough to start the
        // detail screen.
        android.view.View row = notices.getAdapter().getView(0, null, notices);
        String title = ((TextView) row.findViewById(R.id.txt_list_row_information_title)).getText().toString();
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
        InformationDetailActivity shown = Robolectric.buildActivity(InformationDetailActivity.class, detail).setup().get();
        assertEquals(title, ((TextView) shown.findViewById(R.id.txt_information_detail_title)).getText().toString());
        // The detail screen shows the same title as the row and a body that is not empty.
        assertTrue(((TextView) shown.findViewById(R.id.txt_information_detail_text)).getText().length() > 0);
    }

    @Test
    public void aConsultationIsSentAndAnEmptyOneIsRefused() {
        ConsulActivity consul = Robolectric.buildActivity(ConsulActivity.class, ConsulActivity.createIntent(app)).setup().get();
        EditText message = consul.findViewById(R.id.str_consul_worries);
        consul.findViewById(R.id.btn_cunsul_send).performClick();
        // An empty message is refused with an alert, and nothing is sent.
        waitFor(() -> "ご相談内容を入力してください".equals(ServerTests.alertMessage()));

        message.setText("生理痛がひどいです");
        // Clears the earlier dialog, so the next wait can only match the dialog raised by the
        // second send.
        ShadowAlertDialog.reset();
        consul.findViewById(R.id.btn_cunsul_send).performClick();
        waitFor(() -> "ご相談を受け付けました。".equals(ServerTests.alertMessage()));
        // After an accepted send, the message field is emptied.
        assertEquals("", message.getText().toString());
    }
}
