/*
 * Keeps map elements in a table keyed by name and hands out ordered views from a sorter built over
 * this registry. Every add or remove first invalidates the sorter, so the next ascending or
 * descending view reflects the change, while lookups by name go straight to the table.
 */
package nav.sdk;

import java.util.Hashtable;
import java.util.Vector;

public final class ElementRegistry {
    Hashtable<String, MapContext.MapElement> elements;
    private EntrySorter elementIndex;

    public ElementRegistry() {
        elements = new Hashtable<String, MapContext.MapElement>();
        elementIndex = new EntrySorter(this);
    }

    public final void addElement(MapContext.MapElement mapElement) {
        elementIndex.invalidate();
        // An element whose name is already present replaces the earlier one.
        elements.put(mapElement.getName(), mapElement);
    }

    public final void removeElement(MapContext.MapElement mapElement) {
        elementIndex.invalidate();
        elements.remove(mapElement.getName());
    }

    public final MapContext.MapElement findElement(String name) {
        return elements.get(name);
    }

    public final Vector<MapContext.MapElement> getElements() {
        return elementIndex.getAscending();
    }

    public final Vector<MapContext.MapElement> getVisibleElements() {
        return elementIndex.getDescending();
    }

}
