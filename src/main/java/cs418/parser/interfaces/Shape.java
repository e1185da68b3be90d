/*
 * A Node that pairs one Geometry with one Material, each with a getter and setter.
 */
package cs418.parser.interfaces;

public interface Shape extends Node {
  public Geometry getGeometry();
  public void setGeometry(Geometry geometry);

  public Material getMaterial();
  public void setMaterial(Material material);
}
