/*
 * Checks the screens reached from BeginExamActivity before the exam: the admission card, the
 * recording and storage check, the rules PDF with and without a rules URL, and the room socket.
 * Each test clicks through a screen's views or dialogs. It then checks the text shown, the toast
 * raised, or what the server recorded for this sign-up's id.
 */
package com.aldetia.artplatform.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.AdmissionCardActivity;
import com.aldetia.artplatform.ui.exam.BeginExamActivity;
import com.aldetia.artplatform.ui.exam.RuleActivity;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PreExamTest extends ExamBase {
    /** The card shows the current exam, the space needed against the space free, and the "not me" advice. */
    @Test
    public void admissionCardShowsTheCandidate() {
        // With showMemory set to "1" the card shows its memory row, which is asserted VISIBLE (0)
        // below.
        sign.info.put("showMemory", "1");
        BeginExamActivity b = begin();
        b.findViewById(R.id.admission_button).performClick();
        Intent i = next(b);
        AdmissionCardActivity a = Robolectric.buildActivity(AdmissionCardActivity.class, i).setup().get();
        assertEquals("李四", text(a.getWindow().getDecorView(), R.id.admission_card_name));
        // The admission number is T1 plus the sign-up id padded to five digits, so id 42 gives
        // T100042.
        assertEquals("T1" + String.format("%05d", sign.id), text(a.getWindow().getDecorView(), R.id.admission_card_admission_number));
        assertEquals("北京市 北京市", text(a.getWindow().getDecorView(), R.id.admission_card_area));
        assertEquals(0, a.findViewById(R.id.admission_card_memory_layout).getVisibility());
        String mem = text(a.getWindow().getDecorView(), R.id.admission_card_memory);
        // Only the needed space is fixed; the free space after the slash depends on the machine.
        assertTrue(mem, mem.startsWith("1.76G/"));
        a.findViewById(R.id.notme_button).performClick();
        assertEquals("请联系报考老师进行\n账号核对", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_Title_text));
        a.findViewById(R.id.isme_button).performClick();
        assertTrue(a.isFinishing());
    }

    /** Record, play back, answer "heard it", free space; both results reach the server. */
    @Test
    public void deviceCheckRecordsPlaysAndReports() {
        // Every media source reports a 1000 ms duration and no preparation delay, so the recording
        // can be played back.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BeginExamActivity b = begin();
        b.findViewById(R.id.device_testing_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The test button steps through states: the first click shows the start-recording label,
        // the second starts recording, and the third stops it and asks whether sound was heard.
        d.findViewById(R.id.test_button).performClick();
        assertEquals("开始录音", text(d.getWindow().getDecorView(), R.id.test_button));
        d.findViewById(R.id.test_button).performClick();
        assertEquals("停止录音", text(d.getWindow().getDecorView(), R.id.test_button));
        d.findViewById(R.id.test_button).performClick();
        assertEquals("录制内容是否听到声音", text(d.getWindow().getDecorView(), R.id.device_status_text));
        // The recording is written as an .mp3 under SAVEPATH, and the last file listed must not be
        // empty.
        File[] mp3 = new File(URLUtils.SAVEPATH).listFiles((dir, n) -> n.endsWith(".mp3"));
        assertTrue(mp3.length > 0 && mp3[mp3.length - 1].length() > 0);
        // button_two answers the question and moves the dialog on to the memory check.
        d.findViewById(R.id.button_two).performClick();
        assertEquals("内存检测", text(d.getWindow().getDecorView(), R.id.device_title_text));
        d.findViewById(R.id.test_button).performClick();
        assertEquals("检测完成", text(d.getWindow().getDecorView(), R.id.device_title_text));
        d.findViewById(R.id.test_button).performClick();
        assertFalse(d.isShowing());
        java.util.function.Supplier<List<Map<String, Object>>> mine = () -> server.steps.stream().filter(m -> sign.id == ((Number) m.get("userSignId")).intValue()).collect(java.util.stream.Collectors.toList());
        waitFor(() -> mine.get().size() >= 2);
        // The sound answer is reported first and the memory result second; numbers read back from
        // the server compare as Long, and the sound report's stepId is -1.
        Map<String, Object> sound = mine.get().get(0), memory = mine.get().get(1);
        assertEquals("有声音", sound.get("opInfo"));
        assertEquals(-1L, sound.get("stepId"));
        assertEquals("通过", memory.get("opInfo"));
    }

    /** The rules PDF the caller names (a sign-up's, as ExamEnrollInfomationActivity passes it) is fetched and shown, not the current exam's. */
    @Test
    public void rulesPdfIsShown() {
        // Even with current() called first, the ruleWordUrl extra decides which PDF is fetched.
        current();
        RuleActivity a = Robolectric.buildActivity(RuleActivity.class, new Intent(ctx, RuleActivity.class).putExtra("ruleWordUrl", server.url("files/rule9.pdf"))).setup().get();
        waitFor(() -> "rule9.pdf".equals(a.findViewById(R.id.pdfView).getContentDescription()));
        // The PDF is downloaded into SAVEPATH under its own file name.
        assertTrue(new File(URLUtils.SAVEPATH, "rule9.pdf").length() > 0);
    }

    /** An exam without rules says so instead of showing a PDF. */
    @Test
    public void examWithoutRulesSaysSo() {
        // The sign-up JSON is persisted again without ruleWordUrl before RuleActivity starts with
        // no extra, so the screen finds no rules URL.
        Map<String, Object> m = server.signUpJson(sign);
        m.remove("ruleWordUrl");
        Tools.persistentObject(ctx, new Gson().toJson(m));
        Tools.getPersistentObject();
        Robolectric.buildActivity(RuleActivity.class).setup();
        waitFor(() -> "暂无考试须知".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The room gets the screen's messages with the candidate's room, sign-up and device data, and a heartbeat answers a pong. */
    @Test
    public void roomGetsMessagesAndHeartbeats() {
        BeginExamActivity b = begin();
        // Messages are only checked once the socket is connected and its model exists.
        waitFor(() -> WebSocketService.manager.isConnect() && WebSocketService.webSocketModel != null);
        b.findViewById(R.id.begin_exam_button).performClick();
        // Clicking begin sends a room message whose content names the screen and the API path it
        // called.
        waitFor(() -> server.roomMessages.stream().anyMatch(m -> "BeginExamActivity /api/app/date/now".equals(m.get("content"))));
        Map<String, Object> m = server.roomMessages.stream().filter(x -> "BeginExamActivity /api/app/date/now".equals(x.get("content"))).findFirst().get();
        // The socket path carries room 1, the user id and the sign-up id.
        assertEquals("/ws/1?fromId=" + user.id + "&userSignId=" + sign.id, m.get("path"));
        assertEquals(1L, m.get("roomNum"));
        assertEquals((long) sign.id, m.get("userSignId"));
        assertEquals("android", m.get("deviceSys"));
        // The size taken here separates the messages sent after the pong from the earlier ones;
        // the newest of them must carry opCode "0".
        int before = server.roomMessages.size();
        server.roomPong();
        waitFor(() -> server.roomMessages.size() > before && "0".equals(server.roomMessages.get(server.roomMessages.size() - 1).get("opCode")));
    }
}
