/*
 * Android Animation that reports a zoom value rising linearly from 0 to zoomTarget over 400
 * milliseconds to a listener, rather than transforming a view. initialize sets duration,
 * fill-after and a linear interpolator that logs each value. setZoomListener registers the same
 * object for both value updates and animation lifecycle events.
 */
package nav.sdk;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public final class ZoomAnimation2 extends Animation {
    private AnimationValueListener zoomListener;
    private double zoomTarget;

    @Override
    public final void initialize(int i, int i2, int i3, int i4) {
        super.initialize(i, i2, i3, i4);
        // Set here, so any duration given before initialize is overwritten.
        setDuration((long) 400);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator() {
            @Override
            public final float getInterpolation(float f) {
                float interpolation = super.getInterpolation(f);
                MapContext.logger.log("ZoomAnimation", "getInterpolation() - value: " + interpolation);
                return interpolation;
            }
        });
    }

    protected final void applyTransformation(float f, Transformation transformation) {
        // With zoomTarget 2.0, the point halfway through (200 ms) reports 1.0; a target never set
        // reports 0 throughout.
        double d = ((double) f) * this.zoomTarget;
        if (this.zoomListener != null) {
            this.zoomListener.onValueChanged(d);
        }
    }

    public final void setZoomListener(AnimationValueListener animationValueListener) {
        this.zoomListener = animationValueListener;
        super.setAnimationListener(animationValueListener);
    }

    public final void setZoomTarget(double d) {
        this.zoomTarget = d;
    }
}
