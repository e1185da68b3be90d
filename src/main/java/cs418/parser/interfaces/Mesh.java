/*
 * A Geometry described by arrays of Vector3d vertex positions and vertex normals, plus a flat int
 * array of triangles.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Mesh extends Geometry {
  public Vector3d[] getVertexPositions();
  public void setVertexPositions(Vector3d[] positions);

  public Vector3d[] getVertexNormals();
  public void setVertexNormals (Vector3d[] normals);

  public int[] getTriangles();
  public void setTriangles(int[] triangles);
}
