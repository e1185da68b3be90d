/*
 * Accepts translate, scale, rotate and matrix settings but reads back only a matrix, as a double
 * array.
 */
package cs418.parser.interfaces;

import javax.vecmath.Vector3d;

public interface Transform {
  public void setTranslate(Vector3d translate);
  public void setScale(Vector3d scale);
  public void setRotate(double[] rotate);
  public void setMatrix(double[] matrix);

  public double[] getMatrix();
}
