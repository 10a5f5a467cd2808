/*
 * Robolectric tests of the engine's frame loop and of the renderer's scene. They cover jellyfish
 * motion and respawn, the cloud's particles, the sky's alpha swing, frustum planes, palette and
 * sky settings, and OBJ reading. startWallpaper and startGlThread play the parts of Android and
 * the GL thread, and the other test classes reuse them. field reads private state by reflection.
 */
package com.PelbeTia.jellyfishes3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Starts the wallpaper as Android does: binds the service, makes its engine, gives it its
	 * surface and shows it.
	 */
	static PelbeTiaWallpaperService.PelbeTiaEngine startWallpaper() {
		// setupService creates the service and runs its onCreate.
		PelbeTiaWallpaperService service = Robolectric.setupService(PelbeTiaWallpaperService.class);
		PelbeTiaWallpaperService.PelbeTiaEngine engine =
				(PelbeTiaWallpaperService.PelbeTiaEngine) service.onCreateEngine();
		// Passes the engine's own holder, as a real wallpaper does; this builds the renderer and
		// the surface.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Becoming visible starts the refresh loop.
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Plays the GL thread's part, which has no EGL here: surface created, portrait size, frames.
	 */
	static JellyfishRenderer startGlThread(PelbeTiaWallpaperService.PelbeTiaEngine engine) {
		// Null works only while the renderer ignores its GL10 and EGLConfig arguments.
		engine.renderer.onSurfaceCreated(null, null);
		engine.renderer.onSurfaceChanged(null, 1080, 1920);
		return engine.renderer;
	}

	static void drawFrames(JellyfishRenderer renderer, int frames) {
		for (int i = 0; i < frames; i++) {
			renderer.onDrawFrame(null);
		}
	}

	/**
	 * getDeclaredField searches only the object's own class, not its superclasses, so the field
	 * must be declared there.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static Jellyfish[] jellyfishOf(JellyfishSwarm swarm) throws Exception {
		return (Jellyfish[]) field(swarm, "jellyfishes");
	}

	@Test
	public void wallpaperStartsAndKeepsFramesComingWhileVisible() {
		PelbeTiaWallpaperService.PelbeTiaEngine engine = startWallpaper();
		// The renderer got the service itself as its context.
		assertSame(engine.wallpaperService, engine.renderer.context);
		// The refresh comes back every FRAME_DELAY: one second later the next one is still due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// FRAME_DELAY is 33 ms, since 1000 / 30 is integer division. A next task between 0 and 33
		// ms away means the loop is still posting.
		long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		assertTrue(next > 0 && next <= PelbeTiaWallpaperService.PelbeTiaEngine.FRAME_DELAY);
		engine.onVisibilityChanged(false);
		// Duration.ZERO means nothing is queued after hiding.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		engine.onDestroy();
	}

	@Test
	public void sceneDrawsRisingJellyfishTurningCloudAndSkyRhythm() throws Exception {
		JellyfishRenderer renderer = startGlThread(startWallpaper());
		Object sky = renderer.background;
		drawFrames(renderer, 1);
		Jellyfish jelly = jellyfishOf(renderer.jellyfish2)[0];
		float startY = jelly.posY, startFade = jelly.fade;
		// The cloud's matrix after the first frame, to compare once it has turned.
		float[] cloud = renderer.modelViewMatrix.clone();
		drawFrames(renderer, 59);
		// After 59 more frames the jellyfish has risen and faded, and the cloud's matrix has
		// changed.
		assertTrue(jelly.posY > startY);
		assertTrue(jelly.fade < startFade);
		assertFalse(java.util.Arrays.equals(cloud, renderer.modelViewMatrix));
		// The sky's alpha swings between its colour's alpha 1 - 0.3 and + 0.3.
		float low = 1f, high = 1f;
		// 240 frames span a full swing of the sky's alpha.
		for (int i = 0; i < 240; i++) {
			drawFrames(renderer, 1);
			low = Math.min(low, (Float) field(sky, "timeOfDay"));
			high = Math.max(high, (Float) field(sky, "timeOfDay"));
		}
		// Both ends are checked to within 0.01.
		assertEquals(0.7f, low, 0.01f);
		assertEquals(1.3f, high, 0.01f);

		// The cloud's particles come from the bright disc of galaxy256j, centre (16, 16), radius 10.
		float[] positions = (float[]) field(field(renderer, "galaxyEmitter"), "positions");
		for (int i = 0; i < positions.length; i += 3) {
			// Maps a position back to a pixel offset from the centre: x spans -1.5 to 1.5 over 32
			// columns and y is flipped. For example, (0, 0) maps to column 16, row 16, which is
			// offset (0, 0).
			float x = (positions[i] + 1.5f) / 3f * 32f - 16f, y = (1.5f - positions[i + 1]) / 3f * 32f - 16f;
			// Within radius 10 means a squared offset of at most 100.
			assertTrue(x * x + y * y <= 100f);
		}
	}

	@Test
	public void frustumPlanesBoundTheViewOnAllSixSides() {
		JellyfishRenderer renderer = startGlThread(startWallpaper());
		// An identity view and a plain frustum from -1 to 1 with near 1 and far 10 give planes
		// whose signs are easy to predict.
		android.opengl.Matrix.setIdentityM(renderer.camera.viewMatrix, 0);
		android.opengl.Matrix.frustumM(renderer.mvpMatrix, 0, -1, 1, -1, 1, 1, 10);
		renderer.camera.calculateFrustumPlanes(renderer);
		// Straight ahead is inside all six planes; past the right, left, bottom, top, far and near
		// side a point is outside that plane alone.
		float[][] points = { { 0, 0, -5 }, { 20, 0, -5 }, { -20, 0, -5 }, { 0, -20, -5 }, { 0, 20, -5 },
				{ 0, 0, -20 }, { 0, 0, -0.5f } };
		for (int p = 0; p < points.length; p++) {
			for (int plane = 0; plane < 6; plane++) {
				float[] f = renderer.camera.frustumPlanes[plane];
				// The plane equation ax + by + cz + d; a negative value means outside that plane.
				float distance = f[0] * points[p][0] + f[1] * points[p][1] + f[2] * points[p][2] + f[3];
				// p == plane + 1 expects point 1 outside plane 0, point 2 outside plane 1 and so
				// on, while point 0 is outside none.
				assertEquals("point " + p + ", plane " + plane, p == plane + 1, distance < 0);
			}
		}
	}

	@Test
	public void cloudKeepsOnlyPixelsFrom0x333333Up() throws Exception {
		// brightness-cut.png is one row: 0x330000, 0x340000, 0x333333, 0x333332.
		Context app = RuntimeEnvironment.getApplication();
		// Every raw resource opened through this context is the test image, whatever the id.
		Context image = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), null) {
					@Override
					public InputStream openRawResource(int id) {
						return WallpaperTest.class.getResourceAsStream("/brightness-cut.png");
					}
				};
			}
		};
		float[] positions = (float[]) field(new ParticleRenderer(image, 10, 15, 10f, 0f, 0), "positions");
		boolean second = false, third = false;
		for (int i = 0; i < positions.length; i += 3) {
			// x = -1.5 + 3 * column / 4
			second |= positions[i] == -0.75f;
			third |= positions[i] == 0f;
			// Only the second and third pixels (0x340000 and 0x333333) give particles; 0x330000
			// and 0x333332 give none.
			assertTrue(positions[i] == -0.75f || positions[i] == 0f);
		}
		assertTrue(second && third);
	}

	@Test
	public void skyColourSixHidesTheSkyAndAnUnknownOneKeepsItsSetup() throws Exception {
		JellyfishRenderer renderer = startGlThread(startWallpaper());
		// Sky colour 3 applies the palette.
		renderer.configure(0, 3, 160, 90);
		assertTrue(renderer.paletteApplied);
		renderer.configure(0, 6, 160, 90);
		assertFalse(renderer.paletteApplied);
		// The background colour after sky colour 6, kept to compare later.
		Vec4 black = (Vec4) field(renderer.background, "color");
		float[] blackColour = { black.x, black.y, black.z, black.w };
		// An unknown sky colour 9 sets paletteApplied again but leaves the background colour as it
		// was.
		renderer.configure(0, 9, 160, 90);
		assertTrue(renderer.paletteApplied);
		assertArrayEquals(blackColour, new float[] { black.x, black.y, black.z, black.w }, 0f);
	}

	@Test
	public void unknownPaletteTurnsOnlyThePrimaryColourWhite() {
		JellyfishRenderer renderer = startGlThread(startWallpaper());
		// Palette 11 is unknown. primaryColor becomes white, while accentColorA.x is 250/255 after
		// both calls.
		renderer.configure(3, 0, 160, 90);
		renderer.configure(11, 0, 160, 90);
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, new float[] { renderer.primaryColor.x,
				renderer.primaryColor.y, renderer.primaryColor.z, renderer.primaryColor.w }, 0f);
		assertEquals(250f / 255f, renderer.accentColorA.x, 1e-6f);
	}

	@Test
	public void jellyfishAboveHeightTenFadesOutAndRespawns() throws Exception {
		JellyfishRenderer renderer = startGlThread(startWallpaper());
		drawFrames(renderer, 1);
		Jellyfish jelly = jellyfishOf(renderer.jellyfish3)[0];
		// Puts the jellyfish above height 10 at its resting fade.
		jelly.posY = 10.5f;
		jelly.fade = jelly.targetFade = renderer.jellyfish3.restingFade;
		// After 100 frames it is still above 10 and has faded to about 0.59.
		drawFrames(renderer, 100);
		assertTrue(jelly.posY > 10f);
		assertEquals(0.59f, jelly.fade, 0.02f);
		// After 60 more frames it has respawned below -2 and is fading in, between 0.8 and 1.
		drawFrames(renderer, 60);
		// respawned low, fading in again
		assertTrue(jelly.posY < -2f);
		assertTrue(jelly.fade > 0.8f && jelly.fade < 1f);
	}

	@Test
	public void objReaderCutsPolygonFacesIntoTriangles() throws Exception {
		// Built from an asset only to get an instance; read then replaces its arrays with the
		// small mesh below.
		ObjModel model = new ObjModel(RuntimeEnvironment.getApplication(), "jf4.obj");
		// A quad face gives 6 corners and a triangle without texture coordinates gives 3, for 9 in
		// all.
		model.read(new ByteArrayInputStream(("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\n"
				+ "vt 0 0\nvt 1 0.25\nvn 0 0 1\n"
				+ "f 1/1/1 2/2/1 3/1/1 4/2/1\nf 4//1 3//1 1//1\n").getBytes()));
		assertEquals(9, model.vertexCount);
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0,
				0, 1, 0, 1, 1, 0, 0, 0, 0 }, model.positions, 0f);
		// v is turned over for GL; faces without vt keep 0
		assertArrayEquals(new float[] { 0, 1, 1, 0.75f, 0, 1, 0, 1, 0, 1, 1, 0.75f, 0, 0, 0, 0, 0, 0 },
				model.texCoords, 0f);
		// normals[26] is the z of the last corner: index 8 × 3 + 2.
		assertEquals(1f, model.normals[26], 0f);
	}
}
