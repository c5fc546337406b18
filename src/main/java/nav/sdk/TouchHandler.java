/*
 * Base class whose touch and scale-gesture callbacks do nothing and return false; subclasses
 * override only the events they handle.
 */
package nav.sdk;

import android.view.MotionEvent;

public abstract class TouchHandler
{
    public boolean onGestureStart(ScaleGestureState sgs) { return false; }

    public boolean onGestureUpdate(ScaleGestureState sgs) { return false; }

    public void onGestureEnd(ScaleGestureState sgs) {}
    
    public boolean handleTouch(MotionEvent me) { return false; }
    
}
