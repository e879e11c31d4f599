/*
 * Drives the exam screens end to end: jumping through the question grid, locking a question
 * outside its time window, submitting the answer sheet, holding back submission while an upload is
 * pending, uploading answer files from the background service, the score report and the live-exam
 * QR dialog. Each test opens TestBGActivity or a follow-on screen through AnswerBase helpers, acts
 * on views, then runs idle passes until the server's recorded answers, stored objects or the local
 * answer row show the result. Several tests loop on idle() with a cap, so a result that never
 * arrives fails the later assertion rather than hanging.
 */
package com.aldetia.artplatform.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.newexam.NewExamFinishedActivity;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.TestScoreReportActivity;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
import com.aldetia.artplatform.ui.utils.MyService;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jump to a question, submit the answer sheet, upload answer files, the score report. */
public class ExamJobsTest extends AnswerBase {
    @Test
    public void jumpToQuestionFromGrid() {
        TestBGActivity a = open(0);
        a.findViewById(R.id.test_menu).performClick();
        idle();
        // Cell 6 of the grid in the menu dialog leads to a question whose title must read the
        // fill-in type.
        cell(ShadowDialog.getLatestDialog().findViewById(R.id.exam_question_layout), 6).performClick();
        assertEquals("填空题", ((TextView) a.findViewById(R.id.test_title_text)).getText().toString());
    }

    @Test
    public void questionOutsideItsWindowIsLocked() {
        // The question's show window becomes one day long, from 31,536,000 s (365 days) to
        // 31,622,400 s (366 days).
        app().getMyExam().getNewExam().getExams().get(0).getQuestionListModel().setShowStartSec(365 * 24 * 3600);
        app().getMyExam().getNewExam().getExams().get(0).getQuestionListModel().setShowEndSec(366 * 24 * 3600);
        // The changed exam is written back to storage before open() so the activity reads the
        // narrowed window.
        Tools.persistentObject(ctx, new Gson().toJson(app().getMyExam()));
        TestBGActivity a = open(0);
        assertNotNull(a.findViewById(R.id.open_time_text));
        // A locked question shows the open-time text and builds no answer rows.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.test_answers_layout)).getChildCount());
    }

    @Test
    public void submitSendsAnswersToServer() {
        TestBGActivity a = open(0);
        ((LinearLayout) a.findViewById(R.id.test_answers_layout)).getChildAt(0).performClick();
        NewExamNoSlideSubmitActivity sub = Robolectric.buildActivity(NewExamNoSlideSubmitActivity.class).setup().get();
        idle();
        assertTrue(sub.findViewById(R.id.nav_back).isShown());
        sub.findViewById(R.id.submit_button).performClick();
        // The confirm dialog's agree button sends the sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
        // Up to 20 idle passes wait for a paper with this sign-up id. Both ids are compared as
        // strings so the match does not depend on the boxed number type the server used.
        for (int i = 0; i < 20 && server.answers.stream().noneMatch(m -> ("" + sign.id).equals("" + m.get("userSignId"))); i++) idle();
        // If the loop ran out, get() throws and the test fails here.
        Map<String, Object> paper = server.answers.stream().filter(m -> ("" + sign.id).equals("" + m.get("userSignId"))).findFirst().get();
        Map<?, ?> first = (Map<?, ?>) ((List<?>) paper.get("answers")).get(0);
        assertEquals("1", first.get("selectIds"));
        // Submitting also marks the sign-up's exam status "1" on the server.
        assertEquals("1", sign.examStatus);
        assertEquals(NewExamFinishedActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitWaitsForPendingUpload() {
        Exam e = exams.get(3);
        // A pending-upload row for question 3 of "paper3" blocks the submit below.
        Tools.insertNeedUploadAnswer(ctx, "3", e.getGroupId(), e.getbId(), "" + sign.id, e.getQuestionId(), "1", "20", "-1", "a.jpg", "paper3");
        NewExamNoSlideSubmitActivity sub = Robolectric.buildActivity(NewExamNoSlideSubmitActivity.class).setup().get();
        sub.submit(null);
        idle();
        // The toast says a question is still uploading. No paper may reach the server.
        assertEquals("当前有题目正在上传，请上传完成后结束考试", ShadowToast.getTextOfLatestToast());
        assertTrue(server.answers.stream().noneMatch(m -> ("" + sign.id).equals("" + m.get("userSignId"))));
    }

    @Test
    public void serviceUploadsAnswerFiles() throws Exception {
        // A 4-byte answer file in the paper folder gives the service something to upload, and its
        // length is checked on arrival.
        Files.write(new File(URLUtils.SAVEPATH + "/paper3", "p1.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Exam e = exams.get(3);
        Tools.insertNeedUploadAnswer(ctx, "3", e.getGroupId(), e.getbId(), "" + sign.id, e.getQuestionId(), "1", "20", "-1", "p1.jpg", "paper3");
        MyService service = Robolectric.buildService(MyService.class).create().get();
        ((MyService.MyBind) service.onBind(new Intent())).openTimer();
        // Expected object key, for example with sign id 7: OSSNAME + "3/7/p1.jpg".
        String key = URLUtils.OSSNAME + "3/" + sign.id + "/p1.jpg";
        // Up to 60 idle passes wait for the row's status to turn "1".
        for (int i = 0; i < 60 && !"1".equals(row(3).getStatus()); i++) idle();
        assertEquals(4, server.objects.get(key).length);
        assertEquals("1", row(3).getStatus());
        // After upload the row's answers hold the object key instead of the local file name.
        assertTrue(row(3).getAnswers().contains(key));
    }

    /** Each card shows its question text; a photo question without audio, a read-aloud one without video and a fill-in with its last blank empty are shown too. */
    @Test
    public void scoreReportShowsEachCard() {
        ArrayList<Exam> wrong = new ArrayList<>();
        for (int n : new int[]{0, 6, 3, 4}) {
            Exam e = exams.get(n);
            // Question 0 gets choice "2". Question 6 gets "八#@#": "#@#" separates blanks, so the
            // trailing separator leaves the second blank empty. The photo and read-aloud questions
            // get no answer.
            e.setAnswers(n == 0 ? "2" : n == 6 ? "八#@#" : null);
            wrong.add(e);
        }
        Intent i = new Intent(ctx, TestScoreReportActivity.class).putExtra("wrong", wrong).putExtra("score", "80")
                .putExtra("witchView", "TestReport").putExtra("dir", "paper3");
        TestScoreReportActivity r = Robolectric.buildActivity(TestScoreReportActivity.class, i).setup().get();
        assertTrue(((TextView) r.findViewById(R.id.score_text)).getText().toString().contains("80"));
        LinearLayout cards = r.findViewById(R.id.wrong_content_layout);
        assertEquals(4, cards.getChildCount());
        TextView first = cards.getChildAt(0).findViewById(R.id.select_text_content);
        assertTrue(first.getText().toString().contains("C大调音阶的主音是哪个音？"));
        // The stem text must use more than half the card width, not a narrow column.
        assertTrue(first.getWidth() > cards.getWidth() / 2);
        // The screenshot action ends the report, so the activity must be finishing.
        r.onScreenShotClicked(null);
        assertTrue(r.isFinishing());
    }

    @Test
    public void liveCandidateShowsQrCard() throws Exception {
        JsonObject o = new Gson().toJsonTree(app().getMyExam()).getAsJsonObject();
        // An empty liveInfo object in the stored exam is what marks this candidate as live.
        o.add("liveInfo", new JsonObject());
        Tools.persistentObject(ctx, o.toString());
        LoginResult.Exam e = new LoginResult.Exam();
        e.setNum("77");
        LoginResult.Person p = new LoginResult.Person();
        p.setNum("T001");
        // These exam and person numbers must reappear in the QR text and the ID field.
        UserDataCenter.getInstance().setExamData(e);
        UserDataCenter.getInstance().setPersonData(p);
        TestBGActivity a = open(0);
        a.findViewById(R.id.youxun_login_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("T001", ((TextView) d.findViewById(R.id.qr_idcard_text)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // Reads the top-left 130x130 pixels. getPixels throws if the bitmap is smaller.
        int[] px = new int[130 * 130];
        qr.getPixels(px, 0, 130, 0, 0, 130, 130);
        // The QR must decode to exactly the JSON of the exam number and person number set above.
        assertEquals("{\"examNum\":\"77\",\"personNum\":\"T001\"}", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(130, 130, px)))).getText());
        d.findViewById(R.id.no).performClick();
        // The "no" button dismisses the dialog.
        assertFalse(d.isShowing());
    }
}
