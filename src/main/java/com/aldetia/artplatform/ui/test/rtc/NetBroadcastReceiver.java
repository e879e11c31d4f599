/*
 * Turns system connectivity broadcasts into a yes/no callback for the one listener set through
 * setNetConnectedListener.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Reports each connectivity change (before Android 5, where no network callback exists). */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetConnectedListener listener;

    public interface NetConnectedListener {
        void netContent(boolean isConnect);
    }

    public void setNetConnectedListener(NetConnectedListener listener) { this.listener = listener; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set, or that carry any other action, are
        // dropped.
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When there is no active network the info is null and false is reported; a network that
        // exists but is still connecting also gives false.
        listener.netContent(info != null && info.isConnected());
    }
}
