/*
 * Runs a 200 ms decelerating animation and passes each frame's interpolated time, multiplied by a
 * scale, to a value listener; setFillAfter keeps the end state after it finishes.
 */
package nav.sdk;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Animation that reports the scaled interpolated time to a listener.
 */
public final class ProgressAnimation extends Animation {

    private float scale = 200F;
    private AnimationValueListener listener;

    public ProgressAnimation(float scale) {
        this.scale = scale;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // These are set in initialize, so a duration or interpolator set earlier by a caller is
        // overwritten.
        setDuration(200);
        setFillAfter(true);
        setInterpolator(new DecelerateInterpolator());
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            // With scale 200, an interpolated time of 0.5 reports 100.
            listener.onValueChanged(interpolatedTime * scale);
        }
    }

    public void setListener(AnimationValueListener listener) {
        // The same object is registered as the animation's lifecycle listener and as the value
        // receiver.
        super.setAnimationListener(listener);
        this.listener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
