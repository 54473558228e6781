/*
 * Stand-in for the websocket library's send error (com.zhangke.websocket.response.ErrorResponse), a library no
 * registry serves. The listener's onSendDataError takes it; this stand-in sends nothing, so none is made.
 */
package com.zhangke.websocket.response;

public class ErrorResponse {
}
