/*
 * Serializes a proximity POI search from a SearchQuery into request XML and relays transaction
 * callbacks to a listener. writeRequest adds the position, an optional box, the paging command,
 * filters, the scheme, a route corridor or route ID, the language, premium placement and a series
 * of want flags, plus the last stored search cookie. onResult saves any new search cookie into a
 * static field shared by every instance, so the next request from any instance sends it back. It
 * may also submit an analytics event, then sends the response either to onError or to the
 * listener.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

public class ProximityPoiRequest extends BaseRequest {
	private TransactionListener listener;
	protected SearchQuery params;
	/**
	 * Assigned from Analytics.submitEvent in onResult; stays 0 when that branch is not taken.
	 */
	protected int index;
	private static KeyedPayload searchCookie = null;
	
	protected ProximityPoiRequest(SearchQuery params, TransactionListener watch) {
		this.listener = watch;
		this.params = params;
	}

	@Override
	protected String getCommandName() {
		return "proxpoi";
	}

	@Override
	public void writeRequest(XmlElement element) {
		XmlElement parent = element;
		ProximityPoiRequest self1 = this;

		// Build position element
		GeoLocation position = params.getPosition();
		XmlElement e = PositionSerializer.buildPositionElement(position);

		parent.addChild(e);

		// Add directed if necessary
		if ((position.getHeading() == 2)
				&& (self1.params.getSearchMode() != 2)) {
			e = new XmlElement("directed");
			parent.addChild(e);
		}

		// Add box(s) if necessary
		parent = element;
		self1 = this;

		// A box is written only when both corner points are present; a single point adds nothing.
		if ((params.getStartPoint() != null) && (self1.params.getEndPoint() != null)) {
			e = new XmlElement("box");
			parent.addChild(e);
			e.addChild(GeoPoint2.toQueryPoint(self1.params.getStartPoint()));
			e.addChild(GeoPoint2.toQueryPoint(self1.params.getEndPoint()));
		}

		parent = element;
		self1 = this;
		e = new XmlElement("iter-command");
		parent.addChild(e);
		// The query state is cast to byte[], so a state of any other type throws
		// ClassCastException.
		e.putBytes("state", (byte[]) self1.params.getState());

		// Style 2 maps to next and 3 to prev; every other style, unknown values included, sends
		// start.
		String command = "start";

		if (self1.params.getSearchStyle() == 2) {
			command = "next";
		} else if (self1.params.getSearchStyle() == 3) {
			command = "prev";
		}

		ParamUtil.addStringParam(e, "command", command);
		TileKey2.writeIntAttribute(e, "number", self1.params.getPageSize());

		// The same filter params are read again below to collect category values for QA logging.
		if (params.getParams() != null) {
			e = SearchRequestXml.buildSearchFilter(params.getParams());
			parent.addChild(e);
		}

		ParamUtil.addStringParam(element, "scheme", params.getScheme());

		// With a route ID, mode 2 builds a route-corridor child with distance and an optional
		// width; any other mode puts the ID straight on the request element and may add maneuver.
		byte[] id = params.getRouteID();
		if (id != null) {
			if (params.getSearchMode() == 2) {
				e = new XmlElement("route-corridor", element);
				e.putBytes("route-id", id);
				MapProjection.putLittleEndianLong(e, "distance", params.getDistance());

				// A width of 0 leaves the width attribute out.
				if (params.getWidth() != 0) {
					MapProjection.putLittleEndianLong(e, "width", params.getWidth());
				}
				
				// QA logging collects the values of filters keyed category and writes them with
				// the corridor's position, distance, width, scheme and page size.
				if (FeatureFlags.qaLogging) {
					Vector categories = new Vector();
					int siz = (params.getParams() != null) ? params.getParams().getFilterCount() : 0;

					for (int i = 0; i < siz; i++) {
						NameValuePair nvp = params.getParams().getFilter(i);

						if (nvp.getKey().equals("category")) {
							categories.addElement(nvp.getValue());
						}
					}

					ConfigWriter.write(params.getPosition().getLatitude(),
							params.getPosition().getLongitude(), params.getDistance(),
							params.getWidth(), "", params.getScheme(),
							params.getPageSize(), categories);
				}
			} else {
				element.putBytes("route-id", id);

				// A max-results value of -1 leaves the maneuver attribute out.
				if (params.getMaxResults() != -1) {
					TileKey2.writeIntAttribute(element, "maneuver", params.getMaxResults());
				}
			}
		}

		if (params.getLanguage() != null) {
			ParamUtil.addStringParam(element, "language", params.getLanguage());
		}

		if (params.isPremiumPlacement()) {
			// Premium pairs each become a child of want-premium-placement; an image child is added
			// only when a format is set and both dimensions are above 0.
			parent = new XmlElement("want-premium-placement", element);

			if ((params.getPremiumPairs() != null) && (params.getPremiumPairs().size() > 0)) {
				Vector vec = params.getPremiumPairs();
				int size = vec.size();

				for (int i = 0; i < size; i++) {
					NameValuePair pair = (NameValuePair) vec.elementAt(i);
					e = SearchRequestXml.buildPair(pair);
					parent.addChild(e);
				}
			}

			if ((params.getFormat() != null) && (params.getImageWidth() > 0) && (params.getImageHeight() > 0)) {
				XmlElement child = new XmlElement("image", parent);
				ParamUtil.addStringParam(child, "format", params.getFormat());
				TileKey2.writeIntAttribute(child, "width", params.getImageWidth());
				TileKey2.writeIntAttribute(child, "height", params.getImageHeight());
			}
		}

		// Each enabled flag below adds one empty marker element to the request.
		if (params.isEnhancedPois()) {
			element.addChild(new XmlElement("want-enhanced-pois"));
		}
		
		if (params.enabled) {
			element.addChild(new XmlElement("want-non-proximity-pois"));
		}
		
		if (params.isFormatted()) {
			element.addChild(new XmlElement("want-formatted"));
		}

		// Add want-spelling-suggestions
		if (params.isSpellingSuggestions()) {
			element.addChild(new XmlElement("want-spelling-suggestions"));
		}

		if (params.isExtendedDetails()) {
			element.addChild(new XmlElement("want-extended-details"));
		}

		// The cookie kept from an earlier response is echoed unless this query asks to skip it.
		if ((searchCookie != null) && (!params.isSkipCookie())) {
			PoiEntry.writeProvider(element, searchCookie, "search-cookie");
		}

		if (params.isEnforceSliceSize()) {
			element.addChild(new XmlElement("enforce-slice-size"));
		}
	}

	public void onResult(Transaction trans, DataNode rootNode) {
		KeyedPayload entry;
		
		// Keep the search cookie from the response
		if ((entry = PoiEntry.parseProvider(rootNode, "search-cookie"))
				!= null) {
			searchCookie = entry;
		}
		
		// When setting 14 is on and the search mode is 0, the search-event-cookie becomes the
		// query filter and the submitted event's return value is kept as index.
		if (AppConfig.getInstance().getSettings().isEnabled(14) && (params.getSearchMode() == 0)) {
			params.setFilter(PoiEntry.parseProvider(rootNode, "search-event-cookie"));
			index = Analytics.submitEvent(params);
		}

		// Check for an error
		DataNode node = AnimationController.getOnlyChild(rootNode, "proxpoi-error");

		if (node != null) {
			// A proxpoi-error child sends its code to onError, and the listener then gets no
			// onResult.
			int code = (int) MapProjection.parseLongAttribute(node, "code");
			onError(trans, new NBException(code));
		} else {
			// No error. Pass response to listener
			listener.onResult(trans, rootNode);
		}
	}

	@Override
	public final void onStart(Transaction transaction) {
		// Each callback runs the base class handling first, then forwards the same arguments to
		// the listener.
		super.onStart(transaction);
		listener.onStart(transaction);
	}

	@Override
	public final void onError(Transaction transaction, NBException error) {
		super.onError(transaction, error);
		listener.onError(transaction, error);
	}

	@Override
	public final void onProgress(Transaction transaction, int progress) {
		super.onProgress(transaction, progress);
		listener.onProgress(transaction, progress);
	}

	@Override
	public final void onComplete(Transaction transaction) {
		super.onComplete(transaction);
		listener.onComplete(transaction);
	}
	
	public final int getIndex() {
		return index;
	}
}
