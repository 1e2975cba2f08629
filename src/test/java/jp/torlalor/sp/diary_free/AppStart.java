package jp.torlalor.sp.diary_free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the manifest's MAIN/LAUNCHER activity through the real Application,
 * lets the main looper run, and follows the screens the app opens by itself. For each screen it prints the
 * texts that show and saves a screenshot under target/start/. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        // the app's server stand-in (stubs/), at the address BaseActivity.SERVER_URL names by default
        stubs.server.AppServer.start(stubs.server.AppServer.DEFAULT_PORT);
        // the directory-service sign-in stand-in, at R.string.dir_service_keycloak_base_url
        stubs.dirservice.DirServiceServer.start(18081);
        File dir = new File("target/start");
        dir.mkdirs();
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("First launch (fresh install)");
        launch(app, dir, "1");
        System.out.println("Second launch");
        launch(app, dir, "2");
    }

    /** Starts the launcher activity and follows the screens it opens; screenshots are named launch-screen-Name.png. */
    private static void launch(android.app.Application app, File dir, String launch) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Screen " + screen + ": " + name + " is not in the build yet.");
                return;
            }
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Let a few seconds pass, as a person would look at the screen (the splash moves on by itself).
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + screen + ": " + cls.getSimpleName());
            for (String text : texts(root, new ArrayList<>())) {
                System.out.println("  " + text);
            }
            File png = new File(dir, String.format("%s-%02d-%s.png", launch, screen, cls.getSimpleName()));
            save(root, png);
            System.out.println("  screenshot: " + png.getPath());
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  opens " + intent);
                intent = null;
            }
        }
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    private static void save(View root, File png) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
