/*
 * Builds the "search" command for a SearchRequest2 in one of three request types and handles the
 * response. Every type writes the location, the bounding box, the iteration command, the filter,
 * the scheme and the language. Types 1 and 3 also add premium placement and the stored search
 * cookie, and type 1 adds the route id. A response's search cookie is kept in a static field that
 * every instance shares, so the most recent one is sent with later searches unless a request skips
 * it. Search errors in a response are sent to onError; other results go to the listener, and
 * complete sets a completed flag.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

public final class SearchRequest3 extends ProximityPoiRequest {
   private TransactionListener listener;
   private SearchRequest2 request;
   private int requestType;
   private volatile boolean completed;
   /**
    * Shared by every instance: onResult replaces it and writeRequest reads it. A response without
    * a cookie leaves the previous one in place.
    */
   private static KeyedPayload searchCookie = null;

   public SearchRequest3(SearchRequest2 request, TransactionListener listener, int requestType) {
      super(request, listener);
      // Only types 1, 2 and 3 are accepted, so writeRequest never reaches its default case.
      if (requestType != 3 && requestType != 1 && requestType != 2) {
         throw new IllegalArgumentException("request type parameter is invalid");
      } else {
         this.request = request;
         this.requestType = requestType;
         this.listener = listener;
      }
   }

   /**
    * The search text serves as the request id.
    */
   public final String getRequestId() {
      return this.request.getSearchText();
   }

   @Override
   public final void onResult(Transaction transaction, DataNode response) {
      KeyedPayload cookie = PoiEntry.parseProvider(response, "search-cookie");
      if (cookie != null) {
         KeyedPayload cookieCopy = cookie;
         searchCookie = cookie;
      }

      // When setting 14 is on, the event cookie becomes the request's filter and the analytics
      // submission sets the inherited index.
      if (AppConfig.getInstance().getSettings().isEnabled(14)) {
         this.request.setFilter(PoiEntry.parseProvider(response, "search-event-cookie"));
         this.index = Analytics.submitEvent(this.request);
      }

      DataNode error;
      // A search-error child turns the whole response into an error built from its code attribute,
      // and the listener's onResult is not called.
      if ((error = AnimationController.getOnlyChild(response, "search-error")) != null) {
         this.onError(transaction, new NBException((int)MapProjection.parseLongAttribute(error, "code")));
      } else {
         this.listener.onResult(transaction, response);
      }
   }

   @Override
   protected final String getCommandName() {
      return "search";
   }

   @Override
   public final void writeRequest(XmlElement node) {
      // Type 1 writes route data before the language. Type 2 stops after the language, without
      // premium placement or the cookie. Type 3 writes the same fields as type 1 minus the route
      // id.
      switch(this.requestType) {
      case 1:
         this.addLocation(node);
         this.addBox(node);
         this.addIterCommand(node);
         if (this.request.getParams() != null) {
            node.addChild(SearchRequestXml.buildSearchFilter(this.request.getParams()));
         }

         ParamUtil.addStringParam(node, "scheme", this.request.getScheme());
         byte[] routeId;
         if ((routeId = this.request.getRouteID()) != null) {
            // In search mode 2 the route id goes inside a route-corridor element with the distance
            // and, when nonzero, the width. Otherwise it is a plain attribute on the node.
            if (this.request.getSearchMode() == 2) {
               XmlElement corridor = new XmlElement("route-corridor", node);
               corridor.putBytes("route-id", routeId);
               MapProjection.putLittleEndianLong(corridor, "distance", this.request.getDistance());
               if (this.request.getWidth() != 0) {
                  MapProjection.putLittleEndianLong(corridor, "width", this.request.getWidth());
               }

               // With QA logging on, the values of all "category" filters are collected and
               // written together with the corridor search parameters.
               if (FeatureFlags.qaLogging) {
                  Vector categories = new Vector();
                  int filterCount = this.request.getParams() != null ? this.request.getParams().getFilterCount() : 0;

                  for(int i = 0; i < filterCount; ++i) {
                     NameValuePair filter;
                     if ((filter = this.request.getParams().getFilter(i)).getKey().equals("category")) {
                        categories.addElement(filter.getValue());
                     }
                  }

                  ConfigWriter.write(this.request.getPosition().getLatitude(), this.request.getPosition().getLongitude(), this.request.getDistance(), this.request.getWidth(), "", this.request.getScheme(), this.request.getPageSize(), categories);
               }
            } else {
               node.putBytes("route-id", routeId);
            }
         }

         if (this.request.getLanguage() != null) {
            ParamUtil.addStringParam(node, "language", this.request.getLanguage());
         }

         // Premium pairs are added only if there are any, and the image element only when a format
         // is set and both sizes are positive.
         if (this.request.isPremiumPlacement()) {
            XmlElement premium = new XmlElement("want-premium-placement", node);
            if (this.request.getPremiumPairs() != null && this.request.getPremiumPairs().size() > 0) {
               Vector params = this.request.getPremiumPairs();

               for(int i = 0; i < params.size(); ++i) {
                  premium.addChild(SearchRequestXml.buildPair((NameValuePair)params.elementAt(i)));
               }
            }

            if (this.request.getFormat() != null && this.request.getImageWidth() > 0 && this.request.getImageHeight() > 0) {
               XmlElement image = new XmlElement("image", premium);
               ParamUtil.addStringParam(image, "format", this.request.getFormat());
               TileKey2.writeIntAttribute(image, "width", this.request.getImageWidth());
               TileKey2.writeIntAttribute(image, "height", this.request.getImageHeight());
            }
         }

         if (searchCookie != null && !this.request.isSkipCookie()) {
            PoiEntry.writeProvider(node, searchCookie, "search-cookie");
         }
         break;
      // Type 2 writes no route, premium or cookie data.
      case 2:
         this.addLocation(node);
         this.addBox(node);
         this.addIterCommand(node);
         if (this.request.getParams() != null) {
            node.addChild(SearchRequestXml.buildSearchFilter(this.request.getParams()));
         }

         ParamUtil.addStringParam(node, "scheme", this.request.getScheme());
         if (this.request.getLanguage() != null) {
            ParamUtil.addStringParam(node, "language", this.request.getLanguage());
         }
         break;
      case 3:
         this.writeBody(node);
         break;
      default:
         break;
      }

   }

   private void writeBody(XmlElement node) {
      this.addLocation(node);
      this.addBox(node);
      this.addIterCommand(node);
      if (this.request.getParams() != null) {
         node.addChild(SearchRequestXml.buildSearchFilter(this.request.getParams()));
      }

      ParamUtil.addStringParam(node, "scheme", this.request.getScheme());
      if (this.request.getLanguage() != null) {
         ParamUtil.addStringParam(node, "language", this.request.getLanguage());
      }

      if (this.request.isPremiumPlacement()) {
         XmlElement premium = new XmlElement("want-premium-placement", node);
         if (this.request.getPremiumPairs() != null && this.request.getPremiumPairs().size() > 0) {
            Vector params = this.request.getPremiumPairs();

            for(int i = 0; i < params.size(); ++i) {
               premium.addChild(SearchRequestXml.buildPair((NameValuePair)params.elementAt(i)));
            }
         }

         if (this.request.getFormat() != null && this.request.getImageWidth() > 0 && this.request.getImageHeight() > 0) {
            XmlElement image = new XmlElement("image", premium);
            ParamUtil.addStringParam(image, "format", this.request.getFormat());
            TileKey2.writeIntAttribute(image, "width", this.request.getImageWidth());
            TileKey2.writeIntAttribute(image, "height", this.request.getImageHeight());
         }
      }

      if (searchCookie != null && !this.request.isSkipCookie()) {
         PoiEntry.writeProvider(node, searchCookie, "search-cookie");
      }

   }

   private void addLocation(XmlElement node) {
      GeoLocation position;
      // A latitude or longitude of -999 leaves out the position and the directed flag.
      if ((position = this.request.getPosition()).getLatitude() != -999.0D && position.getLongitude() != -999.0D) {
         node.addChild(PositionSerializer.buildPositionElement(position));
         // A heading of 2 adds "directed", except in search mode 2, which is the corridor search.
         if (position.getHeading() == 2 && this.request.getSearchMode() != 2) {
            node.addChild(new XmlElement("directed"));
         }

      }
   }

   private void addBox(XmlElement node) {
      // The box is written only when both corner points are set.
      if (this.request.getStartPoint() != null && this.request.getEndPoint() != null) {
         XmlElement box = new XmlElement("box");
         node.addChild(box);
         box.addChild(GeoPoint2.toQueryPoint(this.request.getStartPoint()));
         box.addChild(GeoPoint2.toQueryPoint(this.request.getEndPoint()));
      }
   }

   private void addIterCommand(XmlElement node) {
      XmlElement iterCommand = new XmlElement("iter-command");
      node.addChild(iterCommand);
      iterCommand.putBytes("state", (byte[])this.request.getState());
      String command = "start";
      // Search style 2 pages forward and 3 pages back; any other style starts a new search.
      if (this.request.getSearchStyle() == 2) {
         command = "next";
      } else if (this.request.getSearchStyle() == 3) {
         command = "prev";
      }

      ParamUtil.addStringParam(iterCommand, "command", command);
      TileKey2.writeIntAttribute(iterCommand, "number", this.request.getPageSize());
   }

   public final boolean isCompleted() {
      return this.completed;
   }

   @Override
   public final boolean complete() {
      // completed is set only after the base complete returns, and the volatile field lets other
      // threads see it.
      boolean result = super.complete();
      this.completed = true;
      return result;
   }

   public final SearchRequest2 getRequest() {
      return this.request;
   }
}
