/*
 * Draws the live wallpaper through one of two scenes chosen by the "selected_scene" preference and
 * passes the GL callbacks on to it. The constructor reads the choice once, onSurfaceCreated builds
 * the scene, and onSurfaceChanged rereads the preference so that a new choice swaps scenes without
 * restarting the engine. onDrawFrame and getScene expect onSurfaceCreated to have run first, since
 * the scene is null until then and again after release.
 */
package tech.torvotix.catmania.wallpaper;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import tech.torvotix.catmania.Debug;
import tech.torvotix.catmania.core.IScene;
import tech.torvotix.catmania.core.Scene;
import tech.torvotix.catmania.scene.SceneOne;
import tech.torvotix.catmania.scene.SceneOneNY;

public class Renderer implements GLWallpaperService.Renderer {

	private String TAG = "Renderer";

    private SharedPreferences mSharedPreferences;
    private AssetManager assetManager;
    private GLWallpaperService.GLEngine engine;

    private Scene scene;

    /**
     * Last scene number the renderer acted on, compared with the stored preference to spot a
     * change.
     */
    private int selectedScene;

	public Renderer(
            final SharedPreferences 	mSharedPreferences,
            final AssetManager          assetManager,
            final GLWallpaperService.GLEngine engine
    ) {
		if (Debug.DEBUG && Debug.DEBUG_WALLPAPER_RENDERER && Debug.DEBUG_WALLPAPER) {
			Log.d(TAG, "Renderer(<SharedPreferences>, <AssetManager>, <GLEngine>)");
		}

        this.mSharedPreferences = mSharedPreferences;
        // The preference is stored as a string, so a value that is not an integer makes parseInt
        // throw here and in onSurfaceChanged.
        selectedScene = Integer.parseInt(mSharedPreferences.getString("selected_scene", "1"));

        this.assetManager = assetManager;

        this.engine = engine;
	}

    public GLWallpaperService.GLEngine getEngine() {return engine;}

	@Override
	public void onDrawFrame(GL10 gl) {
        scene.onDrawFrame(gl);
	}

    public Scene getScene() {return scene;}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (Debug.DEBUG && Debug.DEBUG_WALLPAPER && Debug.DEBUG_WALLPAPER_RENDERER) {
			Log.d(TAG, "onSurfaceChanged(<GL10>, "+"width=" + Integer.toString(width) + ", " + "height=" + Integer.toString(height) +")");
		}

        int newSelectedScene = Integer.parseInt(mSharedPreferences.getString("selected_scene", "1"));

        // For example, if the preference becomes "2" while selectedScene is 1, the old scene is
        // released and a new SceneOneNY takes its place.
        if (newSelectedScene != selectedScene) {
            // Selected scene has been changed by user.
            scene.release();
            selectedScene = newSelectedScene;
            scene = createScene(selectedScene);
            // The new scene missed the earlier surface-created callback, so it gets that call
            // before the size.
            scene.onSurfaceCreated();
            scene.onSurfaceChanged(gl, width, height);
        } else {
            // use current already created scene
            scene.onSurfaceChanged(gl, width, height);
        }

	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (Debug.DEBUG && Debug.DEBUG_WALLPAPER && Debug.DEBUG_WALLPAPER_RENDERER) {
			Log.d(TAG, "onSurfaceCreated(<GL10>, <EGLConfig>)");
		}

        scene = createScene(selectedScene);
        scene.onSurfaceCreated();
	}

    /**
     * Sets the scene field as well as returning it; a number other than 1 or 2 leaves the field as
     * it was and returns that.
     */
    private Scene createScene(int _selectedScene) {
        switch (_selectedScene) {
            case 1:
                scene = new SceneOne(mSharedPreferences, assetManager, this);
                break;
            case 2:
                scene = new SceneOneNY(mSharedPreferences, assetManager, this);
                break;
        }
        return scene;
    }

    public void release() {
        if (Debug.DEBUG && Debug.DEBUG_WALLPAPER && Debug.DEBUG_WALLPAPER_RENDERER) {
            Log.d(TAG,  "release()");
        }

        // The check is false when the scene is null, so calling release before onSurfaceCreated or
        // a second time does nothing.
        if (scene instanceof IScene) {
            scene.release();
        }
        scene = null;
    }
}
