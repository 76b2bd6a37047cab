/*
 * Checks what the settings and the engine callbacks do to the scene: which scene and texture size
 * are built, how pages, drags, speed and saturation move layers and pick shader programs, how snow
 * falls, and what hiding, a new surface and destruction do. Preferences are written before start,
 * and private state is read by reflection through the engine's renderer field.
 */
package tech.torvotix.catmania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.torvotix.catmania.scene.SceneOne;
import tech.torvotix.catmania.scene.SceneOneNY;
import tech.torvotix.catmania.wallpaper.Renderer;
import tech.torvotix.catmania.wallpaper.Service;

/**
 * The live wallpaper as the picker runs it: Service, its engine's callbacks, frames on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	// 1080x1920 gives a world 1.125 wide; a background tile's parallax is 0.1 and a drag moves three times as far
	private static final float WIDTH = 1.125f;

	/**
	 * The store the tests write settings into before start, and from which they read the saved
	 * page step.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperService.Engine engine;

	/**
	 * Takes key, value pairs, all as strings; an odd count throws on the missing value. commit
	 * writes at once, so the engine sees the values when it starts.
	 */
	private void set(String... keysAndValues) {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
	}

	/**
	 * Follows the host's order: surface created, sized, then shown. Idling runs what those
	 * callbacks posted, after which the tests expect a built scene.
	 */
	private void start(int width, int height) {
		engine = Robolectric.buildService(Service.class).create().get().onCreateEngine();
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, width, height);
		engine.onVisibilityChanged(true);
		shadowMainLooper().idle();
	}

	/**
	 * Fully qualified because Object in this package is the scene object. getDeclaredField looks
	 * only at the type given, so type must be the class that declares the field, as Object.class
	 * is for rotation.
	 */
	private static java.lang.Object field(Class<?> type, java.lang.Object owner, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private Scene scene() throws ReflectiveOperationException {
		return ((Renderer) field(engine.getClass(), engine, "renderer")).getScene();
	}

	private Object object(String name) throws ReflectiveOperationException {
		return scene().objects.get(name);
	}

	private float x(String name) throws ReflectiveOperationException {
		return object(name).getPosX();
	}

	/**
	 * A down and one move at the same time, both at y 900: drag(1000, 400) is 600 px to the left.
	 */
	private void drag(float from, float to) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 900, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 900, 0));
	}

	private void frames(long millis) {
		shadowMainLooper().idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A zero time for the next task means none is queued, so no further frame is coming.
	 */
	private boolean drawing() {
		return !shadowMainLooper().getNextScheduledTaskTime().isZero();
	}

	@Test
	public void sceneOneIsBuiltFromTheAtlasesForTheScreenAndDrawn() throws Exception {
		start(1080, 1920);
		Scene scene = scene();
		assertTrue(scene instanceof SceneOne && !(scene instanceof SceneOneNY));
		assertEquals(34, scene.objects.size());
		Set<Integer> programs = new HashSet<Integer>(Arrays.asList(scene.getDefaultShaderProgramHandle(), scene.getAlphaShaderProgramHandle(),
				scene.getDefaultSaturationShaderProgramHandle(), scene.getAlphaSaturationShaderProgramHandle(), 0));
		// Five distinct values with 0 among them: the four programs all differ and none of them is
		// 0.
		assertEquals(5, programs.size());
		for (Object object : scene.objects.values()) {
			// The larger side, 1920, picks the 1280 textures; after the restart at 480x800, 800
			// picks the 960 ones.
			assertTrue(object.getTexture().getFileName().startsWith("textures/SceneOne/1280/"));
		}
		// the foreground fan is drawn last
		assertEquals(scene.getAlphaShaderProgramHandle(), scene.getCurrentShaderProgramHandle());
		assertEquals(object("oFanForeground").getTextureHandle(), scene.getCurrentBoundTextureHandle());
		frames(1000);

		start(480, 800);
		for (Object object : scene().objects.values()) {
			assertTrue(object.getTexture().getFileName().startsWith("textures/SceneOne/960/"));
		}
	}

	@Test
	public void theNewYearSceneHasSnowAndItsHatsAndLimbsFollowTheFans() throws Exception {
		set("selected_scene", "2");
		start(1080, 1920);
		assertTrue(scene() instanceof SceneOneNY);
		assertEquals(77, scene().objects.size());
		for (String name : ((SceneOneNY) scene()).snowObjects) {
			assertTrue(object(name).getTexture().getFileName().endsWith("/1280/etc1-atlas-5.pkm"));
		}
		float fan = x("oFuns04");
		// One page right from the middle, with a step of 0.25.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		assertNotEquals(fan, x("oFuns04"), 0.1f);
		// Each hat and limb keeps a fixed x distance from its fan.
		assertEquals(x("oFuns04") + 0.759f, x("oNyHat"), 1e-5f);
		assertEquals(x("oFuns07") + 0.375f, x("oNyHat2"), 1e-5f);
		assertEquals(x("oFuns02") + 0.62f, x("oNyHat3"), 1e-5f);
		assertEquals(x("oFuns05") + 0.558f, x("oNyLimb"), 1e-5f);
		assertEquals(x("oFuns03") + 0.645f, x("oNyLimb2"), 1e-5f);
		assertEquals(x("oFuns01") + 0.54f, x("oNyLimb3"), 1e-5f);
		frames(1000);
	}

	@Test
	public void aNewSceneChoiceTakesOverAtTheNextSurfaceChange() throws Exception {
		start(1080, 1920);
		Scene old = scene();
		set("selected_scene", "2");
		// The stored choice alone changes nothing until the surface is set again; the old scene is
		// then no longer ready.
		engine.onSurfaceChanged(null, 0, 1080, 1920);
		shadowMainLooper().idle();
		assertTrue(scene() instanceof SceneOneNY);
		assertEquals(77, scene().objects.size());
		assertTrue(scene().isReady());
		assertFalse(old.isReady());
	}

	@Test
	public void aDragMovesTheLayersOverTheFollowingFramesThenDrawingStops() throws Exception {
		set("animation_parallax_type", "2");
		start(1080, 1920);
		float background = x("oBg01");
		// The width of the fan row: eight fans, each 0.85 times its texture's aspect ratio; a fan
		// that wraps round moves by this much.
		float fans = 8 * 0.85f * object("oFuns01").getTextureWidth() / object("oFuns01").getTextureHeight();
		float fan = x("oFuns01");

		drag(1000, 400);
		shadowMainLooper().idle();
		// one frame moves at most a thirtieth of the width: 36 px
		assertEquals(background - 36f / 1080 * WIDTH * 0.1f * 3, x("oBg01"), 1e-5f);
		assertTrue(drawing());
		frames(1000);
		// After a second the whole 600 px has been covered: 600 / 1080 * 1.125 * 0.1 * 3 = 0.1875.
		// Nothing is then left to move, and frames stop.
		assertEquals(background - 600f / 1080 * WIDTH * 0.1f * 3, x("oBg01"), 1e-5f);
		assertFalse(drawing());

		// the first fan went out on the left and came back on the right
		assertEquals(fan - 600f / 1080 * WIDTH * 0.4f * 3 + fans, x("oFuns01"), 1e-4f);
		float rotation = (Float) field(Object.class, object("oSofitRed"), "rotation");
		// Rotation is derived from x: 8 plus 50 times x.
		assertEquals(x("oSofitRed") * 50 + 8, rotation, 1e-4f);
	}

	@Test
	public void automaticParallaxFollowsDragsUntilPagesArrive() throws Exception {
		start(1080, 1920);
		float background = x("oBg01");
		drag(500, 200);
		frames(1000);
		assertTrue(x("oBg01") < background);

		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// 0.5 is the middle page and puts the background back where it started; drags after that
		// move nothing.
		assertEquals(background, x("oBg01"), 1e-5f);
		drag(500, 200);
		frames(1000);
		assertEquals(background, x("oBg01"), 1e-5f);
	}

	@Test
	public void pagesMoveTheLayersWithinTheirLimitsAndTheStepIsSaved() throws Exception {
		set("animation_parallax_type", "1");
		start(1080, 1920);
		float background = x("oBg01");
		float cat = x("oCatLeft");

		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(background, x("oBg01"), 1e-5f);
		assertEquals("0.25", preferences.getString("xOffsetStepSaved", null));
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		// One step of 0.25: 1.125 * 0.1 = 0.1125 for the background, and 1.125 * 0.14 = 0.1575 for
		// the cat.
		assertEquals(background - WIDTH * 0.1f, x("oBg01"), 1e-5f);
		assertEquals(cat - WIDTH * 0.14f, x("oCatLeft"), 1e-5f);
		// no step given: the saved one
		engine.onOffsetsChanged(1f, 0, -1f, 0, 0, 0);
		assertEquals(background - 2 * WIDTH * 0.1f, x("oBg01"), 1e-5f);

		// a hundred pages would take the background past its edge
		engine.onOffsetsChanged(1f, 0, 0.01f, 0, 0, 0);
		float tile = (float) object("oBg01").getTextureWidth() / object("oBg01").getTextureHeight();
		// Clamped at half of two tiles less the screen width, far short of the 5.625 that 50 steps
		// would give.
		assertEquals(background - (2 * tile - WIDTH) / 2, x("oBg01"), 1e-5f);
		assertEquals("0.01", preferences.getString("xOffsetStepSaved", null));
		// the fans wrap round and stay in their row
		float fan = 0.85f * object("oFuns01").getTextureWidth() / object("oFuns01").getTextureHeight();
		for (int i = 1; i <= 8; i++) {
			assertEquals(-fan / 2, x("oFuns0" + i), 4.5f * fan);
		}

		// a quad inside the screen gets no room to move either way
		Object quad = new Object("quad", scene(), object("oCatLeft").getTexture()).setLeftTop(-0.25f, 0f).setHeight(0.5f).calculateGeometry().setAutoLimitX();
		quad.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(-0.25f, quad.getPosX(), 1e-6f);
		quad.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
		assertEquals(-0.25f, quad.getPosX(), 1e-6f);
	}

	@Test
	public void offsetsAndTouchesBeforeTheSurfaceAreDropped() throws Exception {
		engine = Robolectric.buildService(Service.class).create().get().onCreateEngine();
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		drag(1000, 400);
		// The renderer exists but has no scene: neither event built one.
		assertNull(scene());
	}

	@Test
	public void speedAndSaturationChangeTheMovementAndThePrograms() throws Exception {
		set("animation_parallax_type", "1", "animation_parallax_speed", "2", "effects_saturation", "50");
		start(1080, 1920);
		float background = x("oBg01");
		engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
		// Speed 2 doubles a step: 2 * 0.1125 = 0.225.
		assertEquals(background - 2 * WIDTH * 0.1f, x("oBg01"), 1e-5f);
		shadowMainLooper().idle();
		assertEquals(scene().getAlphaSaturationShaderProgramHandle(), scene().getCurrentShaderProgramHandle());
	}

	@Test
	public void fallingSnowMovesEachFrameAtTheChosenSpeed() throws Exception {
		set("selected_scene", "2", "scene_2_snow_type", "1", "scene_2_snow_speed", "10");
		start(1080, 1920);
		Object flake = object("sfz1o1");
		float x = flake.getPosX(), y = flake.getPosY();
		frames(16);
		// After 16 ms at speed 10: x changes by -0.02 * 0.1 = -0.002 and y by -0.035 * 0.1 =
		// -0.0035.
		assertEquals(x - 0.02f * 0.1f, flake.getPosX(), 1e-6f);
		assertEquals(y - 0.035f * 0.1f, flake.getPosY(), 1e-6f);
		assertTrue(drawing());
	}

	@Test
	public void staticSnowMovesOnlyWithTheParallax() throws Exception {
		set("selected_scene", "2", "animation_parallax_type", "2");
		start(1080, 1920);
		Object flake = object("sfz1o1");
		float y = flake.getPosY();
		frames(1000);
		// Static snow stays still over a second of idling, and the looper is left empty.
		assertEquals(y, flake.getPosY(), 0);
		assertFalse(drawing());
		drag(1000, 400);
		frames(1000);
		// The 600 px drag's 0.1875, times 5 and times 0.1: y falls by 0.09375.
		assertEquals(y - 5 * 600f / 1080 * WIDTH * 0.1f * 3 * 0.1f, flake.getPosY(), 1e-4f);
	}

	@Test
	public void hiddenStopsTheFallingSnowAndShownStartsItAgain() throws Exception {
		set("selected_scene", "2", "scene_2_snow_type", "1");
		start(1080, 1920);
		Object flake = object("sfz1o1");
		// While hidden the flake keeps its place and nothing stays scheduled; once shown again, it
		// falls within 100 ms.
		engine.onVisibilityChanged(false);
		float y = flake.getPosY();
		frames(1000);
		assertEquals(y, flake.getPosY(), 0);
		assertFalse(drawing());

		engine.onVisibilityChanged(true);
		frames(100);
		assertTrue(flake.getPosY() < y);
		assertTrue(drawing());
	}

	@Test
	public void destroyReleasesTheRendererAndItsScene() throws Exception {
		set("selected_scene", "2", "scene_2_snow_type", "1");
		start(1080, 1920);
		Scene scene = scene();
		// Destroy ends the scene, drops the renderer field and leaves nothing scheduled.
		engine.onDestroy();
		assertFalse(scene.isReady());
		assertNull(field(engine.getClass(), engine, "renderer"));
		assertFalse(drawing());
	}
}
