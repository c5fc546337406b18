package nav.sdk;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A node stored in the flat array archive.nodes. The tree is encoded by index, parentIndex and
 * nextSibling, and a node's first child sits right after it. Its attribute values are in
 * archive.buffers from dataOffset, in descriptor parameter order.
 */
final class ArchiveEntry extends DataNode
    {

    	Layout archive;
        private RequestKey descriptor;
        int index;
        int nextSibling;
        int parentIndex;
        int dataOffset;
        /**
         * -1 means not yet counted. The cache is never reset, so the count assumes the archive
         * does not change.
         */
        private int childCountCache = -1;
        private Vector childCache;

        ArchiveEntry(Layout archive, RequestKey descriptor, int index)
		{
            this.archive = archive;
            this.descriptor = descriptor;
            this.index = index;
        }
        
        @Override
        public final String getName()
		{ return descriptor.name; }

        /**
         * Gets the parent node of this node.
         */
        @Override
        public final DataNode getParent()
		{
            // A parentIndex of -1 marks the root.
            if (parentIndex == -1)
                return null;
            return archive.nodes[parentIndex];
        }

        /**
         * Gets the number of attribute names of this node.
         */
        public final int getChildNameCount()
		{ return descriptor.params.size(); }

        /**
         * Destroyer, clear this node, reset if root.
         */
        @Override
        public final void clear()
		{
            // Children are cleared before the references are dropped. Exceptions are swallowed so
            // that archive and descriptor are always nulled, and any getter fails after clear.
            super.clear();
            try {
                Enumeration children = getChildren();
                while (children.hasMoreElements())
                    ((ArchiveEntry)children.nextElement()).clear();
                // Only the root drops the shared node and buffer arrays, which every entry of the
                // archive uses.
                if (parentIndex == -1) {
                    archive.nodes = null;
                    archive.buffers = null;
                }
            } catch (Exception ex) {
            }
            archive = null;
            descriptor = null;
        }

        /**
         * Gets the attribute of the specified name.
         */
        @Override
        public final byte[] getAttribute(String key)
		{
            // Linear search over the parameter names. A null key throws NullPointerException.
            for (int i = 0; i < descriptor.params.size(); i++)
                if (key.equals(descriptor.params.elementAt(i)))
                    return archive.buffers[dataOffset + i];
            // A missing name throws instead of returning null.
            throw new AttributeNotFoundException(key);
        }

        /**
         * Gets an enumeration of the attribute names for this node.
         */
        @Override
        public final Enumeration getAttributeNames()
		{ return descriptor.params.elements(); }

        /**
         * Gets an enumeration of children of this node.
         * The body of this node is not included in the enumeration.
         */
        @Override
        public final Enumeration getChildren()
		{ return new ChildIterator(); }

        /**
         * Gets the number of children in this node.
         * The body of this node is <em>not</em> included in the count.
         */
        @Override
        public final int getChildCount()
		{
            // The first call walks the sibling chain once, and later calls reuse the result.
            if (childCountCache == -1) {
                int count = 0;
                for (Enumeration i = getChildren(); i.hasMoreElements(); i.nextElement())
                    count++;
                childCountCache = count;
            }
            return childCountCache;
        }

        /**
         * Returns a direct child with specified index.
         * If the children have not yet been loaded, load them now.
         */
        @Override
        public final DataNode getChild(int n) throws IndexOutOfBoundsException
		{
            // All children are loaded on the first call. An index out of range throws from
            // Vector.elementAt.
            if (childCache == null) {
                childCache = new Vector();
                Enumeration i = getChildren();
                while (i.hasMoreElements())
                    childCache.addElement(i.nextElement());
            }
            return (DataNode)childCache.elementAt((int)n);
        }

        /**
         * Eliminates the children cache if any.
         * Tells the garbage collector hint that the children can be collected.
         */
        @Override
        public final void release()
		{
            // The next getChild rebuilds the cache. The child count cache is kept.
            if (childCache != null) {
                childCache.removeAllElements();
                childCache = null;
            }
        }

        /**
         * A realy simple iterator of child entries.
         */
        final class ChildIterator implements Enumeration
		{

            private int nextIndex;
            private ArchiveEntry owner;

            ChildIterator()
			{
                owner = ArchiveEntry.this;
                // The first child, if any, is the next node, and its parentIndex must equal this
                // index. Otherwise -1 marks that there are no children.
                nextIndex = ArchiveEntry.this.index + 1;
                if (nextIndex == ArchiveEntry.this.archive.nodes.length ||
                        ArchiveEntry.this.archive.nodes[nextIndex].parentIndex != ArchiveEntry.this.index)
                    nextIndex = -1;
            }
 
            public final boolean hasMoreElements()
			{ return nextIndex != -1; }

            public final Object nextElement()
			{
                if (!hasMoreElements())
                    throw new NoSuchElementException();
                ArchiveEntry ret = owner.archive.nodes[nextIndex];
                // The last child's nextSibling must be -1, or the enumeration runs on into other
                // nodes.
                nextIndex = ret.nextSibling;
                return ret;
            }

        } // end ChildIterator

    } // end ArchiveEntry
