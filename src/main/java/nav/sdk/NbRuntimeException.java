/*
 * Unchecked exception that carries only a message.
 */
package nav.sdk;

public class NbRuntimeException extends RuntimeException
{
	public NbRuntimeException(String message) {
		super(message);
	}
}
