// Stand-in (stubs/servers): the app backend behind erable_server, for the tests and the start command.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app backend ("Erable") the app reaches through R.string.erable_server:
 * GET versioning/{versionName}/{apiLevel} answers the version check
 * {type, content, store, backup, lastversion} (type 0: nothing to do, 1 mandatory update,
 * 2 optional update, 3 end of life, 4 message), and GET init answers the commercial segment
 * lists {"ucs":{"sosh":[...],"orange":[...]}} the V2T subscribe page matches the signed-in
 * identity against. Listens on 127.0.0.1 only.
 */
public final class AppBackendServer {

    private final HttpServer server;
    private volatile String versioning = "{\"type\":0}";
    private volatile String init = "{\"ucs\":{\"sosh\":[\"SOSH\"],\"orange\":[\"GP\",\"PRO\"]}}";
    private volatile String lastPath;

    private AppBackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/versioning/", exchange -> answer(exchange, versioning));
        server.createContext("/init", exchange -> answer(exchange, init));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the stand-in on the port of the app's erable_server setting. */
    public static AppBackendServer start(int port) throws IOException {
        return new AppBackendServer(port);
    }

    /** The next version checks get this answer. */
    public void setVersioning(int type, String content, String store, String backup, String lastVersion) {
        versioning = "{\"type\":" + type + ",\"content\":" + quote(content) + ",\"store\":" + quote(store)
                + ",\"backup\":" + quote(backup) + ",\"lastversion\":" + quote(lastVersion) + "}";
    }

    /** The path of the last request, e.g. /versioning/6.4.10/30. */
    public String lastPath() {
        return lastPath;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        lastPath = exchange.getRequestURI().getPath();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }
}
