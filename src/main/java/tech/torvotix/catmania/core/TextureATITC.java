/*
 * Loads a DDS asset, takes height and width from its little-endian header and uploads the first
 * level of ATITC blocks that follow the 128-byte header, in whatever GL format the caller gives.
 */
package tech.torvotix.catmania.core;

import android.content.res.AssetManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tech.torvotix.catmania.Debug;

/**
 * An ATITC texture from a DDS file, uploaded in the format given.
 */
public class TextureATITC extends Texture {

	private static String TAG = "TextureATITC";

	private static final int GL_ATC_RGB_AMD = 0x8C92;
	private static final int DDS_HEADER_SIZE = 128;

	public TextureATITC(String file, AssetManager assetManager, Integer format) {
		super(file);
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE) Log.d(TAG, "TextureATITC(file="+file+", <AssetManager>, format="+format+")");

		byte[] data = read(file, assetManager);
		if (data.length < DDS_HEADER_SIZE || !new String(data, 0, 4).equals("DDS ")) {
			throw new RuntimeException("Not a DDS file "+file);
		}
		ByteBuffer header = ByteBuffer.wrap(data, 0, DDS_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		height = header.getInt(12);
		width = header.getInt(16);
		// 4x4 blocks of 8 bytes without alpha, 16 with it
		int blockSize = (format == GL_ATC_RGB_AMD) ? 8 : 16;
		// Whole blocks, rounding up: 512x256 in GL_ATC_RGB_AMD gives 128 * 64 * 8 = 65536 bytes,
		// and a width of 10 still needs 3 blocks across.
		int size = ((width + 3) / 4) * ((height + 3) / 4) * blockSize;
		handle = upload(format, width, height, data, DDS_HEADER_SIZE, size);
	}
}
