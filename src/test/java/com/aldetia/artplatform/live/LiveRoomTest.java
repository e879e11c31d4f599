/*
 * Runs the live-question flow of an exam. Before each test, TestBGActivity opens on question 0,
 * and the Intent it starts for a result is kept. Each test builds LiveActivity on that Intent and
 * drives its proctor menu, dialogs, timers or callbacks. It then checks the result code handed
 * back, the answer stored locally, and the events the live server recorded for this person. Some
 * tests change the UserDataCenter exam times or the live URL before live(), so the room starts in
 * that state. The @After step destroys the room before the next test.
 */
package com.aldetia.artplatform.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.test.LiveActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** TestBGActivity's live question (type 80) in LiveActivity against the live server stand-in, back to TestBGActivity. */
public class LiveRoomTest extends LiveBase {
    TestBGActivity bg;
    /**
     * The Intent that TestBGActivity started for a result; live() builds the room on it, and
     * back() returns the result against it.
     */
    Intent liveIntent;
    /**
     * Held so leave() can destroy the room; it stays null when a test never builds one.
     */
    ActivityController<LiveActivity> room;

    /** TestBGActivity on the live question, which asks for the live room. */
    @Before
    public void openLiveQuestion() throws Exception {
        enterExam();
        bg = Robolectric.buildActivity(TestBGActivity.class, new Intent(ctx, TestBGActivity.class).putExtra("number", 0)).setup().get();
        // Takes the Intent of TestBGActivity's startActivityForResult call for the live question.
        liveIntent = shadowOf(bg).getNextStartedActivityForResult().intent;
    }

    /** The live room as TestBGActivity asked for it, joined and settled. */
    LiveActivity live() {
        room = Robolectric.buildActivity(LiveActivity.class, liveIntent);
        room.setup();
        idle();
        return room.get();
    }

    /** Leaves the room as Android does once it is finished (or the test is over): destroyed, off the engine's events. */
    @After
    public void leave() {
        if (room != null) room.pause().stop().destroy();
        room = null;
    }

    /** The live room's result handed back to TestBGActivity (request 2000). */
    int back(LiveActivity a) {
        // Passes the room's result code, with no data, to TestBGActivity and runs the looper so it
        // acts. The code is returned for assertions: 2000 after finishing or going back, 3000
        // after an abort.
        ShadowActivity sa = shadowOf(a);
        shadowOf(bg).receiveResult(liveIntent, sa.getResultCode(), null);
        idle();
        return sa.getResultCode();
    }

    /** Chooses the proctor menu entry with that order (its index in menuConfig) as a tap would. */
    static void menu(LiveActivity a, int order) {
        // Tapping the finish button opens the menu; its entries are then read from the private
        // popupMenu field.
        a.findViewById(R.id.exam_finish_btn).performClick();
        MenuBuilder m = (MenuBuilder) ReflectionHelpers.<PopupMenu>getField(a, "popupMenu").getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem it = m.getItem(i);
            // Entries are matched by getOrder, and performItemAction with flags 0 dispatches the
            // click. If no entry has that order, nothing is chosen.
            if (it.getOrder() == order) m.performItemAction(it, 0);
        }
        idle();
    }

    /**
     * Returns the latest alert's message and presses its positive button. Prefixing with "" turns
     * a null message into the text "null".
     */
    static String confirm() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String msg = "" + shadowOf(d).getMessage();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return msg;
    }

    /**
     * Looks up the stored answer for exam n under exam id "4" and this sign-up. It returns null
     * when there is no row and only the first row otherwise.
     */
    String answer(int n) {
        Exam e = exams.get(n);
        List<StatusModel> r = Tools.selectWithExamIdAndTestId(ctx, "4", e.getGroupId(), e.getbId(), e.getQuestionId(), "" + sign.id);
        return r.isEmpty() ? null : r.get(0).getAnswers();
    }

    static String person() {
        return UserDataCenter.getInstance().getPersonData().getId();
    }

    static List<Object> events() {
        // The events the live server recorded for the current person, in arrival order.
        return server.live.events(person());
    }

    @Test
    public void finishStepsMarkTheQuestionAndMoveOn() {
        LiveActivity a = live();
        assertEquals(View.VISIBLE, a.findViewById(R.id.exam_finish_layout).getVisibility());
        // Order 5 is the finish entry. Two confirmations follow: the first to end the exam, the
        // second to leave the room.
        menu(a, 5);
        assertEquals("确定要结束考试吗？", confirm());
        assertEquals("结束后将退出直播间。", confirm());
        assertTrue(a.isFinishing());
        assertEquals(2000, back(a));
        // Finishing stores this fixed answer for question 0, and TestBGActivity then moves on to
        // the next question.
        assertEquals("succses", answer(0));
        assertEquals("单选题", ((TextView) bg.findViewById(R.id.test_title_text)).getText().toString());
        // "online" and the first "broadcast" poll are sent at the same time: their order is not fixed.
        assertEquals(java.util.Set.of("online", "broadcast", "exit"), new java.util.HashSet<>(events()));
        assertEquals("exit", events().get(events().size() - 1));
    }

    @Test
    public void abortStepsOpenTheSubmitScreen() {
        LiveActivity a = live();
        // Order 6 is the abort entry. Its result, 3000, makes TestBGActivity open the submit
        // screen.
        menu(a, 6);
        confirm();
        confirm();
        assertEquals(3000, back(a));
        assertTrue(events().contains("abort_exam"));
        assertEquals(NewExamNoSlideSubmitActivity.class.getName(), shadowOf(bg).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void proctorMessagesQuestionInfoAndHelp() {
        server.live.broadcast(EXAM, "请把摄像头对准琴键");
        // The question window opened 1 s ago and closes an hour from now, so the get-question
        // button is shown.
        server.live.addQuestion(EXAM, System.currentTimeMillis() - 1000, System.currentTimeMillis() + 3600_000, "弹奏C大调音阶");
        LiveActivity a = live();
        // The question window is open: the paper is fetched once, then shown directly.
        View get = a.findViewById(R.id.exam_question_botton);
        assertEquals(View.VISIBLE, get.getVisibility());
        get.performClick();
        idle();
        assertTrue(shadowOf(a.<android.webkit.WebView>findViewById(R.id.exam_question_webview)).getLastLoadedUrl().startsWith("http://wap.proctor.example/cm/wap/exam/paper/"));
        // After the fetch, a paper-fetched mark is stored for this person under exam "4".
        assertNotEquals("", Tools.getIsGetExam(a, UserDataCenter.getInstance().getPersonData().getId(), "4"));
        // Order 3 lists the proctor broadcasts, order 2 shows the card with the ticket number, and
        // order 1 asks for help after a confirmation.
        menu(a, 3);
        ListView list = a.findViewById(R.id.boardcast_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("请把摄像头对准琴键"));
        menu(a, 2);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(text(card.getWindow().getDecorView()).contains((String) sign.info.get("ticketNum")));
        card.findViewById(R.id.live_dialog_no).performClick();
        menu(a, 1);
        confirm();
        assertTrue(events().containsAll(List.of("get_paper", "video_help")));
    }

    /** A proctor menu that can't be had while the network is down is asked again 3 s later, not at once over and over. */
    @Test
    public void menuThatCannotBeHadIsAskedAgainLater() throws Exception {
        // The live URL points at a broken address only while the room is built; finally restores
        // it even if live() throws.
        String up = URLUtils.UTIL_LIVE_URL;
        URLUtils.UTIL_LIVE_URL = brokenUrl("live/", "");
        LiveActivity a;
        try {
            a = live();
        } finally {
            URLUtils.UTIL_LIVE_URL = up;
        }
        // Fewer than 5 toasts shows the failing request was not repeated at once.
        assertTrue(shadowOf(a.getApplication()).getShownToasts().size() < 5);
        assertNull(ReflectionHelpers.getField(a, "popupMenu"));
        // Moving the main looper 3 s ahead triggers the retry, which now reaches the restored URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ReflectionHelpers.getField(a, "popupMenu") != null);
    }

    @Test
    public void snapshotsGoToTheFaceAndObjectChecks() {
        LiveActivity a = live();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // One snapshot with true and one with false, which per the test name go to the face and
        // object checks.
        a.onSnapShot(frame, true);
        a.onSnapShot(frame, false);
        idle();
        int n = 0;
        for (Map<String, Object> c : server.live.checks)
            if (person().equals(((Map<?, ?>) c.get("info")).get("personId"))) n += (Integer) c.get("code") == 0 ? 1 : 100;
        assertEquals(2, n);
    }

    @Test
    public void beforeTheStartTheBackButtonLeaves() {
        // A start time an hour ahead puts the room in its before-start state, where the back
        // button shows.
        UserDataCenter.getInstance().getExamData().setStartTime("" + (System.currentTimeMillis() + 3600_000));
        LiveActivity a = live();
        View back = a.findViewById(R.id.nav_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        idle();
        assertEquals(2000, back(a));
        assertTrue(events().contains("go_back"));
    }

    @Test
    public void theRoomClosesItselfOnceTheExamIsOver() {
        // An end time 1 s in the past makes the room finish as soon as it is set up.
        UserDataCenter.getInstance().getExamData().setEndTime("" + (System.currentTimeMillis() - 1000));
        LiveActivity a = live();
        assertTrue(a.isFinishing());
        assertEquals(2000, back(a));
    }

    @Test
    public void theRoomStaysOpenForTheDelayTimeThenClosesItself() {
        UserDataCenter.getInstance().getExamData().setEndTime("" + (System.currentTimeMillis() - 1000));
        // The same past end time, plus a 3000 ms delay, keeps the room open at first; the wait
        // then sees it finish.
        UserDataCenter.getInstance().getExamData().setDelayTime(3000);
        LiveActivity a = live();
        assertFalse(a.isFinishing());
        waitFor(a::isFinishing);
    }

    @Test
    public void lostNetworkIsShown() {
        LiveActivity a = live();
        ConnectivityManager cm = (ConnectivityManager) a.getApplicationContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Calls onLost on every registered network callback with a network of id 1.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onLost(ShadowNetwork.newInstance(1));
        idle();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(a.getString(R.string.network_connect)));
    }
}
