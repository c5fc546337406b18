/*
 * Wraps an Android KeyEvent and an int action as an InputEvent, passing 1 to the superclass in
 * every constructor. The no-argument form leaves the key event null and the action 0.
 */
package nav.sdk;

import android.view.KeyEvent;

public final class KeyEventWrapper extends InputEvent {
    private KeyEvent keyEvent;
    private int action;

    public KeyEventWrapper() {
        super(1);
    }

    public KeyEventWrapper(KeyEvent keyEvent, int i) {
        super(1);
        this.keyEvent = keyEvent;
        this.action = i;
    }

    public KeyEventWrapper(KeyEvent keyEvent, int i, int i2) {
        super(1);
        this.keyEvent = keyEvent;
        this.action = 2;
    }

    public final KeyEvent getKeyEvent() {
        return this.keyEvent;
    }

    public final int getAction() {
        return this.action;
    }
}
