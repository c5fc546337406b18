package nav.sdk;

import com.jalnetec.nb.NBException;

/** a callback interface used to deliver transaction status and results */
public interface TransactionListener {
	/**
	 * Each callback names the transaction it concerns.
	 */
	void onStart(Transaction transaction);
	void onError(Transaction transaction, NBException error);
	void onProgress(Transaction transaction, int phase);
	void onResult(Transaction transaction, DataNode result);
	void onComplete(Transaction transaction);
}
