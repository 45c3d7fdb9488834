/*
 * Checks GameSurfaceView's bridge to the native side, whose effects JNIShell records. Size changes
 * reach the listener before the renderer, and frames are drawn only with a surface and while
 * running. The frame rate is clamped, pause, resume and destroy run on the GL thread, and touch
 * events become pointer arrays. setUp resets JNIShell and builds the view with a size listener and
 * a touch counter. The GL callbacks are called directly with null arguments, and drainGlThread
 * waits for events queued earlier.
 */
package org.egret.runtime.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameSurfaceViewTest {
    /**
     * Each entry is "WxH renderer N", where N is the width JNIShell held when the listener ran.
     */
    private final List<String> sizes = new ArrayList<>();
    /**
     * Counts calls to the touch listener.
     */
    private int touchActivity;
    private Context context;
    private GameSurfaceView view;

    @Before
    public void setUp() {
        JNIShell.reset();
        context = RuntimeEnvironment.getApplication();
        // The listener notes the size together with what the renderer had been told by then.
        view = new GameSurfaceView((w, h) -> sizes.add(w + "x" + h + " renderer " + JNIShell.getWidth()),
                context, false);
        view.setTouchListener(() -> touchActivity++);
    }

    @After
    public void tearDown() {
        JNIShell.reset();
    }

    /** Waits until the GL thread has run everything queued before. */
    private void drainGlThread() throws InterruptedException {
        // Queued events run in order on the GL thread, so once this latch counts down everything
        // queued before it has run. The assertion fails if that takes more than 5 s.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void resizeTellsListenerThenRenderer() {
        // The listener records renderer width 0, so it ran before the renderer was sized.
        // Afterwards JNIShell holds the size and the app's display metrics and density.
        view.onSurfaceChanged(null, 640, 480);

        assertEquals("[640x480 renderer 0]", sizes.toString());
        assertEquals(640, JNIShell.getWidth());
        assertEquals(480, JNIShell.getHeight());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, JNIShell.getMetrics().widthPixels);
        assertEquals(dm.density, JNIShell.getDensity(), 0f);
    }

    @Test
    public void framesOnlyWithSurfaceAndWhileRunning() throws Exception {
        view.onDrawFrame(null);
        assertEquals("no frame before the surface exists", 0, JNIShell.getFrames());

        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 10, 10);
        view.onDrawFrame(null);
        assertEquals(1, JNIShell.getFrames());

        view.onPause();
        view.onDrawFrame(null);
        assertEquals("no frame while paused", 1, JNIShell.getFrames());

        // Lets the queued native pause run before the GL thread is held.
        drainGlThread();
        // The GL thread is held, so the queued native resume has not run yet.
        CountDownLatch hold = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        view.onResume();
        view.onDrawFrame(null);
        assertEquals("no frame until the native side has resumed", 1, JNIShell.getFrames());
        // Releasing the hold lets the native resume run; after draining, frames draw again.
        hold.countDown();
        drainGlThread();
        view.onDrawFrame(null);
        assertEquals(2, JNIShell.getFrames());

        // requestDestroy stops frames at once, before anything is drained.
        view.requestDestroy();
        view.onDrawFrame(null);
        assertEquals("no frame while finishing", 2, JNIShell.getFrames());
    }

    @Test
    public void frameRateIsClampedTo1To60() {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 10, 10);
        view.setFrameRate(1000);
        view.onDrawFrame(null);
        long start = System.nanoTime();
        view.onDrawFrame(null);
        assertTrue("1000 fps paces as 60", System.nanoTime() - start >= 15_000_000L);

        view.setFrameRate(-1);
        start = System.nanoTime();
        view.onDrawFrame(null);
        assertTrue("-1 fps paces as 1", System.nanoTime() - start >= 900_000_000L);
    }

    @Test
    public void pauseResumeDestroyRunOnGlThreadAndDestroyOnce() throws Exception {
        view.onPause();
        drainGlThread();
        assertTrue(JNIShell.isPaused());

        view.onResume();
        drainGlThread();
        assertFalse(JNIShell.isPaused());

        view.requestDestroy();
        drainGlThread();
        assertTrue(JNIShell.isDestroyed());

        // After the reset, a pause and a second destroy record nothing, so neither reaches the
        // native side after the first destroy.
        JNIShell.reset();
        view.onPause();
        view.requestDestroy();
        drainGlThread();
        assertFalse("no pause after destroy", JNIShell.isPaused());
        assertFalse("destroy runs once", JNIShell.isDestroyed());
    }

    /**
     * Builds a MotionEvent from x,y pairs with pointer ids counting from 7. For example, four
     * floats give id 7 at (1,2) and id 8 at (3,4).
     */
    private static MotionEvent event(int action, long timeMs, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = 7 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, timeMs, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void touchesGiveChangedPointerOrAllPointers() {
        // Pointer index 1 is shifted into the action, so the second pointer goes down. That is
        // recorded as a plain ACTION_DOWN for pointer id 8 at (3,4), with event time 1500 ms given
        // as 1.5 s. The move carries both pointers. The hover move records no touch, yet the
        // listener counts all three events.
        int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertTrue(view.onTouchEvent(event(pointer1Down, 1500, 1f, 2f, 3f, 4f)));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1600, 5f, 6f, 7f, 8f));
        view.onTouchEvent(event(MotionEvent.ACTION_HOVER_MOVE, 1700, 5f, 6f));

        List<JNIShell.Touch> touches = JNIShell.getTouches();
        assertEquals(2, touches.size());
        JNIShell.Touch down = touches.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, down.action);
        assertArrayEquals(new int[]{8}, down.ids);
        assertArrayEquals(new float[]{3f}, down.xs, 0f);
        assertArrayEquals(new float[]{4f}, down.ys, 0f);
        assertEquals(1.5, down.time, 1e-9);
        JNIShell.Touch move = touches.get(1);
        assertEquals(MotionEvent.ACTION_MOVE, move.action);
        assertArrayEquals(new int[]{7, 8}, move.ids);
        assertArrayEquals(new float[]{5f, 7f}, move.xs, 0f);
        assertEquals(3, touchActivity);
    }
}
