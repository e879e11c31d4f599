// Replaces cn.jpush.android.service.JCommonService (JPush/JCore Android SDK, not served): plain stand-in, a
// Service with no push connection behind it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
