/*
 * Round-trips element trees through the binary codec. MuxWriter.serialize encodes a tree with the
 * template library, and TileDecoder.decode reads it back from a StreamByteSource. templates()
 * loads that library from a classpath resource on every call. The tests check that names,
 * attributes, child order and signed doubles come back unchanged, and that a shape or record the
 * library lacks, or a field length too large for any array, raises an exception.
 */
package nav.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The element codec: a tree goes through the template library and comes back the same; shapes the
 * library lacks are refused both ways.
 */
public class ElementCodecTest {

    private static PropertyTable templates() {
        return SpeedLimitRegion.SpeedZoneReader.readTemplateLibrary(
                ElementCodecTest.class.getClassLoader().getResourceAsStream("nav/sdk/templates0.bin"));
    }

    @Test
    public void treeComesBackAsItWasSent() throws Exception {
        XmlElement reply = new XmlElement("reply");
        XmlElement error = new XmlElement("error", reply);
        error.putBytes("code", "4010".getBytes());
        error.putBytes("description", "no such request".getBytes());
        new XmlElement("query", reply);

        DataNode decoded = TileDecoder.decode(templates(), new StreamByteSource(MuxWriter.serialize(templates(), reply)));

        assertEquals("reply", decoded.getName());
        assertEquals(2, decoded.getChildCount());
        // The children come back in the order they were added: error at 0, query at 1.
        assertEquals("4010", new String(decoded.getChild(0).getAttribute("code")));
        assertEquals("no such request", new String(decoded.getChild(0).getAttribute("description")));
        assertEquals("query", decoded.getChild(1).getName());
    }

    @Test
    public void negativeDoubleComesBackWithItsSign() throws Exception {
        XmlElement point = new XmlElement("point");
        NameValuePair.setDoubleProperty(point, "lat", 33.64);
        NameValuePair.setDoubleProperty(point, "lon", -117.84);

        DataNode decoded = TileDecoder.decode(templates(), new StreamByteSource(MuxWriter.serialize(templates(), point)));

        // A delta of 0.0 asks for the exact double, sign included.
        assertEquals(-117.84, NameValuePair.getDoubleProperty(decoded, "lon"), 0.0);
        assertEquals(33.64, NameValuePair.getDoubleProperty(decoded, "lat"), 0.0);
    }

    @Test
    public void shapeMissingFromTheLibraryIsNotSent() {
        // An error element on its own, not under a reply, is a shape the library lacks. The same
        // element inside a reply serializes in the first test.
        XmlElement error = new XmlElement("error");
        error.putBytes("code", "1".getBytes());
        try {
            MuxWriter.serialize(templates(), error);
            fail();
        } catch (TemplateException expected) {
        }
    }

    @Test
    public void recordMissingFromTheLibraryIsNotRead() throws Exception {
        // one node, flags byte, then record index 1000 (varint, high bit ends it)
        byte[] tree = {(byte) 0x81, (byte) 0xC0, (byte) 0x68, (byte) 0x87};
        try {
            TileDecoder.decode(templates(), new StreamByteSource(tree));
            fail();
        } catch (SdkException expected) {
        }
    }

    @Test
    public void fieldLongerThanAnyArrayIsRefused() throws Exception {
        XmlElement reply = new XmlElement("reply");
        XmlElement error = new XmlElement("error", reply);
        error.putBytes("code", "4010".getBytes());
        error.putBytes("description", "no such request".getBytes());
        byte[] sent = MuxWriter.serialize(templates(), reply);
        // the length 4 before "4010" (varint, high bit ends it) becomes 2^31
        int at = new String(sent, "ISO-8859-1").indexOf("\u00844010");
        byte[] damaged = new byte[sent.length + 4];
        System.arraycopy(sent, 0, damaged, 0, at);
        // The copy leaves damaged[at] to damaged[at + 3] at zero and puts 0x88 at at + 4, so the
        // one length byte becomes five. The rest of the message is moved 4 bytes on to make room.
        damaged[at + 4] = (byte) 0x88;
        System.arraycopy(sent, at + 1, damaged, at + 5, sent.length - at - 1);
        try {
            TileDecoder.decode(templates(), new StreamByteSource(damaged));
            fail();
        } catch (SdkException expected) {
        }
    }
}
