/*
 * Routes Android touch input to a TouchHandler. onTouchEvent hands each event to TouchDetector,
 * which logs it, feeds it to the scale detector, and then gives it either to the TouchHandler or
 * to the plain GestureDetector handling. Scale callbacks reach the TouchHandler through
 * ScaleListener, wrapped in ScaleDetectorWrapper. init must run before any event, because it
 * creates both detectors and sets the listener. lastAction carries the previous event's action
 * from one call to the next.
 */
package nav.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A GestureHandler uses Android touch input handling APIs to
 * capture user input events and forward them to a TouchHandler.
 *
 */
public class GestureHandler extends InputHandler {

    private ViewContext viewContext;

    private TouchHandler touchListener;

    private TouchDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    /**
     * Starts as ACTION_CANCEL, so the very first MOVE event can never take the multi-pointer path.
     */
    private int lastAction = MotionEvent.ACTION_CANCEL;

    /**
     * Each getter reads the wrapped detector when it is called, so values reflect the detector's
     * state at that moment.
     */
    private final class ScaleDetectorWrapper extends ScaleGestureState {

        private ScaleGestureDetector detector;

        ScaleDetectorWrapper(ScaleGestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public final float getCurrentSpan() {
            return detector.getCurrentSpan();
        }

        @Override
        public final float getFocusX() {
            return detector.getFocusX();
        }

        @Override
        public final float getFocusY() {
            return detector.getFocusY();
        }

        @Override
        public final float getPreviousSpan() {
            return detector.getPreviousSpan();
        }
    }

    /**
     * Each callback passes a fresh ScaleDetectorWrapper around the same detector to the owner's
     * TouchHandler.
     */
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private GestureHandler owner = GestureHandler.this;

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            return owner.touchListener.onGestureStart(owner.new ScaleDetectorWrapper(detector));
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            return owner.touchListener.onGestureUpdate(owner.new ScaleDetectorWrapper(detector));
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector) {
            owner.touchListener.onGestureEnd(owner.new ScaleDetectorWrapper(detector));
        }
    }

    public final class TouchDetector extends GestureDetector {

        private GestureHandler owner = GestureHandler.this;

        public TouchDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent ev) {

			// Log a description of the event and its pointers.
			final String[] actionNames = {
				"DOWN",
				"UP",
				"MOVE",
				"CANCEL",
				"OUTSIDE",
				"POINTER_DOWN",
				"POINTER_UP",
				"7?",
				"8?",
				"9?"
			};
			StringBuilder str = new StringBuilder();
			final int rawAction = ev.getAction();
			// Masking removes the pointer index bits, so a second finger going down still compares
			// equal to ACTION_POINTER_DOWN (5).
			final int actionMasked = rawAction & MotionEvent.ACTION_MASK;
			// The masked action indexes actionNames, which covers values 0 to 9; others print as "n?".
			str.append("event ACTION_").append(actionMasked < actionNames.length ? actionNames[actionMasked] : actionMasked + "?");
			if (actionMasked == MotionEvent.ACTION_POINTER_DOWN
				|| actionMasked == MotionEvent.ACTION_POINTER_UP) {
				str.append("(pid ")
				   .append(rawAction >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				str.append(")");
			}
			str.append("[");
			// Each pointer prints as "#index(pid id)=x,y", with pointers separated by semicolons,
			// for example "event ACTION_MOVE[#0(pid 0)=10,20;#1(pid 1)=30,40]".
			for (int idx = 0; idx < ev.getPointerCount(); idx++) {
				str.append("#").append(idx);
				str.append("(pid ").append(ev.getPointerId(idx));
				str.append(")=").append((int) ev.getX(idx));
				str.append(",").append((int) ev.getY(idx));
				if ((idx + 1) < ev.getPointerCount()) {
					str.append(";");
				}
			}
			str.append("]");
			MapContext.Logger.debug("GestureHandler_API_8", str.toString());

        // The scale detector sees every event, whichever path handles it below.
        owner.scaleDetector.onTouchEvent(ev);

                final int action = ev.getAction() & MotionEvent.ACTION_MASK;
                final int pointerCount = ev.getPointerCount();

                boolean handled = false;

                // handleTouch is called only when this event and the previous one are both MOVE
                // with more than one pointer. If it returns false, GestureDetector handles the
                // event instead.
                if (action == MotionEvent.ACTION_MOVE &&
                    owner.lastAction == MotionEvent.ACTION_MOVE &&
                            (pointerCount > 1) && owner.touchListener.handleTouch(ev)) {
                    handled = true;
                } else {
                    handled = super.onTouchEvent(ev);
                }

                // Set after handling, so the next event compares against this one.
                owner.lastAction = action;

            return handled;
        }

    }

    public GestureHandler() {
    }

    @Override
    public final void init(Context context, 
    				 ViewContext viewContext, 
    				 TouchHandler touchListener) {
        this.viewContext = viewContext;
        // The ViewContext acts as the OnGestureListener for single-touch gestures.
        gestureDetector = new TouchDetector(this.viewContext);
        this.touchListener = touchListener;
        scaleDetector = new ScaleGestureDetector(context,
            new ScaleListener());
    }

    @Override
    public final int getGestureType(MotionEvent ev) {
        // A null event counts as a one-pointer gesture; otherwise the pointer count is the type.
        if (ev == null) {
            return 1;
        }
        return ev.getPointerCount();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
        // Marks the key for tracking, so Android can report a long press and the matching key-up.
        event.startTracking();
    }

    @Override
    public final boolean handlesInput() {
	    return true;
    }
}
