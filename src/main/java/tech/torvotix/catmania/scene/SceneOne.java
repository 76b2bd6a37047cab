/*
 * Builds and draws a layered parallax wallpaper scene. The scene has a tiled background, a strip
 * of eight repeating tiles named oFuns, three sofit sprites that rotate, cats with shadows and a
 * foreground sprite, plus an optional NY variant with snowflake grids, a tree, hats and limbs.
 * loadObjects picks a texture size and format, registers atlases in a TextureManager, creates core
 * Object sprites, stores them in the inherited objects map and caches them in fields.
 * onSurfaceChanged derives horizontal scroll limits from the background width, and onDrawFrame
 * paints the cached sprites back to front. The two postprocess hooks wrap strip tiles and
 * re-rotate the sofits after each position change.
 */
package tech.torvotix.catmania.scene;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import tech.torvotix.catmania.BuildConfig;
import tech.torvotix.catmania.Debug;
import tech.torvotix.catmania.core.Atlas;
import tech.torvotix.catmania.core.Object;
import tech.torvotix.catmania.core.Scene;
import tech.torvotix.catmania.core.Texture;
import tech.torvotix.catmania.core.TextureATITC;
import tech.torvotix.catmania.core.TextureETC1;
import tech.torvotix.catmania.core.TextureManager;
import tech.torvotix.catmania.core.TextureSizeManager;
import tech.torvotix.catmania.wallpaper.Renderer;

/**
 * Object here is tech.torvotix.catmania.core.Object, imported explicitly, so it shadows
 * java.lang.Object; every sprite field and every postprocess parameter below is of that scene
 * type.
 */
public class SceneOne extends Scene {
	/**
	 * Log tag, used only when both Debug.DEBUG and Debug.DEBUG_SCENE are set.
	 */
	private static String TAG = "SceneOne";

	/**
	 * Each scene instance owns its own texture and size managers. Atlases registered in
	 * loadObjects are looked up later by region name through textureManager.get when sprites are
	 * built.
	 */
	private TextureManager textureManager = new TextureManager();
	private TextureSizeManager textureSizeManager = new TextureSizeManager();
	
	/**
	 * Cached references to the sixteen background tiles, read back from objects after they are put
	 * there, so onDrawFrame reaches them without map lookups.
	 */
	protected Object obj_oBg01;
	protected Object obj_oBg02;
	protected Object obj_oBg03;
	protected Object obj_oBg04;
	protected Object obj_oBg05;
	protected Object obj_oBg06;
	protected Object obj_oBg07;
	protected Object obj_oBg08;
	protected Object obj_oBg09;
	protected Object obj_oBg10;
	protected Object obj_oBg11;
	protected Object obj_oBg12;
	protected Object obj_oBg13;
	protected Object obj_oBg14;
	protected Object obj_oBg15;
	protected Object obj_oBg16;
	
	/**
	 * Cached references to the eight strip tiles; their x positions are wrapped by both
	 * postprocess hooks.
	 */
	protected Object obj_oFuns01;
	protected Object obj_oFuns02;
	protected Object obj_oFuns03;
	protected Object obj_oFuns04;
	protected Object obj_oFuns05;
	protected Object obj_oFuns06;
	protected Object obj_oFuns07;
	protected Object obj_oFuns08;
	
	/**
	 * Sofit rotations are rewritten from their x position in postprocessSofit after every position
	 * change.
	 */
	protected Object obj_oSofitRed;
	protected Object obj_oSofitBlue;
	protected Object obj_oSofitYellow;
	
	/**
	 * Cached cats, shadows and foreground; onSurfaceChanged gives each a scroll limit scaled by
	 * its own parallax.
	 */
	protected Object obj_oCatLeft;
	protected Object obj_oCatRight;
	protected Object obj_oCatCenter;
	protected Object obj_oCatLeftShadow;
	protected Object obj_oCatRightShadow;
	protected Object obj_oCatCenterShadow;
	protected Object obj_oFanForeground;
	
	/**
	 * Total width of the eight-tile strip and width of one tile, in scene units. Both are set in
	 * loadObjects and read by both postprocess hooks, so the hooks depend on loading having run
	 * first.
	 */
	private float fansTotalWidth;
	private float fansItemWidth;
	
	/**
	 * NY-mode sprites. They stay null unless loadObjects(true) ran, and only the NY branches of
	 * onDrawFrame touch them.
	 */
	protected Object obj_oNyTree;
	protected Object obj_oNyLimb;
	protected Object obj_oNyLimb2;
	protected Object obj_oNyLimb3;
	protected Object obj_oNyHat;
	protected Object obj_oNyHat2;
	protected Object obj_oNyHat3;
	protected Object obj_sfz1o1;
	protected Object obj_sfz1o2;
	protected Object obj_sfz1o3;
	protected Object obj_sfz1o4;
	protected Object obj_sfz1o5;
	protected Object obj_sfz1o6;
	protected Object obj_sfz1o7;
	protected Object obj_sfz1o8;
	protected Object obj_sfz1o9;

	protected Object obj_sfz2o1;
	protected Object obj_sfz2o2;
	protected Object obj_sfz2o3;
	protected Object obj_sfz2o4;
	protected Object obj_sfz2o5;
	protected Object obj_sfz2o6;
	protected Object obj_sfz2o7;
	protected Object obj_sfz2o8;
	protected Object obj_sfz2o9;

	protected Object obj_sfz3o1;
	protected Object obj_sfz3o2;
	protected Object obj_sfz3o3;
	protected Object obj_sfz3o4;
	protected Object obj_sfz3o5;
	protected Object obj_sfz3o6;
	protected Object obj_sfz3o7;
	protected Object obj_sfz3o8;
	protected Object obj_sfz3o9;

	protected Object obj_sfz4o1;
	protected Object obj_sfz4o2;
	protected Object obj_sfz4o3;
	protected Object obj_sfz4o4;
	protected Object obj_sfz4o5;
	protected Object obj_sfz4o6;
	protected Object obj_sfz4o7;
	protected Object obj_sfz4o8;
	protected Object obj_sfz4o9;
	/**
	 * Snowflake column width and the width of three columns. They are assigned only in NY mode.
	 */
	protected float sfItemWidth;
	protected float sfTotalWidth;
	
	/**
	 * Only forwards the preferences, asset manager and renderer to Scene; no sprite exists until
	 * loadObjects runs.
	 */
	public SceneOne(SharedPreferences mSharedPreferences, AssetManager assetManager, Renderer wallpaperRenderer) {
		super(mSharedPreferences, assetManager, wallpaperRenderer);
		if(Debug.DEBUG && Debug.DEBUG_SCENE) {
			Log.d(TAG, "SceneOne(<SharedPreferences>, <AssetManager>, <Renderer>)");
		}
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Recomputes the horizontal scroll limits for the new screen. Every key below is fetched
		// directly, so loadObjects must already have filled objects with these entries.
		super.onSurfaceChanged(gl, width, height);
		// The background width is the first tile's texture aspect times the screen height, which
		// is the same formula loadObjects uses to place the tiles.
		float parallaxKoeficientBackground = (float)objects.get("oBg01").getTextureWidth() / objects.get("oBg01").getTextureHeight();
		float backgroundWidth = parallaxKoeficientBackground * getScreenHeight();
		
		// The limit on each side is half of the background's overflow beyond the screen width. For
		// example, an aspect of 2.0 and a screen height of 2.0 give a width of 4.0; with
		// screenWidth 1.125 the limit is (4.0 - 1.125) / 2 = 1.4375.
		float backgroundLimitX = (backgroundWidth - screenWidth) / 2.0f;
		// All sixteen tiles and the three sofits share parallax 0.1 with oBg01, so they take the
		// unscaled limit.
		objects.get("oBg01").setLimitX(backgroundLimitX);
		objects.get("oBg02").setLimitX(backgroundLimitX);
		objects.get("oBg03").setLimitX(backgroundLimitX);
		objects.get("oBg04").setLimitX(backgroundLimitX);
		objects.get("oBg05").setLimitX(backgroundLimitX);
		objects.get("oBg06").setLimitX(backgroundLimitX);
		objects.get("oBg07").setLimitX(backgroundLimitX);
		objects.get("oBg08").setLimitX(backgroundLimitX);
		objects.get("oBg09").setLimitX(backgroundLimitX);
		objects.get("oBg10").setLimitX(backgroundLimitX);
		objects.get("oBg11").setLimitX(backgroundLimitX);
		objects.get("oBg12").setLimitX(backgroundLimitX);
		objects.get("oBg13").setLimitX(backgroundLimitX);
		objects.get("oBg14").setLimitX(backgroundLimitX);
		objects.get("oBg15").setLimitX(backgroundLimitX);
		objects.get("oBg16").setLimitX(backgroundLimitX);
		objects.get("oSofitRed").setLimitX(backgroundLimitX);
		objects.get("oSofitBlue").setLimitX(backgroundLimitX);
		objects.get("oSofitYellow").setLimitX(backgroundLimitX);
		// Sprites with another parallax scale the limit by their parallax over the background's.
		// oCatLeft at 0.14 gets 1.4 times the limit, and oFanForeground at 0 gets 0. The divisor
		// is oBg01's parallax, which loadObjects sets to 0.1.
		objects.get("oCatLeft").setLimitX(backgroundLimitX * objects.get("oCatLeft").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oCatRight").setLimitX(backgroundLimitX * objects.get("oCatRight").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oCatCenter").setLimitX(backgroundLimitX * objects.get("oCatCenter").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oCatLeftShadow").setLimitX(backgroundLimitX * objects.get("oCatLeftShadow").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oCatRightShadow").setLimitX(backgroundLimitX * objects.get("oCatRightShadow").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oCatCenterShadow").setLimitX(backgroundLimitX * objects.get("oCatCenterShadow").getParallaxX() / objects.get("oBg01").getParallaxX());
		objects.get("oFanForeground").setLimitX(backgroundLimitX * objects.get("oFanForeground").getParallaxX() / objects.get("oBg01").getParallaxX());
	}

	@Override
	public void loadObjects() {
		// The no-argument form always loads the plain scene, without any NY sprite or NY atlas.
		loadObjects(false);
	}

	/**
	 * Loads atlases first, then builds sprites in layer groups. The order matters. Textures must
	 * be registered before any textureManager.get call. oBg01 and the first strip tile are built
	 * before the rest of their groups because their texture sizes fix the layout. The NY hats and
	 * limbs read strip tile positions, so they come after the strip.
	 */
	public void loadObjects(boolean isNyMode) {
		if(Debug.DEBUG && Debug.DEBUG_SCENE) {
			Log.d(TAG, "loadObjects()");
		}
		
		float parallaxKoeficientBackground; 
		float backgroundWidth; 
		float backgroundItemWidth;
		// Base parallax 0.1, shared by the background and the sofits, and added to the snowflake
		// layers and the tree.
		float parallaxKoeficientBackgroundItemDefault = 0.1f;
		
		float parallaxKoeficientFans; 
		
		// Textures preloading
		
		textureSizeManager.addSize(960);
		// Only 960 and 1280 are registered, and each switch below has cases for just these two
		// values. A size added here needs matching cases, or no atlas is loaded for it.
		textureSizeManager.addSize(1280);
		
		// The larger screen dimension is used, so the size choice is the same in portrait and
		// landscape.
		textureSizeManager.setScreenSize(Math.max(screenWidthPixels, screenHeightPixels));
		
		// The build flavor decides the texture format: ATITC DDS files for free_atitc, ETC1 PKM
		// files for free_etc1, nothing for free_pvrtc, and PNG for any other flavor. The integer
		// argument to each TextureATITC is not the same for every atlas and must stay paired with
		// its file.
		if(BuildConfig.FLAVOR.equals("free_atitc")) {
			switch (textureSizeManager.getSize()) {
				case 960:
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/atitc-atlas-1.json", assetManager, new TextureATITC("textures/SceneOne/960/atitc-atlas-1.dds", assetManager, 35986)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/atitc-atlas-2.json", assetManager, new TextureATITC("textures/SceneOne/960/atitc-atlas-2.dds", assetManager, 35987)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/atitc-atlas-3.json", assetManager, new TextureATITC("textures/SceneOne/960/atitc-atlas-3.dds", assetManager, 35987)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/atitc-atlas-4.json", assetManager, new TextureATITC("textures/SceneOne/960/atitc-atlas-4.dds", assetManager, 34798)));

					break;
				case 1280:
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-1.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-1.dds", assetManager, 35986)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-2.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-2.dds", assetManager, 35986)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-3.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-3.dds", assetManager, 35987)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-4.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-4.dds", assetManager, 34798)));

					// Atlases 5 and 6 are added only in NY mode, so NY region names resolve only
					// when the flag was true.
					if(isNyMode) {
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-5.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-5.dds", assetManager, 35987)));
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/atitc-atlas-6.json", assetManager, new TextureATITC("textures/SceneOne/1280/atitc-atlas-6.dds", assetManager, 35987)));
					}
					break;
			}
		} else if(BuildConfig.FLAVOR.equals("free_pvrtc")) {
			// no PVRTC atlases are loaded for this scene
		} else if(BuildConfig.FLAVOR.equals("free_etc1")) {
			switch (textureSizeManager.getSize()) {
				case 960:
					// ETC1 carries no alpha channel, so atlases with transparency get a second
					// _alpha file. Atlas 1 here is loaded from a single file.
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/etc1-atlas-1.json", assetManager, new TextureETC1("textures/SceneOne/960/etc1-atlas-1.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/etc1-atlas-2.json", assetManager, new TextureETC1("textures/SceneOne/960/etc1-atlas-2.pkm", "textures/SceneOne/960/etc1-atlas-2_alpha.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/etc1-atlas-3.json", assetManager, new TextureETC1("textures/SceneOne/960/etc1-atlas-3.pkm", "textures/SceneOne/960/etc1-atlas-3_alpha.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/etc1-atlas-4.json", assetManager, new TextureETC1("textures/SceneOne/960/etc1-atlas-4.pkm", "textures/SceneOne/960/etc1-atlas-4_alpha.pkm", assetManager)));

					break;
				case 1280:
					// At 1280, atlases 1 and 2 load without an alpha file, while at 960 only atlas
					// 1 does.
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-1.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-1.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-2.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-2.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-3.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-3.pkm", "textures/SceneOne/1280/etc1-atlas-3_alpha.pkm", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-4.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-4.pkm", "textures/SceneOne/1280/etc1-atlas-4_alpha.pkm", assetManager)));
					if(isNyMode) {
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-5.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-5.pkm", "textures/SceneOne/1280/etc1-atlas-5_alpha.pkm", assetManager)));
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/etc1-atlas-6.json", assetManager, new TextureETC1("textures/SceneOne/1280/etc1-atlas-6.pkm", "textures/SceneOne/1280/etc1-atlas-6_alpha.pkm", assetManager)));						}

					break;
			}
		} else {
			// Every flavor not matched above, free_png included, uses PNG atlases. At 960 the base
			// set is atlases 1 and 2, and NY adds 3. At 1280 the base set is 1, 2, 3 and 7, and NY
			// adds 4 to 6.
			switch (textureSizeManager.getSize()) {
				case 960:
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/png-atlas-1.json", assetManager, new Texture("textures/SceneOne/960/png-atlas-1.png", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/960/png-atlas-2.json", assetManager, new Texture("textures/SceneOne/960/png-atlas-2.png", assetManager)));
					if(isNyMode) {
						textureManager.addAtlas(new Atlas("textures/SceneOne/960/png-atlas-3.json", assetManager, new Texture("textures/SceneOne/960/png-atlas-3.png", assetManager)));
					}

					break;
				case 1280:
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-1.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-1.png", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-2.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-2.png", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-3.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-3.png", assetManager)));
					textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-7.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-7.png", assetManager)));
					if(isNyMode) {
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-4.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-4.png", assetManager)));
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-5.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-5.png", assetManager)));
						textureManager.addAtlas(new Atlas("textures/SceneOne/1280/png-atlas-6.json", assetManager, new Texture("textures/SceneOne/1280/png-atlas-6.png", assetManager)));						}

					break;
			}
		}
		
		// 1. background
		obj_oBg01 = new Object("oBg01", this, textureManager.get("scene-one_background-01"));
		// parallaxKoeficientBackground first holds oBg01's texture aspect, width over height, and
		// is then reused as the parallax value.
		parallaxKoeficientBackground = (float)obj_oBg01.getTextureWidth() / obj_oBg01.getTextureHeight();
		backgroundWidth = parallaxKoeficientBackground * getScreenHeight();
		// The background is four tiles wide, so each column is a quarter of the total width.
		backgroundItemWidth = backgroundWidth / 4.0f;
		// From here on the variable is 0.1, and all sixteen tiles get that parallax.
		parallaxKoeficientBackground = parallaxKoeficientBackgroundItemDefault;
		
		// The tiles form a 4x4 grid. Rows have tops at 1.0, 0.5, 0.0 and -0.5 and a height of 0.5,
		// so together they cover y from 1.0 down to -1.0. Columns start at -backgroundWidth/2 plus
		// 0 to 3 column widths, which centres the grid on x = 0. A width of 4.0 gives columns at
		// -2.0, -1.0, 0.0 and 1.0.
		objects.put("oBg01", obj_oBg01.setLeftTop(-backgroundWidth / 2.0f, 1.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg02", new Object("oBg02", this, textureManager.get("scene-one_background-02")).setLeftTop(-backgroundWidth / 2.0f + backgroundItemWidth, 1.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg03", new Object("oBg03", this, textureManager.get("scene-one_background-03")).setLeftTop(-backgroundWidth / 2.0f + 2.0f * backgroundItemWidth, 1.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg04", new Object("oBg04", this, textureManager.get("scene-one_background-04")).setLeftTop(-backgroundWidth / 2.0f + 3.0f * backgroundItemWidth, 1.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg05", new Object("oBg05", this, textureManager.get("scene-one_background-05")).setLeftTop(-backgroundWidth / 2.0f, 0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg06", new Object("oBg06", this, textureManager.get("scene-one_background-06")).setLeftTop(-backgroundWidth / 2.0f + backgroundItemWidth, 0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg07", new Object("oBg07", this, textureManager.get("scene-one_background-07")).setLeftTop(-backgroundWidth / 2.0f + 2.0f * backgroundItemWidth, 0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg08", new Object("oBg08", this, textureManager.get("scene-one_background-08")).setLeftTop(-backgroundWidth / 2.0f + 3.0f * backgroundItemWidth, 0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg09", new Object("oBg09", this, textureManager.get("scene-one_background-09")).setLeftTop(-backgroundWidth / 2.0f, 0.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg10", new Object("oBg10", this, textureManager.get("scene-one_background-10")).setLeftTop(-backgroundWidth / 2.0f + backgroundItemWidth, 0.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg11", new Object("oBg11", this, textureManager.get("scene-one_background-11")).setLeftTop(-backgroundWidth / 2.0f + 2.0f * backgroundItemWidth, 0.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg12", new Object("oBg12", this, textureManager.get("scene-one_background-12")).setLeftTop(-backgroundWidth / 2.0f + 3.0f * backgroundItemWidth, 0.0f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg13", new Object("oBg13", this, textureManager.get("scene-one_background-13")).setLeftTop(-backgroundWidth / 2.0f, -0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg14", new Object("oBg14", this, textureManager.get("scene-one_background-14")).setLeftTop(-backgroundWidth / 2.0f + backgroundItemWidth, -0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg15", new Object("oBg15", this, textureManager.get("scene-one_background-15")).setLeftTop(-backgroundWidth / 2.0f + 2.0f * backgroundItemWidth, -0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		objects.put("oBg16", new Object("oBg16", this, textureManager.get("scene-one_background-16")).setLeftTop(-backgroundWidth / 2.0f + 3.0f * backgroundItemWidth, -0.5f).setHeight(0.5f).setParallax(parallaxKoeficientBackground).calculateGeometry());
		// The fields are re-read from objects, so each holds exactly the instance stored under its
		// key, whatever the setter chain returned.
		obj_oBg01 = objects.get("oBg01");
		obj_oBg02 = objects.get("oBg02");
		obj_oBg03 = objects.get("oBg03");
		obj_oBg04 = objects.get("oBg04");
		obj_oBg05 = objects.get("oBg05");
		obj_oBg06 = objects.get("oBg06");
		obj_oBg07 = objects.get("oBg07");
		obj_oBg08 = objects.get("oBg08");
		obj_oBg09 = objects.get("oBg09");
		obj_oBg10 = objects.get("oBg10");
		obj_oBg11 = objects.get("oBg11");
		obj_oBg12 = objects.get("oBg12");
		obj_oBg13 = objects.get("oBg13");
		obj_oBg14 = objects.get("oBg14");
		obj_oBg15 = objects.get("oBg15");
		obj_oBg16 = objects.get("oBg16");
		
		// 2. fans
		Object tmpFun01 = new Object("oFuns01", this, textureManager.get("scene-one_fans-01"));
		// The strip is 0.85 units tall. Its top at 0.85 - 1.0 = -0.15 puts its bottom edge at
		// -1.0.
		float fansHeightVisible = 0.85f;
		// Tile width follows the texture aspect at that height. A 512x1024 texture gives 0.425, so
		// eight tiles give a strip of 3.4.
		float funItemWidth = fansHeightVisible * (tmpFun01.getTextureWidth() / (float)tmpFun01.getTextureHeight());
		float funsWidth = 8.0f * funItemWidth;
		// The strip uses parallax 0.4, four times the background's 0.1. The NY hats and limbs
		// reuse this value so they keep the strip's parallax.
		parallaxKoeficientFans = 0.4f;
		// Saved to fields for the wrap logic in both postprocess hooks; eight item widths always
		// equal the total width.
		fansTotalWidth = funsWidth;
		fansItemWidth = funItemWidth;
		// The eight tiles start at -funsWidth/2 and step by one tile width, so at load the strip
		// spans [-funsWidth/2, funsWidth/2).
		objects.put("oFuns01", tmpFun01.setLeftTop(-funsWidth / 2.0f, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns02", new Object("oFuns02", this, textureManager.get("scene-one_fans-02")).setLeftTop(-funsWidth / 2.0f +    funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns03", new Object("oFuns03", this, textureManager.get("scene-one_fans-03")).setLeftTop(-funsWidth / 2.0f + 2.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns04", new Object("oFuns04", this, textureManager.get("scene-one_fans-04")).setLeftTop(-funsWidth / 2.0f + 3.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns05", new Object("oFuns05", this, textureManager.get("scene-one_fans-05")).setLeftTop(-funsWidth / 2.0f + 4.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns06", new Object("oFuns06", this, textureManager.get("scene-one_fans-06")).setLeftTop(-funsWidth / 2.0f + 5.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns07", new Object("oFuns07", this, textureManager.get("scene-one_fans-07")).setLeftTop(-funsWidth / 2.0f + 6.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		objects.put("oFuns08", new Object("oFuns08", this, textureManager.get("scene-one_fans-08")).setLeftTop(-funsWidth / 2.0f + 7.0f * funItemWidth, fansHeightVisible - 1.0f).setHeight(fansHeightVisible).setParallax(parallaxKoeficientFans).calculateGeometry());
		// Cached for onDrawFrame.
		obj_oFuns01 = objects.get("oFuns01");
		obj_oFuns02 = objects.get("oFuns02");
		obj_oFuns03 = objects.get("oFuns03");
		obj_oFuns04 = objects.get("oFuns04");
		obj_oFuns05 = objects.get("oFuns05");
		obj_oFuns06 = objects.get("oFuns06");
		obj_oFuns07 = objects.get("oFuns07");
		obj_oFuns08 = objects.get("oFuns08");

		if(isNyMode) {
			// All 36 snowflake sprites are created before any is placed, because the first one's
			// texture size sets the grid width. Each of the four layers uses one region for all
			// nine of its tiles.
			obj_sfz1o1 = new Object("sfz1o1", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o2 = new Object("sfz1o2", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o3 = new Object("sfz1o3", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o4 = new Object("sfz1o4", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o5 = new Object("sfz1o5", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o6 = new Object("sfz1o6", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o7 = new Object("sfz1o7", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o8 = new Object("sfz1o8", this, textureManager.get("scene-one-ny_snowflakes-z1"));
			obj_sfz1o9 = new Object("sfz1o9", this, textureManager.get("scene-one-ny_snowflakes-z1"));

			obj_sfz2o1 = new Object("sfz2o1", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o2 = new Object("sfz2o2", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o3 = new Object("sfz2o3", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o4 = new Object("sfz2o4", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o5 = new Object("sfz2o5", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o6 = new Object("sfz2o6", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o7 = new Object("sfz2o7", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o8 = new Object("sfz2o8", this, textureManager.get("scene-one-ny_snowflakes-z2"));
			obj_sfz2o9 = new Object("sfz2o9", this, textureManager.get("scene-one-ny_snowflakes-z2"));

			obj_sfz3o1 = new Object("sfz3o1", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o2 = new Object("sfz3o2", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o3 = new Object("sfz3o3", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o4 = new Object("sfz3o4", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o5 = new Object("sfz3o5", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o6 = new Object("sfz3o6", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o7 = new Object("sfz3o7", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o8 = new Object("sfz3o8", this, textureManager.get("scene-one-ny_snowflakes-z3"));
			obj_sfz3o9 = new Object("sfz3o9", this, textureManager.get("scene-one-ny_snowflakes-z3"));

			obj_sfz4o1 = new Object("sfz4o1", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o2 = new Object("sfz4o2", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o3 = new Object("sfz4o3", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o4 = new Object("sfz4o4", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o5 = new Object("sfz4o5", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o6 = new Object("sfz4o6", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o7 = new Object("sfz4o7", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o8 = new Object("sfz4o8", this, textureManager.get("scene-one-ny_snowflakes-z4"));
			obj_sfz4o9 = new Object("sfz4o9", this, textureManager.get("scene-one-ny_snowflakes-z4"));


			// The aspect of the layer-1 texture sets the widths of all four layers.
			float parallaxKoeficientSnowflakes = (float)obj_sfz1o1.getTextureWidth() / obj_sfz1o1.getTextureHeight();
			// sfTotalWidth starts as the aspect-scaled width at screen height, is halved into a
			// column width, and is then reset to three columns. An aspect of 1.0 and a height of
			// 2.0 give 2.0, a column of 1.0 and a total of 3.0, so the columns start at -1.5, -0.5
			// and 0.5.
			sfTotalWidth = getScreenHeight() * parallaxKoeficientSnowflakes;
			sfItemWidth = sfTotalWidth / 2.0f;
			sfTotalWidth = sfItemWidth * 3.0f;
			// Parallax steps up by 0.08 per layer, from 0.1 to 0.34. Layers drawn later in
			// onDrawFrame get the higher values.
			float sfParallax_z1 = parallaxKoeficientBackgroundItemDefault + 0;
			float sfParallax_z2 = parallaxKoeficientBackgroundItemDefault + 0.08f;
			float sfParallax_z3 = parallaxKoeficientBackgroundItemDefault + 0.16f;
			float sfParallax_z4 = parallaxKoeficientBackgroundItemDefault + 0.24f;

			// Each layer is a 3x3 grid of tiles one unit tall, with row tops at 1.0, 0.0 and -1.0,
			// so it covers y from 1.0 to -2.0 and spans three columns in x.
			objects.put("sfz1o1", obj_sfz1o1.setLeftTop(-sfTotalWidth / 2.0f, 1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o2", obj_sfz1o2.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o3", obj_sfz1o3.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o4", obj_sfz1o4.setLeftTop(-sfTotalWidth / 2.0f, 0.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o5", obj_sfz1o5.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o6", obj_sfz1o6.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o7", obj_sfz1o7.setLeftTop(-sfTotalWidth / 2.0f, -1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o8", obj_sfz1o8.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());
			objects.put("sfz1o9", obj_sfz1o9.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z1).calculateGeometry());

			objects.put("sfz2o1", obj_sfz2o1.setLeftTop(-sfTotalWidth / 2.0f, 1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o2", obj_sfz2o2.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o3", obj_sfz2o3.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o4", obj_sfz2o4.setLeftTop(-sfTotalWidth / 2.0f, 0.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o5", obj_sfz2o5.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o6", obj_sfz2o6.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o7", obj_sfz2o7.setLeftTop(-sfTotalWidth / 2.0f, -1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o8", obj_sfz2o8.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());
			objects.put("sfz2o9", obj_sfz2o9.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z2).calculateGeometry());

			objects.put("sfz3o1", obj_sfz3o1.setLeftTop(-sfTotalWidth / 2.0f, 1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o2", obj_sfz3o2.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o3", obj_sfz3o3.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o4", obj_sfz3o4.setLeftTop(-sfTotalWidth / 2.0f, 0.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o5", obj_sfz3o5.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o6", obj_sfz3o6.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o7", obj_sfz3o7.setLeftTop(-sfTotalWidth / 2.0f, -1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o8", obj_sfz3o8.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());
			objects.put("sfz3o9", obj_sfz3o9.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z3).calculateGeometry());

			objects.put("sfz4o1", obj_sfz4o1.setLeftTop(-sfTotalWidth / 2.0f, 1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o2", obj_sfz4o2.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o3", obj_sfz4o3.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o4", obj_sfz4o4.setLeftTop(-sfTotalWidth / 2.0f, 0.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o5", obj_sfz4o5.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o6", obj_sfz4o6.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, 0.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o7", obj_sfz4o7.setLeftTop(-sfTotalWidth / 2.0f, -1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o8", obj_sfz4o8.setLeftTop(-sfTotalWidth / 2.0f + sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());
			objects.put("sfz4o9", obj_sfz4o9.setLeftTop(-sfTotalWidth / 2.0f + 2.0f * sfItemWidth, -1.0f).setHeight(1.0f).setParallax(sfParallax_z4).calculateGeometry());

		}

		// 3. sofits
		float parallaxKoeficientSofit = parallaxKoeficientBackgroundItemDefault;
		// The sofits share the background parallax. The rotation given here lasts only until
		// postprocessSofit first replaces it with one derived from the x position.
		objects.put("oSofitRed", new Object("oSofitRed", this, textureManager.get("scene-one_sofit-red")).setLeftTop(-0.180f, 1.160f).setHeight(1.478f).setRotation(-1.0f).setParallax(parallaxKoeficientSofit).calculateGeometry());
		objects.put("oSofitBlue", new Object("oSofitBlue", this, textureManager.get("scene-one_sofit-blue")).setLeftTop(-0.520f, 1.032f).setHeight(1.382f).setAlpha(0.99f).setRotation(-23.0f).setParallax(parallaxKoeficientSofit).calculateGeometry());
		objects.put("oSofitYellow", new Object("oSofitYellow", this, textureManager.get("scene-one_sofit-yellow")).setLeftTop(0.000f, 1.100f).setHeight(1.478f).setAlpha(0.9f).setRotation(31.0f).setParallax(parallaxKoeficientSofit).calculateGeometry());
		
		// 4. cats and foreground
		objects.put("oCatLeft", new Object("oCatLeft", this, textureManager.get("scene-one_cat-left")).setLeftTop(-0.5700f, 1.2f / 2.0f).setHeight(1.132f / 2.0f).setParallax(0.14f).calculateGeometry());
		// Each shadow's parallax is 0.01 above its cat's: 0.15 against 0.14 for the side cats and
		// 0.17 against 0.16 for the centre cat.
		objects.put("oCatLeftShadow", new Object("oCatLeftShadow", this, textureManager.get("scene-one_cat-left-shadow")).setLeftTop(-0.47f, 0.168f / 2.0f).setHeight(0.104f / 2.0f).setParallax(0.15f).calculateGeometry());
		objects.put("oCatRight", new Object("oCatRight", this, textureManager.get("scene-one_cat-right")).setLeftTop(0.292f, 1.212f / 2.0f).setHeight(1.036f / 2.0f).setParallax(0.14f).calculateGeometry());
		// Unlike the other cat sprites, the right shadow's top and height are given directly
		// rather than halved.
		objects.put("oCatRightShadow", new Object("oCatRightShadow", this, textureManager.get("scene-one_cat-right-shadow")).setLeftTop(0.52f, 0.01f).setHeight(0.05f).setParallax(0.15f).calculateGeometry());

		// NY mode swaps the centre cat's texture region and moves its left edge from -0.150 to
		// -0.233; the top and height stay the same.
		if(isNyMode) {
			objects.put("oCatCenter", new Object("oCatCenter", this, textureManager.get("scene-one-ny_cat-center")).setLeftTop(-0.233f, 0.826f + 0).setHeight(0.798f + 0).setParallax(0.16f).calculateGeometry());
		} else {
			objects.put("oCatCenter", new Object("oCatCenter", this, textureManager.get("scene-one_cat-center")).setLeftTop(-0.150f, 0.826f + 0).setHeight(0.798f + 0).setParallax(0.16f).calculateGeometry());
		}
		objects.put("oCatCenterShadow", new Object("oCatCenterShadow", this, textureManager.get("scene-one_cat-center-shadow")).setLeftTop(-0.09f, -0.02f).setHeight(0.124f / 2.0f).setParallax(0.17f).calculateGeometry());
		// The foreground has parallax 0, so onSurfaceChanged gives it a limit of 0. The NY version
		// is taller, 0.8938 against 0.8078, and its top is 0.0875 higher, at -0.4625 instead of
		// -0.55.
		if(isNyMode) {
			objects.put("oFanForeground", new Object("oFanForeground", this, textureManager.get("scene-one-ny_fan-foreground")).setLeftTop(-0.29f, -0.5775f + 0.115f).setHeight(0.8938f).setParallax(0).calculateGeometry());
		} else {
			objects.put("oFanForeground", new Object("oFanForeground", this, textureManager.get("scene-one_fan-foreground")).setLeftTop(-0.29f, -0.5775f + 0.0275f).setHeight(0.8078f).setParallax(0).calculateGeometry());
		}

		// Cached after all puts, so the fields match the map entries.
		obj_oSofitRed = objects.get("oSofitRed");
		obj_oSofitBlue = objects.get("oSofitBlue");
		obj_oSofitYellow = objects.get("oSofitYellow");
		
		obj_oCatLeft = objects.get("oCatLeft");
		obj_oCatRight = objects.get("oCatRight");
		obj_oCatCenter = objects.get("oCatCenter");
		obj_oCatLeftShadow = objects.get("oCatLeftShadow");
		obj_oCatRightShadow = objects.get("oCatRightShadow");
		obj_oCatCenterShadow = objects.get("oCatCenterShadow");
		obj_oFanForeground = objects.get("oFanForeground");

		if(isNyMode) {
			// Hats and limbs are placed at a strip tile's x at load time plus a fixed offset, and
			// they use the strip's parallax. Their names are not in the postprocess name checks,
			// so they are never wrapped with the tiles. oNyLimb3 reuses the oNyLimb region.
			objects.put("oNyHat", new Object("oNyHat", this, textureManager.get("scene-one-ny_hat")).setLeftTop(objects.get("oFuns04").getPosX() + 0.759f, -0.073f).setHeight(0.253f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));
			objects.put("oNyHat2", new Object("oNyHat2", this, textureManager.get("scene-one-ny_hat-2")).setLeftTop(objects.get("oFuns07").getPosX() + 0.375f, -0.05f).setHeight(0.253f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));
			objects.put("oNyHat3", new Object("oNyHat3", this, textureManager.get("scene-one-ny_hat-3")).setLeftTop(objects.get("oFuns02").getPosX() + 0.62f, -0.15f).setHeight(0.278f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));

			objects.put("oNyLimb", new Object("oNyLimb", this, textureManager.get("scene-one-ny_limb")).setLeftTop(objects.get("oFuns05").getPosX() + 0.558f, -0.083f).setHeight(0.136f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));
			objects.put("oNyLimb2", new Object("oNyLimb2", this, textureManager.get("scene-one-ny_limb-2")).setLeftTop(objects.get("oFuns03").getPosX() + 0.645f, -0.083f).setHeight(0.136f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));
			objects.put("oNyLimb3", new Object("oNyLimb3", this, textureManager.get("scene-one-ny_limb")).setLeftTop(objects.get("oFuns01").getPosX() + 0.540f, -0.230f).setHeight(0.136f).setParallax(parallaxKoeficientFans).calculateGeometry().skipOffsetCalc(true));

			// The tree's parallax is 0.11, just above the background's 0.1.
			objects.put("oNyTree", new Object("oNyTree", this, textureManager.get("scene-one-ny_tree")).setLeftTop(-0.845f, 0.910f).setHeight(0.875f).setParallax(0.01f + parallaxKoeficientBackgroundItemDefault).calculateGeometry());

			obj_oNyHat = objects.get("oNyHat");
			obj_oNyHat2 = objects.get("oNyHat2");
			obj_oNyHat3 = objects.get("oNyHat3");
			obj_oNyLimb = objects.get("oNyLimb");
			obj_oNyLimb2 = objects.get("oNyLimb2");
			obj_oNyLimb3 = objects.get("oNyLimb3");
			obj_oNyTree = objects.get("oNyTree");
		}

	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Draws without any NY sprite, which works whether the scene was loaded with or without NY
		// mode.
		onDrawFrame(gl, false);
	}

	/**
	 * Draws back to front, so later calls cover earlier ones. The order is background, snow layer
	 * 1, shadows, tree, side cats, snow layer 2, sofits, centre cat, snow layer 3, two limbs,
	 * strip, hats and third limb, snow layer 4, foreground. Passing true requires
	 * loadObjects(true) to have run, or the NY fields are null.
	 */
	public void onDrawFrame(GL10 gl, boolean isNyMode) {
		// Half the screen width. Every sprite gets the visible box x in [-hw, hw], y in [-1, 1].
		float hw = screenWidth / 2.0f;
		super.onDrawFrame(gl);
		// Blending stays off while the background tiles are drawn, so their colors are written as
		// they are.
		GLES20.glDisable(GLES20.GL_BLEND); // Turn blending off
		obj_oBg01.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg02.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg03.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg04.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg05.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg06.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg07.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg08.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg09.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg10.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg11.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg12.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg13.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg14.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg15.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oBg16.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);


		// From here on, sprites blend over what is already drawn, weighted by their alpha.
		GLES20.glEnable(GLES20.GL_BLEND); // Turn blending on
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Snow layer 1 lies behind the shadows and cats.
		if(isNyMode) {
			obj_sfz1o1.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o4.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o5.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o6.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o7.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o8.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz1o9.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		obj_oCatLeftShadow.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oCatRightShadow.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oCatCenterShadow.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);

		// The tree goes between the shadows and the side cats.
		if(isNyMode) {
			obj_oNyTree.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		obj_oCatLeft.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oCatRight.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);

		// Snow layer 2 covers the side cats but lies under the sofits.
		if(isNyMode) {
			obj_sfz2o1.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o4.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o5.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o6.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o7.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o8.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz2o9.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		// For the free_png flavor only, the sofits use source factor ONE, which treats their color
		// as already multiplied by alpha; other flavors keep SRC_ALPHA.
		if(BuildConfig.FLAVOR.equals("free_png")) {
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		obj_oSofitBlue.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oSofitYellow.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oSofitRed.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		
		// Restores the standard factors. Without this, every later sprite in free_png would blend
		// with the sofit factors.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		obj_oCatCenter.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);

		// Snow layer 3 covers the centre cat.
		if(isNyMode) {
			obj_sfz3o1.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o4.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o5.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o6.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o7.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o8.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz3o9.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		// Two limbs are drawn before the strip, so the strip covers them; the third limb is drawn
		// with the hats after the strip.
		if(isNyMode) {
			obj_oNyLimb.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_oNyLimb2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		obj_oFuns01.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns02.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns03.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns04.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns05.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns06.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns07.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		obj_oFuns08.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);

		if(isNyMode) {
			obj_oNyHat.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_oNyHat2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_oNyHat3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_oNyLimb3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		// Snow layer 4 covers everything except the foreground.
		if(isNyMode) {
			obj_sfz4o1.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o2.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o3.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o4.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o5.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o6.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o7.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o8.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
			obj_sfz4o9.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
		}

		// The foreground is drawn last, so it covers everything.
		obj_oFanForeground.onDrawFrameVisible(gl, -hw, hw, -1.0f, 1.0f);
	}
	
	@Override
	public void onOffsetsChangedPostprocess(Object obj, float xOffset) {
		String sObjName = obj.getName();
		if(sObjName.equals("oFuns01") || sObjName.equals("oFuns02") || sObjName.equals("oFuns03") || sObjName.equals("oFuns04") || sObjName.equals("oFuns05") || sObjName.equals("oFuns06") || sObjName.equals("oFuns07") || sObjName.equals("oFuns08")) {
				float posX = obj.getPosX();
				// A large jump is reduced by whole periods. With a total of 3.4, x 7.5 gives
				// multFactor 2 and becomes 0.7, and x -5.0 gives multFactor 1 and becomes -1.6.
				if(Math.abs(posX) > fansTotalWidth) {
					if(posX < 0) {
						// The int cast truncates toward zero, so only whole periods are removed
						// and the sign of x is kept.
						int multFactor = (int)(Math.abs(posX) / fansTotalWidth);
						posX += fansTotalWidth * multFactor;
						
					} else {
						int multFactor = (int)(Math.abs(posX) / fansTotalWidth);
						posX -= fansTotalWidth * multFactor;
					}
					obj.setPosX(posX);
				}
				// One period is eight tile widths, equal to fansTotalWidth. With an item of 0.425
				// and a total of 3.4, x below -2.125 gains 3.4 and x above 1.7 loses 3.4; for
				// example, -2.2 becomes 1.2.
				if(posX < -fansTotalWidth / 2.0f - fansItemWidth) {
					obj.setPosX(posX + fansItemWidth * 8.0f);
				} else if(posX > fansTotalWidth / 2.0f) {
					obj.setPosX(posX - fansItemWidth * 8.0f);
				}
			} 
		postprocessSofit(obj, sObjName);
	}
	
	@Override
	public void onTouchMovePositionChangePostprocess(Object obj, float xOffset) {
		String sObjName = obj.getName();
		if(sObjName.equals("oFuns01") || sObjName.equals("oFuns02") || sObjName.equals("oFuns03") || sObjName.equals("oFuns04") || sObjName.equals("oFuns05") || sObjName.equals("oFuns06") || sObjName.equals("oFuns07") || sObjName.equals("oFuns08")) {
			if(obj.getPosX() < -fansTotalWidth / 2.0f - fansItemWidth) {
				obj.setPosX(obj.getPosX() + fansItemWidth * 8.0f);
			} else if(obj.getPosX() > fansTotalWidth / 2.0f) {
				obj.setPosX(obj.getPosX() - fansItemWidth * 8.0f);
			}
		}
		// Runs for every object; postprocessSofit ignores names other than the three sofits.
		postprocessSofit(obj, sObjName);
	}
	
	/**
	 * Rotation is linear in x, 50 degrees per unit, plus a fixed base per sofit: 8 for red, 3 for
	 * blue and 31 for yellow. At x 0.02, red turns to 9 degrees and yellow to 32. Any other name
	 * falls through unchanged.
	 */
	private void postprocessSofit(Object obj, String sObjName) {
		switch (sObjName) {
		case "oSofitRed":
			obj.setRotation(obj.getPosX() * 50.0f + 9.0f - 1.0f);
			break;
		case "oSofitBlue":
			obj.setRotation(obj.getPosX() * 50.0f + 26.0f - 23.0f);
			break;
		case "oSofitYellow":
			obj.setRotation(obj.getPosX() * 50.0f + 31.0f);
			break;
		}
	}

	@Override
	public void release() {
		if(Debug.DEBUG && Debug.DEBUG_SCENE) {
			Log.d(TAG, "release()");
		}
		super.release();
	}
}
