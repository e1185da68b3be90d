/*
 * Empty supertype for surface descriptions; Lambert and Phong extend it, and a Shape holds one.
 */
package cs418.parser.interfaces;

public interface Material {
}
