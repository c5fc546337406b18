/*
 * Describes a retailer that offers coupons: a place, a name and id, a coupon count, and three
 * category lists. An instance can be built three ways: parsed from a reply DataNode, read back
 * from the binary form that write produces, or copied from any CouponSource. The binary form
 * carries no image URLs, so instances from read or fromInfo return null from getSummary. Only
 * parseRetailerInfo fills them.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RetailerInfo
implements CouponSource
{
	private RetailerInfo()
	{}

	public final void write(DataOutputStream stream)
	throws IOException
	{
		// Version marker checked by read, which rejects any other value. Fields follow in a fixed
		// order, and read must consume them in exactly this order.
		stream.writeInt(1);


		StreamCodec.writeOptionalItem(stream, place);

		StreamCodec.writeOptionalString(stream, name);

		StreamCodec.writeOptionalString(stream, id);

		stream.writeInt(couponCount);

		LogUtil.writeStringVector(stream, broadCategories);

		LogUtil.writeStringVector(stream, categories);

		LogUtil.writeStringVector(stream, subCategories);
	}

	public static RetailerInfo read(DataInputStream stream)
	throws IOException
	{
		RetailerInfo instance = new RetailerInfo();
		// Only format version 1 is accepted; any other leading int aborts with an IOException
		// before fields are read.
		int version = stream.readInt();
		if (version != 1) {
			throw new IOException("Unsupported data format version.  DataStore only supports version 1.");
		}


		instance.place = StreamCodec.readOptionalItem(stream);

		instance.name = StreamCodec.readOptionalString(stream);

		instance.id = StreamCodec.readOptionalString(stream);

		instance.couponCount = stream.readInt();

		instance.broadCategories = LogUtil.readStringVector(stream);

		instance.categories = LogUtil.readStringVector(stream);

		instance.subCategories = LogUtil.readStringVector(stream);

		// The stream never carries image URLs, so a deserialized instance has none.
		instance.imageUrls = null;

		return instance;
	}

	public static RetailerInfo parseRetailerInfo(DataNode data)
	{
		RetailerInfo info = new RetailerInfo();
		DataNode placeNode;
		// A missing "place" child leaves place null, and write then stores it through the
		// optional-item path.
		if ((placeNode = AnimationController.getOnlyChild(data, "place")) != null) {
			info.place = PlaceParser.parsePlace(placeNode);
		}
		info.name = ParamUtil.getStringOrEmpty(data, "retailer-name");
		info.id = ParamUtil.getStringOrEmpty(data, "retailer-id");
		// Without the attribute, couponCount keeps its default 0. When present, the value is
		// parsed as a long and narrowed to int, so values above the int range wrap.
		if (data.hasAttribute("coupon-count")) {
			info.couponCount = ((int)MapProjection.parseLongAttribute(data, "coupon-count"));
		}
		// Collects into the empty Vectors created by the field initializers, so absent categories
		// yield empty lists rather than null.
		LogUtil.collectElements(data, info.broadCategories, "coupon-broad-category", "coupon-broad-category-text");
		LogUtil.collectElements(data, info.categories, "coupon-category", "coupon-category-text");
		LogUtil.collectElements(data, info.subCategories, "coupon-sub-category", "coupon-sub-category-text");
		DataNode imageUrls;
		if ((imageUrls = AnimationController.getOnlyChild(data, "image-urls")) != null) {
			info.imageUrls = PhotoUrls.parse(imageUrls);
		}
		return info;
	}

	public static RetailerInfo fromInfo(CouponSource info)
	{
		RetailerInfo copy = new RetailerInfo();
		// The interface getters do not match the field names. getTerms feeds broadCategories,
		// getImages feeds categories and getLocations feeds subCategories, the same pairing this
		// class's getters use. A copy of a RetailerInfo therefore keeps each list in its own slot
		// and shares the same Vector objects. Image URLs are not copied.
		copy.place = info.getDetails();
		copy.name = info.getName();
		copy.id = info.getId();
		copy.couponCount = info.getCouponCount();
		copy.broadCategories = info.getTerms();
		copy.categories = info.getImages();
		copy.subCategories = info.getLocations();
		return copy;
	}

	public final Place2 getDetails()
	{
		return place;
	}

	public final String getName()
	{
		return name;
	}

	public final String getId()
	{
		return id;
	}

	public final int getCouponCount()
	{
		return couponCount;
	}

	public final Vector getTerms()
	{
		return broadCategories;
	}

	public final Vector getImages()
	{
		return categories;
	}

	public final Vector getLocations()
	{
		return subCategories;
	}

	public final ImageUrls getSummary()
	{
		return imageUrls;
	}

	Place2 place;
	String name;
	String id;
	int couponCount;
	Vector broadCategories = new Vector();
	Vector categories = new Vector();
	Vector subCategories = new Vector();

	/**
	 * Stored as PhotoUrls but exposed through getSummary as ImageUrls. It is set only by
	 * parseRetailerInfo.
	 */
	private PhotoUrls imageUrls;
}
