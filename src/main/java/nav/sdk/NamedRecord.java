/*
 * Extends MessageChannel with a mutable name, description and route. Each getter returns what its
 * setter last stored, or null before any set, and nothing is checked on the way in.
 */
package nav.sdk;

public final class NamedRecord extends MessageChannel {
    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(final String description) {
        this.description = description;
    }

    public final GeoLocation getRoute() {
        return this.route;
    }

    public final void setRoute(final GeoLocation route) {
        this.route = route;
    }

    private String name;
    private String description;
    private GeoLocation route;
}
