/*
 * Stand-in for the SDK's DC service and its payment config service, on this machine. It takes the
 * deflated JSON POSTs on any path, keeps each batch as text and prints it, and answers
 * GET /payconfig with the payment config it was given. Plain JDK only, so that
 * `java stubs/java/stubs/StubServer.java 8765 [payconfig.json]` runs it by hand too.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

public final class StubServer {

    private final HttpServer server;
    private final String payConfig;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private StubServer(HttpServer server, String payConfig) {
        this.server = server;
        this.payConfig = payConfig;
    }

    /** Starts on port, or on a free one when port is 0, with an empty payment config. */
    public static StubServer start(int port) throws IOException {
        return start(port, "{}");
    }

    public static StubServer start(int port, String payConfig) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(http, payConfig);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each batch received so far, as the JSON array's text. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && "/payconfig".equals(path)) {
            answer(exchange, 200, payConfig);
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String batch;
            try (InputStream in = new InflaterInputStream(exchange.getRequestBody())) {
                batch = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                answer(exchange, 400, "not deflated JSON");
                return;
            }
            received.add(batch);
            System.out.println("[StubServer] POST " + path + " " + batch);
            answer(exchange, 200, "{\"code\":0}");
        } else {
            answer(exchange, 404, "not found");
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port (0 for a free one) and, optionally, a file with the payment config. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String payConfig = args.length > 1 ? Files.readString(Paths.get(args[1])) : "{}";
        StubServer stub = start(port, payConfig);
        System.out.println("[StubServer] listening at " + stub.url());
    }
}
