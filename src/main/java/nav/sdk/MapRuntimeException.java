/*
 * An unchecked exception that may carry a detail message.
 */
package nav.sdk;

public final class MapRuntimeException extends RuntimeException {
   public MapRuntimeException() {
   }

   public MapRuntimeException(String message) {
      super(message);
   }
}
