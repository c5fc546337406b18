/*
 * Extends Android's animation listener with a callback that receives each new double value.
 */
package nav.sdk;

import android.view.animation.Animation;

public interface AnimationValueListener extends Animation.AnimationListener{
	void onValueChanged(double value);
}
