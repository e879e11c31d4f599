// Replaces com.zhangke.websocket.response.ErrorResponse (zhangke WebSocket library, not served): working replacement.
package com.zhangke.websocket.response;

public class ErrorResponse {
    private final Throwable cause;
    private final String requestData;

    public ErrorResponse(Throwable cause, String requestData) {
        this.cause = cause;
        this.requestData = requestData;
    }

    public Throwable getCause() { return cause; }

    public String getRequestData() { return requestData; }
}
