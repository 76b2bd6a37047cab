/*
 * Turns image assets into OpenGL ES 2.0 textures: PNGs through a decoded bitmap here, and
 * compressed formats through subclasses that call the protected constructor and then set width,
 * height and handle from their own headers. read loads a whole asset, generate makes and binds a
 * texture, and upload fills that bound texture with one compressed level.
 */
package tech.torvotix.catmania.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tech.torvotix.catmania.Debug;

/**
 * A texture loaded from a PNG asset; the compressed textures extend it for the GL work they share.
 */
public class Texture implements ITexture {

	private static String TAG = "Texture";

	private String fileName;
	/**
	 * The path's last segment without its extension: "textures/SceneOne/960/etc1-atlas-2.pkm"
	 * gives "etc1-atlas-2".
	 */
	private String name;
	protected int handle;
	protected int width;
	protected int height;

	public Texture(String file, AssetManager assetManager) {
		this(file);
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE) Log.d(TAG, "Texture(file="+file+", <AssetManager>)");

		byte[] data = read(file, assetManager);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		handle = generate();
		// Relies on the binding generate just made: the pixels go into whichever texture is
		// currently bound.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL has its own copy of the pixels by now, so the bitmap's memory can go at once.
		bitmap.recycle();
	}

	/**
	 * Leaves width, height and handle at 0 for the subclass to set.
	 */
	protected Texture(String file) {
		fileName = file;
		name = Tools.getFilenameWithoutExt(file);
	}

	protected static byte[] read(String file, AssetManager assetManager) {
		try {
			InputStream is = assetManager.open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			// read can return fewer bytes than the buffer holds, so only n are copied, and -1 ends
			// the asset.
			for (int n; (n = is.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Can't read texture "+file, e);
		}
	}

	/**
	 * A new texture, bound, with linear filters and clamped to the edge.
	 */
	protected static int generate() {
		int[] handles = new int[1];
		GLES20.glGenTextures(1, handles, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return handles[0];
	}

	/**
	 * A new texture holding one level of compressed data: size bytes of data from offset on.
	 */
	protected static int upload(int format, int width, int height, byte[] data, int offset, int size) {
		int handle = generate();
		// GL reads native memory, hence a direct buffer; put leaves the position at size, so it
		// goes back to 0 for GL to read from the start.
		ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		buffer.put(data, offset, size).position(0);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, size, buffer);
		return handle;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getHandle() {
		return handle;
	}

	public void release() {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE) Log.d(TAG, "release() "+fileName);
		GLES20.glDeleteTextures(1, new int[]{handle}, 0);
	}
}
