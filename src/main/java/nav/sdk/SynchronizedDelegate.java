/*
 * Forwards each HandlerRegistry call to the wrapped registry while holding this wrapper's lock, so
 * calls made through one wrapper never run at the same time. Code that uses the inner registry
 * directly does not take that lock.
 */
package nav.sdk;

public final class SynchronizedDelegate implements HandlerRegistry {

    public SynchronizedDelegate(HandlerRegistry modelProcessor) {
        m_delegate = modelProcessor;
    }

    public final synchronized void startAll() {
        m_delegate.startAll();
    }

    public final synchronized void close() {
        m_delegate.close();
    }

    public final synchronized void reset() {
        m_delegate.reset();
    }

    public final synchronized Packer findHandler(String name) {
        return m_delegate.findHandler(name);
    }

    public final synchronized void setHandler(Packer packer) {
        m_delegate.setHandler(packer);
    }

    private final HandlerRegistry m_delegate;
}
