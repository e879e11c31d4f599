package com.aldetia.artplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldetia.artplatform.ui.usercenter.LoginActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared test base: the server replacement in this JVM, waiting for replies, logging in as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** Runs the main looper (and its clock) until the condition holds; replies arrive from OkHttp threads. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types account and password into LoginActivity and presses its button. */
    public static LoginActivity login(String account, String password) {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText a = l.findViewById(R.id.login_account);
        a.setText(account);
        ((EditText) l.findViewById(R.id.login_password)).setText(password);
        ((ViewGroup) a.getParent()).getChildAt(2).performClick();
        return l;
    }
}
