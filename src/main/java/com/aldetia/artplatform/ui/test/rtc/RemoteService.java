/*
 * Reuses all of LocalService's keep-alive code and only points partner() back at LocalService, so
 * each side restarts and rebinds the other.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/** LocalService's partner in the ":remote" process: binds LocalService back the same way. */
public class RemoteService extends LocalService {
    public static void start(Context context) {
        context.startService(new Intent(context, RemoteService.class));
    }

    @Override
    protected Class<? extends Service> partner() {
        return LocalService.class;
    }
}
