/*
 * Global logging switches; shown log calls need DEBUG, the subsystem flag such as DEBUG_CORE and
 * the component flag all true, so with DEBUG false every such log is skipped.
 */
package tech.torvotix.catmania;

public class Debug {

	public static boolean DEBUG = false;

	public static boolean DEBUG_SCENE = true;

	public static boolean DEBUG_CORE = true;
	public static boolean DEBUG_CORE_OBJECT = true;
	public static boolean DEBUG_CORE_TEXTURE = true;
	public static boolean DEBUG_CORE_TEXTURE_MANAGER = true;
	public static boolean DEBUG_CORE_SCENE = true;
	public static boolean DEBUG_CORE_ATLAS = true;
	public static boolean DEBUG_CORE_ATLAS_REGION = true;

	public static boolean DEBUG_WALLPAPER = true;
	public static boolean DEBUG_WALLPAPER_RENDERER = true;
	public static boolean DEBUG_WALLPAPER_SERVICE = true;

}
