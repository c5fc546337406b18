package nav.sdk;

/**
 * The image and thumbnail URLs of a coupon or store; any of them may be null.
 */
public interface ImageUrls {
    String getImageUrl();

    String getSmallThumbUrl();

    String getMediumThumbUrl();

    String getLargeThumbUrl();
}
