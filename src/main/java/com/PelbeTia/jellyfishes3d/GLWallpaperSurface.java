package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * A GLSurfaceView that draws into a wallpaper engine's surface instead of a window of its own. The
 * engine forwards its surface callbacks to it.
 */
public class GLWallpaperSurface extends GLSurfaceView {

	/**
	 * The renderer that the GL thread calls.
	 */
	public interface SurfaceRenderer extends GLSurfaceView.Renderer {
	}

	private SurfaceHolder surfaceHolder;

	public GLWallpaperSurface(Context context, SurfaceHolder surfaceHolder) {
		super(context);
		this.surfaceHolder = surfaceHolder;
	}

	/**
	 * The engine's holder; the view's own only while super(context) runs.
	 */
	@Override
	public SurfaceHolder getHolder() {
		return surfaceHolder != null ? surfaceHolder : super.getHolder();
	}

	/**
	 * Stops the GL thread.
	 */
	public void onDestroy() {
		super.onDetachedFromWindow();
	}
}
