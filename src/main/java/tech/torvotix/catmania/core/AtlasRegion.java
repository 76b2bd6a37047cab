/*
 * One named rectangle inside an Atlas texture. The constructor turns the pixel rectangle into
 * normalized texture coordinates using the texture size. Handle, alpha and release calls are
 * passed on to the owning atlas.
 */
package tech.torvotix.catmania.core;

import android.util.Log;

import tech.torvotix.catmania.Debug;

public class AtlasRegion implements IObjectImage {

	private static String TAG = "AtlasRegion";

	private int width;
	private int height;
	private Atlas atlas;
	private String name;
	/**
	 * Holds eight floats, one u,v pair per corner in the order noted below, each in 0..1. The
	 * getter returns this same array.
	 */
	private float[] textureCoordinateData;

	public AtlasRegion(Atlas atlas, String name, int x, int y, int w, int h) {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS_REGION) Log.d(TAG, "AtlasRegion(<Atlas>, name="+name+", x="+Integer.toString(x)+", y="+Integer.toString(y)+", width="+Integer.toString(w)+", height="+Integer.toString(h)+")");

		this.atlas = atlas;
		width = w;
		height = h;
		this.name = name;

		// The float cast prevents integer division. For example, x=64, y=0, w=32, h=32 in a
		// 256x128 texture gives left-top (0.25,0), left-bottom (0.25,0.25), right-bottom
		// (0.375,0.25) and right-top (0.375,0).
		int totalWidth = getAtlas().getTexture().getWidth();
		int totalHeight = getAtlas().getTexture().getHeight();
		// vLT(2), vLB(2), vRB(2), vRT(2)
		textureCoordinateData = new float[]{(float) x/totalWidth, (float) y/totalHeight, (float) x/totalWidth, (float) (y+h)/totalHeight, (float) (x+w)/totalWidth, (float) (y+h)/totalHeight, (float) (x+w)/totalWidth, (float) y/totalHeight };
	}

	public float[] getTextureCoordinateData() {
		return textureCoordinateData;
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

	public int getTextureHandle() {
		return getAtlas().getTextureHandle();
	}

	public int getTextureAlphaHandle() {
		return getAtlas().getTextureAlphaHandle();
	}

	public boolean hasAlpha() {
		return getAtlas().hasAlpha();
	}

	public Atlas getAtlas() {
		return atlas;
	}

	/**
	 * This releases the whole atlas texture, not only this region.
	 */
	public void release() {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS_REGION) Log.d(TAG, "release()");
		getAtlas().release();
	}
}
