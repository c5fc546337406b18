package nav.sdk;

/**
 * A result source that also exposes its stores by index.
 */
public interface StoreProvider extends ResultSource {
    /** Get the number of stores added the source */
    int getStoreCount();

    /** Get the information of the store
     * @param i
     *            index of the store to retrieve
     *            @return Returns CouponSource object of the store */
    CouponSource getStore(int i);
}
