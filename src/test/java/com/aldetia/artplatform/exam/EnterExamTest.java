/*
 * Covers the way into an exam: the my-exams list in MainActivity and its button, BeginExamActivity
 * fetching and unpacking the paper before the timed start, a refused paper, and a finished sign-up
 * reopened to submit answers kept on the device. Rows are built straight from the list adapter and
 * clicked, then each test checks the next started activity, the persisted current exam read
 * through exam(), the local tables in Tools, and what the stub server recorded. Server replies
 * arrive on other threads, so every check that depends on them waits through waitFor or next.
 */
package com.aldetia.artplatform.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.BeginExamActivity;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.util.Map;

public class EnterExamTest extends ExamBase {
    /** My-exams tab, exam button: now, join event, start time kept, BeginExamActivity. */
    @Test
    public void examButtonEntersTheExam() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showExam(null);
        ListView list = main.findViewById(R.id.my_exam_list);
        // The list loads from the stub server; exactly one row, the sign-up in sign, is expected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.exam_button).performClick();
        assertEquals(BeginExamActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(sign.id, exam().getId());
        // Entering stores one start-time row for paper "1" and this sign-up.
        assertEquals(1, Tools.selectExamTimeWithExamIdUserSignId(ctx, "1", "" + sign.id).size());
        // The join event is sent in the background, so this waits until the server has an event
        // and has set firstLoginDateVal; the last event is checked, with userSignId held as a
        // Long.
        waitFor(() -> !server.events.isEmpty() && sign.info.containsKey("firstLoginDateVal"));
        Map<String, Object> join = server.events.get(server.events.size() - 1);
        assertEquals("join", join.get("opCode"));
        assertEquals((long) sign.id, join.get("userSignId"));
    }

    /** An exam never entered is offered only inside its login window. */
    @Test
    public void examButtonFollowsTheLoginWindow() {
        StubServer.SignUp closed = server.addSignUp(user, 1);
        server.markPaid(closed.id);
        // A login end time already past closes this sign-up's window.
        closed.info.put("loginEndTimeVal", "2024-01-02 00:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showExam(null);
        ListView list = main.findViewById(R.id.my_exam_list);
        // Waits for both rows and for the open one to be enabled, so the closed row is judged only
        // after the list has fully loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && button(list, sign.id).isEnabled());
        assertFalse(button(list, closed.id).isEnabled());
    }

    /**
     * Finds the button whose tag, the row's PaperName, has the given sign-up id; throws when no
     * row matches.
     */
    static View button(ListView list, long signId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View b = list.getAdapter().getView(i, null, list).findViewById(R.id.exam_button);
            if (((MySignUpListResult.Data.PaperName) b.getTag()).getId() == signId) return b;
        }
        throw new AssertionError("no row for " + signId);
    }

    /** The way in: the paper downloads, checks and decrypts; the timed-start dialog leads to the first question. */
    @Test
    public void paperDownloadsThenStartLeadsToTheQuestions() {
        BeginExamActivity a = begin();
        // This text shows only once the download, check and decrypt have finished and the files
        // are unpacked under SAVEPATH/paper1.
        assertEquals("资源加载已完成", ((TextView) a.findViewById(R.id.beginexam_progress_bar_text)).getText().toString());
        assertTrue(new File(URLUtils.SAVEPATH, "paper1/content.json").exists());
        assertTrue(new File(URLUtils.SAVEPATH, "paper1/q1001.png").exists());
        assertEquals("钢琴一级考试", exam().getExamModel().getName());
        a.findViewById(R.id.begin_exam_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("本场考试时长为60分钟\n确定后本场考试开始计时", ((TextView) confirm.findViewById(R.id.alert_content_text)).getText().toString());
        confirm.findViewById(R.id.btn_agree_high_opion).performClick();
        assertEquals(TestBGActivity.class.getName(), next(a).getComponent().getClassName());
        // Reloads the persisted exam so that the check sees the question entries the start step
        // saved, two for this paper.
        Tools.getPersistentObject();
        assertNotNull(exam().getNewExam());
        assertEquals(2, exam().getNewExam().getExams().size());
    }

    /** An unpaid sign-up gets no paper: the refusal reaches the screen as the retry row. */
    @Test
    public void refusedPaperShowsRetry() {
        // An unpaid sign-up makes the stub server refuse the paper; the retry row must be VISIBLE
        // (0), and pressing start then only toasts.
        sign.paid = false;
        BeginExamActivity a = begin();
        assertEquals(0, a.findViewById(R.id.beginexam_download_wrong_layout).getVisibility());
        a.findViewById(R.id.begin_exam_button).performClick();
        waitFor(() -> "正在下载考试所需资源".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finished sign-up with answers kept on the device: "上传答卷" fetches and opens the paper on the submit screen. */
    @Test
    public void storedAnswerSheetReachesTheSubmitScreen() {
        // Exam status "1" plus one stored answer row places the sign-up under the finished tab
        // with an "上传答卷" button.
        sign.examStatus = "1";
        Tools.insertAnswer(ctx, "1", "11", "101", "" + sign.id, "1001", "1", "10", "0", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showExam(null);
        main.findViewById(R.id.finished_btn).performClick();
        ListView list = main.findViewById(R.id.my_exam_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView upload = list.getAdapter().getView(0, null, list).findViewById(R.id.simulate_button);
        assertEquals("上传答卷", upload.getText().toString());
        upload.performClick();
        assertEquals(NewExamNoSlideSubmitActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(sign.id, exam().getId());
        assertEquals(1, exam().getExamModel().getGroupList().size());
        // Opening the paper for submit must leave no thread started with a plain new Thread still
        // looping.
        assertTrue("no thread is left looping", noThreadLooping());
    }
}
