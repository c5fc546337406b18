/*
 * IOException that also carries an integer error code, left at zero by the no-argument
 * constructor.
 */
package nav.sdk;

import java.io.IOException;

public final class CodedIOException extends IOException {
	private int errorCode;

	public CodedIOException() {
	}
	
	public CodedIOException(String message, Exception cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
