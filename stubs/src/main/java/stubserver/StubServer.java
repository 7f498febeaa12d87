// Stand-in for the app's two servers, which cannot be had here: the more-apps server
// (https://apps.example/moreapps/apps.php, POSTed by SplashActivity and ExitMoreApp) and the idea
// image server (http://images.example/idea/<category>/1 (<n>).jpg, read by ideaGrid and IdeaWall).
// Serves the files of one folder (stubs/server) on 127.0.0.1: a path ending in ".php" answers the
// ".json" file of the same name with every {{BASE}} replaced by this server's own address
// (http://127.0.0.1:<port>); /idea/<category>/1 (<n>).jpg answers, for every number the app pages
// through (love 1..90, English 1..144, hug 1..144, Hindi 1..60), a picture of one solid colour made
// here, each number its own; any other path answers the file at that path, or 404.
// The app reads the two addresses from the system properties morpher.moreapps.url and
// morpher.idea.url; publishAddresses() points them here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    /** The idea categories and their highest picture numbers, as ideaGrid pages through them. */
    private static final List<String> IDEA_CATEGORIES = Arrays.asList("love", "English", "hug", "Hindi");
    private static final int[] IDEA_COUNTS = {90, 144, 144, 60};
    private static final Pattern IDEA_PICTURE = Pattern.compile("/idea/([^/]+)/1 \\((\\d{1,9})\\)\\.jpg");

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
        Matcher idea = IDEA_PICTURE.matcher(path);
        if (idea.matches()) {
            int category = IDEA_CATEGORIES.indexOf(idea.group(1));
            int n = Integer.parseInt(idea.group(2));
            if (category >= 0 && n >= 1 && n <= IDEA_COUNTS[category]) {
                send(exchange, 200, "image/jpeg", ideaPicture(category, n));
                return;
            }
        }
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

    /**
     * A 120x160 JPEG of one colour: the hue steps through twelve per row of twelve numbers, the
     * brightness falls row by row, and each category starts at its own hue.
     */
    private static byte[] ideaPicture(int category, int n) throws IOException {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        float hue = (n % 12) / 12f + category / 48f;
        int rgb = Color.HSBtoRGB(hue, 0.8f, 1f - (n / 12) * 0.05f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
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
