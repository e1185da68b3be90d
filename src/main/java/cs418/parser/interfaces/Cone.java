/*
 * Marker subtype of Geometry for cones, adding no members of its own.
 */
package cs418.parser.interfaces;

public interface Cone extends Geometry { }
