/*
 * A Material with diffuse and specular colors as Vector3d and a shininess double; it repeats
 * Lambert's diffuse accessors rather than extending Lambert.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Phong extends Material {
  public Vector3d getDiffuseColor();
  public void setDiffuseColor(Vector3d diffuse);

  public Vector3d getSpecularColor();
  public void setSpecularColor(Vector3d specular);

  public double getShininess();
  public void setShininess(double shininess);
}
