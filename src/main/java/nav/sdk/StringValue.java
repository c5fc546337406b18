package nav.sdk;

/**
 * A text value held by a ring cache entry.
 */
public final class StringValue {
    private final String text;

    public StringValue(String text) {
        this.text = text;
    }
}
