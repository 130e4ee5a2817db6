/*
 * Hosts the chess game view and connects it to Android input, menus and dialogs. Pause and resume
 * are forwarded to the view. Number, letter, pound, star and delete keys are routed to the view.
 * Dialog choices and menu picks go back to the view, mostly as numeric commands to handleCommand.
 * Two fields pass state between steps: iDialogParam is set by displayDialog or by the player list
 * and read later by onPrepareDialog and the name dialog's OK handler, and iPlayerTeam carries the
 * colour choice from the next-game dialog to the opposition dialog.
 */
package com.bradelia.chessii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Each dialog is built once in onCreateDialog and then reused, while onPrepareDialog refreshes its
 * contents before every showing, so anything that must change between showings belongs there or
 * needs a removeDialog call.
 */
public class ChessII extends Activity{
    /** Constants */
    // Application version
    private final static int KAppMajorVersion = 4;
    /**
     * The major, minor and build values are passed in that order to the version dialog's format
     * string.
     */
    private final static int KAppMinorVersion = 0;
    private final static int KAppBuild = 2;
    
    // Dialog ids
    public final static int KDialogIdVersionDetails = 0;
    /**
     * These ids are the switch cases in onCreateDialog and onPrepareDialog; they run without gaps
     * from 0 to 10, which the removal loop in onSaveInstanceState depends on to reach every
     * dialog.
     */
    public final static int KDialogIdPlayerName = 1;
    public final static int KDialogIdResignGame = 2;
    public final static int KDialogIdGameOver = 3;
    public final static int KDialogIdResumeGame = 4;
    public final static int KDialogIdNextGame = 5;
    public final static int KDialogIdNextGameOpposition = 6;
    public final static int KDialogIdShowLegalMoves = 7;
    public final static int KDialogIdMoveNotation = 8;
    public final static int KDialogIdPromotePawn = 9;
    public final static int KDialogIdPlayerNameList = 10;
    // Must be highest value - update this when new dialog Ids are added above
    public final static int KLastDialogId = 11;

    // Game result flags
    private static final int KMoveCausedWhiteWin = 0x0200;
    private static final int KMoveCausedBlackWin = 0x0400;
    /**
     * Together the two win bits make 0x0600, so a nonzero AND with this mask means either side
     * won.
     */
    private static final int KMoveCausedWin = (KMoveCausedWhiteWin | KMoveCausedBlackWin);
    private static final int KMoveCausedStalemate = 0x0800;
    private static final int KMoveCaused50MoveDraw = 0x1000;
    /**
     * 0x1800 is the stalemate bit and the 50-move bit together, so draw results are distinct
     * values of one field and not independent flags; they must be compared whole after masking,
     * never tested bit by bit.
     */
    private static final int KMoveCausedRepetitionDraw = 0x1800;
    private static final int KMoveCausedPerpetualCheck = 0x2000;
    private static final int KMoveCausedOtherDraw = 0x3000;
    private static final int KMoveCausedHistoryFull = 0x2800;
    /**
     * 0x3800 covers every draw bit and is the mask applied before the draw switch in
     * onPrepareDialog.
     */
    private static final int KMoveCausedDraw = 0x3800;
    
    /** Member Variables */
    private ChessView iAppView;
    // Used by dialog managed by activity
    private int iDialogParam;
    // Used to determine whether to callback to view to handle keys
    private boolean iDispatchedKeyToView;
    
    /**
     * Holds the item index, 0 or 1, picked in the next-game colour dialog until the opposition
     * dialog passes it to startNextGame.
     */
    private int iPlayerTeam;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the application content view
        setContentView(R.layout.main);
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        iDispatchedKeyToView = false;
        // Store a pointer to the game view
        iAppView = findViewById(R.id.chessView);
        iAppView.setActivityView(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are mirrored as a true/false pair, so the view sees the same pause
        // state as the activity.
        iAppView.pauseRequested(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        iAppView.pauseRequested(false);
    }

    /**
     * Key has been pressed and not processed by a view that has focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so the back-key branch always reports the key as handled, whether or not
        // the activity finishes.
        boolean ret = true;
        // KEYCODE_BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A false return means the view did not use the back key, so the activity closes; a
            // true return keeps it open.
            if (!iAppView.backKeyPressed()) {
                finish();
            }
        } else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
            // Must send directly for numeric keys
            iDispatchedKeyToView = true;
            // Setting the flag before forwarding makes onKeyUp send the matching release to the
            // view as well; the view's own return value becomes the result.
            ret = iAppView.onKeyDown(keyCode, event);
        // Redirect some keys to the game view
        } else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z)) {
            // Must send directly for letter keys 
            iDispatchedKeyToView = true;
            ret = iAppView.onKeyDown(keyCode, event);
        } else if ((keyCode == KeyEvent.KEYCODE_POUND) || (keyCode == KeyEvent.KEYCODE_STAR) || 
                (keyCode == KeyEvent.KEYCODE_DEL)) {
            // Send the pound, star and delete keys to the game view
            iDispatchedKeyToView = true;
            ret = iAppView.onKeyDown(keyCode, event);
        } else {
            // Any other key gets default Activity handling and leaves the flag unchanged.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Key has been released and not processed by a view that has focus.
     * If the key down was sent to the game view, the key up is sent there too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret;
        // The flag is not tied to a key code: whichever key-up arrives first after a forwarded
        // key-down goes to the view and clears the flag. For example, pressing '1', then pressing
        // and releasing a volume key, sends the volume release to the view and the later '1'
        // release to the activity.
        if (iDispatchedKeyToView) {
           	iDispatchedKeyToView = false;
           	ret = iAppView.onKeyUp(keyCode, event);
        } else {
       	    ret = super.onKeyUp(keyCode, event);
        }
       	return ret;
    }

    /** onCreateDialog called once when each dialog is created */ 
    @Override
    public Dialog onCreateDialog(int aDialogId) {
        // An id with no case leaves this null, and null is returned.
        Dialog dlg = null;
        switch (aDialogId) {
        case KDialogIdVersionDetails: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_string_version_dialog_title)
                   .setMessage(String.format(getResources().getText(R.string.r_string_version_dialog_info).toString(), 
                               KAppMajorVersion, KAppMinorVersion, KAppBuild))
                   .setCancelable(false)
                   .setNegativeButton(R.string.r_cmd_ok, new DialogInterface.OnClickListener() { 
                           public void onClick(DialogInterface aDialog, int aId) { 
                               aDialog.cancel();
                           }
                     });
            dlg = builder.create();
        } break; 
        // The inflated layout is held in a final local so the OK handler, which runs later, can
        // read the EditText inside it.
        case KDialogIdPlayerName: {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.player_name, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_string_person_name_dialog_prompt)
                   .setView(textEntryView) 
                   .setPositiveButton(R.string.r_cmd_ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           EditText editText = textEntryView.findViewById(R.id.playername_edit);
                           // iDialogParam is read when OK is clicked, not when the dialog is
                           // built, so the single cached dialog renames whichever player was
                           // chosen most recently.
                           iAppView.setPlayerName(iDialogParam, editText.getText().toString());
                           aDialog.cancel();
                       } }) 
                   .setNegativeButton(R.string.r_cmd_cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdResignGame: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_string_resign_game_title)
                   .setMessage(R.string.r_string_resign_game_message)
                   .setCancelable(false)
                   .setPositiveButton(R.string.r_cmd_yes, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // Yes sends command 4 and No sends command 5; the dialog cannot be
                           // dismissed without choosing one.
                           iAppView.handleCommand(4);
                           aDialog.cancel();
                       }
                   })
                   .setNegativeButton(R.string.r_cmd_no, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           iAppView.handleCommand(5);
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdGameOver: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_string_highscore_game_over)
                   .setMessage(R.string.r_string_highscore_game_over_general)
                   .setCancelable(false)
                   .setNegativeButton(R.string.r_cmd_ok, new DialogInterface.OnClickListener() { 
                           public void onClick(DialogInterface aDialog, int aId) {
                               // Cancels end of game dialog
                               iAppView.handleCommand(8);
                               aDialog.cancel();
                           }
                     });
            dlg = builder.create();
        } break;
        case KDialogIdResumeGame: {
            // Picking the first item, the displayed position, sends command 7; picking the second
            // sends command 6.
            CharSequence[] items = { 
                    getString(R.string.r_resume_game_dialog_from_displayed_pos),
                    getString(R.string.r_resume_game_dialog_after_all_moves) };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_resume_game_dialog_from)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           if (aButton == 0) {
                               iAppView.handleCommand(7);
                           } else {
                               iAppView.handleCommand(6);
                           }
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdNextGame: {
            CharSequence[] items = { 
                    getString(R.string.r_string_home_team_name),
                    getString(R.string.r_string_opposition_team_name) };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_new_session_colour_dialog_title)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // The index is saved because this dialog closes before the opposition
                           // dialog, which is the one that starts the game.
                           iPlayerTeam = aButton;
                           // Cancel this dialog before showing the opposition dialog
                           aDialog.cancel();
                           // Cancelling first means only one of the two chained dialogs is on
                           // screen at a time.
                           showDialog(ChessII.KDialogIdNextGameOpposition);
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdNextGameOpposition: {
            // The labels are built from getPlayerName(1) to getPlayerName(7) only when the dialog
            // is created; the seventh entry shows just the name, with no level.
            CharSequence[] items = { 
                    // Each entry shows the player name together with its level
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(1), getResources().getText(R.string.r_string_beginner).toString()),
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(2), getResources().getText(R.string.r_string_novice).toString()),
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(3), getResources().getText(R.string.r_string_amateur).toString()),
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(4), getResources().getText(R.string.r_string_intermediate).toString()),
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(5), getResources().getText(R.string.r_string_difficult).toString()),
                    String.format(getResources().getText(R.string.r_string_name_level_fmt_str).toString(), iAppView.getPlayerName(6), getResources().getText(R.string.r_string_expert).toString()),
                    iAppView.getPlayerName(7)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_new_session_against_dialog_title)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // Starts the next game with different levels
                           iAppView.startNextGame(iPlayerTeam, aButton+1);
                           aDialog.cancel();
                           // Allows the next game dialog to be used again
                           removeDialog(ChessII.KDialogIdNextGameOpposition);
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdShowLegalMoves: {
            CharSequence[] items = { 
                    getString(R.string.r_cmd_no),
                    getString(R.string.r_cmd_yes) };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_cmd_show_legal_moves)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // No, index 0, sends command 14 and Yes, index 1, sends command 15.
                           iAppView.handleCommand(14 + aButton);
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdMoveNotation: {
            CharSequence[] items = { 
                    getString(R.string.r_move_notation_coordinate),
                    getString(R.string.r_move_notation_algebraic),
                    getString(R.string.r_move_notation_long_algebraic),
                    getString(R.string.r_move_notation_international)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_move_notation_dialog_title)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // The four notations map to commands 17 to 20; for example, index 3
                           // sends 17 + 3 = 20.
                           iAppView.handleCommand(17 + aButton);
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdPromotePawn: {
            CharSequence[] items = { 
                    getString(R.string.r_str_queen),
                    getString(R.string.r_str_rook),
                    getString(R.string.r_str_bishop),
                    getString(R.string.r_str_knight)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_promotion_dialog_title)
                   .setCancelable(false)
                   .setSingleChoiceItems(items, 0, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // Queen to knight map to commands 21 to 24; for example, knight at
                           // index 3 sends 24.
                           iAppView.handleCommand(21 + aButton);
                           aDialog.cancel();
                       }
                   });
            dlg = builder.create();
        } break;
        case KDialogIdPlayerNameList: {
            // Lists all eight player names, indices 0 to 7, read when the dialog is created.
            CharSequence[] items = { 
                    iAppView.getPlayerName(0),
                    iAppView.getPlayerName(1),
                    iAppView.getPlayerName(2),
                    iAppView.getPlayerName(3),
                    iAppView.getPlayerName(4),
                    iAppView.getPlayerName(5),
                    iAppView.getPlayerName(6),
                    iAppView.getPlayerName(7) };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.r_cmd_players)
                   .setCancelable(false)
                   .setItems(items, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface aDialog, int aButton) {
                           // The chosen index becomes the dialog parameter. The list is discarded
                           // so its names are rebuilt next time, and the name dialog opens; its
                           // onPrepareDialog reads this index to fill in the current name.
                           iDialogParam = aButton;
                           aDialog.cancel();
                           removeDialog(ChessII.KDialogIdPlayerNameList);
                           showDialog(ChessII.KDialogIdPlayerName);
                       }
                   });
            dlg = builder.create();
        } break;
        }
        return dlg;
    }

    /** onPrepareDialog is called each time before a dialog is shown - only use this to initialise views*/
    @Override
    protected void onPrepareDialog(int aDialogId, Dialog aDialog) {
        super.onPrepareDialog(aDialogId, aDialog);
        switch (aDialogId) {
        case KDialogIdPlayerName: {
            // The current name is filled in and fully selected, so typing replaces it instead of
            // appending to it.
            EditText editText = aDialog.findViewById(R.id.playername_edit);
            editText.setText(iAppView.getPlayerName(iDialogParam));
            editText.selectAll();
        } break;
        case KDialogIdGameOver: {
            String dialogText = null;
            // For example, a parameter of 0x0200 gives 0x0200 & 0x0600 = 0x0200, which is nonzero,
            // so the winning text is taken from the view.
            if ((iDialogParam & KMoveCausedWin) != 0) {
                dialogText = iAppView.getDialogText();
            } else {
                // If neither WhiteWin nor BlackWin is set then must be draw 
                switch (iDialogParam & KMoveCausedDraw) {
                // The switch sees the parameter masked with 0x3800. For example, 0x1800 matches
                // repetition, while 0x3000 and 0x2800 match no case and fall to the generic drawn
                // text.
                case KMoveCausedStalemate: {
                    dialogText = getString(R.string.r_string_game_draw_stalemate);
                } break;
                case KMoveCaused50MoveDraw: {
                    dialogText = getString(R.string.r_string_game_draw_50_move);
                } break;
                case KMoveCausedRepetitionDraw: {
                    dialogText = getString(R.string.r_string_game_draw_repetition);
                } break;
                case KMoveCausedPerpetualCheck: {
                    dialogText = getString(R.string.r_string_game_draw_perpetual_check);
                } break;
                default: {
                    dialogText = getString(R.string.r_string_game_drawn);
                }
                }
            }
            // Every draw branch assigns a string, so this check only matters when getDialogText
            // returns null, in which case the message is left as it was.
            if (dialogText != null) {
                ((AlertDialog)aDialog).setMessage(dialogText);
            }
        } break;
        // The resume choice is reset to the first item every time, ignoring what was picked last
        // time.
        case KDialogIdResumeGame: {
            ((AlertDialog)aDialog).getListView().setItemChecked(0, true);
        } break;
        // The view's current owner colour value is used directly as the list index to check, so it
        // must be 0 or 1.
        case KDialogIdNextGame: {
            ((AlertDialog)aDialog).getListView().setItemChecked(iAppView.getCurrentOwnerColour(), true);
        } break;
        case KDialogIdNextGameOpposition: {
            ((AlertDialog)aDialog).getListView().setItemChecked(iAppView.getOppositionIndex(), true);
        } break;
        // The checked item follows the view's current setting, so the index it returns must fall
        // within the two items.
        case KDialogIdShowLegalMoves: {
            ((AlertDialog)aDialog).getListView().setItemChecked(iAppView.getShowingLegalMoves(), true);
        } break;
        // The view's notation value is used as the list index to check, so it must fall between 0
        // and 3.
        case KDialogIdMoveNotation: {
            ((AlertDialog)aDialog).getListView().setItemChecked(iAppView.getMoveNotation(), true);
        } break;
        // Promotion always opens with the first item, queen, checked.
        case KDialogIdPromotePawn: {
            ((AlertDialog)aDialog).getListView().setItemChecked(0, true);
        } break;
        }
    }

    /** onSaveInstanceState is called by the OS each time before the app window is hidden */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Remove all the modal dialogs    
        for (int ii=0; ii<KLastDialogId; ii++) {
            // Managed dialogs still open would be saved by the superclass call below and restored
            // later; removing them first, ids 0 to 10, means they are rebuilt afresh by
            // onCreateDialog.
            removeDialog(ii);
        }
        super.onSaveInstanceState(outState);
    }

    // Displays a modal dialog
    public void displayDialog(int aDialogId, int aParam1) {
        // The parameter must be stored before showDialog, because onPrepareDialog reads it while
        // the dialog is being shown.
        iDialogParam = aParam1;
        showDialog(aDialogId);
    }
    
    // Does nothing
    public void displayMarketPlace(int aParam1, int aParam2) {        
    }
    
    /** onCreateOptionsMenu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returns true with no items, because items are added each time in onPrepareOptionsMenu.
        return true;
    }
    
    /** called each time before an options menu is shown */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Remove any menu items from the last time the menu was shown
        menu.clear();
        
        boolean ret = true;
        // Display type 1 gets the full game menu and type 5 gets only Back; any other type shows
        // no menu. Each item id added here is handled by onOptionsItemSelected.
        int displayMode = iAppView.getCurrentDisplayType();
        // Menu items depend on the current display type
        switch (displayMode) {
        case 1: {
            // Add move now menu item if required
            if (iAppView.getMoveNowRequired() != 0) {
                menu.add(0, 11, 0, R.string.r_cmd_move_now)
                    .setIcon(R.drawable.movenowicon);
            }
            menu.add(0, 12, 0, R.string.r_cmd_show_last_move)
                .setIcon(R.drawable.lasticon);
            menu.add(0, 13, 0, R.string.r_cmd_threatened_pieces)
                .setIcon(R.drawable.threatenedicon);
            // Items 26 and 25 open selection dialogs instead of going straight to the view.
            menu.add(0, 26, 0, R.string.r_cmd_show_legal_moves)
                .setIcon(R.drawable.tickicon);
            menu.add(0, 16, 0, R.string.r_cmd_piece_name)
                .setIcon(R.drawable.pieceicon);
            menu.add(0, 25, 0, R.string.r_cmd_move_notation)
                .setIcon(R.drawable.notationicon);
            menu.add(0, 10, 0, R.string.r_cmd_player_name)
                .setIcon(R.drawable.nameicon);
            menu.add(0, 2, 0, R.string.r_cmd_version)
                .setIcon(R.drawable.versionicon);
        } break;
        case 5: {
            menu.add(0, 0, 0, R.string.r_cmd_back)
                .setIcon(R.drawable.backicon);
            
        } break;
        default: {
            // Returning false prevents the menu being shown
            ret = false;
        } break;        
        }
        return ret;
    }
    
    /** Called when an options menu item is selected */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // These ids double as view command numbers: 0, 1, 3, 11, 12, 13 and 16 are passed to
        // handleCommand unchanged, while 2, 10, 25 and 26 open dialogs.
        switch (item.getItemId()) {
        // Commands which go directly to the view
        case 0:
        case 1:
        case 3:
        case 11:
        case 12:
        case 13:
        case 16: {
            iAppView.handleCommand(item.getItemId());
        } break;
        // Command which displays a dialog
        case 25: {
            showDialog(ChessII.KDialogIdMoveNotation);
        } break; 
        case 2: {
            showDialog(ChessII.KDialogIdVersionDetails);    
        } break;
        case 26: {
            showDialog(ChessII.KDialogIdShowLegalMoves);
        } break;
        case 10: {
            showDialog(ChessII.KDialogIdPlayerNameList);
        } break;
        default: {
            // Unrecognised ids fall back to default handling, and its result is returned.
            ret = super.onOptionsItemSelected(item);
        } break;
        }
        return ret;
    }
    
    /** Loads the native library */
    static {
        // Runs once when the class is initialised, before onCreate, so native code is loaded
        // before the game view is used; if the library cannot be loaded, an UnsatisfiedLinkError
        // is thrown.
        System.loadLibrary("chessii");
    }
}
