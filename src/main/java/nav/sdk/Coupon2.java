package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An immutable representation of a coupon.
 *
 *
 */
public final class Coupon2 implements Coupon3 {
	
	private String title;
	private String description;
	private String conditions;
	
	private String id;
	
	private long startDate;
	private long expirationDate;
	private String currency;
	
	private int discountType;
	private double discountValue;
	private double listValue;
	private double buyValue;
	private String code;
	private String dealUrl;
	
	private ImageUrls imageUrls;
	
	private java.util.Vector availabilities;
	private java.util.Vector acquisitions;

	
	/**
	 * Parses the given node for data that represents a Coupon.
	 * <p>
	 * This method has no side effects (i.e. the target element
	 * is not affected in any way).
	 *
	 * @param target the element to read coupon data from
	 * @return a <code>Coupon</code> instance
	 */
	public static Coupon2 fromElement(DataNode target) {
		Coupon2 retval;
		
		retval = new Coupon2();
		
		retval.title = ParamUtil.getStringOrEmpty(target,"title");
		retval.description = ParamUtil.getStringOrEmpty(target,"description");
		retval.conditions = ParamUtil.getStringOrEmpty(target,"conditions");
		retval.id = ParamUtil.getStringOrEmpty(target,"id");
		// Dates are stored as long attributes and copied unchanged.
		retval.startDate = MapProjection.parseLongAttribute(target,"start-date");
		retval.expirationDate = MapProjection.parseLongAttribute(target,"expiration-date");
		
		retval.currency = ParamUtil.getStringOrEmpty(target,"currency");
		// Stored as a long but narrowed to int here, matching the int accessor.
		retval.discountType = (int)MapProjection.parseLongAttribute(target, "discount-type");
		retval.buyValue = NameValuePair.getDoubleProperty(target, "buy-value");
		retval.discountValue = NameValuePair.getDoubleProperty(target, "discount-value");
		retval.listValue = NameValuePair.getDoubleProperty(target, "list-value");			
		retval.code = ParamUtil.getStringOrEmpty(target,"coupon-code");
		retval.dealUrl = ParamUtil.getStringOrEmpty(target, "deal-url"); 
		
	
		// These fill the lists created by the private constructor, so retval must be constructed
		// before this point.
		LogUtil.collectElements(target, retval.availabilities, "coupon-availability", "availability-text");
		LogUtil.collectElements(target, retval.acquisitions, "coupon-acquisition", "acquisition-text");
		// imageUrls stays null when there is no image-urls child.
		DataNode node = AnimationController.getOnlyChild(target,"image-urls");
		if ( node != null ) {
			retval.imageUrls = PhotoUrls.parse(node);
		}
		
		return retval;
	}
	
	
	/**
	 * Converts the given <code>Coupon3</code> to the underlying
	 * {@link XmlElement} that it represents.
	 * <p>
	 * The element produced by this method adheres to the format
	 * documented in #fromElement.
	 * <p>
	 * This method has no side effects (i.e. the source coupon
	 * is not affected in any way).
	 *
	 * @param source the coupon to store to a node
	 * @return a node that represents the specified coupon
	 */
	public static XmlElement toElement(Coupon3 source) {
		XmlElement retval;
		
		ParamUtil.addStringParam(retval = new XmlElement("coupon-data"),"title",source.getTitle());
		ParamUtil.addStringParam(retval, "description", source.getDescription());
		ParamUtil.addStringParam(retval, "conditions", source.getConditions());
		
		ParamUtil.addStringParam(retval, "id", source.getId());
		// Dates and discount type are written as little-endian longs, with the int discount type
		// widened.
		MapProjection.putLittleEndianLong(retval,"expiration-date",source.getValidUntil());
		MapProjection.putLittleEndianLong(retval,"start-date",source.getValidFrom());
		ParamUtil.addStringParam(retval, "currency", source.getCurrency());
		MapProjection.putLittleEndianLong(retval,"discount-type", source.getDiscountType());
		NameValuePair.setDoubleProperty(retval, "buy-value", source.getBuyValue());
		NameValuePair.setDoubleProperty(retval, "discount-value", source.getDiscountValue());
		NameValuePair.setDoubleProperty(retval, "list-value", source.getListValue());
		ParamUtil.addStringParam(retval, "coupon-code", source.getCode());
		ParamUtil.addStringParam(retval, "deal-url", source.getDealUrl());
		return retval;
	}
	
	
	/**
	 * Writes the serialized form of this instance to the
	 * passed stream.  Instances serialized with this method
	 * can be restored using the {@link #read} method.
	 * <p>
	 * <b>Warning:</b>
	 * the data format produced by this method can only
	 * be read by the <code>read</code> method.
	 *
	 * @param stream the stream to write to
	 * @throws IOException if the data cannot be written
	 * to the stream
	 */
	public final void write(DataOutputStream stream) throws IOException {
		// Format version tag. read rejects any other value.
		stream.writeInt(1);
		
		LogUtil.writeNullableUTF(stream,title);
		LogUtil.writeNullableUTF(stream,description);
		LogUtil.writeNullableUTF(stream,conditions);
		LogUtil.writeNullableUTF(stream,id);
		// This order is the wire format: expiration before start, then buy, list and discount
		// values. read mirrors it field for field.
		stream.writeLong(expirationDate);
		stream.writeLong(startDate);
		stream.writeInt(discountType);
		stream.writeDouble(buyValue);
		stream.writeDouble(listValue);
		stream.writeDouble(discountValue);
		LogUtil.writeNullableUTF(stream,currency);
		LogUtil.writeNullableUTF(stream,code);
		LogUtil.writeNullableUTF(stream,dealUrl);		
	}
	
	
	/**
	 * Reads the serialized form of a <code>Coupon</code>
	 * from the given stream and returns an instance represented
	 * by that data.
	 * <p>
	 * <b>Warning:</b>
	 * the data format consumed by this method is only
	 * guaranteed to be compatible with the <code>write</code>
	 * method.
	 *
	 * @param stream the stream to read from
	 * @return a new instance described by the serialized form
	 * in the stream
	 * @throws IOException if the data cannot be read from the
	 * stream or has an unsupported format version
	 */
	public static Coupon2 read(DataInputStream stream) throws IOException {
		Coupon2 retval;
		
		// The version is checked before anything else is read or constructed.
		int version = stream.readInt();
		if ( version != 1 ) {
			throw new IOException("Unsupported data format version.  DataCoupon only supports version 1.");
		}
		
		retval = new Coupon2();
		retval.title = stream.readUTF();
		retval.description = stream.readUTF();
		retval.conditions = stream.readUTF();
		retval.id = stream.readUTF();
		retval.expirationDate = stream.readLong();
		retval.startDate = stream.readLong();
		retval.discountType = stream.readInt();
		retval.buyValue = stream.readDouble();
		retval.listValue = stream.readDouble();
		retval.discountValue = stream.readDouble();
		retval.currency = stream.readUTF();
		retval.code = stream.readUTF();
		retval.dealUrl = stream.readUTF();
				
		return retval;
	}
	
	
	/**
	 * Only the list fields are created here. read and fromElement assign everything else.
	 */
	private Coupon2() {
		availabilities = new java.util.Vector();
		acquisitions = new java.util.Vector();
	}
	
	
	/**
	 * Creates a new instance with the data from the given coupon.
	 *
	 */
	public Coupon2(Coupon3 source) {
		// The lists and image URLs are not copied and stay null, as the getTerms and getLocations
		// docs state.
		this.title = source.getTitle();
		this.description = source.getDescription();
		this.conditions = source.getConditions();
		
		this.id = source.getId();
		this.expirationDate = source.getValidUntil();
		this.startDate = source.getValidFrom();
		
		this.discountType = source.getDiscountType();
		this.buyValue = source.getBuyValue();
		this.discountValue = source.getDiscountValue();
		this.listValue = source.getListValue();
		this.code = source.getCode();
		this.currency = source.getCurrency();
		this.dealUrl = source.getDealUrl();
	}
	
	
	/**
	 * Gets the title of this coupon.
	 *
	 * @return the coupon's title
	 */
	public final String getTitle() {
		return this.title;
	}
	
	
	/**
	 * Gets the brief description of this coupon.
	 *
	 * @return this coupon's description
	 */
	public final String getDescription() {
		return description;
	}
	
	
	/**
	 * Gets the identifier of this coupon.
	 *
	 * @return this coupon's ID
	 */
	public final String getId() {
		return this.id;
	}
	
	
	/**
	 * Gets the date after which this coupon should be considered
	 * invalid.
	 *
	 * @return the date after which the coupon expires
	 */
	public final long getValidUntil() {
		return expirationDate;
	}
	
	
	/**
	 * Gets the kind of discount this coupon endows the bearer.
	 *
	 * @return the type of discount that this coupon endows the bearer with
	 */
	public final int getDiscountType() {
		return discountType;
	}
	
	
	/**
	 * Gets the value of the discount that can be applied to
	 * the coupon's owner through redemption of this coupon.
	 * Potential discounts depend on the nature of the
	 * coupon.
	 *
	 * @return the value of the discount
	 */
	public final double getDiscountValue() {
		return discountValue;
	}
	
	
	/**
	 * Gets the code of this coupon.
	 *
	 * @return the coupon code
	 */
	public final String getCode() {
		return code;
	}
	
	
	/**
	 * Gets the URL for the deal the coupon gives access to redeem
	 * @return deal URL
	 */
	public final String getDealUrl() {
		return dealUrl;
	}
	
	
	/**
	 * Gets the first date that this coupon can be used.
	 *
	 * @return the date after which the coupon can be used
	 */
	public final long getValidFrom() {
		return startDate;
	}
	
	
	/**
	 * Gets the value of the object needed to redeem this coupon.
	 *
	 * @return the value of the object required to redeem this
	 * coupon
	 */
	public final double getBuyValue() {
		return buyValue;
	}
	
	
	/**
	 * Gets the value of the object provided as a result of
	 * redeeming this coupon.
	 *
	 * @return the value of the object provided as a result
	 * of redeeming this coupon
	 */
	public final double getListValue() {
		return listValue;
	}
	
	
	/**
	 * Gets the availability texts of this coupon.
	 *
	 * @return the availability texts, or null if this instance was
	 * copied from another coupon
	 */
	public final java.util.Vector getTerms() {
		return availabilities;
	}
	
	
	/**
	 * Gets the acquisition texts of this coupon.
	 *
	 * @return the acquisition texts, or null if this instance was
	 * copied from another coupon
	 */
	public final java.util.Vector getLocations() {
		return acquisitions;
	}
	
	
	/**
	 * Gets a set of URLs where images for this coupon can be
	 * found.
	 *
	 * @return the URLs where images of this coupon can be
	 * found or null if no URLs could be found
	 */
	public final ImageUrls getImage() {
		return imageUrls;
	}
	
	
	/** 
	 * Gets an optional set of restrictions and requirements for the use of the coupon.
	 *
	 * @return the conditions
	 */
	public final String getConditions( ) {
		return conditions;
	}
	
	
	/** 
	 * Gets the currency in which the coupon pricing is intended.
	 *
	 * @return the currency
	 */
	public final String getCurrency() {
		return currency;
	}
}
