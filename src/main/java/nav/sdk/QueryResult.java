/*
 * Base for results that subclasses fill; hasMoreResults is true until a subclass sets finished.
 */
package nav.sdk;

public abstract class QueryResult {

   protected boolean finished;
   

   public final boolean hasMoreResults() {
      return !finished;
   }

   public final Object getResult() {
      return result;
   }

   protected QueryResult() {
      result = null;
   }

   protected Object result;
}
