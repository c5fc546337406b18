/*
 * NbRuntimeException subtype that adds nothing beyond the message.
 */
package nav.sdk;

public final class NbSubException extends NbRuntimeException
{
	public NbSubException(String message) {
		super(message);
	}
}
