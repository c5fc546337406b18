/*
 * Supplies two input streams backed by entries of the respak.zip resource pack: one at directions/
 * plus the first constructor string, and one at directions/ plus the second, which is also the
 * name returned by getName. Each stream is opened on first request and cached, so repeated calls
 * return the same stream with its current read position. reset closes both and clears them, so the
 * next request reads the entry again. A missing entry is logged and raised as a RuntimeException.
 */
package nav.sdk;

import android.content.Context;

import com.alvatec.common.NBIContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

class DirectionsResourceSource implements RequestSession {
    private static final String TAG = DirectionsResourceSource.class.getName();
    private String mName;
    private final Context mContext;

    private final ResourcePack zipStore;
    private InputStream stream1 = null;
    private InputStream stream2 = null;
    private final String directionsPath;
    private final String namedPath;

    public DirectionsResourceSource(NBIContext context, String str, String str2) {
        this.mName = str2;
        this.directionsPath = "directions/" + str;
        this.namedPath = "directions/" + str2;
        // The Android Context comes from the NBIContext's internal object, which must be an
        // AppRuntime or the cast fails.
        this.mContext = ((AppRuntime) context.getInternalObject()).getContext();
        this.zipStore = new ResourcePack(this.mContext, "respak.zip");
    }

    public final InputStream getPrimaryStream() {
        if (this.stream1 == null) {
            this.stream1 = openResource(this.directionsPath);
        }
        return this.stream1;
    }

    public final InputStream getSecondaryStream() {
        if (this.stream2 == null) {
            this.stream2 = openResource(this.namedPath);
        }
        return this.stream2;
    }

    public final String getName() {
        return this.mName;
    }

    public final void reset() {
        if (this.stream1 != null) {
            closeQuietly(this.stream1);
            this.stream1 = null;
        }
        if (this.stream2 != null) {
            closeQuietly(this.stream2);
            this.stream2 = null;
        }
    }

    /**
     * Reads the whole entry into memory and wraps it in a stream. A null from readEntry is the
     * only failure shown: for example, an absent directions/a gives the message Couldn't open
     * resource `directions/a`.
     */
    private InputStream openResource(String str) {
        ByteArrayInputStream byteArrayInputStream = null;
        byte[] bytes = this.zipStore.readEntry(this.mContext, str);
        if (bytes != null) {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
        }
        if (byteArrayInputStream == null) {
            String str2 = "Couldn't open resource `" + str + "`.";
            MapContext.logger.log(TAG, str2);
            throw new RuntimeException(str2);
        }
        return byteArrayInputStream;
    }

    /**
     * A close failure is printed rather than rethrown, so reset still goes on to the second
     * stream.
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
