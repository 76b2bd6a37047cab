/*
 * Common contract for named images such as atlas regions and textures.
 */
package tech.torvotix.catmania.core;

public interface IObjectImage {
	public String getName();
}
