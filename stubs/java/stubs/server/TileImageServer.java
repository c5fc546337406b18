package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map tile servers: an HTTP server on localhost that answers
 * GET /tile?type=T&x=X&y=Y&z=Z&sz=S with an S-pixel PNG made from the request: a fill whose colour
 * comes from the tile's numbers and type, with "T z/x/y" written on it, so that a wrong tile shows.
 */
public final class TileImageServer {
    private final HttpServer server;

    public TileImageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tile", this::serve);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL of this server that a maptile-source reply hands to the SDK. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String type = "road";
        int x = -1;
        int y = -1;
        int z = -1;
        int size = 256;
        String query = exchange.getRequestURI().getQuery();
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length < 2) {
                    continue;
                }
                switch (kv[0]) {
                    case "type": type = kv[1]; break;
                    case "x": x = Integer.parseInt(kv[1]); break;
                    case "y": y = Integer.parseInt(kv[1]); break;
                    case "z": z = Integer.parseInt(kv[1]); break;
                    case "sz": size = Integer.parseInt(kv[1]); break;
                    default: break;
                }
            }
        } catch (NumberFormatException e) {
            x = -1;
        }
        if (x < 0 || y < 0 || z < 0 || size < 16 || size > 1024) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] png = render(type, x, y, z, size);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /** The tile image: its colour and its label both come from the type and the numbers. */
    public static byte[] render(String type, int x, int y, int z, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = ((x * 31 + y * 17 + z * 7) % 64) / 64f;
        float saturation = "satellite".equals(type) ? 0.9f : "hybrid".equals(type) ? 0.6f : 0.3f;
        g.setColor(Color.getHSBColor(hue, saturation, 0.95f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, size - 1, size - 1);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size / 12));
        g.drawString(type + " " + z + "/" + x + "/" + y, size / 16, size / 2);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
