/*
 * Passes each of the four transaction callbacks first to the inherited BaseRequest handling and
 * then to a delegate TransactionListener. The overrides are final, so subclasses keep this order
 * but cannot replace it.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public abstract class DelegatingRequestListener extends BaseRequest {

    /**
     * Set only by the constructor and called on every callback, so it must be non-null before the
     * first transaction event.
     */
    protected TransactionListener delegate;

    public DelegatingRequestListener(TransactionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onStart(Transaction transaction) {
        super.onStart(transaction);
        delegate.onStart(transaction);
    }

    @Override
    public final void onError(Transaction transaction, NBException error) {
        super.onError(transaction, error);
        delegate.onError(transaction, error);
    }

    @Override
    public final void onProgress(Transaction transaction, int progress) {
        super.onProgress(transaction, progress);
        delegate.onProgress(transaction, progress);
    }

    @Override
    public final void onComplete(Transaction transaction) {
        super.onComplete(transaction);
        delegate.onComplete(transaction);
    }
}
