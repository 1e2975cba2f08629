/*
 * Imitates a cold start of the app. The test registers a pregnancy, writes the start-screen and
 * first-run preferences, and clears the static current ids. It then follows the launch intent
 * screen by screen until the maternity top page appears, checks its week label, and draws the
 * window into a PNG. Native graphics mode and the fixed screen qualifiers give the drawing real
 * pixels at a known size.
 */
package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

import static android.os.Looper.getMainLooper;
import static jp.torlalor.sp.diary_free.MaternityTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With a registered pregnancy and the maternity start page chosen as the start screen, starting the app
 * (after a restart: no child selected in memory) opens the maternity start page with the pregnancy week.
 * Saves its screenshot as target/start/maternity-top.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaternityStartTest {
    @Test
    public void theAppStartsOnTheMaternityPageWithTheWeek() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // 45 days into the pregnancy is 6 weeks and 3 days, the label checked below.
        MaternityTestSupport.registerPregnancy(app, "Hana", 45);
        // Start screen "maternity / period" (the app settings' default screen, entry 4).
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("default_activity", 4).commit();
        // A returning user: installed before, tutorial done.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_install", false)
                .putBoolean(BaseActivity.PREF_TUTORIAL_END, true).commit();
        // Clearing both ids imitates a restart, so the top page has to find the child from stored
        // data and not from memory.
        MaternityManager.setCurrentChildId(-1);
        MaternityManager.setCurrentPregnancyId(-1);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop follows at most 6 screens. It stops early when no screen starts another
        // activity or when the top page is reached, and the cap keeps a redirect loop from running
        // forever.
        for (int screen = 0; screen < 6 && intent != null && !(activity instanceof MaternityTopActivity); screen++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Running the main looper three seconds ahead lets delayed tasks fire, so a screen
            // that moves on after a delay starts its next activity.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The failure message names the last activity reached when the chain stops elsewhere.
        assertTrue(String.valueOf(activity), activity instanceof MaternityTopActivity);
        assertEquals(app.getString(R.string.maternity_top_label_text_pregnancy_month, 6, 3),
                text(activity, R.id.maternity_top_label_text_pregnancy_month));

        View root = activity.getWindow().getDecorView();
        // When the decor view has no laid-out size, the bitmap falls back to 720×1280, which is
        // 360×640 dp at xhdpi's ×2 density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 720, root.getHeight() > 0 ? root.getHeight() : 1280,
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "maternity-top.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
