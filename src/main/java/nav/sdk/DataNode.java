package nav.sdk;

import java.util.Enumeration;

/**
 * A DataNode represents a node in an associative tree.  DataNodes
 * can have zero or more attributes and zero or more children.
 * <p>
 * Each node has an ordered list of children.
 */
public abstract class DataNode {
    /**
     * The name used to identify this node.
     *
     * @return the name of this node (null if there is no name)
     */
    public abstract String getName();
    
    
    /**
     * Gets the parent of this node, or null if there is no
     * parent and this node is therefore a root node.
     *
     * @return the node this node is attached to or null if
     * there is no parent
     */
    public abstract DataNode getParent();
    
    
    /**
     * Gets the value of the attribute with the given name.
     * An exception is only thrown if the requested attribute
     * could not be found.
     * <p>
     * Attributes are key-value pairs where the key is a string
     * and the value is a sequence of bytes.
     *
     * @param attribName the name of the attribute to fetch
     * @return the value of that attribute
     * @throws AttributeNotFoundException if <code>attribName</code>
     * does not identify an attribute contained in this node
     */
    public abstract byte[] getAttribute(String attribName);


	/**
	 * Gets whether this node has the attribute represented by the given name.
	 * @param attribName the attribute name to check for
	 * @return true if this node contains the attribute represented by the given name
	 */
	public boolean hasAttribute(String attribName) {
		// Absence is detected only by AttributeNotFoundException. Any other exception from
		// getAttribute propagates.
		try {
			getAttribute(attribName);
			return true;
		} catch ( AttributeNotFoundException ex ) {
			return false;
		}
	}


    /**
     * Gets the number of children this node has.  If zero is
     * returned, this node does not have any children attached.
     *
     * @return the number of children this node has
     */
    public abstract int getChildCount();
    
    
    /**
     * Gets the enumerated names of all the attributes contained in
     * this node.  The returned enumeration may be empty if this
     * node does not have any attributes.
     * <p>
     * Tip: This is typically used in a <code>while</code> loop:
     * <p>
     * Enumeration en = node.getAttributeNames();
     * while( en.hasMoreElements() ) {
     *     String name = (String)en.nextElement();
     *     System.out.println(name);
     * }
     *
     * @return an enumeration of attribute names (Strings) for this node
     */
    public abstract Enumeration getAttributeNames();


	/**
	 * Gets the child node at the given index.
	 *
	 * @param index the index to retrieve
	 * @return the child node
	 * @throws IndexOutOfBoundsException if there is no child node
	 * at that index (always a runtime exception)
	 */
	public abstract DataNode getChild(int index) throws IndexOutOfBoundsException;


	/**
	 * Returns an enumeration of the children of this node.
	 * @return the children of this node
	 */
	public abstract Enumeration getChildren();


	/**
	 * Name matching is exact and case-sensitive. name must be non-null, and a child with a null
	 * name never matches.
	 */
	public final Enumeration getChildrenNamed(final String name) {
		return new LookaheadEnumeration() {
			private Enumeration children;
			{
				// Runs when the enumeration is created, so it walks the children returned at that
				// moment.
				children = getChildren();
			}
			protected final Object fetchNext() {
				Object result;
				for(;;) {
					DataNode child = (DataNode) children.nextElement();
					if (name.equals(child.getName())) {
						result = child;
						break;
					}
				};
				return result;
			}
		};
	}

	/**
	 * Empties this node by calling <code>release()</code>.
	 */
	public void clear() {
		release();
	}


	/**
	 * Utility method called by <code>toString()</code> to create the
	 * text description of this instance.  The primary string
	 * contains a dump of the tree beginning at this node.  It is
	 * formatted like so:
	 * <p>
	 * (node-name (attrib-name1=attrib-value1 ... attrib-nameN=attrib-valueN)
	 *  (child-name1 (attrib-name... )
	 *   (child-name... )
	 *   ...
	 *  )
	 *  (child-name2 ...)
	 *  ...
	 *  (child-nameN ...)
	 * )
	 * <p>
	 * Each set of parentheses represents a single node, with
	 * child nodes aligned 1 space to the right of the
	 * parent.  If a node has attributes, they are physically
	 * located to the <b>right</b> of the node name.  The first
	 * value is the attribute's name.  Then, an '=' sign separates
	 * the name of the attribute from its value.  If there is
	 * more than 1 attribute, they are separated by commas and
	 * printed in an unsorted manner.
	 *
	 * @param indLevel the number of spaces to display for indentation
	 * @return a text description of this node.  Will never be null
	 */
	private String describe(int indLevel) {
		// Recursion depth equals the depth of the tree below this node.
		StringBuffer retval = new StringBuffer();
		// Indent the specified number of spaces.
		for ( int i = 0; i < indLevel; i++ ) {
			retval.append(" ");
		}

		// Open the node tag.
		retval.append("(");
		// Print the name.
		retval.append(getName());

		// Then the attributes.
		retval.append(" (");

		// Enumerate attribute names to get the values
		Enumeration attribNames = getAttributeNames();
		while ( attribNames.hasMoreElements() ) {
			// Display the name of the attribute.
			String name = (String)attribNames.nextElement();
			retval.append(name);

			retval.append("=");

			// Then it's value.  If the value is greater than the limit of
			// 64 bytes, an abbreviated form is displayed instead.
			byte[] attribValue = getAttribute(name);
			// Values over 64 bytes: route ids are printed byte by byte as signed decimals, so a
			// byte of 255 prints as -1. Anything else is summarized by its length.
			if ( attribValue.length > 64 ) {
				if (name.equalsIgnoreCase("route-id") || name.equalsIgnoreCase("alt-route-id")) {
					StringBuffer sb = new StringBuffer();
					for ( int i = 0; i < attribValue.length; i++ ) {
						sb.append(attribValue[i]).append(" ");
					}
					retval.append(sb);
				} else {
					// Limit display of raw values to some max
					// size and display the actual size instead.
					retval.append("... " + attribValue.length + " bytes ...");
				}
			}
			else if ( attribValue.length == 8 && ( name.equals("free-flow-speed") || name.equals("speed") 
					|| name.equalsIgnoreCase("start") || name.equalsIgnoreCase("length")) ) {
				// Doubles.
				// This will need to be updated as new data types are
				// introduced to nodes.
				double dval = NameValuePair.getDoubleProperty(this,name);
				// Only 8-byte values under these names are shown as doubles. The same names with
				// other lengths fall through to the later tests or to plain text.
				retval.append(String.valueOf(dval));
			}
			else if ( (attribValue.length < 8) && (name.equals("age") || name.equals("type")) ) {
				// Longs.
				if ("url-args-template".equalsIgnoreCase(getName())) {
					// Inside a url-args-template node, age and type hold text rather than numbers.
					retval.append(new String(attribValue));
				} else {
					long val = MapProjection.parseLongAttribute(this,name);
					retval.append(String.valueOf(val));
				}                    	
			}
			else if ( name.equalsIgnoreCase("tx") || name.equalsIgnoreCase("ty") 
					|| name.equalsIgnoreCase("tz") || name.equalsIgnoreCase("priority")
					|| name.equalsIgnoreCase("max-priority") 
					|| name.equalsIgnoreCase("min-priority") || name.equalsIgnoreCase("passes")
					|| name.equalsIgnoreCase("lanes")) {
				// Ints or "int-1's".
				long val = MapProjection.parseLongAttribute(this,name);
				// Ints and one-byte values are both decoded as longs.
				retval.append(String.valueOf(val));
			}
			else if (name.equalsIgnoreCase("min-scale")) {                    		
				float val = FloatAttributeWriter.readFloat(this,name);
				retval.append(String.valueOf(val));
			}
			else if ( name.equalsIgnoreCase("base-draw-order") || name.equalsIgnoreCase("cache-budget")
					|| name.equalsIgnoreCase("download-priority") || name.equalsIgnoreCase("label-draw-order")
					|| name.equalsIgnoreCase("lam-index") || name.equalsIgnoreCase("max-zoom")
					|| name.equalsIgnoreCase("min-zoom") || name.equalsIgnoreCase("ref-tile-grid-level")
					|| name.equalsIgnoreCase("tile-size") || name.equalsIgnoreCase("max-version")
					|| name.equalsIgnoreCase("min-version") )  {
				long val = MapProjection.parseLongAttribute(this,name);
				retval.append(String.valueOf(val));
			}
			else {
				// Anything else is shown as string data.
				retval.append(new String(attribValue));
			}

			// Put a space between attributes.
			if ( attribNames.hasMoreElements() ) {
				// Separator only between attributes, so no trailing comma is written.
				retval.append(", ");
			}
		}

		// Close off the attributes and add any children.
		retval.append(")");
		
		// Each child goes on its own line one space deeper, and the closing parenthesis is then
		// indented to this node's level.
		if ( getChildCount() > 0 ) {
			retval.append("\n");

			Enumeration children = this.getChildren();
			while ( children.hasMoreElements() ) {
				DataNode node = (DataNode)children.nextElement();
				retval.append(node.describe(indLevel+1));
			}

			// Indent before finally closing the parent node.
			for ( int i = 0; i < indLevel; i++ ) {
				retval.append(" ");
			}
		}

		// Close the parent node tag.
		retval.append(")\n");

		// Replace non-printable characters to avoid side effects.
		for ( int i = 0; i < retval.length(); i++ ) {
			// Anything outside printable ASCII (space to '~'), except newline and tab, becomes
			// '.'. The whole buffer is rescanned, including child text that was already cleaned.
			char c = retval.charAt(i);
			if ( c < ' ' || c > '~' ) {
				if ( c != '\n' && c != '\t' ) {
					retval.setCharAt(i,'.');
				}
			}
		}

		return retval.toString();
	}

	/**
	 * Releases any resources held onto by this node.
	 */
	public abstract void release();
	
	/**
	 * Dumps the whole subtree starting at this node.
	 */
	public String toString() {
		return describe(0);
	}
}
