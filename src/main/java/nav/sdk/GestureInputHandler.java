/*
 * Input handler that claims no input itself, ignores key events, and reports gesture type 1 for
 * every event. It passes touch events to a GestureDetector built on the ViewContext given to init.
 */
package nav.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GestureInputHandler extends InputHandler {
    private GestureDetectorWrapper gestureDetector;
    private ViewContext listener;

    public static final class GestureDetectorWrapper extends GestureDetector {
        public GestureDetectorWrapper(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean handlesInput() {
        return false;
    }

    @Override
    public void onKeyEvent(KeyEvent event) throws UnsupportedOperationException {
    }

    @Override
    public int getGestureType(MotionEvent event) {
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // init must run first; before it gestureDetector is null and this throws
        // NullPointerException.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void init(Context context, ViewContext listener, TouchHandler touchHandler) {
        this.listener = listener;
        gestureDetector = new GestureDetectorWrapper(this.listener);
    }

}
