/*
 * Serialises DataNode trees, resolving each node to a template entry through a PropertyTable.
 * write walks the tree and fills the three sections, getEncodedSize reports the total, and encode
 * copies them into a caller's array after a varint count prefix. reset clears the sections so the
 * encoder can be reused.
 */
package nav.sdk;

import java.util.Enumeration;

/**
 * Encodes an DataNode tree into three sections: two flag bits per node, one length-section entry
 * per node, and attribute values in the body.
 */
public final class MessageEncoder {
    private TwoBitPacker flagSection;
    private CounterHandler lengthSection;
    private PropertyTable resolver;
    private ByteWriter bodySection;

    public MessageEncoder(PropertyTable resolver) {
        this.resolver = resolver;
        this.flagSection = new TwoBitPacker();
        this.lengthSection = new CounterHandler();
        // A non-zero "obsecurity" entry selects XorTransform as the body writer in place of the
        // plain ByteWriter.
        if (this.resolver.hasNonZeroValue("obsecurity")) {
            this.bodySection = new XorTransform();
        } else {
            this.bodySection = new ByteWriter();
        }
    }

    public final void reset() {
        this.flagSection.clear();
        this.lengthSection.clear();
        this.bodySection.clear();
    }

    public final void write(DataNode root) {
        // The root is written as a last sibling.
        writeNode(root, true);
    }

    public final void encode(byte[] buffer, int offset) {
        ByteBufferWriter s = new ByteBufferWriter(buffer, offset);
        // The size is checked before anything is written, so a short array is left unchanged.
        if (buffer.length - offset < getEncodedSize()) {
            throw new IllegalArgumentException("array too short");
        }
        // Output order is the count from the length section as a varint, then the flag, length and
        // body sections.
        s.write(Packer.packVarint(this.lengthSection.handledCount));
        s.writeStream(this.flagSection.getBuffer());
        s.writeStream(this.lengthSection.getBuffer());
        s.writeStream(this.bodySection.getBuffer());
    }

    public final int getEncodedSize() {
        // counts up to 127 need a single prefix byte
        byte[] c = this.lengthSection.handledCount <= 127 ? new byte[]{(byte) this.lengthSection.handledCount} : Packer.packVarint(this.lengthSection.handledCount);
        return c.length + this.flagSection.size() + this.lengthSection.size() + this.bodySection.size();
    }

    /**
     * Writes the tree depth-first in pre-order. The two flag bits are (last sibling, has no
     * children); a root with two leaf children gives (true,false), (false,true), (true,true). A
     * node with no template entry, or without one of the entry's params, throws TemplateException,
     * and sections already written are not rolled back.
     */
    private void writeNode(DataNode node, boolean last) {
        RequestKey attr = this.resolver.findEntry(node);
        if (attr == null) {
            throw new TemplateException(node);
        }
        this.flagSection.writeBits(last, !node.getChildren().hasMoreElements());
        this.lengthSection.handle(attr);
        // Attribute values go to the body in the order the template lists its params, so the
        // reader must use the same order.
        Enumeration e = attr.params.elements();
        while (e.hasMoreElements()) {
            byte[] value = node.getAttribute((String) e.nextElement());
            if (value == null) {
                throw new TemplateException(attr);
            }
            this.bodySection.writeBlock(value);
        }
        for (Enumeration e2 = node.getChildren(); e2.hasMoreElements(); ) {
            writeNode((DataNode) e2.nextElement(), !e2.hasMoreElements());
        }
    }
}
