/*
 * Opens question 2 of paper 4 in TestBGActivity with faceType "1" in the sign-up row, taps its
 * record button and builds the RecordActivity it starts. The activity and its private faceDetect
 * object are kept for the tests. The tests drive the check through changeStatus and the camera
 * preview callback. They then look at the status text, the mask buttons and whether the activity
 * finishes.
 */
package com.aldetia.artplatform.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.test.RecordActivity;
import com.aldetia.artplatform.ui.test.RecordFaceDetect;
import com.aldetia.artplatform.ui.test.TestBGActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The face check and the keyboard mask over the recording screen of question 4003 (faceVerify "1", verifyNum 1, no skip,
 * maskTips "1"), opened from its record button. Preview frames reach the check but cannot become JPEGs here (YuvImage is
 * native), so a frame can only fail the match; a pass is fed in as the match callback gives it.
 */
public class RecordChecksTest extends LiveBase {
    RecordActivity rec;
    RecordFaceDetect check;

    @Before
    public void record() throws Exception {
        enterExam("faceType", "1");
        // Registers camera 0 so that RecordActivity has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        TestBGActivity bg = Robolectric.buildActivity(TestBGActivity.class, new Intent(ctx, TestBGActivity.class).putExtra("number", 2)).setup().get();
        idle();
        bg.findViewById(R.id.test_record_button_layout).performClick();
        rec = Robolectric.buildActivity(RecordActivity.class, shadowOf(bg).getNextStartedActivity()).setup().get();
        // Read by reflection; renaming the faceDetect field breaks both tests.
        check = ReflectionHelpers.getField(rec, "faceDetect");
    }

    /**
     * Runs idle up to 20 times while the view is still shown, then asserts that it is hidden, so a
     * delayed hide passes and one that never comes fails.
     */
    void waitHidden(int id) {
        for (int i = 0; i < 20 && rec.findViewById(id).isShown(); i++) idle();
        assertFalse(rec.findViewById(id).isShown());
    }

    @Test
    public void passedCheckAndStandbyUncoverTheRecording() {
        View face = rec.findViewById(R.id.face_detect_button);
        face.performClick();
        assertEquals(View.GONE, face.getVisibility());
        // Status 3 is fed in as the match callback would give a pass; after the status text hides,
        // the mask's angle button is offered.
        check.changeStatus(3);
        idle();
        assertEquals("通过验证", ((TextView) rec.findViewById(R.id.face_status_text)).getText().toString());
        waitHidden(R.id.face_status_text);
        assertTrue(rec.findViewById(R.id.mask_angle_button).isShown());
        rec.findViewById(R.id.mask_angle_button).performClick();
        // Angle and then standby are the taps that remove the mask image.
        rec.findViewById(R.id.mask_standby_button).performClick();
        waitHidden(R.id.record_mask_image);
    }

    @Test
    public void failuresBeyondTheAllowedNumberCloseTheRecording() {
        rec.findViewById(R.id.face_detect_button).performClick();
        Camera camera = ReflectionHelpers.getField(rec, "camera");
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(1, 1); // within the stand-in bitmap a frame decodes to
        camera.setParameters(p);
        // The frame reaches the check through the registered preview callback, as a camera frame
        // would.
        shadowOf(camera).invokePreviewCallback(new byte[2]);
        idle();
        assertEquals("未通过验证", ((TextView) rec.findViewById(R.id.face_status_text)).getText().toString());
        check.changeStatus(4);
        // These two further failures exceed the allowed number, so the activity closes and toasts
        // the failure text.
        check.changeStatus(4);
        // Finishing may be posted, so idle runs up to 20 times before the assertion.
        for (int i = 0; i < 20 && !rec.isFinishing(); i++) idle();
        assertTrue(rec.isFinishing());
        assertEquals("未通过验证", ShadowToast.getTextOfLatestToast());
    }
}
