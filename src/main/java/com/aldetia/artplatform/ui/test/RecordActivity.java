/*
 * The camera is opened in onResume and released in onPause, with a preview shown on the surface. A
 * tap starts or stops a MediaRecorder that writes through an open file descriptor, and the
 * recorder field doubles as the "is recording" flag. A timer tick updates the clock and stops the
 * take at the question's time limit. Stopping saves the take into the status rows for this paper
 * and question, sets RESULT_OK and finishes. The face-check and mask overlays talk back through
 * the callback interfaces.
 */
package com.aldetia.artplatform.ui.test;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Records one take of a video question (extras "exam", "cameraType": "1" front, otherwise back)
 * into SAVEPATH/<exam dir>/<ms>.mp4, then stores it as the answer the way RecordVideoExam.copy
 * stores a picked video: the take becomes the chosen file and is added to the takes to choose from.
 * The question's face check (faceVerify "1") and keyboard mask (maskTips "1") are shown over the preview.
 */
public class RecordActivity extends BaseActivity implements RecordFaceDetectCallback, RecordMaskCallback {
    private Exam exam;
    /**
     * Set only when the question asks for a face check. The face callbacks come from this object,
     * so they never run while it is null.
     */
    private RecordFaceDetect faceDetect;
    private View faceView, maskView;
    /**
     * Non-null between a successful open in onResume and the release in onPause.
     */
    private Camera camera;
    /**
     * Non-null only while a take is being recorded. recordOnClicked, preview, onPause and
     * backBtnClicked all branch on this.
     */
    private MediaRecorder recorder;
    /**
     * Kept open for the whole take because the recorder writes to its file descriptor. release()
     * closes it.
     */
    private RandomAccessFile out;
    /**
     * The start time in ms plus ".mp4", for example 1700000000000.mp4. This name is what gets
     * stored as the answer.
     */
    private String fileName;
    private long startMs;
    private Button recordButton;
    private TextView timeText;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time comes from the wall clock, not from counting ticks, so a late tick does
            // not make the shown time drift. For example, 65.5 s after start, sec is 65 and
            // "65000" is passed on as milliseconds.
            long sec = (System.currentTimeMillis() - startMs) / 1000;
            timeText.setText(Tools.formatDuring(sec * 1000 + ""));
            Integer limit = exam.getQuestionListModel().getRecordSec();
            // A null or non-positive recordSec means no limit. With a limit of 60, the tick on
            // which 60 whole seconds have passed stops and saves the take.
            if (limit != null && limit > 0 && sec >= limit) {
                stopAndSave();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on so the screen does not sleep in the middle of a take.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test_record);
        // The "exam" extra is required, because the code below reads its question without any null
        // check.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        recordButton = findViewById(R.id.test_record_start_button);
        timeText = findViewById(R.id.test_record_time_text);
        ((SurfaceView) findViewById(R.id.test_record_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                preview(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        QuestionListModel q = exam.getQuestionListModel();
        boolean horizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if ("1".equals(q.getMaskTips())) {
            // The mask is added before the face view, so the face view is drawn above it. The
            // value -1 means MATCH_PARENT, so both cover the whole screen.
            addContentView(maskView = new RecordMask(this, this, horizontal, q.getChangeMaskAngle()).init(), new ViewGroup.LayoutParams(-1, -1));
        }
        if ("1".equals(q.getFaceVerify())) {
            faceDetect = new RecordFaceDetect(this, this, q.getFaceVerifyNum(), q.getFaceVerifySkip(), horizontal, getIntent().getStringExtra("cameraType"));
            addContentView(faceView = faceDetect.init(), new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * Routes every preview frame to the face detector from this point on. If no camera is open, no
     * frames arrive.
     */
    public void onFaceDetectStartCallback() {
        faceDetect.hideButton();
        if (camera != null) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    faceDetect.detect(data, camera);
                }
            });
        }
    }

    public void onFaceDetectSkipCallback() {
        // Posted to the UI thread so the view change happens there, whatever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceView.setVisibility(View.GONE);
            }
        });
    }

    public void onFaceDetectCantSkipCallback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.showToast(RecordActivity.this, "未通过验证");
                // Finishes without setResult, so the caller gets a cancelled result and nothing is
                // saved.
                finish();
            }
        });
    }

    public void onMaskStandbyCallback() {
        // Called directly with no post to the UI thread, so the mask is expected to call back on
        // that thread.
        maskView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra "1" asks for the front camera; any other value, including no extra, asks for
        // the back one.
        int facing = "1".equals(getIntent().getStringExtra("cameraType")) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first camera that faces the wanted way, or the last camera if none matched
        // before it. For example, with cameras {0: back, 1: front} and a request for front, it
        // opens 1. With only camera 0 (back), it opens 0 as the fallback. The loop stops as soon
        // as camera is set.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing || i == Camera.getNumberOfCameras() - 1) {
                camera = Camera.open(i);
            }
        }
        // The toast is the only feedback. The screen stays up, and recordOnClicked refuses to
        // record while camera is null.
        if (camera == null) {
            Tools.showToast(this, "无法打开相机");
            return;
        }
        preview(((SurfaceView) findViewById(R.id.test_record_surface)).getHolder());
    }

    private void preview(SurfaceHolder holder) {
        try {
            // Skipped while recording, so a recreated surface does not restart the preview on the
            // camera the recorder is using.
            if (camera != null && recorder == null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle: a second tap during a take stops and saves it.
     */
    public void recordOnClicked(View view) {
        if (recorder != null) {
            stopAndSave();
            return;
        }
        if (camera == null) {
            Tools.showToast(this, "无法打开相机");
            return;
        }
        try {
            // The take goes into the current exam's folder under SAVEPATH. mkdirs creates the
            // folder if needed and does nothing if it already exists.
            File dir = new File(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
            dir.mkdirs();
            startMs = System.currentTimeMillis();
            fileName = startMs + ".mp4";
            out = new RandomAccessFile(new File(dir, fileName), "rw");
            // The camera must be unlocked before setCamera so the recorder can use it. The setters
            // that follow keep MediaRecorder's required order: sources, then output format, then
            // encoders and output file, then prepare and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Resets recorder and out to null, so the screen is back to idle and the next tap
            // starts a fresh attempt.
            release();
            Tools.showToast(this, "录制失败");
            return;
        }
        recordButton.setText("停止录制");
        // The first tick runs at once, which shows 0 before the one-second repeats begin.
        handler.post(tick);
    }

    private void stopAndSave() {
        // Removed first so a pending tick cannot call this method a second time.
        handler.removeCallbacks(tick);
        try {
            // An exception from stop is only logged, and the take is still released and recorded
            // as the answer.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        release();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The end time is formatted in GMT+08 as yyyy-MM-dd HH:mm:ss, whatever the device's time
        // zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String endTime = sdf.format(new Date());
        String paperId = MyApplication.getInstance().getMyExam().getPaperId() + "";
        String userSignId = MyApplication.getInstance().getMyExam().getId() + "";
        String dir = MyApplication.getInstance().getMyExam().getDir();
        // Looks up any earlier status row for this paper, group, b id, question and user, so a
        // repeat take updates that row instead of adding a second one.
        ArrayList<StatusModel> rows = Tools.selectWithExamIdAndTestId(this, paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        if (rows.size() > 0) {
            StatusModel row = rows.get(0);
            // "-1" is kept unchanged; any other value has one take subtracted, for example "3"
            // becomes "2".
            String count = "-1".equals(row.getAnswerCount()) ? "-1" : (Integer.parseInt(row.getAnswerCount()) - 1) + "";
            // The new file is added to the comma-separated takes. For example, "a.mp4" plus the
            // new "b.mp4" gives "a.mp4,b.mp4". An empty or null list starts with just this file.
            String takes = row.getToBeSelect() == null || row.getToBeSelect().isEmpty() ? fileName : row.getToBeSelect() + "," + fileName;
            Tools.updateStatusAndTimesWithExamIdAndTestId40(this, paperId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, "0", "", fileName, endTime, count, dir, takes);
        } else {
            // For a first take the count comes from the exam: a negative count is stored as "-1",
            // otherwise the count minus one (3 becomes "2"). The takes list starts as this file
            // alone.
            Tools.insertModelType40(this, paperId, exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), fileName, endTime, exam.getAnswerCount() < 0 ? "-1" : (exam.getAnswerCount() - 1) + "", dir, fileName);
        }
        // RESULT_OK tells the caller that the answer row was written.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Safe to call twice because each resource is nulled after use. A null recorder means idle
     * again.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception ignored) {
        }
        out = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-take still saves the take and finishes the activity.
        if (recorder != null) {
            stopAndSave();
        }
        if (camera != null) {
            // The camera is released so other apps can use it. Nulling it lets onResume open it
            // again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void backBtnClicked(View view) {
        // Ignored while recording, so the user has to stop the take before leaving.
        if (recorder == null) {
            finish();
        }
    }
}
