/*
 * Marker subtype of Geometry for cylinders, adding no members of its own.
 */
package cs418.parser.interfaces;

public interface Cylinder extends Geometry { }
