/*
 * Shows one location pin on the map, with an accuracy halo and a heading taken from the
 * orientation sensor. The anonymous sensor listener sets the pin angle at most every 250 ms,
 * corrected for display rotation, unless a fixed heading was set. setVisible and setCompassActive
 * register or unregister that listener, and destroy detaches it for good. Drawing is split in two:
 * drawChildren draws the halo and a pin without useBlue, and draw draws a pin with useBlue. The
 * selection and hit-test overrides treat the pin as selected exactly when useBlue is set.
 */
package nav.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

import java.util.List;

public final class CompassLayer extends PinOverlay {

	private MapPin pin;
	/**
	 * Halo radius in meters, turned into pixels through ZoomLevelMap.updateZoomLevel. It also
	 * gates pin drawing at 500 m.
	 */
	private int accuracy = 250; // meters
	private boolean showAccuracy = true;
	/**
	 * -1 means no fixed heading, so sensor readings are used. Any other value replaces the sensor
	 * angle on every throttled event.
	 */
	private double heading = -1;
	private SensorManager sensorManager = null;

	private SensorEventListener sensorListener = new SensorEventListener() {
		// Starts at 0, so the first sensor event always passes the 250 ms throttle.
		private long lastUpdate = 0;
		// Holds the last angle applied. A new angle within 4 degrees of it is skipped, e.g. last
		// 10 and new 13 is skipped, while new 15 is applied.
		private float lastHeading = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// throttle updates to one every 250 ms
			if (SystemClock.elapsedRealtime() > (lastUpdate + 250)) {
				if (heading == -1) {
					// For the orientation sensor, values[0] is the azimuth in degrees. The display
					// rotation is added so the pin follows the screen, e.g. azimuth 300 with
					// ROTATION_90 gives 390, which becomes 30.
					float h = event.values[0];
					if (getHost() != null) {
		                Display display = ((WindowManager) ((AppRuntime)getHost().getInternalObject()).getAndroidContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		                int rot = display.getOrientation();
		                if (rot == Surface.ROTATION_90) {
		                	h += 90;
		                } else if (rot == Surface.ROTATION_180) {
		                	h += 180;
		                } else if (rot == Surface.ROTATION_270) {
		                	h += 270;
		                }
		                if (h > 360) {
		                	h -= 360;
		                }
			            if (Math.abs(h - lastHeading) > 4) {
			            	pin.setAngle(h);
			            	lastHeading = h;
			            }
					}
				} else {
	            	pin.setAngle((float)heading);
				}
				// A redraw is requested on every throttled event, even when the angle change was
				// skipped.
				invalidate(CompassLayer.this, null);
				lastUpdate = SystemClock.elapsedRealtime();
			}
		}
	};
	
	protected CompassLayer(NBIContext nbiContext, String name, MapContext.MapElement settings, MapState mapState) {
		super(nbiContext, name, settings, mapState);
		pin = new MapPin(this);
		// Until setLocation is called, the pin sits at the layer manager's map center.
		pin.setLatitude(getLayerManager().getCenterLatitude());
		pin.setLongitude(getLayerManager().getCenterLongitude());
	}

	@Override
	public final void destroy() {
		// The listener is unregistered before the fields are nulled. After that, a null
		// sensorListener makes setCompassActive force active to false.
		if (sensorListener != null) {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		}
		sensorManager = null;
		sensorListener = null;
		super.destroy();
	}

	@Override
	public final void drawChildren(Canvas canvas, Rectangle bounds, boolean persistent) {
		if (!isVisible()) return;
		ZoomLevelMap zoomMap = (ZoomLevelMap)getProjection();
		int[] xy = new int[2];
		if (persistent) {
			zoomMap.latLonToOverlay(pin.getLatitude(), pin.getLongitude(), xy);
		} else {
			zoomMap.toViewPoint(pin.getLatitude(), pin.getLongitude(), xy);
		}
		if (showAccuracy) {
			// Caches the accuracy radius in pixels for this latitude and zoom level; getZoomLevel2
			// then returns it.
			zoomMap.updateZoomLevel(pin.getLatitude(), accuracy);
			int haloSize = zoomMap.getZoomLevel2();
			ZoomLevelMap nextMap = zoomMap.getNextMap();
			AnimationController controller = getAnimationController();

			// While zooming, the halo is interpolated between the two levels' radii. For example,
			// current 40 px, next 10 px and animation value 0.5 give 10 + 30 * 0.5 = 25.
			if (controller != null && controller.isZooming() && nextMap != null) {
				// interpolate the halo size between the current and the next zoom level
				int nextRadius = nextMap.getZoomLevel2();
				int diff = (zoomMap.getZoomLevel2() - nextMap.getZoomLevel2());
				haloSize = nextRadius + (int)(diff * controller.getZoomAnimationValue());
			} else if (isScaleMode()) {
				haloSize = TrafficOverlay.IncidentLoader.IncidentListener.scaleValue(getScale(), haloSize);
			}

			pin.updatePosition(this);
			pin.drawHalo(this, canvas, (int)haloSize);
		}
	
		int scaleForZoom = ((MapContext)((MapLayerManager)getLayerManager()).getMapContext()).scaleForZoom(getZoomLevel());
		// A pin without useBlue is drawn here only when scaleForZoom is 10 or less or accuracy is
		// 500 m or less; otherwise it is only marked as not needing a redraw.
		if (!pin.useBlue && (scaleForZoom <= 10 || accuracy <= 500)) {
			pin.drawPin(canvas, bounds, this, false);
		} else {
			pin.setNeedsRedraw(false);
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		// The sensor runs only for pin type 5 while the layer is visible, and hiding the layer
		// unregisters it.
		registerSensor(pin.pinType == 5 && visible);
	}

	private void registerSensor(boolean enable) {
		// The SensorManager is fetched once from the host's Android context, so getHost must be
		// non-null on the first call.
		if (sensorManager == null) {
			sensorManager = (SensorManager) ((AppRuntime)getHost().getInternalObject()).getAndroidContext().getSystemService(Context.SENSOR_SERVICE);
		}
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// When enabling on a device with no orientation sensor, nothing is registered and nothing
		// is unregistered.
		if (enable && sensors.size() > 0) {
			sensorManager.registerListener(sensorListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			if ( !enable ) {
				sensorManager.unregisterListener(sensorListener);
			}
		}
	}

	/**
	 * Returns the corners {NW, SE} around the pin; meters of 0 or less leave both corners at the
	 * pin. rr is the angular radius in radians on a 6,371,302 m sphere, e.g. 6371.302 m gives
	 * 0.001 rad, about 0.0573 degrees of latitude. The longitude offset solves cos(rr) = sin²(lat)
	 * + cos²(lat)·cos(dLon), so at the equator it equals rr.
	 */
	public final Coordinates[] getBoundsAround(int meters) {
		Coordinates[] bounds = new Coordinates[2];
		bounds[0] = new Coordinates(pin.getLatitude(), pin.getLongitude());
		bounds[1] = new Coordinates(pin.getLatitude(), pin.getLongitude());
		if (meters > 0) {
			// angular distance on the earth's surface
			double rr = meters / 6.371302E06;
			double lat1 = pin.getLatitude() * Math.PI / 180.0;
			double lon1 = pin.getLongitude() * Math.PI / 180.0;
			// NW
			double lat2 = 180.0 * (lat1 + Math.acos(Math.cos(rr))) / Math.PI;
			double lon2 = 180.0 * (lon1 - Math.acos((Math.cos(rr) - (Math.sin(lat1) * Math.sin(lat1))) / (Math.cos(lat1) * Math.cos(lat1)))) / Math.PI;
			bounds[0].setLatitude(lat2);
			bounds[0].setLongitude(lon2);
			// SE
			lat2 = 180.0 * (lat1 - Math.acos(Math.cos(rr))) / Math.PI;
			lon2 = 180.0 * (lon1 + Math.acos((Math.cos(rr) - (Math.sin(lat1) * Math.sin(lat1))) / (Math.cos(lat1) * Math.cos(lat1)))) / Math.PI;
			bounds[1].setLatitude(lat2);
			bounds[1].setLongitude(lon2);
		}
		return bounds;
	}

	public final void setCompassActive(boolean active) {
		// Once destroy has nulled the listener, the compass cannot be reactivated.
		if (sensorListener == null) active = false;
		pin.setActive(active);
		// Even when active, the sensor is registered only while the layer is visible.
		registerSensor(active && isVisible());
	}

	public final void setHeading(double heading) {
		this.heading = heading;
	}

	/**
	 * The pin is moved, and its place info invalidated, only if the coordinates changed. Accuracy
	 * is always updated, and the method always returns 0.
	 */
	public final int setLocation(Coordinates coordinate, int accuracy) {
		if (coordinate.getLatitude() != pin.getLatitude() || coordinate.getLongitude() != pin.getLongitude()) {
			this.pin.setLatitude(coordinate.getLatitude());
			this.pin.setLongitude(coordinate.getLongitude());
			this.pin.getPinModel().setValidPlaceInfo(false);
			this.pin.refreshPin(false, false);
		}
		this.accuracy = accuracy;
		return 0;
	}

	public final Coordinates getLocation() {
		return new Coordinates(pin.getLatitude(), pin.getLongitude());
	}

	@Override
	public final boolean onTouch(TouchEventItem e) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		// The touch-down is claimed if it lands on the pin or hits a pin with useBlue.
		if (pin.containsPoint(x, y) || hitTest(x, y)) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isLayerVisible() {
		return isVisible();
	}

	@Override
	public final void draw(Canvas canvas, Rectangle bounds, boolean persistent) {
		// Counterpart of drawChildren: only useBlue pins are drawn in this pass.
		if (isVisible() && pin.useBlue) {
			pin.drawPin(canvas, bounds, this, false);
		}
	}

	@Override
	public final boolean selectPinAt(int index, boolean center) {
		if (pin.isValid()) {
			// Only a valid pin without useBlue and with a matching index can be selected; focus on
			// other pins is cleared first.
			if (!pin.useBlue && pin.index == index) {
				((MapLayerManager)getLayerManager()).clearPinFocus();
				pin.refreshPin(true, true);
				return true;
			}
		}
		return false;
	}

	@Override
	public final Pin getPin(int index) {
		if (pin.index == index) {
			return pin.getPinModel();
		}
		return null;
	}

	@Override
	protected final void clearState() {
		if (pin.useBlue) {
			pin.refreshPin(false, true);
		}
	}

	@Override
	protected final Pin getSelectedPin() {
		if (pin.useBlue) {
			return pin.getPinModel();
		}
		return null;
	}

	@Override
	protected final int getSelectedIndex() {
		if (pin.useBlue) {
			return pin.index;
		}
		return -1;
	}

	@Override
	public final int findPin(int x, int y) {
		if (pin.containsPoint(x, y)) {
			// The index is returned only when the map listener does not consume the touch, that
			// is, when onPinTouched returns false.
			if (!getMapListener().onPinTouched(pin.index, false)) {
				return pin.index;
			}
		}
		return -1;
	}

	@Override
	protected final boolean hitTest(int x, int y) {
		return (pin.useBlue && pin.isTouched(x, y));
	}

	@Override
	public final void onTap(int x, int y) {
		// A tap on a pin with useBlue is reported with true as the second argument, while findPin
		// passes false.
		if (hitTest(x, y)) {
			getMapListener().onPinTouched(pin.index, true);
		}
	}
}
