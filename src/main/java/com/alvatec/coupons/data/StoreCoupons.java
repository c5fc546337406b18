package com.alvatec.coupons.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 
 * This class represents a bunch of coupons for one store.
 *  
 *
 */
public class StoreCoupons implements SerializeToBytes {
    
    private Store store;
    /**
     * Holds Coupon objects only. Insertion order is both the index order for getCoupon and the
     * serialized order.
     */
    private Vector coupons;
    
    /**
     * Primary constructor that creates StoreCoupons instance for provided Store object.
     * 
     * @param store Store object for which Coupons will be returned
     * @throws IllegalArgumentException if 'store' parameter is null.
     */
    public StoreCoupons(Store store) throws IllegalArgumentException {
        if(null==store) {
            throw new IllegalArgumentException("store cannot be null");
        }
        this.store = store;
        coupons = new Vector();
    }
    
    /**
     * Secondary constructor that creates StoreCoupons instance from byte representation.
     * Data must be arranged in the following way:
     * 
     *  int - length in bytes of store object
     *  byte representation of Store object 
     *  int - number of coupons
     *  for each coupon:
     *   int - length in bytes of coupons object
     *   byte representation of Coupon object
     * 
     * @param data byte array with data
     * @throws IOException if 'data' parameter is null or cannot be read
     * @see Store
     * @see Coupon
     */
    public StoreCoupons(byte[] data) throws IOException {
        if (data==null) {
            throw new IOException("data cannot be null");
        }
        
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            // The store and each coupon are length-prefixed so each parses only its own bytes. A
            // store length of 0 gives an empty array, and StoreBuilder then throws EOFException.
            int len = dis.readInt();
            byte[] sData = new byte[len];
            dis.readFully(sData, 0, len);
            store = new Store.StoreBuilder(sData).buildStore();
            coupons = new Vector();
            len = dis.readInt();
            for (int x=0; x<len; x++) {
                int cLen = dis.readInt();
                byte[] cData = new byte[cLen];
                dis.readFully(cData, 0, cLen);
                coupons.addElement(new Coupon.CouponBuilder(cData).buildCoupon());
            }
        } finally {
            try {
                dis.close();
            } catch (IOException e) {}
            
            try {
                bis.close();
            } catch (IOException e) {}
        }
    }
    
    /**
     * Returns Store object for which coupons included in this class are valid.
     * 
     * @return this StoreCoupons instance child Store object
     */
    public Store getStore() {
        return store;
    }
    
    /**
     * Returns number of coupons stored in this instance of StoreCoupons.
     * 
     * @return number of coupons stored in this instance of StoreCoupons
     */
    public int getCouponCount() {
        return coupons.size();
    }
    
    /**
     * Returns Coupon from the collection by index.
     * 
     * @param index index of the coupon in the collection
     * @return Coupon instance
     * @throws IndexOutOfBoundsException if provided index is out of bounds
     */
    public Coupon getCoupon(int index) throws IndexOutOfBoundsException {
        if(index<0 || index>=coupons.size()) {
            throw new IndexOutOfBoundsException("incorrect index");
        }
        return (Coupon)coupons.elementAt(index);
    }
    
    /**
     * Adds coupon instance to the collection;
     * @param coupon coupon to add;
     * @throws IllegalArgumentException if coupon is null
     */
    public void addCoupon(Coupon coupon) throws IllegalArgumentException {
        if(coupon==null) {
            throw new IllegalArgumentException("coupon cannot be null");
        }
        
        // Vector.contains compares with equals, so a coupon equal to one already present is
        // silently not added.
        if (coupons.contains(coupon)==false) {
            coupons.addElement(coupon);
        }
    }
    
    /**
     * Uses the same layout the byte-array constructor reads. Returns null on failure.
     */
    public byte[] toByteArray() {
        byte[] retval = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // If Store.toByteArray returns null, reading data.length throws NullPointerException,
            // and the catch below turns that into a null result.
            byte[] data = store.toByteArray();
            dos.writeInt(data.length);
            dos.write(data, 0, data.length);
            dos.writeInt(coupons.size());
            for (int x=0; x<coupons.size(); x++) {
                Coupon c = (Coupon)coupons.elementAt(x);
                data = c.toByteArray();
                dos.writeInt(data.length);
                dos.write(data, 0, data.length);
            }
            
            retval = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                dos.close();
            } catch (IOException e) {}
            
            try {
                bos.close();
            } catch (IOException e) {}
        }
        return retval;
    }
    

}
