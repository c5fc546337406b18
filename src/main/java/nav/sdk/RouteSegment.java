/*
 * Builds one route segment from a model DataNode and its route. The constructor reads id, version,
 * dataset, type and the start and end maneuver indices and offsets. It collects each
 * content-path's packed spline bytes and parses any projection parameters. computeRange then uses
 * the route's legs to derive where the segment starts, its length across the maneuvers it covers,
 * and the coordinate of its end point. When QA logging is on, the segment and projection values
 * are written through ConfigWriter.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteSegment {
	private String segmentId;
	private String version;
	private String dataSetId;
	private String type;
	private byte modelType;
	private int startManeuverIndex;
	private int endManeuverIndex;
	private double startOffset;
	private double endOffset;
	private double rangeStart;
	private int length;
	private byte[][] routeSplinePackedList;
	private LocationInfo projectionParameters = null;
	private GeoPoint2 endPoint;

	public RouteSegment(DataNode modelElement, RouteResult asdRoute) {
		segmentId = ParamUtil.getString(modelElement, "id");
		version = ParamUtil.getString(modelElement, "version");
		dataSetId = ParamUtil.getString(modelElement, "dataset-id");
		type = ParamUtil.getString(modelElement, "type");
		// modelType is 1 for city-model, 0 for junction-model, and -1 for any other or missing
		// type, compared ignoring case.
		if ("city-model".equalsIgnoreCase(type)) {
			modelType = 1;
		} else if ("junction-model".equalsIgnoreCase(type)) {
			modelType = 0;
		} else {
			modelType = -1;
		}

		startManeuverIndex = (int) MapProjection.parseLongAttribute(modelElement, "start-maneuver-index");
		startOffset = NameValuePair.getDoubleProperty(modelElement, "start-maneuver-offset");
		endManeuverIndex = (int) MapProjection.parseLongAttribute(modelElement, "end-maneuver-index");
		endOffset = NameValuePair.getDoubleProperty(modelElement, "end-maneuver-offset");
		String projectionTitle = ParamUtil.getStringOrEmpty(modelElement, "projection");
		Vector contentPaths = new Vector();
		Enumeration datachildren = modelElement.getChildren();
		// This local holds what the children yield; the field of the same name is still null at
		// this point in construction.
		LocationInfo projectionParameters = null;
		while (datachildren.hasMoreElements()) {
			DataNode datachild = (DataNode) datachildren.nextElement();
			// Children are matched by name ignoring case, and others are ignored. If several
			// projection-parameters children exist, the last one is kept.
			if (datachild.getName().equalsIgnoreCase("content-path")) {
				// Each route-spline-packed attribute is kept in document order and cast to byte[]
				// when copied below.
				contentPaths.addElement(datachild.getAttribute("route-spline-packed"));
			} else if (datachild.getName().equalsIgnoreCase("projection-parameters")) {
				projectionParameters = new ProjectionParams(projectionTitle, datachild);
			}
		}
		int cpc = contentPaths.size();
		// Copies into a fixed array with one entry per content-path child; with none, the array
		// has length zero.
		routeSplinePackedList = new byte[cpc][];
		for (int cp = 0; cp < cpc; cp++) {
			routeSplinePackedList[cp] = (byte[]) contentPaths.elementAt(cp);
		}
		contentPaths.removeAllElements();
		// Must follow the parsing above, because it reads both maneuver indices and both offsets.
		computeRange(asdRoute);
		if (projectionParameters != null && !projectionParameters.equals(this.projectionParameters)) {
			// Set up the projection named by the projection title.
			if ("mercator".equalsIgnoreCase(projectionParameters.getTitle())) {
				// nothing to set up for mercator
			} else if ("transverse-mercator".equalsIgnoreCase(projectionParameters.getTitle())) {
				UtmProjection.create(projectionParameters.getHeading(), projectionParameters.getAccuracy(),
						projectionParameters.getSpeed(), projectionParameters.getLatitude(),
						projectionParameters.getLongitude());
			} else if ("universal-transverse-mercator".equalsIgnoreCase(projectionParameters
					.getTitle())) {
				UtmProjection.fromLatLon(projectionParameters.getLatitude(), projectionParameters.getLongitude());
			}

			// The field is set only when a projection-parameters child was present; otherwise it
			// stays null and toString leaves it out.
			this.projectionParameters = projectionParameters;
		}
		
		if(FeatureFlags.qaLogging){
			// Projection codes are 1 to 4 for mercator, transverse, universal transverse and web
			// mercator. Ellipsoid codes are 1 for WGS84 and 2 for D_North_American_1983. 0 means
			// unrecognised or absent.
			byte projectionId=0;
			byte ellipsoidId=0;
			if(projectionParameters!=null){
				String projection = projectionParameters.getTitle();
				if("mercator".equalsIgnoreCase(projection)){
					projectionId=1;
				}else if("transverse-mercator".equalsIgnoreCase(projection)){
					projectionId=2;
				}else if ("universal-transverse-mercator".equalsIgnoreCase(projection)){
					projectionId=3;
				}else if("web-mercator".equalsIgnoreCase(projection)){
					projectionId=4;
				}				
				String ellipsoid = projectionParameters.getDescription();
				if("WGS84".equalsIgnoreCase(ellipsoid)){
					ellipsoidId=1;
				}else if("D_North_American_1983".equalsIgnoreCase(ellipsoid)){
					ellipsoidId=2;
				}
			}
			// The segment kind goes out as 3 for city models and 1 otherwise. Absent projection
			// parameters are sent as 0.0, except latitude and longitude, which are sent as -999.0.
			ConfigWriter.write(segmentId, modelType==1 ? (byte) 3 : (byte) 1, version, dataSetId, startManeuverIndex, startOffset, endManeuverIndex, endOffset, projectionId, ellipsoidId, projectionParameters ==null ? 0.0 : projectionParameters .getAccuracy(), projectionParameters ==null ? 0.0 : projectionParameters .getSpeed(), projectionParameters ==null ? -999.0 : projectionParameters .getLatitude(), projectionParameters ==null ? -999.0 : projectionParameters .getLongitude(), projectionParameters ==null ? 0.0 : projectionParameters .getHeading(), projectionParameters ==null ? 0.0 : projectionParameters .getAltitude());			
		}
	}

	/**
	 * rangeStart is the start leg's delay plus startOffset. length adds up the covered legs: the
	 * start leg gives its distance minus startOffset, middle legs give their full distance, and
	 * the end leg gives endOffset. A single leg gives endOffset minus startOffset. Example: legs
	 * of 100, 50 and 80, starting at leg 0 offset 30 and ending at leg 2 offset 20, give 70 + 50 +
	 * 20 = 140.
	 */
	private void computeRange(RouteResult route) {

		rangeStart = route.getLeg(startManeuverIndex).getDelay() + startOffset;
		for (int mm = startManeuverIndex; mm <= endManeuverIndex; mm++) {
			if (mm == startManeuverIndex || mm == endManeuverIndex) {
				if (mm == startManeuverIndex && mm == endManeuverIndex) {
					length += endOffset - startOffset;
				} else if (mm == startManeuverIndex) {
					// Assigns rather than adds, truncating to int; the later legs add to this
					// value.
					length = (int) (route.getLeg(startManeuverIndex).getDistance() - startOffset);
				} else {
					length += (int) endOffset;
				}
				// The end point is found by walking the end leg's path pieces until the running
				// distance reaches endOffset, then interpolating within that piece.
				if (mm == endManeuverIndex) {
					// Calculate coordinates for end maneuver point
					double[] lat = {0};
					double[] lon = {0};
					double dist[] = {0};
					double dur[] = {0};
					RouteStep leg = route.getLeg(mm);
					DeltaTrack path = leg.getElement();
					double currentDist = 0;
					for (int p = 0, pl = path.getCount(); p < pl; p++) {
						path.getPoint(p, lat, lon, dist, dur);
						// Example: pieces of 40 and 60 with endOffset 70. The first piece gives 0
						// + 40 < 70, so currentDist becomes 40. The second gives 40 + 60 >= 70, so
						// the point lies 30 of 60 along that piece.
						if (currentDist + dist[0] >= endOffset) {
							// The end point is in this path piece
							double[] endLat = {0};
							double[] endLon = {0};
							// The last piece ends at the leg's maneuver point; every other piece
							// ends at the next path point.
							double pieceEndLat = p == (pl - 1) ? leg.getManeuver().latitude : path.getLatitude(p + 1);
							double pieceEndLon = p == (pl - 1) ? leg.getManeuver().longitude : path.getLongitude(p + 1);
							proportion(lat[0], lon[0], pieceEndLat, pieceEndLon, dist[0], endOffset - currentDist,
									endLat, endLon);
							endPoint = new GeoPoint2(endLat[0], endLon[0]);
							break;
						} else {
							currentDist += dist[0];
						}
					}
					// Reached when the piece distances sum to less than endOffset; the maneuver
					// point itself then becomes the end point.
					if (endPoint == null) {
						DebugLog.logInfo("EC End Maneuver offset is longer than End Maneuver length");
						endPoint = new GeoPoint2(leg.getManeuver());
					}
				}
			} else {
				// Got the length of the maneuvers within StartMeneuver and
				// endManeuver
				RouteStep leg = route.getLeg(mm);
				length += leg.getDistance();
			}
		}
	}

	/**
	 * Interpolates linearly in latitude and longitude rather than along a great circle, writing
	 * the results into the single-element output arrays. A fullDist of 0 makes part non-finite
	 * under double arithmetic, and the outputs follow.
	 */
	private void proportion(double lat, double lon, double endLat, double endLon, double fullDist,
			double neededPartialDist, double[] outLat, double[] outLon) {
		// Linear interpolation between the two points
		double part = neededPartialDist * 1.0 / fullDist;
		// Example: part = 30 / 60 = 0.5 places the point midway between the piece's two ends.
		outLat[0] = lat + (endLat - lat) * part;
		outLon[0] = lon + (endLon - lon) * part;
	}

	public String getDataSetId() {
		return dataSetId;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("id=" + segmentId);
		str.append(" type=" + type);
		str.append(" dataSetID=" + dataSetId);

		str.append(" Start:" + startManeuverIndex + "," + startOffset);
		str.append(" End:" + endManeuverIndex + "," + endOffset);
		// rangeEnd is the truncated rangeStart plus length; for example, 12.7 and 140 give 152.
		int rangeEnd = (int) rangeStart + length;
		str.append(" Range: (" + (int) rangeStart + "," + rangeEnd + ")");
		str.append(" Length:" + length);
		// Reads endPoint directly, so this relies on computeRange having set it.
		str.append(" End Point:" + endPoint.latitude + "; " + endPoint.longitude);
		if (projectionParameters != null) {
			str.append(" Projection Parameters: ").append(projectionParameters);
		}
		return str.toString();
	}
}
