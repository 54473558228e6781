/*
 * Stand-in for the websocket library's entry point (com.zhangke.websocket.WebSocketHandler), a library no
 * registry serves: it holds the default connection.
 */
package com.zhangke.websocket;

public class WebSocketHandler {
    private static WebSocketManager defaultManager;

    /** Makes the default connection for these settings, closing the one before. */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.destroy();
        }
        defaultManager = new WebSocketManager(setting);
        return defaultManager;
    }

    public static synchronized WebSocketManager getDefault() {
        return defaultManager;
    }
}
