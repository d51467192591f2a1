// Stand-in for the app's backend, the puzzle server, which can't be had here: a small HTTP server
// on 127.0.0.1 only. POST /_start.php?appid=hexago answers the startup line built from its
// settings (puzzleserver.properties beside this file, or others that a run hands in);
// POST /_update.php?appid=hexago keeps what it gets. Any other app id gets 404.
package puzzleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PuzzleServer {
    public static final String SETTINGS = "stubs/puzzleserver/puzzleserver.properties";

    private final Properties settings;
    private final List<String> logins = Collections.synchronizedList(new ArrayList<>());
    private final List<String> updates = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public PuzzleServer(Properties settings) {
        this.settings = settings;
    }

    /** The settings in the given file, relative to the project's folder. */
    public static Properties settings(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Starts on a free loopback port and returns the address to put before /_start.php. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_start.php", exchange -> answer(exchange, logins, startLine()));
        server.createContext("/_update.php", exchange -> answer(exchange, updates, "ok"));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The form bodies posted to /_start.php, oldest first. */
    public List<String> logins() {
        return new ArrayList<>(logins);
    }

    /** The form bodies posted to /_update.php, oldest first. */
    public List<String> updates() {
        return new ArrayList<>(updates);
    }

    private String startLine() {
        return get("version") + "~"
                + get("interstitialWebsite") + "@" + get("interstitialNotify") + "@"
                + get("bannerWebsite") + "@" + get("bannerMain") + "~"
                + get("play") + "@" + get("whatsapp") + "@" + get("redirect") + "@" + get("hexashare");
    }

    private String get(String key) {
        return settings.getProperty(key, "");
    }

    private static void answer(HttpExchange exchange, List<String> kept, String reply) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean known = "POST".equals(exchange.getRequestMethod())
                && "appid=hexago".equals(exchange.getRequestURI().getRawQuery());
        if (known) {
            kept.add(body);
        }
        byte[] bytes = (known ? reply + "\n" : "unknown app").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(known ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
