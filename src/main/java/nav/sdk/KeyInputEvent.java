/*
 * Wraps an Android KeyEvent as an input event of base type 4 and carries a separate event type
 * supplied by the caller.
 */
package nav.sdk;

import android.view.KeyEvent;

public final class KeyInputEvent extends InputEvent {

    private KeyEvent keyEvent;

    private int eventType;

    
    public KeyInputEvent(KeyEvent keyEvent, int eventType) {
        super(4);
        this.keyEvent = keyEvent;
        this.eventType = eventType;
    }

    public final KeyEvent getKeyEvent() {
        return keyEvent;
    }

    public final int getEventType() {
        return eventType;
    }

}
