package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server, on this machine's loopback address. It answers POST registersbs
 * and POST validateSbs, and always refuses: never "active": true, never a registered device; the
 * answer is HTTP 403 with a JSON "message", as APIManager reads error bodies.
 */
public final class LicenceServer implements Closeable {

    private final HttpServer server;
    private volatile String refusal = "Device is not registered";

    /** Port 0 takes a free port; url() tells which. */
    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/registersbs", this::refuse);
        server.createContext("/validateSbs", this::refuse);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The message of the refusals to come (still a refusal, whatever it says). */
    public void setRefusal(String message) {
        refusal = message;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            while (body.read() != -1) {
                // the device details are read and not kept
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("active", false);
        answer.addProperty("message", refusal);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
