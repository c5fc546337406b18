/*
 * Bridges callbacks from the nb request layer to an NBIListener. Each event is reported against
 * the NBIRequest stored at construction, not the request passed in, and NBException errors are
 * wrapped in NBIException. Also provides a static URL-style decoder that turns '+' into spaces and
 * decodes runs of %xy escapes as bytes in a chosen encoding.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIListener;
import com.alvatec.common.NBIRequest;

import java.io.UnsupportedEncodingException;

public class NbiListenerAdapter {
	protected NBIListener mListener;
	protected NBIRequest mRequest;

	public NbiListenerAdapter(NBIRequest mRequest, NBIListener mListener) {
		this.mRequest = mRequest;
		this.mListener = mListener;
	}

	public NbiListenerAdapter() {
	}

	/**
	 * The no-argument constructor leaves mListener null, so these callbacks need an adapter built
	 * with the two-argument constructor.
	 */
	public void onRequestCancelled(NBRequest reqNBI) {
		mListener.onRequestCancelled(mRequest);

	}

	public void onRequestComplete(NBRequest reqNBI) {
		mListener.onRequestComplete(mRequest);

	}

	public void onRequestError(NBException e, NBRequest reqNBI) {
		NBIException ex = new NBIException(e);
		mListener.onRequestError(ex, mRequest);

	}

	public void onRequestProgress(int progress, NBRequest reqNBI) {
		mListener.onRequestProgress(progress, mRequest);

	}

	public void onRequestStart(NBRequest reqNBI) {
		mListener.onRequestStart(mRequest);

	}

	public void onRequestTimedOut(NBRequest reqNBI) {
		mListener.onRequestTimeOut(mRequest);

	}
	
	public static String decode(String s, String enc) throws UnsupportedEncodingException {

		// Example: "a+b%20c" becomes "a b c": the '+' is replaced first, then %20 is decoded as
		// one byte in the given encoding.
		String str = s.replace('+', ' ');
		int i = 0;
		byte[] bytes = null;
		int numChars = str.length();
		StringBuffer sb = new StringBuffer(numChars);
		int end;

		// each run of consecutive %xy escapes is decoded with the given encoding
		while ((end = str.indexOf('%', i)) >= 0) {
			sb.append(str.substring(i, end));
			i = end;
			// Extends end over consecutive escapes that have two characters after the '%'; a
			// trailing '%' with fewer characters is left unconsumed.
			while (((end + 2) < numChars) && (str.charAt(end) == '%')) {
				end += 3;
			}

			// The buffer is reused across runs and regrown only when a run has more escapes than
			// it holds.
			if (bytes == null || bytes.length < (end - i) / 3)
				bytes = new byte[(end - i) / 3];
			int pos = 0;

			try {
				for (; i < end; i += 3) {
					bytes[pos] = (byte) Integer.parseInt(str.substring(i + 1, i + 3), 16);
					pos++;
				}
			} catch (NumberFormatException e) {
				// On a non-hex pair, decoding stops at that escape: bytes decoded so far are still
				// appended, and i stays on the bad '%'.
				e.printStackTrace();
			}

			sb.append(new String(bytes, 0, pos, enc));

			// a '%' that does not start a valid escape is kept as is
			if ((i < numChars) && (s.charAt(i) == '%')) {
				sb.append('%');
				i++;
			}
		}

		if (i < str.length())
			sb.append(str.substring(i));
		return sb.toString();
	}
}
