package com.PelbeTia.jellyfishes3d.buffers;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Puts float arrays into GL array buffers. Needs a current GL context.
 */
public class VertexBuffer {

	/**
	 * Returns the id of a new GL_ARRAY_BUFFER holding the floats, and leaves GL_ARRAY_BUFFER
	 * unbound.
	 */
	public int upload(float[] data) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data).position(0);
		int[] ids = new int[1];
		GLES20.glGenBuffers(1, ids, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, buffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		return ids[0];
	}
}
