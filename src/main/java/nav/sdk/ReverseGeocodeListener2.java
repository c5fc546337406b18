/*
 * Adapts engine request events for a ReverseGeocodeListener: one event is unpacked into its holder
 * and request and passed to the wrapped listener, and the rest fall back to RequestEventAdapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class ReverseGeocodeListener2 extends RequestEventAdapter {

   public ReverseGeocodeListener2(ReverseGeocodeListener callback) {
      super(callback);
   }

   @Override
   public final void onResult(com.jalnetec.nb.NBRequest request, int event, NBException nbexception, int progress,
         Object data) {
   	
      // Event 15 carries an LcHolder from a BaseGeocodeRequest. Every other event goes to the
      // adapter's default handling.
      switch (event) {
         case 15:
            onReverseGeocode((LcHolder)data, (BaseGeocodeRequest)request);
            return;
         default:
        	 super.onResult(request, event, nbexception, progress, data);
        	break;
      } 
   }

   private void onReverseGeocode(LcHolder lcholder, BaseGeocodeRequest reversegeocoderequest) {
      String s = "onReverseGeocode: ";
      // lcholder and its getLc() result must be non-null, since they are used before the listener
      // check, even when no listener is set.
      String s1 = s + lcholder.getLc().toString();
      // With no wrapped listener the result is dropped.
      if(listener != null) {
    	  ((ReverseGeocodeListener) listener).onReverseGeocode(lcholder, reversegeocoderequest);
      }
   }

}
