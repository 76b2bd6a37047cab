/*
 * Runs the live wallpaper service, where each engine sets up an OpenGL ES 2 context and a renderer
 * that it owns. The engine passes visibility, home-screen offsets and touch input to whichever
 * scene the renderer currently holds. On destroy, it releases the renderer and drops it. Events
 * that arrive before the surface exists, while the renderer's scene is still null, are dropped.
 */
package tech.torvotix.catmania.wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import tech.torvotix.catmania.Debug;
import tech.torvotix.catmania.core.IScene;

public class Service extends GLWallpaperService {


	private static String TAG = "Service";

	@Override
	public Engine onCreateEngine() {
		if (Debug.DEBUG && Debug.DEBUG_WALLPAPER_SERVICE && Debug.DEBUG_WALLPAPER) {
			Log.d(TAG, "onCreateEngine()");
		}
		return new WallpaperEngine(PreferenceManager.getDefaultSharedPreferences(this));
	}

	class WallpaperEngine extends GLEngine {
		private String TAG = "Service.WallpaperEngine";

		/**
		 * Made once in the constructor and set to null in onDestroy.
		 */
		tech.torvotix.catmania.wallpaper.Renderer renderer;

		public WallpaperEngine(SharedPreferences sharedPreferences) {
            super();
			if (Debug.DEBUG && Debug.DEBUG_WALLPAPER_SERVICE && Debug.DEBUG_WALLPAPER) {
				Log.d(TAG, "WallpaperEngine(<SharedPreferences>)");
			}

			// The scenes are drawn with an OpenGL ES 2 context, so the version must be set before
			// setRenderer.
			setEGLContextClientVersion(2);
			// Asks for the EGL context to be kept across pauses.
			setPreserveEGLContextOnPause(true);
			setTouchEventsEnabled(true);

			// Create renderer using shared preferences and AssetManager
			renderer = new tech.torvotix.catmania.wallpaper.Renderer (sharedPreferences, getApplicationContext().getAssets(), this);
			setRenderer(renderer);

			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (Debug.DEBUG && Debug.DEBUG_WALLPAPER) {
				Log.d(TAG, "onVisibilityChanged(visible=" + Boolean.toString(visible) + ")");
			}
			super.onVisibilityChanged(visible);
            // The check skips null, so visibility changes before onSurfaceCreated or after release
            // are not passed on.
            if (renderer.getScene() instanceof IScene) {
                renderer.getScene().onVisibilityChanged(visible);
            }
		}

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset){
            if (renderer.getScene() instanceof IScene) {
                renderer.getScene().onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (Debug.DEBUG && Debug.DEBUG_WALLPAPER && Debug.DEBUG_WALLPAPER_SERVICE) {
                Log.d(TAG, "onTouchEvent(<MotionEvent>)");
            }

            if (!(renderer.getScene() instanceof IScene)) {
                return;
            }

            final int action = event.getAction();

            // Only the first pointer going down and movement reach the scene; lifting, cancel and
            // secondary-pointer actions are dropped.
            if (action  == MotionEvent.ACTION_DOWN) {
                renderer.getScene().onTouchDown(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_MOVE) {
                renderer.getScene().onTouchMove(event.getX(), event.getY());
            }
        }

        @Override
        public void onDestroy() {
            if (Debug.DEBUG && Debug.DEBUG_WALLPAPER && Debug.DEBUG_WALLPAPER_SERVICE) {
                Log.d(TAG, "onDestroy()");
            }
            super.onDestroy();

            // The check is false once the renderer is null, so a second onDestroy does not release
            // it again.
            if (renderer instanceof GLWallpaperService.Renderer) {
                renderer.release();
            }
            renderer = null;
        }
	}
}
