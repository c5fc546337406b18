package nav.sdk;

import java.io.IOException;

/**
 * Exception built from an <code>IOException</code>, carrying its description
 * in the message.
 * 
 */

public final class NbIoException extends ConfigException {

    private NbIoException(String excValue) {
        super(excValue);
    }

    public NbIoException(IOException exc) {
        // exc must be non-null. An IOException with message "x" gives "IOException:
        // java.io.IOException: x:x".
        this("IOException: " + exc.toString() + ":"
                + exc.getMessage());
    }
}
