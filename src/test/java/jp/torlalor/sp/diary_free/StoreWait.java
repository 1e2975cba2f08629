package jp.torlalor.sp.diary_free;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while background work (AsyncTask, coroutines, HTTP to the stand-ins) goes on. */
final class StoreWait {
    private StoreWait() {
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the app's server stand-in, waiting while another run on this machine still holds its port. */
    static void startAppServer() throws Exception {
        startWaitingForPort(() -> stubs.server.AppServer.start(stubs.server.AppServer.DEFAULT_PORT));
    }

    /** The same for the directory-service stand-in. */
    static void startDirServiceServer() throws Exception {
        startWaitingForPort(() -> stubs.dirservice.DirServiceServer.start(18081));
    }

    private static void startWaitingForPort(Runnable start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                start.run();
                return;
            } catch (IllegalStateException portInUse) {
                if (i >= 120) {
                    throw portInUse;
                }
                Thread.sleep(1000);
            }
        }
    }
}
