/*
 * Holds a mutable star count and a text label for one rating, exposed through plain getters and
 * setters with no validation.
 */
package nav.sdk;

public final class Rating {
    private int star;
    private String label;

    public final int getStar() {
        return this.star;
    }

    public final void setStar(int value) {
        this.star = value;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String value) {
        this.label = value;
    }
}
