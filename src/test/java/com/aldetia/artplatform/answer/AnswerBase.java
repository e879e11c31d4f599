/*
 * Base class for answer-screen tests. Before each test it creates a fresh user with a paid sign-up
 * of paper 3, stores the session, and unpacks the paper as the current exam, keeping the flattened
 * question list in exams. Its helpers open TestBGActivity at a question index, read the stored
 * answer row for that index, and find grid cells by their tag.
 */
package com.aldetia.artplatform.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A logged-in candidate with a paid sign-up of paper 3, its paper unpacked and made the current exam as BeginExamActivity leaves it. */
public abstract class AnswerBase extends AppTest {
    StubServer.User user;
    StubServer.SignUp sign;
    Context ctx;
    List<Exam> exams;

    @Before
    public void enterExam() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // An account name built from nanoTime keeps each test's user distinct on the shared
        // server.
        user = server.addUser("u" + System.nanoTime(), "secret1", "张三", "110101200001011234", "13800000000");
        sign = server.addSignUp(user, 3);
        server.markPaid(sign.id);
        session(user);
        exams = enterExam(server, sign).getNewExam().getExams();
    }

    /** Runs what the screens still have queued while the app is alive, so it cannot spill into the next test. */
    @After
    public void drain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TestBGActivity on question index n, as the submit page's question grid starts it. */
    TestBGActivity open(int n) {
        Intent i = new Intent(ctx, TestBGActivity.class).putExtra("number", n);
        ActivityController<TestBGActivity> c = Robolectric.buildActivity(TestBGActivity.class, i).setup();
        // Lets the screen's posted work and HTTP calls settle before the test inspects it.
        idle();
        return c.get();
    }

    /** The stored row of question index n. */
    StatusModel row(int n) {
        Exam e = exams.get(n);
        // "3" is the paper id of the sign-up made in enterExam; the row is keyed by group, bId,
        // question id and sign-up id.
        ArrayList<StatusModel> r = Tools.selectWithExamIdAndTestId(ctx, "3", e.getGroupId(), e.getbId(), e.getQuestionId(), "" + sign.id);
        // Null when nothing has been saved for that question yet.
        return r.isEmpty() ? null : r.get(0);
    }

    static View find(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The first view under root whose tag is a map with that "number" (a cell of the question grid). */
    static View cell(View root, int number) {
        // Searches depth-first and returns the first match in child order, or null when no view
        // under root carries that number.
        if (root.getTag() instanceof java.util.Map && Integer.valueOf(number).equals(((java.util.Map<?, ?>) root.getTag()).get("number"))) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = cell(((ViewGroup) root).getChildAt(i), number);
            if (v != null) return v;
        }
        return null;
    }

    static MyApplication app() {
        return MyApplication.getInstance();
    }
}
