/*
 * Writes the timestamp of each handled key as a long and counts how many keys were handled.
 */
package nav.sdk;

final class CounterHandler extends ByteOutput {
    public long handledCount;

    public final void handle(RequestKey key) {
        this.writeLong(key.timestamp);
        ++this.handledCount;
    }
}
