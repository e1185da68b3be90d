/*
 * A Node whose children are kept in a raw, untyped List.
 */
package cs418.parser.interfaces;

import java.util.List;

public interface Group extends Node {
  public List getChildren();
  public void setChildren(List children);
}
