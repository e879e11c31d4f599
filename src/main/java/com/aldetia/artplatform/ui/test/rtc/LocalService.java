/*
 * Pairs with a partner service so that each keeps the other running. Starting this service starts
 * and binds the partner, and losing that binding starts and binds it again. partner() is the only
 * piece a subclass swaps, which is how the other side reuses this logic.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the live exam's process alive while the screen is in the background: it binds its partner
 * (RemoteService, in its own process) and starts and binds it again whenever that one is killed.
 */
public class LocalService extends Service {
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reached when the partner's process dies; starting and binding again brings it back.
            bindPartner();
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, LocalService.class));
    }

    protected Class<? extends Service> partner() {
        return RemoteService.class;
    }

    private void bindPartner() {
        // The partner is started as well as bound, so it keeps running as a started service even
        // if the binding is dropped.
        startService(new Intent(this, partner()));
        bindService(new Intent(this, partner()), connection, Context.BIND_IMPORTANT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindPartner();
        // START_STICKY asks the system to recreate this service after it is killed, which runs
        // bindPartner again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A non-null binder gives the partner's connection a live link whose loss it is told
        // about.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
