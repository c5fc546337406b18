/*
 * Holds location requests made before the provider binds, with at most one request per type. New
 * requests go to the front and pollRequest takes from the back, so replay follows arrival order. A
 * type-2 request is not stored but cancels a waiting request of RequestLocationFixRequest's type.
 * The list is created on the first enqueue, and reads on a queue never used return null or 0.
 */
package com.alvatec.remote.location;

import java.util.Iterator;
import java.util.LinkedList;

final class PendingRequestQueue {
   private LinkedList<LocationRequest> queue = null;

   public final LocationRequest pollRequest() {
      // removeLast on an empty list throws NoSuchElementException, so callers check pendingCount
      // first, as onServiceConnected does.
      return this.ensureQueue(false)?this.queue.removeLast():null;
   }

   public final void destroy() {
      if(this.ensureQueue(false)) {
         this.queue.clear();
      }
   }

   public final void enqueue(LocationRequest request) {
      this.ensureQueue(true);
      // Types 0 and 1 keep the first request queued and drop later ones of the same type:
      // getOneFix with 5000 and then 9000 before binding leaves only the 5000 request. Other types
      // are ignored.
      switch(request.getType()) {
      case 0:
         if(this.findByType(request) == null) {
            this.queue.addFirst(request);
         }
         break;
      case 1:
         if(this.findByType(request) == null) {
            this.queue.addFirst(request);
         }
         break;
      case 2:
         RequestLocationFixRequest removeRequest = new RequestLocationFixRequest();
         if(this.findByType(removeRequest) != null) {
            this.queue.remove(this.findByType(removeRequest));
         }
      }

   }

   public final int pendingCount() {
      return !this.ensureQueue(false)?0:this.queue.size();
   }

   private boolean ensureQueue(boolean create) {
      if(this.queue == null) {
         if(!create) {
            return false;
         }

         this.queue = new LinkedList<>();
         if(this.queue == null) {
            return false;
         }
      }

      return true;
   }

   /**
    * A linear scan that returns the first queued request of the same type, or null.
    */
   private LocationRequest findByType(LocationRequest request) {
      if(!this.ensureQueue(false)) {
         return null;
      } else {
         Iterator<LocationRequest> i = this.queue.iterator();

         LocationRequest one;
         do {
            if(!i.hasNext()) {
               return null;
            }

            one = i.next();
         } while(one.getType() != request.getType());

         return one;
      }
   }
}
