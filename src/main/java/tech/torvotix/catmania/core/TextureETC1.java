package tech.torvotix.catmania.core;

import android.content.res.AssetManager;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

import tech.torvotix.catmania.Debug;

/**
 * An ETC1 texture from a PKM file. ETC1 has no alpha, so an optional second PKM file holds it in
 * its red channel.
 */
public class TextureETC1 extends Texture {

	private static String TAG = "TextureETC1";

	private boolean alpha = false;
	private int alphaHandle;

	public TextureETC1(String file, AssetManager assetManager) {
		this(file, null, assetManager);
	}

	public TextureETC1(String file, String alphaFile, AssetManager assetManager) {
		super(file);
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE) Log.d(TAG, "TextureETC1(file="+file+", alphaFile="+alphaFile+", <AssetManager>)");

		handle = load(file, assetManager);
		if (alphaFile != null) {
			alphaHandle = load(alphaFile, assetManager);
			alpha = true;
		}
	}

	/**
	 * Reads the 16-byte PKM header ("PKM 10", the format, the padded width and height, then the
	 * width and height, big-endian) and uploads the blocks that follow it.
	 */
	private int load(String file, AssetManager assetManager) {
		byte[] data = read(file, assetManager);
		if (data.length < 16 || !new String(data, 0, 6).equals("PKM 10")) {
			throw new RuntimeException("Not a PKM file "+file);
		}
		ByteBuffer header = ByteBuffer.wrap(data, 0, 16);
		int paddedWidth = header.getShort(8) & 0xffff;
		int paddedHeight = header.getShort(10) & 0xffff;
		width = header.getShort(12) & 0xffff;
		height = header.getShort(14) & 0xffff;
		return upload(ETC1.ETC1_RGB8_OES, width, height, data, 16, paddedWidth * paddedHeight / 2);
	}

	public boolean hasAlpha() {
		return alpha;
	}

	public int getAlphaHandle() {
		return alphaHandle;
	}

	@Override
	public void release() {
		super.release();
		if (alpha) {
			GLES20.glDeleteTextures(1, new int[]{alphaHandle}, 0);
		}
	}
}
