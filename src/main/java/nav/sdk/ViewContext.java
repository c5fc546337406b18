package nav.sdk;

import android.view.GestureDetector;

/**
 * The gesture listener of a map view: an InputHandler's gesture detector calls it back.
 */
public abstract class ViewContext extends GestureDetector.SimpleOnGestureListener {
}
