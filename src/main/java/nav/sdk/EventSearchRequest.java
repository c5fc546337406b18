/*
 * Runs one event search at a time. attach marks a request in progress, wraps it in a TaskRequest
 * with itself as the transaction listener and starts it. The transaction callbacks then report
 * back to the EventSearchListener. onResult turns the reply's proxmatch, proxmatch-summary and
 * proxmatch-content children into a PoiEventCollection, then signals result and completion. The
 * handle field doubles as a live marker: onStart and onResult clear it, and onResult drops replies
 * that arrive when it is null.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;

public final class EventSearchRequest
        extends BasePlugin
        implements TransactionListener {
    private TaskRequest handle;
    private EventSearchListener listener;

    public EventSearchRequest(EventSearchListener callback) {
        listener = callback;
    }

    @Override
    public final synchronized void attach(BaseRequest3 request) {
        // A second attach before the first finishes or is cancelled throws IllegalStateException;
        // synchronized keeps the check and the set atomic.
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        requestInProgress = true;

        handle = new TaskRequest(request, this);
        listener.onRequestStart(this);
        handle.start();
    }

    /**
     * Clears the in-progress flag even when nothing was running; the handle reference itself is
     * kept.
     */
    public final synchronized void cancelRequest() {
        if (requestInProgress && handle != null) {
            handle.cancel();
        }

        requestInProgress = false;
    }

    @Override
    public final boolean isRequestInProgress() {
        return requestInProgress;
    }

    /**
     * Reports cancellation to the listener and drops the handle, so a later onResult for this task
     * returns without doing anything.
     */
    public final void onStart(Transaction transaction) {
        listener.onRequestCancelled(this);
        handle = null;
    }

    public final synchronized void onResult(Transaction transaction, DataNode dataNode) {
        try {
            // A null handle means the task was already finished or reported cancelled, so the
            // reply is ignored.
            if (handle == null) {
                return;
            }

            requestInProgress = false;

            PoiEventCollection result = new PoiEventCollection();
            // Only proxmatch entries advance i, so each match's spec records its position among
            // matches alone.
            int i = 0;

            Enumeration children = dataNode.getChildren();
            while (children.hasMoreElements()) {
                DataNode entry = (DataNode) children.nextElement();
                String entryName = entry.getName();

                if (entryName.equalsIgnoreCase("proxmatch")) {
                    LayerWrapper eb = PoiEntry.parseEvent(entry);
                    IndexCount spec = PoiEntry.createSpec(handle, i++);
                    eb.setSearchInfo(spec);
                    result.addPoi(eb);
                } else if (entryName.equalsIgnoreCase("proxmatch-summary")) {
                    int count = (int) MapProjection.parseLongAttribute(entry, "count");

                    // decode the "time" attribute as an unsigned big-endian number
                    byte[] timeBytes = entry.getAttribute("time");
                    long time = 0L;
                    // More than eight bytes cannot fit in a long. Bytes are ORed in from the last
                    // one with the shift growing by 8, e.g. {0x01, 0x02} gives 0x0102 = 258, and
                    // an empty array gives 0.
                    if (timeBytes.length > 8) {
                        throw new IllegalArgumentException("beunpack input too long");
                    }
                    int pos = timeBytes.length - 1;
                    int shift = 0;
                    while (pos >= 0) {
                        time |= (long) (timeBytes[pos] & 0xff) << shift;
                        pos--;
                        shift += 8;
                    }
                    // An eight-byte value whose top bit is set wraps negative in a long and is
                    // rejected.
                    if (time < 0L) {
                        throw new IllegalArgumentException("beunpack result is negative");
                    }

                    // utc-offset arrives as text; a non-numeric value makes Long.parseLong throw,
                    // which lands in the catch below.
                    long utcOffset = Long.parseLong(ParamUtil.getString(entry, "utc-offset"));
                    PriceInfo priceInfo = new PriceInfo(count, time, utcOffset);

                    Category address = NamedPayload.fromRecord(AnimationController.getOnlyChild(entry, "category"));
                    priceInfo.setAddress(address);

                    SearchFilter2 filters = new SearchFilter2(AnimationController.getOnlyChild(entry, "search-filter"));
                    priceInfo.setFilters(filters);

                    Enumeration eventContents = entry.getChildrenNamed("event-content");
                    // A null from getChildrenNamed is treated as having no event-content children.
                    if (eventContents != null) {
                        while (eventContents.hasMoreElements()) {
                            Poi p = SearchResultHandler.parseContent((DataNode) eventContents.nextElement());
                            priceInfo.addItem(p);
                        }
                    }

                    result.addSegment(priceInfo);
                } else if (entryName.equalsIgnoreCase("proxmatch-content")) {
                    Poi pb = SearchResultHandler.parseContent(AnimationController.getOnlyChild(entry,
                            "event-content"));
                    SearchFilter2 filters = new SearchFilter2(AnimationController.getOnlyChild(entry,
                            "search-filter"));
                    pb.addFilters(filters);
                    result.addEvent(pb);
                }
            }

            // The paging tag and the finished flag come from the whole reply node, not from its
            // children.
            result.setTag(getIterResultState(dataNode));
            result.setFinished(isExhausted(dataNode));

            listener.onSearchResult(result, this);
            listener.onRequestComplete(this);
            handle = null;
        } catch (Exception e) {
            // Any parsing failure is logged and reported to the listener as an NBException with
            // code 66, instead of the result and completion calls.
            Log2.logAt("Internal Exception on Event Search Handling",
                            32L, (byte) 2);
            Log2.logThrowable(e, 32L, (byte) 2);

            NBException nbException =
                    new NBException(66, e);
            listener.onRequestError(nbException, this);
        }
    }

    /**
     * Errors only clear the flag and notify the listener; handle is not cleared here.
     */
    public final void onError(Transaction transaction, NBException exception) {
        requestInProgress = false;
        listener.onRequestError(exception, this);
    }

    public final void onProgress(Transaction transaction, int amount) {
        listener.onRequestProgress(amount, this);
    }

    /**
     * Completion is reported to the listener as a timeout.
     */
    public final void onComplete(Transaction transaction) {
        requestInProgress = false;
        listener.onRequestTimedOut(this);
    }
}
