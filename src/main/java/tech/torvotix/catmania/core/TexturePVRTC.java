/*
 * Loads a version 3 PVR asset, takes height and width from its little-endian header, skips the
 * metadata after it and uploads the first level of PVRTC data in the GL format the caller gives.
 */
package tech.torvotix.catmania.core;

import android.content.res.AssetManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tech.torvotix.catmania.Debug;

/**
 * A PVRTC texture from a PVR (version 3) file, uploaded in the format given.
 */
public class TexturePVRTC extends Texture {

	private static String TAG = "TexturePVRTC";

	private static final int GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG = 0x8C01;
	private static final int GL_COMPRESSED_RGBA_PVRTC_2BPPV1_IMG = 0x8C03;
	private static final int PVR_HEADER_SIZE = 52;
	private static final int PVR_VERSION = 0x03525650;

	public TexturePVRTC(String file, AssetManager assetManager, Integer format) {
		super(file);
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE) Log.d(TAG, "TexturePVRTC(file="+file+", <AssetManager>, format="+format+")");

		byte[] data = read(file, assetManager);
		ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		if (data.length < PVR_HEADER_SIZE || header.getInt(0) != PVR_VERSION) {
			throw new RuntimeException("Not a PVR file "+file);
		}
		height = header.getInt(24);
		width = header.getInt(28);
		// Metadata lies between the 52-byte header and the texture data, so the data starts at 52
		// plus this.
		int metaDataSize = header.getInt(48);
		// 2 or 4 bits a pixel, over at least 16x8 or 8x8 pixels
		int size;
		if (format == GL_COMPRESSED_RGB_PVRTC_2BPPV1_IMG || format == GL_COMPRESSED_RGBA_PVRTC_2BPPV1_IMG) {
			// 512x256 at 4 bits gives 512 * 256 / 2 = 65536 bytes; an 8x8 texture at 2 bits is
			// counted as 16x8, which is 32 bytes.
			size = Math.max(width, 16) * Math.max(height, 8) / 4;
		} else {
			size = Math.max(width, 8) * Math.max(height, 8) / 2;
		}
		handle = upload(format, width, height, data, PVR_HEADER_SIZE + metaDataSize, size);
	}
}
