/*
 * Replacement for the two web servers the app talks to, which can't be had here: the vendor
 * site's getInfo.php (the published version) and the push server's register_user.php (keeps the
 * posted push tokens). Run: java stubs/VendorServer.java PORT VERSION
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

public class VendorServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String version = args[1];
        Set<String> tokens = new LinkedHashSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getInfo.php", ex -> reply(ex,
                "{\"success\":1,\"products\":[{\"version\":\"" + version + "\"}]}"));
        server.createContext("/server/pushnotifications/register_user.php", ex -> {
            String token = formField(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "token");
            if (token == null || token.isEmpty()) {
                reply(ex, "{\"success\":0,\"message\":\"no token\"}");
                return;
            }
            synchronized (tokens) {
                tokens.add(token);
                System.out.println("registered " + token);
                reply(ex, "{\"success\":1,\"users\":" + tokens.size() + "}");
            }
        });
        server.start();
        System.out.println("listening on " + port + ", version " + version);
    }

    static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
