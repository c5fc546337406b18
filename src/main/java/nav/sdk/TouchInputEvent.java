/*
 * Wraps an Android MotionEvent as an input event of base type 5; the no-argument constructor
 * leaves the motion event null.
 */
package nav.sdk;

import android.view.MotionEvent;

public final class TouchInputEvent extends InputEvent {

    private MotionEvent motionEvent;
    
    public  TouchInputEvent() {
        super(5);
    }

    public TouchInputEvent(MotionEvent motionEvent) {
        super(5);
        this.motionEvent = motionEvent;
    }
    
    public final MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
