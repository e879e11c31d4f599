package com.aldetia.artplatform.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared set-up of the user-centre tests: the stub server, a logged-in user, waiting on the app's async calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class UcBase {
    static final AtomicInteger N = new AtomicInteger();
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** A new user (password "pw123456"), stored as the app's session the way Tools.setLoginUser leaves it. */
    static StubServer.User login(String idCardNo) {
        int n = N.incrementAndGet();
        StubServer.User u = server.addUser("uc" + n + "_" + System.nanoTime(), "pw123456", "用户" + n, idCardNo, "139" + String.format("%08d", (System.nanoTime() / 1000 + n) % 100000000));
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().putString("id", "" + u.id)
                .putString("token", u.token).putString("account", u.account).putString("secretKey", u.secretKey).commit();
        return u;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next activity a starts (waits for it). */
    static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
