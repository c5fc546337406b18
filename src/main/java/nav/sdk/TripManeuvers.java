package nav.sdk;

/**
 * This class provides methods to query Route maneuver information.
 */
public class TripManeuvers {
	/**
	 * Only the NavContext constructor sets this. After the no-arg constructor, the only usable
	 * methods are those that test it for null or never read it.
	 */
	private NavContext tripState;
	private Place2 destination;
	private RouteOptions listener;
	/**
	 * Read only while overrideSet is true; clearOverride puts it back to 0.
	 */
	private int overrideValue;
	private boolean overrideSet;
	private boolean enabled = false;

	/**
	 * Set a value that {@link #getStackSize getStackSize()} returns instead
	 * of its computed value
	 * 
	 * @param defaultManeuver
	 *            The value to return
	 * @see #clearOverride()
	 */
	public void setOverride(final int defaultManeuver) {
		// Takes effect for every index except -4 and -5, which getStackSize answers first.
		overrideValue = defaultManeuver;
		overrideSet = true;
	}

	/**
	 * Reset the override value
	 * 
	 * @see #setOverride(int)
	 */
	public void clearOverride() {
		overrideValue = 0;
		overrideSet = false;
	}

	/**
	 * Set the destination place for this route.
	 * 
	 * @param arg_d
	 *            The destination
	 */
	public void setDestination(Place2 arg_d) {
		destination = arg_d;
	}

	/**
	 * Set the listener on this object
	 * 
	 * @param l
	 *            The listener
	 */
	public void setListener(RouteOptions l) {
		listener = l;
	}

	/**
	 * Get the cumulative distance (so far) on the route, up to the given
	 * maneuver, in meters.
	 * 
	 * @param maneuver
	 *            Indicates the maneuver to extract information for.
	 * @return Returns the cumulative distance so far
	 * @throws MapRuntimeException
	 *             Thrown if the value asked for is not a maneuver on the route
	 */
	public double getCumulativeDistance(int maneuver) throws MapRuntimeException {
		// Each query has two sources. With the flag clear it reads the segment summary through
		// getManeuverAt. With it set it reads route legs by index, rejecting any index at or past
		// the leg count.
		if (!tripState.isFlagA()) {
			RouteStepInfo ri = getManeuverAt(maneuver);

			// getManeuverAt lets -1 and -3 through without a second point, so this check turns
			// them into an invalid maneuver here.
			if (ri.getSecondPoint() == null) {
				throw new MapRuntimeException("invalid maneuver");
			}

			tripState.getProvider();

			// Index 0 gives 0.0 even though its summary was fetched. Any other index gives the
			// same sum as getSegmentDistance, e.g. a first-point distance of 250.0 plus 40.0 from
			// getTotalDistance gives 290.0.
			if (maneuver == 0) {
				// The first maneuver reports zero distance
				tripState.getProvider();
				return 0.0;
			} else {
				return ri.getFirstPoint().getDistance() + ri.getTotalDistance();
			}
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getDistance();
		}
	}

	/**
	 * Get the distance of the given maneuver, in meters.
	 * 
	 * @param maneuver
	 *            Indicates the maneuver to extract information for.
	 * @return Returns the distance of only this maneuver
	 * @throws MapRuntimeException
	 *             Thrown if the value asked for is not a maneuver on the route
	 */
	public double getSegmentDistance(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo ri = getManeuverAt(maneuver);

			if (ri.getSecondPoint() == null) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return ri.getFirstPoint().getDistance() + ri.getTotalDistance();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getDistance();
		}
	}

	/**
	 * Get the full route distance in meters
	 * 
	 * @return Returns the distance of the entire route, in meters
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information
	 */
	public double getTotalDistance() throws MapRuntimeException {
		// One-element out array filled by computeTotals. The flag picks index 0 without map
		// settings or index -1 with them.
		double[] dist = new double[1];
		if (!tripState.isFlagA()) {
			tripState.getProvider();
			RouteTotals.computeTotals(null, tripState, 0, dist, null);
		} else {
			RouteTotals.computeTotals(tripState
					.getMapSettings(), tripState, -1, dist, null);
		}

		return dist[0];
	}

	/**
	 * Get the time for the full route in seconds
	 * 
	 * @return Returns the time of the entire route, in seconds
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information
	 */
	public long getTotalTime() throws MapRuntimeException {
		// computeTotals fills two time parts and the result is their sum, e.g. 600 and 120 give
		// 720 seconds.
		long[] time = new long[2];

		if (!tripState.isFlagA()) {
			tripState.getProvider();
			RouteTotals.computeTotals(null, tripState, 0, null, time);
		} else {
			RouteTotals.computeTotals(tripState
					.getMapSettings(), tripState, -1, null, time);
		}

		return time[0] + time[1];
	}

	/**
	 * Get the compass heading text of the given maneuver
	 * 
	 * @param maneuver
	 *            Indicates the maneuver to extract information for.
	 * @return Returns the compass heading string
	 * @throws MapRuntimeException
	 *             Thrown if the value asked for is not a maneuver on the route
	 */
	public String getManeuverText(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo ri = getManeuverAt(maneuver);

			if (ri.getSecondPoint() == null) {
				throw new MapRuntimeException("invalid maneuver");
			}

			// The first point must be a Maneuver, otherwise the cast throws ClassCastException
			// rather than MapRuntimeException.
			return TextUtils.compassDirection(((Maneuver) ri.getFirstPoint())
					.getCurrentHeading());
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return TextUtils
					.compassDirection(((Maneuver) tripState.getSettings()
							.getLeg(maneuver)).getCurrentHeading());
		}
	}

	/**
	 * Get the start place of the current trip
	 * 
	 * @return Returns the start place of the current route
	 * @throws MapRuntimeException
	 *             Thrown if no route is set
	 */
	public Place2 getTripRoute() throws MapRuntimeException {
		// Among the route queries, only this one and getTimeValue test the trip state for null.
		if (tripState == null) {
			throw new MapRuntimeException("null trip");
		}

		return tripState.getSettings().getStart();
	}

	/**
	 * Get the destination Place
	 * 
	 * @return Returns the destination
	 * @throws MapRuntimeException
	 *             Thrown if no destination is set
	 */
	public Place2 getDestination() throws MapRuntimeException {
		if (destination == null) {
			throw new MapRuntimeException("null destination");
		}

		return destination;
	}

	/**
	 * Get the road name from RouteStep
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack
	 * @return Returns the road name
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 */
	public String getRoadName(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo info = getManeuverAt(maneuver);

			if (info.getFirstPoint() == null) {
				throw new MapRuntimeException("null base maneuver");
			}

			return info.getFirstPoint().getStartPoint().getPrimary();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getStartPoint()
					.getPrimary();
		}
	}

	/**
	 * Get the next road name from RouteStep
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack
	 * 
	 * @return Returns the next road name
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 */
	public String getNextRoadName(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo info = getManeuverAt(maneuver);

			if (info.getSecondPoint() == null) {
				throw new MapRuntimeException("null maneuver");
			}

			return info.getSecondPoint().getEndPoint().getPrimary();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getEndPoint()
					.getPrimary();
		}
	}

	/**
	 * Get the base road name from RouteStep
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack
	 * 
	 * @return Returns the base road name
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 */
	public String getBaseRoadName(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo info = getManeuverAt(maneuver);

			if (info.getFirstPoint() == null) {
				throw new MapRuntimeException("null base maneuver");
			}

			return info.getFirstPoint().getEndPoint().getPrimary();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getEndPoint()
					.getPrimary();
		}
	}

	/**
	 * Get the road code
	 * 
	 * @param arg_i
	 *            Index into the maneuver stack
	 * 
	 * @return Returns the road code from the second maneuver of the given step
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 */
	public String getRoadCode(int arg_i) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo info_p = getManeuverAt(arg_i);

			if (info_p.getSecondPoint() == null) {
				throw new MapRuntimeException("null maneuver");
			}

			return info_p.getSecondPoint().getEndPoint().getSecondary();
		} else {
			if (arg_i >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(arg_i).getEndPoint()
					.getSecondary();
		}
	}

	/**
	 * Get the base road code from Maneuver
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack
	 * 
	 * @return Returns the road code from the first maneuver of the given step
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 */
	public String getBaseRoadCode(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			RouteStepInfo info = getManeuverAt(maneuver);

			if (info.getFirstPoint() == null) {
				throw new MapRuntimeException("null maneuver");
			}

			return info.getFirstPoint().getEndPoint().getSecondary();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getEndPoint()
					.getSecondary();
		}
	}

	/**
	 * Get the stack size for the given index. The indices -4 and -5 always
	 * yield 5; otherwise the override value is returned if one is set.
	 * 
	 * @param stackIndex
	 *            Index into the stack
	 * 
	 * @return the stack size
	 * @throws MapRuntimeException
	 *             Thrown if an invalid index is given
	 * @see #setOverride(int)
	 */
	public int getStackSize(int stackIndex) throws MapRuntimeException {
		// -4 and -5 are answered before the override, so setOverride never changes them.
		if (stackIndex == -4 || stackIndex == -5) {
			return 5;
		}

		if (overrideSet) {
			return overrideValue;
		} else if (!tripState.isFlagA()) {
			tripState.getProvider();
			return 0;
		} else {
			return 5;
		}
	}

	/**
	 * Get an empty string to use as the label
	 * 
	 * @return Returns the string: "" (empty)
	 */
	public String getEmptyLabel() {
		return "";
	}

	/**
	 * Get the command string for the given maneuver of the current route
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack; -1, -3, -4 and -5 yield fixed
	 *            commands
	 * 
	 * @return Returns the command string for the given maneuver of the current
	 *         route.
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if no route is set from which to extract this
	 *             information, or if the maneuver index does not map to a
	 *             maneuver in the set route
	 * 
	 */
	public String getCommand2(int maneuver) throws MapRuntimeException {
		// The fixed indices are matched before the trip state is read, so they work even when no
		// trip state was given.
		if (maneuver == -3) {
			return "OR.";
		} else if (maneuver == -1) {
			return "TS.";
		} else if (maneuver == -4) {
			return "SC.";
		} else if (maneuver == -5) {
			return "SC.S";
		} else if (!tripState.isFlagA()) {
			RouteStepInfo info = getManeuverAt(maneuver);

			if (info.getSecondPoint() == null) {
				throw new MapRuntimeException("null maneuver");
			}

			return info.getSecondPoint().getCommand();
		} else {
			if (maneuver >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(maneuver).getCommand();
		}
	}

	/**
	 * Get the command string for the given stack index.
	 * 
	 * @param stackIndex
	 *            Index into the stack
	 * 
	 * @return Returns the command string for the given stack index of the
	 *         current route, or a blank string for the indices -4 and -5.
	 * 
	 * @throws MapRuntimeException
	 *             Thrown if an invalid index is given
	 */
	public String getStackCommand(int stackIndex) throws MapRuntimeException {
		if (stackIndex == -4) {
			return "";
		} else if (stackIndex == -5) {
			return "";
		} else {
			// A null provider means the query is refused outright.
			if (tripState.getProvider() != null) {
				tripState.getProvider();
				int currentManeuver = 0;
				if (currentManeuver == 7 || currentManeuver == 8 || currentManeuver == 9) {
					throw new MapRuntimeException("Invalid State");
				}

				// A command is returned only when the step has a second point, is flagged and has
				// a third point. Every other case ends in the no stack exception below.
				RouteStepInfo info = getManeuverAt(stackIndex);
				if (info.getSecondPoint() != null) {
					if (info.isFlagged() && info.getThirdPoint() != null) {
						return info.getThirdPoint().getCommand();
					}
				}
			} else {
				throw new MapRuntimeException("not supported");
			}
		}

		throw new MapRuntimeException("no stack");
	}

	/**
	 * Test for toll road
	 * 
	 * @param arg_i
	 *            Index into the maneuver stack; -3 yields false.
	 * 
	 * @return Returns true if the maneuver is along a toll road
	 * @throws MapRuntimeException
	 *             Thrown if an invalid value is given for <strong>maneuver</strong> or
	 *             the route cannot be examined
	 */
	public boolean isTollRoad(int arg_i) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			// -3 gives false only while the flag is clear; with it set, -3 goes to the leg lookup
			// like any other index.
			if (arg_i == -3) {
				return false;
			}

			RouteStepInfo info_p = getManeuverAt(arg_i);

			if (info_p.getFirstPoint() == null) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return info_p.getFirstPoint().isToll();
		} else {
			if (arg_i >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(arg_i)
					.isToll();
		}
	}

	/**
	 * Test for ferry boat
	 * 
	 * @param arg_i
	 *            Index into the maneuver stack; -3 yields false.
	 * 
	 * @return Returns true if the maneuver is along a ferry
	 * @throws MapRuntimeException
	 *             Thrown if an invalid value is given for <strong>maneuver</strong> or
	 *             the route cannot be examined
	 */
	public boolean isFerry(int arg_i) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			// Same -3 rule as isTollRoad.
			if (arg_i == -3) {
				return false;
			}

			RouteStepInfo info_p = getManeuverAt(arg_i);

			if (info_p.getFirstPoint() == null) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return info_p.getFirstPoint().isFerry();
		} else {
			if (arg_i >= tripState.getSettings().getLegCount()) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return tripState.getSettings().getLeg(arg_i)
					.isFerry();
		}
	}

	/**
	 * Test for highway section
	 * 
	 * @param maneuver
	 *            Index into the maneuver stack
	 * 
	 * @return Returns true if the maneuver is along a highway
	 */
	public boolean isTurnAt(int maneuver) {
		// Reports the leg's highway attribute; no index check is made before getLeg.
		return tripState.getSettings().getLeg(maneuver).isHighway();
	}

	/**
	 * Get the maximum distance of the display settings.
	 * 
	 * @return Returns the maximum distance
	 */
	public double getLengthValue() throws MapRuntimeException {
		return ((DisplaySettings) null).getMaxDistance();
	}

	/**
	 * Get the Listener for this object.
	 * 
	 * @return Returns the listener, or null if none set
	 */
	public RouteOptions getListener() throws MapRuntimeException {
		return listener;
	}

	/**
	 * Get the index to start iterating on the base route.
	 * 
	 * @param maneuver
	 *            The maneuver to query
	 * @return Returns the first index on the base route to start iterations
	 * @throws MapRuntimeException
	 *             Thrown if an invalid <code>maneuver</code> is given
	 */
	public int getStartIndex(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			// -3 is read as the first maneuver.
			if (maneuver == -3) {
				maneuver = 0;
			}

			RouteStepInfo lastInfo = getManeuverAt(maneuver);
			int[] startEnd = new int[2];
			// countSteps fills startEnd as start then end; this method returns the start and
			// getEndIndex the end.
			if (!RouteTotals.countSteps(tripState, lastInfo.getIndex(), startEnd)) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return startEnd[0];
		} else {
			// With the flag set, iteration starts on the leg after the maneuver, e.g. maneuver 2
			// starts at leg 3.
			return maneuver + 1;
		}
	}

	/**
	 * Get the index to stop iterating on the base route.
	 * 
	 * @param maneuver
	 *            The maneuver to query
	 * @return Returns the last index on the base route to perform iteration
	 * @throws MapRuntimeException
	 *             Thrown if an invalid <code>maneuver</code> is given
	 */
	public int getEndIndex(int maneuver) throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			if (maneuver == -3) {
				maneuver = 0;
			}

			RouteStepInfo lastInfo = getManeuverAt(maneuver);
			int[] startEnd = new int[2];
			if (!RouteTotals.countSteps(tripState, lastInfo.getIndex(), startEnd)) {
				throw new MapRuntimeException("invalid maneuver");
			}

			return startEnd[1];
		} else {
			// With the flag set, the end is the leg count itself, one past the last leg index.
			return tripState.getSettings().getLegCount();
		}
	}

	/**
	 * @return Returns true unless the trip state has its first flag set
	 */
	public boolean isNotActive() throws MapRuntimeException {
		if (!tripState.isFlagA()) {
			return true;
		}

		return false;
	}

	/**
	 * Get the distance in meters of the legs after the first one, up to and
	 * including the leg of the given maneuver.
	 * 
	 * @param maneuver
	 *            The maneuver to query
	 * @return Returns the summed distance
	 */
	public double getCumulativeDistanceTo(int maneuver)
			throws MapRuntimeException {
		int ri = getManeuverAt(maneuver).getIndex();
		tripState.getSettings().getLeg(ri);
		int count = tripState.getSettings().getLegCount();
		tripState.getProvider();
		int currentManeuver = 0;
		tripState.getProvider();
		if (currentManeuver == -1 || currentManeuver == -3) {
			double total = 0;

			for (int i = 0; i <= ri; ++i) {
				total += tripState.getSettings().getLeg(i).getDistance();
			}

			return total;
		}

		tripState.getProvider();
		// A negative step index gives 0. Index 0 also gives 0, because the sum below starts at leg
		// 1.
		if (ri < 0) {
			return 0;
		}

		tripState.getProvider();
		double total = 0;
		tripState.getProvider();
		int i = 0;

		// From 2nd to the given leg, including the given leg
		for (++i; i <= ri && i < count; ++i) {
			// Capped by the leg count, e.g. index 3 over legs of 100, 200, 300 and 400 sums 200 +
			// 300 + 400 = 900.
			total += tripState.getSettings().getLeg(i).getDistance();
		}

		return total;
	}

	/**
	 * @return Always returns false
	 */
	public boolean isReset() {
		if (!tripState.isFlagA()) {
			tripState.getDataHolder();
			return false;
		} else {
			return false;
		}
	}

	/**
	 * @return Always returns zero
	 */
	public double resetPosition() {
		tripState.getDataHolder();
		return 0.0;
	}

	/**
	 * Get the zero distance value
	 * 
	 * @return Returns zero
	 */
	public double getZeroDistance() {
		tripState.getProvider();
		return 0.0;
	}

	/**
	 * Return true if this trip has a timer value, or false if not. In the
	 * false case, no time field should be displayed.
	 * 
	 * @return true if a time is provided, false if not
	 */
	public boolean hasTime() {
		// A zero duration counts as no time, so no time field is shown for it.
		return getTimeValue() > 0;
	}

	/**
	 * Get the duration of the first leg
	 * 
	 * @return Returns the duration of the first leg, or zero if no trip is set
	 */
	public long getTimeValue() {
		if (tripState != null) {
			RouteResult trip = tripState.getSettings();
			int index;
			// Both branches read leg 0.
			if (tripState.isFlagA()) {
				index = 0;
			} else {
				tripState.getProvider();
				index = 0;
			}

			return trip.getLegDuration(index);
		} else {
			return 0;
		}
	}

	/**
	 * Test for segments.
	 * 
	 * @return Returns true if segments are present in this route.
	 */
	public boolean hasSegments() {
		Route trip = (Route) tripState.getSettings();
		// Counted with getNumFerries, so this is true exactly when getSegmentCount is positive.
		// The settings must be a Route or the cast throws.
		return trip.getNumFerries() > 0;
	}

	/**
	 * Get the number of segments of this route.
	 * 
	 * @return Returns the number of segments, or zero if none set
	 */
	public int getSegmentCount() {
		Route trip = (Route) tripState.getSettings();
		return trip.getNumFerries();
	}

	/**
	 * Looks up the segment summary for an index. Only -1 and -3 may come back without a second
	 * point; any other index without one throws. Callers needing a second point must therefore
	 * check again for those two.
	 */
	private RouteStepInfo getManeuverAt(int maneuver) throws MapRuntimeException {
		RouteStepInfo value = ((Route) tripState.getSettings())
				.getSegmentSummary(maneuver, true);
		if (value.getSecondPoint() == null && maneuver != -1 && maneuver != -3) {
			throw new MapRuntimeException("invalid maneuver");
		}
		return value;
	}

	/**
	 * Leaves the trip state null. clearOverride makes the stack size start without an override.
	 */
	public TripManeuvers() {
		Log2.newChannel(1024L);
		enabled = false;

		clearOverride();
	}

	/**
	 * Keeps the given state; clearOverride makes the stack size start without an override.
	 */
	public TripManeuvers(NavContext ns) {
		Log2.newChannel(1024L);
		enabled = false;

		tripState = ns;
		clearOverride();
	}

	/**
	 * Always uses map settings and index -1, whatever the flag.
	 */
	public double getDistanceFromTrip() throws MapRuntimeException {
		tripState.getProvider();
		double remaining = 0.0;
		if (remaining != 0.0) {
			tripState.getProvider();
			return 0.0;
		}

		double[] dist = new double[1];
		RouteTotals.computeTotals(tripState
				.getMapSettings(), tripState, -1, dist, null);
		return dist[0];
	}

	public long getDurationFromTrip() throws MapRuntimeException {
		tripState.getProvider();
		long remaining = 0L;
		if (remaining != 0L) {
			tripState.getProvider();
			return 0L;
		}

		long[] time = new long[2];
		RouteTotals.computeTotals(tripState
				.getMapSettings(), tripState, -1, null, time);
		return time[0] + time[1];
	}

	/**
	 * Find the second flagged leg at or after the given index.
	 * 
	 * @return Returns the leg index, or -1 if there is none
	 */
	public int findNextWaypoint(int start) {
		// Counts down from 2, so the second flagged leg from start is returned. Flagged legs 3, 5
		// and 8 with start 2 give 5; fewer than two flagged legs give -1.
		int distance = 2;

		for (; start < tripState.getSettings().getLegCount(); ++start) {
			if (tripState.getSettings().isLegFlagged(start) && --distance == 0) {
				return start;
			}
		}

		return -1;
	}

	/**
	 * Sums the legs after the maneuver up to and including the second flagged leg found from it,
	 * e.g. maneuver 2 with target 5 adds legs 3, 4 and 5. The maneuver's own leg counts toward the
	 * two when flagged. -1 and a missing target give 0.
	 */
	public double getDistanceBetween(int maneuver) {
		if (maneuver == -1) {
			return 0.0;
		}

		tripState.getProvider();
		double total = 0;
		int target = findNextWaypoint(maneuver);

		if (target == -1) {
			return total;
		}

		for (int i = maneuver + 1; i <= target; ++i) {
			total += tripState.getSettings().getLeg(i).getDistance();
		}

		return total;
	}

	public boolean isActive() {
		return false;
	}

}
