// Replaces com.zhangke.websocket.WebSocketHandler (zhangke WebSocket library, not served): working replacement
// holding the default WebSocketManager (over org.java-websocket) and the network-change receiver.
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WebSocketHandler {
    private static WebSocketManager defaultManager;
    private static boolean receiverRegistered;

    /** A new default manager for this setting; a previous one is disconnected. */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) defaultManager.disConnect();
        return defaultManager = new WebSocketManager(setting);
    }

    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (receiverRegistered) return;
        receiverRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                WebSocketManager m = defaultManager;
                if (m != null && info != null && info.isConnected()) m.onNetworkAvailable();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
