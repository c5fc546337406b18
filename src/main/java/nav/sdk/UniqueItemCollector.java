package nav.sdk;

// Queue that only accepts unique non-null items and sorts after each add
public final class UniqueItemCollector extends BaseQueue {
    private ItemComparator observer;

    public UniqueItemCollector(ItemComparator observerFlag) {
        observer = observerFlag;
    }

    @Override
    public final boolean accept(Object item) {
        // Duplicates are found with equals. A rejected item leaves the queue unchanged.
        if (item != null && !super.items.contains(item)) {
            super.items.addElement(item);
            // The whole queue is re-sorted after every accepted item.
            MergeSorter.sort(super.items, observer);
            return true;
        } else {
            return false;
        }
    }
}
