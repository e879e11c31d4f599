/*
 * Helpers shared by the home and sign-up tests for logging in a fresh user, taking the next
 * started activity, and reading toasts, views and pickers.
 */
package com.aldetia.artplatform.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldetia.artplatform.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Shared set-up of the sign-up tests: the stub server, a logged-in user, waiting on the app's async calls. */
public abstract class HomeBase extends AppTest {
    /**
     * Numbers each login, so that user names, ID numbers and phone numbers differ between users.
     */
    static final AtomicInteger N = new AtomicInteger();

    /** A new user with a face photo on file, stored as the app's session. */
    static StubServer.User login(boolean verified) {
        int n = N.incrementAndGet();
        // With n = 3 the ID number ends in 1003 and the phone is 13800001003; the nanoTime suffix
        // keeps the user name distinct even if the counter restarts.
        StubServer.User u = server.addUser("home" + n + "_" + System.nanoTime(), "pw123456", "考生" + n, "11010120100101" + (1000 + n), "1380000" + (1000 + n));
        // idCardStatus "1" marks a verified identity; SignUpTest logs in with "0" to be sent to
        // the user information screen.
        u.idCardStatus = verified ? "1" : "0";
        u.profile.put("idSex", "女");
        u.profile.put("idBirthDay", "2010-01-01");
        u.profile.put("faceUrl", server.url("files/face" + n + ".png"));
        session(u);
        return u;
    }

    /** The next activity the app starts (waits for it). */
    static Intent next() {
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the array keeps the first one
        // found and later polls return true without taking another.
        waitFor(() -> i[0] != null || (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    static void waitToast(String text) {
        // The null check covers the time before any toast appears; the prefix match allows text
        // appended after the expected words.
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
        // Idling the main looper runs the work posted by the positive button before the caller
        // reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
