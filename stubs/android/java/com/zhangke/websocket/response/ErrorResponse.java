// Replaces com.zhangke.websocket.response.ErrorResponse (zhangke WebSocket library, not served): plain stand-in; the app reads nothing from it.
package com.zhangke.websocket.response;

public class ErrorResponse {
}
