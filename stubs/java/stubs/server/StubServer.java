package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.UUID;

import nav.sdk.DataNode;
import nav.sdk.MuxWriter;
import nav.sdk.PropertyTable;
import nav.sdk.StreamByteSource;
import nav.sdk.TileDecoder;
import nav.sdk.XmlElement;

/**
 * Stand-in for the SDK's service (the real one can't be had): listens on localhost and speaks the
 * SDK's framed element protocol with the project's own codec and template library. It answers
 * identification with a client-guid, passes each request to the Handler registered for its name,
 * and answers a request that no handler serves with the protocol's error reply.
 * See README-HANDLERS.txt.
 */
public final class StubServer {
    /** Error code of a request the service does not support. */
    public static final int UNSUPPORTED = 4010;

    private final ServerSocket socket;
    private final Hashtable handlers = new Hashtable();
    private final PropertyTable templates;
    private Thread acceptThread;

    public StubServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        templates = readTemplates();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void register(String requestName, Handler handler) {
        handlers.put(requestName, handler);
    }

    public void start() {
        acceptThread = new Thread("stub server") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        new Thread("stub server connection") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                int header = in.read();
                if (header < 0) {
                    break;
                }
                byte[] name = new byte[(header & 0x3F) + 1];
                in.readFully(name);
                int size = 0;
                for (int i = (header >>> 6) + 1; i > 0; i--) {
                    size = (size << 8) | in.readUnsignedByte();
                }
                byte[] body = new byte[size];
                in.readFully(body);
                String frame = new String(name, "ISO-8859-1");
                if ("iden!".equals(frame)) {
                    // 20 bytes naming the template library, then the identification element
                    DataNode iden = decode(body, 20);
                    writeFrame(out, "iden", (byte) 0, identify(iden));
                } else {
                    // flags byte, request id byte, then <query> holding the request element
                    DataNode query = decode(body, 2);
                    writeFrame(out, frame, body[1], answer(query.getChild(0)));
                }
                out.flush();
            }
        } catch (IOException e) {
            // the SDK closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    private XmlElement identify(DataNode iden) {
        XmlElement reply = new XmlElement("iden-reply");
        reply.putBytes("client-guid", iden.hasAttribute("client-guid") ? iden.getAttribute("client-guid")
                : UUID.randomUUID().toString().getBytes());
        return reply;
    }

    private XmlElement answer(DataNode request) {
        Handler handler = (Handler) handlers.get(request.getName());
        try {
            if (handler == null) {
                throw new ServiceError(UNSUPPORTED, "unsupported request " + request.getName());
            }
            return handler.reply(request);
        } catch (ServiceError e) {
            XmlElement reply = new XmlElement("reply");
            XmlElement error = new XmlElement("error", reply);
            error.putBytes("code", String.valueOf(e.getCode()).getBytes());
            error.putBytes("description", String.valueOf(e.getMessage()).getBytes());
            return reply;
        }
    }

    private DataNode decode(byte[] body, int offset) throws Exception {
        byte[] tree = new byte[body.length - offset];
        System.arraycopy(body, offset, tree, 0, tree.length);
        return TileDecoder.decode(templates, new StreamByteSource(tree));
    }

    private void writeFrame(OutputStream out, String name, byte id, XmlElement reply) throws IOException {
        byte[] tree = MuxWriter.serialize(templates, reply);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int size = tree.length + 1;
        byte[] nameBytes = name.getBytes("ISO-8859-1");
        frame.write((3 << 6) | (nameBytes.length - 1));
        frame.write(nameBytes);
        frame.write(size >>> 24);
        frame.write(size >>> 16);
        frame.write(size >>> 8);
        frame.write(size);
        frame.write(id);
        frame.write(tree);
        out.write(frame.toByteArray());
    }

    /**
     * The SDK's own template library, read with the SDK's own reader.
     */
    private static PropertyTable readTemplates() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("nav/sdk/templates0.bin");
        try {
            Class reader = Class.forName("nav.sdk.SpeedLimitRegion$SpeedZoneReader");
            Method read = reader.getDeclaredMethod("readTemplateLibrary", InputStream.class);
            read.setAccessible(true);
            return (PropertyTable) read.invoke(null, in);
        } catch (Exception e) {
            throw new IOException("template library: " + e, e);
        } finally {
            in.close();
        }
    }
}
