package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

public final class MovieShowtimeSearch extends MapLayerBase {
   public MovieShowtimeSearch(RequestCallback callback) {
      super(callback);
   }

   @Override
   protected final void handleResults(PoiEventResults results, BasePlugin plugin) {
      String message = "MovieShowtimeSearch got " + results.getPOICount() + " results.";
      // Results are dropped when no listener is set.
      if (this.listener != null) {
         ((RequestCallback)this.listener).onResults(results, plugin);
      }

   }

   @Override
   public final void onResult(NBHandler handler, int event, NBException error, int value, Object data) {
      // Event 86 carries PoiEventResults. Every other event goes to the base class.
      if (event == 86) {
         this.handleResults((PoiEventResults)data, (BasePlugin)handler);
      } else {
         super.onResult(handler, event, error, value, data);
      }

   }
}
