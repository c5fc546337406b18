/*
 * Stores one GeoLocation alongside the inherited image options; it stays null until setContent is
 * called.
 */
package nav.sdk;

public final class ContentHolder extends ImageOptions {
    private GeoLocation content;

    public final void setContent(GeoLocation c) {
        this.content = c;
    }

    public final GeoLocation getContent() {
        return this.content;
    }
}
