/*
 * Holds four edge coordinates, set once by the constructor and read through final getters, and
 * passes its fifth constructor argument to IntHolder. The constructor takes them in the order
 * left, top, right, bottom.
 */
package nav.sdk;

public class Bounds extends IntHolder {
    private int bottom;
    private int left;
    private int top;
    private int right;

    public Bounds(final int left, final int top, final int right, final int bottom, final int n) {
        super(n);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getRight() {
        return this.right;
    }
}
