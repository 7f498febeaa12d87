// Stand-in for the app's two servers, which cannot be had here: the more-apps server
// (https://apps.example/moreapps/apps.php, POSTed by SplashActivity and ExitMoreApp) and the idea
// image server (http://images.example/idea/<category>/1 (<n>).jpg, read by ideaGrid and IdeaWall).
// Serves the files of one folder (stubs/server) on 127.0.0.1: a path ending in ".php" answers the
// ".json" file of the same name with every {{BASE}} replaced by this server's own address
// (http://127.0.0.1:<port>); any other path answers the file at that path, or 404.
// The app reads the two addresses from the system properties morpher.moreapps.url and
// morpher.idea.url; publishAddresses() points them here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {

    private final File root;
    private HttpServer server;

    /** root: the folder served, e.g. new File("stubs/server"). */
    public StubServer(File root) {
        this.root = root;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the two system properties the app reads its server addresses from to this server. */
    public void publishAddresses() {
        System.setProperty("morpher.moreapps.url", baseUrl() + "/moreapps/apps.php");
        System.setProperty("morpher.idea.url", baseUrl() + "/idea/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        // getPath() is decoded: ".../1%20(7).jpg" arrives as ".../1 (7).jpg".
        String path = exchange.getRequestURI().getPath();
        boolean feed = path.endsWith(".php");
        if (feed) {
            path = path.substring(0, path.length() - ".php".length()) + ".json";
        }
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type;
        if (feed) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{BASE}}", baseUrl())
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.endsWith(".png")) {
            type = "image/png";
        } else if (path.endsWith(".jpg")) {
            type = "image/jpeg";
        } else {
            type = "application/octet-stream";
        }
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getRequestBody().close();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
