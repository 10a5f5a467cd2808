/*
 * Draws a textured backdrop quad whose two textures cross-fade over time, tinted by a color whose
 * alpha can drift up and down each frame. The constructor builds client-side vertex and
 * texture-coordinate buffers. configure stores the resource ids and tint and creates both texture
 * holders. loadTextures, on the GL thread, compiles the shader and loads the two textures; it must
 * follow configure because it reads resId, normalResId and texture1. Each draw wires the
 * attributes and uniforms, then bindTextures binds both texture units and issues the draw call,
 * and release frees the textures and the program.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SkyBackground extends Vec4 {
private Texture loader;
	
	private FloatBuffer vertexBuffer;  
	private FloatBuffer texCoordBuffer; 
	private ModelLoader texture0;
	
	private ModelLoader texture1;
	

	/**
	 * Current tint alpha sent to the shader when the day rhythm is on; configure seeds it from
	 * color.w and draw steps it by 0.005 per frame.
	 */
	private float timeOfDay;
	
	private int variant = 0,resId=0,offsetX=0,offsetY=0,width=0,normalResId=0;

	private int programId;

	private ShaderProgram shader;

	private Context context;

	public Vec4 color;
	public Vec4 defaultColor;

	private float savedRed;

	private float savedGreen;

	private float savedBlue;

	/**
	 * Turning point for timeOfDay; draw flips it between color.w + 0.3 and color.w - 0.3.
	 */
	private float switchThreshold;

	
	
	
	public SkyBackground(Context context,float mRenderW, float mRenderH, float mDepth) {
		
		this.context=context;
		// build vertex and texture coordinate buffers
		createVertices( mRenderW,  mRenderH,  mDepth);
	 
	}
	
	
	private void createVertices(float mRenderW, float mRenderH, float mDepth) {
		
		 Log.d("PelbeTia engine",
                 "create vertexarray ");
		
		// The first four vertices form the quad at depth mDepth spanning ±mRenderW by ±mRenderH,
		// in triangle-strip order; the next twenty describe cube faces of half-size mRenderW, and
		// bindTextures draws only the first four.
		float vertices[] = {                                                  
			    -mRenderW,  mRenderH, mDepth,  // 0. left-top-front    
				-mRenderW,  -mRenderH, mDepth,  // 0. left-bottom-front
			    mRenderW,  mRenderH, mDepth,  // 0. right-top-front      
			    mRenderW,  -mRenderH, mDepth,  // 0. right-bottom-front  

				-mRenderW, -mRenderW, -mRenderW, //
				-mRenderW, -mRenderW, mRenderW, //
				mRenderW, -mRenderW, -mRenderW, //
				mRenderW, -mRenderW, mRenderW, //

				-mRenderW, mRenderW, mRenderW, //
				-mRenderW, -mRenderW, mRenderW, //
				-mRenderW, mRenderW, -mRenderW, //
				-mRenderW, -mRenderW, -mRenderW, //

				mRenderW, mRenderW, -mRenderW, //
				mRenderW, -mRenderW, -mRenderW, //
				mRenderW, mRenderW, mRenderW, //
				mRenderW, -mRenderW, mRenderW, //

				-mRenderW, mRenderW, mRenderW, //
				-mRenderW, mRenderW, -mRenderW, //
				mRenderW, mRenderW, mRenderW, //
				mRenderW, mRenderW, -mRenderW, //

				mRenderW, mRenderW, mRenderW, //
				mRenderW, -mRenderW, mRenderW, //
				-mRenderW, mRenderW, mRenderW, //
				-mRenderW, -mRenderW, mRenderW, //
			      
			};
		
		// Each group of four pairs matches one group of four vertices, so top-left gets (0,0) and
		// bottom-left gets (0,1), which puts the image's first row at the top of the quad.
		float texCoord2[] = {

				0, 0, 0, 1, 1, 0, 1, 1, 

				0, 0, 0, 1, 1, 0, 1, 1, 

				0, 0, 0, 1, 1, 0, 1, 1, 

				0, 0, 0, 1, 1, 0, 1, 1, 

				0, 0, 0, 1, 1, 0, 1, 1, 

				0, 0, 0, 1, 1, 0, 1, 1, 

		};
		    
		// vertex buffer for the six cube sides:                     
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length*4);           
		// Direct buffers in native byte order are needed because GL reads these client-side arrays
		// directly during draw.
		bb.order(ByteOrder.nativeOrder());                                     
		vertexBuffer= bb.asFloatBuffer();
		vertexBuffer.position(0);
		Log.d("PelbeTia engine","create vertex buffer");
	    
		vertexBuffer.put(vertices); 
		// put advances the position, so it is rewound to 0; glVertexAttribPointer reads from the
		// current position.
		vertexBuffer.position(0); 
		                              
		// texture coord buffer:
		ByteBuffer tb = ByteBuffer.allocateDirect(texCoord2.length*4);           
		tb.order(ByteOrder.nativeOrder());                                     
		texCoordBuffer = tb.asFloatBuffer(); 
		texCoordBuffer.position(0); 
		texCoordBuffer.put(texCoord2); 
		texCoordBuffer.position(0); 
		
		
		// color must exist before configure runs, because configure writes into its fields.
		color=new Vec4();
		
		defaultColor = new Vec4(0.5921569f, 0.38039216f, 0.59607846f,0.78431374f);
		
	}
	
	
	/**
	 * Fragment shader: shift is a triangle wave of uTime, 0 at the cycle ends and 1 mid-cycle; the
	 * two textures are mixed with factor 1.8*shift, which goes past texture1 when it exceeds 1
	 * (shift 0.5 gives 0.9, shift 1 gives 1.8). Each texture's red becomes its alpha, and the
	 * result is multiplied by u_timeOfdayColor.
	 */
	private void createShader() {
		
		programId = GLES20.glCreateProgram(); 
		shader = new ShaderProgram(programId);
		Log.d("PelbeTia engine","create shader program"); 
		//  base uniformlist: 4x4matix viewproj  , texture_1 , time ,  texure_2
		                           
		shader.compileAndLink(
				
				
				"uniform mat4 u_modelViewProjectionMatrix;"   
				+ "uniform mat4 u_modelMatrix;"
				+ "attribute vec3 a_vertex;"
				+ "attribute vec2 a_texcoord;"
				+

				"varying vec3 v_vertex;" 
				+ "varying vec2 v_texcoord0;" 

				+ "void main() {"
				+ "v_vertex=vec3(u_modelMatrix*vec4(a_vertex,1.0));"
				+ "v_texcoord0=a_texcoord;"
				+ "gl_Position ="
				+ " u_modelViewProjectionMatrix * vec4(a_vertex,1.0);"
				+ "}", // end vertex shader

				"precision mediump float;"
				+ "uniform  sampler2D u_texture0;"
				+ "uniform  sampler2D u_texture1;"
				+"uniform vec4 u_timeOfdayColor;"
				+"uniform float uTime;"

				+ "varying vec3 v_vertex;" 
				+ "varying vec2 v_texcoord0;"

				+ "void main() {"
				+  "float shift = abs(fract(uTime ) * 2.0 - 1.0);" 
				+ "vec4 Texture =  texture2D(u_texture0, v_texcoord0);"
				+  "vec4 Texture2 = texture2D(u_texture1, v_texcoord0);" 
				+ "Texture.a = Texture.r;"
				+ "Texture2.a = Texture2.r;"
				+"vec4 TextureColor = mix(Texture,u_timeOfdayColor,0.5);"
				+"vec4 TextureColor2 = mix(Texture2,u_timeOfdayColor,0.5);"
				+ "gl_FragColor= u_timeOfdayColor*mix(Texture, Texture2, 1.5*shift*1.2);"
				+ "}" // end frag                     

				);                                                 
	}
	
	 
	
	/**
	 * Issues the actual draw, so draw must set the program, attributes and uniforms first;
	 * texture0 goes to unit 0 and texture1 to unit 1, falling back to loader's texture when a
	 * holder is null. Only the first four vertices, the front quad, are drawn as a triangle strip.
	 */
	public void bindTextures(){
		 
			int location0 = GLES20.glGetUniformLocation(programId, "u_texture0");
			  
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					texture0 != null ? texture0.getTextureId() : loader.getTextureId());
			GLES20.glUniform1i(location0, 0);
 
			int location1 = GLES20.glGetUniformLocation(programId, "u_texture1");
			 
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
					texture1 != null ? texture1.getTextureId() : loader.getTextureId());
			GLES20.glUniform1i(location1, 1);

		 
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

	}
	
	
	
	
	/**
	 * Without a color the tint is opaque white. Example with color.w = 0.8: timeOfDay starts at
	 * 0.8 and switchThreshold at 0.3, so the first rhythm frame moves downward.
	 */
	public void configure(int resId,int normalId,int width,int variant,int offsetX,int offsetY,Vec4 color){
		
			 
		this.variant=variant;
		this.offsetX=offsetX;
		this.resId=resId;
		this.offsetY=offsetY;
		this.width=width;
		this.normalResId=normalId;
		
		if(color!=null){
			this.color.x=color.x;
			this.color.y=color.y;
			this.color.z=color.z;
			this.color.w=color.w;
			savedRed = color.x;
			savedGreen = color.y;
			savedBlue =  color.z;
		}else{
			this.color.x=1;
			this.color.y=1;
			this.color.z=1;
			this.color.w=1;
		}

		
		
		this.switchThreshold=this.color.w - 0.5f;
		this.timeOfDay = this.color.w;
		// Holders are created only once, so calling configure again keeps the existing ones;
		// loadTextures relies on texture1 being non-null.
		if(this.texture0==null){ this.texture0 = new ModelLoader();}
		if(this.texture1==null){ this.texture1 = new ModelLoader();} 
		
		
	}
	
	
	public void draw(JellyfishRenderer jellyfishRenderer, float[] m, float[] p,Camera camera,boolean DayRythmn) {
		  
		shader.useProgram(programId);   
		 
		int a_texcoord = GLES20.glGetAttribLocation(programId, "a_texcoord");
		GLES20.glEnableVertexAttribArray(a_texcoord);

		GLES20.glVertexAttribPointer(a_texcoord, 2, 
				GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		
		
		int a_vertex = GLES20.glGetAttribLocation(programId, "a_vertex");
		GLES20.glEnableVertexAttribArray(a_vertex);

		GLES20.glVertexAttribPointer(a_vertex, 3, 
				GLES20.GL_FLOAT, false, 0, vertexBuffer);
		
		if(jellyfishRenderer.variant==1){
			defaultColor.set(	1f, 0.92941177f, 0.9137255f, 1f);
		}else{
			defaultColor.set(	0.5921569f, 0.38039216f, 0.59607846f,0.78431374f);
		}
		 
		int u_timeOfdaycolor=GLES20.glGetUniformLocation(programId, "u_timeOfdayColor");
		
		   if(DayRythmn){
				
				// let the alpha swing between color.w - 0.3 and color.w + 0.3
				if(timeOfDay<=switchThreshold){
					
					timeOfDay =timeOfDay+0.005f;
					 
					switchThreshold  = color.w+0.3f;
				}
					
				if(timeOfDay>=switchThreshold){
					
					timeOfDay =timeOfDay-0.005f;
					 	
					switchThreshold  = color.w-0.3f;
				}
				
				GLES20.glUniform4f(u_timeOfdaycolor,  color.x, color.y, color.z, timeOfDay);
		       }else{
		    	   GLES20.glUniform4f(u_timeOfdaycolor,  color.x, color.y, color.z, color.w);
			}
		 
		int u_modelMatrix=GLES20.glGetUniformLocation(programId, "u_modelMatrix");
		GLES20.glUniformMatrix4fv(u_modelMatrix, 1, false, m, 0);
		//            bind MVPvertexMatrix loc and push Matrix to Shader  
		int u_modelViewProjectionMatrix=GLES20.glGetUniformLocation(programId, "u_modelViewProjectionMatrix");
		GLES20.glUniformMatrix4fv(u_modelViewProjectionMatrix, 1, false, p, 0);
		
		// uTime repeats every 5 seconds of uptime, e.g. 7500 ms gives 2500/5000 = 0.5, and it
		// drives the texture cross-fade.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "uTime"), (SystemClock.uptimeMillis() % 5000L) / 5000f);

		this.bindTextures();

	}
	
	/**
	 * Needs a current GL context because it compiles the shader here; the first stream is closed
	 * only when texture0 exists, and the second resource is loaded into texture1 without a null
	 * check.
	 */
	public void loadTextures() {
		createShader();
		 
		InputStream stream = context.getResources().openRawResource(
				this.resId);

		if(this.texture0!=null){
		this.texture0.load(stream);

		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}

		if (loader != null)
			loader.uploadTexture();
		
		InputStream normalStream = context.getResources().openRawResource(
				this.normalResId);
		
		this.texture1.load(normalStream);

		try {
			if (normalStream != null)
				normalStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Frees both texture holders, the program and loader's texture, each holder only when it is
	 * non-null.
	 */
	public void release() {
		if(this.texture0!=null){
		this.texture0.release();
		}
		if(this.texture1!=null){
		this.texture1.release();
		}
		GLES20.glDeleteProgram(programId);
		if(loader!=null){
		loader.release();
		}
	}

}
