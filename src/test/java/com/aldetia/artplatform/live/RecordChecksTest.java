package com.aldetia.artplatform.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.test.RecordActivity;
import com.aldetia.artplatform.ui.test.RecordFaceDetect;
import com.aldetia.artplatform.ui.test.RecordFaceDetectCallback;
import com.aldetia.artplatform.ui.test.RecordMask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * J37: the face check and the keyboard mask over the recording screen (ui.test.RecordActivity). Preview frames cannot be
 * turned into JPEGs here (YuvImage is native), so the check's answers are fed in as its match callbacks give them.
 */
public class RecordChecksTest extends LiveBase {
    final List<String> outcomes = new ArrayList<>();
    RecordActivity host;

    @Before
    public void record() throws Exception {
        enterExam();
        host = Robolectric.buildActivity(RecordActivity.class, new Intent(ctx, RecordActivity.class).putExtra("exam", new Exam()).putExtra("cameraType", "1")).create().get();
    }

    RecordFaceDetect check(int verifyNum, String verifySkip) {
        return new RecordFaceDetect(host, new RecordFaceDetectCallback() {
            public void onFaceDetectStartCallback() { outcomes.add("start"); }
            public void onFaceDetectSkipCallback() { outcomes.add("pass"); }
            public void onFaceDetectCantSkipCallback() { outcomes.add("stop"); }
        }, verifyNum, verifySkip, false, "1");
    }

    void waitFor(int n) {
        for (int i = 0; i < 20 && outcomes.size() < n; i++) idle();
    }

    @Test
    public void failuresBeyondTheAllowedNumberStopTheExamUnlessSkippable() {
        RecordFaceDetect check = check(1, "0");
        View view = check.init();
        view.findViewById(R.id.face_detect_button).performClick();
        check.changeStatus(4);
        idle();
        assertEquals("未通过验证", ((TextView) view.findViewById(R.id.face_status_text)).getText().toString());
        check.changeStatus(4);
        check.changeStatus(4);
        waitFor(2);
        assertEquals(List.of("start", "stop"), outcomes);
        check = check(0, "1");
        check.init();
        check.changeStatus(4);
        check.changeStatus(4);
        waitFor(3);
        assertEquals("pass", outcomes.get(2));
    }

    @Test
    public void aMatchPassesTheCheck() {
        RecordFaceDetect check = check(2, "0");
        View view = check.init();
        check.changeStatus(3);
        waitFor(1);
        assertEquals("通过验证", ((TextView) view.findViewById(R.id.face_status_text)).getText().toString());
        assertEquals(List.of("pass"), outcomes);
    }

    @Test
    public void maskMirrorsAndStandsBy() {
        boolean[] standby = {false};
        View view = new RecordMask(host, () -> standby[0] = true, true, "0").init();
        assertEquals(View.GONE, view.findViewById(R.id.mask_angle_button).getVisibility());
        view = new RecordMask(host, () -> standby[0] = true, false, "1").init();
        assertEquals(View.VISIBLE, view.findViewById(R.id.mask_angle_button).getVisibility());
        view.findViewById(R.id.mask_angle_button).performClick();
        view.findViewById(R.id.mask_standby_button).performClick();
        assertTrue(standby[0]);
    }
}
