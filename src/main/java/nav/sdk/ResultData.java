/*
 * Public-field record for one result. Each instance creates its own Adler32 when constructed.
 */
package nav.sdk;

public final class ResultData {
    public int flags;
    public int status;
    public String label;
    public long startTime;
    public long endTime;
    public int size;
    public int offset;
    public byte[] data;
    public byte[] extra;
    InflateEngine header;
    Adler32 parser = new Adler32();
}
