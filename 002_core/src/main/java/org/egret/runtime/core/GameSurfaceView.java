/*
 * Hosts a game renderer in an OpenGL ES 2.0 surface. The view is its own Renderer, so the GL
 * thread calls onSurfaceChanged, onDrawFrame and the context factory, and these forward resize,
 * render and destroy to JNIShell. UI-thread lifecycle calls set flags under a shared lock and
 * queue the native pause, resume or destroy onto the GL thread. onDrawFrame skips rendering while
 * any of those flags is set. Frames are paced to a configurable interval, and touch events are
 * flattened into pointer id and coordinate arrays before being passed on.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.device.DeviceMetrics;
import org.egret.runtime.component.input.TouchActivityListener;
import org.egret.runtime.component.view.SurfaceSizeListener;

public class GameSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Guards paused, finishing and surfaceLost, which the UI thread writes and onDrawFrame reads
     * on the GL thread.
     */
    private final Object lock = new Object();
    private SurfaceSizeListener surfaceHandler;
    private boolean paused = false;
    private boolean nativePaused = false;
    private boolean finishing = false;
    private boolean destroyed = false;
    private boolean surfaceLost = false;
    /**
     * True only while surfaceRedrawNeeded is inside its super call; onDrawFrame's pacing loop
     * stops when it is set.
     */
    private final AtomicBoolean redrawing = new AtomicBoolean();
    /**
     * Nanoseconds per frame: 1000000000 / 60 = 16666666 ns at the default 60 fps. setFrameRate
     * replaces it.
     */
    private long frameIntervalNanos = 1000000000 / 60;
    private float density;
    /**
     * Time of the last paced frame from System.nanoTime, used to work out how long onDrawFrame
     * still has to sleep.
     */
    private long lastFrameTime;
    private TouchActivityListener touchListener;

    public GameSurfaceView(SurfaceSizeListener surfaceHandler, Context context, boolean transparent) {
        super(context);
        this.surfaceHandler = surfaceHandler;
        this.density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        configure(transparent);
    }

    private void configure(boolean transparent) {
        this.setEGLContextClientVersion(2);
        this.setFocusableInTouchMode(true);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        this.setEGLContextFactory(new EGLContextFactory() {
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                int[] attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            }

            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                // Runs on the GL thread before the EGL context is destroyed; the destroyed flag
                // stops a second teardown if requestDestroy's queued task also runs.
                GameSurfaceView.this.destroyNative();
                if (!egl.eglDestroyContext(display, context)) {
                    Log.e("EgretNative", "GLView.eglDestroyContext failed");
                }
            }
        });
        if (transparent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            this.setZOrderOnTop(true);
        }

        paused = false;
        // Rendering stays blocked until onSurfaceCreated clears this flag on the GL thread.
        surfaceLost = true;
        lastFrameTime = System.nanoTime();
        // setRenderer must come after the version, config chooser and context factory setters,
        // because GLSurfaceView rejects those setters once a renderer is set.
        this.setRenderer(this);
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void requestDestroy() {
        synchronized (lock) {
            // Once finishing is set, onResume and onPause return early and onDrawFrame renders
            // nothing, so the view cannot be revived.
            finishing = true;
            paused = true;
        }
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                destroyNative();
            }
        });
    }

    public void setTouchListener(TouchActivityListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void onResume() {
        synchronized (lock) {
            if (finishing) {
                return;
            }
        }
        super.onResume();
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                resumeNative();
            }
        });
        // nativePaused stays set until resumeNative runs on the GL thread, so frames are still
        // skipped for a short time after this.
        synchronized (lock) {
            paused = false;
        }
    }

    @Override
    public void onPause() {
        synchronized (lock) {
            if (finishing) {
                return;
            }
            paused = true;
        }
        // Stops continuous drawing. onDrawFrame would also return early because paused is set.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                pauseNative();
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            // Set for the length of the super call, so onDrawFrame and its pacing loop stop
            // rendering while the surface is torn down; it is cleared afterwards.
            surfaceLost = true;
        }
        super.surfaceDestroyed(holder);
        synchronized (lock) {
            surfaceLost = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes the event by returning true, and notifies the touch listener only after
        // the touch has been forwarded.
        this.dispatchTouch(event);
        if (touchListener != null) {
            touchListener.onTouchActivity();
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (lock) {
            surfaceLost = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size listener hears the new size before the native renderer is initialised or
        // resized with it.
        surfaceHandler.onSurfaceSizeChanged(width, height);
        resizeRenderer(width, height);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        redrawing.set(true);
        super.surfaceRedrawNeeded(holder);
        redrawing.set(false);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            if (paused || nativePaused || surfaceLost || finishing) {
                return;
            }
        }
        boolean hasFrame = renderFrame();
        // Keep rendering at the configured frame rate until the native side reports a frame
        while (!redrawing.get()) {
            // Example: with a 16666666 ns interval and 10000000 ns elapsed, it sleeps 6666666 /
            // 1000000 = 6 ms, because the integer division drops the fraction.
            long interval = System.nanoTime() - lastFrameTime;
            if (interval < frameIntervalNanos) {
                try {
                    Thread.sleep((frameIntervalNanos - interval) / 1000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lastFrameTime = System.nanoTime();
            // If renderFrame reported a frame, the call ends after pacing. Otherwise it renders
            // again, and this repeats until a frame arrives, a redraw starts, or the view is
            // paused or loses its surface.
            if (hasFrame) {
                break;
            }
            hasFrame = renderFrame();
            synchronized (lock) {
                if (paused || surfaceLost) {
                    break;
                }
            }
        }
    }

    public void setFrameRate(int frameRate) {
        // Clamps the rate to 1 through 60: 0 becomes 1 (an interval of 1000000000 ns), 120 becomes
        // 60, and 30 gives 33333333 ns.
        if (frameRate < 1) {
            frameRate = 1;
        } else if (frameRate > 60) {
            frameRate = 60;
        }
        frameIntervalNanos = (long) ((1.0 / frameRate) * 1000000000);
    }

    /**
     * Render library calls
     */

    private void resizeRenderer(int width, int height) {
        JNIShell.gInitOrResize(
                width, height, DeviceMetrics.forRenderer(getContext()), density);
    }

    private boolean renderFrame() {
        return JNIShell.gRender();
    }

    private void pauseNative() {
        // nativePaused is set before gPause and cleared only after gResume, so it covers the whole
        // time the native side is paused.
        nativePaused = true;
        JNIShell.gPause();
    }

    private void resumeNative() {
        JNIShell.gResume();
        nativePaused = false;
    }

    private void destroyNative() {
        // Runs at most once, whether it is reached from requestDestroy's queued task or from the
        // context factory's destroyContext.
        if (!destroyed) {
            JNIShell.gDestroy();
            destroyed = true;
        }
    }

    /**
     * Dispatches to the renderer a series of touch events based on a given MotionEvent.
     *
     * @param motionEvent a MotionEvent object containing touch events
     */
    private void dispatchTouch(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        int count = motionEvent.getPointerCount();
        if (count < 0) {
            return;
        }

        int[] ids;
        float[] xs, ys;
        switch (action) {
            // Down and up events report only the pointer that changed, found by getActionIndex.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                ids = new int[1];
                xs = new float[1];
                ys = new float[1];
                int activeIndex = motionEvent.getActionIndex();
                ids[0] = motionEvent.getPointerId(activeIndex);
                xs[0] = motionEvent.getX(activeIndex);
                ys[0] = motionEvent.getY(activeIndex);
                break;
            // Move and cancel events report every pointer in the event.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                ids = new int[count];
                xs = new float[count];
                ys = new float[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = motionEvent.getPointerId(i);
                    xs[i] = motionEvent.getX(i);
                    ys[i] = motionEvent.getY(i);
                }
                break;
            default:
                return;
        }
        // Converts the event time from milliseconds to seconds; for example, 1500 ms becomes 1.5.
        double timestamp = motionEvent.getEventTime() / 1000.0;
        // POINTER_DOWN/POINTER_UP fold onto DOWN/UP
        JNIShell.onTouch(action % 5, ids, xs, ys, timestamp);
    }

}
