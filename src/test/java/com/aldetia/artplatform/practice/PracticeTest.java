/*
 * Drives the practice-paper screens under Robolectric against the stub server, with a fresh user
 * logged in before each test. The usual path builds the paper-list Intent by tapping through
 * NewExamMajorLevelActivity, starts TestLevelSelectActivity with it, then checks the rows, the
 * downloaded and unpacked files, and the screens launched next. The helpers share the application
 * shadow's queue of started activities: next() takes the oldest entry and checks its class, so
 * every tap that launches a screen must be followed by next() in launch order. Server data such as
 * papers, HTTP handlers and token expiry is changed before the screen that reads it is started.
 */
package com.aldetia.artplatform.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.home.Organization;
import com.aldetia.artplatform.ui.newexam.NewExamFinishedActivity;
import com.aldetia.artplatform.ui.newexam.NewExamMajorLevelActivity;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.test.AcgOrganizationSelectActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.TestLevelSelectActivity;
import com.aldetia.artplatform.ui.test.TestTypeSelectActivity;
import com.aldetia.artplatform.ui.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Practice papers, from NewExamMajorLevelActivity and from the older AcgOrganizationSelectActivity. */
public class PracticeTest extends AppTest {
    /**
     * The user for the current test; login() replaces it before every test, and tests later use
     * its id and token expiry.
     */
    StubServer.User user;

    @Before
    public void login() {
        // System.nanoTime gives each test a different account name, so this user cannot clash with
        // one added earlier on the same server.
        user = server.addUser("p" + System.nanoTime(), "secret1", "李四", "110101200002021234", "13900000000");
        session(user);
    }

    /**
     * Polls until the shadow application has a started activity, keeps it in a one-element array
     * because the lambda cannot assign a local, and asserts it targets c; Robolectric removes it
     * from the queue, so each call uses up one launch.
     */
    static Intent next(Class<?> c) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /**
     * Builds row n's view with no recycled view and reads test_type_name; the paper list and the
     * subject list both use that id, so this works for both.
     */
    static String row(ListView l, int n) {
        return ((TextView) l.getAdapter().getView(n, null, l).findViewById(R.id.test_type_name)).getText().toString();
    }

    /** The paper list's Intent as NewExamMajorLevelActivity builds it for the first subject and level shown. */
    static Intent paperList(String selectType) {
        // Organization id "1" is the id the older path expects as orgId; its icon URL points at
        // the stub server.
        Organization org = new Organization("1", "艺术水平考级中心", server.url("files/org1.png"));
        NewExamMajorLevelActivity m = start(NewExamMajorLevelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewExamMajorLevelActivity.class).putExtra("org", org).putExtra("selectType", selectType));
        // Flat positions in the ExpandableListView shift as groups open: position 0 is the first
        // subject group, and position 1 is its first level only once that group is expanded.
        ExpandableListView lv = m.findViewById(R.id.list);
        waitFor(() -> lv.getExpandableListAdapter() != null);
        lv.performItemClick(new View(m), 0, 0);
        // Without this wait, the next click could land on position 1 before group 0 opens, and it
        // would hit the second subject instead of a level.
        waitFor(() -> lv.isGroupExpanded(0));
        lv.performItemClick(new View(m), 1, 0);
        // Returns the Intent without starting the list, so a test can change server state first,
        // as expiredSessionShowsNoPapers does.
        return next(TestLevelSelectActivity.class);
    }

    /** Taps paper n (confirming the storage warning if one shows) and waits until the paper is unpacked and answering starts. */
    static Intent open(TestLevelSelectActivity t, int n) {
        tap(t, n);
        return next(TestBGActivity.class);
    }

    /**
     * Compares the latest dialog before and after the click, so only a dialog opened by this tap
     * is answered.
     */
    static void tap(TestLevelSelectActivity t, int n) {
        ListView l = t.findViewById(R.id.test_type_select_list_view);
        Dialog before = ShadowDialog.getLatestDialog();
        l.performItemClick(l.getAdapter().getView(n, null, l), n, 0);
        // A new dialog without the agree button, such as a progress dialog, is left alone; only
        // the storage warning is confirmed.
        if (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion) != null)
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
    }

    @Test
    public void levelPathPractisesAPaperAndSubmitsIt() {
        // The "level" selectType lists the two practice papers for the first level.
        TestLevelSelectActivity t = start(TestLevelSelectActivity.class, paperList("level"));
        ListView l = t.findViewById(R.id.test_type_select_list_view);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
        assertEquals("钢琴一级练习卷A", row(l, 0));
        assertEquals("钢琴一级练习卷B", row(l, 1));
        Intent i = open(t, 0);
        Tools.getPersistentObject();
        // Row 0 is paper 201, and its files are unpacked into filesDir/paper201.
        assertEquals(201, MyApplication.getInstance().getMyExam().getPaperId());
        assertEquals(1, MyApplication.getInstance().getMyExam().getNewExam().getExams().size());
        assertTrue(Tools.fileIsExists(t.getFilesDir() + "/paper201/p201_clef.png"));

        TestBGActivity a = start(TestBGActivity.class, i);
        assertTrue(((TextView) a.findViewById(R.id.test_title_text)).getText().toString().contains("单选题"));
        ((LinearLayout) a.findViewById(R.id.test_answers_layout)).getChildAt(0).performClick();
        a.submit(a.findViewById(R.id.test_button));
        // Submitting leads to the submit screen, whose button opens a confirm dialog answered on
        // the next line.
        NewExamNoSlideSubmitActivity sub = start(NewExamNoSlideSubmitActivity.class, next(NewExamNoSlideSubmitActivity.class));
        sub.findViewById(R.id.submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
        // The server's answer list may hold records from earlier tests, so the search is narrowed
        // to this user's id.
        waitFor(() -> server.answers.stream().anyMatch(m -> m.get("userId").equals(user.id)));
        Map<String, Object> rec = server.answers.stream().filter(m -> m.get("userId").equals(user.id)).findFirst().get();
        // The stub keeps paperId as a long, so the literal 201L is needed for the equality check.
        assertEquals(201L, rec.get("paperId"));
        // The first option tapped above is recorded as selectIds "1".
        assertEquals("1", ((Map<?, ?>) ((List<?>) rec.get("answers")).get(0)).get("selectIds"));
        next(NewExamFinishedActivity.class);
    }

    /** A paper zip the server refuses, then a paper file that breaks off: each closes the screen with a notice and keeps no file. */
    @Test
    public void paperFilesThatFailToDownloadAreNotKept() throws Exception {
        // getAndSet(false) returns true only on the first request, so the first download gets 503
        // and later ones get the real zip.
        AtomicBoolean busy = new AtomicBoolean(true);
        server.http("/files/paper202.zip", r -> busy.getAndSet(false) ? new StubServer.Resp(503, "text/plain", "busy".getBytes())
                : new StubServer.Resp(200, "application/zip", server.file("paper202.zip")));
        // This URL breaks off partway, so on the second pass the zip arrives but this image
        // download fails.
        server.paper(202).getAsJsonObject("content").getAsJsonArray("urlList").add(brokenUrl("p202.png", PART));
        // Each name is the file its pass must not leave behind: first the refused zip, then the
        // half-loaded image inside the unpacked folder.
        for (String kept : new String[]{"paper202.zip", "paper202/p202.png"}) {
            // Clearing toasts makes the toast check below see only this pass's notice.
            ShadowToast.reset();
            TestLevelSelectActivity t = start(TestLevelSelectActivity.class, paperList("level"));
            ListView l = t.findViewById(R.id.test_type_select_list_view);
            waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
            // Row 1 is paper 202, the one whose zip and image URL were set up to fail.
            tap(t, 1);
            toast("初始化失败,请重试");
            assertTrue(t.isFinishing());
            assertFalse(kept, new File(t.getFilesDir(), kept).exists());
        }
    }

    /** A paper zip that is here but not unpacked (this one with a large video) is unpacked off the main thread, under its dialog. */
    @Test
    public void downloadedPaperIsUnpackedOffTheMainThread() throws Exception {
        TestLevelSelectActivity t = start(TestLevelSelectActivity.class, paperList("level"));
        ListView l = t.findViewById(R.id.test_type_select_list_view);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
        // Writes filesDir/paper201.zip so the app finds a zip present but not yet unpacked, with
        // an extra 32 << 20 = 33,554,432-byte video entry.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(t.getFilesDir(), "paper201.zip")));
             ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(server.paperZip(201)))) {
            // A fresh ZipEntry carries only the name, so ZipOutputStream works out size and CRC
            // again when it deflates; putNextEntry runs before transferTo copies each entry's
            // bytes.
            for (ZipEntry e; (e = in.getNextEntry()) != null; in.transferTo(z)) z.putNextEntry(new ZipEntry(e.getName()));
            z.putNextEntry(new ZipEntry("p201_video.mp4"));
            z.write(new byte[32 << 20]);
        }
        tap(t, 0);
        // The loading dialog must appear and then close, which shows the unpacking ran while the
        // dialog was up.
        assertTrue(dialogShownThenClosed("加载题目中..."));
        next(TestBGActivity.class);
    }

    /** A paper without a time limit shows no storage need: there is no time to estimate it from. */
    @Test
    public void unlimitedPaperShowsNoSpaceNeed() {
        // An examMin of -1 on paper 202 marks it as having no time limit.
        server.paper(202).addProperty("examMin", -1);
        TestLevelSelectActivity t = start(TestLevelSelectActivity.class, paperList("level"));
        ListView l = t.findViewById(R.id.test_type_select_list_view);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
        View row = l.getAdapter().getView(1, null, l);
        assertEquals("预计用时：不限时", ((TextView) row.findViewById(R.id.exam_cost_time_text)).getText().toString());
        // With no time to estimate from, the storage-need text is hidden, not left empty.
        assertEquals(View.GONE, row.findViewById(R.id.exam_cost_memory_text).getVisibility());
    }

    @Test
    public void brushPathListsOnlyDrillPapers() {
        TestLevelSelectActivity t = start(TestLevelSelectActivity.class, paperList("brush"));
        ListView l = t.findViewById(R.id.test_type_select_list_view);
        waitFor(() -> l.getAdapter() != null);
        // The "brush" path lists only the drill paper, not the two practice papers.
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("声乐一级刷题卷", row(l, 0));
        open(t, 0);
        assertEquals(203, MyApplication.getInstance().getMyExam().getPaperId());
        // The exam state takes paper 203's time limit of 20 minutes.
        assertEquals(20, MyApplication.getInstance().getMyExam().getExamMin());
    }

    @Test
    public void olderPathListsOrganisationsAndSubjects() {
        AcgOrganizationSelectActivity o = start(AcgOrganizationSelectActivity.class, new Intent());
        ListView orgs = o.findViewById(R.id.list_view);
        waitFor(() -> orgs.getAdapter() != null);
        assertEquals(1, orgs.getAdapter().getCount());
        // A null view is enough, because the click is handled by position 0 alone.
        orgs.performItemClick(null, 0, 0);
        Intent i = next(TestTypeSelectActivity.class);
        // The organisation's id is passed on to the subject screen as the orgId extra.
        assertEquals("1", i.getStringExtra("orgId"));
        TestTypeSelectActivity s = start(TestTypeSelectActivity.class, i);
        ListView subjects = s.findViewById(R.id.test_type_select_list_view);
        waitFor(() -> subjects.getAdapter() != null);
        assertEquals(1, subjects.getAdapter().getCount());
        assertEquals("钢琴", row(subjects, 0));
    }

    @Test
    public void expiredSessionShowsNoPapers() {
        // The Intent is built while the token is still valid, so only the paper-list request meets
        // the expiry.
        Intent i = paperList("level");
        // An expiry time of 0 lies in the past, so the server rejects this user's token from here
        // on.
        user.tokenExpiryTime = 0;
        TestLevelSelectActivity t = start(TestLevelSelectActivity.class, i);
        waitFor(() -> "token过期".equals(ShadowToast.getTextOfLatestToast()));
        // On the expiry notice the list never gets an adapter, so it shows no papers.
        assertEquals(null, ((ListView) t.findViewById(R.id.test_type_select_list_view)).getAdapter());
    }
}
