package nav.sdk;

/**
 * Query result that provides a coupon overlay layer.
 * 
 */
public abstract class BaseMapLayer extends QueryResult{

        protected BaseMapLayer() {
            super();
        }
        /**
         * Subclasses supply the coupon overlay for this result.
         */
        public abstract  CouponOverlay getLayer();


}
