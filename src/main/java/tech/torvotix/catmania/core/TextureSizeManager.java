package tech.torvotix.catmania.core;

import android.util.Log;

import java.util.TreeSet;

import tech.torvotix.catmania.Debug;

/**
 * Picks the texture size for a screen among the sizes that textures exist in.
 */
public class TextureSizeManager {

	private static String TAG = "TextureSizeManager";

	private TreeSet<Integer> sizes = new TreeSet<Integer>();
	private int screenSize;

	public void addSize(int size) {
		sizes.add(size);
	}

	/**
	 * The screen's larger side in pixels.
	 */
	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
	}

	/**
	 * The smallest size that is at least the screen size, else the largest: with 960 and 1280, a
	 * 480x800 screen gets 960 and a 1080x1920 screen 1280.
	 */
	public int getSize() {
		Integer size = sizes.ceiling(screenSize);
		if (size == null) {
			size = sizes.last();
		}
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE_MANAGER) Log.d(TAG, "getSize() screenSize="+Integer.toString(screenSize)+": "+Integer.toString(size));
		return size;
	}
}
