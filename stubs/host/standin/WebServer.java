/*
 * Stand-in for the web servers the app downloads from, which can't be had here: the game-list
 * API, the game icons it names, the firmware manifest and the firmware files. One JDK HTTP server
 * on 127.0.0.1:80 serves them from data files (stubs/web by default); the host names in the
 * app's code reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer {

    private static HttpServer server;
    private static File root;

    /** Serves stubs/web. */
    public static void start() throws IOException {
        start(new File("stubs/web"));
    }

    /** Serves the given folder; a running server switches to it. */
    public static synchronized void start(File folder) throws IOException {
        root = folder;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", WebServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * GET /api/games/list/?mode=N answers that mode's game list (api/games/list/mode-N.json);
     * any other path is a file under the folder. Anything else is 404.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/api/games/list/")) {
            path = query != null && query.matches("mode=\\d+") ? "/api/games/list/mode-" + query.substring(5) + ".json" : "";
        }
        File file = new File(root, path);
        boolean found = "GET".equals(exchange.getRequestMethod()) && !path.contains("..") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
        exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
