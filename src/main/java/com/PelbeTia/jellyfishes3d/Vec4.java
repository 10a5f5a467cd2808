package com.PelbeTia.jellyfishes3d;

/**
 * Four floats: a point, a direction or an RGBA colour.
 */
public class Vec4 {
	public float x, y, z, w;

	public Vec4() {
	}

	public Vec4(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
