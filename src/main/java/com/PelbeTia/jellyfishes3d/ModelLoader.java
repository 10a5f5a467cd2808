/*
 * Turns one decoded bitmap into one GL texture with linear filtering and edge clamping. Any
 * texture the loader held before is deleted first. load decodes the stream and frees its own
 * bitmap, while upload leaves the bitmap to its caller, as Texture needs.
 */
package com.PelbeTia.jellyfishes3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.InputStream;

/**
 * Holds one GL texture, made from an image stream or a bitmap. Needs a current GL context.
 */
public class ModelLoader {
	private int textureId;

	public void load(InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		upload(bitmap);
		// texImage2D has already copied the pixels into GL, so the bitmap is no longer needed.
		bitmap.recycle();
	}

	void upload(Bitmap bitmap) {
		// Deleting first keeps at most one texture per loader; an id of 0 means none is held,
		// since glGenTextures never returns 0.
		release();
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		textureId = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public int getTextureId() {
		return textureId;
	}

	public void release() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			textureId = 0;
		}
	}
}
