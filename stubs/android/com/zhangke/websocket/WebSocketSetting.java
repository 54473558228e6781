/*
 * Stand-in for the websocket library's settings (com.zhangke.websocket.WebSocketSetting), a library no registry
 * serves.
 */
package com.zhangke.websocket;

public class WebSocketSetting {
    String connectUrl;
    /** In milliseconds. */
    int connectTimeout;
    /** Seconds between pings that check the connection. */
    int connectionLostTimeout = 60;
    /** How many times a lost connection is made again. */
    int reconnectFrequency;

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    /** This stand-in watches no network changes. */
    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
    }
}
