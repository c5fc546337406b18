/*
 * Wraps an Android MotionEvent as an InputEvent, passing 2 to the superclass constructor.
 */
package nav.sdk;

import android.view.MotionEvent;

public final class TouchEventItem extends InputEvent
{
	private MotionEvent event;
	
	public TouchEventItem(MotionEvent nativeEvent)
	{
		super(2);
		this.event = nativeEvent;
	}

	public MotionEvent getEvent()
	{
		return this.event;
	}
}
