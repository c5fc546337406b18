/*
 * Shows traffic incidents as pins by splitting the visible area into grid cells of fixed angular
 * size and loading each cell separately. update converts the viewport corners to coordinates for
 * TrafficTileManager, which keeps one IncidentLoader per cell in view and cancels loaders for
 * cells that leave it. Loading runs as a chain: loadTiles starts at most one request, and each
 * result runs the refresh task, which redraws every pin through showIncidents and calls loadTiles
 * again. destroy marks the overlay inactive so later results are dropped.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.jalnetec.nb.NBException;
import com.alvatec.common.NBIContext;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class TrafficOverlay extends PinLayer {

	private final TrafficTileManager tileManager;

	TrafficOverlay(final NBIContext nbiContext, final String layoutId, final MapContext.MapElement mapElement, final MapState mm) {
		super(nbiContext, layoutId, mapElement, mm);
		trafficMode = true;
		// The Runnable reads tileManager only when it runs, and by then the constructor has
		// assigned the field.
		tileManager = new TrafficTileManager(nbiContext, this, new Runnable() {
			public void run() {
				showIncidents(TrafficOverlay.this, tileManager.getIncidents());
			}
		});
	}

	@Override
	public final void destroy() {
		// active is cleared before the loaders are cancelled, so onRouteResult ignores any result
		// delivered during or after cancellation.
		active  = false;
		tileManager.cancel();
		super.destroy();
	}

	private boolean active = true;

	final boolean isActive() {
		return active;
	}

	@Override
	protected final boolean isEnabled() {
		return isLayerOn();
	}

	private boolean isDrawable() {
		return isVisible() && isLayerOn();
	}

	@Override
	protected final void update(final boolean force) {
		if (isDrawable()) {
			final double[] point = new double[2];
			final MapProjection p = getProjection();
			final MapViewport view = getViewport();
			// The corners are pixel (0,0) and pixel (width-1, height-1). Their geographic order
			// does not matter because updateBounds takes the minimum and maximum of each axis.
			p.overlayToLatLon(0, 0, point);
			final GpsPoint cornerSW = new GpsPoint(point[0], point[1]);
			p.overlayToLatLon(
				view.getBounds().getWidth() - 1, view.getBounds().getHeight() - 1, point);
			final GpsPoint cornerNE = new GpsPoint(point[0], point[1]);
			
			tileManager.updateBounds(cornerSW, cornerNE);
			tileManager.loadTiles();
		}
	}

	@Override
	public final void draw(final Canvas canvas, final Rectangle r, final boolean animating) {
			if (!isLayerOn()) {
				return;
			}
			super.draw(canvas, r, animating);
	}
	
	@Override
	public final void drawChildren(final Canvas canvas, final Rectangle r, final boolean animating) {
		if (!isVisible()) {
			return;
		}
        if (!isLayerOn()) {
        	return;
        }		
		if (getAnimator().isAnimating()) {
			return;
		}
		super.drawChildren(canvas, r, animating);
	}
	
	
	@Override
	public final boolean isLayerVisible() {
		return super.isLayerVisible() && isLayerOn();
	}

	@Override
	public final boolean isDisplayed() {
		return isDrawable();
	}
	
	static void showIncidents(final TrafficOverlay overlayImpl, final Collection results) {
		// The selected pin is saved before all pins are removed, so its selection can pass to the
		// matching new pin.
		Pin realPin = overlayImpl.getSelectedPin();
		overlayImpl.removeAllPins();
		for (final Iterator i = results.iterator(); i.hasNext();) {
			final PoiResult dest = (PoiResult) i.next();
			final Incident incident = dest.getIncident();
			
			int plt = 0;
			
			// Severity chooses the pin type: 0 gives 11, 1 gives 10, -1 skips the incident
			// entirely, and any other value gives 9.
			switch (incident.getSeverity())
			{
				default: plt = 9; break;
				case 0: plt = 11; break;
				case 1: plt = 10; break;
				case -1: continue;
			}
			
			incident.setName(incident.getRoad());
			final PlacePin pin = new PlacePin(plt, incident);
			String desc;
			
			
			// Types 1 to 9 each have their own string key, and every other type falls to the
			// miscellaneous text.
			switch (incident.getType()) {
			case 1:
				desc = overlayImpl.getStrings().getString("traffic_accident");
				break;
			case 2:
				desc = overlayImpl.getStrings().getString("traffic_congestion");
				break;
			case 3:
				desc = overlayImpl.getStrings().getString("traffic_disabled_vehicle");
				break;
			case 8:
				desc = overlayImpl.getStrings().getString("traffic_mass_transit");
				break;
			default:
				desc = overlayImpl.getStrings().getString("traffic_miscellaneous_event");
				break;
			case 9:
				desc = overlayImpl.getStrings().getString("traffic_other_news");
				break;
			case 7:
				desc = overlayImpl.getStrings().getString("traffic_planned_event");
				break;
			case 4:
				desc = overlayImpl.getStrings().getString("traffic_road_hazard");
				break;
			case 6:
				desc = overlayImpl.getStrings().getString("traffic_scheduled_construction");
				break;
			case 5:
				desc = overlayImpl.getStrings().getString("traffic_unscheduled_construction");
				break;
			}
			pin.setSubTitle(desc);
			boolean selected = false;
			if (realPin != null && pin != null) {
				Location2 locA = realPin.getPlace().getLocation();
				Location2 locB = pin.getPlace().getLocation();
				// A new pin is selected only when it sits at exactly the same coordinates and has
				// an equal description.
				if (locA.getLatitude() == locB.getLatitude() && locA.getLongitude() == locB.getLongitude()) {
					// Same place: select the new pin if it shows the previously selected incident
					Incident a = (Incident) realPin.getPlace().getInternalObject();
					Incident b = (Incident) pin.getPlace().getInternalObject();
					selected = a.getDescription().equals(b.getDescription());
				}
			}
			if (selected) {
				// Clearing realPin means at most one new pin inherits the selection, even when
				// several incidents match.
				realPin = null;
			}
			overlayImpl.addPin(pin, selected, false, true);
		}
		overlayImpl.invalidate(overlayImpl, null);	}


	/**
	 * Loads the traffic incidents of one grid cell
	 */
	static final class IncidentLoader {
		private final AbstractStateListener requestManager;
		private final TrafficIncidentRequest request;
		/**
		 * Zero makes the first load always send a request. The value is set only when a result
		 * arrives, not when a request is sent.
		 */
		private long lastLoadTime = 0;
		private final Runnable onLoaded;
		private final List<PoiResult> incidents = new ArrayList<PoiResult>();
		private TrafficOverlay owner;

		public IncidentLoader(final NBIContext ctx, TrafficOverlay owner, final GpsPoint a, final GpsPoint b, final Runnable onLoaded) {
			ctx.getInternalObject();
			final IncidentListener listener = new IncidentListener(this);
			com.jalnetec.nb.NavEngine sdkContext = AppRuntime.getEngine();
			RouteListener3 sender = listener;
			// A loader needs a valid engine; otherwise construction throws
			// IllegalArgumentException, and updateBounds stops with that exception.
			if (sdkContext != null && sdkContext.isValid()) {
				if (sender == null) {
					throw new IllegalArgumentException("listener cannot be null");
				}
				requestManager = new LocalSearchRequest(sender);
				this.owner = owner;
				// The request is centred on the cell midpoint and bounded by the two corners. For
				// example, corners (40.0, -74.0) and (42.0, -72.0) give a centre of (41.0, -73.0).
				GpsPoint center = new GpsPoint(
						(a.getLatitude() + b.getLatitude()) / 2,
						(a.getLongitude() + b.getLongitude()) / 2);
				request = new TrafficIncidentRequest(center);
				request.setSubset("d");
				request.setAttributes(75);
				request.setEndpoints(a, b);
				this.onLoaded = onLoaded;
				return;
			}
			throw new IllegalArgumentException("Invalid Context");
		}

		/**
		 * Returns true only when this cell needs no request. False means a request is running or
		 * was just sent, and it tells loadTiles to stop.
		 */
		public final boolean load() {
			if (requestManager.isRequestInProgress()) {
				return false;
			}

			// Only load if the data is older than 5 minutes
			long now = System.currentTimeMillis();
			// A result that arrived at most 300000 ms ago is reused, so an age of exactly five
			// minutes still counts as fresh.
			if (now - lastLoadTime <= 300000) {
				return true;
			}
			request.setSearchStyle((byte) 1, null);
			requestManager.process(request);
			return false;
		}

		public final void cancel() {
			requestManager.cancelRequest();
		}

		/**
		 * Returns the live list, which onRouteResult clears and refills in place.
		 */
		public final List<PoiResult> getIncidents() {
			return incidents;
		}

		static class IncidentListener implements RouteListener3 {
			private IncidentLoader loader;

			IncidentListener(IncidentLoader loader) {
				this.loader = loader;
			}

			@Override
			public final void onRequestStart(com.jalnetec.nb.NBRequest request) {
			}

			@Override
			public final void onRequestComplete(com.jalnetec.nb.NBRequest request) {
			}

			@Override
			public final void onRequestError(NBException e, com.jalnetec.nb.NBRequest request) {
			}

			@Override
			public final void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
			}

			@Override
			public final void onRequestProgress(int status, com.jalnetec.nb.NBRequest request) {
			}

			@Override
			public final void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
			}

			public final void onRouteResult(PoiSearchResults places, AbstractStateListener request) {
				try {
					if (!loader.owner.isActive()) {
						return;
					}
					loader.lastLoadTime = System.currentTimeMillis();
					// Each result replaces the cell's incidents, so counts never accumulate across
					// loads.
					loader.incidents.clear();
					for (int i = 0, n = places.getResultCount(); i < n; ++i) {
						loader.incidents.add(places.getPoiResult(i));
					}
					// onLoaded is the refresh task, which redraws and starts the next cell's load.
					// An exception here is swallowed, and the chain then stalls until loadTiles is
					// called again.
					loader.onLoaded.run();
				} catch (Exception e) {
					return;
				}
			}

			// Scales a point about the zoom pivot
			public static void scalePoints(ScaleGestureHandler state, int[] point) {
				float scale = state.scale;
				float x = state.focus.x;
				float y = state.focus.y;
				// Moves the point away from the focus by the scale factor, e.g. focus x 100, scale
				// 2.0 and x 150 give 100 + 50 * 2 = 200. The cast truncates toward zero.
				point[0] = (int) (x + (point[0] - x) * scale);
				point[1] = (int) (y + (point[1] - y) * scale);
			}

			public static int scaleValue(ScaleGestureHandler state, int length) {
				return (int) (length * state.scale);
			}
		}
	}

	static private final class TrafficTileManager {	
		private static double TILE_SIZE = 100.0;
		/**
		 * 100 miles at 1609.344 meters each is 160934.4 meters. The diagonal below equals that
		 * times the square root of two, about 227595.6 meters.
		 */
		private static double TILE_SIZE_METERS = TILE_SIZE * 1609.344;
		private static double TILE_DIAGONAL_METERS = (TILE_SIZE_METERS * 2) / Math.sqrt(2);

		private final NBIContext context;
		private final Runnable refreshTask = new RefreshTask();
		private TrafficOverlay owner;
		private final double cellSize;
		private final Runnable onChange;
		private final Hashtable<GridCell, IncidentLoader> cells = new Hashtable<GridCell, IncidentLoader>();
		/**
		 * With maxX below minX the stored range starts empty, so the first updateBounds always
		 * builds cells.
		 */
		private int minX = 0;
		private int maxX = -1;
		private int minY = 0;
		private int maxY = -1;

		private static final class GridCell {
			private int column;
			private int row;

			public GridCell(int x, int y) {
				column = x;
				row = y;
			}

			/**
			 * Value-based hashCode and equals let a freshly built GridCell find the loader stored
			 * under an equal key in the Hashtable.
			 */
			@Override
			public final int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + column;
				result = prime * result + row;
				return result;
			}

			@Override
			public final boolean equals(final Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				final GridCell other = (GridCell) obj;
				if (column != other.column) {
					return false;
				}
				if (row != other.row) {
					return false;
				}
				return true;
			}
		}

		private final class RefreshTask implements Runnable {
			private TrafficTileManager grid;

			private RefreshTask() {
				grid = TrafficTileManager.this;
			}

			public final void run() {
				if (grid.onChange != null) {
					grid.onChange.run();
				}
				grid.loadTiles();
			}
		}

		public TrafficTileManager(final NBIContext context, TrafficOverlay owner, Runnable onChange) {
			this.context = context;
			this.owner = owner;
			this.onChange = onChange;
			// At 111111.11 meters per degree the diagonal spans about 2.048 degrees, so 180 /
			// 2.048 ≈ 87.9 rounds up to 88 slices and each cell is 180 / 88 ≈ 2.045 degrees.
			// Rounding up keeps a cell no larger than the diagonal and divides 180 evenly.
			final int slices = (int) Math.ceil(180 / (TILE_DIAGONAL_METERS  / 111111.11111111111));
			cellSize = 180.0 / slices;
		}
		
		public final void updateBounds(final GpsPoint corner, final GpsPoint oppositeCorner) {
			
			final int x1 = toColumn(corner);
			final int y1 = toRow(corner);
			final int x2 = toColumn(oppositeCorner);
			final int y2 = toRow(oppositeCorner);
			final int _minX = Math.min(x1, x2);
			final int _maxX = Math.max(x1, x2);
			final int _minY = Math.min(y1, y2);
			final int _maxY = Math.max(y1, y2);
			
			// Cells are rebuilt only when the view reaches past the stored range on some side, and
			// a view that stays inside keeps the existing loaders. On a rebuild the range is
			// replaced by the new one, not widened.
			if (_minX < minX || _maxX > maxX || _minY < minY || _maxY > maxY) {
				minX = _minX;
				maxX = _maxX;
				minY = _minY;
				maxY = _maxY;
			} else {
				return;
			}

			final List<GridCell> newKeys = new ArrayList<GridCell>();

			// Check for cells that need to be added
			double cellStartX = -180 + minX * cellSize;
			for (int column = minX; column <= maxX; column++) {
				double cellEndX = cellStartX + cellSize;
				double cellStartY = -90 + minY * cellSize;
				for (int row = minY; row <= maxY; row++) {
					double cellEndY = cellStartY + cellSize;

					GridCell key = new GridCell(column, row);
					newKeys.add(key);

					if (!cells.containsKey(key)) {
						GpsPoint a = new GpsPoint(cellStartY, cellStartX);
						GpsPoint b = new GpsPoint(cellEndY, cellEndX);
						final IncidentLoader cell = new IncidentLoader(context, owner, a, b, refreshTask);
						cells.put(key, cell);
					}
					cellStartY = cellEndY;
				}
				cellStartX = cellEndX;

			}

			// Check for cells that need to be removed
			HashSet<GridCell> removeKeys = new HashSet<GridCell>(cells.keySet());
			removeKeys.removeAll(newKeys);
			for (GridCell key : removeKeys) {
				IncidentLoader cell = cells.remove(key);
				cell.cancel();
			}
		}

		private int toColumn(GpsPoint pos) {
			// For example, longitude -73.98 gives floor(106.02 / 2.045) = 51 here, and latitude
			// 40.75 gives floor(130.75 / 2.045) = 63 in toRow.
			return (int) Math.floor((180 + pos.getLongitude()) / cellSize);
		}

		private int toRow(GpsPoint pos) {
			return (int) Math.floor((90 + pos.getLatitude()) / cellSize);
		}

		public final void loadTiles() {
			// Hashtable enumeration order is unspecified, so cells load in no fixed order. The
			// loop stops at the first loader that returns false.
			for (final Enumeration g = cells.elements(); g.hasMoreElements();) {
				final IncidentLoader cell = (IncidentLoader) g.nextElement();
				if (!cell.load()) {
					return;
				}
			}
		}

		public final void cancel() {
			for (IncidentLoader cell : cells.values()) {
				cell.cancel();
			}
		}

		public final List<PoiResult> getIncidents() {
			// Builds a new list on each call by joining every cell's incidents.
			final List<PoiResult> incidents = new ArrayList<PoiResult>();
			for (IncidentLoader cell : cells.values()) {
				incidents.addAll(cell.getIncidents());
			}
			return incidents;
		}
	}
}
