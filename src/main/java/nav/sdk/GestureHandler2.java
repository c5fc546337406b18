/*
 * Turns Android touch and key input into gesture callbacks. init must run before any touch event,
 * because it builds both detectors: a GestureDetector subclass that reports to the ViewContext,
 * and a ScaleGestureDetector whose ScaleListener reports to the TouchHandler. Each touch event is
 * logged and shown to the scale detector. It is then taken by the TouchHandler or passed on to
 * standard gesture detection, and lastAction carries the previous masked action from one event to
 * the next.
 */
package nav.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureHandler2 extends InputHandler
{
    /**
     * Package-visible because ScaleListener reaches it through its owner to deliver scale events.
     */
    TouchHandler callback;
    private int lastAction;
    private ScaleGestureDetector scaleDetector;

    private TouchDetector gestureDetector;
    private ViewContext handler;

    public GestureHandler2() {
        // Starts at ACTION_CANCEL, so the first MOVE is not treated as following another MOVE.
        this.lastAction = MotionEvent.ACTION_CANCEL;
    }

    @Override
    public final void init(final Context context, final ViewContext handler, final TouchHandler callback) {
        this.handler = handler;
        // The ViewContext serves as the OnGestureListener, so taps, flings and scrolls recognised
        // by the base detector are reported to it.
        this.gestureDetector = new TouchDetector(this.handler);
        this.callback = callback;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    @Override
    public final int getGestureType(final MotionEvent motionEvent) {
        // A null event counts as one pointer; otherwise the result is the event's pointer count,
        // so two fingers give 2.
        if (motionEvent == null) {
            return 1;
        }
        return motionEvent.getPointerCount();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public final void onKeyEvent(final KeyEvent keyEvent) {
        keyEvent.startTracking();
    }

    @Override
    public final boolean handlesInput() {
        return true;
    }

    public final class TouchDetector extends GestureDetector
    {
        private GestureHandler2 owner;

        public TouchDetector(final OnGestureListener onGestureListener) {
            super(onGestureListener);
            this.owner = GestureHandler2.this;
        }

        @Override
        public final boolean onTouchEvent(final MotionEvent motionEvent) {
            // Debug dump of the event: action, pointer ids and coordinates
            final String[] array = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
            final StringBuilder sb = new StringBuilder();
            final int i = motionEvent.getAction();
            // Example: getAction() 0x0105 masks to 5 and is logged as ACTION_POINTER_DOWN, and
            // shifting right by ACTION_POINTER_INDEX_SHIFT (8) gives 1 for the pid field. Codes 7
            // to 9 print with a question mark, and 10 or above print as a bare number.
            final int n = i & MotionEvent.ACTION_MASK;
            if (n < array.length) {
                sb.append("event ACTION_").append(array[n]);
            }
            else {
                sb.append("event ").append(n);
            }
            if (n == MotionEvent.ACTION_POINTER_DOWN || n == MotionEvent.ACTION_POINTER_UP) {
                sb.append("(pid ").append(i >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                sb.append(")");
            }
            sb.append("[");
            for (int j = 0; j < motionEvent.getPointerCount(); ++j) {
                sb.append("#").append(j);
                sb.append("(pid ").append(motionEvent.getPointerId(j));
                sb.append(")=").append((int)motionEvent.getX(j));
                sb.append(",").append((int)motionEvent.getY(j));
                if (j + 1 < motionEvent.getPointerCount()) {
                    sb.append(";");
                }
            }
            sb.append("]");
            MapLayers.logger.debug("GestureHandler_API_11", sb.toString());

            // The scale detector sees every event, ahead of and regardless of which handler takes
            // it, so pinch tracking never misses a step.
            this.owner.scaleDetector.onTouchEvent(motionEvent);
            boolean handled = false;
            final int pointerCount = motionEvent.getPointerCount();
            // Multi-pointer moves following a move go to the callback first
            if (n == MotionEvent.ACTION_MOVE && this.owner.lastAction == MotionEvent.ACTION_MOVE && pointerCount > 1) {
                handled = this.owner.callback.handleTouch(motionEvent);
            }
            if (!handled) {
                handled = super.onTouchEvent(motionEvent);
            }
            // Recorded after dispatch so the check above always compares against the previous
            // event's action.
            this.owner.lastAction = n;
            return handled;
        }
    }

    final class ScaleInfo extends ScaleGestureState
    {
        private ScaleGestureDetector detector;

        ScaleInfo(final ScaleGestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public final float getCurrentSpan() {
            return this.detector.getCurrentSpan();
        }

        @Override
        public final float getFocusX() {
            return this.detector.getFocusX();
        }

        @Override
        public final float getFocusY() {
            return this.detector.getFocusY();
        }

        @Override
        public final float getPreviousSpan() {
            return this.detector.getPreviousSpan();
        }
    }
}
