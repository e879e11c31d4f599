// Replaces com.zhangke.websocket.WebSocketSetting (zhangke WebSocket library, not served): working replacement.
package com.zhangke.websocket;

public class WebSocketSetting {
    String connectUrl;
    int connectTimeout;               // ms
    int connectionLostTimeout = 60;   // s between pings; no pong in 1.5 of it closes the link
    int reconnectFrequency = 10;      // reconnect attempts after a lost or failed link
    boolean processDataOnBackground;  // false: callbacks on the main thread
    boolean reconnectWithNetworkChanged;

    public void setConnectUrl(String url) { connectUrl = url; }
    public void setConnectTimeout(int ms) { connectTimeout = ms; }
    public void setConnectionLostTimeout(int seconds) { connectionLostTimeout = seconds; }
    public void setReconnectFrequency(int times) { reconnectFrequency = times; }
    public void setProcessDataOnBackground(boolean b) { processDataOnBackground = b; }
    public void setReconnectWithNetworkChanged(boolean b) { reconnectWithNetworkChanged = b; }
}
