/*
 * Checks the practice-report list: for a reviewed paper it downloads the paper zip and opens the
 * score report of its wrong answers, and a paper still waiting for review is refused. The first
 * zip request is answered 503, so the first tap must close the list and keep no file, and a second
 * list is then started for the run that works. The score report Intent carries the score, the
 * wrong answers and the unpacked folder.
 */
package com.aldetia.artplatform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.test.TestScoreReportActivity;
import com.aldetia.artplatform.ui.usercenter.TestReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import stubserver.UserApi;

/** Practice reports: list, paper zip, score report of the answers below full marks. */
public class PracticeReportTest extends UcBase {
    @Test
    public void reviewedPracticePaperOpensScoreReportOfItsWrongAnswers() {
        StubServer.User u = login(null);
        // Paper 1 is reviewed with a score of 70 and two answers; only question 1001 must come
        // back as wrong.
        UserApi.addUserPaper(server, u, 1, "1", 70, List.of(StubServer.map("questionId", 1001, "userScore", 20, "selectIds", "2"),
                StubServer.map("questionId", 1002, "userScore", 50, "selectIds", "1")));
        // Paper 3 is marked "0" and has no answers, so its row waits for review.
        UserApi.addUserPaper(server, u, 3, "0", 0, List.of());
        AtomicBoolean busy = new AtomicBoolean(true);
        // Only the first request for paper1.zip gets 503; later requests get the real zip.
        server.http("/files/paper1.zip", r -> busy.getAndSet(false) ? new StubServer.Resp(503, "text/plain", "busy".getBytes())
                : new StubServer.Resp(200, "application/zip", server.file("paper1.zip")));
        TestReportActivity failed = start(TestReportActivity.class, null);
        ListView before = failed.findViewById(R.id.test_report_list);
        waitFor(() -> before.getAdapter() != null && before.getAdapter().getCount() == 2);
        // Row 0 is the reviewed paper; this first tap meets the 503 and fails.
        before.getAdapter().getView(0, null, before).findViewById(R.id.test_report_button).performClick();
        toast("初始化失败,请重试");
        assertTrue("a zip that cannot be had closes the list", failed.isFinishing());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "paper1.zip").exists());
        // A new list is needed because the failure closed the first one.
        TestReportActivity t = start(TestReportActivity.class, null);
        ListView list = t.findViewById(R.id.test_report_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View waiting = list.getAdapter().getView(1, null, list);
        assertEquals("待阅卷", text(waiting, R.id.test_report_score));
        waiting.findViewById(R.id.test_report_button).performClick();
        toast("请等待阅卷");
        list.getAdapter().getView(0, null, list).findViewById(R.id.test_report_button).performClick();
        Intent i = next(t);
        assertEquals(TestScoreReportActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("70", i.getStringExtra("score"));
        assertEquals("TestReport", i.getStringExtra("witchView"));
        ArrayList<?> wrong = (ArrayList<?>) i.getSerializableExtra("wrong");
        assertEquals(1, wrong.size());
        // Only question 1001 is listed as wrong, carrying the option the user chose, "2".
        assertEquals("1001", ((Exam) wrong.get(0)).getQuestionId());
        assertEquals("2", ((Exam) wrong.get(0)).getAnswers());
        // The "dir" extra names the folder the zip was unpacked into, relative to filesDir.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), i.getStringExtra("dir") + "/content.json").exists());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue("no thread is left looping", noThreadLooping());
    }
}
