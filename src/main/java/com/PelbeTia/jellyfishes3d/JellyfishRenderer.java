/*
 * Renders the jellyfish live wallpaper with OpenGL ES 2.0: a sky plane, a point-sprite galaxy
 * emitter and four jellyfish swarms, each tinted from a shared palette. The constructor builds
 * swarms, particle fields, background and meshes through initObjects and loadModels. GL objects
 * are set up only in onSurfaceCreated, which then calls configure to apply sky colour and palette.
 * onSurfaceChanged builds the frustum from the aspect ratio and reapplies the palette, whose sky
 * gradient depends on orientation. onDrawFrame turns swipe momentum into a clamped yaw, rotates
 * the model about z, and draws background, galaxy and swarms in that order.
 */
package com.PelbeTia.jellyfishes3d;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JellyfishRenderer implements GLWallpaperSurface.SurfaceRenderer
{
	/**
	 * Camera
	 */
	Camera camera;
	
	/**
	 * Screen dimensions
	 */
	public float screenHeight;
	/**
	 * Assigned from configure's third argument; onSurfaceCreated passes it back into configure and
	 * into the galaxy emitter's shader setup.
	 */
	public int screenWidth;
	/**
	 * 90 when the surface is portrait and 0 when landscape, set in onSurfaceChanged; applyPalette
	 * reads it to pick the sky gradient.
	 */
	public int orientation;
	
	/**
	 * Model matrix
	 */
	public float[] modelMatrix;
	
	/**
	 * Primary color
	 */
	public Vec4 primaryColor;
	public Vec4 skyColor;
	public Vec4 secondaryColor;
	public Vec4 accentColorA;
	public Vec4 accentColorB;
	
	/**
	 * projection matrix
	 */
	public float[] projectionMatrix;
	
	/**
	 * view matrix
	 */
	public float[] viewMatrix;
	
	/**
	 * View - Projection matrix
	 */
	public float[] viewProjectionMatrix;
	
	/**
	 * Modelview projection matrix
	 */
	public float[] mvpMatrix;
	
	/**
	 * Perspective projection built in onSurfaceChanged; mvpMatrix is this times
	 * viewProjectionMatrix.
	 */
	public float[] frustumMatrix;
	
	/**
	 * View * model of the particle cloud, written by ParticleRenderer.draw
	 */
	public float[] modelViewMatrix = new float[16];
	
	/**
	 * Application context
	 */
	public Context context;
	
	/**
	 * Derived in configure from screenHeight and density.
	 */
	public float pixelScale;
	/**
	 * handleTouch ignores horizontal drags unless this lies strictly between 0 and 1.
	 */
	public float edgeFactor;
	/**
	 * Accumulated swipe rotation, clamped to [-6, 6]. onDrawFrame rotates by 10 degrees per unit,
	 * so the model turns at most 60 degrees either way about z.
	 */
	public float yaw;
	/**
	 * Change of yaw per frame. handleTouch clamps it to [-0.55, 0.55], and onDrawFrame shrinks it
	 * by a twentieth each frame.
	 */
	public float swipeSpeed = 0f;
	public int frameStep = 1;
	float idleTime = 0.f;
	public int fieldOfView = 45;
	/**
	 * X of the previous touch event of any action, so the first move after a down is measured from
	 * the down point.
	 */
	private float lastTouchX;
	public int density;
	public boolean needsRebuild = false;
	public boolean visible = true;
	public boolean inverted = false;
	
	public boolean refreshed = false;
	public boolean animate = true;
	public boolean wireframe = false;
	
	final private long millisPerSecond = 1000;
	
	public boolean firstFrame = true;
	int frameCounter = 0;
	
	/**
	 * Bubbles field
	 */
	public ParticleSystem bubbleFieldA;
	public ParticleSystem bubbleFieldB;
	public ParticleSystem bubbleFieldC;
	public ParticleSystem bubbleFieldD;
	
	/**
	 * Jellyfishes swarms
	 */
	private JellyfishSwarm jellyfish0;
	private JellyfishSwarm jellyfish1;
	public JellyfishSwarm jellyfish2;
	public JellyfishSwarm jellyfish3;
	
	public SkyBackground background;
	
	/**
	 * Selects colour set 0 to 10 in applyPalette. Any other value resets primaryColor to white and
	 * leaves the other three colours unchanged.
	 */
	public int paletteIndex = 0;
	/**
	 * Case 0 to 6 in applySkyColor; any other value leaves the background unconfigured.
	 */
	public int skyColorIndex=0;
	// 1 selects the light default colour of the sky background
	public int variant = 0;
	/**
	 * Replaced on every applyPalette call with one of two vectors chosen by orientation.
	 */
	public Vec4 skyGradient;
	
	public boolean showBubbles = true;
	public boolean showGalaxy = false;
	public boolean showTrail = false;
	public boolean showJellyfish = true;
	public boolean showDust = true;
	
	/**
	 * Animation and housekeeping variables
	 */
private	float animTime=0.0001f;
public boolean skipDraw=false;
/**
 * The background is drawn only while this is true. applySkyColor sets it on entry, and only its
 * case 6 clears it.
 */
public boolean paletteApplied=false;
public boolean touchEnabled=true;

	//Initialize stuff
	public JellyfishRenderer(Context ctx)
	{
	
		context = ctx;
		
		modelMatrix = new float[16];		
		primaryColor = new Vec4(1.0f, 1.0f, 1.0f, 250.0f/255.0f);
		skyColor= new Vec4(1.0f, 1.0f, 1.0f, 250.0f/255.0f);
		secondaryColor = new Vec4(101.0f/255.0f, 106.0f/255.0f, 114.0f/255.0f, 190.0f/255.0f);
		accentColorA = new Vec4(248.0f/255.0f, 200.0f/255.0f, 174.0f/255.0f, 255.0f/255.0f);
		accentColorB = new Vec4(141.0f/255.0f, 146.0f/255.0f, 160.0f/255.0f, 250.0f/255.0f);
		projectionMatrix = new float[16];
		viewMatrix = new float[16];
		viewProjectionMatrix = new float[16];
		frustumMatrix = new float[16];
		mvpMatrix = new float[16];
		
		Matrix.setIdentityM(modelMatrix, 0);
		
		// The camera sits 3 units along +z; rotateCamera keeps x and y within ±0.3.
		camera = new Camera();
		camera.eye.x = 0.f;
		camera.eye.y = 0.f;
		camera.eye.z = 3.0f;
		
		// ParticleSystem reads primaryColor's components while it is built, so the colours must
		// exist before this call.
		initObjects();
		// Initial view × model product; onDrawFrame recomputes it every frame with the yaw
		// rotation.
		Matrix.multiplyMM(viewProjectionMatrix, 0, camera.getViewMatrix(this), 0, modelMatrix, 0);
		
	}
	
	private void applySkyColor(int colorToSet)
	{
		Log.i("skyColor", "color: " + colorToSet);
		paletteApplied=true;
		// Every case uses these same two raw resources and zero for all four star ids, so only the
		// colour differs.
		int skyColorID=R.raw.backjf32;
		int skyGradientID=R.raw.backjf31;
		int starsID1=0;
		int starsID2=0;
		int starsID3=0;
		int starsID4=0;
		switch(colorToSet) {
		case 0:
		// red
		skyColor.set(247f/255f,60f/255f,60f/255f,255f/255f);
		break;
		case 1:
		//purple
		skyColor.set(108f/255f,70f/255f,183f/255f,255f/255f);
		break;
		case 2:
		//azul
		skyColor.set(92f/255f,170f/255f,190f/255f,255f/255f);
		break;
		case 3:
		//blue
		skyColor.set(0f/255f,72f/255f,255f/255f,255f/255f);
		break;
		case 4:
		//dark green
		skyColor.set(15f/255f,155f/255f,108f/255f,255f/255f);
		break;
		case 5:
		//yellow
		skyColor.set(140f/255f,145f/255f,3f/255f,255f/255f);
		break;
		// Case 6 stores the same colour as case 5 but clears paletteApplied, so the background is
		// configured yet not drawn.
		case 6:
		paletteApplied=false;
		//black
		skyColor.set(140f/255f,145f/255f,3f/255f,255f/255f);
		background.configure(skyColorID, skyGradientID, starsID1, starsID2, starsID3, starsID4, skyColor);
		return;
		// Unknown indices return before configure, but paletteApplied was already set to true
		// above.
		default:
				return;
				}
		background.configure(skyColorID, skyGradientID, starsID1, starsID2, starsID3, starsID4, skyColor);
	}
	/**
	 * Creates the four jellyfish meshes from assets and the galaxy emitter; their GL setup is
	 * deferred to onSurfaceCreated.
	 */
	public void loadModels() {
	
		jelly4Model=new ObjModel(context, "jf4.obj");
		jelly5Model=new ObjModel(context, "jf5.obj");
		jelly6Model=new ObjModel(context, "jf6.obj");
		jelly7Model=new ObjModel(context, "jf7.obj");
		
		galaxyEmitter=new ParticleRenderer(context, 100, 15, 10f, 0.0f, R.raw.galaxy256j);
		
	}//LoadModels

	
	/**
	 * Moves the eye 0.005 per unit of drag, y along with tY and x against tX, then clamps both to
	 * ±0.3. For example, tX = 100 from x = 0 gives -0.5, which is clamped to -0.3.
	 */
	public void rotateCamera(float tX, float tY)
	{	
		camera.eye.y += tY * 0.005f;
		camera.eye.x -= tX * 0.005f;		
			
		if(camera.eye.y >= 0.3)
			camera.eye.y = 0.3f;
		
		if(camera.eye.y <= -0.3)
			camera.eye.y = -0.3f;
		
		if(camera.eye.x >= 0.3)
			camera.eye.x = 0.3f;
		
		if(camera.eye.x <= -0.3)
			camera.eye.x = -0.3f;		
	}
	
	public void applyPalette(int index)
	{
		// primaryColor is reset to white first, so an index outside 0 to 10 leaves swarm 0 white
		// while the other three colours keep their previous values.
		primaryColor.set(1f, 1f, 1f, 1f);
		
		// Orientation 90 means portrait; the gradient's x sign flips between the two layouts.
		if(orientation==90)
			skyGradient=new Vec4(-50f, 90f, 100f,0f);
		else{
			skyGradient=new Vec4(50f, 60f, 100f,0f);
		}
		switch (index) {
		
		case 0:
			primaryColor.set(132f / 255f, 168f / 255f, 218f / 255f, 1.0f);
			accentColorA.set(185f / 255f, 192f / 255f, 107f / 255f, 1.0f);
			accentColorB.set(132f / 255f, 132f / 255f, 64f / 255f, 1.0f);
			secondaryColor.set(0f / 255f, 73f / 255f, 184f / 255f, 1.0f);
			// Each palette sets a single intensity, between 0.2 and 0.4, on all four meshes.
			jelly5Model.intensity = 0.4f;
			jelly4Model.intensity = 0.4f;
			jelly6Model.intensity = 0.4f;
			jelly7Model.intensity = 0.4f;
			break;
		case 1:
			primaryColor.set(108f / 255f, 70f / 255f, 183f / 255f, 1.0f);
			accentColorA.set(250f / 255f, 58f / 255f, 141f / 255f, 1.0f);
			accentColorB.set(9f / 255f, 204f / 255f, 138f / 255f, 1.0f);
			secondaryColor.set(255f / 255f, 190f / 255f, 0f / 255f, 1.0f);
			jelly5Model.intensity = 0.3f;
			jelly4Model.intensity = 0.3f;
			jelly6Model.intensity = 0.3f;
			jelly7Model.intensity = 0.3f;
			break;

		case 2:
			primaryColor.set(0f / 255f, 189f / 255f, 255f / 255f, 1.0f);
			accentColorA.set(255f / 255f, 118f / 255f, 0f / 255f, 1.0f);

			accentColorB.set(150f / 255f, 228f / 255f, 0f / 255f, 1.0f);

			secondaryColor.set(255f / 255f, 240f / 255f, 0f / 255f, 1.0f);
			jelly5Model.intensity = 0.2f;
			jelly4Model.intensity = 0.2f;
			jelly6Model.intensity = 0.2f;
			jelly7Model.intensity = 0.2f;
			break;
		case 3:
			
			primaryColor.set(0f / 255f, 72f / 255f, 255f / 255f, 1.0f);
			accentColorA.set(250f / 255f, 82f / 255f, 157f / 255f, 1.0f);

			accentColorB.set(114f / 255f, 213f / 255f, 244f / 255f, 1.0f);

			secondaryColor.set(247f / 255f, 60f / 255f, 60f / 255f, 1.0f);
			jelly5Model.intensity = 0.3f;
			jelly4Model.intensity = 0.3f;
			jelly6Model.intensity = 0.3f;
			jelly7Model.intensity = 0.3f;
			break;
		case 4:
			primaryColor.set((79f/255f), (35f/255f), 1.0032157f, 1.0f);
			accentColorA.set(218f/255f, 120f/255f, (10f/255f),1.0f);
			accentColorB.set(255f/255f, 174f/255f, 0f/255f,1.0f);
			secondaryColor.set(134f/255f, 50f/255f, (55f/255f),1.0f);

			jelly5Model.intensity = 0.2f;
			jelly4Model.intensity = 0.2f;
			jelly6Model.intensity = 0.2f;
			jelly7Model.intensity = 0.2f;
			break;
		case 5:
			primaryColor.set((65f/255f), (107f/255f), (133f/255f), 1.0f);
			accentColorA.set(92f/255f, 152f/255f, 190f/255f,1.0f);
			accentColorB.set((65f/255f), (107f/255f), (133f/255f), 1.0f);
			secondaryColor.set(92f/255f, 152f/255f, 190f/255f,1.0f);
			
			jelly5Model.intensity = 0.4f;
			jelly4Model.intensity = 0.4f;
			jelly6Model.intensity = 0.4f;
			jelly7Model.intensity = 0.4f;
			break;
		case 6:
			primaryColor.set((98f / 255f), (112f / 255f), (247f / 255f), 1.0f);
			accentColorA.set((70f / 255f), (88f / 255f), (247f / 255f), 1.0f);
			accentColorB.set((98f / 255f), (112f / 255f), (247f / 255f), 1.0f);
			secondaryColor
					.set((70f / 255f), (88f / 255f), (247f / 255f), 1.0f);

			jelly5Model.intensity = 0.4f;
			jelly4Model.intensity = 0.4f;
			jelly6Model.intensity = 0.4f;
			jelly7Model.intensity = 0.4f;
			break;
			
		case 7:
			// All four colour roles share one colour here, so every swarm is tinted alike.
			primaryColor.set((247f/255f), (60f/255f), (60f/255f), 1.0f);
			accentColorA.set((247f/255f), (60f/255f), (60f/255f),1.0f);
			accentColorB.set((247f/255f), (60f/255f), (60f/255f),1.0f);
			secondaryColor.set((247f/255f), (60f/255f), (60f/255f),1.0f);

			jelly5Model.intensity = 0.3f;
			jelly4Model.intensity = 0.3f;
			jelly6Model.intensity = 0.3f;
			jelly7Model.intensity = 0.3f;
			break;
		case 8:
			primaryColor.set(108f / 255f, 70f / 255f, 183f / 255f, 1.0f);
			accentColorA.set(181f / 255f, 156f / 255f, 223f / 255f, 1.0f);
			accentColorB.set(108f / 255f, 70f / 255f, 183f / 255f, 1.0f);
			secondaryColor.set(181f / 255f, 156f / 255f, 223f / 255f, 1.0f);

			jelly5Model.intensity = 0.3f;
			jelly4Model.intensity = 0.3f;
			jelly6Model.intensity = 0.3f;
			jelly7Model.intensity = 0.3f;
			break;
		case 9:
			primaryColor.set((9f/255f), (204f/255f), (138f/255f), 1.0f);
			accentColorA.set((9f/255f), (204f/255f), (138f/255f),1.0f);
			accentColorB.set((9f/255f), (204f/255f), (138f/255f),1.0f);
			secondaryColor.set((9f/255f), (204f/255f), (138f/255f),1.0f);

			jelly5Model.intensity = 0.2f;
			jelly4Model.intensity = 0.2f;
			jelly6Model.intensity = 0.2f;
			jelly7Model.intensity = 0.2f;
			break;
			
		case 10:
			primaryColor.set((206f/255f), (194f/255f), (3f/255f), 1.0f);
			accentColorA.set((227f/255f), (219f/255f), (93f/255f),1.0f);
			accentColorB.set((206f/255f), (194f/255f), (3f/255f),1.0f);
			secondaryColor.set((227f/255f), (219f/255f), (93f/255f),1.0f);

			jelly5Model.intensity = 0.3f;
			jelly4Model.intensity = 0.3f;
			jelly6Model.intensity = 0.3f;
			jelly7Model.intensity = 0.3f;
			break;

		default:
			break;
		}
		
	}

	
	public void configure(int paletteIndex, int skyColorIndex, int dens, int orientation) {
		
		
		// The parameters are stored under other roles: orientation becomes screenHeight and dens
		// becomes screenWidth, while the orientation field is left unchanged.
		this.paletteIndex=paletteIndex;
		screenHeight=orientation;
		this.skyColorIndex=skyColorIndex;
		
		// Integer division: density 70 gives (70 / 35) * 100 = 200, so pixelScale is screenHeight
		// / 200. At density 30 or less the divisor would be 0, which is why the branch below
		// overrides it to screenHeight / 100.
		pixelScale = screenHeight / ((density / 35) * 100);

		if(density<=30) 
		{
			pixelScale=screenHeight/100f;
		}
		screenWidth=dens;
		refreshed=false;
		// The sky is applied before the palette; applySkyColor uses background, which initObjects
		// has already created.
		applySkyColor(this.skyColorIndex);
		applyPalette(this.paletteIndex);
		
	}
	
	
	//======== Handle touch event ===========//
	public boolean handleTouch(MotionEvent event)
	{
		float x = event.getX();
		
		// Only moves change the speed, but every action updates lastTouchX below.
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
		
			float diffX = x - lastTouchX;			
			if(edgeFactor <= 0f || edgeFactor >= 1f) { diffX = 0; }			
			// Dragging right lowers swipeSpeed: a 100 px move to the right subtracts 0.05.
			swipeSpeed -= diffX * 0.0005f;
			if(swipeSpeed >=  .55f) {swipeSpeed= 0.55f;}
			if(swipeSpeed <= -.55f) {swipeSpeed=-0.55f;}			
		}
		
		lastTouchX = x;
		
		// Always reports the event as consumed.
		return true;
	}
	
	
	//Initialize objects
	public void initObjects()
	{
	
		// Created here but filled with texture data only in onSurfaceCreated.
		jellyfishTexture = new ModelLoader();

		// Init jellyfish system / swarms
		jellyfish0 = new JellyfishSwarm(this, 20, 25.f, 1.5f, 0.5f, 10, -10, -0.4f, primaryColor, 1f);
		jellyfish1 = new JellyfishSwarm(this, 20, 25.f, 1.5f, 0.5f, 8, -8, -0.4f, primaryColor, 1f);
		jellyfish2 = new JellyfishSwarm(this, 20, 25.f, 1.5f, 0.5f, 10, -10, -0.4f, primaryColor, 1f);
		jellyfish3 = new JellyfishSwarm(this, 20, 25.f, 1.5f, 0.5f, 8, -8, -0.4f,  primaryColor, 1f);
		
		//Init bubbles system
		bubbleFieldA = new ParticleSystem(10, 10, 8, 1.5f, -10, 10, 0, primaryColor);	
		bubbleFieldB = new ParticleSystem(10, 10, 10, 1.5f, -10, 10, 0, primaryColor);	
		bubbleFieldC = new ParticleSystem(10, 10, 7, 1.5f, -10, 10, 0, primaryColor);	
		bubbleFieldD = new ParticleSystem(10, 10, 11, 1.5f, -10, 10, 0, primaryColor);	
		
		// Set external resources
		jellyfish0.setResources(context, R.raw.buidtexturejf);
		jellyfish1.setResources(context, R.raw.buidtexturejf);
		jellyfish2.setResources(context, R.raw.buidtexturejf);	
		jellyfish3.setResources(context, R.raw.buidtexturejf);
		// Create the background plane only once
		if (background == null) {
			background = new SkyBackground(context, 24.0f, 24.0f, -13.0f);
		}
		//Load models
		loadModels();
	}

	/**
	 * Every swarm gets twice the offset as its particle count; for example, 5 gives 10.
	 */
	public void setJellyfishOffset(int offset) {
		
		jellyfish0.setParticleCount(2*offset);	
		jellyfish1.setParticleCount(2*offset);	
		jellyfish2.setParticleCount(2*offset);	
		jellyfish3.setParticleCount(2*offset);	
		
	}
	public void resetSwipe() {
		swipeSpeed=0.0f;
		
	}

	public void releaseResources() {

		// The background is the only object released here.
		if (background != null) background.release();
	}
	
	
	//Updates all render elements
	@Override
	public void onDrawFrame(GL10 unused)
	{
		animTime += 0.05f;
				
		yaw += swipeSpeed ;
		
		// Yaw is clamped before the decay below, which then removes a twentieth of the speed per
		// frame: 0.55 becomes 0.5225, and the speed keeps shrinking toward zero.
		if(yaw >= 6f) yaw = 6f;
		if(yaw <= -6f) yaw = -6f;
		
		// Swipe momentum decays every frame
		if(swipeSpeed!=0) swipeSpeed = swipeSpeed  - (swipeSpeed / 20f);
		
		
		/////////////////////////////////////// >< //////////////////////////////////////////////////////
		
		// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// With LEQUAL and a clear depth of 1, fragments at equal depth or at the far plane still
		// pass.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glClearDepthf(1.0f);
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// The model is rebuilt each frame as a pure rotation of 10 × yaw degrees about z.
		Matrix.setIdentityM(modelMatrix, 0);		
		Matrix.setRotateM(modelMatrix, 0, 10f*yaw, 0f, 0f, 1f);
		// viewProjectionMatrix holds view × model at this point; the projection is applied on the
		// next line.
		Matrix.multiplyMM(viewProjectionMatrix, 0, camera.getViewMatrix(this), 0, modelMatrix, 0);
		
		// mvpMatrix is frustum × view × model, as used by the background draw.
		Matrix.multiplyMM(mvpMatrix, 0, frustumMatrix, 0, viewProjectionMatrix, 0);	

			
	
		//= Background =//	
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		//Draw background
		if(paletteApplied)background.draw(this, modelMatrix, mvpMatrix, camera, true);
		
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	
		
		GLES20.glEnable(GLES20.GL_BLEND);
		// ONE, ONE_MINUS_SRC_ALPHA blending expects colours already multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
	galaxyEmitter.setColor(26f,26f,5f,0);
		// dustTexture is created in onSurfaceCreated, so this requires that callback to have run.
		galaxyEmitter.draw(this, 3, 20, dustTexture, 15.f, 1.f,animTime);
		
		// Blending is switched off before the swarms are drawn.
		GLES20.glDisable(GLES20.GL_BLEND);		

		
		// Jellyfishes
			jellyfish0.draw(0.0f, camera, this, false, primaryColor,jelly5Model,jellyfishTexture.getTextureId(),jellyfishTexture.getTextureId());
			// Each swarm gets its own colour role and mesh, but the same texture id for both
			// texture arguments.
			jellyfish1.draw(0.0f, camera, this,false, secondaryColor,jelly4Model,jellyfishTexture.getTextureId(),jellyfishTexture.getTextureId());
			jellyfish2.draw(0.0f, camera, this,false, accentColorB,jelly6Model,jellyfishTexture.getTextureId(),jellyfishTexture.getTextureId());
			jellyfish3.draw(0.0f, camera, this,false, accentColorA,jelly7Model,jellyfishTexture.getTextureId(),jellyfishTexture.getTextureId());

			
		///////////////////////////////////////////////////////////////////////////////////////////////
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
	    
	    //Set viewport
		GLES20.glViewport(0, 0, width, height);

		// ratio = width / height; for example, 1080 x 1920 gives 0.5625.
		float ratio = (float) width / height;
		float ratioFactor = 1f;
		float frustumZoom = 0.055f;
		
		// Orientation
		if (width < height) {// Portrait
			// Portrait keeps the horizontal half-width at 0.055 and stretches the vertical extent
			// by 1 / ratio. For ratio 0.5625, top is about 0.0978.
			camera.frustumLeft = -frustumZoom * ratioFactor;
			camera.frustumRight = frustumZoom * ratioFactor;
			camera.frustumBottom = -frustumZoom / ratio * ratioFactor;
			camera.frustumTop = frustumZoom / ratio * ratioFactor;
			orientation = 90;
		} else {// Landscape
			// Landscape instead widens the horizontal extent by ratio and keeps the vertical
			// half-height at 0.055.
			camera.frustumLeft = -frustumZoom * ratio * ratioFactor;
			camera.frustumRight = frustumZoom * ratio * ratioFactor;
			camera.frustumBottom = -frustumZoom * ratioFactor;
			camera.frustumTop = frustumZoom * ratioFactor;
			// The orientation set here is read by the applyPalette call at the end of this method.
			orientation = 0;
		}

		//// Create frustum
		Matrix.frustumM(frustumMatrix, 0, camera.frustumLeft, camera.frustumRight,
				camera.frustumBottom, camera.frustumTop, 0.1f, 150);
		//// Create MVP matrix				
		Matrix.multiplyMM(mvpMatrix, 0, frustumMatrix, 0, viewProjectionMatrix, 0);
		//// Calculate frustum planes
		camera.calculateFrustumPlanes(this);
		
		//////////////////////////////////////////////////////////////////////
		applyPalette(paletteIndex);
		
	}
	
	//Setup surface
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		
		
		// Holders for the dust texture and a spare slot; jellyfishTexture was made in initObjects
		// and is loaded further down.
		dustTexture = new ModelLoader();
		spareTexture = new ModelLoader();

		GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
		
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		camera.calculateFrustumPlanes(this);
		
		float[] aliasedPointSizeRange = new float[2];
		GLES20.glGetFloatv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, aliasedPointSizeRange, 0);				
		// Meshes built in loadModels get their setup call only once a surface exists.
		jelly4Model.setup(0);
		jelly5Model.setup(0);
		jelly6Model.setup(0);
		jelly7Model.setup(0);
		
		// Runs before configure below, so it receives the screenWidth stored by the previous
		// configure call.
		galaxyEmitter.setupShaders(0, screenWidth, fieldOfView);
		
		// Reapplies sky colour and palette and recomputes pixelScale from the stored width and
		// height.
		configure(this.paletteIndex,this.skyColorIndex, this.screenWidth, (int)screenHeight);
		
		// Construct programs
		bubbleFieldA.createShader();
		bubbleFieldB.createShader();
		bubbleFieldC.createShader();
		bubbleFieldD.createShader();
		
		jellyfish0.initialize();
		jellyfish1.initialize();
		jellyfish2.initialize();
		jellyfish3.initialize();
		// Jellyfish settings
		jellyfish0.scaleRange = 7;
		jellyfish1.scaleRange = 8;
		jellyfish2.scaleRange = 7;
		jellyfish3.scaleRange = 8;
		
		// The same raw resource that initObjects handed to each swarm through setResources.
		InputStream stream = context.getResources().openRawResource(R.raw.buidtexturejf);
		
	
		// Load texture data
		jellyfishTexture.load(stream);
	
		// The stream is closed right after loading, and close failures are only printed.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		stream = context.getResources().openRawResource(R.raw.dust);
		
		// Load texture data
		dustTexture.load(stream);
		
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Background textures load last, after the jellyfish and dust textures.
		background.loadTextures();
	}

	public ModelLoader spareTexture;
	public ModelLoader jellyfishTexture;
	/**
	 * One mesh per swarm in onDrawFrame: jelly5 for swarm 0, jelly4 for 1, jelly6 for 2 and jelly7
	 * for 3.
	 */
	private ObjModel jelly4Model;
	private ObjModel jelly5Model;
	private ObjModel jelly6Model;
	private ObjModel jelly7Model;
	public ModelLoader dustTexture;
	/**
	 * The point-sprite galaxy, drawn between the background and the swarms.
	 */
	private ParticleRenderer galaxyEmitter;


}
