/*
 * Callback that receives a request handler, an event code, an error, an int value and a data
 * object.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public interface ResultCallback4 {
   void onResult(NBRequest handler, int event, NBException error, int value, Object data);
}
