package com.alvatec.coupons.data;

import com.alvatec.map.data.Place;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * This class represents the store that contains coupons.
 *
 *
 */
public class Store implements SerializeToBytes {
    /**
     * Fields are set only by StoreBuilder.buildStore, since Store has no setters. The arrays can
     * still change through the references that the getters return.
     */
    private String retailerName;
    private String retailerId;
    private int couponCount;
    private Place retailerPlace;
    String[] broadCategories;
    String[] categories;
    String[] subCategories;
    ImageUrls imageUrls;


    /**
     * Returns store name;
     * @return store name
     */
    public String getRetailerName() {
        return retailerName;
    }

    /**
     * Returns store identifier;
     * @return store identifier
     */
    public String getRetailerID() {
        return retailerId;
    }

    /**
     * Returns number of coupons in the store;
     * @return number of coupons in the store
     */
    public int getCouponCount() {
        return couponCount;
    }

    /**
     * Returns store address.
     * @return store address
     */
    public Place getRetailerPlace() {
        return retailerPlace;
    }

    /**
     * Returns broad categories of the store, like Science, Sports, Arts, Computer and so on
     * @return array of broad categories
     */
    public String[] getBroadCategories() {
        // Returns the internal array, not a copy, so changes made by the caller show up in this
        // Store. The result is null when there are no broad categories, which includes when an
        // empty array was serialized.
        return broadCategories;
    }

    /**
     * Returns categories of the store, like Hardware, Parts, Memory, Notebooks etc
     * @return array of categories
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * Returns sub-categories of the store, for example for categories like "OEM" sub-category might be an IBM, HP, etc
     * @return array of sub-categories
     */
    public String[] getSubCategories() {
        return subCategories;
    }

    /**
     * Returns URLs of store's images
     * @return ImageURLs object containing store's images;
     */
    public ImageUrls getImageURLs() {
        return imageUrls;      
    }

    /**
     * Writes fields in the exact order StoreBuilder(byte[]) reads them, so any field added or
     * moved here needs the same change there. Returns null if a write fails. For example, writeUTF
     * rejects a string longer than 65535 bytes in modified UTF-8.
     */
    public byte[] toByteArray() {
        byte[] retval = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        try {
            //retailer name
            writeNullableString(dos, retailerName);
            
            //retailer id
            writeNullableString(dos, retailerId);
            
            //coupon count
            dos.writeInt(couponCount);
            
            //retailerPlace
            if(null!=retailerPlace) {
                // The length prefix gives Place exactly its own bytes. A length of 0 means no
                // place, so a Place that serializes to zero bytes reads back as null.
                byte[] data = retailerPlace.toByteArray();
                dos.writeInt(data.length);
                dos.write(data, 0, data.length);  
            } else {
                dos.writeInt(0);
            }
            
            //broad categories
            if (broadCategories!=null) {
                // Elements must not be null, because writeUTF then throws NullPointerException,
                // which the catch below does not handle. A null array and an empty array both
                // write 0 and both read back as null.
                int len = broadCategories.length;
                dos.writeInt(len);
                for (int x=0; x<len; x++) {
                    dos.writeUTF(broadCategories[x]);
                }
            } else {
                dos.writeInt(0);
            }
            
            //categories
            if (categories!=null) {
                int len = categories.length;
                dos.writeInt(len);
                for (int x=0; x<len; x++) {
                    dos.writeUTF(categories[x]);
                }
            } else {
                dos.writeInt(0);
            }
            
            //sub-categories
            if (subCategories!=null) {
                int len = subCategories.length;
                dos.writeInt(len);
                for (int x=0; x<len; x++) {
                    dos.writeUTF(subCategories[x]);
                }
            } else {
                dos.writeInt(0);
            }          
            
            //imageurls
            if (imageUrls!=null) {
                // The presence flag comes first, then the four URLs in the fixed order image,
                // small, medium, large. Each URL may be null on its own.
                dos.writeBoolean(true);
                //image url
                writeNullableString(dos, imageUrls.getImageUrl());
                //small thumb url
                writeNullableString(dos, imageUrls.getSmallThumbUrl());
                //medium thumb url
                writeNullableString(dos, imageUrls.getMediumThumbUrl());
                //large thumb url
                writeNullableString(dos, imageUrls.getLargeThumbUrl());     
            } else {
                dos.writeBoolean(false);
            }
            
            // This line is reached only when every write succeeded; otherwise retval stays null.
            retval = bos.toByteArray();
        } catch (IOException e) {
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
    
    /**
     * A presence flag keeps null distinct from any string. Null is one false byte. Otherwise
     * writeUTF follows the true flag, so "ab" takes 1 + 2 + 2 = 5 bytes.
     */
    private static void writeNullableString (DataOutputStream dos, String value) throws IOException {
        if (value == null) {
            dos.writeBoolean(false);
        } else {
            dos.writeBoolean(true);
            dos.writeUTF(value);
        }
    }
    
    
    /**
     * Mirrors writeNullableString. A false flag returns null without reading anything more.
     */
    private static String readNullableString (DataInputStream dis) throws IOException {
        boolean isNotNull = dis.readBoolean();
        if (isNotNull) {
            return dis.readUTF();
        } else return null;
    }

    /**
     *         
     * Builder that creates Store instances, either from setters or from a byte array.
     * 
     * Byte data must be arranged in the following way:
     * 
     *  Boolean - true - name follows
     *    String - store name
     *  
     *  Boolean - true - id follows 
     *    String - store identifier
     * 
     *  int - number of coupons
     *  
     *  int - length in bytes of place, 0 if there is none
     *    byte representation of Place object 
     *  
     *  int - number of broad categories
     *   for each broad category:
     *    String  - broad category
     *  
     *  int - number of categories 
     *  for each category:
     *    String - category 
     *  
     *  int - number of sub categories
     *  for each sub category:
     *    String - sub category
     *  
     *  Boolean - true - store urls follow
     *  Boolean - true - image url follows
     *    String - image url
     *  Boolean - true - small thumb url follows
     *    String - small thumb url
     *  Boolean - true - medium thumb url follows
     *    String - medium thumb url
     *  Boolean - true - large thumb url follows
     *    String - large thumb url
     * 
     */
    public static class StoreBuilder {
        
        private String name;
        private String id;
        private int count;
        private Place place;
        private String[] broadCategories;
        private String[] categories;
        private String[] subCategories;
        private ImageUrls imageUrls;
        
    
        public StoreBuilder() {
            
        }
        
        /**
         * Reads fields in the order toByteArray writes them. Truncated data ends in an
         * EOFException from the reads, which propagates after the streams are closed.
         */
        public StoreBuilder(byte[] data) throws IOException {
            if (data==null) {
                throw new IOException("data cannot be null");
            }
            
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            
            try {
                //retailer name
                name = readNullableString(dis);
                
                //retailer id
                id = readNullableString(dis);
                
                //coupon count
                count = dis.readInt();
                
                //retailer place
                int len;
                // A length of 0 means no place was written, so place stays null.
                if ((len = dis.readInt())!=0) {
                    byte[] placeData = new byte[len];
                    dis.readFully(placeData, 0, len);
                    place = new Place(placeData);
                }
                
                //broad categories
                if ((len = dis.readInt())!=0) {
                    // A count of 0 leaves the field null rather than an empty array. The two
                    // arrays below follow the same rule.
                    broadCategories = new String[len];
                    for (int x=0; x<len; x++) {
                        broadCategories[x] = dis.readUTF();
                    }
                }
                
                //categories
                if ((len = dis.readInt())!=0) {
                    categories = new String[len];
                    for (int x=0; x<len; x++) {
                        categories[x] = dis.readUTF();
                    }
                }
                
                //sub categories
                if ((len = dis.readInt())!=0) {
                    subCategories = new String[len];
                    for (int x=0; x<len; x++) {
                        subCategories[x] = dis.readUTF();
                    }
                }
                
                //imageurls
                if (dis.readBoolean() == true) {
                    // ImageUrls is created only when the flag is true; otherwise imageUrls stays
                    // null.
                    imageUrls = new ImageUrls();
                    //image url
                    imageUrls.setImageUrl(readNullableString(dis));
                    //small thumb url
                    imageUrls.setSmallThumbUrl(readNullableString(dis));
                    //medium thumb url
                    imageUrls.setMediumThumbUrl(readNullableString(dis));
                    //large thumb url
                    imageUrls.setLargeThumbUrl(readNullableString(dis));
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
         * Copies the arrays and ImageUrls so later builder changes do not reach the built Store.
         * The Place reference is shared, not copied. Each call returns a new Store.
         */
        public Store buildStore() {
            Store retval = new Store();
            retval.retailerName = name;
            retval.retailerId = id; 
            retval.couponCount = count;
            retval.retailerPlace = place;
            if (null != broadCategories) {
                retval.broadCategories = new String[broadCategories.length];
                System.arraycopy(broadCategories, 0, retval.broadCategories, 0, retval.broadCategories.length);
            }
            
            if (null != categories) {
                retval.categories = new String[categories.length];
                System.arraycopy(categories, 0, retval.categories, 0, retval.categories.length);
            }
            
            if (null != subCategories) {
                retval.subCategories = new String[subCategories.length];
                System.arraycopy(subCategories, 0, retval.subCategories, 0, retval.subCategories.length);
            }
            
            if (null != imageUrls) {
                retval.imageUrls = new ImageUrls();
                retval.imageUrls.setImageUrl(imageUrls.getImageUrl());
                retval.imageUrls.setSmallThumbUrl(imageUrls.getSmallThumbUrl());
                retval.imageUrls.setMediumThumbUrl(imageUrls.getMediumThumbUrl());
                retval.imageUrls.setLargeThumbUrl(imageUrls.getLargeThumbUrl());
            }
            
            return retval;            
        }


        public StoreBuilder setName(String name) {
            this.name = name;
            return this;
        }


        
        public StoreBuilder setId(String id) {
            this.id = id;
            return this;
        }


        
        public StoreBuilder setCount(int count) {
            this.count = count;
            return this;
        }


        
        public StoreBuilder setPlace(Place place) {
            this.place = place;
            return this;
        }


        
        /**
         * Stores a copy, so later changes to the caller's array do not affect the builder. Null
         * clears the field. The two setters below work the same way.
         */
        public StoreBuilder setBroadCategories(String[] broadCategories) {
            if (null!=broadCategories) {
                this.broadCategories = new String[broadCategories.length];
                System.arraycopy(broadCategories, 0, this.broadCategories, 0, this.broadCategories.length);
            } else this.broadCategories = null;
            return this;
        }


        
        public StoreBuilder setCategories(String[] categories) {
            if (null!=categories) {
                this.categories = new String[categories.length];
                System.arraycopy(categories, 0, this.categories, 0, this.categories.length);
            } else this.categories = null;
            return this;
        }


        
        public StoreBuilder setSubCategories(String[] subCategories) {
            if (null!=subCategories) {
                this.subCategories = new String[subCategories.length];
                System.arraycopy(subCategories, 0, this.subCategories, 0, this.subCategories.length);
            } else this.subCategories = null;
            return this;
        }


        
        /**
         * Keeps the caller's object. buildStore copies its four URLs at build time, so changes
         * made before that call are included.
         */
        public StoreBuilder setImageURLs(ImageUrls imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }        
        
        

    }

    
}
