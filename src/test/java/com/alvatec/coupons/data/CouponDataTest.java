/*
 * Builds a coupon and a store, writes the pair as StoreCoupons to bytes and checks what a new
 * object read from those bytes holds. Fields set to "", to an empty array or left unset come back
 * as "", null and null. A filter is checked by comparing bytes after a second round trip. A second
 * test cuts one byte off an encoded coupon and expects the reader to fail.
 */
package com.alvatec.coupons.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.EOFException;

import com.alvatec.map.data.Place;

import nav.sdk.Location2;

import org.junit.Test;

/** Job 15: coupon data goes to bytes and back. */
public class CouponDataTest {

    @Test
    public void storeCouponsAndFilterGoToBytesAndBack() throws Exception {
        ImageUrls urls = new ImageUrls();
        urls.setImageUrl("http://localhost/c1.png");
        urls.setLargeThumbUrl("http://localhost/c1-large.png");
        // The description is set to the empty string on purpose, to tell it apart from conditions,
        // which is never set.
        Coupon coupon = new Coupon.CouponBuilder().setTitle("20% off used books").setDescription("")
                .setCouponID("c1").setStartDate(1765000000000L).setDiscountValue(20)
                .setDiscountType(DiscountType.DISCOUNT_TYPE_PERCENTAGE_OFF)
                .setCouponAvailability(new String[] {CouponAvailability.COUPON_AVAILABILITY_LOCAL})
                .setCouponAcquisition(new String[0]).setImageURLs(urls).buildCoupon();
        Store store = new Store.StoreBuilder().setName("Corner Books").setId("s1").setCount(1)
                .setBroadCategories(new String[] {"Shopping"}).setCategories(new String[] {"Books"})
                .setPlace(new Place("Corner Books", new Location2("12 Main St, Irvine", "US"))).buildStore();
        StoreCoupons storeCoupons = new StoreCoupons(store);
        storeCoupons.addCoupon(coupon);

        // Reading goes through the byte-array constructor, so every field checked below passed
        // through toByteArray and back.
        StoreCoupons back = new StoreCoupons(storeCoupons.toByteArray());
        assertEquals("Corner Books", back.getStore().getRetailerName());
        assertArrayEquals(new String[] {"Books"}, back.getStore().getCategories());
        assertEquals("Corner Books", back.getStore().getRetailerPlace().getName());
        Coupon c = back.getCoupon(0);
        assertEquals("20% off used books", c.getTitle());
        // An empty string stays empty, while conditions, never set, reads back as null.
        assertEquals("", c.getDescription());
        assertNull(c.getConditions());
        assertEquals(1765000000000L, c.getStartDate().getTime());
        assertEquals(DiscountType.DISCOUNT_TYPE_PERCENTAGE_OFF, c.getDiscountType());
        assertEquals(20.0, c.getDiscountValue(), 0);
        // The availability constant passed to the builder reads back as the plain string "local".
        assertArrayEquals(new String[] {"local"}, c.getCouponAvailability());
        assertNull(c.getCouponAcquisition()); // an empty array comes back as null
        assertEquals("http://localhost/c1-large.png", c.getImageUrls().getLargeThumbUrl());
        // Only the image and large thumb URLs were set, so the small thumb reads back as null.
        assertNull(c.getImageUrls().getSmallThumbUrl());

        SearchFilter filter = new SearchFilter();
        filter.addKeyValuePair(MobileCompatibility.MOBILE_COMPATIBILITY_KEY, MobileCompatibility.MOBILE_COMPATIBILITY_GREAT);
        filter.addKeyValuePair(CouponAvailability.COUPON_AVAILABILITY_KEY, CouponAvailability.COUPON_AVAILABILITY_LOCAL);
        // Comparing bytes after decoding and encoding again shows that writer and reader agree on
        // both pairs, without needing equals on SearchFilter.
        assertArrayEquals(filter.toByteArray(), new SearchFilter(filter.toByteArray()).toByteArray());
    }

    @Test(expected = EOFException.class)
    public void truncatedCouponBytesAreRefused() throws Exception {
        byte[] bytes = new Coupon.CouponBuilder().setTitle("t").buildCoupon().toByteArray();
        // With the last byte dropped the reader runs out of input, and the test expects an
        // EOFException instead of a coupon with a field missing.
        new Coupon.CouponBuilder(java.util.Arrays.copyOf(bytes, bytes.length - 1));
    }
}
