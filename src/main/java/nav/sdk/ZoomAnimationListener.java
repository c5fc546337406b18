package nav.sdk;

import android.view.animation.Animation;

/**
 * Passes Android animation callbacks on to an AnimationController. Only the end callback acts on
 * the map: it finishes the controller's animation and tells the map the zoom animation is
 * complete. The repeat callback sets the controller state and starts its delay, and the start
 * callback only logs.
 */
final class ZoomAnimationListener implements Animation.AnimationListener {
    private AnimationController controller;

    private ZoomAnimationListener(AnimationController controller, byte ignored) {
        this.controller = controller;
    }

    public final void onAnimationEnd(Animation animation) {
        // An end event that arrives when the controller is no longer animating is ignored, so the
        // map is notified once per animation.
        if (!this.controller.isAnimating()) {
            return;
        } else {
            MapContext.Logger.debug("ZoomAnimationListener.InternalZoomAnimationListenerImpl", "onAnimationEnd");
            this.controller.finishAnimation();
            this.controller.map.onZoomAnimationComplete(this.controller.immediate);
        }
    }

    public final void onAnimationRepeat(Animation animation) {
        MapContext.Logger.debug("ZoomAnimationListener", "onAnimationRepeat");
        AnimationController.setState(this.controller, 8);
        this.controller.startDelay();
    }

    public final void onAnimationStart(Animation animation) {
        MapContext.Logger.debug("ZoomAnimationListener", "onAnimationStart");
    }

    ZoomAnimationListener(AnimationController controller) {
        this(controller, (byte)0);
    }
}
