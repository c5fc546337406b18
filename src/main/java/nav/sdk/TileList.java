package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public class TileList {

	private final static int MAX_POINT_COUNT = 200;
	public Vector tiles;
	
	public TileList(DataNode node, int minZoomLevel, int maxZoomLevel) {

		tiles = new Vector();

		int pointCount = 0;
		int zoom = 0;
		Enumeration children = node.getChildrenNamed("vector-tile");
		while (children.hasMoreElements()) {
			if (zoom < 0) {
				continue;
			}
			// At most MAX_POINT_COUNT (200) tiles are read; the remaining children are left
			// unread.
			if (pointCount >= MAX_POINT_COUNT) {
				break;
			}
			tiles.addElement(new Point3D(
					(DataNode) children.nextElement()));
			zoom++;
			pointCount++;
		}
	}
	
	public TileList(){
		
	}
	

	/**
	 * Empty tokens are kept. For example, "a,,b," split on "," gives "a", "", "b", "", and text
	 * without the delimiter gives one token.
	 */
	public static String[] split(String original, String delimiter) {

		// Parse nodes into vector
		Vector nodes = new Vector();

		// Offset for substring
		int index = 0;

		// Find first "delimiter"
		int indexOf = original.indexOf(delimiter);

		while (indexOf != -1) {

			// Found at least one delimiter
			if (indexOf >= index) {
				nodes.addElement(original.substring(index, indexOf));
			}

			// Start next search from end of delimiter
			index = indexOf + delimiter.length();

			// Find next "delimiter"
			indexOf = original.indexOf(delimiter, index);
		}

		// Add last token to vector
		nodes.addElement(original.substring(index, original.length()));

		// Write tokens to string array and return
		String[] tokens = new String[nodes.size()];
		for (int i = 0; i < nodes.size(); i++) {
			tokens[i] = nodes.elementAt(i).toString();
		}
		return tokens;
	}

	
}
