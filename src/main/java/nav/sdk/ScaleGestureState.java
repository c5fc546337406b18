package nav.sdk;

/**
 * ScaleGestureState is the state object of scale gesture, which contains span
 * and focus of current two touches.
 * 
 */
public abstract class ScaleGestureState {

    /**
     * Get X coordinate of the focus (mid-point of two fingers)
     */
    public abstract float getFocusX();

    /**
     * Get Y coordinate of the focus (mid-point of two fingers)
     */
    public abstract float getFocusY();

    /**
     * Get the Span between two fingers of current step
     */
    public abstract float getCurrentSpan();

    /**
     * Get the Span between two fingers of previous step
     */
    public abstract float getPreviousSpan();
}
