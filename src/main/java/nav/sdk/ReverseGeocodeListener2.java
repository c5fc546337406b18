package nav.sdk;

import com.jalnetec.nb.NBException;

public final class ReverseGeocodeListener2 extends RequestEventAdapter {

   public ReverseGeocodeListener2(ReverseGeocodeListener callback) {
      super(callback);
   }

   @Override
   public final void onResult(com.jalnetec.nb.NBRequest b, int i, NBException nbexception, int j,
         Object obj) {
   	
      // Event 15 carries an LcHolder from a BaseGeocodeRequest. Every other event goes to the
      // adapter's default handling.
      switch (i) {
         case 15:
            onReverseGeocode((LcHolder)obj, (BaseGeocodeRequest)b);
            return;
         default:
        	 super.onResult(b, i, nbexception, j, obj);
        	break;
      } 
   }

   private void onReverseGeocode(LcHolder lcholder, BaseGeocodeRequest reversegeocoderequest) {
      String s = "onReverseGeocode: ";
      String s1 = s + lcholder.getLc().toString();
      // Without a registered listener the result is dropped.
      if(listener != null) {
    	  ((ReverseGeocodeListener) listener).onReverseGeocode(lcholder, reversegeocoderequest);
      }
   }

}
