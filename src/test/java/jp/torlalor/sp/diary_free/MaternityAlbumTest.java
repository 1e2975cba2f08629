/*
 * Drives the echo album screens end to end under Robolectric with native graphics, against a local
 * AppServer that is started before each test and stopped after it. Each screen is built from the
 * intent the previous one started, and results are fed back with receiveResult. This runs album,
 * upload, album, detail, edit and delete in turn without a real activity stack. Server answers
 * arrive asynchronously, so waitFor alternates short sleeps with idling the main looper until a
 * condition holds. Database state is checked through MaternityManager's album manager for the
 * child registered in setUp.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jp.co.welnolio.rhythm_diary.lib.DbMaternityAlbumManager;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import stubs.server.AppServer;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The echo album: a photo from a folder with its details goes to the server, comes back in the album, is changed and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaternityAlbumTest {
    private Context context;
    /**
     * Id returned by registerPregnancy; album() filters records by it, and the first test deletes
     * its V5 child row.
     */
    private long childId;

    @Before
    public void setUp() throws Exception {
        // Another test run's stand-in may hold the port for a while: wait for it, else share it.
        for (int i = 0; i < 50; i++) {
            try {
                AppServer.start(AppServer.DEFAULT_PORT);
                break;
            } catch (IllegalStateException e) {
                Thread.sleep(200);
            }
        }
        context = RuntimeEnvironment.getApplication();
        // 150 days registers a pregnancy well inside the term, and the returned id keys every
        // album lookup below.
        childId = MaternityTestSupport.registerPregnancy(context, "Aoi", 150);
    }

    @After
    public void tearDown() {
        AppServer.stop();
    }

    /** Lets the main looper run until the server's answer has arrived. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The loop runs up to 250 rounds of 20 ms, about 5 seconds plus looper work. The condition
        // is checked before the first sleep, so one that is already true returns at once. The
        // final assert evaluates it again so a timeout fails the test.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Writes a 40×30 PNG of one solid colour to the cache dir and returns its file Uri. Each call
     * overwrites the same echo.png, so every Uri it returns names that one file.
     */
    private Uri photo() throws Exception {
        File file = new File(context.getCacheDir(), "echo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private ArrayList<DbMaternityAlbumManager.Data> album() {
        // A new MaternityManager on each call reads the database as it stands at that moment.
        return new MaternityManager(context).getDbMaternityAlbumManager().getChildIdDatas(childId);
    }

    /** A pregnancy kept only in the older child table, as an older backup restores it: the upload screen opens for a photo. */
    @Test
    public void theUploadScreenOpensForAPregnancyWithoutBabyList() throws Exception {
        // Only the V5 child row is removed, so the upload screen must still lay out, with its EFW
        // button visible.
        new MaternityManager(context).getDbMaternityChildV5Manager().delete(childId);
        Intent intent = new Intent(context, MaternityImageUploadActivity.class)
                .putExtra(MaternityImageUploadActivity.EXTRA_IMAGE_URI, photo());
        MaternityImageUploadActivity upload = Robolectric.buildActivity(MaternityImageUploadActivity.class, intent).setup().get();
        assertEquals(android.view.View.VISIBLE, upload.findViewById(R.id.maternity_image_upload_btn_efw).getVisibility());
    }

    @Test
    public void aPhotoIsUploadedShownChangedAndDeleted() throws Exception {
        final MaternityAlbumActivity albumScreen = Robolectric.buildActivity(MaternityAlbumActivity.class).setup().get();
        // The camera writes its photo where the album asks, and the album hands it to the upload screen.
        albumScreen.findViewById(R.id.maternity_upload_btn_camera).performClick();
        // The camera intent must carry EXTRA_OUTPUT, since the album later relies on that Uri
        // rather than on result data.
        ShadowActivity.IntentForResult camera = shadowOf(albumScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(taken);
        // The result comes back with null data, so the Uri the upload screen gets can only come
        // from the album's own EXTRA_OUTPUT, which the next line checks.
        shadowOf(albumScreen).receiveResult(camera.intent, RESULT_OK, null);
        assertEquals(taken, shadowOf(albumScreen).getNextStartedActivityForResult().intent
                .getParcelableExtra(MaternityImageUploadActivity.EXTRA_IMAGE_URI));

        // From a folder:
        albumScreen.findViewById(R.id.maternity_upload_btn_folder).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(albumScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = photo();
        // A folder pick returns its choice as the result's data Uri, which the album forwards
        // unchanged.
        shadowOf(albumScreen).receiveResult(pick.intent, RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult upload = shadowOf(albumScreen).getNextStartedActivityForResult();
        assertEquals(MaternityImageUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(image, upload.intent.getParcelableExtra(MaternityImageUploadActivity.EXTRA_IMAGE_URI));

        // The details: echo type, comment; the photo goes to the server.
        final MaternityImageUploadActivity uploadScreen = Robolectric.buildActivity(MaternityImageUploadActivity.class, upload.intent).setup().get();
        uploadScreen.findViewById(R.id.maternity_image_upload_btn_echo).performClick();
        // Item 1 of the echo-type dialog; the saved record later reads "1", so the item index is
        // stored as a string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) uploadScreen.findViewById(R.id.maternity_image_upload_comment)).setText("First echo");
        uploadScreen.findViewById(R.id.maternity_image_upload_btn_regist).performClick();
        // The register click sends the photo to the server and finishes only after the answer,
        // hence the wait.
        waitFor(uploadScreen::isFinishing);
        assertEquals(RESULT_OK, shadowOf(uploadScreen).getResultCode());
        assertEquals(1, album().size());
        final DbMaternityAlbumManager.Data saved = album().get(0);
        assertNotNull(saved.imageId);
        assertEquals("1", saved.echoDetail);
        assertEquals("First echo", saved.comment);

        // Back in the album the photo comes down from the server.
        shadowOf(albumScreen).receiveResult(upload.intent, RESULT_OK, shadowOf(uploadScreen).getResultIntent());
        ListView list = (ListView) albumScreen.findViewById(R.id.maternity_album_list);
        assertEquals(1, list.getAdapter().getCount());
        final android.view.View row = list.getAdapter().getView(0, null, list);
        final ImageView photoView = (ImageView) row.findViewById(R.id.maternity_album_photo_image);
        // The row's image view gets a tag once the photo has come down from the server, so the
        // wait polls for that tag.
        waitFor(() -> photoView.getTag() != null);
        row.performClick();
        Intent detailIntent = shadowOf(albumScreen).getNextStartedActivityForResult().intent;
        assertEquals(MaternityImageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        // Two more photos of the same day: the day is full, yet its photos can still be edited.
        for (String more : new String[] {"Second echo", "Third echo"}) {
            // These records go straight into the database, not through the server, so with the
            // upload the day holds three. The image id has the comment length appended: "Second
            // echo" has 11 characters and "Third echo" has 10, so the two ids differ from each
            // other and from the first.
            DbMaternityAlbumManager.Data same = new DbMaternityAlbumManager.Data();
            same.maternityChildId = saved.maternityChildId;
            same.date = saved.date;
            same.imageId = saved.imageId + more.length();
            same.comment = more;
            new MaternityManager(context).getDbMaternityAlbumManager().insert(same);
        }

        // The detail screen; change the comment through the edit screen.
        MaternityImageDetailActivity detail = Robolectric.buildActivity(MaternityImageDetailActivity.class, detailIntent).setup().get();
        assertEquals("First echo", text(detail, R.id.maternity_image_detail_comment));
        // The echo cell shows the text for value 1, which matches the dialog item picked at
        // upload.
        assertEquals(MaternityImageUploadActivity.getEchoValueToText(context, 1), text(detail, R.id.maternity_image_detail_celldata_echo));
        detail.findViewById(R.id.maternity_image_detail_btn_edit).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        MaternityImageUploadActivity edit = Robolectric.buildActivity(MaternityImageUploadActivity.class, editIntent).setup().get();
        assertEquals("First echo", ((EditText) edit.findViewById(R.id.maternity_image_upload_comment)).getText().toString());
        ((EditText) edit.findViewById(R.id.maternity_image_upload_comment)).setText("Waving");
        // A change to the comment alone finishes with RESULT_OK without waiting for the server,
        // and the image id stays the same.
        edit.findViewById(R.id.maternity_image_upload_btn_regist).performClick();
        assertEquals(RESULT_OK, shadowOf(edit).getResultCode());
        DbMaternityAlbumManager.Data edited = new MaternityManager(context).getDbMaternityAlbumManager().getData(saved.id);
        assertEquals("Waving", edited.comment);
        assertEquals(saved.imageId, edited.imageId);

        // Another photo for it, through the edit screen as the system hands it its own copy of the records: the server
        // gives the photo a new id, and the detail shows the edited record.
        final MaternityImageUploadActivity replace = Robolectric.buildActivity(MaternityImageUploadActivity.class,
                MaternityTestSupport.handedOver(editIntent)).setup().get();
        // On the edit screen the folder button picks a new photo, and registering it waits for the
        // server, which assigns a new image id.
        replace.findViewById(R.id.maternity_upload_btn_folder).performClick();
        shadowOf(replace).receiveResult(shadowOf(replace).getNextStartedActivityForResult().intent, RESULT_OK, new Intent().setData(photo()));
        replace.findViewById(R.id.maternity_image_upload_btn_regist).performClick();
        waitFor(replace::isFinishing);
        assertTrue(!saved.imageId.equals(new MaternityManager(context).getDbMaternityAlbumManager().getData(saved.id).imageId));
        // The detail screen learns of the replacement only from this result intent, and it still
        // shows the edited comment.
        shadowOf(detail).receiveResult(editIntent, RESULT_OK, shadowOf(replace).getResultIntent());
        assertEquals("Waving", text(detail, R.id.maternity_image_detail_comment));
        // The edit intent is taken again from the detail screen after it got the replacement
        // result, rather than reusing the earlier one.
        detail.findViewById(R.id.maternity_image_detail_btn_edit).performClick();
        editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        // Delete: the server forgets the photo and the album is empty.
        final MaternityImageUploadActivity delete = Robolectric.buildActivity(MaternityImageUploadActivity.class, editIntent).setup().get();
        delete.findViewById(R.id.maternity_image_upload_btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm click posted; the server's delete answer then arrives
        // asynchronously, hence the wait.
        shadowOf(getMainLooper()).idle();
        waitFor(delete::isFinishing);
        // RESULT_DELETE, not RESULT_OK, tells the caller that the record is gone.
        assertEquals(MaternityImageUploadActivity.RESULT_DELETE, shadowOf(delete).getResultCode());
        // Only the uploaded record is removed; the two records inserted directly for the same day
        // remain.
        assertEquals(2, album().size());
    }
}
