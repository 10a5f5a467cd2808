/*
 * Runnable that asks the wallpaper engine to schedule its next frame when it runs.
 */
package com.PelbeTia.jellyfishes3d;

class RefreshTask implements Runnable {
	final PelbeTiaWallpaperService.PelbeTiaEngine engine;

	RefreshTask(PelbeTiaWallpaperService.PelbeTiaEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		engine.scheduleFrame();
	}
}
