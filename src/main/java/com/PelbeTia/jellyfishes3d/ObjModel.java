/*
 * Reads an OBJ mesh into flat per-corner arrays of positions, texture coordinates and normals,
 * uploads them to GL array buffers, and draws them with a shader that lights each vertex and
 * blends two textures. The constructor and read need no GL. setup must run before draw, because
 * draw uses the buffer ids and the program that setup makes. Nothing is indexed: every face corner
 * gets its own vertex, so vertexCount is three per triangle.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLES20;

import com.PelbeTia.jellyfishes3d.buffers.VertexBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A textured mesh read from an OBJ file in assets (v, vt, vn and f lines; a polygon face becomes a
 * fan of triangles). The reading needs no GL context; setup does.
 */
public class ObjModel {
	/**
	 * Glow added to the light that falls on the model, set per palette.
	 */
	public float intensity;

	/**
	 * Corner count, three per triangle; positions and normals hold 3 floats per corner, texCoords
	 * 2.
	 */
	int vertexCount;
	float[] positions;
	float[] texCoords;
	float[] normals;

	private ShaderProgram program;
	private int textureUnit;
	private int positionBuffer;
	private int texCoordBuffer;
	private int normalBuffer;
	private final VertexBuffer buffers = new VertexBuffer();

	public ObjModel(Context context, String fileName) {
		try {
			InputStream stream = context.getAssets().open(fileName);
			read(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the v, vt and vn lists in file order and each face corner's index text, then resolves
	 * every corner against them; any other line kind, or an empty line, matches nothing and is
	 * skipped.
	 */
	void read(InputStream stream) throws IOException {
		List<float[]> v = new ArrayList<float[]>();
		List<float[]> vt = new ArrayList<float[]>();
		List<float[]> vn = new ArrayList<float[]>();
		List<String> corners = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("v")) {
				// Only the first three numbers are read, so an optional w is dropped.
				v.add(floats(parts, 3));
			} else if (parts[0].equals("vt")) {
				// Only u and v are read; a third texture coordinate is dropped. For example, vt 1
				// 0.25 is stored as (1, 0.75).
				float[] uv = floats(parts, 2);
				// OBJ counts v upward from the bottom, GL texture rows from the top.
				uv[1] = 1f - uv[1];
				vt.add(uv);
			} else if (parts[0].equals("vn")) {
				vn.add(floats(parts, 3));
			} else if (parts[0].equals("f")) {
				// A face of n corners becomes n - 2 triangles fanned from its first corner: f a b
				// c d gives (a b c) and (a c d). A face with fewer than three corners adds
				// nothing.
				for (int i = 2; i + 1 < parts.length; i++) {
					corners.add(parts[1]);
					corners.add(parts[i]);
					corners.add(parts[i + 1]);
				}
			}
		}
		vertexCount = corners.size();
		positions = new float[vertexCount * 3];
		texCoords = new float[vertexCount * 2];
		normals = new float[vertexCount * 3];
		for (int i = 0; i < vertexCount; i++) {
			// v, v/vt, v//vn or v/vt/vn, counted from 1
			String[] index = corners.get(i).split("/");
			copy(v, index, 0, positions, i);
			copy(vt, index, 1, texCoords, i);
			copy(vn, index, 2, normals, i);
		}
	}

	/**
	 * Parses the count numbers after the keyword. A shorter line throws
	 * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException; neither is
	 * caught as an IOException.
	 */
	private static float[] floats(String[] parts, int count) {
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = Float.parseFloat(parts[i + 1]);
		}
		return values;
	}

	private static void copy(List<float[]> from, String[] index, int slot, float[] to, int vertex) {
		// A missing slot leaves the corner at the zeros of the new array. This covers vt in v//vn
		// (split gives "v", "", "vn") and vn in v/vt.
		if (index.length > slot && !index[slot].isEmpty()) {
			// OBJ counts from 1, hence the - 1. The value lands at vertex × its length, so the
			// position of corner 2 starts at float 6.
			float[] value = from.get(Integer.parseInt(index[slot]) - 1);
			System.arraycopy(value, 0, to, vertex * value.length, value.length);
		}
	}

	/**
	 * Needs a current GL context. The two textures of draw go to units textureUnit and
	 * textureUnit + 1.
	 */
	public void setup(int textureUnit) {
		this.textureUnit = textureUnit;
		// Each upload makes a new buffer and leaves GL_ARRAY_BUFFER unbound.
		positionBuffer = buffers.upload(positions);
		texCoordBuffer = buffers.upload(texCoords);
		normalBuffer = buffers.upload(normals);

		// Lighting is computed per vertex in world space. The normal goes through u_modelMatrix
		// with w 0 so translation does not move it. Diffuse is the Lambert term and specular uses
		// exponent 8, and their sum reaches the fragment shader as v_light. The position itself
		// goes through the MVP matrix untransformed.
		String vertexShader = "uniform mat4 u_modelViewProjectionMatrix;"
				+ "uniform mat4 u_modelMatrix;"
				+ "uniform vec3 u_light;"
				+ "uniform vec3 u_eye;"
				+ "attribute vec3 a_vertex;"
				+ "attribute vec2 a_texcoord;"
				+ "attribute vec3 a_normal;"
				+ "varying vec2 v_texcoord0;"
				+ "varying float v_light;"
				+ "void main() {"
				+ "vec3 vertex=vec3(u_modelMatrix*vec4(a_vertex,1.0));"
				+ "vec3 normal=normalize(vec3(u_modelMatrix*vec4(a_normal,0.0)));"
				+ "vec3 toLight=normalize(u_light-vertex);"
				+ "float diffuse=max(dot(normal,toLight),0.0);"
				+ "float specular=pow(max(dot(reflect(-toLight,normal),normalize(u_eye-vertex)),0.0),8.0);"
				+ "v_light=diffuse+specular;"
				+ "v_texcoord0=a_texcoord;"
				+ "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);}";

		// As in JellyfishSwarm: red doubles as alpha, and u_arg blends toward transparent black.
		String fragmentShader = "precision mediump float;"
				+ "uniform lowp sampler2D u_texture0;"
				+ "uniform lowp sampler2D u_texture1;"
				+ "uniform float u_arg;"
				+ "uniform float u_intensity;"
				+ "uniform vec4 u_color;"
				+ "varying vec2 v_texcoord0;"
				+ "varying float v_light;"
				+ "void main() {"
				+ "lowp vec4 alpha = vec4(0,0,0,0);"
				+ "vec4 textureColor0=mix(texture2D(u_texture0, v_texcoord0),texture2D(u_texture1, v_texcoord0),0.5);"
				+ "textureColor0.a = textureColor0.r;"
				+ "if (textureColor0.a == 0.0) {discard;}"
				+ "vec4 outputColor =textureColor0*u_color*(u_intensity+v_light);"
				+ "gl_FragColor = mix( outputColor,alpha, u_arg);}";

		// The fragment shader averages the two textures, uses red as alpha and drops texels with
		// red 0. For example, red 0.5, light 1 and intensity 0.2 give alpha 0.5 × color.w × 1.2
		// before the fade; u_arg 0 keeps that colour and 1 gives transparent black.
		program = new ShaderProgram(GLES20.glCreateProgram());
		program.compileAndLink(vertexShader, fragmentShader);
	}

	/**
	 * Binds the three buffers to their attributes, sets the uniforms and the two textures, and
	 * draws every corner as GL_TRIANGLES. It then disables the attribute arrays so a later draw
	 * with another program does not read them.
	 */
	public void draw(float[] modelMatrix, float[] mvpMatrix, float lightX, float lightY, float lightZ,
			float eyeX, float eyeY, float eyeZ, Vec4 color, int texture0, int texture1, float fade) {
		int id = program.programId;
		program.useProgram(id);
		int a_vertex = attribute(id, "a_vertex", positionBuffer, 3);
		int a_texcoord = attribute(id, "a_texcoord", texCoordBuffer, 2);
		int a_normal = attribute(id, "a_normal", normalBuffer, 3);
		// Unbinding is allowed here because each attribute keeps the buffer that was bound when
		// its pointer was set.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "u_modelMatrix"), 1, false, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(id, "u_modelViewProjectionMatrix"), 1, false,
				mvpMatrix, 0);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(id, "u_light"), lightX, lightY, lightZ);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(id, "u_eye"), eyeX, eyeY, eyeZ);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(id, "u_color"), color.x, color.y, color.z, color.w);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(id, "u_intensity"), intensity);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(id, "u_arg"), fade);

		// The two textures use consecutive units: with textureUnit 2, texture0 goes to unit 2 and
		// texture1 to unit 3. Each sampler uniform gets the unit number, not the texture id.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(id, "u_texture0"), textureUnit);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(id, "u_texture1"), textureUnit + 1);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

		GLES20.glDisableVertexAttribArray(a_vertex);
		GLES20.glDisableVertexAttribArray(a_texcoord);
		GLES20.glDisableVertexAttribArray(a_normal);
	}

	/**
	 * Binds buffer and points the attribute at tightly packed floats (stride 0, offset 0).
	 * glGetAttribLocation returns -1 for a name the linked shader has no active attribute for.
	 */
	private static int attribute(int program, String name, int buffer, int size) {
		int location = GLES20.glGetAttribLocation(program, name);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer);
		GLES20.glEnableVertexAttribArray(location);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, 0);
		return location;
	}
}
