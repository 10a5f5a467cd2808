/*
 * Opens StartActivity in a new task on a double tap, but only while the engine's doubleTapEnabled
 * flag is set. If that activity cannot be found, it opens the live wallpaper chooser instead.
 */
package com.PelbeTia.jellyfishes3d;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	final PelbeTiaWallpaperService.PelbeTiaEngine engine;

	DoubleTapListener(PelbeTiaWallpaperService.PelbeTiaEngine engine) {
		this.engine = engine;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (engine.doubleTapEnabled) {
			try {
				Intent i = new Intent().setClass(engine.renderer.context,
						StartActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				engine.renderer.context.startActivity(i);
			} catch (ActivityNotFoundException exception) {
				Intent intent = new Intent(
						WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				try {
					engine.wallpaperService.startActivity(intent);
				} catch (ActivityNotFoundException erro) {
					erro.printStackTrace();
				}

			}
		}
		// Returns true even when the feature is off, so every double tap is reported as consumed.
		return true;
	}
}
