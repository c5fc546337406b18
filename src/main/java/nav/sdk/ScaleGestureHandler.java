/*
 * Tracks a pinch gesture for a MapContext. onScale records the focus point and span and turns off
 * tracking once per gesture. applyScale clamps the requested factor to the zoom range that is
 * left. reset ends the gesture and restores a scale of 1.
 */
package nav.sdk;

import android.graphics.PointF;

public final class ScaleGestureHandler {
	private MapContext zoomController;
    private boolean scaling;

    float span;
    float scale;
    PointF focus = new PointF();

    public ScaleGestureHandler(MapContext mapContext) {
        zoomController = mapContext;
    }

    public final void reset() {
        scaling = false;
        scale = 1.0f;
    }

    public final void onScale(ScaleGestureState detector) {
        focus.set(detector.getFocusX(), detector.getFocusY());
        if (detector.getPreviousSpan() != 0) {
            span = detector.getPreviousSpan();
        } else {
            span = detector.getCurrentSpan();
        }
        if (!scaling) {
        	zoomController.setTrackingEnabled(false);
            scaling = true;
        }
    }

    public final boolean applyScale(float scaleFactor) {
        float maxScaleFactor = (1 << (zoomController.getMaxZoomLevel()
                - zoomController.getZoomLevel()));
        // Each zoom level doubles the scale, so the factor is bounded by powers of two. With
        // levels 13 to 18 and the current level at 15, the range is 1/4 to 8, and a request of 10
        // becomes 8.
        float minScaleFactor = 1f / (1 << (zoomController.getZoomLevel() - zoomController.getMinZoomLevel()));
        if (scaleFactor > maxScaleFactor) {
            scaleFactor = maxScaleFactor;
        } else if (scaleFactor < minScaleFactor) {
            scaleFactor = minScaleFactor;
        }
        scale = scaleFactor;
        return true;
    }
}
