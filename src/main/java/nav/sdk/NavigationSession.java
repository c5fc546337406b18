/*
 * Holds a CouponOverlay returned as the layer, and sets the result and finished fields, which are
 * inherited from BaseMapLayer.
 */
package nav.sdk;

public final class NavigationSession extends BaseMapLayer {

	@Override
	public final CouponOverlay getLayer() {

		return state;
	}

	public final void setState(CouponOverlay state) {

		this.state = state;
	}

	final void setPendingResult(Object val) {

		result = val;
	}

	final void setPendingFlag(boolean val) {

		finished = val;
	}

	private CouponOverlay state;

}
