/*
 * Tests face verification in FaceDetectorActivity through the sign-up's faceType. A match opens
 * the questions, and a failing check ends in a skip dialog that still leads on. face() grants the
 * camera permission, fires the surface callbacks so the camera opens, then feeds a preview frame.
 * frame() waits for the verifying status, fixes the preview size and sends a blank frame, and can
 * be called again after each failed try.
 */
package com.aldetia.artplatform.exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.FaceDetectorActivity;
import com.aldetia.artplatform.ui.test.TestBGActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

public class FaceTest extends ExamBase {
    /** FaceDetectorActivity as BeginExamActivity starts it; the camera (100x100 preview, the size Robolectric decodes frames to) shows a frame once the screen is ready to check. */
    FaceDetectorActivity face() throws Exception {
        current();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceDetectorActivity a = Robolectric.buildActivity(FaceDetectorActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // The callbacks are driven by hand so the activity's camera setup runs on the fake
        // surface.
        for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
        frame(a);
        return a;
    }

    /** Shows the camera a frame once the screen is ready to check (again). */
    void frame(FaceDetectorActivity a) throws Exception {
        waitFor(() -> "正在验证...".equals(((TextView) a.findViewById(R.id.face_status_text)).getText().toString()));
        // The private mCamera field is read by reflection to reach the shadow camera.
        java.lang.reflect.Field f = FaceDetectorActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(a);
        Camera.Parameters p = cam.getParameters();
        p.setPreviewSize(100, 100);
        cam.setParameters(p);
        // A 100x100 frame in a 4:2:0 layout takes 10,000 luma plus 5,000 chroma bytes, 15,000 in
        // all.
        shadowOf(cam).invokePreviewCallback(new byte[100 * 100 * 3 / 2]);
    }

    /** Face type "1" compares the camera frame with the head photo; a match opens the questions. */
    @Test
    public void matchingFaceOpensTheQuestions() throws Exception {
        sign.info.put("faceType", "1");
        // The head photo URL points at a file the server serves for this sign-up id.
        sign.info.put("headUrl", server.base + "files/head" + sign.id + ".jpg");
        FaceDetectorActivity a = face();
        assertEquals(TestBGActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("通过验证", ((TextView) a.findViewById(R.id.face_status_text)).getText().toString());
    }

    /** An ID check whose name does not match the ID number fails; after three retries the skip dialog still leads on to the questions. */
    @Test
    public void failedIdCheckOffersSkip() throws Exception {
        sign.info.put("faceType", "2");
        // This name is set to disagree with the user's ID number.
        sign.info.put("idName", "王五");
        FaceDetectorActivity a = face();
        // Each round waits for the status to leave "正在验证..." after a failure, then feeds another
        // frame: three retries in all.
        for (int i = 0; i < 3; i++) {
            waitFor(() -> !"正在验证...".equals(((TextView) a.findViewById(R.id.face_status_text)).getText().toString()));
            frame(a);
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_high_opion) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("跳过人脸识别", ((TextView) d.findViewById(R.id.alert_content_text)).getText().toString());
        // The cancel button here skips face checking and opens the questions.
        d.findViewById(R.id.btn_cancel_high_opion).performClick();
        assertEquals(TestBGActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
