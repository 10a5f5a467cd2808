/*
 * Decodes a raw resource into a Bitmap, can copy its pixels into an int array for reads on the
 * CPU, and uploads the same bitmap as a GL texture through a ModelLoader. The bitmap is kept until
 * release, so uploadTexture can run again on a new GL context.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image from res/raw. With keepPixels its ARGB pixels stay readable, row by row, in pixels.
 */
public class Texture {
	public int[] pixels;
	private Bitmap bitmap;
	private final ModelLoader glTexture = new ModelLoader();

	public Texture(Context context, int resId, boolean keepPixels) {
		InputStream stream = context.getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (keepPixels) {
			pixels = new int[getWidth() * getHeight()];
			// Pixels are stored row-major with stride width, so column c of row r is pixels[r ×
			// width + c].
			bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		}
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Needs a current GL context.
	 */
	public void uploadTexture() {
		glTexture.upload(bitmap);
	}

	public int getTextureId() {
		return glTexture.getTextureId();
	}

	public void release() {
		// The texture is deleted before the bitmap is recycled.
		glTexture.release();
		bitmap.recycle();
	}
}
