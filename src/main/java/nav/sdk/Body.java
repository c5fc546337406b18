/*
 * Parses one server frame into either a decoded reply tree or an error. readBody records the frame
 * size, takes the first byte as the request id and decodes the rest with the session's encoder. It
 * marks the frame as an internal error when decoding fails, or as a server error when the root has
 * an "error" child. The id serves as both type and transaction id, and setTransaction lets the
 * matching Transaction be attached afterwards.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * A frame read from the server: its name, then a body of the request id byte and the encoded
 * reply tree. A reply whose root holds an "error" child is the server's refusal, with that code.
 */
final class Body extends Response {
	private Session session;
	private byte[] name;
	private byte id;
	private int size;
	private DataNode reply;
	private Transaction transaction;
	private NBException serverError;
	private NBException internalError;

	Body(Session session, byte[] name) {
		this.session = session;
		this.name = name;
	}

	@Override
	protected final void readBody(LimitedInputStream input) throws ConfigException {
		size = input.length();
		id = input.readByte();
		try {
			reply = TileDecoder.decode(session.getEncoder(), input);
		} catch (SdkException e) {
			internalError = new NBException(NBException.NE_BADDATA, e);
			// Leaves reply null and skips the error-child check, so undecodable data sets only
			// internalError.
			return;
		}
		DataNode error = reply == null ? null : AnimationController.getOnlyChild(reply, "error");
		if (error != null) {
			serverError = new NBException(NBException.getReplyErrorCode(error),
					ParamUtil.getStringOrEmpty(error, "description"));
		}
	}

	@Override
	public final boolean isReply() {
		// True only when the frame holds a server or internal error; a decoded reply without an
		// error child gives false.
		return isServerError() || isInternalError();
	}

	@Override
	public final boolean isTimeout() {
		return false;
	}

	@Override
	public final boolean isInternalError() {
		return internalError != null;
	}

	@Override
	public final boolean isStreamError() {
		return false;
	}

	@Override
	public final boolean isServerError() {
		return serverError != null;
	}

	@Override
	public final DataNode getReply() {
		return reply;
	}

	@Override
	public final NBException getInternalError() {
		return internalError;
	}

	@Override
	public final NBException getStreamError() {
		return null;
	}

	@Override
	public final NBException getServerError() {
		return serverError;
	}

	@Override
	public final byte getType() {
		return id;
	}

	@Override
	public final float getTransactionId() {
		return id;
	}

	@Override
	public final Transaction getTransaction() {
		return transaction;
	}

	@Override
	public final void setTransaction(Transaction t) {
		transaction = t;
	}

	@Override
	public final int getSize() {
		return size;
	}

	@Override
	public final byte[] getBytes() {
		return name;
	}
}
