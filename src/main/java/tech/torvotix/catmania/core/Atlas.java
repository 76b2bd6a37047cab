/*
 * Builds a sprite atlas from a JSON descriptor in the assets. It reads and parses the whole
 * descriptor, then either takes a texture passed by the caller or creates one by reflection from
 * the "meta.image" file next to the JSON. Finally each object under "frames" becomes an
 * AtlasRegion. Regions read the texture size when they are built, so the texture must exist before
 * generateRegions runs. Read, parse and load errors are rethrown as RuntimeException. The alpha
 * accessors assume the texture is a TextureETC1.
 */
package tech.torvotix.catmania.core;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.torvotix.catmania.Debug;

public class Atlas {

	private static String TAG = "Atlas";

	private AssetManager assetManager;
	private String basePath;
	private String atlasFile;
	private JSONObject meta;
	/**
	 * Must be TexturePVRTC, TextureATITC or Texture; for any other class loadAtlasTexture creates
	 * nothing and texture stays null.
	 */
	private Class textureClass;
	/**
	 * Stays -1 unless given; it is passed to the PVRTC and ATITC constructors and ignored for
	 * Texture.
	 */
	private int textureFormat = -1;
	private String name;
	/**
	 * Regions are keyed by their derived name; a frame whose derived name repeats an earlier one
	 * replaces it.
	 */
	private Map<String, AtlasRegion> regions = new HashMap<String, AtlasRegion>();

	private ITexture texture;

	public Atlas(String filepath, AssetManager assetManager, Class textureClass) {
		this(filepath, assetManager, textureClass, -1);
	}

	public Atlas(String filepath, AssetManager assetManager, Class textureClass, int textureFormat) {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "Atlas(filepath="+filepath+", <AssetManager>, <Class>, textureFormat="+Integer.toString(textureFormat)+")");

		atlasFile = filepath;
		this.assetManager = assetManager;
		// For example, "atlases/cat.json" gives the base path "atlases" and, below, the name
		// "cat".
		basePath = (new File(atlasFile)).getParent();
		this.textureClass = textureClass;
		this.textureFormat = textureFormat;
		// The regex strips only the last extension, so "cat.atlas.json" becomes "cat.atlas".
		name = new File(filepath).getName().replaceFirst("[.][^.]+$", "");

		// The order matters: meta supplies the image name, and the texture must be loaded before
		// generateRegions reads its width and height.
		loadAtlasMeta();
		String textureFileName;
		try {
			JSONObject metaFrameObjects = meta.getJSONObject("meta");
			// The image path is relative to the descriptor's folder, so "image":"cat.pkm" resolves
			// to "atlases/cat.pkm".
			textureFileName = basePath+"/"+metaFrameObjects.getString("image");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't parse imageName from atlas meta "+atlasFile, e);
		}
		loadAtlasTexture(textureFileName);
		generateRegions();
	}

	public Atlas(String filepath, AssetManager assetManager, ITexture texture) {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "Atlas(filepath="+filepath+", <AssetManager>, <ITexture>)");

		atlasFile = filepath;
		this.assetManager = assetManager;
		basePath = (new File(atlasFile)).getParent();
		// The caller's texture is used as given; textureClass stays null and loadAtlasTexture is
		// never called.
		this.texture = texture;
		name = new File(filepath).getName().replaceFirst("[.][^.]+$", "");

		loadAtlasMeta();
		generateRegions();
	}

	private void prepare() {
	}

	private void loadAtlasMeta() {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "loadAtlasMeta()");

		try {
			// The whole descriptor is read into one buffer and decoded as UTF-8 before parsing.
			InputStream is = this.assetManager.open(atlasFile);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			meta = new JSONObject(json);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't read atlas meta "+atlasFile, e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't parse atlas meta "+atlasFile, e);
		}
	}

	private void loadAtlasTexture(String textureFileName) {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "loadAtlasTexture('"+textureFileName+"')");

		try {
			if (textureClass == TexturePVRTC.class) {
				// The constructor is looked up with an Integer parameter, so textureFormat is
				// autoboxed and the texture class must declare Integer, not int.
				texture = TexturePVRTC.class.getConstructor(String.class, AssetManager.class, Integer.class).newInstance(textureFileName, assetManager, textureFormat);
			} else if (textureClass == TextureATITC.class) {
				texture = TextureATITC.class.getConstructor(String.class, AssetManager.class, Integer.class).newInstance(textureFileName, assetManager, textureFormat);
			} else if (textureClass == Texture.class) {
				texture = Texture.class.getConstructor(String.class, AssetManager.class).newInstance(textureFileName, assetManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Load atlas texture problem", e);
		}
	}

	private void generateRegions() {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "generateRegions()");

		try {
			JSONObject framesObjects = meta.getJSONObject("frames");
			Iterator<?> keys = framesObjects.keys();
			while( keys.hasNext() ){
				String key = (String) keys.next();
				// Entries under "frames" that are not objects are skipped without error.
				if (framesObjects.get(key) instanceof JSONObject) {
					JSONObject regionObjects = new JSONObject(framesObjects.get(key).toString());
					JSONObject frame = new JSONObject(regionObjects.get("frame").toString());
					// Only the pixel rectangle in "frame" is used; any other per-frame fields are
					// ignored.
					int x = frame.getInt("x");
					int y = frame.getInt("y");
					int w = frame.getInt("w");
					int h = frame.getInt("h");
					// The key that Tools.getFilenameWithoutExt derives from the frame key is the
					// one getRegion and containsRegion look up.
					String name = Tools.getFilenameWithoutExt(key);
					AtlasRegion region = new AtlasRegion(this, name, x, y, w, h);
					regions.put(name, region);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't parse frames from atlas meta "+atlasFile, e);
		}
	}

	public boolean containsRegion(String name) {
		return regions.containsKey(name);
	}

	public AtlasRegion getRegion(String name) {
		return regions.get(name);
	}

	public int getTextureHandle() {
		return texture.getHandle();
	}

	public int getTextureAlphaHandle() {
		// This only works when the texture is a TextureETC1; any other texture type throws
		// ClassCastException here and in hasAlpha.
		return ((TextureETC1) texture).getAlphaHandle();
	}

	public ITexture getTexture() {
		return texture;
	}

	public boolean hasAlpha() {
		return ((TextureETC1) texture).hasAlpha();
	}

	public String getName() {
		return name;
	}

	public void release() {
		if (Debug.DEBUG && Debug.DEBUG_CORE && Debug.DEBUG_CORE_ATLAS) Log.d(TAG, "release()");
		// Every region of this atlas shares this texture, so releasing it affects all of them.
		getTexture().release();
	}
}
