package com.symetor.stubs.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement of the analytics server that the analytics client (com.velnotra) sends its events to. It listens on
 * loopback at the port of the url it is given (StatisticsReporterConfig's default is http://localhost:3000; port 0
 * takes a free one), takes each request's batch of events (the POST body, or the GET parameter "data") as it arrived,
 * answers 200 and only then keeps it, in order, so that a run can read back what arrived (a run that closes the
 * server once it has read a batch cuts no answer off, which would leave that batch in the client for a later run).
 */
public final class AnalyticsServer implements AutoCloseable {
    public static final String DEFAULT_URL = "http://localhost:3000";

    /** One request as it arrived. */
    public static final class Batch {
        public final String method;
        public final String path;
        public final String data;

        Batch(String method, String path, String data) {
            this.method = method;
            this.path = path;
            this.data = data;
        }
    }

    private final LinkedBlockingQueue<Batch> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public AnalyticsServer(String url) throws IOException {
        int port = URI.create(url).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 80 : port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String data;
                try (InputStream in = exchange.getRequestBody()) {
                    data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String query = exchange.getRequestURI().getRawQuery();
                if ("GET".equals(exchange.getRequestMethod())) {
                    data = null;
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        if (pair.startsWith("data=")) {
                            data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                        }
                    }
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                received.add(new Batch(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), data));
            }
        });
        server.start();
    }

    /** The url that reaches this server. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The next batch that arrived, waiting up to the given time; null if none came. */
    public Batch next(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
