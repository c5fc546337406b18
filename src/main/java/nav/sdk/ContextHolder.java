/*
 * Final ByteResult that also acts as a CouponImage, returning its package-visible context field
 * from getImageData.
 */
package nav.sdk;

public final class ContextHolder extends ByteResult implements CouponImage {
	ImageSource2 context;

	public ContextHolder() {
		super();
	}

	public final ImageSource2 getImageData() {
		return context;
	}
}
