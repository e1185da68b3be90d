/*
 * A Material carrying only a diffuse color, held as a Vector3d.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Lambert extends Material {
  public Vector3d getDiffuseColor();
  public void setDiffuseColor(Vector3d diffuse);
}
