/*
 * Turns touch, pinch, fling, key and relative-motion input into map panning, zooming and pin
 * selection. A drag pans by the distance between successive move events, with downEvent holding
 * the last recorded position. A pinch enters scale mode once its span changes by more than the
 * touch slop, scales the map live, and on release finishes through finishScaling, which either
 * drops back to the current level or animates to the nearest zoom step through
 * ZoomAnimationListener. The flags scaleMode, animating and longPressed, shared across handlers,
 * block taps, flings and drags while a pinch, a snap animation or a long-press zoom-out is in
 * effect.
 */
package nav.sdk;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;

/**
 * Transforms touches into actions on the map, such as pan and zoom.
 */
public final class MapGestureHandler extends MapContext.MapElement {
    private final RunnableTask delayedAction;
    private final int touchSlop;
    private MotionEvent downEvent;
    private double startSpan;
    private boolean longPressed;
    private InputHandler touchTracker;
    private boolean keyHeld;
    private float touchDownX;
    private float touchDownY;
    private boolean animating;
    private boolean scaling;
    private boolean moved;
    private int panScale;
    private boolean zoomPending;
    private double panRatio;

    protected MapGestureHandler(final NBIContext ctx, final String id,
            final MapContext.MapElement elementProvider, final MapState style) {
        super(ctx, id, elementProvider, style);
        // Multiplier for relative motion in onTouchInput; a motion of 0.2 on an axis pans 10
        // pixels.
        panScale = 50;
        new Coordinates(360.0, 360.0);
        // Fraction of the screen moved per D-pad press; on a 480-pixel-wide screen a left or right
        // step is 24 pixels.
        panRatio = 0.05;
        keyHeld = false;
        touchDownX = 0;
        touchDownY = 0;
        animating = false;
        scaling = false;
        moved = false;
        zoomPending = false;

        // Zooms out by one level when triggered
        delayedAction = new RunnableTask(new Runnable() {
            public final void run() {
                // isScaleMode is set while a pinch is being scaled, so no zoom-out happens
                // during a pinch or the snap animation.
                if (!isScaleMode() && !animating) {
                    // Once set, onDoubleTap ignores taps until the next ACTION_DOWN clears the
                    // flag.
                    longPressed = true;
                    int zoomLevel = getZoomLevel();
                    if (zoomLevel > getMinZoom()) {
                        zoomLevel--;
                        setZoomLevel(zoomLevel, true, true);
                    }
                }
            }
        });

        try {
            // The tracker supplies the gesture type used by onDoubleTap and receives the first
            // event of a held key from onKeyInput.
            touchTracker = PlatformFactory.createPlatformImpl();
        } catch (final IllegalAccessException e) {

            e.printStackTrace();
        } catch (final InstantiationException e) {

            e.printStackTrace();
        } catch (final ClassNotFoundException e) {

            e.printStackTrace();
        }

        final ViewConfiguration vc = ViewConfiguration.get(((AppRuntime) this
                .getNBIContext().getInternalObject()).getAndroidContext());

        // Pixel threshold that onPinch compares against the change in finger span to decide that a
        // pinch is really scaling.
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public final void draw(final Canvas canvas, final Rectangle tileRect,
            final boolean zoomAnimating) {

    }

    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        // Taps are ignored during a pinch, during the snap animation, or after a long press has
        // already zoomed out.
        if (isScaleMode() || animating || longPressed) {
            return false;
        }

        MapProjection mapProjection = getProjection();
        // A gesture type above 1 requests a zoom out; any other value zooms in around the tapped
        // point.
        final int count = touchTracker.getGestureType(e);
        boolean zoomOut = false;
        int zoomLevel = getZoomLevel();
        final int screenX = (int) e.getX();
        final int screenY = (int) e.getY();

        if (count > 1) {
            if (zoomLevel > getMinZoom()) {
                zoomOut = true;
                zoomLevel--;
            }
        } else {
            // At the maximum zoom nothing changes, but the method still falls through and reports
            // the tap as handled.
            if (zoomLevel < getMaxZoom()) {
                zoomLevel++;
                zoomAround(zoomLevel, true, true, (int) e.getX(), ((int) e.getY()));
                return true;
            }
        }

        if (zoomOut) {
            double [] result = new double[2];
            int x;
            int y;
            if (count == 1) {
                x = screenX;
                y = screenY;
            } else if (downEvent != null) {
                x = (int) downEvent.getX();
                y = (int) downEvent.getY();
            } else {
                x = getMapView().getCenterX();
                y = getMapView().getCenterY();
            }
            mapProjection.viewToLatLon(x, y, result);
            setZoomLevel(zoomLevel, true, true);
        }
        return true;
    }

    @Override
    public final boolean handleDoubleTapEvent(final MotionEvent e) {
        // The tap counts as handled only while a down event is recorded; a fling or single tap up
        // clears it.
        if (downEvent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    @Override
    public final boolean handleShowPress(final MotionEvent e) {
        if (downEvent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        // A copy is kept through MotionEvent.obtain because the framework may recycle the event it
        // passes in; ACTION_MOVE measures pan distances from this copy.
        downEvent = MotionEvent.obtain(e);
        return true;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        if (isScaleMode() || animating) {
            return false;
        } else {
            stopFling();
            // Either axis reaching 500 is enough, so velocities of 300 and -700 start a fling;
            // both are passed negated. Clearing downEvent makes the tap handlers report unhandled
            // afterwards.
            if (Math.abs(velocityX) >= 500 || Math.abs(velocityY) >= 500) {
                MapContext mapContext = (MapContext) getMapContext();
                mapContext.fling(-velocityX, -velocityY);
                downEvent = null;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2,
            final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        if (downEvent != null) {
            downEvent = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onPinch(final ResultEvent gestureState) {
        final ScaleGestureState last = gestureState.getResult();
        final int code = gestureState.getCode();
        switch (code) {
        case 1: // pinch starts
            moved = true;
            scaling = false;
            // Baseline span for measuring whether this pinch has scaled.
            startSpan = last.getCurrentSpan();
            break;
        case 2: // pinch in progress
        case 3: // pinch ends
            AnimationController ac = getAnimationController();
            // The |= keeps scaling true for the rest of the pinch once crossed; with a slop of 16
            // and a start span of 200, a span of 220 sets it.
            scaling |= last.getCurrentSpan() != 0
                    && startSpan != 0
                    && Math.abs(last.getCurrentSpan() - startSpan) > touchSlop;
            // First detection of scaling switches into scale mode, which is then checked here
            // and in handleTouch.
            if (!isScaleMode()) {
                // Scale mode is only entered while no animation runs, and map interaction is
                // switched off for its duration.
                if (!ac.isAnimating() && scaling) {
                    setInteractive(false);
                    setScaleMode(true);
                    ScaleGestureHandler sp = getScale();
                    sp.onScale(last);
                }
            }
            if (isScaleMode()) {
                boolean reDraw = false;

                // Updates are skipped during the snap animation and when the span has not changed
                // since the previous event.
                if (!animating && (last.getCurrentSpan() != 0)
                        && last.getCurrentSpan() != last.getPreviousSpan()) {

                    ScaleGestureHandler sp = getScale();

                    // Spans of 10 or less are ignored. The factor is relative to the handler's
                    // recorded span, so 300 over 200 applies 1.5.
                    if (last.getCurrentSpan() > 10) {
                        reDraw = sp.applyScale(last.getCurrentSpan()
                                / sp.span);
                    }

                    if (reDraw) {
                        // prepareZoom runs once per pinch, when the scale first reaches a non-zero
                        // zoom step; finishScaling clears zoomPending for the next pinch.
                        if (!zoomPending && zoomStepForScale(sp.scale) != 0) {
                            ((MapContext) getMapContext())
                                    .prepareZoom();
                            zoomPending = true;
                        }
                        invalidate(MapGestureHandler.this, null);

                    }

                }

                if (code == 3) {
                    finishScaling();
                }

            } else {
                // A pinch that did not scale counts as a two-finger tap
                if (code == 3 && !scaling) {
                    delayedAction.start(2);
                    delayedAction.stop(2);
                }
            }
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public final boolean onTouch(final TouchEventItem event) {
        boolean handled = false;
        final MotionEvent me = event.getEvent();
        // The mask removes the pointer index, so secondary-pointer down and up events fall to the
        // default branch and are reported unhandled.
        final int action = me.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // moved is also set by a pinch start, so after a pinch begins, drag panning stays off
            // until the next first-finger down.
            longPressed = false;

            moved = false;
            delayedAction.start(1);

            if (!isScaleMode()) {
                setInteractive(true);
                touchDownX = me.getX();
                touchDownY = me.getY();

                AnimationController ac = getAnimationController();
                // Touching the map during a fling ends the fling at once.
                if (ac.isFlinging()) {
                    ac.stopAnimations(true);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            delayedAction.stop(1);
            setInteractive(false);
            // Lifting the last finger while scaling triggers the snap to a zoom step, just as a
            // pinch end does.
            if (isScaleMode()) {
                finishScaling();
            }
            downEvent = null;
            if (downEvent != null) {
                handled = true;
            }
            invalidate(MapGestureHandler.this, null);
            break;
        case MotionEvent.ACTION_MOVE:
            AnimationController ac = getAnimationController();
            // Moves are ignored during scale mode, and two-finger moves are ignored unless an
            // animation is running.
            if (isScaleMode()
                    || (me.getPointerCount() == 2 && !ac.isAnimating())) {
                break;
            }
            int panX;
            int panY;
            handled = true;
            // Each pan uses the delta from the previous event: a previous x of 100 and a current x
            // of 90 gives panX 10.
            if (!moved && downEvent != null) {
                // Once the finger is more than 5 pixels from the down point on either axis, any
                // running animation is completed.
                float tolerance = 5f;
                float dx = touchDownX - me.getX();
                float dy = touchDownY - me.getY();
                if (Math.abs(dx) > tolerance || Math.abs(dy) > tolerance) {
                    stopFling();
                }
                panX = (int) (downEvent.getX() - me.getX());
                panY = (int) (downEvent.getY() - me.getY());
                panBy(panX, panY, false, true);
            }
            // Stored as the reference for the next move, so panning stays incremental instead of
            // measured from the original down point.
            downEvent = MotionEvent.obtain(me);
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    public final boolean onTouchInput(final TouchInputEvent touchItem) {
        final MotionEvent me = touchItem.getMotionEvent();
        panBy((int) (me.getX() * panScale), (int) (me
                .getY() * panScale), false, true);
        return true;
    }

    /**
     * Stops a fling gesture by finishing any animations.
     */
    private void stopFling() {
        AnimationController ac = getAnimationController();
        // completeNow jumps the running animation to its end state rather than leaving the map
        // mid-fling.
        if (ac != null && ac.isAnimating()) {
            ac.completeNow();
        }
    }

    @Override
    public final void finishScaling() {
        // Both ACTION_UP and a pinch end call this method, so the early return stops a second snap
        // animation from starting over a running one.
        if (animating) {
            return;
        }

        final ScaleGestureHandler sp = getScale();
        float start = sp.scale;
        // A step of 0 means the scale does not amount to a whole zoom level, so the map leaves
        // scale mode and resets without animating.
        int finish = zoomStepForScale(start);
        if (finish == 0) {

            setScaleMode(false);
            sp.reset();
        } else {
            float finishScale = scaleForZoomStep(finish);
            AnimationController ac = getAnimationController();
            // Only the difference is animated; with a start scale of 1.3 and a target of 2.0 the
            // listener receives values from 0 to 0.7 and adds them to 1.3.
            ac.animateScale(finishScale - start, new ZoomAnimationListener(start));
        }
        zoomPending = false;

    }

    @Override
    public final boolean onKeyInput(final KeyInputEvent keyItem) {
        final KeyEvent key = keyItem.getKeyEvent();
        final int keyCode = key.getKeyCode();
        final int eventType = keyItem.getEventType();
        MapProjection mapProjection = getProjection();

        Coordinates center = getCenter();
        int [] tempP = new int[2];
        // The map center is turned into view pixels, moved by one step, and turned back into
        // coordinates to recenter the map.
        mapProjection.toViewPoint(center.getLatitude(), center.getLongitude(), tempP);

        Point p = new Point(tempP[0], tempP[1]);

        // Types 1 and 3 pan by one step and type 2 marks the key released. Key codes other than
        // the four D-pad directions recenter on the unchanged center.
        if (eventType == 1 || eventType == 3) {
            Rectangle r = getScreenRect();
            int w = (int) (panRatio * r.getWidth());
            int h = (int) (panRatio * r.getHeight());
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                p.setY(p.getY() - h);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                p.setY(p.getY() + h);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                p.setX(p.getX() - w);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                p.setX(p.getX() + w);
                break;
            }
            double [] out = new double [2];
            mapProjection.viewToLatLon(p.getX(), p.getY(), out);
            moveTo(out[0], out[1], false, true);
            invalidate(MapGestureHandler.this, getScreenRect());
            // Only the first event of a held key is forwarded to the tracker; keyHeld is cleared
            // again on release.
            if (!keyHeld) {
                keyHeld = true;
                touchTracker.onKeyEvent(key);
            }
        } else if (eventType == 2) {
            keyHeld = false;
            return true;
        }

        return true;
    }

    @Override
    public final boolean onKeyPressed(final KeyEventWrapper keyItem) {
        boolean result = true;
        final KeyEvent key = keyItem.getKeyEvent();
        // '3' and '1' select the next and previous pin in the selected pin's layer, and 'p' and
        // 'q' zoom in and out by one level. With no selected pin, or any other character, the key
        // is reported unhandled.
        final int code = key.getUnicodeChar();

        final MapContext ctx = (MapContext) getMapContext();
        switch (code) {
        case '3':
            int selPinId = ctx.getSelectedPinId();
            final Pin pin = ctx.getPin(selPinId);
            if (pin == null) {
                result = false;
            } else {
                final int id = ctx.getNextPin(pin.getPOILayer(), selPinId);
                // -1 means there is no neighbouring pin, so the selection stays as it is.
                if (id != -1) {
                    ctx.selectPin(id, true);
                }
            }
            break;
        case '1':
            selPinId = ctx.getSelectedPinId();
            final Pin pin2 = ctx.getPin(selPinId);
            if (pin2 == null) {
                result = false;
            } else {
                final int id = ctx.getPrevPin(pin2.getPOILayer(), selPinId);
                if (id != -1) {
                    ctx.selectPin(id, true);
                }
            }
            break;
        case 'p':
            int zoom = getZoomLevel();
            if (zoom < getMaxZoom()) {
                zoom++;
                setZoomLevel(zoom, true, true);
                invalidate(MapGestureHandler.this, getScreenRect());
            }
            break;
        case 'q':
            zoom = getZoomLevel();
            if (zoom > getMinZoom()) {
                zoom--;
                setZoomLevel(zoom, true, true);
                invalidate(MapGestureHandler.this, getScreenRect());
            }
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    private final class ZoomAnimationListener implements AnimationValueListener {
        private float startValue;
        private MapGestureHandler owner;

        public ZoomAnimationListener(final float value) {
            owner = MapGestureHandler.this;
            startValue = value;
        }

        /**
         * Each value is a delta from the start scale, applied directly so the map redraws at every
         * frame.
         */
        public final void onValueChanged(final double v) {
            ScaleGestureHandler sp = owner.getScale();
            sp.applyScale((float) (startValue + v));
            owner.invalidate(owner, null);
        }

        /**
         * Calls the base class finishScaling, which bypasses this class's override and so avoids
         * starting another snap. animating is cleared even when scale mode was already off.
         */
        public final void onAnimationEnd(final Animation animation) {
            if (owner.isScaleMode()) {
                owner.setScaleMode(false);
                owner.getAnimationController().stopAnimations(true);
                MapGestureHandler.super.finishScaling();
                ScaleGestureHandler sp = owner.getScale();
                sp.reset();
            }
            owner.animating = false;
        }

        public final void onAnimationRepeat(final Animation animation) {
        }

        public final void onAnimationStart(final Animation animation) {
            // Setting animating blocks taps, flings, pinch updates and further finishScaling calls
            // until the animation ends.
            owner.animating = true;
        }

    }
}
