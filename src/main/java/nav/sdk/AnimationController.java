/*
 * Runs the map view's zoom, pan, fling and scale animations by starting Android Animation objects
 * on a View and reacting in listeners that pan or redraw the MapContext. Zoom progress is tracked
 * through the bit flags in animationState together with the weights held by zoomAnimation. A zoom
 * request made while an animation is already running keeps the earlier pivot point and compounds
 * the target weight. finishAnimation and completeNow push the final zoom into the renderer, and
 * stopAnimations returns every animation and flag to idle. The class also holds static lookups for
 * single named DataNode children.
 */
package nav.sdk;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvatec.map.data.Rectangle;

import java.util.Enumeration;

public class AnimationController
{
    /**
     * True for any non-zero state, so the zoom bit and the waiting bit each count as animating.
     */
    public final boolean isAnimating()
    {
        return animationState != AnimationController.ANIMATION_STATE_NONE;
    }
    public final boolean isZooming()
    {
        // animationState is a bit set: ZOOM is bit 1 and WAITING is bit 8, so each is tested with
        // a mask.
        return (animationState & AnimationController.ANIMATION_STATE_ZOOM) != 0;
    }
    public final boolean isWaiting()
    {
        return (animationState & AnimationController.ANIMATION_STATE_WAITING) != 0;
    }
    /**
     * Set per zoom request, and cleared by finishAnimation and while zoom values are reset.
     */
    boolean immediate;
    MapContext map;
    private View view;
    /**
     * Pivot of the current zoom in screen pixels, recorded only when a zoom starts from idle.
     */
    public final int getScreenX()
    {
        return screenX;
    }
    private int screenX;
    public final int getScreenY()
    {
        return screenY;
    }
    private int screenY;
    private MapProjection projection;
    int animationState;
    private ZoomAnimation zoomAnimation;
    private ZoomAnimation2 panAnimation;
    private DecelerateAnimation flingAnimation;
    private AlphaAnimation alphaAnimation;
    private ProgressAnimation scaleAnimation;
    public final boolean isFlinging()
    {
        return flinging;
    }
    private boolean panning;
    private boolean flinging;
    private boolean userInitiated;

    /**
     * Each listener is bound to this controller. The scale animation is created with 200f, the
     * same per-unit figure animateScale uses to size durations.
     */
    public AnimationController(MapContext drawSurface, View output)
    {
        this.panning = false;
        this.flinging = false;
        this.immediate = false;
        this.map = drawSurface;
        this.projection = drawSurface.getProjection();
        this.view = output;
        this.zoomAnimation = new ZoomAnimation((MapContext.MapElement) drawSurface);
        this.zoomAnimation.setAnimationListener(new ZoomAnimationListener(this));
        this.alphaAnimation = new AlphaAnimation(0f, 1f);
        this.alphaAnimation.setAnimationListener(this.new AlphaAnimationListener());
        this.panAnimation = new ZoomAnimation2();
        this.flingAnimation = new DecelerateAnimation();
        this.scaleAnimation = new ProgressAnimation(200f); 
    }

 

    /**
     * Ending the fade stops every animation with invalidate, so the view is redrawn.
     */
    private final class AlphaAnimationListener
        implements Animation.AnimationListener
    {
        private AnimationController controller;
 
        public final void onAnimationEnd(Animation animation)
        {
            MapContext.Logger.debug("AlphaAnimationListener.InternalAlphaAnimationListenerImpl", "onAnimationEnd");
            controller.stopAnimations(true);
        }
 
        public final void onAnimationRepeat(Animation animation)
        {
            MapContext.Logger.debug("AlphaAnimationListener", "onAnimationRepeat");
        }
 
        public final void onAnimationStart(Animation animation)
        {
            MapContext.Logger.debug("AlphaAnimationListener", "onAnimationStart");
        }
 
        AlphaAnimationListener() {
            controller = AnimationController.this;
        }
    }

    /**
     * Drops every reference, so the view, zoom and pan methods, which dereference these fields,
     * cannot run afterwards.
     */
    public final void destroy()
    {
        this.panAnimation = null;
        this.flingAnimation = null;
        this.alphaAnimation = null;
        this.zoomAnimation = null;
        this.view = null;
        this.projection = null;
        this.map = null;
        this.scaleAnimation = null;
    }

    public final void zoomIn(int x, int y, boolean immediate, int steps)
    {
        // Only a zoom from idle resets the weights and takes the new pivot. A repeated call during
        // a zoom keeps the pivot and builds on the current target.
        if (!isAnimating())
        {
            this.immediate = false;
            zoomAnimation.resetValues();
            screenX = x;
            screenY = y;
            // immediate is false while resetValues runs and takes the caller's value only after
            // it.
            this.immediate = immediate;
        }
        if (panning)
        {
            panning = false;
        }
        // Mode 4: zoom in
        zoomAnimation.mode = 4;
        zoomAnimation.fromWeight = zoomAnimation.currentWeight;
        // The target is multiplied by 2×steps, not 2^steps: from 1, steps=1 gives 2 and steps=2
        // gives 4. Repeated calls compound, so 2 followed by another steps=1 gives 4.
        zoomAnimation.toWeight = zoomAnimation.toWeight * 2.0f * steps;
        startZoomAnimation();
    }

    public final void zoomOut(int x, int y, boolean immediate, int steps)
    {
        if (!isAnimating())
        {
            this.immediate = false;
            zoomAnimation.resetValues();
            screenX = x;
            screenY = y;
            this.immediate = immediate;
        }
        if (panning)
        {
            panning = false;
        }
        // Mode 5: zoom out
        zoomAnimation.mode = 5;
        zoomAnimation.fromWeight = zoomAnimation.currentWeight;
        // Divides the target by 2×steps: from 1, steps=1 gives 0.5 and steps=2 gives 0.25.
        zoomAnimation.toWeight /= (float) (steps * 2);
        startZoomAnimation();
    }

    private void startZoomAnimation()
    {
        // Overwrites the whole state, clearing any waiting bit.
        this.animationState = AnimationController.ANIMATION_STATE_ZOOM;
        this.view.startAnimation(this.zoomAnimation);
    }

    /**
     * Resets pan, fling and scale and clears the view's animation, but leaves the zoom weights
     * alone. Pass reset=false when the caller redraws itself, as the pan and fling end handlers
     * do.
     */
    public final void stopAnimations(boolean reset)
    {
        this.animationState = AnimationController.ANIMATION_STATE_NONE;
        this.view.clearAnimation();
        this.panAnimation.reset();
        this.panning = false;
        this.flingAnimation.reset();
        this.flinging = false;
        this.scaleAnimation.reset();
        if (reset)
        {
            this.view.invalidate();
        }
    }

    /**
     * Only configures zoomAnimation for a 500 ms hold. It neither starts the animation nor changes
     * animationState.
     */
    public final void startDelay()
    {
        // Mode 3: wait before zooming
        zoomAnimation.mode = 3;
        zoomAnimation.holdDuration = 500L;
        zoomAnimation.setDuration(zoomAnimation.holdDuration);
        MapContext.Logger.debug("ZoomAnimation", "delay() - starting");
    }

  /**
   * Jumps an in-progress zoom to its end state and requests a map update. Whether or not anything
   * was animating, the weights are then reset and everything is stopped with invalidate.
   */
  public final void completeNow()
  {
    MapContext.Logger.debug("AnimationController", "completeAnimationNow");
    if (isAnimating())
    {
      zoomAnimation.cancelIfRunning();
      finishAnimation();
      MapContext.Logger.debug("AnimationController", "completeAnimationNow - complete");
      map.requestUpdate(true);
    }
    zoomAnimation.resetValues();
    stopAnimations(true);
  }

    /**
     * Applies the final zoom target at the recorded pivot, then redraws. A full redraw is used
     * when the map is not interactive; otherwise the renderer is refreshed and the map marked
     * dirty.
     */
    public final void finishAnimation()
    {
        if (isAnimating())
        {
            MapContext.Logger.debug("AnimationController", "animationComplete");
            projection.refreshView(map);

            map.getRenderer().drawScaled(zoomAnimation.toWeight, new int[] { screenX, screenY });
            // When the scaled render completes, the renderer is invalidated so the result is
            // shown.
            map.getRenderer().addListener(new ViewportRenderer.RenderListener()
                {
                    public final void onRenderComplete()
                    {           
                        map.getRenderer().invalidate();
                    }
                });

            if (!map.isInteractive()) {
                map.redraw(false, true);
            }
            else {
                map.getRenderer().refresh(true, false); 
                map.setDirty(true);
            }
      
        
            map.getRenderer().addListener((ViewportRenderer.RenderListener) null); // Reset the listener
        }
        // Runs even when nothing was animating, so the next zoom always starts from fresh weights.
        zoomAnimation.resetValues();
        this.immediate = false;
    }

  public final boolean isWithinFlingRange(double x1, double y1, double x2, double y2)
  {
      double d = projection.pixelDistance(x1, y1, x2, y2);
      // Both bounds are exclusive: a distance of 15 or 1500 pixels is rejected, and 16 or 1499 is
      // accepted.
      return 15D < d && d < 1500D;
  }

  /**
   * Animate from a starting point to a destination.
   */
    public final void animatePan(double x1, double y1, double x2, double y2, boolean userInitiated)
    {
        this.panning = true;
        // The bearing is later converted with Math.toDegrees, so it is handled as radians. The
        // pixel distance becomes the value the pan animation drives toward over 400 ms.
        double angle = GeoResult.bearing(x1, y1, x2, y2);
        double distance = projection.pixelDistance(x1, y1, x2, y2);
        MapContext.Logger.debug("AnimationController", "distance: " + Double.toString(distance) + "(" + Double.toString(x1) + ", " + Double.toString(y1) + "), (" + Double.toString(x2) + ", " + Double.toString(y2) + ")");

        this.userInitiated = userInitiated;
        panAnimation.setZoomTarget(distance);
        panAnimation.setDuration(400L);
        // The listener receives the destination so the last step can pan there absolutely, with no
        // rounding drift.
        panAnimation.setZoomListener(this.new PanAnimationListener(Math.toDegrees(angle), x2, y2));
        view.startAnimation(panAnimation);
    }

  /**
   * Begin animating a fling by velocity.
   */
  public final void animateFling(boolean userInitiated, float velocityX, float velocityY)
  {
      flinging = true;
      MapContext.Logger.debug("AnimationController", "velocity by X: " + Float.toString(velocityX) + ", velocity by Y: " + Float.toString(velocityY));
      this.userInitiated = userInitiated;
      flingAnimation.setDuration(400L);
      // With infinite repeats the animation has no natural end. It stops only when
      // FlingAnimationListener judges the speed low enough and calls its own onAnimationEnd, which
      // clears the view animation through stopAnimations.
      flingAnimation.setRepeatCount(Animation.INFINITE);
      flingAnimation.setListener(new FlingAnimationListener(velocityX, velocityY));
      view.startAnimation(flingAnimation);
  }

  /**
   * Animate by a scale.
   * @param scale the scale factor.
   * @param listener the value listener.
   */
  public final void animateScale(float scale, AnimationValueListener listener)
  {
    // Duration is |scale|×200 ms, truncated: scale 1.5 gives 300 ms, -2 gives 400 ms, and 0.004
    // gives 0.
    int duration = (int) (Math.abs(scale) * 200.0f);

    scaleAnimation.setDuration(duration);
    scaleAnimation.setScale(scale);
    scaleAnimation.setListener(listener);

    view.startAnimation(scaleAnimation);
  }

    public final float getZoomAnimationValue()
    {
        return zoomAnimation.interpolatedTime;
    }

    public final float getScale()
    {
        return zoomAnimation.getLastWeight();
    }
    /**
     * Static entry point that lets collaborators in the package set the state bits directly,
     * including WAITING, which nothing else here sets.
     */
    static void setState(AnimationController controller, int state)
    {
        controller.animationState = state;
    }
    private static final int ANIMATION_STATE_NONE = 0;
    private static final int ANIMATION_STATE_ZOOM = 1;
    private static final int ANIMATION_STATE_WAITING = 8;

    /**
     * Moves the map along a fixed bearing as the pan animation reports distances, then snaps to
     * the exact destination.
     */
    private final class PanAnimationListener
        implements AnimationValueListener
    {
 

        public final void onAnimationEnd(Animation animation)
        {
            // Final absolute pan (flag false) to the destination given to animatePan, followed by
            // a redraw that stopAnimations(false) skips.
            controller.map.pan(latitude, longitude, false, controller.userInitiated);
  
            controller.stopAnimations(false);
            controller.map.redraw(false, false);
            controller.map.setAnimating(false);
            controller.panning = false;
        }

        public final void onAnimationRepeat(Animation animation)
        {
        }

        public final void onAnimationStart(Animation animation)
        {
            MapContext.Logger.debug("PanAnimationListener", "duration: " + Long.toString(animation.getDuration()));
        }

        public final void onValueChanged(double d)
        {
            // d is the distance travelled so far along the bearing. The segment turns it into a
            // dx/dy that is applied as a relative pan (flag true).
            this.panPath.setLength(d);
            MapContext.Logger.debug("PanAnimationListener", this.panPath.toString());
            controller.map.pan(panPath.getDx(), panPath.getDy(), true, controller.userInitiated);
        }
 
        private double latitude;
        private double longitude;
        private PolarSegment panPath;
        private AnimationController controller;


        public PanAnimationListener(double degrees, double x, double y)
        {
            this.controller = AnimationController.this;
            this.panPath = new PolarSegment(degrees);
            this.latitude = x;
            this.longitude = y;
        }
    }

    public AnimationController()
    {
    }

    /**
     * Integrates a fling under exponential velocity decay, panning the map by the pixels covered
     * since the previous callback.
     */
    private final class FlingAnimationListener
        implements AnimationValueListener
    {
 

        public final void onAnimationEnd(Animation animation)
        {
            // Zeroing lastTime makes any later onValueChanged return early. Clearing the listener
            // detaches this instance from flingAnimation.
            lastTime = 0.0D;
            flinging = false;
            flingAnimation.setListener(null);
            double[] point = new double[2];
            // The map is settled on whatever lat/lon now sits under the projection's centre pixel.
            controller.projection.pixelToLatLon(controller.projection.getCenterPixelX(), controller.projection.getCenterPixelY(), point);
     
            controller.map.pan(point[0], point[1], false, controller.userInitiated);

            controller.stopAnimations(false);
            controller.map.onPositionChanged((MapContext.MapElement) controller.map, (Rectangle) null);
            controller.map.setAnimating(false);
        }

        public final void onAnimationRepeat(Animation animation) 
        {
        }

        public final void onAnimationStart(Animation animation)
        {
            lastTime = System.currentTimeMillis();
            MapContext.Logger.debug("FlingAnimationListener", "duration: " + Long.toString(animation.getDuration()));
        }

        public final void onValueChanged(double currentTime)
        {
            // Frames that arrive before onAnimationStart has stamped a time are skipped, because
            // they have no elapsed interval.
            if (lastTime == 0.0D)
            {
                return;
            }
            // Find the elapsed time.

            double now = System.currentTimeMillis();
            double elapsed = (now - lastTime) / 1000D;
            lastTime = now;

            // Apply the pixels travelled; fast flings slow down harder until they drop below 1500.

            double speed = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
            // Decay is stated per 0.0167 s frame (about 60 fps), so elapsed/seconds counts how
            // many frames have passed.
            double seconds = 0.0167D;
            double requestedSpeed;
            double friction;
            // Above 1500 the speed decays by 0.9 per frame. If that falls below 1500, the step is
            // redone with 0.95. Example: speed 2000 over one frame gives 1800, using the fast
            // rule.
            if (speed >= 1500D)
            {
                requestedSpeed = speed * Math.pow(0.9D, elapsed / seconds);
                friction = frictionFast;
                if (requestedSpeed < 1500D)
                {
                    requestedSpeed = speed * Math.pow(0.95D, elapsed / seconds);
                    friction = frictionSlow;
                }
            }
            else
            {
                requestedSpeed = speed * Math.pow(0.95D, elapsed / seconds);
                friction = frictionSlow;
            }
            requestedSpeed = Math.max(requestedSpeed, 0.0D);
            // Both components are scaled by the same ratio, so the fling keeps its direction.
            double newVelocityX = (velocityX * requestedSpeed) / speed;
            double newVelocityY = (velocityY * requestedSpeed) / speed;
            // (v − v′)×friction is the distance covered under exponential decay, since friction =
            // frame/−ln(k). Example: vx 2000 → 1800 with friction ≈0.1585 gives 200×0.1585 ≈ 31.7,
            // truncated to 31 pixels.
            int deltaX = (int) ((velocityX - newVelocityX) * friction);
            int deltaY = (int) ((velocityY - newVelocityY) * friction);
            velocityX = newVelocityX;
            velocityY = newVelocityY;
    
            controller.map.pan(deltaX, deltaY, true, controller.userInitiated);

            // Stop the animation if we have gone below the requested speed.
            if (requestedSpeed <= 30D)
            {
                onAnimationEnd(controller.flingAnimation);
            }
        }

        public FlingAnimationListener(double velocityX, double velocityY)
        {
            this.controller = AnimationController.this;
            // About 0.1585 for the 0.9 decay and 0.3256 for the 0.95 decay. These are the time
            // constants that turn a drop in speed into a distance.
            this.frictionFast = -0.0167D / Math.log(0.9D);
            this.frictionSlow = -0.0167D / Math.log(0.95D);
            this.lastTime = 0.0D;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }
 
        private final double frictionFast;
        private final double frictionSlow;
        private double velocityX;
        private double velocityY;
        private double lastTime;
        private AnimationController controller;
    }
    
    /**
     * Returns null when no child has the name and throws on a second match. The check stops at the
     * second child, so the rest are not read.
     */
    public static DataNode getOnlyChild(DataNode parent, String name) {
    	DataNode child = null;
    	for (Enumeration e = parent.getChildrenNamed(name); 
            e.hasMoreElements(); ) {
    		DataNode next = (DataNode)e.nextElement();
    		if (child == null) {
                child = next; 
            }
    		else {
                throw new IllegalArgumentException(
                    "more than one child called " + name);
            }
    	}
    	return child;
    }

    
    /**
     * Same as getOnlyChild, except that no match raises MissingChildException instead of returning
     * null.
     */
    public static DataNode getRequiredChild(DataNode parent, String name) {
    	DataNode child = getOnlyChild(parent, name);
    	if (child == null) { 
            throw new MissingChildException(name);
        }

        return child;
    }
    
    
    public static boolean hasChild(DataNode parent, String name) {
    	  Enumeration xe = parent.getChildrenNamed(name);
    	  // Reads only the first match. The result is false when there is none, or when that first
    	  // element is null.
    	  DataNode    child = xe.hasMoreElements() ? (DataNode)xe.nextElement() : null;
    	  return child != null;
    	}


}
