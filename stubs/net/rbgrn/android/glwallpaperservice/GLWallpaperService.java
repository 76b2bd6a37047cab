/*
 * Stand-in for GLWallpaperService, an outside library that no registry serves and whose EGL work
 * can't run here. It keeps the members that the wallpaper calls: the engine hands the surface
 * callbacks to its renderer and draws frames through a Handler on the main looper, as the
 * library's GL thread would, with no EGL context of its own (OpenGL is Robolectric's GLES20).
 * RENDERMODE_CONTINUOUSLY draws frame after frame, about 60 a second; RENDERMODE_WHEN_DIRTY draws
 * only on request.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		private static final int FRAME_MILLIS = 16;

		private final Handler handler = new Handler(Looper.getMainLooper());
		private Renderer renderer;
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
		private boolean hasSurface = false;
		private boolean paused = false;

		private final Runnable frame = new Runnable() {
			@Override
			public void run() {
				if (!hasSurface || paused) {
					return;
				}
				renderer.onDrawFrame(null);
				if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
					handler.postDelayed(this, FRAME_MILLIS);
				}
			}
		};

		// No EGL context is made here: the version and the preservation have nothing to act on.
		public void setEGLContextClientVersion(int version) {
		}

		public void setPreserveEGLContextOnPause(boolean preserve) {
		}

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			boolean start = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
				&& this.renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY;
			this.renderMode = renderMode;
			if (start) {
				requestRender();
			}
		}

		public void setRenderModeWOLock(int renderMode) {
			setRenderMode(renderMode);
		}

		public void requestRender() {
			handler.removeCallbacks(frame);
			handler.post(frame);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			hasSurface = true;
			renderer.onSurfaceCreated(null, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(null, width, height);
			requestRender();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			paused = !visible;
			if (visible) {
				requestRender();
			} else {
				handler.removeCallbacks(frame);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			hasSurface = false;
			handler.removeCallbacks(frame);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			hasSurface = false;
			handler.removeCallbacks(frame);
		}
	}
}
