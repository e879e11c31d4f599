package com.aldetia.artplatform.answer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A logged-in candidate with a paid sign-up of paper 3, its paper unpacked and made the current exam as BeginExamActivity leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AnswerBase {
    static final StubServer S = StubServer.start();
    StubServer.User user;
    StubServer.SignUp sign;
    Context ctx;
    List<Exam> exams;

    /** Started before the application loads URLUtils, which reads the server address once. */
    @BeforeClass
    public static void server() {
    }

    @Before
    public void enterExam() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        user = S.addUser("u" + System.nanoTime(), "secret1", "张三", "110101200001011234", "13800000000");
        sign = S.addSignUp(user, 3);
        S.markPaid(sign.id);
        ctx.getSharedPreferences("userData", 0).edit().putString("id", "" + user.id).putString("token", user.token).putString("account", user.account)
                .putString("secretKey", user.secretKey).putString("tokenExpiryTime", "" + user.tokenExpiryTime).commit();
        File zip = new File(URLUtils.SAVEPATH, "paper3.zip");
        Files.write(zip.toPath(), S.paperZip(3));
        Tools.unzipFile(zip.getPath(), URLUtils.SAVEPATH + "/paper3");
        Gson gson = new Gson();
        ExamModel em = gson.fromJson(EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret + 3).substring(0, 16),
                Tools.ReadTxtFile(URLUtils.SAVEPATH + "/paper3/content.json")), ExamModel.class);
        MySignUpListResult.Data.PaperName pn = gson.fromJson(gson.toJson(S.signUpJson(sign)), MySignUpListResult.Data.PaperName.class);
        pn.setDir("paper3");
        pn.setExamModel(em);
        NewExam ne = new NewExam();
        ArrayList<Exam> list = new ArrayList<>();
        for (GroupListModel g : em.getGroupList()) {
            for (QuestionListModel q : g.getQuestionList()) {
                Exam e = new Exam();
                e.setGroupId(g.getbId());
                e.setbId(q.getbId());
                e.setQuestionId(q.getQuestionId());
                e.setQuestionListModel(q);
                e.setSavePath(URLUtils.SAVEPATH);
                e.setDir("paper3");
                list.add(e);
            }
        }
        ne.setExams(list);
        pn.setNewExam(ne);
        exams = list;
        Tools.persistentObject(ctx, gson.toJson(pn));
        Tools.getPersistentObject();
        Tools.insertExamTime(ctx, "3", "" + sign.id, "" + System.currentTimeMillis());
    }

    /** TestBGActivity on question index n, as the submit page's question grid starts it. */
    TestBGActivity open(int n) {
        Intent i = new Intent(ctx, TestBGActivity.class).putExtra("number", n);
        ActivityController<TestBGActivity> c = Robolectric.buildActivity(TestBGActivity.class, i).setup();
        idle();
        return c.get();
    }

    /** Lets background threads (timers, HTTP) finish and runs what they posted to the main thread. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored row of question index n. */
    StatusModel row(int n) {
        Exam e = exams.get(n);
        ArrayList<StatusModel> r = Tools.selectWithExamIdAndTestId(ctx, "3", e.getGroupId(), e.getbId(), e.getQuestionId(), "" + sign.id);
        return r.isEmpty() ? null : r.get(0);
    }

    static View find(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof TextView) b.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(text(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    /** The first view under root whose tag is a map with that "number" (a cell of the question grid). */
    static View cell(View root, int number) {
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
