/*
 * Holds one coupon's offer data and converts it to and from a compact binary form. Coupon has no
 * setters: the nested CouponBuilder collects values through chained setters or by parsing
 * toByteArray() output, and buildCoupon() copies them into a new Coupon. toByteArray() and the
 * builder's byte-array constructor share one field layout, so the two must change together and
 * keep the same order. launchDealUrl() links the coupon to NBIContext, recording an analytics
 * event before opening the deal URL.
 */
package com.alvatec.coupons.data;

import android.app.Activity;

import com.alvatec.common.NBIContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import nav.sdk.Analytics;
import nav.sdk.Coupon3;
import nav.sdk.CouponActionEvent;
import nav.sdk.ProviderSession;

/**
 * Defines a coupon. Instances are created with {@link CouponBuilder} and can
 * be serialized with {@link #toByteArray()}.
 */
public class Coupon implements SerializeToBytes {
    /**
     * Every field is assigned only by CouponBuilder.buildCoupon().
     */
    private String title;
    private String description;
    private String conditions;
    private String couponId;
    private Date startDate;
    private Date expirationDate;
    private String currency;
    private int discountType;
    private double buyValue;
    private double listValue;
    private double discountValue;
    private String couponCode;
    private String dealUrl;
    /**
     * May be null. A null array is serialized as a count of 0.
     */
    private String[] couponAvailability;
    private String[] couponAcquisition;
    /**
     * Null when the coupon has no images. It is serialized behind a presence flag.
     */
    private ImageUrls imageUrls;

    /**
     * This constant indicates the image id of a coupon is
     * unknown/unavailable.
     */
    public static final String UNDEFINED_IMAGE_ID = "none";

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getConditions() {
        return this.conditions;
    }

    public String getCouponId() {
        return this.couponId;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * The builder starts this at DISCOUNT_TYPE_UNSPECIFIED (0), but any int is stored.
     */
    public int getDiscountType() {
        return this.discountType;
    }

    public double getBuyValue() {
        return this.buyValue;
    }

    public double getListValue() {
        return this.listValue;
    }

    public double getDiscountValue() {
        return this.discountValue;
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public String getDealUrl() {
        return this.dealUrl;
    }

    /**
     * Reports a "url" analytics event for this coupon and launches its deal
     * URL.
     */
    public boolean launchDealUrl(NBIContext context, boolean isPopUp,
            Activity parent) {

        // Checked first, so a null context fails before any analytics event is recorded.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // Here the SDK's Coupon3 form is used only to build the analytics event.
        Coupon3 coupon = ProviderSession.convertCoupon(this);
        CouponActionEvent statEvent = new CouponActionEvent("url", coupon);
        // The event is recorded and flushed before the URL is launched, so it happens whatever
        // launchURL() returns.
        Analytics.recordCouponAction(statEvent);
        Analytics.flush();
        // The result is whatever NBIContext.launchURL() reports, and dealUrl may be null at this
        // point.
        return context.launchURL(dealUrl, isPopUp, parent);
    }

    /**
     * Returns the coupon's own array, not a copy, so changes the caller makes appear in later
     * toByteArray() output.
     */
    public String[] getCouponAvailability() {
        return this.couponAvailability;
    }

    public String[] getCouponAcquisition() {
        return this.couponAcquisition;
    }

    public ImageUrls getImageUrls() {
        return this.imageUrls;
    }

    /**
     * Writes the fields in a fixed order. A coupon with every field null and no arrays or images
     * takes 46 bytes: 7 flags for the first seven fields, 4 for discountType, 24 for the three
     * doubles, 2 flags for code and URL, two 4-byte counts and 1 image flag.
     */
    public byte[] toByteArray() {
        // Stays null if any write throws, so callers receive null instead of an exception.
        byte[] result = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // This order must match the reads in CouponBuilder(byte[]). For example, a title of
            // "Hi" becomes 01 00 02 48 69: the presence flag, a two-byte length, then the modified
            // UTF-8 bytes.
            writeNullableString(dos, title);
            writeNullableString(dos, description);
            writeNullableString(dos, conditions);
            writeNullableString(dos, couponId);
            writeNullableDate(dos, startDate);
            writeNullableDate(dos, expirationDate);
            writeNullableString(dos, currency);
            // The int and the three doubles are written without flags because primitives cannot be
            // null.
            dos.writeInt(discountType);
            dos.writeDouble(buyValue);
            dos.writeDouble(listValue);
            dos.writeDouble(discountValue);
            writeNullableString(dos, couponCode);
            writeNullableString(dos, dealUrl);

            // A count precedes the elements, and each element has its own presence flag, so null
            // entries survive the round trip.
            if (couponAvailability != null) {
                int length = couponAvailability.length;
                dos.writeInt(length);
                for (int i = 0; i < length; i++) {
                    writeNullableString(dos, couponAvailability[i]);
                }
            } else {
                // A null array and an empty array both produce a count of 0 here.
                dos.writeInt(0);
            }

            if (couponAcquisition != null) {
                int length = couponAcquisition.length;
                dos.writeInt(length);
                for (int i = 0; i < length; i++) {
                    writeNullableString(dos, couponAcquisition[i]);
                }
            } else {
                dos.writeInt(0);
            }

            // One boolean marks whether four URLs follow, in image, small, medium, large order.
            if (imageUrls != null) {
                dos.writeBoolean(true);
                writeNullableString(dos, imageUrls.getImageUrl());
                writeNullableString(dos, imageUrls.getSmallThumbUrl());
                writeNullableString(dos, imageUrls.getMediumThumbUrl());
                writeNullableString(dos, imageUrls.getLargeThumbUrl());
            } else {
                dos.writeBoolean(false);
            }

            result = bos.toByteArray();
        } catch (IOException e) {
            // writeUTF throws UTFDataFormatException, an IOException, for a string whose modified
            // UTF-8 form exceeds 65535 bytes. That case lands here, and the method returns null.
            e.printStackTrace();
        } finally {
            // Closing happens after result has been copied out, and close failures are ignored.
            try {
                dos.close();
            } catch (IOException e) {
            }
            try {
                bos.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Encodes null as a single false byte. Otherwise it writes true, then writeUTF's two-byte
     * length and text, which the readBoolean()/readUTF() pairs in the builder read back.
     */
    private static void writeNullableString(DataOutputStream dos, String string)
            throws IOException {
        if (string == null) {
            dos.writeBoolean(false);
        } else {
            dos.writeBoolean(true);
            dos.writeUTF(string);
        }
    }

    /**
     * Stores the date as epoch milliseconds from getTime(). Reading it back recreates the same
     * instant in a new Date object.
     */
    private static void writeNullableDate(DataOutputStream dos, Date date)
            throws IOException {
        if (date == null) {
            dos.writeBoolean(false);
        } else {
            dos.writeBoolean(true);
            dos.writeLong(date.getTime());
        }
    }

    /**
     * Mutable staging object whose setters return this for chaining. buildCoupon() can be called
     * repeatedly, and each call yields a separate Coupon.
     */
    public static class CouponBuilder {
        private String title;
        private String description;
        private String conditions;
        private String couponId;
        private Date startDate;
        private Date expirationDate;
        private String currency;
        /**
         * Explicitly starts as DiscountType.DISCOUNT_TYPE_UNSPECIFIED, which equals the int
         * default of 0.
         */
        private int discountType = DiscountType.DISCOUNT_TYPE_UNSPECIFIED;
        private double buyValue;
        private double listValue;
        private double discountValue;
        private String couponCode;
        private String dealUrl;
        private String[] couponAvailability;
        private String[] couponAcquisition;
        private ImageUrls imageUrls;

        public CouponBuilder() {
        }

        /**
         * Rebuilds builder state from toByteArray() output. Truncated data ends in an EOFException
         * from DataInputStream, and a negative count in NegativeArraySizeException; either
         * propagates after the streams are closed.
         */
        public CouponBuilder(final byte[] data) throws IOException {
            // A null array is reported as an IOException, the same type as malformed data.
            if (data == null) {
                throw new IOException("data is incorrect");
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            try {
                // Each nullable field reads its presence flag first. The ternary calls readUTF()
                // only when the flag is true, matching writeNullableString().
                title = dis.readBoolean() ? dis.readUTF() : null;
                description = dis.readBoolean() ? dis.readUTF() : null;
                conditions = dis.readBoolean() ? dis.readUTF() : null;
                couponId = dis.readBoolean() ? dis.readUTF() : null;
                startDate = dis.readBoolean() ? new Date(dis.readLong()) : null;
                expirationDate = dis.readBoolean() ? new Date(dis.readLong())
                        : null;
                currency = dis.readBoolean() ? dis.readUTF() : null;
                // Overwrites the builder's default discount type with the stored int.
                discountType = dis.readInt();
                buyValue = dis.readDouble();
                listValue = dis.readDouble();
                discountValue = dis.readDouble();
                couponCode = dis.readBoolean() ? dis.readUTF() : null;
                dealUrl = dis.readBoolean() ? dis.readUTF() : null;

                int length = 0;

                // A stored count of 0 leaves the array null, so an empty array written by
                // toByteArray() comes back as null.
                if ((length = dis.readInt()) != 0) {
                    couponAvailability = new String[length];
                    for (int i = 0; i < length; i++) {
                        couponAvailability[i] = dis.readBoolean() ? dis.readUTF()
                                : null;
                    }
                }

                if ((length = dis.readInt()) != 0) {
                    couponAcquisition = new String[length];
                    for (int i = 0; i < length; i++) {
                        couponAcquisition[i] = dis.readBoolean() ? dis.readUTF()
                                : null;
                    }
                }

                // The image block is read only when its flag is true; otherwise imageUrls stays
                // null.
                if (dis.readBoolean()) {
                    imageUrls = new ImageUrls();
                    imageUrls
                            .setImageUrl(dis.readBoolean() ? dis.readUTF()
                                    : null);
                    imageUrls.setSmallThumbUrl(dis.readBoolean() ? dis.readUTF()
                            : null);
                    imageUrls.setMediumThumbUrl(dis.readBoolean() ? dis
                            .readUTF() : null);
                    imageUrls.setLargeThumbUrl(dis.readBoolean() ? dis.readUTF()
                            : null);
                }
            } finally {
                // Close errors are swallowed, so any exception raised while reading is the one
                // that propagates.
                try {
                    dis.close();
                } catch (IOException e) {
                }
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }

        /**
         * Copies builder state into a new Coupon, duplicating both arrays and the ImageUrls
         * object. Later edits to the ImageUrls passed to setImageURLs() therefore do not reach the
         * built coupon, while the Date objects are shared with the builder.
         */
        public Coupon buildCoupon() {
            Coupon coupon = new Coupon();

            coupon.title = this.title;
            coupon.description = this.description;
            coupon.conditions = this.conditions;
            coupon.couponId = this.couponId;
            coupon.startDate = this.startDate;
            coupon.expirationDate = this.expirationDate;
            coupon.currency = this.currency;
            coupon.discountType = this.discountType;
            coupon.buyValue = this.buyValue;
            coupon.listValue = this.listValue;
            coupon.discountValue = this.discountValue;
            coupon.couponCode = this.couponCode;
            coupon.dealUrl = this.dealUrl;

            if (this.couponAvailability != null) {
                // arraycopy copies element references, so this is a shallow copy of the string
                // array.
                coupon.couponAvailability = new String[this.couponAvailability.length];
                System.arraycopy(this.couponAvailability, 0,
                        coupon.couponAvailability, 0,
                        coupon.couponAvailability.length);
            }
            if (this.couponAcquisition != null) {
                coupon.couponAcquisition = new String[this.couponAcquisition.length];
                System.arraycopy(this.couponAcquisition, 0,
                        coupon.couponAcquisition, 0,
                        coupon.couponAcquisition.length);
            }

            if (this.imageUrls != null) {
                coupon.imageUrls = new ImageUrls();
                coupon.imageUrls.setImageUrl(this.imageUrls.getImageUrl());
                coupon.imageUrls.setSmallThumbUrl(this.imageUrls
                        .getSmallThumbUrl());
                coupon.imageUrls.setMediumThumbUrl(this.imageUrls
                        .getMediumThumbUrl());
                coupon.imageUrls.setLargeThumbUrl(this.imageUrls
                        .getLargeThumbUrl());
            }

            return coupon;
        }

        public CouponBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CouponBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public CouponBuilder setConditions(String condition) {
            this.conditions = condition;
            return this;
        }

        public CouponBuilder setCouponID(String id) {
            this.couponId = id;
            return this;
        }

        /**
         * A null date is ignored, so any earlier start date stays in place. A non-null date is
         * copied, so later changes to the caller's Date do not reach the builder.
         */
        public CouponBuilder setStartDate(Date startDate) {
            if (startDate != null) {
                this.startDate = new Date(startDate.getTime());
            }
            return this;
        }

        /**
         * Takes epoch milliseconds, and every long is accepted, including 0.
         */
        public CouponBuilder setStartDate(long startTime) {
            this.startDate = new Date(startTime);
            return this;
        }

        /**
         * Same null handling and copying as setStartDate(Date).
         */
        public CouponBuilder setExpirationDate(Date expirationDate) {
            if (expirationDate != null) {
                this.expirationDate = new Date(expirationDate.getTime());
            }
            return this;
        }

        public CouponBuilder setExpirationDate(long expirationTime) {
            this.expirationDate = new Date(expirationTime);
            return this;
        }

        public CouponBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        /**
         * Any int is stored; nothing restricts it to the DiscountType constants 0 to 2.
         */
        public CouponBuilder setDiscountType(int discountType) {
            this.discountType = discountType;
            return this;
        }

        public CouponBuilder setBuyValue(double buyValue) {
            this.buyValue = buyValue;
            return this;
        }

        public CouponBuilder setListValue(double listValue) {
            this.listValue = listValue;
            return this;
        }

        public CouponBuilder setDiscountValue(double discountValue) {
            this.discountValue = discountValue;
            return this;
        }

        public CouponBuilder setCouponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        public CouponBuilder setDealUrl(String dealUrl) {
            this.dealUrl = dealUrl;
            return this;
        }

        /**
         * Copies the array, so later changes to the caller's array do not reach the builder. Null
         * clears the field, unlike the Date setters, which ignore null.
         */
        public CouponBuilder setCouponAvailability(String[] couponAvailability) {
            if (couponAvailability != null) {
                this.couponAvailability = new String[couponAvailability.length];
                System.arraycopy(couponAvailability, 0,
                        this.couponAvailability, 0,
                        this.couponAvailability.length);
            } else {
                this.couponAvailability = null;
            }
            return this;
        }

        /**
         * Same copying and null handling as setCouponAvailability().
         */
        public CouponBuilder setCouponAcquisition(String[] couponAcquisition) {
            if (couponAcquisition != null) {
                this.couponAcquisition = new String[couponAcquisition.length];
                System.arraycopy(couponAcquisition, 0,
                        this.couponAcquisition, 0,
                        this.couponAcquisition.length);
            } else {
                this.couponAcquisition = null;
            }
            return this;
        }

        /**
         * Stores the caller's ImageUrls by reference; the copy is made in buildCoupon().
         */
        public CouponBuilder setImageURLs(ImageUrls imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }
    }
}
