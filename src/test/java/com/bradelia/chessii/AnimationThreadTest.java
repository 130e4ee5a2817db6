/*
 * Calls the render thread's engine-facing methods directly on a freshly started app and checks
 * what they return or change: string lookup by id, font slot allocation and reuse, text measuring
 * and clipped drawing into the thread's pixel buffer, and dialog ids passed on to the activity.
 * Each test gets its own RunningApp in start and closes it in close.
 */
package com.bradelia.chessii;

import static com.bradelia.chessii.RunningApp.dialogShowing;
import static com.bradelia.chessii.RunningApp.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The services that the engine asks of the running app's render thread. */
@RunWith(RobolectricTestRunner.class)
public class AnimationThreadTest {
    private RunningApp app;
    private AnimationThread thread;

    @Before
    public void start() {
        app = new RunningApp();
        thread = app.thread();
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void everyStringIdHasItsTextAndAnUnknownIdGivesTheAppName() {
        String appName = app.activity.getString(R.string.r_string_app_name);
        // Ids 1 through 62 must each resolve to some text other than the app name, which is what
        // id 63, the first past that range, falls back to.
        for (int id = 1; id <= 62; id++) {
            assertNotEquals(appName, thread.fromJNILoadString(id));
        }
        assertEquals("You lost the game.", thread.fromJNILoadString(47));
        assertEquals(appName, thread.fromJNILoadString(63));
    }

    @Test
    public void fontSlotsRunOutAtTwentyFourAndADeletedSlotIsReused() {
        List<Integer> fonts = new ArrayList<>();
        // Loads the same font until the thread answers with a negative slot, collecting every slot
        // it handed out.
        for (int font; (font = thread.fromJNILoadFont(20, 1, 0)) >= 0; ) {
            fonts.add(font);
        }
        // The engine holds one slot
        assertEquals(23, fonts.size());
        // Freeing the sixth slot must make the very next load return that same slot number.
        thread.fromJNIDeleteFont(fonts.get(5));
        assertEquals((int) fonts.get(5), thread.fromJNILoadFont(20, 1, 0));
    }

    @Test
    public void textIsMeasuredFittedAndDrawnOnlyInsideItsClip() {
        // Paused, the engine draws nothing into the buffer while the test does
        app.controller.pause();
        int font = thread.fromJNILoadFont(40, 1, 0);
        char[] text = "WWWWWWWW".toCharArray();
        int fourWide = thread.fromJNITextWidth(font, text, 4);
        assertTrue(thread.fromJNITextWidth(font, text, 8) > fourWide);
        // With a limit one pixel wider than four Ws, exactly four fit, because a fifth W would
        // pass the limit.
        assertEquals(4, thread.fromJNITextCount(font, text, 8, fourWide + 1));
        int height = thread.fromJNIFontHeight(font);
        // The height is only bounded loosely around the requested size of 40.
        assertTrue(height > 40 && height < 60);

        // The buffer is read by reflection; index i maps to x = i % width and y = i / width, so
        // with a width of 320, index 3205 is x 5, y 10.
        int[] pixels = (int[]) RunningApp.field(thread, "iPixels");
        int width = app.frame().getWidth();
        int[] before = pixels.clone();
        // The assertions below treat this draw as clipped to rows 10 through 19 and to columns
        // left of 30.
        thread.fromJNIDrawText(text, new int[] {font, 8, 0xffffff, 0, 0, 0, 0, 10, 30, 20});
        int inside = 0;
        for (int i = 0; i < pixels.length; i++) {
            // A pixel counts as newly drawn only if it is white now and was not white before, so
            // white already in the frame is ignored.
            boolean white = near(pixels[i], 0xffffffff) && !near(before[i], 0xffffffff);
            int x = i % width, y = i / width;
            // Rows outside 10 to 19 must be unchanged bit for bit, while inside them each newly
            // white pixel must lie left of column 30.
            if (y < 10 || y >= 20) {
                assertEquals(before[i], pixels[i]);
            } else if (white) {
                assertTrue(x < 30);
                inside++;
            }
        }
        // Rules out passing because nothing was drawn at all.
        assertTrue(inside > 0);
    }

    @Test
    public void engineDialogIdsMapToTheAppsDialogsAndMarketPlaceDoesNothing() {
        // Dialog ids 0 to 5, in this order, must open dialogs with these titles.
        int[] titles = {R.string.r_string_resign_game_title, R.string.r_string_highscore_game_over,
                R.string.r_resume_game_dialog_from, R.string.r_string_version_dialog_title,
                R.string.r_new_session_colour_dialog_title, R.string.r_promotion_dialog_title};
        for (int id = 0; id < titles.length; id++) {
            thread.fromJNIDisplayDialog(id, 0);
            AlertDialog dialog = app.dialog();
            assertEquals(app.activity.getString(titles[id]), shadowOf(dialog).getTitle().toString());
            dialog.dismiss();
        }
        // The first id past the table must open no dialog.
        thread.fromJNIDisplayDialog(titles.length, 0);
        assertFalse(dialogShowing());
        // The market place call must neither show a dialog nor finish the activity.
        thread.fromJNIDisplayMarketPlace(3);
        assertFalse(dialogShowing());
        assertFalse(app.activity.isFinishing());
    }
}
