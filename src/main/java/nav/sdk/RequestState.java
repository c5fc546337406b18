/*
 * Mutable per-request state (status, error, payload, result callback, error code and progress)
 * layered on a retry configuration built with the value 3. clone gives a new instance whose cached
 * flag is false and which shares the same field references, with nothing deep-copied. reset sets
 * those fields back to null or zero and leaves cached as it was.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * holds everything we need to maintain the state of an application request.
 */
public final class RequestState extends RetryConfig {

    public NBRequest status;
    public NBException error;
    public Object payload;
    public ResultCallback4 result;
    public int errorCode;
    public int progress;
    boolean cached;

    public RequestState() {
        super(3);
    }

    public RequestState(boolean cached) {
        this();
        this.cached = cached;
    }

    @Override
    public final Object clone() {

        RequestState r = new RequestState(false);

        // copy over all vars
        r.payload = payload;
        r.error = error;
        r.status = status;
        r.errorCode = errorCode;
        r.progress = progress;
        r.result = result;

        return r;
    }


    public void reset(){
        result = null;
        status = null;
        payload = null;
        errorCode = 0;
        progress = 0;
        error = null;
    }
}
