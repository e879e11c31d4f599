package com.aldetia.artplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.usercenter.LoginActivity;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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

    /** Lets timers and HTTP calls finish and runs what they posted to the main thread. */
    public static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A URL on this machine whose server sends the reply (a header and part of a body, or nothing) and then hangs up, for every request. */
    public static String brokenUrl(String name, String reply) throws IOException {
        ServerSocket ss = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket c = ss.accept()) {
                    c.getInputStream().read(new byte[8192]);
                    c.getOutputStream().write(reply.getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return "http://" + ss.getInetAddress().getHostAddress() + ":" + ss.getLocalPort() + "/" + name;
    }

    /** The reply of brokenUrl that breaks off in the middle of its body. */
    public static final String PART = "HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial";

    /** True when no thread started with a plain new Thread is still running a looper. */
    public static boolean noThreadLooping() {
        return ShadowLooper.getAllLoopers().stream().noneMatch(l -> l.getThread().getName().startsWith("Thread-") && l.getThread().isAlive());
    }

    /** Runs the main looper until a loading dialog with that text shows and then closes: work kept off the main thread keeps it up while it runs. False if none did in 15 s. */
    public static boolean dialogShownThenClosed(String text) {
        boolean seen = false;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            boolean up = d != null && d.isShowing() && d.findViewById(R.id.core_loading_text) != null && text.equals(text(d.getWindow().getDecorView(), R.id.core_loading_text));
            if (up) seen = true;
            else if (seen) return true;
        }
        return false;
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
    }

    /** The next activity a starts (waits for it). */
    public static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts under root, each followed by '|'. */
    public static String text(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof TextView) b.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(text(((ViewGroup) root).getChildAt(i)));
        return b.toString();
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

    /** The user's session in "userData", as Tools.setLoginUser leaves it. */
    public static void session(StubServer.User u) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().putString("id", "" + u.id).putString("token", u.token)
                .putString("account", u.account).putString("secretKey", u.secretKey).putString("tokenExpiryTime", "" + u.tokenExpiryTime).commit();
    }

    /** The sign-up's paper unpacked under SAVEPATH and made the current exam with its questions, as BeginExamActivity leaves it. */
    public static MySignUpListResult.Data.PaperName enterExam(StubServer s, StubServer.SignUp sign) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        String dir = "paper" + sign.paperId;
        File zip = new File(URLUtils.SAVEPATH, dir + ".zip");
        Files.write(zip.toPath(), s.paperZip(sign.paperId));
        Tools.unzipFile(zip.getPath(), URLUtils.SAVEPATH + "/" + dir);
        Gson gson = new Gson();
        ExamModel em = gson.fromJson(EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret + sign.paperId).substring(0, 16),
                Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + dir + "/content.json")), ExamModel.class);
        MySignUpListResult.Data.PaperName pn = gson.fromJson(gson.toJson(s.signUpJson(sign)), MySignUpListResult.Data.PaperName.class);
        pn.setDir(dir);
        pn.setExamModel(em);
        ArrayList<Exam> list = new ArrayList<>();
        for (GroupListModel g : em.getGroupList()) {
            for (QuestionListModel q : g.getQuestionList()) {
                Exam e = new Exam();
                e.setGroupId(g.getbId());
                e.setbId(q.getbId());
                e.setQuestionId(q.getQuestionId());
                e.setQuestionListModel(q);
                e.setSavePath(URLUtils.SAVEPATH);
                e.setDir(dir);
                list.add(e);
            }
        }
        NewExam ne = new NewExam();
        ne.setExams(list);
        pn.setNewExam(ne);
        Tools.persistentObject(ctx, gson.toJson(pn));
        Tools.getPersistentObject();
        Tools.insertExamTime(ctx, "" + sign.paperId, "" + sign.id, "" + System.currentTimeMillis());
        return pn;
    }
}
