// Stand-in (stubs/servers): the apps catalogue behind appsplus_catalogue_url and appsplus_tracking_url, for the tests and the start command.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AppsCatalogueServer {

    public static final int PORT = 18093;

    private static HttpServer server;
    private static volatile boolean failing;
    private static final List<String> trackingBodies = new CopyOnWriteArrayList<>();

    private AppsCatalogueServer() {
    }

    /** The list: one section with this app (installed) and one app that is not installed. */
    static String catalogue() {
        String base = "http://127.0.0.1:" + PORT;
        return "{\"lists\": [{\"title\": \"Operator apps\", \"source\": \"section\", \"apps\": ["
                + "{\"type\": \"application\", \"author\": \"Voicemail\", \"name\": \"com.orange.vvm\","
                + " \"iconUrl\": \"" + base + "/icons/voicemail.png\","
                + " \"version\": \"https://play.google.com/store/apps/details?id=com.orange.vvm\","
                + " \"description\": \"Your <b>voicemail</b> in a list.\"},"
                + "{\"type\": \"application\", \"author\": \"Notes\", \"name\": \"com.example.standin.notes\","
                + " \"iconUrl\": \"" + base + "/icons/notes.png\","
                + " \"version\": \"https://play.google.com/store/apps/details?id=com.example.standin.notes\","
                + " \"description\": \"Write things down.\"}]}]}";
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/apps/", exchange -> {
            if (failing) {
                send(exchange, 500, "text/plain", "catalogue unavailable".getBytes(StandardCharsets.UTF_8));
            } else {
                // always revalidated: the app keeps the last list for when the catalogue fails
                exchange.getResponseHeaders().add("Cache-Control", "max-age=0");
                send(exchange, 200, "application/json", catalogue().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/tracking/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            trackingBodies.add(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/icons/", exchange -> send(exchange, 200, "image/png", icon()));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Answers the list again and forgets the tracking posts received. */
    public static void reset() {
        failing = false;
        trackingBodies.clear();
    }

    /** While true, the list request answers HTTP 500. */
    public static void setFailing(boolean value) {
        failing = value;
    }

    /** Bodies of the tracking posts received, oldest first. */
    public static List<String> trackingBodies() {
        return trackingBodies;
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, new Color(0xFF, 0x79, 0x00).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("apps catalogue stand-in on 127.0.0.1:" + PORT);
    }
}
