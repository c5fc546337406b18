/*
 * Routes engine search events for theaters: event 25 is cast to PoiEventResults with the request
 * as BasePlugin and sent to the wrapped listener, and other events go to SearchEventAdapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class TheaterSearchListener extends SearchEventAdapter {

   public TheaterSearchListener(EventSearchListener callback) {
      super(callback);
   }

   @Override
   protected final void onSearchResult(PoiEventResults eventresults,
         BasePlugin baseplugin) {
      String s = "TheaterSearch got ";
      // eventresults must be non-null, because getPOICount runs before the listener check.
      String s1 = s + eventresults.getPOICount();
      String s2 = s1 + " results.";
      if(listener != null) {
         ((EventSearchListener) listener).onSearchResult(eventresults, baseplugin);
      }
   }

   @Override
   public final void onResult(com.jalnetec.nb.NBRequest b, int i, NBException nbexception,
         int j, Object obj) {
      switch (i) {
      case 25:
            onSearchResult((PoiEventResults)obj, (BasePlugin)b);
            return;
      default:
         super.onResult(b, i, nbexception, j, obj);
         break;
      }
   }
}
