/*
 * Serves test HTTP traffic on a free loopback port. The constructor binds port 0, registers one
 * handler for every path and starts the server at once. The handler overwrites the recorded
 * request fields on each request, so tests read them after the call they check. Replies come from
 * bodies by path; an unknown path gets 404 with no body.
 */
package i7;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** An HTTP server on 127.0.0.1 for the tests: serves the bodies put under a path and keeps the last request. */
final class LocalServer implements AutoCloseable {
    /**
     * Concurrent because the handler reads it on server threads while the tests write to it.
     */
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Volatile so the test thread sees values set on server threads; a header that was not sent
     * leaves its field null.
     */
    volatile String setCookie, method, cookie, referer, contentType, query, body;
    private final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            referer = exchange.getRequestHeaders().getFirst("Referer");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            query = exchange.getRequestURI().getQuery();
            // The request body is read in full and decoded as UTF-8 before any reply is sent.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = bodies.get(exchange.getRequestURI().getPath());
            // Set-Cookie is added to 404 replies too.
            if (setCookie != null) exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            if (reply == null) {
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, not the character count: "你好" is 6 bytes.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the web view's downloads have ended and shown this toast. */
    static void awaitDownload(iWeb web, String text) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both must hold: iDownFile back at 0 and the latest toast equal to the expected text.
            if (web.iDownFile == 0 && text.equals(ShadowToast.getTextOfLatestToast())) return;
            Thread.sleep(20);
        }
        fail("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast());
    }
}
