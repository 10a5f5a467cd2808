/*
 * Holds a field of Jellyfish particles placed at random positions when it is built, plus a
 * point-sprite shader program created later by createShader. The constructor copies the given
 * colour into separate start and end colours, so later changes to the caller's Vec4 do not affect
 * them. createShader creates a GL program, so it must run with a current GL context.
 */
package com.PelbeTia.jellyfishes3d;

import android.opengl.GLES20;

public class ParticleSystem {

	private int particleCount;
	private float particleSize;
	private float spreadRange;
	public Vec4 endColor;
	public Vec4 startColor;
	private float speed;
	public int rangeHigh;
	public int rangeLow;
	public float timeScale;

	// Constructor parameters
	public ParticleSystem(int count, float particleSize, float range,
			float speed, int rangeHigh, int rangeLow, float pitch,
			Vec4 particleColor) {
		this.particleCount = count;
		this.particleSize = particleSize;
		this.spreadRange = range;
		this.speed = speed;
		this.rangeHigh = rangeHigh;
		this.rangeLow = rangeLow;
		this.timeScale = pitch;
		startColor = new Vec4();
		startColor.x = particleColor.x;
		startColor.y = particleColor.y;
		startColor.z = particleColor.z;
		startColor.w = particleColor.w;

		endColor = new Vec4();
		endColor.x = particleColor.x;
		endColor.y = particleColor.y;
		endColor.z = particleColor.z;
		endColor.w = particleColor.w;
		// Create arrays
		particles = new Jellyfish[particleCount];

		// Generate every particle
		for (int i = 0; i < particleCount; i++) {
			// The array was just allocated, so this check always creates a new Jellyfish.
			if (particles[i] == null) {
				particles[i] = new Jellyfish();
			}
			particles[i].speed = speed;

			// Depth is random in [0, range) but floored at 10.1, so with range 8 every particle
			// gets 10.1.
			float depth = (float) Math.random() * range;
			if (depth <= 10.1f) {
				depth = 10.1f;
			}
			// The horizontal position is spread + offset, which lies in [-6, 7).
			float spread = (float) Math.random() * (13);
			float offset = -6.f;
			// heightOffset lies in [1, i + 1), so its range grows with the particle index.
			float heightOffset = (float) Math.random() * i + 1f;
			// The vertical position is (-rangeHigh + rangeLow + 1) × random - rangeLow. With
			// rangeHigh -10 and rangeLow 10, as the renderer passes them, this is 21 × random -
			// 10, in [-10, 11).
			particles[i].init(depth, depth, spread + offset,
					(-rangeHigh + rangeLow + 1)
							* (float) Math.random() - rangeLow,
					heightOffset);

			particles[i].scale = 1;

		}// for i
	}

	private float pointSpread = 0.03f;
	protected float[] modelViewMatrix = new float[16];
	protected float[] mvpMatrix = new float[16];
	protected float[] modelMatrix = new float[16];
	private ShaderProgram shader;
	private int programId;
	private Jellyfish particles[];

	public void createShader() {

		// Point size pulses with a triangle wave of uTime plus vSizeShift plus world z, ranging
		// from 0 to 72 pixels.
		String vshader = "uniform mat4 u_modelViewProjectionMatrix;" + "uniform mat4 u_modelMatrix;"
				+ "uniform float uPointSize;"
				+ "uniform float uTime;"
				+ "attribute vec3 a_vertex;"
				+ "attribute vec2 a_texcoord;"
				+ "varying vec3 v_vertex;"
				+ "varying vec2 v_texcoord0;"
				+ "attribute float vSizeShift;"
				+ "void main() {"
				+ "v_vertex=vec3(u_modelMatrix*vec4(a_vertex,1.0));"
				+ "\tfloat Phase = abs(fract(uTime + vSizeShift+v_vertex.z) * 2.0 - 1.0);"
				+ "v_texcoord0=a_texcoord;"
				+ "gl_PointSize = 60.0*Phase *1.2;"
				+ "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);"
				+ "}";

		// Fragment alpha comes from the texture's red channel. u_arg fades the half-strength
		// tinted colour toward transparent black.
		String fshader = "precision mediump float;"
				+ "uniform lowp sampler2D u_texture0;"
				+ "uniform float u_arg;"
				+ "uniform vec4 u_color;"
				+ "varying vec3 v_vertex;"
				+ "varying vec2 v_texcoord0;"
				+ "void main() {"
				+ "lowp vec4 alpha = vec4(0,0,0,0); "
				+ "vec4 textureColor0=texture2D(u_texture0, gl_PointCoord);"
				+ "textureColor0.a = textureColor0.r;"
				+ "gl_FragColor = mix( textureColor0*u_color*.5,alpha, u_arg);"
				+ "}";

		// The shader wrapper compiles and links both sources into this program id.
		programId = GLES20.glCreateProgram();
		shader = new ShaderProgram(programId);

		shader.compileAndLink(vshader, fshader);
	}

	
}// Class
