package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Connection manages the server connection and related threads.
 */
final class Connection implements OutputChannel {

	// connection state: 0 closed, 1 opening, 2 open
	private int state = 0;
	
	private Session session;
	// connection and I/O
	private StreamConnection socket;
	private OutputThread outputThread;
	private ByteArrayOutputStream buffer;
	private MuxWriter encoder;
	private PacketReader reader;
	
	// logging proxy allows turning logging on / off streamlined
	private LogUtil logger;

	private ResponseListener listener = null;
	
	/**
	 * Create a new connection object and start the output thread,
	 * which opens the socket.
	 */
	Connection(Session session) {
		logger = Log2.newChannel(1125899906842624L);
		if (FeatureFlags.DEBUG)	logger.info("opening new network connection");
		
		this.session = session;
		
		// mark as opening
		state = 1;
		// Buffers the identity frame before the output thread exists, so it is the first frame the
		// write loop sends after connecting.
		buffer_init();

		if (state != 1) {
			throw new IllegalStateException("open not started");
		}
		session.close();
		// The output thread opens the socket, so this constructor returns while the connection is
		// still opening.
		outputThread = new OutputThread(this);
		outputThread.start();
	}

	private void buffer_init() {
		buffer = new ByteArrayOutputStream();
		encoder = new MuxWriter(buffer);
		
		try {
			// This frame is already in the buffer when writeLoop starts; its first pass sends
			// without waiting, so this notify need not be seen.
			int size = encoder.writeNamedFrame("iden!", session.getIdentity());
			notifyWriter();
			if (FeatureFlags.qaLogging) {
				EventLog.logCount("iden", 0, size, 0);
			}
		} catch (ConfigException e) {
			closeWithError(new NBException(98, e));
		}
	}
	
	/**
	 * Is the connection open (connected)?
	 */
	protected final boolean isOpen() {
		// Both opening (1) and open (2) count. Frames written while opening queue in the buffer
		// until the write loop runs.
		if (state > 0) return true;
		return false;
	}
	
	///
	/// commands
	///
	
	/**
	 * Close the connection.  This method ensures that the connection
	 * and threads are closed (that is, all I/O is ended, the threads
	 * stopped, and the connection closed) and that the session
	 * is notified of the closing of the connection.
	 * <p>
	 * If the connection is not open the method has no effect. 
	 */
	protected final void close() {
		closeWithError(null);
	}
	
	/**
	 * Close the connection.  This method ensures that the connection
	 * and threads are closed (that is, all I/O is ended, the threads
	 * stopped, and the connection closed) and that the session
	 * is notified of the closing of the connection.  The close can
	 * be associated with an error (or not).
	 * <p>
	 * If the connection is not open the method has no effect. 
	 * 
	 * @param	error		The error that caused the close, null if none
	 */
	protected final void closeWithError(NBException error) {
		// The session lock serialises closes from the input thread, the output thread and callers.
		synchronized (session) {
		    try {
			
			// check that the connection is open
			if (state > 0) {
				// Only the first close after opening gets here. The later calls from both threads'
				// finally blocks see state 0 and do nothing.
				if (FeatureFlags.DEBUG)
					Log2.logAt(
						"Connection is open and about to be closed.  " +
						"Connection.close(" +
							(error != null ? 
								error.getMessage() : "null") +
							")" ,
						1152921504606846976L,
						(byte) 8
					);
				
				try {
					// stop reads and writes as soon as possible
					// close reader
					closeReader();
					// With no socket yet, the output thread is still connecting. Clearing
					// outputThread makes openSocket and writeLoop see they are no longer the
					// current output thread and stop.
					if (socket != null) {
						closeSocket();
					}
					else {	// close outputthread
						Thread ct = outputThread;
						outputThread = null;
						ct.interrupt();
					}

				} finally {
					// set state to closed, notify buffer, avoid hang on output thread
					state = 0;
					// State goes to 0 before the notify, so a write loop woken from wait() sees
					// the connection closed and returns instead of waiting forever.
					notifyWriter();
					
					// notify session
					session.onConnectionEnd(error);
				}
			}
		    } catch (Exception e) {
		        // Close never throws. Failures are only recorded when qaLogging is on.
		        if(FeatureFlags.qaLogging){
		            EventLog.logNamedEvent("Exception caught : "+e.getMessage(), "close(NimException)", 
		                    "Connection.java", 125);
		        }
		    }
		}
	}
	
	// call inside synchronized (session)

	// closes socket, stops I/O
	private void closeSocket() {
		
		// close socket (also closes I/O streams)
		if (socket != null) {
			try {
				if (FeatureFlags.DEBUG)
					Log2.logAt(
							"Connection.closeSocket()",
							1152921504606846976L,
							(byte) 8
						);
				socket.close();
				if(FeatureFlags.qaLogging){
				    EventLog.logNamedEvent("close", "closeSocket", "Connection.java", 122);
				}
			} catch (IOException ioe) {
		        Log2.logAt(
						"IOException thrown in Connection.closeSocket()",
						1152921504606846976L,
						(byte) 2
					);
				// IGNORED
			}
			// Cleared even when close() failed, so a later close does not retry the socket.
			socket = null;
		}
		
	}

	// closes reader, closes input connection
	private void closeReader() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	private void notifyWriter() {
		// notify() must hold the buffer's monitor. Only the output thread waits on it, so one
		// notify is enough.
		synchronized(buffer) {
			buffer.notify();
		}
	}

	/**
	 * Write a named frame with the given body contents.  Returns the number of
	 * bytes written to the outgoing buffer.
	 * 
	 * @see		MuxWriter#writeNamedFrame
	 */
	public final int write2(String name, byte[] contents) throws ConfigException {
		
		if (!isOpen()) {
			throw new IllegalStateException("output on non-open connection");
		}
		
		// Holding the buffer lock keeps the encoder's write apart from writeLoop's
		// toByteArray/reset, so a frame is never split between two sends.
		synchronized (buffer) {
			int size = encoder.writeNamedFrame(name, contents);
			notifyWriter();
			return size;
		}
	}
	
	/**
	 * Sets the <code>ResponseListener</code> for the current connection. 
	 * 
	 */
	public final void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public final boolean isSocketOpen() {
		return socket != null ? true : false;
	}
	
	/**
	 * An InputThread reads and handles responses from the connection. 
	 */
	static final class InputThread extends ProtectedThread {
		
		/** connection associated with thread */
		private Connection connection;
		
		InputThread(Connection connection) {
			super("Input Thread");
			this.connection = connection;
		}
		
		@Override
		public final void runTask() {
			
			if (FeatureFlags.DEBUG)	connection.logger.info("network input thread starting");

			Exception error = null;
			input: try {
				InputStream strm;
				try {
					// Started by the output thread only after connect() set the socket.
					strm = connection.socket.openInputStream();
				} catch (IOException e) {
					Log2.logAt(
							e + "sock.openOutputStream()\n",
							1152921504606846976L,
							(byte) 1
						);
					connection.close();
					// The finally below still calls closeWithError, which has no effect here
					// because close() already ran.
					break input;
				}
				
				// open reader for packets
				StreamByteSource stream_source = new StreamByteSource(strm);
				connection.reader = new PacketReader(connection.session, stream_source);
				// execute loop (this will block until connection closed)
				try {
					try {
						// Ends when a close clears the reader or sets state to 0; readResponse
						// blocks until a frame arrives.
						while (connection.isOpen() && connection.reader != null) {
							Response response = connection.reader.readResponse();
							connection.session.dispatchReply(response);
						}
					} catch (EndOfStreamException e) {
						if (connection.isOpen()) {
							Log2.logAt(
									"InputThread.runloop(): StreamEOFException caught while connection is still openned.",
									1152921504606846976L,
									(byte) 2
								);
						}
						// Rethrown so the outer catch records it as the cause passed to
						// closeWithError.
						throw e;
					} catch (NbIoException e) {
						if (connection.isOpen()) {
							Log2.logAt(
									"InputThread.runloop(): StreamIOException caught.",
									1152921504606846976L, 
									(byte) 2
								);
							// A stream error after the connection was already closed is silently
							// dropped.
							connection.close();
						}
					}
				} catch (Exception e) {
					if (FeatureFlags.DEBUG)	Log2.logAt(e.getMessage(), 1152921504606846976L, (byte) 2);
					throw e;
				} finally {
					// ensure reader closed
					connection.closeReader();
				}
				
			} catch (Exception e) {
				
				error = e;
				if(FeatureFlags.qaLogging){
				    EventLog.logNamedEvent("Exception caught : "+e.getMessage(), "InputThread.runprotected()", "Connection.java", 358);
				}
				// fall through, leave as result
				
			} finally {
				// close the connection if it is still open
				connection.closeWithError(
					new NBException(
						2003, 
						"connection dead but not closed",
						error
					)
				);
			}
			
			if (FeatureFlags.DEBUG)	connection.logger.info("network input thread stopped");
			
		}

		@Override
		public final ResponseListener getCallback() {
			return connection.listener;
		}

		@Override
		public final void onFinished() {
			// Drops the reference once the thread ends; getCallback must not be used after this.
			connection = null;
		}
	
	}

	/**
	 * The OutputThread opens and manages the connection. 
	 */
	static final class OutputThread extends ProtectedThread {
		
		/** connection we are operating on */
		private Connection connection;
		
		/**
		 * Constructs the output thread for the given connection.  Does not
		 * start the thread.
		 * 
		 * @param	connection		An unopened connection.
		 */
		OutputThread(Connection connection) {
			super("Output Thread");
			this.connection = connection;
		}
		
		/**
		 * The main loop for the output thread.
		 */
		@Override
		public final void runTask() {
			
			if (FeatureFlags.DEBUG)	connection.logger.info("network output thread starting");
			
			try {
				// transition opening -> open or error
				if (connect()) {
					// start reader
					new InputThread(connection).start();
					OutputStream o = openOutputStream();
					try {
						// A null stream means openOutputStream already closed the connection.
						if (o != null) writeLoop(o);
					} finally {
						try {
							if (o != null) o.close();
						} catch (IOException e) {
							// IGNORED
						}
					}
					
				}
			} catch (Exception e) {
				if(FeatureFlags.qaLogging){
				    EventLog.logNamedEvent("Exception caught : "+e.getMessage(), "OutputThread.runprotected()", 
				            "Connection.java", 214);
				}
				// fall-through
			} finally {
		    	//If the connection close is failed, we need to call again.
				connection.closeWithError(
  					new NBException(
    					2003, 
    					"connection dead but not closed",
    					null
    				)
    			);
			}
			
			if (FeatureFlags.DEBUG)	connection.logger.info("network output thread stopped");
		}
				
		/**
		 * Reads frames written into the buffer and outputs them to the network.
		 * Returns when it finds itself no longer running in the output thread,
		 * the connection is closed, or there is a network error (in which case
		 * the connection is closed).
		 */
		private void writeLoop(OutputStream output) {
			try {
				// loop continually, reading and writing as appropriate
				boolean wrote_nothing = true;	// first pass writes without waiting
				while (Thread.currentThread() == connection.outputThread) {
					byte[] buf;
					synchronized (connection.buffer) {
						// wait to be notified if nothing to output
						if (wrote_nothing) {
							wrote_nothing = false;
						} else if (connection.buffer.size() == 0) {
							// buffer empty, wait for more data
							try {
								// wait() releases the buffer lock. A spurious wake or interrupt
								// falls through to the isOpen check, and an empty take is skipped
								// below.
								connection.buffer.wait();
							} catch (InterruptedException e) {
								// on interrupt, recheck the stop conditions
							}
						}
	
						// in the case that the connection was told to
						// stop we want to do it immediately
						if (!connection.isOpen()) {
							// Anything still in the buffer is discarded unsent.
							return;
						}
						
						// take whatever is in the buffer
						buf = connection.buffer.toByteArray();
						connection.buffer.reset();
					}
		
					// write whatever is in the buffer
					if (buf.length > 0) {
						output.write(buf);
						output.flush();
					}
				}
			} catch (IOException ioe) {
				
				// error writing, give up and close the
				// connection
				connection.close();
			}
		}
		
		/**
		 * Connect to the server (transition opening -> open or error)
		 */
		private boolean connect() {

			// setup header for connection
			String host = connection.session.getUrl().getHostName();
			try {
				// try opening the connection, can return or throw exception
				if (FeatureFlags.DEBUG)
					Log2.logAt(
							"Open connection to: " + host, 
							1152921504606846976L, 
							(byte) 8
						);
				
				// update idle timeout
				int timeout = connection.session.getTimeoutBase();
				// add timeout for server processing
				timeout += 5000;
				// add extra for bulk transfer
				timeout += 20 * 1000;
				// idle_timeout is the base plus 25000 ms. For example, a base of 10000 gives
				// 35000.
				connection.session.getProperties().setProperty("idle_timeout", String.valueOf(timeout));

				// open
				connection.socket = openSocket();
				
			} catch (IOException ioe) {
				
				Log2.logAt(
						ioe + "Connector.open(" + host + ", Connector.READ_WRITE, false)\n",
						1152921504606846976L,
						(byte) 1
					);
				
				// failed to open, just return error and fail
				connection.closeWithError(new NBException(NBException.NE_CONNECTION_NOT_FOUND, ioe));
				// State is still 1 here, so this close runs and the session receives error 2004.
				return false;
			} catch (SecurityException se) {
				Log2.logAt(
						se + "Connector.open(" + host + ", Connector.READ_WRITE, false)\n",
						1152921504606846976L, 
						(byte) 1
					);
				
				// failed to access, just return error and fail
				connection.closeWithError(new NBException(24, se));
				return false;
			} catch (InterruptedException ine) {
				
				// Only close() interrupts opening, and it has already run, so no error is
				// reported.
				return false;
			}
			
			// set the state, need to check if close() ran, in which case,
			// fail this, it will be cleaned up
			if (connection.state == 0 && connection.socket != null) {
				// another thread closed the connection while opening
				// and we now have a socket, close it up
				connection.state = 1;
				// State was set back to 1 just above so close() passes its state check and closes
				// the socket opened after the close.
				connection.close();
				return false;
			}
			if (connection.state != 1) {
				// Thrown out to runTask, whose finally closes the connection.
				throw new IllegalStateException("opened non-opening conn");
			}
			// wasn't already closed, accept as open
			connection.state = 2;
			return true;
		}
		
		private StreamConnection openSocket() throws IOException, SecurityException, InterruptedException {
			
			ApnResolver factory = connection.session.getConnectorFactory();
			// try multiple times to open the socket
			int retry_times;
			try {
				// A value that fails to parse gives 3 attempts; zero or negative gives 1.
				retry_times = Integer.parseInt(
						connection.session.getUrl().getProperty("retry_times"));
				if (retry_times <= 0) retry_times = 1;
			} catch (NumberFormatException e) {
				// default of 3
				retry_times = 3;
			}
			
			for (int i = 0 ; i < retry_times; ++i) {

				// delay before the next attempt
				int delay = connection.session.nextRetryDelay();
				
				try {

					// close() clears outputThread while opening. connect() takes this as a silent
					// abort.
					if (Thread.currentThread() != connection.outputThread) {
						throw new InterruptedException();
					}

					if (FeatureFlags.qaLogging) {
						EventLog.logNamedEvent("open", "opensock", "Connection.java", 369);
					}
					connection.session.close();
					StreamConnection c = factory.createConnection(connection.session.getUrl());

					if (FeatureFlags.qaLogging) {
						EventLog.logNamedEvent("open successful", "opensock", "Connection.java", 375);
					}
					return c;

				} catch (IOException e) {
					EventLog.logNamedEvent("open failed", "opensock", "Connection.java", 382);
					// fail and exit if failed the last time around
					if (i >= retry_times-1) throw e;
				}
				// wait before trying again
				
				Thread.sleep(delay);
			}
			// Not reached, since retry_times is at least 1 and the last pass returns or throws.
			throw new RuntimeException();
		}
		
		private OutputStream openOutputStream() {
			
			OutputStream o;

			// try opening the output stream
			try {
				// On failure the connection is closed and null returned, so runTask skips
				// writeLoop.
				o = connection.socket.openOutputStream();
			} catch (IOException ioe) {
				Log2.logAt(
						"sock.openOutputStream()\n",
						1152921504606846976L, 
						(byte) 1
					);
				// failed to open stream, error and stop
				connection.close();
				return null;
			}
			
			return o;
		}

		@Override
		public final ResponseListener getCallback() {
			return connection.listener;
		}

		@Override
		public final void onFinished() {
			connection = null;
		}
		
	}
}
