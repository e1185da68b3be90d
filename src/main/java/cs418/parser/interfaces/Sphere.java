/*
 * Marker subtype of Geometry for spheres, adding no members of its own.
 */
package cs418.parser.interfaces;

public interface Sphere extends Geometry { }
