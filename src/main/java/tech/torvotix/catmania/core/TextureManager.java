package tech.torvotix.catmania.core;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import tech.torvotix.catmania.Debug;

/**
 * Finds atlas regions by name. An atlas added again under the same name replaces the earlier one,
 * so a scene that reloads its textures gets the regions of the new ones.
 */
public class TextureManager {

	private static String TAG = "TextureManager";

	private Map<String, Atlas> atlases = new LinkedHashMap<String, Atlas>();

	public void addAtlas(Atlas atlas) {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE_MANAGER) Log.d(TAG, "addAtlas("+atlas.getName()+")");
		atlases.put(atlas.getName(), atlas);
	}

	/**
	 * The region of that name from the atlases added, or null when none holds it.
	 */
	public AtlasRegion get(String name) {
		for (Atlas atlas : atlases.values()) {
			if (atlas.containsRegion(name)) {
				return atlas.getRegion(name);
			}
		}
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_TEXTURE_MANAGER) Log.d(TAG, "get("+name+"): no such region");
		return null;
	}
}
