/*
 * Drives the whole app end to end: menu items, keys, touches and dialog rows go in through the
 * activity and the view, and results are read back from ChessView's engine getters, from the
 * dialogs shown, from frames posted to the screen and from the engine's trace file. The render
 * thread handles events on its own, so most checks poll with waitFor or waitForTrace instead of
 * asserting straight after an action. Each test starts a fresh RunningApp and closes it
 * afterwards.
 */
package com.bradelia.chessii;

import static com.bradelia.chessii.RunningApp.click;
import static com.bradelia.chessii.RunningApp.clickRow;
import static com.bradelia.chessii.RunningApp.dialogShowing;
import static com.bradelia.chessii.RunningApp.message;
import static com.bradelia.chessii.RunningApp.near;
import static com.bradelia.chessii.RunningApp.sleep;
import static com.bradelia.chessii.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ChessIITest {
    private RunningApp app;

    @Before
    public void start() {
        app = new RunningApp();
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void startShowsTheBoardFromTheAppsBitmapsAndBothNames() {
        // The centre of the frame is sampled 2 pixels off in each diagonal: up-right and down-left
        // must match the square drawable's colour, and up-left a fixed colour.
        Bitmap frame = app.frame();
        int x = frame.getWidth() / 2, y = frame.getHeight() / 2;
        assertTrue(near(frame.getPixel(x + 2, y - 2), app.drawableColour(R.drawable.boardsquare1_64x64)));
        assertTrue(near(frame.getPixel(x - 2, y - 2), 0xfff0d9b5));
        assertTrue(near(frame.getPixel(x - 2, y + 2), app.drawableColour(R.drawable.boardsquare1_64x64)));
        // The names are drawn in white above and below the board
        assertTrue(countWhite(frame, 0, y) > 0);
        assertTrue(countWhite(frame, y, frame.getHeight()) > 0);
        // "Player" is the name player 0 has before any edit.
        assertEquals("Player", app.view.getPlayerName(0));
    }

    /**
     * Counts the near-white pixels across the full width in rows aTop up to but not including
     * aBottom.
     */
    private static int countWhite(Bitmap aFrame, int aTop, int aBottom) {
        int count = 0;
        for (int y = aTop; y < aBottom; y++) {
            for (int x = 0; x < aFrame.getWidth(); x++) {
                count += near(aFrame.getPixel(x, y), 0xffffffff) ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Builds a fresh menu, requires the activity to both create and prepare it, requires every
     * item to have an icon and a non-empty title, and returns the item ids in menu order.
     */
    private List<Integer> menuItems() {
        RoboMenu menu = new RoboMenu(app.activity);
        assertTrue(app.activity.onCreateOptionsMenu(menu));
        assertTrue(app.activity.onPrepareOptionsMenu(menu));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            assertNotNull(item.getIcon());
            assertTrue(item.getTitle().length() > 0);
            ids.add(item.getItemId());
        }
        return ids;
    }

    @Test
    public void optionsMenuFollowsTheDisplayType() {
        // The starting list; after startNextGame(1, 1) item 11 appears at the front, and in
        // display type 5 the list shrinks to item 0 alone.
        assertEquals(Arrays.asList(12, 13, 26, 16, 25, 10, 2), menuItems());
        app.view.startNextGame(1, 1);
        assertEquals(Arrays.asList(11, 12, 13, 26, 16, 25, 10, 2), menuItems());
        app.key(KeyEvent.KEYCODE_C);
        // The display type is changed on the render thread after the key is queued, so it is
        // polled.
        waitFor(() -> app.view.getCurrentDisplayType() == 5);
        assertEquals(Arrays.asList(0), menuItems());
    }

    @Test
    public void menuCommandsReachTheEngine() {
        app.view.startNextGame(1, 1);
        // startNextGame(1, 1) leaves a move required, and menu item 11 must clear it.
        assertEquals(1, app.view.getMoveNowRequired());
        app.menu(11);
        // Waiting for the trace line ensures the command was handled before the getter is read.
        app.waitForTrace("command 11");
        assertEquals(0, app.view.getMoveNowRequired());
        for (int command : new int[] {12, 13, 16}) {
            app.menu(command);
        }
        // containsAll ignores order, so this only proves that all three commands arrived.
        app.waitForTrace("command 12", "command 13", "command 16");
        app.key(KeyEvent.KEYCODE_C);
        waitFor(() -> app.view.getCurrentDisplayType() == 5);
        // In display type 5, item 0 must bring the display back to type 1.
        app.menu(0);
        waitFor(() -> app.view.getCurrentDisplayType() == 1);
    }

    @Test
    public void versionShowsFromTheMenuAndFromTheEngine() {
        // The menu's version dialog closes with its negative button, and key V must then open it
        // again through the engine.
        app.menu(2);
        AlertDialog dialog = app.dialog();
        assertTrue(message(dialog).toString().contains("4.0.2"));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialogShowing());
        app.key(KeyEvent.KEYCODE_V);
        assertTrue(message(app.dialog()).toString().contains("4.0.2"));
    }

    @Test
    public void playerNamesAreListedEditedAndKept() {
        app.menu(10);
        AlertDialog list = app.dialog();
        ListView rows = list.getListView();
        // The name list has eight rows with "Friend" last; row 3 opens an editor holding that
        // name, and the positive button stores the edited text.
        assertEquals(8, rows.getCount());
        assertEquals("Friend", rows.getItemAtPosition(7));
        clickRow(list, 3);
        AlertDialog edit = app.dialog();
        EditText text = edit.findViewById(R.id.playername_edit);
        assertEquals("Alan", text.getText().toString());
        text.setText("Zed");
        click(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Zed", app.view.getPlayerName(3));

        // Reopening the list must show the stored name, so the rows are not kept from the first
        // opening.
        app.menu(10);
        list = app.dialog();
        assertEquals("Zed", list.getListView().getItemAtPosition(3));
        clickRow(list, 2);
        edit = app.dialog();
        text = edit.findViewById(R.id.playername_edit);
        assertEquals("Nina", text.getText().toString());
        text.setText("Yan");
        // The negative button must discard the edit and keep the old name.
        click(edit, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Nina", app.view.getPlayerName(2));
    }

    @Test
    public void showLegalMovesChecksAndSetsTheSetting() {
        app.menu(26);
        AlertDialog dialog = app.dialog();
        // The checked row mirrors the current setting: row 0 sends command 14 and sets 0, row 1
        // sends command 15 and sets 1.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        clickRow(dialog, 0);
        app.waitForTrace("command 14");
        assertEquals(0, app.view.getShowingLegalMoves());
        app.menu(26);
        dialog = app.dialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        clickRow(dialog, 1);
        app.waitForTrace("command 15");
        assertEquals(1, app.view.getShowingLegalMoves());
    }

    @Test
    public void moveNotationRowsSetTheNotationThatTheDialogChecks() {
        // Row r sends command 17 + r and sets notation r, for example row 3 gives command 20; the
        // order 3, 0, 2, 1 makes every pick differ from the row checked before it.
        int current = 1;
        for (int row : new int[] {3, 0, 2, 1}) {
            app.menu(25);
            AlertDialog dialog = app.dialog();
            assertEquals(current, dialog.getListView().getCheckedItemPosition());
            clickRow(dialog, row);
            app.waitForTrace("command " + (17 + row));
            assertEquals(row, app.view.getMoveNotation());
            current = row;
        }
    }

    @Test
    public void nextGameTakesColourThenOpposition() {
        app.key(KeyEvent.KEYCODE_N);
        // Row 1 of the colour dialog leads to the opposition dialog of seven rows.
        clickRow(app.dialog(), 1);
        AlertDialog opposition = app.dialog();
        assertEquals(7, opposition.getListView().getCount());
        assertEquals("Bob (Beginner)", opposition.getListView().getItemAtPosition(0));
        assertEquals("Max (Expert)", opposition.getListView().getItemAtPosition(5));
        assertEquals("Friend", opposition.getListView().getItemAtPosition(6));
        clickRow(opposition, 2);
        assertEquals(1, app.view.getCurrentOwnerColour());
        // Row 2 gives index 2 because getOppositionIndex subtracts 1 from the engine's value,
        // which is therefore 3.
        assertEquals(2, app.view.getOppositionIndex());
        assertEquals(1, app.view.getMoveNowRequired());

        // On a second N, both dialogs must preselect the previous choices: colour row 1, then
        // opposition row 2.
        app.key(KeyEvent.KEYCODE_N);
        AlertDialog colour = app.dialog();
        assertEquals(1, colour.getListView().getCheckedItemPosition());
        clickRow(colour, 1);
        assertEquals(2, app.dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void resignYesEndsTheGameAndNoLeavesIt() {
        app.key(KeyEvent.KEYCODE_R);
        // Answering No sends command 5 and leaves no dialog up; answering Yes sends command 4 and
        // then shows the lost-game message.
        click(app.dialog(), AlertDialog.BUTTON_NEGATIVE);
        app.waitForTrace("command 5");
        assertFalse(dialogShowing());

        app.key(KeyEvent.KEYCODE_R);
        click(app.dialog(), AlertDialog.BUTTON_POSITIVE);
        app.waitForTrace("command 4");
        assertEquals("You lost the game.", message(app.dialog()).toString());
    }

    @Test
    public void gameOverShowsTheTextOfEachResult() {
        // Each pair is the value passed with the game-over dialog id and the message it must show;
        // the last two values both give the generic drawn text.
        int[][] results = {
            {0x0800, R.string.r_string_game_draw_stalemate},
            {0x1000, R.string.r_string_game_draw_50_move},
            {0x1800, R.string.r_string_game_draw_repetition},
            {0x2000, R.string.r_string_game_draw_perpetual_check},
            {0x2800, R.string.r_string_game_drawn},
            {0x3000, R.string.r_string_game_drawn},
        };
        for (int[] result : results) {
            app.activity.displayDialog(ChessII.KDialogIdGameOver, result[0]);
            AlertDialog dialog = app.dialog();
            assertEquals(app.activity.getString(result[1]), message(dialog).toString());
            click(dialog, AlertDialog.BUTTON_NEGATIVE);
        }
        // Every dismissal sends command 8, so the lines are counted, since containsAll would
        // already be satisfied by a single one.
        waitFor(() -> app.trace().stream().filter("command 8"::equals).count() == results.length);
    }

    @Test
    public void resumeGameRowsSendTheirCommands() {
        app.key(KeyEvent.KEYCODE_U);
        AlertDialog dialog = app.dialog();
        // Row 0 starts checked; row 0 must send command 7 and row 1 command 6.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        clickRow(dialog, 0);
        app.waitForTrace("command 7");
        app.key(KeyEvent.KEYCODE_U);
        clickRow(app.dialog(), 1);
        app.waitForTrace("command 6");
    }

    @Test
    public void pawnPromotionRowsSendTheirCommands() {
        // Row r must send command 21 + r, so row 3 sends command 24.
        for (int row = 0; row < 4; row++) {
            app.key(KeyEvent.KEYCODE_P);
            clickRow(app.dialog(), row);
            app.waitForTrace("command " + (21 + row));
        }
    }

    @Test
    public void gameKeysReachTheEngineAndBackLeavesUnlessTheEngineTakesIt() {
        int[] keys = {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_POUND,
                KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_DEL};
        // Space is pressed first, and no key-down trace line may ever appear for it.
        app.key(KeyEvent.KEYCODE_SPACE);
        for (int key : keys) {
            app.key(key);
            // Each listed key must reach the engine twice, once as a "key 0" line and once as a
            // "key 1" line.
            app.waitForTrace("key 0 " + key, "key 1 " + key);
        }
        assertFalse(app.trace().contains("key 0 " + KeyEvent.KEYCODE_SPACE));

        app.key(KeyEvent.KEYCODE_C);
        waitFor(() -> app.view.getCurrentDisplayType() == 5);
        // In display type 5 the engine takes Back, sends command 0 and the activity stays; once
        // back in type 1, Back is not offered, so backKeyPressed returns false and the activity
        // finishes.
        app.key(KeyEvent.KEYCODE_BACK);
        app.waitForTrace("command 0");
        assertFalse(app.activity.isFinishing());
        waitFor(() -> app.view.getCurrentDisplayType() == 1);
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void touchesReachTheEngineAtTheirPositions() {
        // The trace must show down, move and up with their positions, in the form "pointer 0",
        // "pointer 6" and "pointer 1" followed by x and y.
        app.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        app.view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        app.view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 60, 0));
        app.waitForTrace("pointer 0 10 20", "pointer 6 30 40", "pointer 1 50 60");
    }

    /** Renames player 0 while stopped: the screen keeps its frame until the animation goes on. */
    private void assertStopsAndGoesOn(Runnable aStop, Runnable aGoOn, String aName) {
        // The rename gives the engine something new to draw; after 300 ms the frame must still
        // equal the one taken while stopped, and once resumed it must change.
        aStop.run();
        Bitmap before = app.frame();
        app.view.setPlayerName(0, aName);
        sleep(300);
        assertTrue(before.sameAs(app.frame()));
        aGoOn.run();
        waitFor(() -> !before.sameAs(app.frame()));
    }

    @Test
    public void pauseAndLostFocusStopTheAnimation() {
        // Each pair uses a different name, so the second rename still changes what is drawn.
        assertStopsAndGoesOn(() -> app.controller.pause(), () -> app.controller.resume(), "Zed");
        assertStopsAndGoesOn(() -> app.controller.windowFocusChanged(false),
                () -> app.controller.windowFocusChanged(true), "Yan");
    }

    @Test
    public void resizeGivesABufferOfTheNewSizeThatTheEngineDraws() {
        // While the surface is invalid, lockCanvas returns null, and the thread must keep running
        // through 100 ms of that.
        app.screen().setSurfaceValid(false);
        sleep(100);
        assertTrue(app.thread().isAlive());
        app.screen().setSurfaceValid(true);
        // Laying out at 200 by 300 reports the new size, and the wait passes once a frame of that
        // size is drawn with the square colour just right of the centre at (100, 150).
        app.view.layout(0, 0, 200, 300);
        waitFor(() -> app.frame().getWidth() == 200 && app.frame().getHeight() == 300
                && near(app.frame().getPixel(102, 148), app.drawableColour(R.drawable.boardsquare1_64x64)));
        assertTrue(near(app.frame().getPixel(98, 148), 0xfff0d9b5));
    }

    @Test
    public void surfaceDestroyedAndCreatedAgainKeepsNamesAndSettings() {
        // Sets player 1's name and picks notation row 3, which sends command 20.
        app.view.setPlayerName(1, "Zed");
        app.menu(25);
        clickRow(app.dialog(), 3);
        app.waitForTrace("command 20");
        AnimationThread first = app.thread();
        ViewGroup parent = (ViewGroup) app.view.getParent();
        // Removing the view destroys the surface, which joins the render thread, so the old thread
        // is already dead when removeView returns.
        parent.removeView(app.view);
        assertFalse(first.isAlive());
        // Re-adding lays the view out again, which starts a new thread; its pixel buffer is set
        // once it has handled its first resize.
        parent.addView(app.view);
        // The engine is constructed again before the new thread's first resize
        waitFor(() -> app.thread() != null && RunningApp.field(app.thread(), "iPixels") != null);
        assertEquals("Zed", app.view.getPlayerName(1));
        assertEquals(3, app.view.getMoveNotation());
    }

    @Test
    public void savingInstanceStateRebuildsTheNameList() {
        // Opens the name list once, renames player 4 through the engine, then saves state; the
        // next opening must list the new name.
        app.menu(10);
        app.dialog();
        app.view.setPlayerName(4, "Yan");
        app.controller.saveInstanceState(new Bundle());
        app.menu(10);
        assertEquals("Yan", app.dialog().getListView().getItemAtPosition(4));
    }
}
