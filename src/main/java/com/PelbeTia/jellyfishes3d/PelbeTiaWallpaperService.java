/*
 * Runs the jellyfish wallpaper. Each engine owns a JellyfishRenderer and a GLWallpaperSurface that
 * draws into the engine's surface, forwards surface callbacks and touches to them, and pushes
 * stored settings into the renderer. Frames are drawn on demand: the render mode is
 * RENDERMODE_WHEN_DIRTY, and scheduleFrame requests a render and posts RefreshTask on a
 * main-looper Handler after FRAME_DELAY while visible. onCreate must come before any other
 * callback, because it builds the renderer, the surface, the gesture detector and the preferences
 * the others use.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that Android binds. Its engine draws the jellyfish scene with a
 * JellyfishRenderer on a GL surface in the wallpaper's surface.
 */
public class PelbeTiaWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new PelbeTiaEngine();
	}

	class PelbeTiaEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Milliseconds between frames while visible, 30 frames a second.
		 */
		static final long FRAME_DELAY = 1000 / 30;

		/**
		 * The outer service; the tests check that the renderer was given this same object as its
		 * context.
		 */
		final WallpaperService wallpaperService = PelbeTiaWallpaperService.this;
		JellyfishRenderer renderer;
		boolean doubleTapEnabled = true;
		private GLWallpaperSurface surface;
		/**
		 * Frame requests are posted here, and removeCallbacks with the same refreshTask cancels a
		 * pending one.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final RefreshTask refreshTask = new RefreshTask(this);
		private boolean visible;
		private GestureDetector gestureDetector;
		/**
		 * The previous event's position, so each ACTION_MOVE can become a delta.
		 */
		private float lastTouchX;
		private float lastTouchY;
		private SharedPreferences preferences;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = new JellyfishRenderer(PelbeTiaWallpaperService.this);
			surface = new GLWallpaperSurface(PelbeTiaWallpaperService.this, surfaceHolder);
			// Version 2 has to be set before setRenderer, which starts the GL thread;
			// GLSurfaceView throws if it comes later.
			surface.setEGLContextClientVersion(2);
			surface.setRenderer(renderer);
			// setRenderMode needs the GL thread that setRenderer created, so it must follow that
			// call.
			surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			setTouchEventsEnabled(true);
			gestureDetector = new GestureDetector(PelbeTiaWallpaperService.this, new DoubleTapListener(this));
			preferences = PreferenceManager.getDefaultSharedPreferences(PelbeTiaWallpaperService.this);
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Called once by hand with a null key so the renderer gets the stored or default
			// settings before the first frame; the listener reports only later changes.
			onSharedPreferenceChanged(preferences, null);
		}

		/**
		 * Applies the settings of StartActivity, with the defaults of res/xml/settings.xml.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			// Portrait passes 90 to configure and landscape passes 0.
			boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// List preferences store strings, so each value is parsed; a stored non-number would
			// throw NumberFormatException here.
			renderer.configure(Integer.parseInt(preferences.getString("palette", "0")),
					Integer.parseInt(preferences.getString("sky_color", "0")),
					getResources().getDisplayMetrics().densityDpi, portrait ? 90 : 0);
			renderer.setJellyfishOffset(Integer.parseInt(preferences.getString("jellyfish_count", "10")));
			doubleTapEnabled = preferences.getBoolean("double_tap", true);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Every event goes to the gesture detector and to the renderer's touch handling before
			// the camera drag.
			gestureDetector.onTouchEvent(event);
			renderer.handleTouch(event);
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The delta is measured from the last event, so a move from (500, 500) to (500,
				// 520) turns the camera by (0, 20).
				renderer.rotateCamera(event.getX() - lastTouchX, event.getY() - lastTouchY);
			}
			// Updated on every action, DOWN included, so the first move of a gesture is measured
			// from where the finger landed.
			lastTouchX = event.getX();
			lastTouchY = event.getY();
		}

		/**
		 * The launcher's page: handleTouch ignores drags on the first and the last.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// xOffset runs from 0 on the first launcher page to 1 on the last.
			renderer.edgeFactor = xOffset;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// The surface sits in no window, so it learns of the wallpaper surface only through
			// these forwarded callbacks.
			surface.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surface.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			surface.surfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			if (visible) {
				// The GL thread is resumed before the first render request of the loop.
				surface.onResume();
				scheduleFrame();
			} else {
				// Cancels the pending refresh, pauses the GL thread, and drops any swipe spin so
				// it does not carry over when the wallpaper is shown again.
				handler.removeCallbacks(refreshTask);
				surface.onPause();
				renderer.resetSwipe();
			}
		}

		/**
		 * Asks the GL thread for a frame and, while visible, comes back after FRAME_DELAY.
		 */
		void scheduleFrame() {
			// Removing first keeps at most one refresh pending, however often this is called.
			handler.removeCallbacks(refreshTask);
			if (visible) {
				surface.requestRender();
				handler.postDelayed(refreshTask, FRAME_DELAY);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The listener is removed first so later setting changes do not reach a renderer that
			// is being released; then the loop is stopped, the GL thread is stopped, and the
			// renderer is released.
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			handler.removeCallbacks(refreshTask);
			surface.onDestroy();
			renderer.releaseResources();
		}
	}
}
