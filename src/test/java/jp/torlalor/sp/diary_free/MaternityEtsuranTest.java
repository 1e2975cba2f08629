/*
 * Robolectric test of the read-only viewer, opened for one child by its id. It checks that the
 * static viewing flag on MaternityManager is raised while the viewer exists and lowered once it is
 * destroyed. It also checks the child's name in the action bar, the no-photo state and which
 * screen each of the four buttons starts.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The read-only viewer of a child's records opens the child's checkups, album, weight and condition screens. */
@RunWith(RobolectricTestRunner.class)
public class MaternityEtsuranTest {
    private Context context;
    /**
     * Id of the child registered in setUp, passed to the viewer as EXTRA_ID.
     */
    private long childId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        childId = MaternityTestSupport.registerPregnancy(context, "Nagi", 200);
    }

    /**
     * Clicks the button and returns the class name of the activity it started.
     * getNextStartedActivity uses up that intent, so each call must follow exactly one start.
     */
    private String next(MaternityEtsuranActivity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theViewerOpensTheChildsRecords() {
        Intent intent = new Intent(context, MaternityEtsuranActivity.class).putExtra(MaternityEtsuranActivity.EXTRA_ID, childId);
        ActivityController<MaternityEtsuranActivity> controller = Robolectric.buildActivity(MaternityEtsuranActivity.class, intent).setup();
        MaternityEtsuranActivity activity = controller.get();
        // The flag is a static field, so it is shared by every screen in the process. setup() has
        // raised it here.
        assertTrue(MaternityManager.mMaternityEtsuran);
        assertEquals("Nagi", activity.getSupportActionBar().getTitle().toString());
        // No photo yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maternity_etsuran_not_photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.maternity_etsuran_area_photo).getVisibility());

        assertEquals(MaternityMoreKenshinActivity.class.getName(), next(activity, R.id.maternity_etsuran_medical_examination));
        assertEquals(MaternityAlbumActivity.class.getName(), next(activity, R.id.maternity_etsuran_album));
        assertEquals(MaternityTaijyuGraphActivity.class.getName(), next(activity, R.id.maternity_etsuran_weight));
        assertEquals(MaternityNinshinConditionItemActivity.class.getName(), next(activity, R.id.maternity_etsuran_health));

        // Running the lifecycle through destroy is what clears the flag. It would otherwise stay
        // set in the process after this screen.
        controller.pause().stop().destroy();
        assertFalse(MaternityManager.mMaternityEtsuran);
    }
}
