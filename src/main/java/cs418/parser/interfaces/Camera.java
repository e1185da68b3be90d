/*
 * Declares get/set pairs for a camera's eye, target and up vectors, each a Vector3d, plus a field
 * of view as a double.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Camera {
  public Vector3d getEye();
  public void setEye(Vector3d eye);

  public Vector3d getTarget();
  public void setTarget(Vector3d target);

  public Vector3d getUp();
  public void setUp(Vector3d up);

  public double getFieldOfView();
  public void setFieldOfView(double fov);
}
