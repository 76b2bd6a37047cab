/*
 * Texture contract: source file name, pixel size, handle and release.
 */
package tech.torvotix.catmania.core;

public interface ITexture extends IObjectImage {

	public String getFileName();

	public int getWidth();

	public int getHeight();

	public int getHandle();

	public void release();

}
