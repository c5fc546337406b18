package nav.sdk;

import com.alvatec.map.data.Image;
import com.alvatec.search.image.LoadImageInformation;

public final class CouponImageLoader implements LoadImageInformation {
    private CouponImage source = null;

    
    public CouponImageLoader(CouponImage source) throws IllegalArgumentException{
        // Null is rejected here, so getImage only needs to check the image data.
        if (source == null)
        {
            throw new IllegalArgumentException("Passed reference cannot be null");
        }
        this.source = source;
    }
    
    /**
     * Returns an Image object containing the information associated with this image.
     * @return The Image object.
     */
    public final Image getImage() throws IllegalArgumentException{
        // Missing image data is reported when getImage is called, not at construction.
        if (source.getImageData() == null)
        {
            // The image data is invalid.
            throw new IllegalArgumentException("jccCouponImage is null!");
        }
        return new Image(source.getImageData().getImageUrl(),
                source.getImageData().getImageBinary());
    }
}
