/*
 * Adds New Year snow to SceneOne: 36 flakes in four layers of nine, plus hat and limb objects that
 * follow other scene objects. Each surface change re-reads the snow type and speed from
 * preferences. Type 1 animates the flakes on every continuous frame at fixed speeds and turns off
 * automatic offset handling for them. Any other type keeps on-demand rendering, and type 2 also
 * drops each flake by an amount tied to its horizontal shift during post-processing. Flakes wrap
 * left and right by three item widths and upward by 3 units.
 */
package tech.torvotix.catmania.scene;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import tech.torvotix.catmania.Debug;
import tech.torvotix.catmania.wallpaper.Renderer;

/**
 * Scene type #1 New Years Special.
 */
public class SceneOneNY extends SceneOne {
	private static String TAG = "SceneOneNY";

	/**
	 * Read from preferences; the switches only handle -10, -5, 0, 5 and 10, and any other value
	 * leaves the speed fields unchanged.
	 */
	private int snowSpeed = 0;
	/**
	 * Starts at 2 and is only replaced in onSurfaceChanged, so visibility changes before that take
	 * the non-animated path.
	 */
	private int snowType = 2;
	/**
	 * In type 1 this is a per-frame step scaled by parallax; in the other types it multiplies the
	 * absolute xDiff instead.
	 */
	private float baseSnowAnimationVerticalSpeed = 0f;
	/**
	 * Used only by moveSnow, so it matters only in animated mode.
	 */
	private float baseSnowAnimationHorizontalSpeed = 0f;

	// Snowflake objects
	public String[] snowObjects = new String[] { "sfz1o1", "sfz1o2", "sfz1o3", "sfz1o4", "sfz1o5", "sfz1o6", "sfz1o7", "sfz1o8",
			"sfz1o9", "sfz2o1", "sfz2o2", "sfz2o3", "sfz2o4", "sfz2o5", "sfz2o6", "sfz2o7", "sfz2o8", "sfz2o9", "sfz3o1",
			"sfz3o2", "sfz3o3", "sfz3o4", "sfz3o5", "sfz3o6", "sfz3o7", "sfz3o8", "sfz3o9", "sfz4o1", "sfz4o2", "sfz4o3",
			"sfz4o4", "sfz4o5", "sfz4o6", "sfz4o7", "sfz4o8", "sfz4o9" };

	// Creation time in milliseconds
	public float time = System.nanoTime() / 1000 / 1000;

	public SceneOneNY(SharedPreferences mSharedPreferences, AssetManager assetManager, Renderer renderer) {
		super(mSharedPreferences, assetManager, renderer);
		if (Debug.DEBUG && Debug.DEBUG_SCENE) {
			Log.d(TAG, "SceneOneNY(<SharedPreferences>, <AssetManager>, <Renderer>)");
		}
		// Integer.parseInt throws NumberFormatException if the stored string is not a plain
		// integer.
		snowSpeed = Integer.parseInt(mSharedPreferences.getString("scene_2_snow_speed", "0"));
	}

	/**
	 * Each flake moves left and down; both steps are scaled by parallaxX. With speed setting 0 and
	 * parallax 0.5, x drops by 0.0015 and y drops by 0.00625 per frame, then the flake wraps if it
	 * has left the range.
	 */
	public void moveSnow() {
		for (String objName : snowObjects) {
			tech.torvotix.catmania.core.Object object = objects.get(objName);
			object.setPosXY(object.getPosX() - (baseSnowAnimationHorizontalSpeed * object.getParallaxX()), object.getPosY()
					- (baseSnowAnimationVerticalSpeed * object.getParallaxX()));
			cycleSfObjectX(object);
			cycleSfObjectY(object);
		}
	}

	@Override
	public void loadObjects() {
		super.loadObjects(true);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// On-demand redraws skip this, so the snow only advances while continuous rendering is on.
		if (renderMode == android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			moveSnow();
		}
		super.onDrawFrame(gl, true);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Check if renderer is ready...
		if (snowType == 1 && isReady()) {
			if (visible) {
				startSnowAnimation();
			} else {
				stopSnowAnimation();
			}
		}
	}

	private void startSnowAnimation() {
		// Init and start falling snow (animated).
		renderMode = android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		// Both the scene's renderMode, which onDrawFrame checks, and the engine's mode are set so
		// that they stay in step.
		renderer.getEngine().setRenderModeWOLock(android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	private void stopSnowAnimation() {
		// Stop falling snow (static)
		renderMode = android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;
		renderer.getEngine().setRenderModeWOLock(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);

		// Ties the tree's horizontal limit to the background's left limit after the parent has set
		// up sizes.
		objects.get("oNyTree").setLimitX(objects.get("oBg01").getLimitLeftX());

		// Snow config
		snowType = Integer.parseInt(mSharedPreferences.getString("scene_2_snow_type", "2"));
		snowSpeed = Integer.parseInt(mSharedPreferences.getString("scene_2_snow_speed", "0"));

		// Snowflake layer parallax
		float bgParallax = objects.get("oBg01").getParallaxX();
		// Deeper layers step up by 0.08. With a background parallax of 0.2 the layers get 0.2,
		// 0.28, 0.36 and 0.44.
		float sfz1Parallax = bgParallax;
		float sfz2Parallax = bgParallax + 0.08f;
		float sfz3Parallax = bgParallax + 0.16f;
		float sfz4Parallax = bgParallax + 0.24f;

		if (snowType == 1) {
			// Snow animation mode
			// Set speed according to settings
			switch (snowSpeed) {
			// The horizontal speed is always well below the vertical speed, so flakes drift
			// slightly as they fall.
			case -10:
				baseSnowAnimationHorizontalSpeed = 0.0005f;
				baseSnowAnimationVerticalSpeed = 0.0035f;
				break;
			case -5:
				baseSnowAnimationHorizontalSpeed = 0.0015f;
				baseSnowAnimationVerticalSpeed = 0.0075f;
				break;
			case 0:
				baseSnowAnimationHorizontalSpeed = 0.003f;
				baseSnowAnimationVerticalSpeed = 0.0125f;
				break;
			case 5:
				baseSnowAnimationHorizontalSpeed = 0.01f;
				baseSnowAnimationVerticalSpeed = 0.02f;
				break;
			case 10:
				// Snowstorm!
				baseSnowAnimationHorizontalSpeed = 0.02f;
				baseSnowAnimationVerticalSpeed = 0.035f;
				break;
			}

			// Snow objects skip offset calculations while animated
			for (String objName : snowObjects) {
				objects.get(objName).skipOffsetCalc(true);
			}

			// Start snowing
			startSnowAnimation();
		} else {
			// Snow static mode
			stopSnowAnimation();
			// Add speed to the snowflakes according to settings
			switch (snowSpeed) {
			// Slow settings replace the layer parallax with small fixed values and use a large
			// fall multiplier. Fast settings spread the layers wider but use a smaller multiplier.
			// Setting 0 keeps the default layers with a multiplier of 5.
			case -10:
				sfz1Parallax = 0.01f;
				sfz2Parallax = 0.015f;
				sfz3Parallax = 0.02f;
				sfz4Parallax = 0.025f;
				baseSnowAnimationVerticalSpeed = 100f;
				break;
			case -5:
				sfz1Parallax = 0.02f;
				sfz2Parallax = 0.03f;
				sfz3Parallax = 0.04f;
				sfz4Parallax = 0.05f;
				baseSnowAnimationVerticalSpeed = 50f;
				break;
			case 0:
				baseSnowAnimationVerticalSpeed = 5f;
				break;
			case 5:
				sfz1Parallax = bgParallax + 0.05f;
				sfz2Parallax = bgParallax + 0.2f;
				sfz3Parallax = bgParallax + 0.5f;
				sfz4Parallax = bgParallax + 1f;
				baseSnowAnimationVerticalSpeed = 2f;
				break;
			case 10:
				sfz1Parallax = bgParallax + 0.1f;
				sfz2Parallax = bgParallax + 0.5f;
				sfz3Parallax = bgParallax + 1f;
				sfz4Parallax = bgParallax + 1.5f;
				baseSnowAnimationVerticalSpeed = 1f;
				break;
			}
			// Enable automatic offset calculations
			for (String objName : snowObjects) {
				objects.get(objName).skipOffsetCalc(false);
			}
		}
		// Each layer's nine flakes share one parallax; these names must match the entries in
		// snowObjects.
		objects.get("sfz1o1").setParallax(sfz1Parallax);
		objects.get("sfz1o2").setParallax(sfz1Parallax);
		objects.get("sfz1o3").setParallax(sfz1Parallax);
		objects.get("sfz1o4").setParallax(sfz1Parallax);
		objects.get("sfz1o5").setParallax(sfz1Parallax);
		objects.get("sfz1o6").setParallax(sfz1Parallax);
		objects.get("sfz1o7").setParallax(sfz1Parallax);
		objects.get("sfz1o8").setParallax(sfz1Parallax);
		objects.get("sfz1o9").setParallax(sfz1Parallax);

		objects.get("sfz2o1").setParallax(sfz2Parallax);
		objects.get("sfz2o2").setParallax(sfz2Parallax);
		objects.get("sfz2o3").setParallax(sfz2Parallax);
		objects.get("sfz2o4").setParallax(sfz2Parallax);
		objects.get("sfz2o5").setParallax(sfz2Parallax);
		objects.get("sfz2o6").setParallax(sfz2Parallax);
		objects.get("sfz2o7").setParallax(sfz2Parallax);
		objects.get("sfz2o8").setParallax(sfz2Parallax);
		objects.get("sfz2o9").setParallax(sfz2Parallax);

		objects.get("sfz3o1").setParallax(sfz3Parallax);
		objects.get("sfz3o2").setParallax(sfz3Parallax);
		objects.get("sfz3o3").setParallax(sfz3Parallax);
		objects.get("sfz3o4").setParallax(sfz3Parallax);
		objects.get("sfz3o5").setParallax(sfz3Parallax);
		objects.get("sfz3o6").setParallax(sfz3Parallax);
		objects.get("sfz3o7").setParallax(sfz3Parallax);
		objects.get("sfz3o8").setParallax(sfz3Parallax);
		objects.get("sfz3o9").setParallax(sfz3Parallax);

		objects.get("sfz4o1").setParallax(sfz4Parallax);
		objects.get("sfz4o2").setParallax(sfz4Parallax);
		objects.get("sfz4o3").setParallax(sfz4Parallax);
		objects.get("sfz4o4").setParallax(sfz4Parallax);
		objects.get("sfz4o5").setParallax(sfz4Parallax);
		objects.get("sfz4o6").setParallax(sfz4Parallax);
		objects.get("sfz4o7").setParallax(sfz4Parallax);
		objects.get("sfz4o8").setParallax(sfz4Parallax);
		objects.get("sfz4o9").setParallax(sfz4Parallax);
	}

	@Override
	public void onOffsetsChangedPostprocess(tech.torvotix.catmania.core.Object object, float xDiff) {
		// Call parent
		super.onOffsetsChangedPostprocess(object, xDiff);
		// Offset changes and touch moves share the same follow and snow handling.
		sfPostprocess(object, xDiff);
	}

	@Override
	public void onTouchMovePositionChangePostprocess(tech.torvotix.catmania.core.Object object, float xDiff) {
		// Call parent
		super.onTouchMovePositionChangePostprocess(object, xDiff);
		sfPostprocess(object, xDiff);
	}

	/**
	 * Returns -1 when a flake leaves the left edge and is moved right, 1 when it leaves the right
	 * edge and is moved left, and 0 otherwise. With sfItemWidth 1 and sfTotalWidth 3, the left
	 * bound is -2.5, so x = -2.6 becomes 0.4; the right bound is 1.5, so x = 1.6 becomes -1.4.
	 */
	private int cycleSfObjectX(tech.torvotix.catmania.core.Object object) {
		int result = 0;
		if (object.getPosX() < (-sfTotalWidth / 2.0f - sfItemWidth)) {
			// Process left
			object.setPosX(object.getPosX() + 3.0f * sfItemWidth);
			result = -1;
		} else if (object.getPosX() > (sfTotalWidth / 2.0f)) {
			// Process right
			// Set X
			object.setPosX(object.getPosX() - 3.0f * sfItemWidth);
			result = 1;
		}
		return result;
	}

	/**
	 * Only the bottom edge wraps; a flake that goes below -1 moves up by 3, and nothing limits how
	 * high it can go.
	 */
	private void cycleSfObjectY(tech.torvotix.catmania.core.Object object) {
		// Cycle Y
		if (object.getPosY() < -1.0f) {
			object.setPosY(object.getPosY() + 3.0f);
		}
	}

	/**
	 * Each listed oFuns object pulls its hat or limb along at a fixed x offset, so those items
	 * move with it after every position update.
	 */
	private void sfPostprocess(tech.torvotix.catmania.core.Object object, float xDiff) {
		String objectName = object.getName();
		// Hat Limb coupling
		if (objectName.equals("oFuns04")) {
			objects.get("oNyHat").setPosX(object.getPosX() + 0.759f);
		}
		if (objectName.equals("oFuns07")) {
			objects.get("oNyHat2").setPosX(object.getPosX() + 0.375f);
		}
		if (objectName.equals("oFuns02")) {
			objects.get("oNyHat3").setPosX(object.getPosX() + 0.62f);
		}
		if (objectName.equals("oFuns05")) {
			objects.get("oNyLimb").setPosX(object.getPosX() + 0.558f);
		}
		if (objectName.equals("oFuns03")) {
			objects.get("oNyLimb2").setPosX(object.getPosX() + 0.645f);
		}
		if (objectName.equals("oFuns01")) {
			objects.get("oNyLimb3").setPosX(object.getPosX() + 0.54f);
		}

		// Snowflake objects
		if (objectName.equals("sfz1o1") || objectName.equals("sfz1o2") || objectName.equals("sfz1o3") || objectName.equals("sfz1o4")
				|| objectName.equals("sfz1o5") || objectName.equals("sfz1o6") || objectName.equals("sfz1o7")
				|| objectName.equals("sfz1o8") || objectName.equals("sfz1o9") || objectName.equals("sfz2o1")
				|| objectName.equals("sfz2o2") || objectName.equals("sfz2o3") || objectName.equals("sfz2o4")
				|| objectName.equals("sfz2o5") || objectName.equals("sfz2o6") || objectName.equals("sfz2o7")
				|| objectName.equals("sfz2o8") || objectName.equals("sfz2o9") || objectName.equals("sfz3o1")
				|| objectName.equals("sfz3o2") || objectName.equals("sfz3o3") || objectName.equals("sfz3o4")
				|| objectName.equals("sfz3o5") || objectName.equals("sfz3o6") || objectName.equals("sfz3o7")
				|| objectName.equals("sfz3o8") || objectName.equals("sfz3o9") || objectName.equals("sfz4o1")
				|| objectName.equals("sfz4o2") || objectName.equals("sfz4o3") || objectName.equals("sfz4o4")
				|| objectName.equals("sfz4o5") || objectName.equals("sfz4o6") || objectName.equals("sfz4o7")
				|| objectName.equals("sfz4o8") || objectName.equals("sfz4o9")) {
			// Wrap horizontally and compensate xDiff for the jump
			int cycleXres = cycleSfObjectX(object);
			// Offsets xDiff by the total width in the opposite direction of the wrap. For example,
			// xDiff 0.1 with a right-edge wrap and sfTotalWidth 3 gives -2.9, which the fall step
			// below then uses.
			if (cycleXres == 1) {
				xDiff = xDiff - sfTotalWidth;
			} else if (cycleXres == -1) {
				xDiff = xDiff + sfTotalWidth;
			}
			// The absolute value makes the flakes fall whichever way the view scrolls. With speed
			// setting 0, xDiff 0.1 and parallaxY 0.3, a flake drops 5 × 0.1 × 0.3 = 0.15.
			if (snowType == 2) {
				// Add vertical position according to xdiff, use abs
				object.setPosY(object.getPosY() - baseSnowAnimationVerticalSpeed * java.lang.Math.abs(xDiff) * object.getParallaxY());
			}
			// Runs in every mode, so a flake that has fallen below -1 is lifted by 3 even when
			// type 2 is not active.
			cycleSfObjectY(object);
		}
	}

	@Override
	public void release() {
		if (Debug.DEBUG && Debug.DEBUG_SCENE) {
			Log.d(TAG, "release()");
		}
		// Switches rendering back to on demand before the parent releases its resources.
		stopSnowAnimation();
		super.release();
	}
}
