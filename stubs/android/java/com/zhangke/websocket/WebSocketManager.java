// Replaces com.zhangke.websocket.WebSocketManager (zhangke WebSocket library, not served): working replacement over
// org.java-websocket's WebSocketClient: connect, send, ping/pong heartbeat, reconnects, listener callbacks.
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;
import com.zhangke.websocket.response.ErrorResponse;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Each connect builds a new WebSocketClient. Listener calls are posted to the main looper unless
 * processDataOnBackground is set. After a close, while not stopped, a reconnect is posted one
 * second later, up to reconnectFrequency times in a row.
 */
public class WebSocketManager {
    private final WebSocketSetting setting;
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WebSocketClient client;
    private volatile boolean connected, connecting, stopped = true;
    private int retries;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public WebSocketManager addListener(SocketListener listener) {
        listeners.add(listener);
        return this;
    }

    public WebSocketManager start() {
        stopped = false;
        retries = 0;
        if (!connected && !connecting) connect();
        return this;
    }

    public boolean isConnect() {
        return connected;
    }

    public void send(String text) {
        WebSocketClient c = client;
        try {
            if (c == null) throw new WebsocketNotConnectedException();
            c.send(text);
        } catch (RuntimeException e) {
            // Any failure, including having no client yet, reaches listeners only as an empty
            // ErrorResponse that carries no cause.
            deliver(l -> l.onSendDataError(new ErrorResponse()));
        }
    }

    public void disConnect() {
        stopped = true;
        WebSocketClient c = client;
        if (c != null) c.close();
    }

    void onNetworkAvailable() {
        if (setting.reconnectWithNetworkChanged && !stopped && !connected && !connecting) connect();
    }

    private synchronized void connect() {
        connecting = true;
        final Exception[] error = new Exception[1];
        WebSocketClient c = new WebSocketClient(URI.create(setting.connectUrl), new Draft_6455(), null, setting.connectTimeout) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                connected = true;
                connecting = false;
                retries = 0;
                deliver(SocketListener::onConnected);
            }

            @Override
            public void onMessage(String message) {
                deliver(l -> l.onMessage(message, null));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                deliver(l -> l.onMessage(bytes, null));
            }

            @Override
            public void onWebsocketPing(WebSocket conn, Framedata f) {
                super.onWebsocketPing(conn, f);
                deliver(l -> l.onPing(f));
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
                deliver(l -> l.onPong(f));
            }

            @Override
            public void onError(Exception e) {
                // The error is only stored here; listeners get it through onConnectFailed when
                // onClose follows.
                error[0] = e;
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                boolean wasConnected = connected;
                connected = false;
                connecting = false;
                if (wasConnected) deliver(SocketListener::onDisconnect);
                else deliver(l -> l.onConnectFailed(error[0] != null ? error[0] : new IOException(reason)));
                // With the default of 10, ten retries follow a failure; a successful onOpen resets
                // the count.
                if (!stopped && retries++ < setting.reconnectFrequency) {
                    mainHandler.postDelayed(() -> { if (!stopped && !connected && !connecting) WebSocketManager.this.connect(); }, 1000);
                }
            }
        };
        c.setConnectionLostTimeout(setting.connectionLostTimeout);
        client = c;
        c.connect();
    }

    private void deliver(Consumer<SocketListener> call) {
        Runnable r = () -> { for (SocketListener l : listeners) call.accept(l); };
        if (setting.processDataOnBackground) r.run();
        else mainHandler.post(r);
    }
}
