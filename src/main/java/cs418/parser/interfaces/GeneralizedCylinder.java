/*
 * Extends Geometry with two float-array point lists, transverse and radial, each paired with a
 * boolean flag saying whether that list is closed.
 */
package cs418.parser.interfaces;

public interface GeneralizedCylinder extends Geometry {
  public float[] getTransversePoints();
  public void setTransversePoints(float[] pts);

  public boolean getTransverseClosed();
  public void setTransverseClosed(boolean closed);

  public float[] getRadialPoints();
  public void setRadialPoints(float[] pts);

  public boolean getRadialClosed();
  public void setRadialClosed(boolean closed);
}
