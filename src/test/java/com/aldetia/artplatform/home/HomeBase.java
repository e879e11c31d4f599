package com.aldetia.artplatform.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared set-up of the sign-up tests: the stub server, a logged-in user, waiting on the app's async calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeBase {
    static final AtomicInteger N = new AtomicInteger();
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** A new user with a face photo on file, stored as the app's session. */
    static StubServer.User login(boolean verified) {
        int n = N.incrementAndGet();
        StubServer.User u = server.addUser("home" + n + "_" + System.nanoTime(), "pw123456", "考生" + n, "11010120100101" + (1000 + n), "1380000" + (1000 + n));
        u.idCardStatus = verified ? "1" : "0";
        u.profile.put("idSex", "女");
        u.profile.put("idBirthDay", "2010-01-01");
        u.profile.put("faceUrl", server.url("files/face" + n + ".png"));
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().putString("id", "" + u.id)
                .putString("token", u.token).putString("account", u.account).putString("secretKey", u.secretKey)
                .putString("tokenExpiryTime", "" + u.tokenExpiryTime).putString("expiration", "").commit();
        return u;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next activity the app starts (waits for it). */
    static Intent next() {
        Intent[] i = new Intent[1];
        waitFor(() -> i[0] != null || (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    static void waitToast(String text) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Confirms the option picker (the pickerview replacement's dialog) at its first rows. */
    static void pick() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
