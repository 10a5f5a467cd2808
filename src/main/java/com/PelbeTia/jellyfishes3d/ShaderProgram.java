/*
 * Wraps a GL program handle created by the caller: compileAndLink builds both shader stages from
 * source, attaches them to that handle and links it, and bindTexCoords points the a_texcoord
 * attribute at a client-side buffer.
 */
package com.PelbeTia.jellyfishes3d;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ShaderProgram {
	   
	public int programId; 
	  
	  
	   
	   public ShaderProgram(int program){
		   this.programId=program;
	   }
	   
	   
	   
	   /**
	    * Activates the program passed in, not programId, so callers pass the handle they want
	    * current.
	    */
	   public void useProgram(int program ){
	      GLES20.glUseProgram(program);
	      
	   }
	   
	   public void compileAndLink(String vertexCode,String fragmentCode){
	      int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER); 
	      GLES20.glShaderSource(vertexShader, vertexCode);
	      GLES20.glCompileShader(vertexShader);
		  
	      int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER); 
	      GLES20.glShaderSource(fragmentShader, fragmentCode);
	      GLES20.glCompileShader(fragmentShader);
	      
	       GLES20.glAttachShader(this.programId, vertexShader);                
	       GLES20.glAttachShader(this.programId, fragmentShader);              
	       GLES20.glLinkProgram(this.programId);                            
	      
	      // Deleting after linking only flags the shaders; GL frees them once they are detached or
	      // the program is deleted, and the linked program keeps working.
	      GLES20.glDeleteShader(vertexShader);
	      GLES20.glDeleteShader(fragmentShader);
	      
	   }
	   
	    
	   public void bindTexCoords(FloatBuffer texCoordBuffer) {
		      int texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texcoord");
		      if (texCoordBuffer != null) {
		       
		         GLES20.glUseProgram(programId);
		         
		         GLES20.glEnableVertexAttribArray(texCoordLocation);
		         
		         // Stride 0 means two tightly packed floats per vertex, read from the buffer's
		         // current position.
		         GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);  
		         //bind texcoord buffer to program 
		         
		      } else {
		         // Texture coordinates not supplied.
		         GLES20.glDisableVertexAttribArray(texCoordLocation);
		      }
  }

}
