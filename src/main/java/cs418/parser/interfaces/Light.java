/*
 * Declares a light with a position and a color, each a Vector3d with its own getter and setter.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Light {
  public Vector3d getPosition();
  public void setPosition(Vector3d position);

  public Vector3d getColor();
  public void setColor(Vector3d color);
}
