/*
 * Drives each question kind through the answer views TestBGActivity builds for it, then reads the
 * stored row back to check what was kept. Answers are given as a user would: taps on options, text
 * set into blanks and remark boxes, clicks on match items, and calls into the WebView's "android"
 * bridge. Results from the camera, recorder and gallery are handed back to TestBGActivity with
 * receiveResult. Uploads, copies and timers finish off the main thread, so waitFor, idle and
 * dialogShownThenClosed run the main looper until the row or the screen has settled before each
 * assertion.
 */
package com.aldetia.artplatform.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.test.RecordActivity;
import com.aldetia.artplatform.ui.test.SelectActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Method;

import stubserver.StubServer;

/** Each question type answered through the view TestBGActivity builds for it, the answer kept in the local DB. */
public class QuestionTypesTest extends AnswerBase {
    /**
     * Holds the answer views of the open question in option order, so tapping child 1 stores "2"
     * in the single-choice test.
     */
    LinearLayout answers(TestBGActivity a) {
        return a.findViewById(R.id.test_answers_layout);
    }

    @Test
    public void singleChoiceStoredAndRestored() {
        TestBGActivity a = open(0);
        // Tapping the second option stores "2"; moving to the next question and back rebuilds the
        // views, so the second check proves the answer is kept across leaving the question.
        answers(a).getChildAt(1).performClick();
        assertEquals("2", row(0).getAnswers());
        a.findViewById(R.id.test_button).performClick();
        a.findViewById(R.id.test_prev_button).performClick();
        assertEquals("2", row(0).getAnswers());
    }

    /** The stem text takes the screen's width, for a choice, a fill-in and a read-aloud question alike. */
    @Test
    public void stemTextSpansTheScreen() {
        for (int n : new int[]{0, 4, 6}) {
            TestBGActivity a = open(n);
            // Questions 0, 4 and 6 cover a choice, a read-aloud and a fill-in stem; the stem must
            // be exactly the answers layout width less Tools.dip2px(a, 20).
            assertEquals(answers(a).getWidth() - Tools.dip2px(a, 20), a.findViewById(R.id.select_sound_content).getWidth());
        }
    }

    /** Papers 1 and 2 of the catalogue open at their first question (choice, video). */
    @Test
    public void formalPapersOpenTheirFirstQuestion() throws Exception {
        for (int paper : new int[]{1, 2}) {
            // Each paper gets its own paid sign-up and is unpacked as the current exam before
            // opening, so question 0 belongs to that paper and its title block must hold that
            // paper's first stem.
            StubServer.SignUp s = server.addSignUp(user, paper);
            server.markPaid(s.id);
            enterExam(server, s);
            TestBGActivity a = open(0);
            assertTrue(text(a.findViewById(R.id.test_title_content_layout)).contains(paper == 1 ? "C大调音阶的主音是哪个音？" : "请演唱一首自选歌曲并录像。"));
        }
    }

    @Test
    public void multiChoiceKeepsTapOrder() {
        TestBGActivity a = open(1);
        // Taps on the third then the first option give ",3,1": each tap appends a comma and its
        // 1-based number, so tap order is kept rather than option order, and the string starts
        // with a comma.
        answers(a).getChildAt(2).performClick();
        answers(a).getChildAt(0).performClick();
        assertEquals(",3,1", row(1).getAnswers());
    }

    @Test
    public void choiceWithRemark() {
        TestBGActivity a = open(14);
        // The remark box of the second option shows only once that option is chosen; option number
        // and remark are joined by "#@#", giving "2#@#自学", and setting the text updates the row
        // without any button.
        View other = answers(a).getChildAt(1);
        other.performClick();
        EditText remark = other.findViewById(R.id.select_textfill_editText);
        assertEquals(View.VISIBLE, remark.getVisibility());
        remark.setText("自学");
        assertEquals("2#@#自学", row(14).getAnswers());
    }

    @Test
    public void fillBlanks() {
        // Blanks are kept in view order joined by "#@#", so "2" in the first and "4" in the second
        // give "2#@#4".
        TestBGActivity a = open(6);
        ((EditText) answers(a).getChildAt(0).findViewById(R.id.select_text_fill_editText)).setText("2");
        ((EditText) answers(a).getChildAt(1).findViewById(R.id.select_text_fill_editText)).setText("4");
        assertEquals("2#@#4", row(6).getAnswers());
    }

    @Test
    public void matchLines() {
        // Clicking the view with id 1 and then the one with id 12 links them, and the row keeps
        // the pair as JSON with selectId and answerId.
        TestBGActivity a = open(10);
        a.findViewById(1).performClick();
        a.findViewById(12).performClick();
        // The numbers may be written as 1.0 and 12.0, so ".0" is stripped before searching.
        String saved = row(10).getAnswers().replace(".0", "");
        assertTrue(saved, saved.contains("\"selectId\":1") && saved.contains("\"answerId\":12"));
    }

    @Test
    public void photoFromCamera() {
        // A back-facing camera is registered with ShadowCamera so that CameraActivity has a camera
        // to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        TestBGActivity a = open(3);
        a.findViewById(R.id.test_takephoto_button_layout).performClick();
        Intent toCamera = shadowOf(a).getNextStartedActivity();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        cam.findViewById(R.id.camera_take_button).performClick();
        // Robolectric does not pass results between activities, so the intent CameraActivity set
        // is handed to TestBGActivity by hand; the photo's file name lands in startTime and status
        // becomes "0".
        shadowOf(a).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        assertTrue(row(3).getStartTime().endsWith(".jpg"));
        assertEquals("0", row(3).getStatus());
    }

    @Test
    public void videoRecordedThenChosen() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TestBGActivity a = open(5);
        a.findViewById(R.id.test_record_button_layout).performClick();
        Intent toRecord = shadowOf(a).getNextStartedActivity();
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().get();
        // The first click starts recording and the second stops it.
        rec.findViewById(R.id.test_record_start_button).performClick();
        rec.findViewById(R.id.test_record_start_button).performClick();
        shadowOf(a).receiveResult(toRecord, Activity.RESULT_OK, null);
        // The take is both the current answer (startTime) and an entry of the takes list
        // (toBeSelect); the answer count drops to "2" and the button reads "重新录制".
        String take = row(5).getStartTime();
        assertTrue(take.endsWith(".mp4"));
        assertEquals(take, row(5).getToBeSelect());
        assertEquals("2", row(5).getAnswerCount());
        assertEquals("重新录制", ((android.widget.TextView) a.findViewById(R.id.test_record_button)).getText().toString());
    }

    @Test
    public void guidePageSignatureUploadedThenNext() throws Exception {
        // Question 12 is a web page: its "android" bridge is fetched from the shadow WebView and
        // toNext is invoked by reflection, just as the page's script would call it.
        TestBGActivity a = open(12);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        Object bridge = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
        Method toNext = bridge.getClass().getMethod("toNext", String.class);
        // The page hands over an 8x8 PNG as a data URL along with selectCode "A" and pageCode "2".
        String page = "{\"img\":\"data:image/png;base64," + Base64.encodeToString(o.toByteArray(), Base64.NO_WRAP) + "\",\"selectCode\":\"A\",\"pageCode\":\"2\"}";
        String expired = user.token;
        // An expiry of 0 on the stub server makes the first upload refused, which must show "上传失败"
        // and save no row.
        user.tokenExpiryTime = 0;
        toNext.invoke(bridge, page);
        toast("上传失败");
        assertNull("a refused upload saves nothing; the page's button tries again", row(12));
        // Waits until a fresh token has replaced the expired one in "userData" before the page
        // tries again.
        waitFor(() -> !expired.equals(ctx.getSharedPreferences("userData", 0).getString("token", "")));
        toNext.invoke(bridge, page);
        // Up to 40 idle rounds let the upload and the save finish.
        for (int i = 0; i < 40 && row(12) == null; i++) idle();
        // The answer reads "<url>@@@<selectCode>"; the part of the URL from "answer/" on must be a
        // key the stub server stored.
        String[] saved = row(12).getAnswers().split("@@@");
        assertTrue(server.objects.containsKey(saved[0].substring(saved[0].indexOf("answer/"))));
        assertEquals("A", saved[1]);
        idle();
        // Once saved, the activity moves on to the next question, whose title is "记谱题".
        assertEquals("记谱题", ((android.widget.TextView) a.findViewById(R.id.test_title_text)).getText().toString());
    }

    @Test
    public void notesAndDragSavedFromPage() throws Exception {
        // For questions 13 and 15, setNotes stores only the "data" member of the page's JSON.
        for (int n : new int[]{13, 15}) {
            TestBGActivity a = open(n);
            Object bridge = shadowOf((android.webkit.WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
            bridge.getClass().getMethod("setNotes", String.class).invoke(bridge, "{\"data\":{\"notes\":[\"C4\"]}}");
            assertEquals("{\"notes\":[\"C4\"]}", row(n).getAnswers());
        }
    }

    /** Lets the stem audio of question n open in ShadowMediaPlayer (3 s long). */
    void audio(int n) {
        // The stem audio URL is mapped to its local file under "paper3", and registering it with a
        // 3000 ms duration lets ShadowMediaPlayer open it.
        String url = (String) exams.get(n).getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Tools.getLocalFilepath(ctx, url, "paper3")), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void rhythmTappedAfterCountdown() {
        audio(7);
        TestBGActivity a = open(7);
        TextView start = answers(a).findViewById(R.id.test_button);
        View drum = answers(a).findViewById(R.id.sound_rhythm_drum_button);
        // A press before the start is refused, and each attempt saves its own hits only.
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each attempt lowers the remaining count: "2" after the first and "1" after the second.
        for (String left : new String[]{"2", "1"}) {
            start.performClick();
            // Hits count only once the countdown ends and the button reads "停止答题".
            waitFor(() -> "停止答题".equals(start.getText().toString()));
            drum.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            String[] saved = row(7).getAnswers().split(",");
            // One hit after start leaves exactly two comma-separated numbers, the second no
            // smaller than the first.
            assertEquals(2, saved.length);
            assertTrue(Long.parseLong(saved[1]) >= Long.parseLong(saved[0]));
            assertEquals(left, row(7).getAnswerCount());
            // Stops this attempt so the next loop can start a fresh one.
            start.performClick();
        }
    }

    @Test
    public void singingRecordedToMp3() {
        audio(8);
        TestBGActivity a = open(8);
        TextView rec = answers(a).findViewById(R.id.test_record_button);
        rec.performClick();
        // Recording runs until the label turns to "停止录制"; the second click stops it.
        waitFor(() -> "停止录制".equals(rec.getText().toString()));
        rec.performClick();
        StatusModel r = row(8);
        assertEquals("0", r.getStatus());
        assertEquals("2", r.getAnswerCount());
        // The file named in startTime under SAVEPATH/paper3 must hold data, with status "0" and
        // two attempts left.
        assertTrue(new File(URLUtils.SAVEPATH + "/paper3/" + r.getStartTime()).length() > 0);
        assertEquals("重新录制", rec.getText().toString());
    }

    @Test
    public void videoPickedFromGalleryThenChosen() throws Exception {
        // An empty MediaStore insert yields a clip whose DATA path has no file yet, so the first
        // pick must store nothing.
        Uri clip = ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Cursor c = ctx.getContentResolver().query(clip, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        c.moveToFirst();
        File f = new File(c.getString(0));
        TestBGActivity a = open(11);
        a.findViewById(R.id.test_record_button_layout).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(clip));
        idle();
        assertNull("a clip whose file is gone records nothing", row(11));
        f.getParentFile().mkdirs();
        // A 32 << 20 byte (33,554,432) file is written so the later length check proves the whole
        // clip was copied.
        Files.write(f.toPath(), new byte[32 << 20]);
        // Picking the same clip twice makes two takes; the second (takes[1]) becomes current and
        // one attempt is left.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.test_record_button_layout).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(clip));
            // The empty text matches the loading dialog shown during the copy; it must appear and
            // then close each time.
            assertTrue("the copy runs off the main thread, under its dialog", dialogShownThenClosed(""));
            idle();
        }
        String[] takes = row(11).getToBeSelect().split(",");
        assertEquals(takes[1], row(11).getStartTime());
        assertEquals("1", row(11).getAnswerCount());
        a.findViewById(R.id.select_video_layout).performClick();
        SelectActivity s = Robolectric.buildActivity(SelectActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = s.findViewById(R.id.select_list);
        // Choosing the first take in SelectActivity and confirming the dialog makes takes[0]
        // current again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.select_video_select_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
        assertEquals(takes[0], row(11).getStartTime());
        assertEquals(32 << 20, new File(URLUtils.SAVEPATH + "/paper3/" + takes[0]).length());
    }
}
