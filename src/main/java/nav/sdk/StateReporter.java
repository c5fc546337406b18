package nav.sdk;

/**
 * Writes the serving cell to the QA log (FeatureFlags.qaLogging), as LocationProviderImpl reads
 * it from the session: a GSM cell as Bounds, a CDMA one as RangeInfo.
 */
final class StateReporter {
	private static final StateReporter instance = new StateReporter();

	// Null while QA logging is off, so nothing is read or written.
	static StateReporter getInstance() {
		return FeatureFlags.qaLogging ? instance : null;
	}

	final void report(Bounds cell) {
		if (cell != null) {
			ConfigWriter.write("gsmcell", cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom(), cell.getValue());
		}
	}

	final void report(RangeInfo cell) {
		if (cell != null) {
			ConfigWriter.write("cdmacell", cell.getLow(), cell.getMid(), cell.getHigh(), cell.getValue());
		}
	}
}
