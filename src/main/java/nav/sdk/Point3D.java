/*
 * Builds a tile position from a DataNode: the tx, ty and tz attributes, plus child nodes sorted
 * into roads (names starting "road-") and areas (names starting "area-"). Other children are
 * ignored. Roads are heap-sorted using a blank RoadSegment as the ordering object. flags starts at
 * 0, and the constructor does not set time.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class Point3D {
    private Vector areas;
    public int flags;
    private Vector roads;
    public int tileX;
    public int tileY;
    public int tileZ;
    public long time;

    public Point3D(DataNode pos) {
        // The parsed long is cast to int, so values outside the int range wrap.
        this.tileX = (int) MapProjection.parseLongAttribute(pos, "tx");
        this.tileY = (int) MapProjection.parseLongAttribute(pos, "ty");
        this.tileZ = (int) MapProjection.parseLongAttribute(pos, "tz");
        Enumeration e = pos.getChildren();
        this.roads = new Vector();
        this.areas = new Vector();
        while (e.hasMoreElements()) {
            DataNode node = (DataNode) e.nextElement();
            if (node.getName().startsWith("road-")) {
                this.roads.addElement(new RoadSegment(node));
            } else if (node.getName().startsWith("area-")) {
                this.areas.addElement(new SearchRequestXml(node));
            }
        }
        HeapSorter.heapSort(this.roads, new RoadSegment());
        this.flags = 0;
    }

    @Override
    public final String toString() {
        // For example "3,5,12" for tiles 3, 5 and 12.
        return this.tileX + "," + this.tileY + "," + this.tileZ;
    }
}
