/*
 * Runs a chess game's event and drawing loop on its own thread, joining an Android SurfaceHolder
 * to a native (JNI) engine that renders into a shared int pixel buffer. UI code hands events to
 * addEvent, which passes them to an inner relay thread; the relay moves them into iEventQueue
 * under the surface-holder lock. run() drains that queue and sends each event to a native call.
 * While no pause bit is set it also advances time and active objects, then copies the pixel buffer
 * onto the locked canvas. The native layer calls back through the fromJNI methods for fonts, text
 * drawing, strings, bitmaps and dialog messages.
 */
package com.bradelia.chessii;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the native engine's lifetime: JNIConstruct is reached through a queued construct event, and
 * JNIDestroy runs only after the event loop and relay thread have both stopped.
 */
class AnimationThread extends Thread
{
   //integer parameter ids shared with the JNI code
   public static final int EJniIntegerLegalMoves          = 0;
   public static final int EJniIntegerMoveNotation        = 1;
   public static final int EJniIntegerStartNewGame        = 2;
   public static final int EJniIntegerCurrentOwnerColour  = 3;
   public static final int EJniIntegerOppositionIndex     = 4;
   public static final int EJniIntegerMoveNowRequired     = 5;

   //string parameter ids shared with the JNI code
   public static final int EJniStringPlayerName0          = 0;
   public static final int EJniStringPlayerName1          = 1;
   public static final int EJniStringPlayerName2          = 2;
   public static final int EJniStringPlayerName3          = 3;
   public static final int EJniStringPlayerName4          = 4;
   public static final int EJniStringPlayerName5          = 5;
   public static final int EJniStringPlayerName6          = 6;
   public static final int EJniStringPlayerName7          = 7;

	//iAnimationPaused
	private static final int KAnimPausedNoSurface		    = 1;
	private static final int KAnimPausedWindowFocus	        = 2; //application does not have the window focus
	private static final int KAnimPausedAppLifeCycle	    = 4; //application lifecycle set to pause     


   /**
    * Fixed size of the font pool; fromJNILoadFont returns -1 once all 24 slots are in use.
    */
   private static final int KMaxFontListEntries = 24;
   /**
    * Event-type codes run() passes to JNIPointerEvent for queued pointer events; the native side
    * reads these exact values.
    */
   private static final int KPointerEventButton1Down = 0;
   private static final int KPointerEventButton1Up	 = 1;
   private static final int KPointerEventDrag		 = 6;

   /**
    * Event-type codes passed to JNIKeyPress; run() sends KKeyEventKey for event type 3 and
    * KKeyEventKeyUp for type 4.
    */
   private static final int KKeyEventKey             = 0;
   private static final int KKeyEventKeyUp		    = 1;
   private static final int KKeyEventKeyDown	     = 2;

	/**
	 * Created and started in the constructor, then stopped, joined and set to null at the end of
	 * run(); after that, addEvent drops events.
	 */
	private AntiANRThread  iANRThread           ;
	/**
	 * Volatile because setRunning writes it from another thread while run() reads it before each
	 * pass.
	 */
	private volatile boolean	iThreadRun		           ;
	/**
	 * Also serves as the monitor guarding the event queue, the pause bits and all drawing, so
	 * pause changes and enqueues wait while run() is inside its locked section.
	 */
	private SurfaceHolder	iThreadSurfaceHolder       ;
	private Context			iThreadContext		       ;
	private Handler			iMessageHandler		       ;
	/**
	 * Time of the last tick sent to JNITimeElapsed; handleConstruct resets it to the current time.
	 */
	private long			iThreadLastTime		       ;
	/**
	 * Bitmask of KAnimPaused values. It starts with the no-surface bit set, so nothing ticks until
	 * the first resize event clears it.
	 */
	private int			    iAnimationPaused	       ;
	/**
	 * Read only by run(); filled by doAddEvent from the relay thread.
	 */
	private ConcurrentLinkedQueue<ChessView.AppGameEvent> iEventQueue;

	private Paint[] 		iFontList;				    //Holds list of Paint objects
	/**
	 * A used slot stores its own index, so any non-negative value means the slot is taken.
	 */
	private int[]			iFontListItemUsed;		    //Index of each used item in iFontList, -1 when free

	/**
	 * Row-major ARGB pixels with a row stride of iThreadBitmapWidth. The native calls draw into
	 * this array and run() blits it. It stays null until the first resize event.
	 */
	private int[]           iPixels;                //used to double buffer information
	/**
	 * Used only by fromJNIDrawText as a canvas-drawable copy of rows from iPixels.
	 */
	private Bitmap		    iCanvasBitmap;          // double used to double buffer info
	private Canvas          iThreadCanvas;          // double used to draw onto thread bitmap and buffer

	private int             iThreadBitmapWidth;     //actual width of bitmap passed to JNI
	private int             iThreadBitmapHeight;    //actual height of bitmap passed to JNI

   /**
    * Set by fromJNIDialogMessage and left for other code to read; nothing in this class reads it.
    */
   public String           iDialogText;

   /**
    * Used to hold bitmaps ids for the icons, boards and pieces we may use
    */
   private static final int EMbmRound2Button            = 1;
	
   private static final int EMbmBackgroundCrossPromo    = 2;
   private static final int EMbmIconMask42x42           = 3;
   private static final int EMbmIcon42x42               = 4;
   private static final int EMbmIconMask62x62           = 5;
   private static final int EMbmIcon62x62               = 6;

   private static final int EMbmStar6x6                 = 7;
   private static final int EMbmStar12x11               = 8;
   private static final int EMbmStar15x14               = 9;

   private static final int EMbmBackground1             = 10;
   private static final int EMbmBackground2             = 11;
   private static final int EMbmBackground3             = 12;
   private static final int EMbmBackground4             = 13;
   private static final int EMbmBackground5             = 14;
   private static final int EMbmBackground6             = 15;

   private static final int EMbmBoardSquare1            = 16;
   private static final int EMbmBoardSquare2            = 17;
   private static final int EMbmBoardSquare3            = 18;
   private static final int EMbmBoardSquare4            = 19;
   private static final int EMbmBoardSquare5            = 20;
   private static final int EMbmBoardSquare6            = 21;
   private static final int EMbmBoardSquare7            = 22;
   private static final int EMbmBoardSquare8            = 23;
   private static final int EMbmBoardSquare9            = 24;
   private static final int EMbmBoardSquare10           = 25; 

   private static final int EMbmPiece1Mask_19x19        = 26;
   private static final int EMbmPiece1_19x19            = 27;
   private static final int EMbmPiece2Mask_19x19        = 28;
   private static final int EMbmPiece2_19x19            = 29;
   private static final int EMbmPiece3Mask_19x19        = 30;
   private static final int EMbmPiece3_19x19            = 31;

   private static final int EMbmPiece1Mask_25x25        = 32;
   private static final int EMbmPiece1_25x25            = 33;
   private static final int EMbmPiece2Mask_25x25        = 34;
   private static final int EMbmPiece2_25x25            = 35;
   private static final int EMbmPiece3Mask_25x25        = 36;
   private static final int EMbmPiece3_25x25            = 37;

   private static final int EMbmPiece1Mask_36x36        = 38;
   private static final int EMbmPiece1_36x36            = 39;
   private static final int EMbmPiece2Mask_36x36        = 40;
   private static final int EMbmPiece2_36x36            = 41;
   private static final int EMbmPiece3Mask_36x36        = 42;
   private static final int EMbmPiece3_36x36            = 43;

   private static final int EMbmPiece1Mask_57x57        = 44;
   private static final int EMbmPiece1_57x57            = 45;
   private static final int EMbmPiece2Mask_57x57        = 46;
   private static final int EMbmPiece2_57x57            = 47;
   private static final int EMbmPiece3Mask_57x57        = 48;
   private static final int EMbmPiece3_57x57            = 49;

   private static final int EMbmButtonBar1Mask_29x29    = 50;
   private static final int EMbmButtonBar1_29x29        = 51;
   private static final int EMbmButtonBar2_29x29        = 52;

   private static final int EMbmButtonBar1Mask_44x44    = 53;
   private static final int EMbmButtonBar1_44x44        = 54;
   private static final int EMbmButtonBar2_44x44        = 55;

   private static final int EMbmButtonBar1Mask_66x66    = 56;
   private static final int EMbmButtonBar1_66x66        = 57;
   private static final int EMbmButtonBar2_66x66        = 58;


   /**
    * Used to hold ids for java string resources and strings for C++ code
    */
   private static final int R_STR_CROSS_PROMO_HEADER    = 1;
   private static final int R_STR_CROSS_PROMO_FOOTER    = 2;

   private static final int R_STR_CROSS_PROMO_APP_1     = 3;
   private static final int R_STR_CROSS_PROMO_APP_2     = 4;
   private static final int R_STR_CROSS_PROMO_APP_3     = 5;
   private static final int R_STR_CROSS_PROMO_APP_4     = 6;
   private static final int R_STR_CROSS_PROMO_APP_5     = 7;
   private static final int R_STR_CROSS_PROMO_APP_6     = 8;
   private static final int R_STR_CROSS_PROMO_APP_7     = 9;
   private static final int R_STR_CROSS_PROMO_APP_8     = 10;
   private static final int R_STR_CROSS_PROMO_APP_9     = 11;

   private static final int R_STR_NEW_MOVE_FOR_SESSION   = 12;
   private static final int R_STR_NEW_GAME_FOR_SESSION   = 13;
   private static final int R_STR_RESYNC_IN_SESSION      = 14;

   private static final int R_STR_GAME_OVER              = 15;
   private static final int R_STR_NO_FURTHER_MOVES       = 16;         
   private static final int R_STR_INVALID_MOVE           = 17;
   private static final int R_STR_INVALID_PIECE          = 18;
   private static final int R_STR_NO_PIECE_ONSQ          = 19;
   private static final int R_STR_NO_LEGALMOVES          = 20;
   private static final int R_STR_CHECK                  = 21; 
   private static final int R_STR_STILL_IN_CHECK         = 22;
   private static final int R_STR_NO_THREATENED          = 23;
   private static final int R_STR_NO_HINT_AVAILABLE      = 24;
   private static final int R_STR_GAME_PAUSED            = 25;
   private static final int R_STR_GAME_RESUMED           = 26;
   private static final int R_STR_REMOTE_STOPPED_PLAYING_BALL = 27;
   private static final int R_STR_OPPOSITIONS_TURN       = 28;
   private static final int R_STR_RESYNCING              = 29;
   private static final int R_STR_PLAYED_VIA_BLUETOOTH   = 30;
   private static final int R_STR_NAME_HUMAN             = 31;
   private static final int R_STR_COMPUTER_1             = 32;
   private static final int R_STR_COMPUTER_2             = 33;
   private static final int R_STR_COMPUTER_3             = 34;
   private static final int R_STR_COMPUTER_4             = 35;
   private static final int R_STR_COMPUTER_5             = 36;
   private static final int R_STR_COMPUTER_6             = 37;
   private static final int R_STR_HUMAN_7                = 38;
   private static final int R_STR_FIRST_SESSION_NAME     = 39;
   private static final int R_STR_PAWN                   = 40;
   private static final int R_STR_KNIGHT                 = 41;
   private static final int R_STR_BISHOP                 = 42;
   private static final int R_STR_ROOK                   = 43;
   private static final int R_STR_QUEEN                  = 44;
   private static final int R_STR_KING                   = 45;

   private static final int R_STR_WIN_MSG                = 46;
   private static final int R_STR_LOSE_MSG               = 47;
   private static final int R_STR_PIECE_NAMES            = 48;

   private static final int R_STR_TOOLTIP_REVIEWGAME     = 49;
   private static final int R_STR_TOOLTIP_HINTPLAYHINT   = 50;
   private static final int R_STR_TOOLTIP_NEXTGAME       = 51;
   private static final int R_STR_TOOLTIP_VERSION        = 52;
   private static final int R_STR_TOOLTIP_SWITCHBOARD    = 53;
   private static final int R_STR_TOOLTIP_SWITCHPIECES   = 54;
   private static final int R_STR_TOOLTIP_SWITCHVIEW     = 55;
   private static final int R_STR_TOOLTIP_SWITCHBACKGROUND = 56;

   private static final int R_STR_TOOLTIP_UNDOALL        = 57;
   private static final int R_STR_TOOLTIP_UNDOSINGLE     = 58;
   private static final int R_STR_TOOLTIP_CANCEL_UNDO    = 59;
   private static final int R_STR_TOOLTIP_REDOSINGLE     = 60;
   private static final int R_STR_TOOLTIP_REDOALL        = 61;

   private static final int R_STR_GAME_DRAWN             = 62;

	/**
	 * Constructor
	 * @param surfaceHolder reference to the surface holder that is our link to the display
	 * @param context The application context to allow resources to be resolved
	 * @param handler receives the dialog and market place messages
	 */
	public AnimationThread(	SurfaceHolder surfaceHolder,
	                Context context,
                       Handler handler){

		//initialise references to system
		iThreadSurfaceHolder   = surfaceHolder ;	
		iThreadContext		    = context		  ;
      iMessageHandler        = handler;
      // Starting with only the no-surface bit set means run() will dispatch events but not tick
      // until handleSurfaceChanged clears the bit.
      iAnimationPaused       = KAnimPausedNoSurface;
		iEventQueue	           =  new ConcurrentLinkedQueue<ChessView.AppGameEvent>();				

		// start with unconfigured fonts, they get sized in fromJNILoadFont

		iFontList		    = new Paint[KMaxFontListEntries];
		iFontListItemUsed	 = new int[KMaxFontListEntries];
		
		// Each slot gets a ready anti-aliased Paint here. Loading a font later only changes the
		// size and stroke of an existing Paint, so slots are reused rather than reallocated.
		for(int count=0;count<KMaxFontListEntries;++count)
		{
		   iFontList[count] = new Paint();
		   iFontList[count].setAntiAlias(true);		   
			iFontListItemUsed[count] = -1;
		}		

		// The relay thread starts before this thread does. Events added before run() begins
		// therefore build up in iEventQueue and are handled on the first pass.
		iANRThread = new AntiANRThread(this);
		iANRThread.start();
		
	}
	
	/**
	 * Called from the relay thread. Holding the surface-holder lock makes it wait until run()
	 * leaves its locked section, so an event is never added in the middle of a drain. The caller
	 * of addEvent never blocks on that lock.
	 */
	public void doAddEvent(ChessView.AppGameEvent aEvent){
		synchronized (iThreadSurfaceHolder) { iEventQueue.add(aEvent); }		
	}
	
	/**
	 * Returns at once after handing the event to the relay's lock-free queue; once run() has ended
	 * and iANRThread is null, the event is dropped.
	 */
	public void addEvent(ChessView.AppGameEvent aEvent)
	{
		if(iANRThread!=null)
		{
			iANRThread.addEvent(aEvent);
		}
	}

	/**
	 * Clearing this lets run() finish its current pass and then shut down.
	 */
	public void setRunning(boolean running) {
		// Must be set to true before start(). The field defaults to false, and run() checks it
		// before the first pass, so otherwise the loop would exit at once.
		iThreadRun = running;
	}

	public void pauseRequested(boolean aPause)
	{
	   //application life cycle paused being so just allow or stop
	   //animation accordlngly
	   synchronized (iThreadSurfaceHolder) {
	      // Only the lifecycle bit changes. If there is still no surface or no focus, clearing
	      // this bit leaves the animation paused.
	      if(aPause==true)
	      {
            iAnimationPaused |= KAnimPausedAppLifeCycle;               
	      }
	      else
	      {
            iAnimationPaused &= ~KAnimPausedAppLifeCycle;               
	      }
	   }
	}

	/**
	 * Changes only the window-focus bit under the same lock as the other pause reasons. Each
	 * read-modify-write therefore cannot overwrite a concurrent change to another bit.
	 */
	public void handleWindowFocusChanged(boolean hasWindowFocus)
	{
      synchronized (iThreadSurfaceHolder) {
         if (hasWindowFocus) {
            iAnimationPaused &= ~KAnimPausedWindowFocus;               
         } else {
            iAnimationPaused |= KAnimPausedWindowFocus;               
         }
      }
	}

	/**
	 * Runs on this thread inside run()'s locked section. It replaces the bitmap, canvas and pixel
	 * buffer with new ones at the reported size; for example, 480 by 800 allocates 384000 ints.
	 * The native layer is then given the new array, and the old one is no longer drawn into.
	 */
	private void handleSurfaceChanged(ChessView.ResizeViewEvent aEvent)
	{
      iCanvasBitmap = Bitmap.createBitmap(aEvent.iWidth, aEvent.iHeight,Bitmap.Config.ARGB_8888);
      iThreadCanvas = new Canvas(iCanvasBitmap);

	   //create our bitmap
	   iPixels = new int[aEvent.iWidth * aEvent.iHeight];

	   //cancel no surface state	   
      iAnimationPaused &= ~KAnimPausedNoSurface;               
	   
	   // Gives every pixel the same defined value before the native layer draws, so the first blit
	   // shows no leftover contents.
	   Arrays.fill(iPixels, 0, aEvent.iWidth * aEvent.iHeight, 0xff123456);

	   // Stored because drawBitmap in run() and the row copies in fromJNIDrawText use the width as
	   // the row stride.
	   iThreadBitmapWidth  = aEvent.iWidth;
	   iThreadBitmapHeight = aEvent.iHeight;
	 
		// Called last, so the native layer first sees the new buffer only after the sizes used for
		// blitting already match it.
		JNIViewResize(iPixels, aEvent.iWidth,aEvent.iHeight);		   
	}

	private void handleConstruct()
	{
		// Files are placed in the parent of the app's files directory; if getFilesDir() ends in
		// /files, both names are joined to the directory above it.
		String path = iThreadContext.getFilesDir().getParent() ;
		path = path.concat(File.separator);		

		String sessionFile = path.concat("GameSession.bin");		
		String serverFile  = path.concat("ZmGameServer.bin");		
		JNIConstruct(serverFile,sessionFile);
		
		// iThreadLastTime starts at 0. Resetting it here makes the first JNITimeElapsed report
		// only the time since construction rather than the whole current time cast to int.
		iThreadLastTime = System.currentTimeMillis();
	}
	private void handleAppCommand(ChessView.CommandEvent aEvent)
	{
		// Passes the shared buffer so the native layer can redraw for the command before the next
		// blit.
		JNIAppCommand(iPixels,aEvent.iAppCommand);
	}

	@Override
	public void run() {
		
		ChessView.AppGameEvent  event;
		long                    time  ;
		Canvas				    c									= null;
		
					  
		// One pass locks the canvas, drains every event, ticks and blits. The loop condition is
		// checked only between passes, so a pass already under way always completes.
		while (iThreadRun) {

			c = null;

			try {
				// Yes we want to use locks where possible however lock style is
				// bit pants on Android's API so unlock and lock canvas whenever
				// something happens
				//
				c = iThreadSurfaceHolder.lockCanvas(null);

				// Thread safe access to the queue and drawing
				synchronized(iThreadSurfaceHolder) {
					// Ticks after every dispatched event and once more when the queue is found
					// empty. With 3 events queued, one pass dispatches 3 events and ticks the
					// engine 4 times before leaving the loop.
					do {
						event = iEventQueue.poll();

						if (event != null) {
							// Codes with no case are ignored. Each cast assumes the event subclass
							// that goes with its code, so an event whose code does not match its
							// class throws ClassCastException and ends the pass in the finally
							// block.
							switch (event.AppEventType()) {
							// A resize is handled before the pause check in the same iteration, so
							// the first resize lets ticking start at once.
							case 1: // actions relating to view resizing
								handleSurfaceChanged((ChessView.ResizeViewEvent) event);
								break;
							case 2: // construct the JNI layer
								handleConstruct();
								break;
							case 3: // key
                        JNIKeyPress(iPixels, KKeyEventKey, ((ChessView.KeybEvent) event).iKeyCode);
								break;
							case 4: // key up
                        JNIKeyPress(iPixels, KKeyEventKeyUp, ((ChessView.KeybEvent) event).iKeyCode);
								break;
							case 5: // pointer button 1 down
								JNIPointerEvent(iPixels,KPointerEventButton1Down,((ChessView.PointerEvent) event).iX, ((ChessView.PointerEvent) event).iY);
								break;
								case 6: // pointer drag
									JNIPointerEvent(iPixels,KPointerEventDrag,((ChessView.PointerEvent) event).iX, ((ChessView.PointerEvent) event).iY);
									break;
							case 7: // pointer button 1 up
								JNIPointerEvent(iPixels,KPointerEventButton1Up,((ChessView.PointerEvent) event).iX, ((ChessView.PointerEvent) event).iY);
								break;
							case 8: // application command
								handleAppCommand((ChessView.CommandEvent)event);
								break;
							default:
								break;
							}
						}

						// Checked after every event rather than once per pass, so a pause or
						// resume that takes effect mid-drain applies to the remaining iterations.
						if (iAnimationPaused == 0) {

							time = System.currentTimeMillis();
							// The strict comparison skips the time call when the clock has not
							// moved or has gone backwards, so the native side never gets zero or a
							// negative value. For example, last 1000 and now 1016 sends 16 and
							// stores 1016.
							if (iThreadLastTime < time) {
								JNITimeElapsed(iPixels, (int) (time - iThreadLastTime));
								iThreadLastTime = time;
							}

							// Runs on every unpaused iteration, even when no time has passed since
							// the last one.
							JNIRunActiveObjects(iPixels);

						} 
					} while (event != null);

					// iPixels stays null until the first resize event, so nothing is blitted
					// before then, nor while the surface gives no canvas.
					if (iPixels != null && c != null) {						
						// Copies the whole buffer each pass, using the width as both the row
						// stride and the drawn width.
						c.drawBitmap(iPixels, 0, iThreadBitmapWidth, 0, 0, iThreadBitmapWidth, iThreadBitmapHeight, false, null);
					}
					
				}
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (c != null) {
					// Posting in the finally block releases the canvas even when event handling
					// throws, so the surface is not left locked.
					iThreadSurfaceHolder.unlockCanvasAndPost(c);
				}
			}

		}
				  		
		//Wait for the anr thread to stop
		iANRThread.stopRunning();
		// Retries the join after each interrupt, so JNIDestroy below never runs while the relay
		// thread may still be forwarding events.
		boolean retry = true;
		while(retry) 
		{
			try {
				iANRThread.join();
				retry = false;
			} catch (InterruptedException e) {} 
		}
		// From here on, addEvent drops events instead of queuing them.
		iANRThread = null;

		//terminate to JNI layer code before the objects we're using
		//get destroyed
		JNIDestroy();
	
		//kill all the objects 
		for(int count=0;count<KMaxFontListEntries;++count)
		{
		   // Clears the references to fonts, surface, context, handler, buffers and canvas once
		   // the native layer has been destroyed.
		   iFontList[count] = null;
         iThreadSurfaceHolder= null;
         iThreadContext	   = null;
         iMessageHandler   = null;
         iPixels           = null;
         iThreadCanvas     = null;
         iCanvasBitmap        = null;
		}		
		
	}

	//all the code to implement the interface that
	//JNI expects...
	public void fromJNIPlaySound(int aWhichSound)
	{
	}
	
	/**
	 * Frees the slot; the Paint keeps its size until fromJNILoadFont reuses it.
	 */
	public void fromJNIDeleteFont(int aFontId){
		iFontListItemUsed[aFontId] = -1;
	}

	/**
	 * Takes the first free slot and returns its index. If slots 0 and 1 are taken it returns 2,
	 * and it returns -1 when all 24 are used. The size and stroke width are applied to the reused
	 * Paint.
	 */
	public int fromJNILoadFont(int aSize,int aWidth, int aStyle){

		int result = -1;	
		
	   for(int count=0;count<KMaxFontListEntries;++count){
			if(iFontListItemUsed[count]<0){
			   
            iFontList[count].setTextSize(aSize);
            iFontList[count].setStrokeWidth(aWidth);
				iFontListItemUsed[count] = result = count;
				break;
			}
		}

		return result;
	}
	
	/**
	 * ascent() is negative, so descent minus ascent gives the full line height. For example,
	 * ascent -12.5 and descent 3.2 give 15.7, which truncates to 15, and adding 1 returns 16.
	 */
	public int fromJNIFontHeight(int aFontId){
		Paint p = iFontList[aFontId];
		return (int)(p.descent()-p.ascent()) + 1;
	}
	
	public int fromJNITextWidth(int aFontId, char[] aText, int aLen){		
		// Measures the first aLen chars and truncates the width to whole pixels.
		return (int)iFontList[aFontId].measureText(aText,0,aLen);
	}
	public int fromJNITextCount(int aFontId, char[] aText, int aLen,int aWidth){
		Paint p = iFontList[aFontId];
		// Returns how many of the first aLen chars, measured from the start, fit within aWidth
		// pixels.
		return p.breakText(aText, 0, aLen, aWidth, null);
	}
	
   /**
    * aParams holds the font slot (0), char count (1), colour (2), x (4), top y (5) and clip left,
    * top, right and bottom (6 to 9). Only rows from the clip top up to the clip bottom are copied
    * in and out. For width 480, top 100 and bottom 120, the copy covers 20 rows starting at index
    * 48000.
    */
   public void fromJNIDrawText(char[] aText, int[] aParams)
   {
      //copy the current JNI pixels of the affected rows into the bitmap
      iThreadCanvas.drawBitmap(iPixels, aParams[7]*iThreadBitmapWidth,iThreadBitmapWidth,0,aParams[7],iThreadBitmapWidth, aParams[9]-aParams[7],false,null);

      // Saving the clip state lets restore() remove this call's clip, so the next call starts
      // without it.
      iThreadCanvas.save(Canvas.CLIP_SAVE_FLAG);

      // clipRect returns false when the clip is empty; then nothing is drawn and the buffer rows
      // are not copied back.
      if(iThreadCanvas.clipRect(aParams[6], aParams[7], aParams[8], aParams[9])){
               Paint p = iFontList[aParams[0]];

               // swap the red and blue channels and make opaque
               int colour = (aParams[2] & 0xff) << 16;
               colour |=    (aParams[2] & 0xff00);
               colour |=    (aParams[2] & 0xff0000) >> 16;
               colour |=    0xff000000;
               
               
               p.setColor(colour);

               // Subtracting the negative ascent puts the baseline below aParams[5] by the ascent
               // height, so aParams[5] marks the top of the text rather than its baseline.
               iThreadCanvas.drawText(aText,0,aParams[1],aParams[4],aParams[5]-p.ascent(),p);           
                           
               //and copy the rows back to the JNI buffer
               iCanvasBitmap.getPixels(iPixels, aParams[7]*iThreadBitmapWidth,iThreadBitmapWidth,0,aParams[7],iThreadBitmapWidth, aParams[9]-aParams[7]);
            }
      iThreadCanvas.restore();      
   }
	
	/**
	 * Converts the native dialog id into a message for the handler, which handles it on the
	 * handler's own thread rather than here.
	 */
	public void fromJNIDisplayDialog(int aWhichDialog, int aParam){
		//send message...	 
      Message msg = iMessageHandler.obtainMessage();
      msg.what= 0; //we use a value of 0 to indicate a dialog
      

      // Stays -1 when aWhichDialog has no case below, so the handler receives an unmapped dialog
      // id.
      msg.arg1= -1;

      //map the JNI dialog id to the id the handler expects
      switch(aWhichDialog){
      	   case 0: msg.arg1 = ChessII.KDialogIdResignGame; break;
      	   case 1: msg.arg1 = ChessII.KDialogIdGameOver; break;
      	   case 2: msg.arg1 = ChessII.KDialogIdResumeGame; break;
      	   case 3: msg.arg1 = ChessII.KDialogIdVersionDetails; break;
      	   case 4: msg.arg1 = ChessII.KDialogIdNextGame; break;
      	   case 5: msg.arg1 = ChessII.KDialogIdPromotePawn; break;
      	   
      	   default: {}
      }

      // Passed through unchanged for the handler to interpret.
      msg.arg2= aParam;

      iMessageHandler.sendMessage(msg);
	}
	public void  fromJNIDialogMessage(char[] aText,int aLen){
	   iDialogText = new String(aText);
	}
	public void fromJNIDisplayMarketPlace(int aParam){
		//send message...	 
	    Message msg = iMessageHandler.obtainMessage();
	    // arg1 carries the native parameter and arg2 is fixed at -1.
	    msg.what= 1; //we use a value of 1 to indicate our market place dialog
	    msg.arg1= aParam;
	    msg.arg2= -1;
	    	    
	    iMessageHandler.sendMessage(msg);
	    
	}
	/**
	 * Maps each string id to its resource text; toString() drops any styling spans the resource
	 * carries.
	 */
	public String fromJNILoadString(int aWhichString){
		
		Resources res = iThreadContext.getResources();
		CharSequence text;
		
		switch(aWhichString)
		{
			case R_STR_CROSS_PROMO_HEADER:
				text = res.getText(R.string.r_string_cross_promo_header);
				break;
			case R_STR_CROSS_PROMO_FOOTER:
				text = res.getText(R.string.r_string_cross_promo_footer);
				break;
			case R_STR_CROSS_PROMO_APP_1:
				text = res.getText(R.string.r_string_cross_promo_app_1);
				break;
			case R_STR_CROSS_PROMO_APP_2:
				text = res.getText(R.string.r_string_cross_promo_app_2);
				break;
			case R_STR_CROSS_PROMO_APP_3:
				text = res.getText(R.string.r_string_cross_promo_app_3);
				break;
			case R_STR_CROSS_PROMO_APP_4:
				text = res.getText(R.string.r_string_cross_promo_app_4);
				break;  
			case R_STR_CROSS_PROMO_APP_5:
				text = res.getText(R.string.r_string_cross_promo_app_5);
				break;
			case R_STR_CROSS_PROMO_APP_6:
				text = res.getText(R.string.r_string_cross_promo_app_6);
				break;
			case R_STR_CROSS_PROMO_APP_7:
				text = res.getText(R.string.r_string_cross_promo_app_7);
				break;  
			case R_STR_CROSS_PROMO_APP_8:
				text = res.getText(R.string.r_string_cross_promo_app_8);
				break;
			case R_STR_CROSS_PROMO_APP_9:
				text = res.getText(R.string.r_string_cross_promo_app_9);
				break;             				
				
			case R_STR_NEW_MOVE_FOR_SESSION:
				text = res.getText(R.string.r_string_new_move_for_session);
				break;
			case R_STR_NEW_GAME_FOR_SESSION:
				text = res.getText(R.string.r_string_new_game_for_session);
				break;
			case R_STR_RESYNC_IN_SESSION:
				text = res.getText(R.string.r_string_resync_in_session);
				break;
			                           


         case R_STR_GAME_OVER:
            text = res.getText(R.string.r_string_game_over);
            break;
         case R_STR_NO_FURTHER_MOVES:
            text = res.getText(R.string.r_string_no_further_moves);
            break;
         case R_STR_INVALID_MOVE:
            text = res.getText(R.string.r_string_invalid_move);
            break;
         case R_STR_INVALID_PIECE:
            text = res.getText(R.string.r_str_invalid_piece);
            break;
         case R_STR_NO_PIECE_ONSQ:
            text = res.getText(R.string.r_str_no_piece_onsq);
            break;
         case R_STR_NO_LEGALMOVES:
            text = res.getText(R.string.r_str_no_legalmoves);
            break;
         case R_STR_CHECK:
            text = res.getText(R.string.r_str_check);
            break;
         case R_STR_STILL_IN_CHECK:
            text = res.getText(R.string.r_str_still_in_check);
            break;
         case R_STR_NO_THREATENED:
            text = res.getText(R.string.r_str_no_threatened);
            break;
         case R_STR_NO_HINT_AVAILABLE:
            text = res.getText(R.string.r_string_no_hint_avail);
            break;
         case R_STR_GAME_PAUSED:
            text = res.getText(R.string.r_string_game_paused);
            break;
         case R_STR_GAME_RESUMED:
            text = res.getText(R.string.r_string_resuming_game);
            break;
         case R_STR_REMOTE_STOPPED_PLAYING_BALL:
            text = res.getText(R.string.r_string_remote_stopped_playing_ball);
            break;
         case R_STR_OPPOSITIONS_TURN:
            text = res.getText(R.string.r_string_oppositions_turn);
            break;
         case R_STR_RESYNCING:
            text = res.getText(R.string.r_string_resynching);
            break;
         case R_STR_PLAYED_VIA_BLUETOOTH:
            text = res.getText(R.string.r_string_bluetooth);
            break;
         case R_STR_NAME_HUMAN:
            text = res.getText(R.string.r_string_human_player_name);
            break;
         case R_STR_COMPUTER_1:
            text = res.getText(R.string.r_string_beginner_player_name);
            break;
         case R_STR_COMPUTER_2:
            text = res.getText(R.string.r_string_novice_player_name);
            break;
         case R_STR_COMPUTER_3:
            text = res.getText(R.string.r_string_amateur_player_name);
            break;
         case R_STR_COMPUTER_4:
            text = res.getText(R.string.r_string_intermediate_player_name);
            break;
         case R_STR_COMPUTER_5:
            text = res.getText(R.string.r_string_difficult_player_name);
            break;
         case R_STR_COMPUTER_6:
            text = res.getText(R.string.r_string_master_player_name);
            break;
         case R_STR_HUMAN_7:
            text = res.getText(R.string.r_string_human);
            break;
         case R_STR_FIRST_SESSION_NAME:
            text = res.getText(R.string.r_string_my_first_game);
            break;
         case R_STR_PAWN:
            text = res.getText(R.string.r_str_pawn);
            break;
         case R_STR_KNIGHT:
            text = res.getText(R.string.r_str_knight);
            break;
         case R_STR_BISHOP:
            text = res.getText(R.string.r_str_bishop);
            break;
         case R_STR_ROOK:
            text = res.getText(R.string.r_str_rook);
            break;
         case R_STR_QUEEN:
            text = res.getText(R.string.r_str_queen);
            break;
         case R_STR_KING:
            text = res.getText(R.string.r_str_king);
            break;   
            
             
         case R_STR_WIN_MSG:
            text = res.getText(R.string.r_string_win_msg);
            break; 
         case R_STR_LOSE_MSG:
            text = res.getText(R.string.r_string_lose_msg);
            break; 
         case R_STR_PIECE_NAMES:
            text = res.getText(R.string.r_string_piece_names);
            break;  
            
            
         case R_STR_TOOLTIP_REVIEWGAME:
            text = res.getText(R.string.r_cmd_review);
            break;  
            
         case R_STR_TOOLTIP_HINTPLAYHINT:
            text = res.getText(R.string.r_cmd_hint_play_hint);
            break; 
         case R_STR_TOOLTIP_NEXTGAME:
            text = res.getText(R.string.r_cmd_new_game);
            break;             
         case R_STR_TOOLTIP_VERSION:
            text = res.getText(R.string.r_cmd_version);
            break;
         case R_STR_TOOLTIP_SWITCHBOARD:
            text = res.getText(R.string.r_str_tooltip_switch_board);
            break;
         case R_STR_TOOLTIP_SWITCHPIECES:
            text = res.getText(R.string.r_str_tooltip_switch_pieces);
            break;
         case R_STR_TOOLTIP_SWITCHVIEW:
            text = res.getText(R.string.r_str_tooltip_switch_view);
            break;
         case R_STR_TOOLTIP_SWITCHBACKGROUND:
            text = res.getText(R.string.r_str_tooltip_switch_background);
            break;
            
         case R_STR_TOOLTIP_UNDOALL:
            text = res.getText(R.string.r_cmd_undo_all);
            break;
         case R_STR_TOOLTIP_UNDOSINGLE:
            text = res.getText(R.string.r_cmd_undo);
            break; 
         case R_STR_TOOLTIP_CANCEL_UNDO:
            text = res.getText(R.string.r_cmd_cancel_undo);
            break; 
         case R_STR_TOOLTIP_REDOSINGLE:
            text = res.getText(R.string.r_cmd_redo);
            break; 
         case R_STR_TOOLTIP_REDOALL:
            text = res.getText(R.string.r_cmd_redo_all);
            break;            
            
            
            

         case R_STR_GAME_DRAWN:
            text = res.getText(R.string.r_string_game_drawn);
            break;

			// Any id without a case, including 0 and negatives, falls back to the application
			// name, so a non-null string is always returned.
			default: text = res.getText(R.string.r_string_app_name);
		}
		return text.toString();
	}
	

	/**
	 * Decodes the drawable for the requested id and sends its pixels to the native layer under the
	 * same id. An id without a case leaves b null, and nothing is sent.
	 */
	public void fromJNILoadBitmap(int aWhichBitmap){
		
		Resources res = iThreadContext.getResources();
		Bitmap b = null;
		BitmapFactory.Options stopMadness = new BitmapFactory.Options();
      // Turning off density scaling keeps each bitmap at its stored pixel size, so the width and
      // height given to the native layer match the resource.
      stopMadness.inScaled = false;
		
	    switch(aWhichBitmap)
	    {
	    	case EMbmRound2Button:
	    		b = BitmapFactory.decodeResource(res, R.drawable.round2button,stopMadness);
	    		break;
	    	case EMbmBackgroundCrossPromo:
	    		// Uses the same drawable as EMbmBackground1.
	    		b = BitmapFactory.decodeResource(res, R.drawable.background1,stopMadness);
	    		break;	    		
	    	case EMbmIconMask42x42:
	    		b = BitmapFactory.decodeResource(res, R.drawable.appicon_42x42mask,stopMadness);
	    		break;
	    	case EMbmIcon42x42:
	    		b = BitmapFactory.decodeResource(res, R.drawable.appicon_42x42,stopMadness);
	    		break;
	    	case EMbmIconMask62x62:
	    		b = BitmapFactory.decodeResource(res, R.drawable.appicon_62x62mask,stopMadness);
	    		break;
	    	case EMbmIcon62x62:
	    		b = BitmapFactory.decodeResource(res, R.drawable.appicon_62x62,stopMadness);
	    		break;
	    		
	    	case EMbmStar6x6:
	    		b = BitmapFactory.decodeResource(res, R.drawable.star6x6,stopMadness);
	    		break;
	    	case EMbmStar12x11:
	    		b = BitmapFactory.decodeResource(res, R.drawable.star12x11,stopMadness);
	    		break;
	    	case EMbmStar15x14:
	    		b = BitmapFactory.decodeResource(res, R.drawable.star15x14,stopMadness);
	    		break;
	    	case EMbmBackground1:
	    		b = BitmapFactory.decodeResource(res, R.drawable.background1,stopMadness);
	    		break;
			case EMbmBackground2:
				b = BitmapFactory.decodeResource(res, R.drawable.background2,stopMadness);
	    		break;
			case EMbmBackground3:
				b = BitmapFactory.decodeResource(res, R.drawable.background3,stopMadness);
	    		break;
			case EMbmBackground4:
				b = BitmapFactory.decodeResource(res, R.drawable.background4,stopMadness);
	    		break;
			case EMbmBackground5:
				b = BitmapFactory.decodeResource(res, R.drawable.background5,stopMadness);
	    		break;
			case EMbmBackground6:
				b = BitmapFactory.decodeResource(res, R.drawable.background6,stopMadness);
				break;
			case EMbmBoardSquare1:
		    	b = BitmapFactory.decodeResource(res, R.drawable.boardsquare1_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare2:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare2_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare3:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare3_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare4:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare4_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare5:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare5_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare6:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare6_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare7:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare7_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare8:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare8_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare9:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare9_64x64,stopMadness);
		    	break;
			case EMbmBoardSquare10:
				b = BitmapFactory.decodeResource(res, R.drawable.boardsquare10_64x64,stopMadness);
		    	break;		    	
	    		
	    	//pieces 1
			case EMbmPiece1Mask_19x19:
	        	b = BitmapFactory.decodeResource(res, R.drawable.pieces1mask_19x19,stopMadness);
	        	break;
			case EMbmPiece1_19x19:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1_19x19,stopMadness);
	        	break;

			case EMbmPiece2Mask_19x19:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2mask_19x19,stopMadness);
				break;
			case EMbmPiece2_19x19:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2_19x19,stopMadness);
				break;

			case EMbmPiece3Mask_19x19:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3mask_19x19,stopMadness);
				break;
			case EMbmPiece3_19x19:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3_19x19,stopMadness);
				break;


			case EMbmPiece1Mask_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1mask_25x25,stopMadness);
				break;
			case EMbmPiece1_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1_25x25,stopMadness);
				break;

			case EMbmPiece2Mask_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2mask_25x25,stopMadness);
				break;
			case EMbmPiece2_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2_25x25,stopMadness);
				break;

			case EMbmPiece3Mask_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3mask_25x25,stopMadness);
				break;
			case EMbmPiece3_25x25:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3_25x25,stopMadness);
				break;



			case EMbmPiece1Mask_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1mask_36x36,stopMadness);
				break;
			case EMbmPiece1_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1_36x36,stopMadness);
				break;

			case EMbmPiece2Mask_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2mask_36x36,stopMadness);
				break;
			case EMbmPiece2_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2_36x36,stopMadness);
				break;

			case EMbmPiece3Mask_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3mask_36x36,stopMadness);
				break;
			case EMbmPiece3_36x36:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3_36x36,stopMadness);
				break;


			case EMbmPiece1Mask_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1mask_57x57,stopMadness);
				break;
			case EMbmPiece1_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces1_57x57,stopMadness);
				break;

			case EMbmPiece2Mask_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2mask_57x57,stopMadness);
				break;
			case EMbmPiece2_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces2_57x57,stopMadness);
				break;

			case EMbmPiece3Mask_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3mask_57x57,stopMadness);
				break;
			case EMbmPiece3_57x57:
				b = BitmapFactory.decodeResource(res, R.drawable.pieces3_57x57,stopMadness);
				break;



			case EMbmButtonBar1Mask_29x29:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1mask_29x29,stopMadness);
				break;
			case EMbmButtonBar1_29x29:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1_29x29,stopMadness);
				break;

			case EMbmButtonBar2_29x29:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar2_29x29,stopMadness);
				break;

			case EMbmButtonBar1Mask_44x44:
				// The 44x44 ids use drawables without a size suffix.
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1mask,stopMadness);
				break;

			case EMbmButtonBar1_44x44:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1,stopMadness);
				break;

			case EMbmButtonBar2_44x44:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar2,stopMadness);
				break;


			case EMbmButtonBar1Mask_66x66:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1mask_66x66,stopMadness);
				break;

			case EMbmButtonBar1_66x66:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar1_66x66,stopMadness);
				break;

			case EMbmButtonBar2_66x66:
				b = BitmapFactory.decodeResource(res, R.drawable.buttonbar2_66x66,stopMadness);
				break;

	    }

	   // Extracts ARGB pixels row-major with stride w; a 64x64 square gives 4096 ints.
	   if(b!=null){
	   	int w = b.getWidth();
	   	int h = b.getHeight();
	   	int[] pixels = new int[w*h];
	   	b.getPixels(pixels,0,w,0,0,w,h);	   	
		JNISetBitmapInfo(aWhichBitmap,pixels,w,h);
	   } 
	}	   	

	/**
	 * The native methods taking aPixels draw into the shared buffer that run() blits on its next
	 * pass.
	 */
	public native void JNIAppCommand(int[] aPixels, int aAppCommand);

	public native void JNIConstruct(String aServerFileNamePath, String aSessionFileNamePath);

	public native void JNIDestroy();

	public native int JNIGetCurrentDisplayType();

	public native int JNIGetIntegerParam(int aWhichParam);

	public native String JNIGetStringParam(int aWhichParam);

	public native int JNIIsCmdAvailable(int aAppCommand);

	public native int JNIIsGameOver();

	public native int JNIIsLevelComplete();

	public native void JNIKeyPress(int[] aPixels, int aKeyEventType, int aKeyCode);

	public native void JNIPointerEvent(int[] aPixels, int aEventType, int aX, int aY);

	public native void JNIRunActiveObjects(int[] aPixels);

	public native void JNISetBitmapInfo(int aWhichBitmap, int[] aPixels, int aWidth, int aHeight);

	public native void JNISetIntegerParam(int aWhichParam, int aValue);

	public native void JNISetIntegerParam2(int aWhichParam, int aValue1, int aValue2);

	public native void JNISetStringParam(int aWhichParam, String aValue);

	public native void JNITimeElapsed(int[] aPixels, int aElapsedTime);

	public native void JNIViewResize(int[] aPixels, int aWidth, int aHeight);

	/**
	 * Relays events so that callers of addEvent only touch a lock-free queue. This thread does any
	 * waiting for the surface-holder lock inside doAddEvent.
	 */
	private class AntiANRThread extends Thread {

		private AnimationThread	iParent   		;
		private ConcurrentLinkedQueue<ChessView.AppGameEvent>	iANREventQueue; 
		/**
		 * Volatile because stopRunning is called from the animation thread while this thread reads
		 * the flag on each loop pass.
		 */
		private volatile boolean iAllowedToRun;
		
		public AntiANRThread(AnimationThread aParent){
			iParent = aParent;
			iANREventQueue =  new ConcurrentLinkedQueue<ChessView.AppGameEvent>();		
			iAllowedToRun = true;
		}
		
		public void stopRunning(){
			iAllowedToRun = false;		
		}
		
	    @Override
	    public void run() {
	    	ChessView.AppGameEvent event ;
	    	
	    	// Events still queued when the flag is cleared are never forwarded.
	    	while(iAllowedToRun){
	    		event = iANREventQueue.poll();    	
	    		if(event == null){
	    			
	    			try {
	    				// Sleeps only when the queue is empty, so a backlog is forwarded back to
	    				// back. A new event may wait up to one sleep period.
	    				Thread.sleep(10);
	    			} catch (InterruptedException e) {}
	    			
	    		}
	    		else
	    		{
	    			// Blocks while run() holds the surface-holder lock, keeping that wait on this
	    			// thread.
	    			iParent.doAddEvent(event);
	    		}
	    	}
	    }
	    
		public void addEvent(ChessView.AppGameEvent aEvent)
		{
			iANREventQueue.add(aEvent);
		}
		
	}
}
