/*
 * Fetches coupon categories. onResult(NamedRecord) starts a CategoryListRequest with this object
 * as its callback, and the reply arrives in onResult(Transaction, DataNode), which parses it into
 * CouponCategories for the listener.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

public final class MapRequestTask extends RequestHandler2 implements ResponseCallback {
   private SearchResultListener listener;
   private CategoryListRequest categoryRequest;

   public MapRequestTask(SearchResultListener listener, NavEngine params) {
      super(listener, params);
      this.listener = listener;
   }

   public final void onResult(Transaction transaction, DataNode response) {
      NBException error = null;
      try {
         super.resetRequestState();
         CouponCategories categories = new CouponCategories(response);
         this.listener.onResult(categories, this);
      } catch (Exception e) {
         error = new NBException(NBException.NE_INTERNAL_ERROR, e);
      } finally {
         // Runs on both paths. The error stays null when parsing and the listener call succeed.
         super.onComplete(error);
      }
   }

   public final void onResult(NamedRecord record) {
      this.categoryRequest = new CategoryListRequest(record, this);
      super.startRequest(this.categoryRequest);
   }
}
