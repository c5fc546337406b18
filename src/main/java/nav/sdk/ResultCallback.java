/*
 * Extends the request listener with a callback that receives a BaseMapLayer together with its
 * TaskBase.
 */
package nav.sdk;

import com.jalnetec.nb.RequestListener;

public interface ResultCallback extends RequestListener {
	void onResult(BaseMapLayer outputs, TaskBase requests);
}
