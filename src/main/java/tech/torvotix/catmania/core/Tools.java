package tech.torvotix.catmania.core;

import java.io.File;

public class Tools {

	/**
	 * The file's name without its folder and its last extension: "scene-one_cat-left.png" gives
	 * "scene-one_cat-left".
	 */
	public static String getFilenameWithoutExt(String file) {
		return new File(file).getName().replaceFirst("[.][^.]+$", "");
	}
}
