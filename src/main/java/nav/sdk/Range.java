/*
 * Holds a start, an end and a total as ints. The no-argument constructor leaves all three at 0,
 * and the two-argument one leaves total at 0. toString joins the three with spaces, e.g. "0 9
 * 120".
 */
package nav.sdk;

public final class Range {
    private int start;
    private int end;
    private int total;

    public Range() {
    }

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int getStart() {
        return this.start;
    }

    public final void setStart(int i) {
        this.start = i;
    }

    public final int getEnd() {
        return this.end;
    }

    public final void setEnd(int i) {
        this.end = i;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setTotal(int i) {
        this.total = i;
    }

    @Override
    public final String toString() {
        return this.start + " " + this.end + " " + this.total;
    }
}
