package com.bradelia.chessii;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view. It joins the activity, the render thread and the JNI engine: surface, key,
 * touch and command events go to the AnimationThread as AppGameEvents, and the thread's dialog
 * and market place messages come back to the activity through a Handler on the UI thread.
 */
public class ChessView extends SurfaceView implements SurfaceHolder.Callback {

    /** An event for the render thread; AnimationThread.run() switches on its type. */
    public static class AppGameEvent {
        private final int iEventType;

        public AppGameEvent(int aEventType) {
            iEventType = aEventType;
        }

        public int AppEventType() {
            return iEventType;
        }
    }

    /** Type 1: the surface has a new size. */
    public static class ResizeViewEvent extends AppGameEvent {
        public final int iWidth;
        public final int iHeight;

        public ResizeViewEvent(int aWidth, int aHeight) {
            super(1);
            iWidth = aWidth;
            iHeight = aHeight;
        }
    }

    /** Type 3 for a key pressed, 4 for its release. */
    public static class KeybEvent extends AppGameEvent {
        public final int iKeyCode;

        public KeybEvent(int aEventType, int aKeyCode) {
            super(aEventType);
            iKeyCode = aKeyCode;
        }
    }

    /** Type 5 pointer down, 6 drag, 7 pointer up. */
    public static class PointerEvent extends AppGameEvent {
        public final int iX;
        public final int iY;

        public PointerEvent(int aEventType, int aX, int aY) {
            super(aEventType);
            iX = aX;
            iY = aY;
        }
    }

    /** Type 8: an application command. */
    public static class CommandEvent extends AppGameEvent {
        public final int iAppCommand;

        public CommandEvent(int aAppCommand) {
            super(8);
            iAppCommand = aAppCommand;
        }
    }

    // Event types
    private static final int KEventConstruct = 2;
    private static final int KEventKey = 3;
    private static final int KEventKeyUp = 4;
    private static final int KEventPointerDown = 5;
    private static final int KEventPointerDrag = 6;
    private static final int KEventPointerUp = 7;

    // Command the engine offers while it can go back
    private static final int KCmdBack = 0;

    /** Member Variables */
    private ChessII iActivity;
    // Null while there is no surface
    private AnimationThread iThread;
    /**
     * Bound to the main looper, so the activity's dialogs open on the UI thread although the
     * render thread sends the messages.
     */
    private final Handler iHandler;

    public ChessView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        getHolder().addCallback(this);
        // Turns the render thread's messages into the activity's calls: what 0 is a dialog and
        // what 1 the market place
        iHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMsg) {
                // Needs setActivityView to have run first. Any other what value is dropped.
                if (aMsg.what == 0) {
                    iActivity.displayDialog(aMsg.arg1, aMsg.arg2);
                } else if (aMsg.what == 1) {
                    iActivity.displayMarketPlace(aMsg.arg1, aMsg.arg2);
                }
            }
        };
    }

    public void setActivityView(ChessII aActivity) {
        iActivity = aActivity;
    }

    /** A fresh thread for each surface; the engine is constructed before any resize. */
    public void surfaceCreated(SurfaceHolder aHolder) {
        // A Java thread cannot be started twice, so each new surface gets a new thread; the old
        // one ended in surfaceDestroyed.
        iThread = new AnimationThread(aHolder, getContext(), iHandler);
        // Queued before start, so construction is handled ahead of the resize that surfaceChanged
        // adds next.
        iThread.addEvent(new AppGameEvent(KEventConstruct));
        iThread.setRunning(true);
        iThread.start();
    }

    public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
        // Android calls surfaceCreated first, so iThread is set here.
        iThread.addEvent(new ResizeViewEvent(aWidth, aHeight));
    }

    /** Stops the thread and waits for it, so the engine is destroyed before the surface goes. */
    public void surfaceDestroyed(SurfaceHolder aHolder) {
        iThread.setRunning(false);
        // An interrupt is swallowed and the join retried: returning early would let the thread
        // draw on a surface being destroyed.
        boolean retry = true;
        while (retry) {
            try {
                iThread.join();
                retry = false;
            } catch (InterruptedException e) {}
        }
        // Null again, so focus and pause calls skip the thread until the next surface.
        iThread = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        int type;
        // Only down, move and up reach the engine; cancel and the down and up of further pointers
        // fall through to SurfaceView.
        switch (aEvent.getAction()) {
        case MotionEvent.ACTION_DOWN: type = KEventPointerDown; break;
        case MotionEvent.ACTION_MOVE: type = KEventPointerDrag; break;
        case MotionEvent.ACTION_UP: type = KEventPointerUp; break;
        default: return super.onTouchEvent(aEvent);
        }
        // Coordinates are truncated to whole pixels, so 10.7 gives 10.
        iThread.addEvent(new PointerEvent(type, (int)aEvent.getX(), (int)aEvent.getY()));
        return true;
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Every key is consumed and queued, whether or not the engine uses it.
        iThread.addEvent(new KeybEvent(KEventKey, aKeyCode));
        return true;
    }

    @Override
    public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
        iThread.addEvent(new KeybEvent(KEventKeyUp, aKeyCode));
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean aHasWindowFocus) {
        super.onWindowFocusChanged(aHasWindowFocus);
        if (iThread != null) {
            iThread.handleWindowFocusChanged(aHasWindowFocus);
        }
    }

    /** Called from onPause and onResume, which can come before any surface exists. */
    public void pauseRequested(boolean aPause) {
        if (iThread != null) {
            iThread.pauseRequested(aPause);
        }
    }

    /**
     * This and the engine calls below need a live surface: iThread is null before surfaceCreated
     * and after surfaceDestroyed.
     */
    public void handleCommand(int aAppCommand) {
        iThread.addEvent(new CommandEvent(aAppCommand));
    }

    /** Returns true when the engine takes Back; otherwise the activity finishes. */
    public boolean backKeyPressed() {
        // Zero means the engine cannot go back now; any other value means it can.
        if (iThread.JNIIsCmdAvailable(KCmdBack) == 0) {
            return false;
        }
        handleCommand(KCmdBack);
        return true;
    }

    public String getPlayerName(int aIndex) {
        // Names take consecutive ids, so index 3 reads EJniStringPlayerName0 + 3.
        return iThread.JNIGetStringParam(AnimationThread.EJniStringPlayerName0 + aIndex);
    }

    public void setPlayerName(int aIndex, String aName) {
        iThread.JNISetStringParam(AnimationThread.EJniStringPlayerName0 + aIndex, aName);
    }

    public void startNextGame(int aColour, int aOpposition) {
        // aOpposition is the opposition dialog's row plus one, which getOppositionIndex undoes.
        iThread.JNISetIntegerParam2(AnimationThread.EJniIntegerStartNewGame, aColour, aOpposition);
    }

    public int getShowingLegalMoves() {
        return iThread.JNIGetIntegerParam(AnimationThread.EJniIntegerLegalMoves);
    }

    public int getMoveNotation() {
        return iThread.JNIGetIntegerParam(AnimationThread.EJniIntegerMoveNotation);
    }

    public int getCurrentOwnerColour() {
        return iThread.JNIGetIntegerParam(AnimationThread.EJniIntegerCurrentOwnerColour);
    }

    /** The row of the opposition dialog: startNextGame was given that row + 1. */
    public int getOppositionIndex() {
        // For example, the engine's 3 gives row 2.
        return iThread.JNIGetIntegerParam(AnimationThread.EJniIntegerOppositionIndex) - 1;
    }

    public int getMoveNowRequired() {
        return iThread.JNIGetIntegerParam(AnimationThread.EJniIntegerMoveNowRequired);
    }

    public int getCurrentDisplayType() {
        return iThread.JNIGetCurrentDisplayType();
    }

    public String getDialogText() {
        // Read from the thread's field, not from the engine.
        return iThread.iDialogText;
    }
}
