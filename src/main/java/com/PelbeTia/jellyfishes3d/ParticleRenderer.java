/*
 * Builds a cloud of GL point sprites whose positions and colors are sampled from the bright pixels
 * of a bitmap, then draws them with its own shader. The constructor loads the bitmap and fills the
 * positions and colors arrays through initParticles. setupShaders must then run on the GL thread
 * to compile the program and upload both arrays. Each frame, draw builds the model matrix, derives
 * the renderer's matrices from it and binds the sprite texture, and model wires the attributes and
 * issues the point draw. The gridSize given to setupShaders sets the draw count, so it must match
 * the one given to the constructor.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.PelbeTia.jellyfishes3d.buffers.VertexBuffer;

//draw points by  particles  from a point texture 
public class ParticleRenderer {
	private Context context;
	private int visibleCount;
	private float[] posX;
	private float[] posY;
	private float[] red;
	private float[] green;
	private float[] blue;
	private float[] alpha;
	private int textureResId;
	public float zoom;
	private float threshold=0.01f;

	private Texture texture;
	private int program;
	private int attribPosition;
	private int attribSizeShift;
	private int attribColor;
	private int uniformPointSize;
	private int uniformAngle;
	private int uniformTime;
	private int uniformTexture;
	private float[] positions;
	private VertexBuffer bufferPositions = new VertexBuffer();
	private int positionBuffer;
	/**
	 * Lowest z given to any particle by initParticles; it starts at 0 and only decreases, so after
	 * setup it lies in [-1, 0].
	 */
	public float minDepth=0;
	private float[] colors;
	private VertexBuffer bufferColors = new VertexBuffer();
	private int colorBuffer;
	public int drawMode;
	/**
	 * Its x, y and z act as scale factors on the model matrix in draw, so the default (1,1,1)
	 * leaves the cloud's size unchanged; setColor changes them.
	 */
	public Vec4 color = new Vec4(1, 1, 1, 0);
	public float sizeScale;
	private int particleCount;
	/**
	 * pixelCount sizes the temporary arrays in initParticles; gridSize, set in setupShaders, fixes
	 * how many points model draws.
	 */
	private int pixelCount, textureWidth, textureHeight,gridSize;
	
	//a Grid of particles controlled by a Texture  
	public ParticleRenderer(Context context,int gridSize,int deep,float spread,float zoom,int resId){
		this.context=context;
		this.textureResId=resId;
		this.density=deep;
		this.spread=spread;
		this.zoom=zoom;
		sizeScale=zoom;
		// The texture is loaded here so initParticles can read its pixel array; release and
		// clearing pixels must come only after sampling, since initParticles dereferences
		// texture.pixels.
		texture = new Texture(context, textureResId, true);
		textureWidth = texture.getWidth();
		textureHeight = texture.getHeight();
		pixelCount = textureWidth * textureHeight;
		initParticles(gridSize);
		texture.release();
		texture.pixels=null;
		this.zoom=zoom;
	}

	/**
	 * Creates, compiles and returns a shader, logging the compiler info log under the tag Shader
	 * so compile errors show in logcat.
	 */
	private int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		Log.i("Shader", GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	/**
	 * Compiles both stages via compileShader, attaches them to a new program and links it;
	 * setupShaders queries the returned handle for attribute and uniform locations.
	 */
	private int linkProgram(String vertexSource, String fragmentSource) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);  
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		return program;
	}

	private void initParticles(int gridSize) {
		// count pixels
		particleCount = gridSize * gridSize;
		visibleCount = 0;

		// allocate temporary space
		posX = new float[pixelCount]; 
		posY = new float[pixelCount];
		red = new float[pixelCount];
		green = new float[pixelCount];
		blue = new float[pixelCount];
		alpha = new float[pixelCount];

		int i = 0;
		for (int y = 0; y < textureHeight; y++) {
			for (int x = 0; x < textureWidth; x++, i++) {
				// A pixel counts as visible when its low 24 bits, read as one RGB integer, are at
				// least 0x333333; red is the high byte, so it dominates the test, e.g. 0x340000
				// passes while 0x32FFFF fails.
				if ((texture.pixels[i] & 0xffffff) >= 0x333333) {
					posX[visibleCount] = (float) x / textureWidth;
					posY[visibleCount] = (float) y / textureHeight;
					// Pixels are read as packed ARGB ints; channels are kept as 0-255 floats and
					// divided by 255 only when copied into colors.
					alpha[visibleCount] = ((texture.pixels[i] >> 24) & 0xff);
					red[visibleCount] = ((texture.pixels[i] >> 16) & 0xff);
					green[visibleCount] = ((texture.pixels[i] >> 8) & 0xff);
					blue[visibleCount] = ((texture.pixels[i] >> 0) & 0xff);
					visibleCount++;
				}
			}
		}


		// Three floats per particle (x, y, z) and four per color (r, g, b, a); the strides of 12
		// and 16 bytes in model depend on these layouts.
		positions = new float[particleCount * 3];
		colors = new float[particleCount * 4];

		for (int p = 0, vi = 0, ci = 0; p < particleCount; p++) {

			// Uniform pick in [0, visibleCount); if the bitmap has pixels but none passed the
			// test, every pick is index 0, whose entries are still zero from allocation.
			int sourceIndex = (int) (Math.random() * visibleCount);

			// Maps texture u in [0,1) to x in [-1.5, 1.5), e.g. u = 0.5 gives -0.5 + 1.5 - 1 = 0;
			// the next line flips v so the image's top row lands at y = 1.5, since bitmap rows
			// grow downward.
			positions[vi++] = -0.5f + (posX[sourceIndex] * 3f)-1;
			positions[vi++] = 1.5f - (posY[sourceIndex] * 3f);
			// z is random in [-1, 1), spreading the flat image into a slab; model also feeds this
			// z to the shader as vSizeShift.
			positions[vi++] = -1f + (2f * (float) Math.random());
			if(positions[vi-1]<this.minDepth){minDepth=positions[vi-1];}

			colors[ci++] = red[sourceIndex] / 255f;
			colors[ci++] = green[sourceIndex] / 255f;
			colors[ci++] = blue[sourceIndex] / 255f;
			colors[ci++] = alpha[sourceIndex] / 255f;

		}

		// Replacing the per-pixel arrays with empty ones drops the bitmap-sized temporary storage
		// once sampling is done.
		posX = new float[0];
		posY = new float[0];
		red = new float[0];
		green = new float[0];
		blue = new float[0];
		alpha = new float[0];

	}

	public void setColor(float r, float g, float b, int alpha) {

		color.x = r;
		color.y = g;
		color.z = b;

	}

	/**
	 * Must run with a current GL context and after construction, because it compiles the program
	 * and uploads the positions and colors arrays built by initParticles.
	 */
	public void setupShaders(int sizeShiftAttribute, int sizeShiftUniform,int gridSize) {
		this.drawMode=1;
		this.gridSize=gridSize;

		// Vertex shader point size: Phase = abs(fract(z)*2.5 - 1), size = 19.2*Phase minus the
		// distance from (0,0,3) to the model-space vertex, floored at 10; e.g. z = 0.8 gives Phase
		// 1 and size 19.2 - d, while z = 0.4 gives Phase 0 and so size 10. The fragment shader
		// turns the sprite texture's red channel into alpha and scales the result by
		// (0.2,0.2,0.2,0.1).
		program = linkProgram(
				"precision mediump float;" +

				"uniform mat4 u_modelViewProjectionMatrix;"
				+ "uniform mat4 u_modelMatrix;"
				+ "attribute vec3 vPosition;" + "attribute float vSizeShift;"
				+ "attribute vec4 aColor;" + "uniform float uPointSize;"
				+ "uniform float uAngle;" +

				"uniform float uTime;" +

				"varying vec4 Color;" 
				+ "varying vec3 v_vPosition;"
				+ "varying float pSize;"

				+ "void main() {"
				+ "   vec3 v_vertex=vec3(u_modelMatrix*vec4(vPosition,1.0));"

				+ "\tfloat Phase = abs(fract( vSizeShift) * 2.5 - 1.0);"
				+ "\tfloat fPointSize = "

				+ "16.0 *"

				+ "Phase *"

				+ "1.2"

				+ ";float size = fPointSize -"

				+ "distance( vec3(0.0, 0.0, 3.0) "

				+ ",v_vertex) ;"
				+ " if(size <=10.0){size =10.0;}"

				+ "\tgl_PointSize = size;"

				+

				"\tgl_Position = u_modelViewProjectionMatrix * vec4(vPosition, 1);"
				+ "}", // end vert

				"precision mediump float;"
				+ "uniform sampler2D uTexture0;"
				+ "varying vec4 Color;"
				+ "varying vec3 v_vPosition;"
				+ "varying float size;"
				+ "void main(){"
				+ "   vec4 PointColor = texture2D(uTexture0, gl_PointCoord);"
				+ "    PointColor.a = PointColor.r;" 
				+ "\tgl_FragColor = PointColor *vec4(.2,.2,.2,.1)"
				+ ";"

				+ "}" // end frag

		);

		this.attribPosition = GLES20.glGetAttribLocation(this.program,
				"vPosition");

		this.attribSizeShift = GLES20
				.glGetAttribLocation(this.program, "vSizeShift");

		this.uniformPointSize = GLES20.glGetUniformLocation(this.program,
				"uPointSize");
		this.uniformAngle = GLES20
				.glGetUniformLocation(this.program, "uAngle");
		this.uniformTime = GLES20
				.glGetUniformLocation(this.program, "uTime");

		{
			this.uniformTexture = GLES20.glGetUniformLocation(this.program,
					"uTexture0");
		}

		this.attribColor = GLES20.glGetAttribLocation(this.program, "aColor");

		// upload returns the GL buffer handle that model binds before setting each attribute
		// pointer.
		this.positionBuffer = bufferPositions.upload(positions);
		this.colorBuffer = bufferColors.upload(colors);

	}

	private float[] m = new float[16];

	private float swipeOffset;

	public float spread,density;

	/**
	 * Rebuilds the model matrix m each frame: 105° about X, 90 + yaw*10 about Y, then 45 -
	 * angle*zoom about Z (angle 1 at zoom 2 gives 43°), then a scale by color.xyz; m feeds both
	 * the renderer's matrices and u_modelMatrix in model.
	 */
	public void draw(JellyfishRenderer renderer, int attribSize, int pointSize,ModelLoader pointTexture, float touchScale, float angle,float zoom) { 
	
		// The zoom argument overrides the field, so the Z rotation uses the value passed in this
		// frame.
		this.zoom=zoom;
		
		swipeOffset += renderer.swipeSpeed;
		 
		Matrix.setIdentityM(m, 0);

		// move the particle grid to camera axis
		Matrix.rotateM(m, 0, 105, 1, 0, 0);

		Matrix.rotateM(m, 0, 90 + renderer.yaw * 10, 0, 1, 0);

		Matrix.rotateM(m, 0, 45 - angle*this.zoom, 0, 0, 1);

		 Matrix.scaleM(m, 0, color.x, color.y, color.z);
		

		// Overwrites the renderer's shared matrices, modelView = view * m and then viewProjection
		// = frustumMatrix * modelView, so anything drawn afterwards sees these values.
		Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.camera.viewMatrix, 0, m, 0);
		Matrix.multiplyMM(renderer.viewProjectionMatrix, 0,
				renderer.frustumMatrix, 0, renderer.modelViewMatrix, 0);

		// use shader
		GLES20.glUseProgram(this.program);

		// texture
		{ 
			// The sprite goes on unit 0 because model sets the uTexture0 sampler to 0.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,pointTexture.getTextureId());
		}

		// let drawarrai know to use 0 as texture base
		model(renderer,attribSize,pointSize,angle);

	}                                     


	/**
	 * Expects draw to have made the program current and filled m and
	 * renderer.viewProjectionMatrix; it binds the attributes, sets uniforms, issues the point draw
	 * and then disables the three attribute arrays so later draws with other programs do not read
	 * them.
	 */
	private void model(JellyfishRenderer renderer,int attribSize,int pointSize,float angle) {

		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionBuffer);

		// position and size shift share one buffer
		GLES20.glEnableVertexAttribArray(attribPosition);
		// A stride of 12 bytes matches the three floats per particle; attribSize chooses how many
		// of them form vPosition.
		GLES20.glVertexAttribPointer(attribPosition, attribSize, 
				GLES20.GL_FLOAT, false, 4 * 3, 0); 
 	 

		GLES20.glEnableVertexAttribArray(attribSizeShift);
		// An offset of 8 bytes picks each particle's z, so vSizeShift is the random depth and
		// drives the point size in the shader.
		GLES20.glVertexAttribPointer(attribSizeShift, 1, GLES20.GL_FLOAT,
				false, 4 * 3, 4 * 2  );
		// Unbinding here does not affect the attributes, because glVertexAttribPointer records the
		// buffer bound at call time.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		

		// ColorAttribute
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBuffer);
		GLES20.glEnableVertexAttribArray(attribColor);
		GLES20.glVertexAttribPointer(attribColor, 4, GLES20.GL_FLOAT, false,
				4 * 4, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		// assign uniform values
		 
		GLES20.glUniform1f(uniformPointSize, pointSize);
		GLES20.glUniform1f(uniformAngle, -10f);
		GLES20.glUniform1i(uniformTexture, 0);

		// uTime runs from 0 to 1 every 6 seconds of uptime, e.g. 9000 ms gives 3000/6000 = 0.5.
		GLES20.glUniform1f(uniformTime,
				(SystemClock.uptimeMillis() % 6000L) / 6000f);

		int mu_modelMatrix = GLES20.glGetUniformLocation(program, "u_modelMatrix");  
		// m is the matrix just built in draw, so model must follow draw within the same frame.
		GLES20.glUniformMatrix4fv(mu_modelMatrix, 1, false, m, 0);

		int mu_modelViewProjectionMatrix = GLES20.glGetUniformLocation(program,
				"u_modelViewProjectionMatrix");
		GLES20.glUniformMatrix4fv(mu_modelViewProjectionMatrix, 1, false,
				renderer.viewProjectionMatrix, 0);

			// Draws gridSize squared points, which equals particleCount only when setupShaders
			// received the same gridSize as the constructor.
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.gridSize*this.gridSize);

		
	 
		GLES20.glDisableVertexAttribArray(attribPosition);
		GLES20.glDisableVertexAttribArray(attribSizeShift);
		GLES20.glDisableVertexAttribArray(attribColor);

	}

}
