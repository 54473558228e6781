package com.symetor.stubs.push;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement of the push server whose websocket the page opens through the app (WebAppInterface.myWebsocket), on
 * Java-WebSocket. It listens on loopback (port 0 takes a free one), keeps each client under the path it connected
 * to, and push sends a message to every client of a path, as the server's side does when it has news for them.
 */
public final class PushServer extends WebSocketServer implements AutoCloseable {
    private final CountDownLatch started = new CountDownLatch(1);
    private final LinkedBlockingQueue<String> connected = new LinkedBlockingQueue<>();

    public PushServer(int port) throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    /** The url that reaches this server ("ws://localhost:PORT"). */
    public String url() {
        return "ws://localhost:" + getPort();
    }

    /** The path of the next client that connected, waiting up to the given time; null if none came. */
    public String next(long millis) throws InterruptedException {
        return connected.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends the text to each client connected under the path; returns how many there are. */
    public int push(String path, String text) {
        int clients = 0;
        for (WebSocket client : getConnections()) {
            if (path.equals(client.getResourceDescriptor())) {
                client.send(text);
                clients++;
            }
        }
        return clients;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket client, ClientHandshake handshake) {
        connected.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket client, String message) {
    }

    @Override
    public void onClose(WebSocket client, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket client, Exception e) {
    }

    @Override
    public void close() throws InterruptedException {
        stop(1000);
    }
}
