/*
 * Gives size, indexed get and indexed set over a Vector that it holds by reference and does not
 * copy.
 */
package nav.sdk;

import java.util.Vector;

public class VectorList {
  Vector elements;
  public int size() { return elements.size(); }
  public Object getElement(int index) { return elements.elementAt(index); }
  public void setElement(Object what, int index) { elements.setElementAt(what, index); }
  VectorList(Vector elements) { this.elements = elements; }
}
