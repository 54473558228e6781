/*
 * Stand-in for the websocket library's connection (com.zhangke.websocket.WebSocketManager), a library no registry
 * serves, over the real Java-WebSocket client. start() connects; the listeners hear of the connection, its
 * messages, pings and pongs and its end on the main thread. A lost connection is made again, one second later,
 * up to the setting's reconnect count.
 */
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WebSocketManager {
    private final WebSocketSetting setting;
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile WebSocketClient client;
    private volatile boolean destroyed;
    private int reconnects;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        if (destroyed) {
            return;
        }
        client = new WebSocketClient(URI.create(setting.connectUrl), new Draft_6455(),
                null, setting.connectTimeout) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                reconnects = 0;
                each(SocketListener::onConnected);
            }

            @Override
            public void onMessage(String message) {
                each(l -> l.onMessage(message, null));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                each(l -> l.onMessage(bytes, null));
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                each(l -> l.onPing(f));
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
                each(l -> l.onPong(f));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (opened) {
                    each(SocketListener::onDisconnect);
                }
                if (!destroyed && reconnects++ < setting.reconnectFrequency) {
                    main.postDelayed(WebSocketManager.this::start, 1000);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!opened) {
                    each(l -> l.onConnectFailed(e));
                }
            }
        };
        client.setConnectionLostTimeout(setting.connectionLostTimeout);
        client.connect();
    }

    /** Closes the connection for good. */
    public synchronized void destroy() {
        destroyed = true;
        if (client != null) {
            client.close();
        }
    }

    private void each(Consumer<SocketListener> call) {
        main.post(() -> {
            for (SocketListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
