/*
 * Callback interface whose result, error, progress and data events each receive the NBRequest
 * handler, a ResultCallback4 and an integer code, plus a destroy method that takes no arguments.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public interface ResultListener3 {
    void onResult(com.jalnetec.nb.NBRequest handler, ResultCallback4 callback, int code);

    void onError(com.jalnetec.nb.NBRequest handler, ResultCallback4 callback, int code, NBException error);

    void onProgress(com.jalnetec.nb.NBRequest handler, ResultCallback4 callback, int code, int progress);

    void onData(com.jalnetec.nb.NBRequest handler, ResultCallback4 callback, int code, Object data);

    void destroy();
}
