/*
 * Wraps a BinaryReader as a byte source, passing it through the data source's wrapStream first
 * when the session capabilities report secure. It needs an initialised AppConfig.
 */
package nav.sdk;

public final class EncodedInputStream extends DelegatingStream {
    public EncodedInputStream(BinaryReader input) {
        super(AppConfig.getInstance().getCapabilities().isSecure() ? new StreamByteSource(AppConfig.getInstance().getDataSource().wrapStream(new ByteStreamAdapter(input), false)) : new StreamByteSource(new ByteStreamAdapter(input)));
    }
}
