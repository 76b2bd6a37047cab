/*
 * Checks the texture helpers against the real assets: the size choice, regions found through the
 * manager with their texture coordinates, atlas replacement, PKM sizes and handles, and the
 * refusal of a file that is not PKM.
 */
package tech.torvotix.catmania.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

	private static final String DIR = "textures/SceneOne/960/";

	private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

	@Test
	public void theSizeIsTheSmallestThatCoversTheScreenElseTheLargest() {
		TextureSizeManager sizes = new TextureSizeManager();
		// Each size is added twice: the set keeps one of each, so duplicates change nothing.
		for (int i = 0; i < 2; i++) {
			sizes.addSize(960);
			sizes.addSize(1280);
		}
		// 800 and 960 both get 960, the least size not below them; 1000 gets 1280, and 1920, above
		// every size, falls back to the largest, 1280.
		sizes.setScreenSize(800);
		assertEquals(960, sizes.getSize());
		sizes.setScreenSize(960);
		assertEquals(960, sizes.getSize());
		sizes.setScreenSize(1000);
		assertEquals(1280, sizes.getSize());
		sizes.setScreenSize(1920);
		assertEquals(1280, sizes.getSize());
	}

	@Test
	public void theManagerFindsRegionsWithTheirTextureCoordinates() {
		TextureManager manager = new TextureManager();
		manager.addAtlas(new Atlas(DIR + "etc1-atlas-1.json", assets, new TextureETC1(DIR + "etc1-atlas-1.pkm", assets)));
		manager.addAtlas(new Atlas(DIR + "etc1-atlas-3.json", assets, new TextureETC1(DIR + "etc1-atlas-3.pkm", DIR + "etc1-atlas-3_alpha.pkm", assets)));

		AtlasRegion cat = manager.get("scene-one_cat-left");
		assertEquals("scene-one_cat-left", cat.getName());
		assertEquals("etc1-atlas-3", cat.getAtlas().getName());
		assertEquals(80, cat.getWidth());
		assertEquals(104, cat.getHeight());
		assertTrue(cat.hasAlpha());
		// The region is 80x104 at x 120, y 0 in a 512x256 atlas: l = 0.234375, r = 0.390625, b =
		// 0.40625, in the order left-top, left-bottom, right-bottom, right-top.
		float l = 120f / 512, r = 200f / 512, b = 104f / 256;
		assertArrayEquals(new float[]{l, 0, l, b, r, b, r, 0}, cat.getTextureCoordinateData(), 1e-6f);
		assertFalse(manager.get("scene-one_background-16").hasAlpha());
		// Neither atlas knows this name, so the search of both ends in null.
		assertNull(manager.get("scene-one-ny_tree"));
	}

	@Test
	public void anAtlasAddedAgainReplacesTheEarlierOne() {
		TextureManager manager = new TextureManager();
		manager.addAtlas(new Atlas(DIR + "etc1-atlas-1.json", assets, new TextureETC1(DIR + "etc1-atlas-1.pkm", assets)));
		// Built from the same files, so it has the same name: put replaces the entry, and lookups
		// reach only the new atlas.
		Atlas again = new Atlas(DIR + "etc1-atlas-1.json", assets, new TextureETC1(DIR + "etc1-atlas-1.pkm", assets));
		manager.addAtlas(again);
		assertSame(again, manager.get("scene-one_background-01").getAtlas());
	}

	@Test
	public void aPkmTextureReadsItsSizeAndGetsHandles() {
		TextureETC1 texture = new TextureETC1(DIR + "etc1-atlas-2.pkm", DIR + "etc1-atlas-2_alpha.pkm", assets);
		assertEquals(512, texture.getWidth());
		assertEquals(256, texture.getHeight());
		assertEquals("etc1-atlas-2", texture.getName());
		assertTrue(texture.hasAlpha());
		assertNotEquals(0, texture.getHandle());
		assertNotEquals(0, texture.getAlphaHandle());
		// Each PKM file gets its own GL texture.
		assertNotEquals(texture.getHandle(), texture.getAlphaHandle());

		TextureETC1 plain = new TextureETC1("textures/SceneOne/1280/etc1-atlas-5.pkm", assets);
		assertEquals(1024, plain.getWidth());
		assertEquals(128, plain.getHeight());
		assertFalse(plain.hasAlpha());
	}

	@Test
	public void aFileThatIsNotPkmIsRefused() {
		try {
			// A JSON file fails the PKM magic check, and the message names the path.
			new TextureETC1(DIR + "etc1-atlas-1.json", assets);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Not a PKM file " + DIR + "etc1-atlas-1.json", e.getMessage());
		}
	}
}
