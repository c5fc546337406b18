package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one parsed navigation reply: maneuvers in document order, origin, destination, error code,
 * extents and route ID. The files table is static, so all instances share it.
 */
public final class Route implements RouteResult {

	private NavContext controller;

	public Route(NavContext controller, MediaResources textSource) {
		this.controller = controller;
		this.textSource = textSource;
	}

	public Route(NavContext controller, ValueProvider[] providers) {
		this.controller = controller;
		this.textSource = new MediaResources(providers);
	}

	/**
	 * initialize route for main nav requests
	 * 
	 * @param rootNode
	 * @param controller
	 * @param transactionContext
	 */
	public final void parseNavReply(DataNode rootNode, NavContext controller,
			RouteState2 transactionContext) {
		// Stays 3000 unless a route-error child changes it. If several such children appear, the
		// last one wins.
		short code = 3000;

		Enumeration ents = rootNode.getChildren();
		String nodeName;
		DataNode thisNode;
		// Running distance before each maneuver. Each Maneuver gets the sum of the preceding legs'
		// distances and its 0-based index, so legs must be added in document order.
		double length = 0.0;
		int legnum = 0;

		// Both default to the request's places; the origin-location and destination-location
		// children below may replace them.
		origin = transactionContext.getOrigin();
		destination = transactionContext.getDestination();

		while (ents.hasMoreElements()) {
			thisNode = (DataNode) ents.nextElement();
			nodeName = thisNode.getName();

			if (nodeName.equalsIgnoreCase("nav-maneuver")) {
				Maneuver leg = new Maneuver(thisNode, length, legnum);
				length += leg.getDistance();
				legnum++;
				maneuvers.addElement(leg);
			} else if (nodeName.equalsIgnoreCase("file")) {
				String fName = ParamUtil.getString(thisNode, "name");
				byte[] fContents = thisNode.getAttribute("data");

				// Because files is static, entries from earlier replies remain, and a repeated
				// name replaces the earlier data.
				files.put(fName, fContents);
			} else if (nodeName.equalsIgnoreCase("origin-location")) {
				// check if the origin passed in by the client is usable
				Place2 originFromClient = transactionContext.getOrigin();
				// Remains false when the client sent no origin, so the origin from the reply is
				// used.
				boolean clientOriginValid = false;
				if (originFromClient != null) {
					// check the coords and that a field of the origin is set
					Location2 clientLocation = originFromClient.getLocation();
					// A coordinate of -999.0 marks the location as unusable. At least one text
					// field must also be non-empty.
					boolean clientOriginHasFieldValues = clientLocation.getLatitude() != -999.0
							&& clientLocation.getLongitude() != -999.0
							&& ((clientLocation.getAreaName() != null && clientLocation.getAreaName()
									.length() > 0)
									|| (clientLocation.getStreet() != null && clientLocation
											.getStreet().length() > 0)
									|| (clientLocation.getCity() != null && clientLocation
											.getCity().length() > 0)
									|| (clientLocation.getCounty() != null && clientLocation
											.getCounty().length() > 0)
									|| (clientLocation.getState() != null && clientLocation
											.getState().length() > 0)
									|| (clientLocation.getPostalCode() != null && clientLocation
											.getPostalCode().length() > 0)
									|| (clientLocation.getCountry() != null && clientLocation
											.getCountry().length() > 0)
									|| (clientLocation.getAirport() != null && clientLocation
											.getAirport().length() > 0)
									|| (clientLocation.getAddress() != null && clientLocation
											.getAddress().length() > 0));

					if (clientOriginHasFieldValues) {
						// make sure the fields needed for the location's type
						// are filled in
						Location2 typedLocation = originFromClient.getLocation();
						// Type 1 needs address and street, or a postal code, or city, country and
						// state. Type 3 needs an airport and type 2 needs a cross street. Any
						// other type leaves the client origin invalid.
						if (typedLocation.getType() == 1) {
							clientOriginValid = (!typedLocation.getAddress().equals("") && !typedLocation
									.getStreet().equals(""))
									|| !typedLocation.getPostalCode().equals("")
									|| (!typedLocation.getCity().equals("")
											&& !typedLocation.getCountry().equals("") && !typedLocation
											.getState().equals(""));
						} else if (typedLocation.getType() == 3) {
							clientOriginValid = !typedLocation.getAirport().equals("");
						} else if (typedLocation.getType() == 2) {
							clientOriginValid = !typedLocation.getCrossStreet().equals("");
						}
					}
				}

				// keep the client's origin if it is valid, otherwise use the
				// one returned by the server
				if (!clientOriginValid) {
					LocationConverter tempLc = new LocationConverter(thisNode);

					// convert the location values to a Place and set them as
					// the new origin
					Place2 place = new Place2(tempLc.name, tempLc
							.toLocation());
					origin = place;
				}
			} else if (nodeName.equalsIgnoreCase("destination-location")) {
				// construct a Place object from the LC parsing
				LocationConverter tempLC = new LocationConverter(thisNode);

				DebugLog.logTrace("Updating destination"
						+ " with the one from nav reply");
				
				// create a new instance of Place with the original
				// place object passed in originally and reset the coords
				// using the new location info
				Place2 tempPlace = transactionContext.getDestination();
				// Only newPlace is updated, so the request's own destination object is not changed
				// here. Its other fields carry over and only the location comes from the reply.
				Place2 newPlace = new Place2();
				newPlace.copyFrom(tempPlace);
				newPlace.updateLocation(tempLC.toLocation());
				DebugLog.logTrace("Updated destination: " + newPlace);
				destination = newPlace;
			} else if (nodeName.equalsIgnoreCase("route-error")) {
				// Unknown error types map back to 3000, which becomes 3005 at the end if no
				// maneuvers arrived.
				String errType = ParamUtil.getString(thisNode, "type");
				if ("bad-origin".equals(errType)) {
					code = NBException.NE_ROUTE_BADORG;
				} else if ("bad-destination".equals(errType)) {
					code = NBException.NE_ROUTE_BADDEST;
				} else if ("no-route".equals(errType)) {
					code = NBException.NE_ROUTE_CANNOTROUTE;
				} else if ("no-detour".equals(errType)) {
					code = NBException.NE_ROUTE_NODETOUR;
				} else if ("empty-route".equals(errType)) {
					code = NBException.NE_ROUTE_EMPTYROUTE;
				} else if ("ped-route-too-long".equals(errType)) {
					code = NBException.NE_ROUTE_PED_TOOLONG;
				} else {
					code = 3000;
				}
			} else if (nodeName.equalsIgnoreCase("route-map")) {
				// create a list of Point3Ds with all the tiles from the
				// route-map and add each one to be cached
				TileList tileList = new TileList(
						AnimationController.getOnlyChild(rootNode, "route-map"),
						0, 200);
				int tileListSize = tileList.tiles.size();
				// The listener of the controller argument, not the field, must be a TileCache2, or
				// this cast throws ClassCastException.
				TileCache2 tiles = (TileCache2) controller.getListener();

				for (int i = 0; i < tileListSize; i++) {
					tiles.addTile((Point3D) tileList.tiles.elementAt(i));
				}

			} else if (nodeName.equalsIgnoreCase("ferry-on-route")) {
				byte[] temp = thisNode.getAttribute("num-ferries");
				// Only a one-byte attribute is read. Any other length leaves numFerries unchanged,
				// which is 0 on a new Route.
				if (temp.length == 1) {
					this.numFerries = temp[0];
				}
			} else if (nodeName.equalsIgnoreCase("route-extents")) {

				DataNode box = AnimationController.getOnlyChild(thisNode, "box");
				// This local array shadows the maneuvers field. It holds only the box's first and
				// second children as the two extent corners.
				Address[] maneuvers = new Address[2];

				DataNode start = box.getChild(0);
				DataNode end = box.getChild(1);

				maneuvers[0] = new GpsPoint(NameValuePair.getDoubleProperty(
						start, "lat"), NameValuePair.getDoubleProperty(start,
						"lon"));
				maneuvers[1] = new GpsPoint(NameValuePair.getDoubleProperty(
						end, "lat"), NameValuePair.getDoubleProperty(end,
						"lon"));

				this.routeExtents = maneuvers;
			} else if (nodeName.equalsIgnoreCase("extended-content")) {
				parseExtendedContent(thisNode);
			} else if (nodeName.equalsIgnoreCase("speed-limits-data")) {
				parseSpeedLimits(thisNode);
			}
		}

		// A reply with no error and no maneuvers is reported as an empty route (3005).
		if (code == 3000 && maneuvers.size() == 0) {
			code = NBException.NE_ROUTE_EMPTYROUTE;
		}
		this.routeError = code;
		this.routeId = BinaryHelper.getBytesOrEmpty(rootNode, "route-id");
	}

	/**
	 * Get a leg of the route.
	 * 
	 * @param index
	 *            , the index of the leg to retrieve.
	 * @return Leg object or NULL if the index is invalid.
	 */
	public final RouteStep getLeg(int index) {
		// Any out-of-range index, including a negative one, returns null rather than throwing.
		if (index >= 0 && index < maneuvers.size()) {
			return (RouteStep) maneuvers.elementAt(index);
		}
		return null;
	}

	/**
	 * Get the number of legs on the route.
	 * 
	 * @return the number of legs
	 */
	public final int getLegCount() {
		if (maneuvers == null) {
			return 0;
		}
		return maneuvers.size();
	}

	/**
	 * Return the delay (in minutes) from leg number legNumber through the last
	 * leg.
	 * 
	 * @param legNumber
	 *            , a negative value returns the total delay for the entire
	 *            route
	 * @return the combined delay for the given leg and all subsequent legs in
	 *         minutes
	 */
	public final long getLegDuration(int legNumber) {
		// A negative leg number counts from the first leg, so the whole route is summed.
		if (legNumber < 0)
			legNumber = 0;

		int legCount = getLegCount();
		double delayTime = 0;
		RouteStep leg;
		for (int legIndex = legNumber; legIndex < legCount; legIndex++) {
			leg = getLeg(legIndex);
			delayTime += leg.getTotalDelay();
		}
		// Adding 30 before the integer division by 60 rounds to the nearest whole unit: a sum of
		// 89 gives 1 and 90 gives 2.
		return (long) (delayTime + 30) / 60L;
	}

	/**
	 * Return the combined distance of all legs on the route.
	 * 
	 * @param startingLegNumber
	 *            , not used.
	 * @return the total distance of the route.
	 */
	public final double getLegDistance(int startingLegNumber) {
		int legCount = getLegCount();
		RouteStep leg;
		double distance = 0.0;
		for (int legIndex = 0; legIndex < legCount; legIndex++) {
			leg = getLeg(legIndex);
			distance += leg.getDistance();
		}
		return distance;
	}

	/**
	 * Return the combined time of all legs on the route.
	 * 
	 * @param legnum
	 *            , not used.
	 * @return the total time of the route.
	 */
	public final long getLegTime(int legnum) {
		int legCount = getLegCount();
		RouteStep leg;
		double time = 0.0;
		for (int legIndex = 0; legIndex < legCount; legIndex++) {
			leg = getLeg(legIndex);
			time += leg.getTripTime();
		}
		return (long) time;
	}

	/**
	 * Only this method assigns totalDistance and totalTime, so getTotalDistance returns 0 until it
	 * runs. Call it again after the maneuver list changes.
	 */
	public final void computeTotals() {
		int legCount = getLegCount();
		RouteStep leg;
		this.totalDistance = 0.0;
		this.totalTime = 0.0;
		for (int legIndex = 0; legIndex < legCount; legIndex++) {
			leg = getLeg(legIndex);
			totalTime += leg.getTripTime();
			totalDistance += leg.getDistance();
		}
	}

	/**
	 * Get a summary of the legs from routeIndex up to the next command leg
	 */
	public final RouteStepInfo getSegmentSummary(int routeIndex,
			boolean getPedNextTurnStep) {
		int lastLegNumber = -1;

		// Indexes -3 and -1 yield an empty summary whose last leg number is -1.
		if (routeIndex == -3 || routeIndex == -1) {
			return new RouteStepInfo(0.0, 0, 0, false, null, null, -1, 0, 0, 0,
					false, null, -1);
		}

		double totalDistance = 0;
		int totalTime = 0;
		double totalDelay = 0;
		boolean totalToll = false;
		RouteStep firstLeg = getLeg(routeIndex), lastLeg = null;
		boolean allLegsToll = false;
		int legCount = getLegCount();
		RouteStep leg;
		// Walks forward from routeIndex and includes the first command leg it reaches. The
		// starting leg's own distance, time and delay are not counted.
		for (int legIndex = routeIndex; legIndex < legCount; legIndex++) {
			lastLeg = getLeg(legIndex);
			lastLegNumber = legIndex;
			if (legIndex != routeIndex) {
				totalDistance += lastLeg.getDistance();
				// A zero duration adds 0 instead of dividing by zero.
				int rtime = (int) (lastLeg.getDuration() != 0 ? lastLeg
						.getDistance()
						/ lastLeg.getDuration() : 0);
				totalTime += rtime;
				totalDelay += lastLeg.getTotalDelay();
			}
			if (!RouteTotals.isNonCommandStep(lastLeg.getCommand())) {
				break;
			}
		}
		// Covers routeIndex through lastLegNumber, then any further non-command legs, and stops at
		// the next command leg.
		for (int legIndex = routeIndex; legIndex < legCount; legIndex++) {
			leg = getLeg(legIndex);
			if (legIndex > lastLegNumber && !RouteTotals.isNonCommandStep(leg.getCommand())) {
				break;
			}
			if (legIndex != routeIndex) {
				allLegsToll = allLegsToll && leg.isToll();
			} else {
				allLegsToll = leg.isToll();
			}
		}
		totalToll = allLegsToll;

		double pedNextTurnDistance = 0;
		int pedNextTurnTime = 0;
		double pedNextTurnDelay = 0;
		boolean pedLegIsFlagged = false;
		RouteStep secondPoint = null;
		int index = -1;

		// The recursive call passes false, so recursion is at most one level deep. It summarizes
		// the segment after this one.
		if (getPedNextTurnStep) {
			RouteStepInfo pedNextTurnStepInfo = getSegmentSummary(
					lastLegNumber + 1, false);
			pedNextTurnDistance = pedNextTurnStepInfo.getTotalDistance();
			pedNextTurnTime = pedNextTurnStepInfo.getTotalTime();
			pedNextTurnDelay = pedNextTurnStepInfo.getTotalDelay();
			pedLegIsFlagged = pedNextTurnStepInfo.isFlagged();
			secondPoint = pedNextTurnStepInfo.getSecondPoint();
			index = pedNextTurnStepInfo.getIndex();
		}

		return new RouteStepInfo(totalDistance, totalTime, totalDelay,
				totalToll, firstLeg, lastLeg, lastLegNumber, pedNextTurnDistance,
				pedNextTurnTime, pedNextTurnDelay, pedLegIsFlagged,
				secondPoint, index);
	}

	/**
	 * Gets the total distance covered by this route.
	 * 
	 * @return the distance.
	 */
	public final double getTotalDistance() {
		return totalDistance;
	}

	/**
	 * Gets the route identifier.
	 * 
	 * @return route ID
	 */
	public final byte[] getRouteID() {

		return this.routeId;
	}

	/**
	 * Returns an error code for requests <br>
	 * 3003 = Bad Origin <br>
	 * 3002 = Bad Destination<br>
	 * 3004 = No Route<br>
	 * 3010 = No Detour<br>
	 * 3005 = Empty route or no maneuvers received<br>
	 * 3011 = Ped. route too long<br>
	 * 3000 = Unknown error<br>
	 * 
	 * 
	 * @return short the error code
	 */
	public final short getRouteError() {
		return this.routeError;
	}


	/**
	 * Returns the destination used for this route.
	 */
	public final Place2 getEnd() {
		return destination;
	}

	/**
	 * Returns the origin used for this route.
	 */
	public final Place2 getStart() {
		return origin;
	}

	/**
	 * Retrieves the key values for the files collection
	 * 
	 * @return an Enumeration with the file names
	 */
	public static Enumeration getFileNames() {
		// Includes file names from every reply parsed so far, because files is static.
		return files.keys();
	}
	
	/**
	 * Returns the number of ferries on the route.
	 * 
	 * @return the number of ferries
	 */
	public final int getNumFerries() {
		return this.numFerries;
	}

	/**
	 * Returns whether or not the leg corresponding to legNumber is a command
	 * leg.
	 * 
	 * @param int legNumber -3 is always flagged. <br>
	 *            other values are 0-based, such that getLeg(0)'s legNumber is
	 *            0, etc.
	 * @return true if the leg is flagged
	 */
	public final boolean isLegFlagged(int legNumber) {
		RouteStep leg;
		// -3 always counts as flagged; any other index without a leg counts as unflagged.
		if (legNumber == -3) {
			return true;
		} else if ((leg = getLeg(legNumber)) == null) {
			return false;
		} else
		if (RouteTotals.isNonCommandStep(leg.getCommand())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns a string describing the Maneuver on leg number legNumber.
	 * 
	 * @param legNumber
	 *            , index of the leg you want.
	 * @return a string describing the Maneuver on leg number legNumber, or
	 *         null if there is no text source.
	 */
	public final String getLegName(int legNumber, int distanceStyle) {
		String returnValue = null;
		if (textSource != null) {
			// setOverride(3) and clearOverride() bracket the text lookup on the map controller.
			controller.getMapController().setOverride(3);
			returnValue = textSource.getImageResource().findImageId(legNumber, false,
					controller.getMapController());
			controller.getMapController().clearOverride();
		}
		return returnValue;
	}

	/**
	 * Returns a FormattedTextList describing the Maneuver on leg number legNumber.
	 * 
	 * @param legNumber
	 *            , index of the leg you want.
	 * @param isPedestrian
	 *            , not used.
	 * @return a FormattedTextList describing the Maneuver on leg number legNumber.
	 */
	public final FormattedTextList getLegDetails(int legNumber,
			boolean isPedestrian, boolean takeLastLeg) {
		FormattedTextList returnValue = null;
		if (textSource != null) {
			returnValue = textSource.getTextResource().buildSection(legNumber, true,
					takeLastLeg, "static-text", controller.getMapController());
		}
		return returnValue;
	}

	/**
	 * Returns the lat/lon bounding box of the route as 2 addresses
	 * 
	 * @return Address[] of the 2 addresses the make up the bounding box.
	 */
	public final Address[] getManeuvers() {
		return this.routeExtents;
	}

	/**
	 * Checks the ferry flag of the last maneuver in this route.
	 * 
	 * @return true if the last maneuver is flagged as ferry.
	 */
	public final boolean isLastManeuverArrival() {
		// Only the last maneuver is checked; an empty list returns false.
		if (this.maneuvers != null) {
			int size = maneuvers.size();
			if (size - 1 >= 0) {
				RouteStep leg = (RouteStep) maneuvers.elementAt(size - 1);
				if (leg.isFerry())
					return true;
			}
		}
		return false;
	}

	public final void setDetourFactor(double v) {
		this.detourFactor = v;
	}

	public final void setSpeedLimit(double v) {
		this.speedLimit = v;
	}

	public final void setMaxSpeed(double v) {
		this.maxSpeed = v;
	}

	public final void copyFrom(Route sourceRoute) {
		this.detourFactor = sourceRoute.detourFactor;
		this.routeFactor = sourceRoute.routeFactor;
		this.speedLimit = sourceRoute.speedLimit;
		this.maxSpeed = sourceRoute.maxSpeed;

		// copy the region status of at most the first two legs
		int legCountSource = sourceRoute.getLegCount();
		int legCount = this.getLegCount();

		// Copies only legs present in both routes, and at most the first two. The casts require
		// both routes to hold Maneuver objects.
		for (int i = 0; i < legCountSource && i < legCount && i < 2; i++) {
			Maneuver sourceRouteLeg = (Maneuver) sourceRoute.getLeg(i);
			Maneuver leg = (Maneuver) this.getLeg(i);
			leg.copyRegionStatus(sourceRouteLeg);
		}
	}

	/**
	 * @param el
	 */
	private void parseExtendedContent(DataNode el) {
		Vector vs = new Vector();
		Enumeration ents = el.getChildren();
		RouteSegment s = null;

		while (ents.hasMoreElements()) {
			DataNode thisNode = (DataNode) ents.nextElement();
			String nodeName = thisNode.getName();

			if (nodeName.equalsIgnoreCase("extended-content-region")) {
				s = new RouteSegment(thisNode, this);
				vs.addElement(s);

				// Keeps contentRegionIds free of duplicates. The vs list is used only to decide
				// whether to log.
				if (!containsString(contentRegionIds, s.getDataSetId()))
					contentRegionIds.addElement(s.getDataSetId());
				DebugLog.logTrace(s.toString());
			}
		}

		if (vs.size() > 0)
			DebugLog.logTrace("Received extended content regions");
	}

	/**
	 * Checks if a string is contained in a Vector
	 * 
	 * @param v
	 *            to search
	 * @param s
	 *            to look for
	 * 
	 * @return true if it finds the string
	 */
	private static boolean containsString(Vector v, String s) {
		String curStr;

		for (int i = 0, max = v.size(); i < max; i++) {
			curStr = (String) v.elementAt(i);

			if (curStr.equals(s)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each run of unflagged maneuvers is passed to the next flagged one and then cleared.
	 * Unflagged maneuvers after the last flagged one are merged nowhere, and the maneuvers list
	 * itself is not shortened.
	 */
	public final void mergeManeuvers() {
		// collect unflagged maneuvers and merge them into the next flagged one
		Vector mergeStraightList = new Vector();
		Maneuver currentManeuver;
		for (int i = 0, size = maneuvers.size(); i < size; i++) {
			currentManeuver = (Maneuver) this.maneuvers.elementAt(i);
			if (isLegFlagged(i)) {
				if (mergeStraightList.size() > 0) {
					currentManeuver.mergeWith(mergeStraightList);
					mergeStraightList.removeAllElements();
				}
			} else {
				mergeStraightList.addElement(currentManeuver);
			}
		}
	}

	/**
	 * @param el
	 */
	private void parseSpeedLimits(DataNode el) {
		Vector vs = new Vector();
		Enumeration ents = el.getChildren();
		SpeedLimitRegion s = null;

		while (ents.hasMoreElements()) {
			DataNode thisNode = (DataNode) ents.nextElement();
			String nodeName = thisNode.getName();

			if (nodeName.equalsIgnoreCase("speed-region")) {
				s = new SpeedLimitRegion(thisNode, this);
				vs.addElement(s);
				DebugLog.logTrace(s.toString());
			}
		}

		if (vs.size() > 0)
			DebugLog.logTrace("Received Speed Limit regions");
	}

	private Vector maneuvers = new Vector();
	private Vector contentRegionIds = new Vector();

	// store the necessary pieces for making a nav-cancel request
	private byte[] routeId = null;
	/**
	 * Stays 3000 until parseNavReply stores the final code.
	 */
	private short routeError = 3000;
	private double totalDistance = 0.0;
	private double totalTime = 0.0;

	private Place2 origin;
	private Place2 destination;
	// set from request on parse. file name is key, byte[] is data.
	private static Hashtable files = new Hashtable();
	private int numFerries;

	private Address[] routeExtents;
	private double speedLimit;
	private double maxSpeed;
	private double detourFactor;
	private double routeFactor;

	private MediaResources textSource = null;

}
