/*
 * Covers screens opened directly by Intent. Each test works on a fresh user with a paid sign-up
 * and the paper's zip already in the files dir, then builds the screen on extras shaped like those
 * the app passes. Checks go through the local answer tables in Tools, the records the server keeps
 * in answers, the Intents started next, and the dialogs and toasts shown. Helpers wait by polling,
 * so slow background work does not make a check race. Tests that replace a server handler restore
 * it in a finally block.
 */
package com.aldetia.artplatform.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.exam.ExamActivity;
import com.aldetia.artplatform.ui.exam.RecordActivity;
import com.aldetia.artplatform.ui.exam.ViewTestBGActivity;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.looktest.LookTestBGActivity;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.newexam.NewExamActivity;
import com.aldetia.artplatform.ui.newexam.NewExamActivityNoSlide;
import com.aldetia.artplatform.ui.newexam.NewExamActivityNoSlideSubmit;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.MatchExam;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.test.TestWaitingActivity;
import com.aldetia.artplatform.ui.test.ZoomDialog;
import com.aldetia.artplatform.ui.utils.PushService;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The older screens, reachable by Intent only, on papers of the server replacement. */
public class OlderScreensTest extends AppTest {
    /**
     * Converts server JSON to the app's model classes, sometimes by a JSON round trip.
     */
    static final Gson G = new Gson();
    StubServer.User user;
    StubServer.SignUp sign;
    android.content.Context ctx;

    @Before
    public void signedUp() {
        ctx = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the login name unique, so repeated tests never reuse a user.
        user = server.addUser("o" + System.nanoTime(), "secret1", "赵六", "110101199001011234", "13700000000");
        session(user);
    }

    /** A paid sign-up of the paper, with its zip in the files dir as the download leaves it; returns the Intent's shared extras. */
    Intent paper(Class<?> screen, int paperId) throws Exception {
        sign = server.addSignUp(user, paperId);
        server.markPaid(sign.id);
        // Writes the paper's zip where a finished download would leave it, named "paper" + id +
        // ".zip".
        Files.write(new File(ctx.getFilesDir(), "paper" + paperId + ".zip").toPath(), server.paperZip(paperId));
        // "dir" is the zip name without ".zip". examInfo is the sign-up JSON re-read as PaperName,
        // so only fields with matching names carry over.
        return new Intent(ctx, screen).putExtra("dir", "paper" + paperId).putExtra("examModel", model(paperId))
                .putExtra("examInfo", G.fromJson(G.toJson(server.signUpJson(sign)), MySignUpListResult.Data.PaperName.class))
                .putExtra("examId", (long) paperId).putExtra("examTime", "60").putExtra("userSignId", "" + sign.id).putExtra("view", "beginExam");
    }

    ExamModel model(int paperId) {
        // Parses the "content" member of the server's paper JSON as the exam model.
        return G.fromJson(server.paper(paperId).get("content"), ExamModel.class);
    }

    static Dialog dialog(int id) {
        // Waits for a dialog that contains the given view, so an earlier dialog does not satisfy
        // the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The next screen started (a permission request is no screen). */
    public static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda hand its Intent out. getNextStartedActivity
        // consumes each Intent, so ones without a component are skipped and dropped.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    /** ExamActivity lists the type-40 questions; RecordActivity records one; the answered paper goes to saveUserPaper. */
    @Test
    public void videoExamRecordsAndSubmits() throws Exception {
        paper(ExamActivity.class, 2);
        // A copy of paper 2 without its content, with name, bId and zip URL set, is read as the
        // InfoResult data the screen expects.
        JsonObject info = server.paper(2).deepCopy();
        info.remove("content");
        info.addProperty("name", "声乐一级考试");
        info.addProperty("bId", "2");
        info.addProperty("zipUrl", server.paperZipUrl(2));
        // An end date far in the future keeps the exam open during the test.
        ExamActivity a = Robolectric.buildActivity(ExamActivity.class, new Intent(ctx, ExamActivity.class).putExtra("userSignId", "" + sign.id)
                .putExtra("examEndDateVal", "2099-12-31 23:59:59").putExtra("InfoData", G.fromJson(info, InfoResult.Data.class))).setup().get();
        ListView list = a.findViewById(R.id.exam_list);
        // Two rows; row 1 holds the video question, which has not been recorded yet.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("请演唱一首自选歌曲并录像。", ((TextView) row.findViewById(R.id.exam_text)).getText().toString());
        assertEquals("未录制", ((TextView) row.findViewById(R.id.exam_status_text)).getText().toString());
        // Submitting before every question is answered only shows a toast.
        a.submit(null);
        toast("请完成全部答题后提交试卷");

        row.findViewById(R.id.record_button).performClick();
        RecordActivity r = Robolectric.buildActivity(RecordActivity.class, next(a)).setup().get();
        SurfaceView sv = r.findViewById(R.id.surfaceView1);
        // Fires surfaceCreated on each registered callback, since Robolectric never creates the
        // surface itself.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
        // The first tap starts recording, the second stops it, and the dialog's agree button
        // confirms.
        r.findViewById(R.id.record_button).performClick();
        r.findViewById(R.id.record_button).performClick();
        dialog(R.id.btn_agree_high_opion).findViewById(R.id.btn_agree_high_opion).performClick();
        assertTrue(r.isFinishing());
        // One answer row exists for exam "2", group "21", question bId "201" and question id
        // "2001".
        List<?> rows = Tools.selectWithExamIdAndTestId(ctx, "2", "21", "201", "2001", "" + sign.id);
        assertEquals(1, rows.size());

        // the uploader leaves the video URL as the answer
        Tools.updateAnswerWithExamIdAndTestId(ctx, "2", "21", "201", "2001", "" + sign.id, server.base + "files/v201.mp4");
        a.submit(null);
        // With an answer stored, the submission goes through and the screen returns to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        Map<String, Object> rec = server.answers.get(server.answers.size() - 1);
        assertEquals(sign.id, rec.get("userSignId"));
        assertEquals(server.base + "files/v201.mp4", ((Map<?, ?>) ((List<?>) rec.get("answers")).get(0)).get("textVideoUrl"));
        // The server marks the sign-up's exam status "1" once the paper is saved.
        assertEquals("1", sign.examStatus);
    }

    /** NewExamActivity lists the groups, its help button shows the jobUserInfo contact, its answer button hands a group on (ViewTestBGActivity opens on those extras). */
    @Test
    public void groupListHelpAndAnswer() throws Exception {
        NewExamActivity a = Robolectric.buildActivity(NewExamActivity.class, paper(NewExamActivity.class, 1)).setup().get();
        ListView list = a.findViewById(R.id.exam_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("一、一、基础知识", ((TextView) row.findViewById(R.id.exam_text)).getText().toString());
        // The first group's title and its question count of 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.exam_num_text)).getText().toString());
        a.findViewById(R.id.help_button).performClick();
        Dialog help = dialog(R.id.teacher);
        assertEquals("王老师", ((TextView) help.findViewById(R.id.teacher)).getText().toString());
        assertEquals("010-62345678", ((TextView) help.findViewById(R.id.phone)).getText().toString());

        row.findViewById(R.id.answer_button).performClick();
        Intent i = next(a);
        assertEquals(TestBGActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, ((NewExam) i.getSerializableExtra("newExam")).getExams().size());
        // The same Intent, retargeted to ViewTestBGActivity, shows that it opens on these extras.
        ViewTestBGActivity v = Robolectric.buildActivity(ViewTestBGActivity.class, i.setClass(ctx, ViewTestBGActivity.class)).setup().get();
        // Going back from the first question only shows a toast.
        v.prevButtonOnClicked(null);
        toast("这是第一题");
        v.backBtnClicked(null);
        assertTrue(v.isFinishing());
    }

    /** NewExamActivityNoSlide keeps the server's start time and starts the first group in TestBGActivity. */
    @Test
    public void singleStartKeepsServerTimeAndStarts() throws Exception {
        NewExamActivityNoSlide a = Robolectric.buildActivity(NewExamActivityNoSlide.class, paper(NewExamActivityNoSlide.class, 1)).setup().get();
        // Waits until one exam-time row is stored for paper 1 and this sign-up, so the server's
        // start time is saved before starting.
        waitFor(() -> Tools.selectExamTimeWithExamIdUserSignId(ctx, "1", "" + sign.id).size() == 1);
        a.findViewById(R.id.start_exam_button).performClick();
        Intent i = next(a);
        assertEquals(TestBGActivity.class.getName(), i.getComponent().getClassName());
        // buttonType "0" is the value passed when the exam is started here.
        assertEquals("0", i.getStringExtra("buttonType"));
        assertEquals(2, ((NewExam) i.getSerializableExtra("newExam")).getExams().size());
    }

    /** NewExamActivityNoSlideSubmit offers no back button (it has no handler for one), submits the paper with its uuid and goes on to the waiting page. */
    @Test
    public void submitScreenSavesThePaper() throws Exception {
        NewExamActivityNoSlideSubmit a = Robolectric.buildActivity(NewExamActivityNoSlideSubmit.class, paper(NewExamActivityNoSlideSubmit.class, 1)).setup().get();
        // isShown is false when the view or any ancestor is hidden.
        assertFalse(a.findViewById(R.id.nav_back).isShown());
        a.submit(null);
        dialog(R.id.btn_agree_high_opion).findViewById(R.id.btn_agree_high_opion).performClick();
        assertEquals(TestWaitingActivity.class.getName(), next(a).getComponent().getClassName());
        Map<String, Object> rec = server.answers.get(server.answers.size() - 1);
        assertEquals(sign.id, rec.get("userSignId"));
        // The uuid ends with paper id, sign-up id and user id joined as text; for example, "1",
        // "5" and "9" give a suffix of "159".
        assertTrue(String.valueOf(rec.get("userPaperUuid")).endsWith("1" + sign.id + user.id));
        // Paper 1 has two questions, so two answers are saved.
        assertEquals(2, ((List<?>) rec.get("answers")).size());
    }

    /** An answer file that can't be uploaded (the storage server drops the line) is reported. */
    @Test
    @SuppressWarnings("unchecked")
    public void answerUploadThatFailsIsReported() throws Exception {
        // Keeps the registered stsInfo handler so its replies can be reused, and restored
        // afterwards.
        StubServer.Handler sts = (StubServer.Handler) ReflectionHelpers.<Map<String, Object[]>>getField(server, "apis").get("oss/stsInfo")[1];
        String down = brokenUrl("oss", "");
        server.api("oss/stsInfo", (u, p) -> {
            Map<String, Object> m = (Map<String, Object>) sts.handle(u, p);
            // Only the endpoint is replaced, with an address that drops the line, so the upload
            // fails while the credentials stay valid.
            m.put("endpoint", down);
            return m;
        });
        try {
            NewExamActivityNoSlideSubmit a = Robolectric.buildActivity(NewExamActivityNoSlideSubmit.class, paper(NewExamActivityNoSlideSubmit.class, 1)).setup().get();
            a.submit(null);
            dialog(R.id.btn_agree_high_opion).findViewById(R.id.btn_agree_high_opion).performClick();
            waitFor(() -> ShadowToast.showedToast("上传失败"));
        } finally {
            server.api("oss/stsInfo", sts);
        }
    }

    /** LookTestBGActivity shows a "130" question read-only and closes after the last. */
    @Test
    public void lookTestWalksThroughAndCloses() throws Exception {
        paper(LookTestBGActivity.class, 3);
        // Unzips the paper so the question's files exist under files/paper3.
        Tools.unzipFile(ctx.getFilesDir() + "/paper3.zip", ctx.getFilesDir() + "/paper3");
        NewExam look = new NewExam();
        ArrayList<Exam> exams = new ArrayList<>();
        GroupListModel g = model(3).getGroupList().get(0);
        // Keeps only the type "130" questions of the first group, each set up with the paper dir
        // and select method "0".
        for (QuestionListModel q : g.getQuestionList())
            if (q.getQuestionDto().getTypeCode().equals("130")) {
                Exam e = new Exam();
                e.setGroupId(g.getbId());
                e.setbId(q.getbId());
                e.setQuestionId(q.getQuestionId());
                e.setQuestionListModel(q);
                e.setSavePath(ctx.getFilesDir().getPath());
                e.setDir("paper3");
                e.setSelectMethod("0");
                exams.add(e);
            }
        look.setExams(exams);
        ArrayList<NewExam> groups = new ArrayList<>();
        groups.add(look);
        LookTestBGActivity a = Robolectric.buildActivity(LookTestBGActivity.class,
                new Intent(ctx, LookTestBGActivity.class).putExtra("examList", groups).putExtra("dir", "paper3")).setup().get();
        assertEquals("朗诵视频题", ((TextView) a.findViewById(R.id.zoom_exam_text)).getText().toString());
        TextView next = a.findViewById(R.id.test_button);
        // "1/1" means there is one question, so this tap on the last question closes the screen.
        assertEquals("下一题 1/1", next.getText().toString());
        next.performClick();
        assertTrue(a.isFinishing());
    }

    /** The push service is declared for the push SDK's action. */
    @Test
    public void pushServiceIsDeclared() {
        // Resolves the push action within the app's own package; this fails if the manifest
        // declares no service for it.
        Intent i = new Intent("cn.jiguang.user.service.action").setPackage(ctx.getPackageName());
        assertEquals(PushService.class.getName(), ctx.getPackageManager().resolveService(i, 0).serviceInfo.name);
    }

    /**
     * Reads a private field declared on the object's own class. An inherited field throws
     * NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The older match question: a saved answer whose last option is unpaired leaves nothing pending, so a right tap pairs nothing;
     *  a pairing's line offset counts every line of the title at its real width. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void olderMatchQuestionRestoresItsAnswer() throws Exception {
        // The sentence repeated six times makes the title wrap over several lines.
        String msg = "请将左侧的音符与右侧的时值一一连线，".repeat(6);
        // Two match pairs whose answerNum values cross: pair 1 goes to 2, and pair 2 goes to 1.
        QuestionListModel q = G.fromJson("{'bId':'109','questionId':'1009','questionVer':'1','questionDto':{'typeCode':'90','typeName':'连线题',"
                + "'question':'{\"msg\":\"" + msg + "\"}','detailInfo':{'detailsList':["
                + "{'bId':1,'answerNum':2,'msg':'{\"msg\":\"全音符\"}','answerMsg':'{\"msg\":\"两拍\"}'},"
                + "{'bId':2,'answerNum':1,'msg':'{\"msg\":\"二分音符\"}','answerMsg':'{\"msg\":\"四拍\"}'}]}}}", QuestionListModel.class);
        Exam e = new Exam();
        e.setGroupId("11");
        e.setbId("109");
        e.setQuestionId("1009");
        e.setQuestionListModel(q);
        NewExam ne = new NewExam();
        ne.setExams(new ArrayList<>(List.of(e)));
        ViewTestBGActivity v = Robolectric.buildActivity(ViewTestBGActivity.class,
                paper(ViewTestBGActivity.class, 1).putExtra("newExam", ne).putExtra("buttonType", "0")).setup().get();
        v.createMatch(e);
        MatchExam m = (MatchExam) field(v, "matchExam");
        idle();
        // "2,0" pairs the first option with 2 and leaves the second unpaired, so nothing is
        // pending.
        m.setAnswer("2,0");
        List<?> right = (List<?>) field(m, "rightArrayList");
        ((View) right.get(1)).performClick();
        // With nothing pending, the right tap changes nothing, and the stored answer stays "2,0".
        assertEquals("2,0", Tools.selectWithExamIdAndTestId(ctx, "1", "11", "109", "1009", "" + sign.id).get(0).getAnswers());

        ((View) ((List<?>) field(m, "leftArrayList")).get(1)).performClick();
        View title = v.findViewById(R.id.test_title_content_layout);
        assertTrue("the title wraps", title.getHeight() > 2 * ((TextView) title.findViewById(R.id.select_text_title)).getHeight());
        // The stored title height is the matchExam offset plus the full height of the wrapped
        // title.
        assertEquals((int) field(m, "titleLayoutandStatusHeight") + title.getHeight(), MyApplication.getInstance().getTitleHeight());
    }

    /** ZoomDialog shows the numbers and the photo it is given and tells its listener when closed. */
    @Test
    public void zoomDialogShowsItsNumbersAndPhoto() {
        // A bare Activity hosts the dialog, with the MyDialog style.
        ZoomDialog d = new ZoomDialog(Robolectric.buildActivity(Activity.class).setup().get(), R.style.MyDialog);
        d.setExamId("T100102");
        d.setRoomId("E7");
        d.setPersonImg(server.url("files/person7.png"));
        boolean[] closed = {false};
        d.setNoOnclickListener("关闭", () -> closed[0] = true);
        d.show();
        assertEquals("T100102", ((TextView) d.findViewById(R.id.exam_id)).getText().toString());
        assertEquals("E7", ((TextView) d.findViewById(R.id.room_id)).getText().toString());
        // The photo loads from the server in the background, so the wait polls until a drawable is
        // set.
        waitFor(() -> ((ImageView) d.findViewById(R.id.personImg)).getDrawable() != null);
        d.findViewById(R.id.no).performClick();
        assertTrue(closed[0]);
    }
}
