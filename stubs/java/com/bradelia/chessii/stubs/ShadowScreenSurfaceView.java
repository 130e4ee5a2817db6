/*
 * Stand-in for the device's screen surface under Robolectric, whose own SurfaceView holder has no
 * canvas and never reports the surface. This shadow of SurfaceView, registered for every run in
 * robolectric.properties, gives a holder whose lockCanvas draws on a Bitmap of the surface's size
 * at a display's pace (about 60 frames a second) and keeps the last frame posted. Like a device,
 * it tells the holder's callbacks that the surface was created and sized when the view is laid out
 * on screen, and that it was destroyed when the view leaves its window.
 */
package com.bradelia.chessii.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    private static final long FRAME_MILLIS = 16;

    private final Screen screen = new Screen();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return screen;
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = reflector(SurfaceViewReflector.class, realView).setFrame(left, top, right, bottom);
        if (realView.isAttachedToWindow() && right > left && bottom > top) {
            screen.show(right - left, bottom - top);
        }
        return changed;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        screen.hide();
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    /** A copy of the last frame posted, or null before the first. */
    public Bitmap getLastFrame() {
        return screen.lastFrame();
    }

    /** While invalid, as when a device takes the surface away, lockCanvas gives null. */
    public void setSurfaceValid(boolean aValid) {
        screen.setValid(aValid);
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);

        @Direct
        void onDetachedFromWindow();
    }

    private static class Screen implements SurfaceHolder {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        // Not the holder itself: the app's render loop locks the holder for its own use
        private final Object frameLock = new Object();
        private boolean created;
        private boolean valid = true;
        private int width;
        private int height;
        private Bitmap drawing;
        private Bitmap posted;
        private long nextFrameAt;

        void show(int aWidth, int aHeight) {
            boolean create;
            synchronized (frameLock) {
                create = !created;
                if (!create && aWidth == width && aHeight == height) {
                    return;
                }
                created = true;
                width = aWidth;
                height = aHeight;
            }
            for (Callback callback : callbacks) {
                if (create) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, aWidth, aHeight);
            }
        }

        void hide() {
            synchronized (frameLock) {
                if (!created) {
                    return;
                }
            }
            // The callbacks still draw until they return, as on a device
            for (Callback callback : callbacks) {
                callback.surfaceDestroyed(this);
            }
            synchronized (frameLock) {
                created = false;
            }
        }

        void setValid(boolean aValid) {
            synchronized (frameLock) {
                valid = aValid;
            }
        }

        Bitmap lastFrame() {
            synchronized (frameLock) {
                return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            long wait;
            synchronized (frameLock) {
                wait = nextFrameAt - System.currentTimeMillis();
            }
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (frameLock) {
                if (!created || !valid) {
                    return null;
                }
                nextFrameAt = System.currentTimeMillis() + FRAME_MILLIS;
                if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height) {
                    drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(drawing);
            }
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is ignored and the last locked bitmap is posted; Android posts
            // what was drawn on the canvas passed.
            synchronized (frameLock) {
                Bitmap shown = posted;
                posted = drawing;
                drawing = shown;
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false, unlike Android, where it is true while surfaceCreated callbacks run.
            return false;
        }

        @Override
        public void setType(int type) {}

        /**
         * Ignored, unlike Android, which sets the surface's buffer size.
         */
        @Override
        public void setFixedSize(int width, int height) {}

        @Override
        public void setSizeFromLayout() {}

        @Override
        public void setFormat(int format) {}

        @Override
        public void setKeepScreenOn(boolean screenOn) {}

        @Override
        public Surface getSurface() {
            // Null, unlike Android's holder, which returns a Surface.
            return null;
        }

        @Override
        public Rect getSurfaceFrame() {
            synchronized (frameLock) {
                return new Rect(0, 0, width, height);
            }
        }
    }
}
