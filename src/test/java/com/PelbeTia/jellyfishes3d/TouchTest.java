/*
 * Drives a started engine with synthetic MotionEvents to check swipe spin, camera tilt, and the
 * double tap that opens StartActivity. Events go through engine.onTouchEvent, so each one reaches
 * the gesture detector, the renderer's touch handling and the camera drag, as on a device.
 */
package com.PelbeTia.jellyfishes3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

	/**
	 * downTime marks the start of the gesture and time is this event's offset from it; the last 0
	 * is the meta state.
	 */
	static void touch(PelbeTiaWallpaperService.PelbeTiaEngine engine, long downTime, long time, int action,
			float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, y, 0));
	}

	/**
	 * A drag is a down, two moves (halfway, then the end point) and an up, 20 ms apart within one
	 * gesture.
	 */
	static void drag(PelbeTiaWallpaperService.PelbeTiaEngine engine, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		touch(engine, now, 0, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(engine, now, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(engine, now, 40, MotionEvent.ACTION_MOVE, toX, toY);
		touch(engine, now, 60, MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * Two taps 100 ms apart at the same place.
	 */
	static void doubleTap(PelbeTiaWallpaperService.PelbeTiaEngine engine) {
		long now = SystemClock.uptimeMillis();
		touch(engine, now, 0, MotionEvent.ACTION_DOWN, 300, 300);
		touch(engine, now, 50, MotionEvent.ACTION_UP, 300, 300);
		// The second tap starts 150 ms after the first one, well inside the gesture detector's
		// double-tap timeout.
		touch(engine, now + 150, 0, MotionEvent.ACTION_DOWN, 300, 300);
		touch(engine, now + 150, 50, MotionEvent.ACTION_UP, 300, 300);
	}

	@Test
	public void swipeSpinsTheSceneExceptOnTheFirstPage() {
		PelbeTiaWallpaperService.PelbeTiaEngine engine = WallpaperTest.startWallpaper();
		JellyfishRenderer renderer = WallpaperTest.startGlThread(engine);
		// xOffset 0.5 is a middle page, where swipes count.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 540, 0);
		// Dragging 200 px to the left adds 0.1 to the speed.
		drag(engine, 600, 500, 400, 500);
		assertEquals(0.1f, renderer.swipeSpeed, 1e-6f);
		// Ten frames turn yaw to between 0.5 and 1 and let the speed decay below 0.06.
		WallpaperTest.drawFrames(renderer, 10);
		assertTrue(renderer.yaw > 0.5f && renderer.yaw < 1f);
		assertTrue(renderer.swipeSpeed < 0.06f);

		// Hiding the wallpaper drops the spin.
		engine.onVisibilityChanged(false);
		assertEquals(0f, renderer.swipeSpeed, 0f);
		// On the first page (xOffset 0) the same drag adds no speed.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		drag(engine, 600, 500, 400, 500);
		assertEquals(0f, renderer.swipeSpeed, 0f);
	}

	@Test
	public void dragTiltsTheCameraUpToItsLimit() {
		PelbeTiaWallpaperService.PelbeTiaEngine engine = WallpaperTest.startWallpaper();
		Camera camera = engine.renderer.camera;
		// A drag 20 px down tilts eye.y to 0.1. The next drag of (-100, -200) would go past the
		// limit, so eye.y stops at -0.3 and eye.x at 0.3.
		drag(engine, 500, 500, 500, 520);
		assertEquals(0.1f, camera.eye.y, 1e-6f);
		drag(engine, 500, 500, 400, 300);
		assertEquals(-0.3f, camera.eye.y, 0f);
		assertEquals(0.3f, camera.eye.x, 0f);
	}

	@Test
	public void doubleTapOpensTheAppWhenEnabled() {
		PelbeTiaWallpaperService.PelbeTiaEngine engine = WallpaperTest.startWallpaper();
		doubleTap(engine);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
		// The flag is needed because the activity is started from a service context, not from an
		// activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Set directly, bypassing the preferences.
		engine.doubleTapEnabled = false;
		doubleTap(engine);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
