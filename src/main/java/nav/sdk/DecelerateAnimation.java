/*
 * Runs an Android animation that changes no view itself. Each frame's decelerating interpolated
 * time is passed to an optional AnimationValueListener.
 */
package nav.sdk;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Minor customization of Animation that encapsulates common
 * Animation properties into 1 location.
 * 
 *
 */
public final class DecelerateAnimation extends Animation {
	
	private AnimationValueListener listener;
	
	
	public DecelerateAnimation() {
		super();
	}
	
	
	/**
	 * Each time the animation is initialized, it gets a 400 ms duration, keeps its end state after
	 * finishing and slows down toward the end.
	 */
	public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		
		setDuration(400);
		
		setFillAfter(true);
		
		final DecelerateInterpolator di = new DecelerateInterpolator();
		setInterpolator(di);
	}
	
	protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
		if (listener != null) {
			listener.onValueChanged(interpolatedTime);
		}
	}
	
	/**
	 * The same object also receives the animation's start, end and repeat events.
	 */
	public final void setListener(AnimationValueListener listener) {
		this.listener = listener;
		setAnimationListener(listener);
	}
}
