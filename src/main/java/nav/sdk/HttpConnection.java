/*
 * Wraps an HttpURLConnection configured from a HostInfo. The constructor builds the URL, picks GET
 * or POST and copies selected properties into request headers and timeouts. Callers write a body
 * through openOutputStream, read the reply through openInputStream and finish with close, and each
 * stream is opened once and cached. HttpURLConnection sends the request when the response code is
 * read, so a body must be written before openInputStream is called.
 */
package nav.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public final class HttpConnection implements ResponseHeaders {
	private OutputStream out;
	private InputStream in;
	private HttpURLConnection connection;

	public HttpConnection(HostInfo hostInfo) throws IOException, SecurityException {
		// The plain scheme is tried first, and the secure one only when resolveUrl yields null. A
		// null for both ends in IllegalArgumentException.
		String scheme = "http://";
		String hostPort = LocationConverter.resolveUrl(scheme, hostInfo.getHostName());
		if (hostPort == null) {
			scheme = "https://";
			hostPort = LocationConverter.resolveUrl(scheme, hostInfo.getHostName());
			if (hostPort == null) {
				throw new IllegalArgumentException("Open Http Connection with " + hostInfo.getHostName());
			}
		}
		int port = hostInfo.getPort();
		if (port > 0) {
			int portIndex = hostPort.indexOf("/", scheme.length());
			if (portIndex == -1) {
				portIndex = hostPort.length();
			}
			StringBuffer sb = new StringBuffer(hostPort);
			sb.insert(portIndex, ":" + port);
			hostPort = sb.toString();
		}

		URL url = new URL(hostPort);
		connection = (HttpURLConnection)url.openConnection();

		log("Initializing connection: " + connection.getURL());

		// An absent or empty request.type means GET. Any value other than GET or POST, in any
		// letter case, is rejected.
		String requestMethod = hostInfo.getProperty("request.type");
		if (requestMethod == null || requestMethod.length() == 0) {
			requestMethod = "GET";
		}

		log("requestMethod: " + requestMethod);
		if ("POST".equalsIgnoreCase(requestMethod)) {
			connection.setRequestMethod("POST");
			// Output is enabled only here, so only POST connections can take a request body.
			connection.setDoOutput(true);
		} else if ("GET".equalsIgnoreCase(requestMethod)) {
			connection.setRequestMethod("GET");
		} else {
			throw new IllegalArgumentException("Request type is unsupported: " + requestMethod);
		}

		connection.setDoInput(true);
		String propVal = hostInfo.getProperty("replies_count");
		if (propVal != null && propVal.length() != 0) {
			log("Replies: " + propVal);
			connection.setRequestProperty("Replies", propVal);
		}
		log("Accept: */*");
		connection.setRequestProperty("Accept", "*/*");

		propVal = hostInfo.getProperty("if-none-match");
		// Unlike most properties here, this header is sent whenever the value is non-null, even
		// when it is empty.
		if (propVal != null) {
			log("If-None-Match: " + propVal);
			connection.setRequestProperty("If-None-Match", propVal);
		}
		propVal = hostInfo.getClientId();
		if (propVal != null) {
			log("X-NAVBUILDER-CLIENTID: " + propVal);
			connection.setRequestProperty("X-NAVBUILDER-CLIENTID", propVal);
		}
		propVal = hostInfo.getProperty("content_type");
		if (propVal != null && propVal.length() != 0) {
			log("Content-Type: " + propVal);
			connection.setRequestProperty("Content-Type", propVal);
		}
		propVal = hostInfo.getProperty("x-up-calling-line-id");
		if (propVal != null && propVal.length() != 0) {
			log("x-up-calling-line-id: " + propVal);
			connection.setRequestProperty("x-up-calling-line-id", propVal);
		}
		propVal = hostInfo.getProperty("idle_timeout");
		if (propVal != null && propVal.length() != 0) {
			// The same value in milliseconds sets both timeouts. A non-numeric value throws
			// NumberFormatException, and zero or negative values keep the connection defaults.
			int intProp = Integer.parseInt(propVal);
			if (0 < intProp) {
				log("ConnectTimeout: " + intProp);
				log("ReadTimeout: " + intProp);
				connection.setConnectTimeout(intProp);
				connection.setReadTimeout(intProp);
			}
		}
		log("Connection initialized!");
	}

	public final InputStream openInputStream() throws IOException {
		if (in == null) {
			//find out right now if any error has occurred
			int responseCode;
			try {
				responseCode = connection.getResponseCode();
			} catch (UnknownHostException e) {
				throw new FormatException(e.getMessage());
			}
			log("Response Code: " + responseCode);
			// Only 200 counts as success. Any other code, including 304 after an If-None-Match
			// header, throws CodedIOException carrying the server message and code.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new CodedIOException(connection.getResponseMessage(), null, responseCode);
			}
			log("Opening input stream");
			in = connection.getInputStream();
			log("Input stream opened");
		}

		return in;
	}

	public final OutputStream openOutputStream() throws IOException {
		if (out == null) {
			log("Opening output stream");
			out = connection.getOutputStream();
			log("Output stream opened");
		}

		return out;
	}

	public final void close() throws IOException {
		if (in != null) {
			in.close();
		}

		if (out != null) {
			out.close();
		}

		connection.disconnect();
	}

	public final String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	private static void log(final String s) {
		Log2.logAt(s, 1125899906842624L, (byte) 8);
	}
}
