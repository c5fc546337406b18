package nav.sdk;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * InputHandler handles touch and key input.
 */

public abstract class InputHandler 
{
	/**
	 * Initializes the InputHandler.
	 * @param context An Android SDK Context.
	 * @param viewContext The view context.
	 * @param touchHandler The TouchHandler for the input events.
	 */
	public abstract void init(Context context,ViewContext viewContext,
			TouchHandler touchHandler)
		throws UnsupportedOperationException;

	/**
	 * Consumes a motion event.
	 * @param motionEvent The MotionEvent.
	 * @return True if the event is consumed, false if it's not.
	 * @throws UnsupportedOperationException
	 */
	public abstract boolean onTouchEvent(MotionEvent motionEvent)
		throws UnsupportedOperationException;

	/**
	 * Consumes a key event.
	 * @param keyEvent An Android SDK KeyEvent.
	 * @throws UnsupportedOperationException
	 */
	public abstract void onKeyEvent(KeyEvent keyEvent)
		throws UnsupportedOperationException;

	/**
	 * @return True if the InputHandler handles all input, false if not. 
	 * @throws UnsupportedOperationException 
	 */
	public abstract boolean handlesInput()
		throws UnsupportedOperationException;

	/**
	 * Returns the gesture type for a motion event.
	 * @param motionEvent The MotionEvent.
	 */
	public abstract int getGestureType(MotionEvent motionEvent)
		throws UnsupportedOperationException;
}
