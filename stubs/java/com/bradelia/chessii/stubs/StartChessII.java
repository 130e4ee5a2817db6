/*
 * The start: this host's part of launching the app. It runs the launcher activity ChessII through
 * Robolectric's activity controller, with the app's own classes, the engine stand-in and the
 * screen stand-in, lets the render thread draw, saves what the screen shows to the PNG file named
 * by its first argument, prints that file's path, then closes the activity so the threads end.
 * Robolectric's sandbox is entered through its JUnit runner; the test command does not run this.
 */
package com.bradelia.chessii.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import com.bradelia.chessii.ChessII;
import com.bradelia.chessii.R;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class StartChessII {
    private static final long DRAW_MILLIS = 1500;
    public static void main(String[] args) {
        // The sandbox loads this class again, so the path goes through a system property
        System.setProperty("chessii.screen", args[0]);
        Result result = new JUnitCore().run(StartChessII.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<ChessII> controller = Robolectric.buildActivity(ChessII.class).setup();
        long end = System.currentTimeMillis() + DRAW_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowScreenSurfaceView screen = Shadow.extract(controller.get().findViewById(R.id.chessView));
        Bitmap frame = screen.getLastFrame();
        String screenFile = System.getProperty("chessii.screen");
        try (OutputStream out = new FileOutputStream(screenFile)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screenFile);
        controller.pause().stop().destroy();
    }
}
