/*
 * Tests the first screens: MainActivity's two tabs, LoginActivity's success and failure paths, the
 * home tab filled from the stub's org record, and the my-exams list with its finished filter and
 * pull-to-refresh. Each test adds its own user with a distinct account, so tests sharing one
 * StubServer do not collide.
 */
package com.aldetia.artplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.MyExamFragment;
import com.aldetia.artplatform.ui.home.HomeFragment;
import com.aldetia.artplatform.ui.home.MainWebActivity;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.usercenter.LoginActivity;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import stubserver.StubServer;

/** The start, log in, the home tab and the my-exams tab, against the server replacement. */
public class StartTest extends AppTest {

    @Test
    public void startShowsBothTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Fragment home = a.getSupportFragmentManager().findFragmentByTag("home");
        Fragment exam = a.getSupportFragmentManager().findFragmentByTag("exam");
        // Home is the tab shown first; the exam fragment already exists but is hidden.
        assertTrue(home instanceof HomeFragment && home.isVisible() && exam.isHidden());
        a.findViewById(R.id.main_tab_exam).performClick();
        waitFor(() -> exam.isVisible() && home.isHidden());
        // When logged out, the exam tab offers only the login button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_exam_login_button).getVisibility());
    }

    @Test
    public void loginFromExamTabStoresSessionAndLoadsList() {
        // Each test uses its own account name because the server lives for the whole class.
        StubServer.User u = server.addUser("start_j02", "pw-j02", "张三", "110101200001011234", "13800000002");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.main_tab_exam).performClick();
        a.findViewById(R.id.my_exam_login_button).performClick();
        // The button only records a start of LoginActivity; the test then drives a fresh
        // LoginActivity itself, because Robolectric does not launch the recorded intent.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // Pausing and stopping MainActivity lets restart().resume() below replay the return from
        // the login screen.
        c.pause().stop();
        LoginActivity l = login("start_j02", "pw-j02");
        waitFor(l::isFinishing);
        // A successful login stores the server's user id and token in the preferences the app
        // reads.
        assertEquals("" + u.id, Tools.getLoginUser(a).getId());
        assertEquals(u.token, Tools.getLoginUser(a).getToken());
        c.restart().resume();
        ListView list = a.findViewById(R.id.my_exam_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_exam_list_layout).getVisibility());
        // Once logged in, the list takes the place of the login button, which becomes INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.my_exam_login_button).getVisibility());
    }

    @Test
    public void wrongPasswordIsRefusedAndReported() {
        server.addUser("start_bad", "right", "李四", "110101200001015678", "13800000003");
        LoginActivity l = login("start_bad", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login keeps the screen open and leaves the stored id empty.
        assertFalse(l.isFinishing());
        assertEquals("", Tools.getLoginUser(l).getId());
    }

    @Test
    public void homeTabFilledFromHomePage() {
        StubServer.User u = server.addUser("start_j03", "pw-j03", "王五", "110101200001019999", "13800000004");
        // Logs in before MainActivity is created, so the home tab loads as a logged-in user.
        waitFor(login("start_j03", "pw-j03")::isFinishing);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = a.findViewById(R.id.main_header_image);
        waitFor(() -> banner.getAdapter() != null);
        JsonObject home = server.find("orgs", "orgNo", URLUtils.orgNo).getAsJsonObject("home");
        // The banner holds one page for each bannerList entry of the org that matches
        // URLUtils.orgNo.
        assertEquals(home.getAsJsonArray("bannerList").size(), banner.getRealCount());
        a.findViewById(R.id.main_enroll_layout).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), i.getComponent().getClassName());
        // uid is the Base64 of the decimal user id with the '=' padding removed: id 7 encodes to
        // "Nw==" and becomes "Nw".
        String uid = Base64.getEncoder().encodeToString(("" + u.id).getBytes()).replace("=", "");
        // The enroll link is the org's signInfo url with uid as its first query parameter,
        // followed by more parameters.
        assertTrue(i.getStringExtra("url").startsWith(home.getAsJsonObject("signInfo").get("url").getAsString() + "?uid=" + uid + "&"));
    }

    @Test
    public void myExamsTabListsSignUps() {
        StubServer.User u = server.addUser("start_j04", "pw-j04", "赵六", "110101200001018888", "13800000005");
        // Three sign-ups of paper 1: one paid, one paid and finished (examStatus "1"), and one
        // unpaid. The default list must show only the paid, unfinished one.
        server.markPaid(server.addSignUp(u, 1).id);
        StubServer.SignUp done = server.addSignUp(u, 1);
        server.markPaid(done.id);
        done.examStatus = "1";
        server.addSignUp(u, 1);
        waitFor(login("start_j04", "pw-j04")::isFinishing);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.main_tab_exam).performClick();
        ListView list = a.findViewById(R.id.my_exam_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(server.paper(1).get("paperName").getAsString(), ((TextView) row.findViewById(R.id.exam_name_text)).getText().toString());
        // The status text expected for a paid sign-up that has not been taken yet.
        assertEquals("准备考试", ((TextView) row.findViewById(R.id.exam_status_text)).getText().toString());

        // A new paid sign-up appears only after a refresh, which brings the pending list to two
        // rows.
        server.markPaid(server.addSignUp(u, 1).id);
        ((RefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> list.getAdapter().getCount() == 2);

        a.findViewById(R.id.finished_btn).performClick();
        // The finished filter shows only the sign-up with examStatus "1". Checking the item as
        // well keeps the test from passing on the old single-row list.
        waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(((MySignUpListResult.Data.PaperName) list.getAdapter().getItem(0)).getExamStatus()));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("已完成", ((TextView) row.findViewById(R.id.exam_status_text)).getText().toString());
    }
}
