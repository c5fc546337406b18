/*
 * Each pass of run dequeues a TileKey and builds the tile URL by filling a source template. It
 * opens a connection through the handle's ApnResolver and reads exactly content-length bytes. It
 * blanks bodies whose format does not match the request, then delivers the bytes or the exception.
 * The volatile stopRequested flag, set by cancel or by lifecycle state 1, is checked between these
 * stages so a stopping worker exits without reporting. getRequestStartTime and getCurrentRequest
 * expose the request in flight, with -1 meaning no stage is being timed.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.LifecycleListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Worker thread that takes tile requests from MapTileQueue, downloads each one, and hands the
 * bytes or the error to the tile's MapTileHandle. It registers with AppConfig at construction.
 */
public final class ImageFetcher extends Thread implements LifecycleListener {
	private volatile boolean stopRequested = false;
	private volatile long requestStartTime = -1;
	private TileKey currentRequest;
	private MapTileQueue worker;
	/**
	 * Shared zero-length body used when no content-length is sent or the data fails the format
	 * check.
	 */
	private static byte[] EMPTY_BYTES = new byte[0];

	public ImageFetcher(MapTileQueue worker) {
		this.worker = worker;
		AppConfig.getInstance().addListener(this);
	}
	
	/**
	 * State 1 stops the loop and shuts the queue down; other states are ignored.
	 */
	public final void onLifecycleEvent(short newState) {
		if (newState == 1) {
			stopRequested = true;
			worker.shutdown();
		}
	}

    private static boolean isPng(byte[] data) {
        if (data == null) {
            return false;
        }

        if (data.length < 4) {
            return false;
        }

        // Checks the first four bytes of the PNG signature, 137 followed by ASCII PNG; null or
        // shorter input counts as not PNG.
        if ((data[0] & 0xFF) != 137 || data[1] != 'P' || data[2] != 'N' || data[3] != 'G')
            return false;

        return true;
    }

	@Override
	public final void run() {
		// The busy counter is raised once for the thread's whole run and lowered only after the
		// loop exits, not per request.
		worker.incrementBusy();
		while (!stopRequested) {
			requestStartTime = -1;
			// stopRequested is rechecked right after dequeue so a stop that arrived meanwhile ends
			// the loop before any connection is made.
			currentRequest = worker.dequeue();
			if (stopRequested) {
				break;
			}

			// Null requests and requests without a theme are skipped; the theme is cast to
			// MapTileHandle, which receives the result.
			if (currentRequest == null || currentRequest.getTheme() == null) continue;

			requestStartTime = System.currentTimeMillis();

			MapTileHandle renderer = (MapTileHandle) currentRequest.getTheme();
			DataInputStream is = null;
			ResponseHeaders connection = null;
			try {
				ApnResolver resolver = renderer.getTileSource();
				connection = resolver.createNetworkConnection(new HostInfo() {
					// The URL is built once, when the anonymous HostInfo is created, and is handed
					// over as the host name alongside port 0 and an empty path.
					private String host = buildUrl(ImageFetcher.this, currentRequest);

					public final int getPort() {
						return 0;
					}

					public final String getPath() {
						return "";
					}

					public final String getProperty(String key) {
						// Keys are matched by reference with ==, so only the identical string
						// instances hit these branches; any other key falls through to the
						// capability properties.
						if (key == "request.type") {
							return "GET";
						} else if (key == "replies_count") {
							return "1";
						}
						return AppConfig.getInstance().getCapabilities().getProperty(key);
					}

					public final String getHostName() {
						if (FeatureFlags.qaLogging) ConfigWriter.write(currentRequest, host);
						return host;
					}

					public final String getClientId() {
						// The client GUID is sent as hex; a null GUID is logged and null is
						// returned.
						byte[] guid = AppConfig.getInstance().getCapabilities().getClientGuid();
						if (guid != null) {
							return HashCodec.toHex(guid);
						}
						DebugLog.logObject("clientGUID is null. Will not specify it in HTTP request");
						return null;
					}

					public final Object getAttribute(String key) {
						if ("default_apn".equals(key)) {
							return AppConfig.getInstance().getCapabilities().getEntries();
						}
						return null;
					}
				});

				// A stop during connection setup leaves the loop without notifying the handle; the
				// finally block still closes the connection.
				if (stopRequested) {
					break;
				}

				// The clock read by getRequestStartTime restarts at each stage, so it times the
				// current stage rather than the whole request.
				requestStartTime = System.currentTimeMillis();
				is = new DataInputStream(connection.openInputStream());

				requestStartTime = System.currentTimeMillis();
				byte[] imgData = EMPTY_BYTES;
				String contentLength = connection.getHeaderField("content-length");
				// Without content-length the body is never read and EMPTY_BYTES is delivered; a
				// negative length such as -1 becomes an IOException, and non-numeric text throws
				// from parseInt into the generic handler.
				if (contentLength != null) {
					int length = Integer.parseInt(contentLength);
					if (length < 0) {
						throw new IOException("Invalid content-length: " + contentLength);
					}
					imgData = readBody(is, length);
				}

				if (stopRequested) {
					break;
				}

				// Clearing the start time marks the network phase as over before validation and
				// delivery.
				requestStartTime = -1;

				// don't check data format for custom tiles
				if (currentRequest.getType() != "custom_base_map" && currentRequest.getType() != "custom_overlay_map" && currentRequest.getType() != "auto_pin") {
					// A png request whose body lacks the PNG signature, or a jpg request that got
					// a PNG, is delivered as empty bytes rather than as an error; other formats
					// pass unchecked.
					if (currentRequest.getFormat().equals("png") && !isPng(imgData)) {
						imgData = EMPTY_BYTES;
					} else if (currentRequest.getFormat().equals("jpg") && isPng(imgData)) {
						imgData = EMPTY_BYTES;
					}
				}

				renderer.onPayload(new EncodedPayload(currentRequest, imgData));
				if (FeatureFlags.qaLogging) ConfigWriter.write(currentRequest, imgData.length, (byte) 0);
			} catch (CodedIOException cioe) {
				if (!stopRequested) {
					NBException ae = new NBException(NBException.translateHttpStatusErrorCode(cioe.getErrorCode()), cioe.getMessage(), currentRequest);
					renderer.onError(currentRequest, ae);
					if (FeatureFlags.DEBUG) {
						cioe.printStackTrace();
					}
					if (FeatureFlags.qaLogging) ConfigWriter.write(currentRequest, 0, (byte) 1);
				}
			} catch (IOException e) {
				if (!stopRequested) {
					renderer.onError(currentRequest, e);
					if (FeatureFlags.DEBUG) {
						e.printStackTrace();
					}
					if (FeatureFlags.qaLogging) ConfigWriter.write(currentRequest, 0, (byte) 1);
				}
			} catch (Exception e) {
				if (!stopRequested) {
					renderer.onError(currentRequest, e);
					if (FeatureFlags.DEBUG) {
						e.printStackTrace();
					}
					if (FeatureFlags.qaLogging) ConfigWriter.write(currentRequest, 0, (byte) 1);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} catch (IOException e) {
					}
				}
				// Cleared after every attempt so getCurrentRequest reports null between requests.
				currentRequest = null;
			}
		}
		worker.decrementBusy();
	}

	/**
	 * Adds &name1= followed by the base64 of param1, then &name2=param2 when param2 is non-empty;
	 * a null or empty param1 skips both. E.g. base u with param2 x yields u&rid1=<base64>&rc1=x.
	 */
	private static String appendParam(String base, byte[] param1,
			String param2, String paramName1, String paramName2) {
		if (param1 == null || param1.length <= 0) {
			return base;
		}
		StringBuffer sb = new StringBuffer(base);
		sb.append("&").append(paramName1).append("=");
		sb.append(new String(HashCodec.base64Encode(param1)));
		if (param2 != null && !param2.equals("")) {
			sb.append("&").append(paramName2).append("=").append(param2);
		}
		return sb.toString();
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, and an early end of stream throws
	 * EOFException. A length of 0 allocates an empty buffer, skips the loop and returns an empty
	 * array.
	 */
	private static byte[] readBody(DataInputStream is, int length) throws IOException {
		byte[] buffer = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private String replaceWithInt(String pattern, String replacement, int value) {
		return replaceFirst(pattern, replacement, String.valueOf(value));
	}

	/**
	 * Replaces only the first occurrence: pattern a$xb$x with replacement $x and value 7 gives
	 * a7b$x. With no match the pattern comes back unchanged.
	 */
	private static String replaceFirst(String pattern, String replacement,
			String value) {
		StringBuffer sb = new StringBuffer();
		int index = pattern.indexOf(replacement);
		if (index != -1) {
			sb.append(pattern.substring(0, index) + value);
			pattern = pattern.substring(index + replacement.length());
		}
		sb.append(pattern);
		return sb.toString();
	}

	final long getRequestStartTime() {
		return requestStartTime;
	}
	
	final TileKey getCurrentRequest() {
		return currentRequest;
	}

	/**
	 * Sets the stop flag once and interrupts the thread to break any blocking wait; repeated calls
	 * do nothing.
	 */
	final void cancel() {
		if (!stopRequested) {
			stopRequested = true;
			try {
				interrupt();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The tile type picks the template source. Satellite and hybrid fall back to the base map
	 * source when theirs is unset, and route tiles get rid1/rc1 and rid2/rc2 parameters. A type
	 * matching no branch leaves base empty and source null.
	 */
	private static String buildUrl(ImageFetcher worker, TileKey tile) {
		TileLayer2 source = null;
		String base = "";
		
		if (tile.getType() == "base_map") {
			source = MapSourceLoader.getBaseMapSource();
			base = source.getUrl();
		} else if (tile.getType() == "traffic") {
			source = MapSourceLoader.getTrafficSource();
			base = source.getUrl();
		} else if (tile.getType() == "route") {
			source = MapSourceLoader.getRouteSource();
			base = source.getUrl();
			base = appendParam(base, tile.getData(), tile.getRouteCode(),
					"rid1", "rc1");
			base = appendParam(base, tile.getExtraData(), tile.getAltKey(),
					"rid2", "rc2");
		} else if (tile.getType() == "satellite") {
			source = MapSourceLoader.getSatelliteSource();
			if (source == null) {
				source = MapSourceLoader.getBaseMapSource();
			}
			base = source.getUrl();
		} else if (tile.getType() == "hybrid") {
			source = MapSourceLoader.getHybridSource();
			if (source == null) {
				source = MapSourceLoader.getBaseMapSource();
			}
			base = source.getUrl();
		} else if (tile.getType() == "custom_base_map" || tile.getType() == "custom_overlay_map" || tile.getType() == "auto_pin") {
			// Custom map
			source = tile.getSource();
			base = source.getUrl();
		}
		// A $q template takes the tile's bit string and skips $x, $y and $z. Otherwise each of
		// those is replaced once, e.g. /$z/$x/$y with x 3, y 5 and zoom 4 gives /4/3/5.
		if (base.indexOf("$q") != -1) {
			base = replaceFirst(base, "$q", tile.getBitString());
		} else {
			base = worker.replaceWithInt(base, "$x", tile.getX());
			base = worker.replaceWithInt(base, "$y", tile.getY());
			base = worker.replaceWithInt(base, "$z", tile.getZoom());
		}
		// replaceFirst handles one occurrence per call, so running it twice fills up to two $sz
		// placeholders.
		base = worker.replaceWithInt(base, "$sz", tile.getSize());
		base = worker.replaceWithInt(base, "$sz", tile.getSize());
		base = replaceFirst(base, "$fmt", tile.getFormat());
		base = replaceFirst(base, "$res", tile.getResolution());
		base = replaceFirst(base, "$loc", tile.getLocale());
		// $v takes the tile's cache path when present, otherwise the source's generation.
		base = replaceFirst(base, "$v", tile.getCachePath() != null ? tile.getCachePath() : source.getGeneration());
		base = replaceFirst(base, "$user", tile.getTag());
		Log2.logAt(base, 256L, (byte) 8);

		// append the configured extra query fragment for sources that accept it
		String apiFragment = AppConfig.getInstance().getSettings().getString(26);
		if (!TextUtils.isEmpty(apiFragment) && source != null && source.isSecure()) {
			base = new StringBuffer(base).append("&").append(apiFragment).toString();
		}
		return base;
	}
}
