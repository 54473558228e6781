package com.symetor.stubs.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the portal https://portal.example, whose certificate the app pins (src/main/assets/ccb.cer) and
 * whose pages it loads, and of the app store https://store.example (that certificate names both). It serves HTTPS on
 * loopback (the test and start JVMs map both names to 127.0.0.1 through stubs/hosts), by default on port 443, with
 * the key of that certificate (portal.p12 beside this file, password "portal"). It answers "/" (MainActivity's
 * pinned check) and every page under /html/ with a minimal HTML page that names the requested path; any other path
 * is 404. Each request's method and path (with its query) is kept in order for a run to read back. More paths are
 * added with handle.
 */
public final class PortalServer implements AutoCloseable {
    public static final String KEY_STORE = "stubs/servers/com/symetor/stubs/portal/portal.p12";
    private static final char[] PASSWORD = "portal".toCharArray();

    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpsServer server;
    /** The update service under /update. */
    public final PortalUpdate update = new PortalUpdate();
    /** Uploads and downloads under /files/. */
    public final PortalFiles files = new PortalFiles();

    /** On port 443, where https://portal.example points. */
    public PortalServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::page);
        server.start();
        handle(PortalUpdate.PATH, update);
        handle(PortalUpdate.APK, update::apk);
        handle(PortalFiles.PATH, files);
    }

    /** Serves the path (and all below it) with the handler; each request is also kept for next. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            keep(exchange);
            handler.handle(exchange);
        });
    }

    /** The next request that arrived ("GET /html/index.html"), waiting up to the given time; null if none came. */
    public String next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    private void keep(HttpExchange exchange) {
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    private void page(HttpExchange exchange) throws IOException {
        keep(exchange);
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/") && !path.startsWith("/html/")) {
            send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        String name = path.replace("&", "&amp;").replace("<", "&lt;");
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + name + "</title></head><body><p>" + name + "</p></body></html>");
    }

    /** Answers with the status and the text. */
    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the status and the bytes. */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
