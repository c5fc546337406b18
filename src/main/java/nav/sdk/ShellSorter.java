/*
 * Sorts a VectorList2 in place by Shell sort: gaps come from a FibonacciSequence built on the list
 * size until it reports done, and each gap runs an insertion sort over elements that many places
 * apart.
 */
package nav.sdk;

public final class ShellSorter {

	public static void sort(VectorList2 vector,
							ItemComparator ObjectComparator) {
		ShellSorter shellSorter = new ShellSorter(vector, ObjectComparator,
				new FibonacciSequence(vector.size()));
		while (!shellSorter.gapSequence.isDone()) {
			int gap = shellSorter.gapSequence.next();
			for (int i = 0; i < shellSorter.items.size(); i++) {
				Object obj = shellSorter.items.get(i);
				int current;
				for (current = i; current >= gap; current -= gap) {
					Object tmp = shellSorter.items.get(current - gap);
					// Shifting stops only when obj compares greater, so obj is placed before
					// earlier elements that compare equal to it.
					if (shellSorter.comparator.compare(obj, tmp) > 0)
						break;
					shellSorter.items.set(current, tmp);
				}
				shellSorter.items.set(current, obj);
			}
		}
	}

	private ShellSorter(VectorList2 vector,
						ItemComparator ObjectComparator, FibonacciSequence gapSequence) {
		items = vector;
		comparator = ObjectComparator;
		this.gapSequence = gapSequence;
	}

	private VectorList2 items;
	private ItemComparator comparator;
	private FibonacciSequence gapSequence;
}
