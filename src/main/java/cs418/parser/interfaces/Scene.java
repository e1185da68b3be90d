/*
 * Top-level container holding one Camera plus raw Lists of nodes and of lights, each replaceable
 * through a setter.
 */
package cs418.parser.interfaces;

import java.util.List;

public interface Scene {
  public Camera getCamera();
  public void setCamera(Camera camera);

  public List getNodes();
  public void setNodes(List nodes);

  public List getLights();
  public void setLights(List lights);
}
