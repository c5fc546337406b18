package nav.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input handler that logs incoming touch events and passes them on to a gesture detector.
 */
@SuppressWarnings("deprecation")
public class GestureHandler3 extends InputHandler {

    /**
     * Touch listener instance
     */
    private TouchDetector touchDetector;

    /**
     * The listener that receives detected gestures
     */
    private ViewContext handler;

    /**
     * Initialize the handler with the listener that receives detected gestures
     * 
     * @param ctx
     * @param handler
     */
    @Override
    public final void init(Context ctx, final ViewContext handler, final TouchHandler touchHandler) {
        this.handler = handler;
        touchDetector = new TouchDetector(this.handler);
    }

    /**
     * Get the gesture type of the touch event, which is its pointer count
     * 
     * @param ev
     * @return
     */
    @Override
    public final int getGestureType(MotionEvent ev) {
        // A null event counts as a single pointer.
        return ev == null ? 1 : ev.getPointerCount();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // touchDetector is set only by init, so init must run first.
        return touchDetector.onTouchEvent(e);
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
        // Asks the framework to track this key through its final key-up.
        event.startTracking();
    }

    @Override
    public final boolean handlesInput() {
        return true;
    }

    public final class TouchDetector extends GestureDetector {

        public TouchDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent ev) {
            // Indexed by the masked action code from 0 to 9; unnamed codes print as "n?".
            String[] as = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
                    "POINTER_UP", "7?", "8?", "9?" };
            StringBuilder builder = new StringBuilder();
            int action = ev.getAction();
            int action2 = action & MotionEvent.ACTION_MASK;
            builder.append("event ACTION_").append(action2 < as.length ? as[action2] : action2 + "?");
            if (action2 == MotionEvent.ACTION_POINTER_DOWN || action2 == MotionEvent.ACTION_POINTER_UP) {
                // For pointer down and up, the bits above the action mask hold the pointer index.
                builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                builder.append(")");
            }
            builder.append("[");
            for (int i = 0; i < ev.getPointerCount(); i++) {
                builder.append("#").append(i);
                builder.append("(pid ").append(ev.getPointerId(i));
                builder.append(")=").append((int) ev.getX(i));
                builder.append(",").append((int) ev.getY(i));
                if (i + 1 < ev.getPointerCount()) {
                    builder.append(";");
                }
            }

            builder.append("]");
            MapContext.logger.debug("GestureHandler_API_5", builder.toString());

            // Logging does not consume the event; gesture detection still runs on it.
            return super.onTouchEvent(ev);
        }
    }

}
