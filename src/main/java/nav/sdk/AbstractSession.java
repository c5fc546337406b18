/*
 * Package-private abstract subclass of SearchFilter3 whose constructor only defers to the
 * superclass.
 */
package nav.sdk;

abstract class AbstractSession extends SearchFilter3 {

  AbstractSession() {
    super();
  }
}
