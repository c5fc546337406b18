/*
 * Passes event 86, whose data is PoiEventResults, to the EventSearchListener together with the
 * request as a BasePlugin; every other event goes to SearchEventAdapter's handling.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class MovieShowtimeSearch extends SearchEventAdapter {
   public MovieShowtimeSearch(EventSearchListener callback) {
      super(callback);
   }

   @Override
   protected final void onSearchResult(PoiEventResults results, BasePlugin plugin) {
      String message = "MovieShowtimeSearch got " + results.getPOICount() + " results.";
      if (this.listener != null) {
         ((EventSearchListener)this.listener).onSearchResult(results, plugin);
      }

   }

   @Override
   public final void onResult(NBRequest handler, int event, NBException error, int value, Object data) {
      // The casts are unchecked, so event 86 must come with a BasePlugin handler and
      // PoiEventResults data.
      if (event == 86) {
         this.onSearchResult((PoiEventResults)data, (BasePlugin)handler);
      } else {
         super.onResult(handler, event, error, value, data);
      }

   }
}
