/*
 * Empty type that a Shape holds as its geometry; Cone, Cube, Mesh and the other shape kinds extend
 * it.
 */
package cs418.parser.interfaces;

public interface Geometry { }
