/*
 * Starts the real activity through Robolectric's controller and gives the tests one place to wait
 * on, drive and read the running app: polling with a timeout, key and menu input, finding and
 * clicking dialogs, the trace file, the last posted frame and private fields. Dialogs and button
 * answers travel through the main looper while the render thread works on its own, so most helpers
 * idle the main looper before they check or return. Create one per test and call close afterwards.
 */
package com.bradelia.chessii;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import com.bradelia.chessii.stubs.ShadowScreenSurfaceView;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The real ChessII started under Robolectric, with the engine and screen stand-ins. */
final class RunningApp {
    /**
     * Upper bound for any single waitFor; passing it fails the test.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    /**
     * setup() takes the activity through create, start and resume and makes it visible, which lays
     * out the view and so creates its surface.
     */
    final ActivityController<ChessII> controller = Robolectric.buildActivity(ChessII.class).setup();
    final ChessII activity = controller.get();
    final ChessView view = activity.findViewById(R.id.chessView);

    /** Returns once the engine has drawn its first frame on the screen. */
    RunningApp() {
        // The first frame is taken as drawn once its top-left pixel matches the background
        // drawable's top-left pixel.
        int background = drawableColour(R.drawable.background1);
        waitFor(() -> frame() != null && near(frame().getPixel(0, 0), background));
    }

    void close() {
        // Takes the activity down through the lifecycle in order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    static void waitFor(BooleanSupplier aCondition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // Idling first delivers messages the render thread posted, such as dialog requests,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (aCondition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that becomes true
            // right at the end still passes; between checks it sleeps 20 ms.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long aMillis) {
        try {
            Thread.sleep(aMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines the engine stand-in wrote to its trace file. */
    List<String> trace() {
        // The trace file sits in the app's data directory, the parent of its files directory; a
        // missing file reads as an empty list, so waits keep polling.
        Path log = Paths.get(activity.getFilesDir().getParent(), "chessii.log");
        try {
            return Files.exists(log) ? Files.readAllLines(log) : Collections.emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    void waitForTrace(String... aLines) {
        // Order and extra lines are ignored; every given line only has to be present somewhere.
        waitFor(() -> trace().containsAll(Arrays.asList(aLines)));
    }

    void key(int aKeyCode) {
        // A down and an up go through the activity's dispatch, so both the key-down and key-up
        // paths run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, aKeyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, aKeyCode));
    }

    void menu(int aItemId) {
        // Fails the test if the activity does not handle the item.
        assertTrue(shadowOf(activity).clickMenuItem(aItemId));
    }

    /** Waits for a dialog to show and returns it. */
    AlertDialog dialog() {
        // The latest dialog must also be showing, because a dismissed earlier dialog stays the
        // latest until another is made.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean dialogShowing() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    static void clickRow(AlertDialog aDialog, int aRow) {
        // Idling afterwards runs the row's handling before returning.
        shadowOf(aDialog).clickOnItem(aRow);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buttons answer through the main looper, so it is run after the click. */
    static void click(AlertDialog aDialog, int aButton) {
        aDialog.getButton(aButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CharSequence message(AlertDialog aDialog) {
        return shadowOf(aDialog).getMessage();
    }

    ShadowScreenSurfaceView screen() {
        // The shadow registered for SurfaceView, reached through the view.
        return Shadow.extract(view);
    }

    Bitmap frame() {
        return screen().getLastFrame();
    }

    AnimationThread thread() {
        // Null while the view has no surface.
        return (AnimationThread) field(view, "iThread");
    }

    /** A private field of the app's own code, such as the thread's pixel buffer. */
    static Object field(Object aOwner, String aName) {
        try {
            // getDeclaredField looks only at the owner's exact class, not its superclasses.
            Field field = aOwner.getClass().getDeclaredField(aName);
            field.setAccessible(true);
            return field.get(aOwner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int drawableColour(int aDrawable) {
        // The drawable's top-left pixel serves as its reference colour.
        return BitmapFactory.decodeResource(activity.getResources(), aDrawable).getPixel(0, 0);
    }

    /** Frames are stored as RGB565, so colours are compared loosely. */
    static boolean near(int aColour, int aExpected) {
        // Compares the blue, green and red bytes, ignoring alpha; each may differ by up to 8, so
        // 0xff102030 against 0xff0c2238 passes with differences 8, 2 and 4.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((aColour >> shift) & 0xff) - ((aExpected >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }
}
