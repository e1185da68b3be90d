/*
 * Base for scene-graph entries: each Node exposes a settable Transform, and Group and Shape extend
 * it.
 */
package cs418.parser.interfaces;

public interface Node {
  public Transform getTransform();
  public void setTransform(Transform transform);
}
