/*
 * Carries an image URL and raw image bytes. Same-package code sets the fields directly, and the
 * getters return them as stored.
 */
package nav.sdk;

public final class ImageResult implements ImageSource2 {
    String imageUrl;
    byte[] imageBinary;

    @Override
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public final byte[] getImageBinary() {
        return this.imageBinary;
    }
}
