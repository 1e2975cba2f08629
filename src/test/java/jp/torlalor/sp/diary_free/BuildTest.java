/*
 * Checks that Robolectric loads the build's resources and manifest: app_name resolves to the app's
 * title, and the package's launch intent targets the login activity.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The build's resources and manifest reach Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appResourcesAndManifestAreRead() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Rhythm Diary", context.getString(R.string.app_name));
        // The launch intent is resolved from the manifest's launcher activity; if none is found,
        // the call returns null and the next line fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("jp.torlalor.sp.diary_free.LoginActivity", launch.getComponent().getClassName());
    }
}
