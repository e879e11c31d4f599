/*
 * Base for exam tests. Before each test it creates a new user and a paid sign-up for paper 1 and
 * opens a session. After each test it clears the static room connection. Helpers make that sign-up
 * the current exam and start BeginExamActivity with its download service bound.
 */
package com.aldetia.artplatform.exam;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.BeginExamActivity;
import com.aldetia.artplatform.ui.exam.DownloadBackgroundService;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A logged-in candidate with a paid sign-up of paper 1, against the server replacement. */
public abstract class ExamBase extends AppTest {
    StubServer.User user;
    StubServer.SignUp sign;
    Context ctx;

    @Before
    public void login() {
        ctx = RuntimeEnvironment.getApplication();
        // nanoTime makes each user name unique, so repeated setups never reuse an account.
        user = server.addUser("e" + System.nanoTime(), "secret1", "李四", "110101199001011234", "13900000000");
        sign = server.addSignUp(user, 1);
        server.markPaid(sign.id);
        session(user);
    }

    /** The room connection is static app state: close it so later tests start as a fresh process would. */
    @After
    public void leaveRoom() {
        WebSocketService.closeWebSocketService();
        WebSocketService.manager = null;
    }

    /** The sign-up made the current exam, as MyExamAdapter's exam button leaves it. */
    void current() {
        // Stores the sign-up as JSON, then reloads it into MyApplication.
        Tools.persistentObject(ctx, new Gson().toJson(server.signUpJson(sign)));
        Tools.getPersistentObject();
    }

    static MySignUpListResult.Data.PaperName exam() {
        return MyApplication.getInstance().getMyExam();
    }

    /** BeginExamActivity with DownloadBackgroundService bindable, as Android would run them; waits for the paper download to end. */
    BeginExamActivity begin() {
        current();
        DownloadBackgroundService svc = Robolectric.buildService(DownloadBackgroundService.class).create().get();
        // Registers the service's binder so bindService from the activity connects to this
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, DownloadBackgroundService.class), svc.onBind(new Intent(ctx, DownloadBackgroundService.class)));
        BeginExamActivity a = Robolectric.buildActivity(BeginExamActivity.class).setup().get();
        // The download has ended once the network text is hidden (visibility 0 is VISIBLE) or the
        // error row is shown.
        waitFor(() -> a.findViewById(R.id.beginexam_network_text).getVisibility() != 0 || a.findViewById(R.id.beginexam_download_wrong_layout).getVisibility() == 0);
        return a;
    }
}
