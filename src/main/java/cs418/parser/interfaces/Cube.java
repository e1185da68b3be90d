/*
 * Marker subtype of Geometry for cubes, adding no members of its own.
 */
package cs418.parser.interfaces;

public interface Cube extends Geometry { }
