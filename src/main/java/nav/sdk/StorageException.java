/*
 * IOException subtype, constructed with or without a message.
 */
package nav.sdk;

import java.io.IOException;

public final class StorageException extends IOException {
	public StorageException() { super(); }
	public StorageException(String msg) { super(msg); }
}
