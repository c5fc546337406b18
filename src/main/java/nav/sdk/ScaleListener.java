/*
 * Forwards each ScaleGestureDetector callback to the owning GestureHandler2's TouchHandler,
 * wrapping the detector in a new ScaleInfo so span and focus are read through ScaleGestureState.
 * The handler's boolean results are returned to the detector. Instances are built through the
 * one-argument constructor.
 */
package nav.sdk;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private GestureHandler2 owner;

    private ScaleListener(final GestureHandler2 owner, final byte b) {
        this.owner = owner;
    }

    public final boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        return this.owner.callback.onGestureStart(this.owner.new ScaleInfo(scaleGestureDetector));
    }

    public final boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        return this.owner.callback.onGestureUpdate(this.owner.new ScaleInfo(scaleGestureDetector));
    }

    public final void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        this.owner.callback.onGestureEnd(this.owner.new ScaleInfo(scaleGestureDetector));
    }

    ScaleListener(final GestureHandler2 gestureHandler2) {
        this(gestureHandler2, (byte) 0);
    }
}
