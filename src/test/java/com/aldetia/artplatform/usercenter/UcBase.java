/*
 * Extends AppTest with a way to create a logged-in user on the StubServer and two view helpers for
 * the user-centre tests.
 */
package com.aldetia.artplatform.usercenter;

import android.app.Activity;
import android.widget.TextView;

import com.aldetia.artplatform.AppTest;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Shared set-up of the user-centre tests: the stub server, a logged-in user, waiting on the app's async calls. */
public abstract class UcBase extends AppTest {
    /**
     * Shared by all tests, so generated account names and ID numbers stay distinct.
     */
    static final AtomicInteger N = new AtomicInteger();

    /** A new user (password "pw123456"), stored as the app's session the way Tools.setLoginUser leaves it. */
    static StubServer.User login(String idCardNo) {
        int n = N.incrementAndGet();
        // The account name combines the counter and the clock. The phone is "139" plus eight
        // digits of (microseconds + n) modulo 10^8.
        StubServer.User u = server.addUser("uc" + n + "_" + System.nanoTime(), "pw123456", "用户" + n, idCardNo, "139" + String.format("%08d", (System.nanoTime() / 1000 + n) % 100000000));
        session(u);
        return u;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
