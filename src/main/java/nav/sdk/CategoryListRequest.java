/*
 * Builds a category-list-request element from a NamedRecord, writing its route as the location and
 * its name and description as the broad-category-name and category-name parameters.
 */
package nav.sdk;

public final class CategoryListRequest extends CouponRequest2 {
	private NamedRecord context = null;

	public CategoryListRequest(NamedRecord context, TransactionListener listener) {
		super(context, listener);
		this.context = context;
	}

	@Override
	public final void writeRequest(XmlElement parent) {
		XmlElement request = new XmlElement("category-list-request");
		parent.addChild(request);

		LogUtil.writeLocation(request, context.getRoute());
		LogUtil.writeParam(request, "broad-category-name", context.getName());
		LogUtil.writeParam(request, "category-name", context.getDescription());
	}
}
