/*
 * Holds one image URL and three thumbnail URLs taken from a DataNode. parse fills all four fields,
 * while an instance made with the implicit public constructor keeps them null, since there are no
 * setters.
 */
package nav.sdk;

public final class PhotoUrls implements ImageUrls {
    private String imageUrl;
    private String smallThumbUrl;
    private String mediumThumbUrl;
    private String largeThumbUrl;

    /**
     * Each field comes from ParamUtil.getStringOrEmpty under its key: image-url, small-thumb-url,
     * medium-thumb-url and large-thumb-url.
     */
    public static PhotoUrls parse(DataNode dataNode) {
        PhotoUrls photoUrls = new PhotoUrls();
        photoUrls.imageUrl = ParamUtil.getStringOrEmpty(dataNode, "image-url");
        photoUrls.smallThumbUrl = ParamUtil.getStringOrEmpty(dataNode, "small-thumb-url");
        photoUrls.mediumThumbUrl = ParamUtil.getStringOrEmpty(dataNode, "medium-thumb-url");
        photoUrls.largeThumbUrl = ParamUtil.getStringOrEmpty(dataNode, "large-thumb-url");
        return photoUrls;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getSmallThumbUrl() {
        return this.smallThumbUrl;
    }

    public final String getMediumThumbUrl() {
        return this.mediumThumbUrl;
    }

    public final String getLargeThumbUrl() {
        return this.largeThumbUrl;
    }
}
