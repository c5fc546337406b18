/*
 * A Place2 that also keeps an ordered list of FuelSettings steps. getStep throws for an index
 * outside 0 to size - 1.
 */
package nav.sdk;

import java.util.Vector;

public final class StepList extends Place2 {
    private Vector steps = new Vector();

    public final int size() {
        return this.steps.size();
    }

    public final FuelSettings getStep(int i) throws IndexOutOfBoundsException {
        return (FuelSettings) this.steps.elementAt(i);
    }

    public final void addStep(FuelSettings step) {
        this.steps.addElement(step);
    }
}
