/*
 * A named element tree with byte-array attributes and ordered children, used here to build request
 * bodies. The attribute table and the child vector are created on first use, and readers treat
 * their absence as empty. addChild links parent and child in both directions and refuses a child
 * that already has a parent. Passing a parent to the constructor attaches the new element to it at
 * once.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlElement extends DataNode {
    private String name;
    private XmlElement parent;
    private Hashtable table;
    private Vector children;

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final DataNode getParent() {
        return this.parent;
    }

    @Override
    public final byte[] getAttribute(String name) {
        byte[] val;
        // A missing name throws instead of returning null, so callers that are unsure should call
        // hasAttribute first.
        if ((val = (byte[]) (this.table == null ? null : this.table.get(name))) != null) {
            return val;
        } else {
            throw new AttributeNotFoundException(name);
        }
    }

    @Override
    public final boolean hasAttribute(String name) {
        boolean flag;
        if (this.table == null) {
            flag = false;
        } else {
            flag = this.table.containsKey(name);
        }

        return flag;
    }

    @Override
    public final int getChildCount() {
        int ret;
        if (this.children == null) {
            ret = 0;
        } else {
            ret = this.children.size();
        }

        return ret;
    }

    @Override
    public final Enumeration getAttributeNames() {
        // Returns an empty enumeration instead of null when no attribute has ever been set.
        return this.table == null ? new EmptyEnumeration() : this.table.keys();
    }

    @Override
    public final Enumeration getChildren() {
        return this.children == null ? new EmptyEnumeration() : this.children.elements();
    }

    @Override
    public final DataNode getChild(int pos) throws IndexOutOfBoundsException {
        // With no children every position throws. Otherwise Vector.elementAt throws
        // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, for an invalid
        // position.
        if (this.children == null) {
            throw new IndexOutOfBoundsException();
        }

        return (DataNode) this.children.elementAt(pos);
    }

    @Override
    public final void release() {
        // Trims spare vector capacity, then recurses into every child so that the whole subtree is
        // released.
        if (this.children != null) {
            this.children.trimToSize();
        }

        Enumeration enu = this.getChildren();
        while (enu.hasMoreElements()) {
            ((DataNode) enu.nextElement()).release();
        }
    }

    public XmlElement(String name, XmlElement parent) {
        this.name = name;
        // Attaching through addChild sets the parent link and applies the single-parent check.
        if (parent != null) {
            parent.addChild(this);
        }

    }

    public XmlElement(String name) {
        this(name, (XmlElement) null);
    }

    public final void putBytes(String name, byte[] data) {
        if (this.table == null) {
            // Hashtable rejects null keys and values, so a null name or null data throws
            // NullPointerException.
            this.table = new Hashtable(3);
        }

        this.table.put(name, data);
    }

    public final void putString(String name, String value) {
        // The string is stored as encoded bytes, so getAttribute returns those bytes, not the
        // String.
        this.putBytes(name, TextUtils.getBytes(TextUtils.nullToEmpty(value)));
    }

    public final void addChild(XmlElement child) {
        // Nothing in this class clears parent, so once attached an element cannot be moved under
        // another parent.
        if (child.parent != null) {
            throw new IllegalStateException("attaching a child with a parent");
        }

        if (this.children == null) {
            this.children = new Vector();
        }

        this.children.addElement(child);
        child.parent = this;
    }
}
