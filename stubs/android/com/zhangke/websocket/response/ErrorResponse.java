/*
 * Stand-in for the websocket library's send error (com.zhangke.websocket.response.ErrorResponse), a library no
 * registry serves: the data that could not be sent and why.
 */
package com.zhangke.websocket.response;

public class ErrorResponse {
    public final Object data;
    public final Throwable cause;

    public ErrorResponse(Object data, Throwable cause) {
        this.data = data;
        this.cause = cause;
    }
}
