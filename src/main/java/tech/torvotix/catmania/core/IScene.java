/*
 * Marker interface with no members; implementers only declare scene type.
 */
package tech.torvotix.catmania.core;

public interface IScene {
}
