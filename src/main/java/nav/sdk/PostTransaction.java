/*
 * Collects named frames in memory and sends them in one post. The constructor writes an identity
 * frame first, write2 appends frames and counts one expected reply per frame, and run posts the
 * buffer over a new network connection, then reads and dispatches that many responses. Frames must
 * be written before run starts, since run sets ready and finally drops the encoder and buffer. A
 * post failure fails every request of the dispatcher; any other throwable goes to AppConfig.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class PostTransaction extends Thread implements OutputChannel {
	
	private RequestDispatcher dispatcher;
	
	private MuxWriter encoder;
	private ByteArrayOutputStream buffer;
	/**
	 * Set once run begins; it blocks further writes and a second run.
	 */
	private boolean ready;
	private int repliesCount;
	
	// forces one extra reply to be read on the first post
	private boolean firstSend = false;
	// start time, used in transport logging
	private long startTime;

	PostTransaction(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		buffer = new ByteArrayOutputStream();
		encoder = new MuxWriter(buffer);
		try {
			encoder.writeNamedFrame("iden!", dispatcher.getIdentity());
			if (!AppConfig.getInstance().isUnrestrictedSetting()) {
					// When set, doPost reads one more reply than write2 counted, so two written
					// frames give three replies read.
					firstSend = true;
				}
		} catch (ConfigException e) {
			// An encoding failure here fails all of the dispatcher's requests at once, before run
			// is ever called.
			onError(new NBException(98, e));
		}
		ready = false;
		startTime = System.currentTimeMillis();
	}

	public final int write2(String name, byte[] contents) throws ConfigException {
		if (ready) throw new IllegalStateException("can't output on ready txn");
		
		int size = encoder.writeNamedFrame(name, contents);
		repliesCount++;
		return size;
	}
	
	private void doPost() throws NBException {
		OutputStream o = null;
		InputStream i = null;
		StreamConnection c = null;
		// Snapshot the whole buffer, identity frame included, then empty it.
		byte[] packet = buffer.toByteArray();
		buffer.reset();
		try {
			ApnResolver cf = dispatcher.getConnectorFactory();
			
			if (firstSend) {
				repliesCount++;
				firstSend = false;
			}
			// The reply count is published in the properties before the connection is created.
			dispatcher.getProperties().setProperty("replies_count",String.valueOf(repliesCount));
			
			c = cf.createNetworkConnection(dispatcher.getUrl());
			try {
				o = c.openOutputStream();
				o.write(packet);
			} catch (IOException e) {
				throw new NBException(NBException.NE_NETWORK_WRITE_ERROR, e);
			}
			try {
				i = c.openInputStream();
				StreamByteSource stream_source = new StreamByteSource(i);
				PacketReader r = new PacketReader(dispatcher, stream_source);
				Response response;
				// Exactly repliesCount responses are read; a malformed one aborts the rest as
				// NE_BADDATA.
				for (int k = 0; k < repliesCount; k++) {
					try {
						response = r.readResponse();
					} catch (ConfigException e) {
						dispatcher.log.debug("Transaction.do_post(): StreamException caught.");
						throw new NBException(NBException.NE_BADDATA, e);
					}
					dispatcher.dispatchReply(response);
				}
			} catch (IOException e) {
				throw new NBException(NBException.NE_NETWORK_READ_ERROR, e);
			}
		} catch (IOException e) {
			if (FeatureFlags.DEBUG)
			    e.printStackTrace();
            if (FeatureFlags.qaLogging) {
                String logContent = startTime + " " + //
                        TextUtils.nullToNullString(e.toString()) + " " + //
                        TextUtils.nullToNullString(e.getMessage());
                EventLog.logNamedEvent(logContent, "post", "HTTPNetwork.java", 615);
            }
			throw new NBException(2003, e);
		} finally {
			// The input stream, output stream and connection close in reverse order, each guarded
			// so one failure cannot skip the others.
			try {
				if (i != null) i.close();
			} catch (Throwable e) { /* */ }
			try {
				if (o != null) o.close();
			} catch (Throwable e) { /* */ }
			try {
				if (c != null) c.close();
			} catch (Throwable e) { /* */ }
		}
	}
	
	private void onError(NBException error) {
		
	    if (FeatureFlags.qaLogging) {
            if (error != null) {
                String logContent = TextUtils.nullToNullString(error.toString()) + " " + //
                        TextUtils.nullToNullString(error.getMessage());
                EventLog.logNamedEvent(logContent, "post", "HTTPNetwork.java", 615);
            } else {
                EventLog.logNamedEvent("No Message", "post", "HTTPNetwork.java", 615);
            }
        }
		
		synchronized (dispatcher) {
			dispatcher.failAll(error);
		}
	}
	
	@Override
	public final void run() {
		
			try {
				
				// A second run throws here, and the Throwable handler below sends it to AppConfig
				// rather than the dispatcher.
				if (ready) {
					throw new IllegalStateException("can't post ready txn");
				}
				ready = true;
				NBException exception = null;
				try {
					doPost();
				} catch (NBException e) {
					exception = e;
				}
				// Only post failures reach onError; on success only the dispatched replies signal
				// the outcome.
				if (exception != null) {
					onError(exception);
				}
			} catch (Throwable t) {
				// Any other failure goes to AppConfig instead of failing the dispatcher's requests.
				AppConfig.getInstance().notifyError(t);
			} finally {
				// ensure resources dropped
				if (encoder != null) {
					try { encoder.closeOutput(); } catch (Throwable t) { /* */ }
				}
				encoder = null;
				buffer = null;
			}
	
	}
}
