/*
 * Records a front-camera video of one exam answer and logs its start and end times in local
 * storage. onCreate reads the exam, sign-in id and info data from the Intent, may start a
 * once-a-second deadline check, and wires the surface callbacks that open and release the camera.
 * A first press of the round button stamps startTime, starts the on-screen clock and hands the
 * unlocked camera to the MediaRecorder. A second press opens a dialog that either discards the
 * take so it can be recorded again, or confirms it, saves the status row and leaves. Leaving the
 * screen mid-recording saves the same row, and reaching the deadline either stops the recording
 * through the button or shows a timeout dialog.
 */
package com.aldetia.artplatform.ui.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends AppCompatActivity {

    /**
     * Result codes returned by createDir.
     */
    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_EXISTS = 2;
    public static final int FLAG_FAILED = 3;

    private SurfaceView surfaceView;
    private String myVideofilepath = "sdcard/myvideo.mp4";
    private Button recordButton;

    private String examId;
    private Exam exam ;

    private InfoResult.Data infoData;

    /**
     * Both are set as "yyyy-MM-dd HH:mm:ss" in GMT+08; startTime also names the output file, so it
     * must be set before benginRecording runs.
     */
    private String startTime;
    private String endTime;

    private String userSignId;

    /**
     * Exam time limit in milliseconds, held as a string and compared with the time elapsed since
     * the stored exam start.
     */
    private String examEndTime;


    private Camera camera;
    private MediaRecorder videoRecorder;
    private SurfaceHolder surfaceHolder;

    /**
     * True from the press that starts recording until the recording is confirmed, discarded,
     * paused or aborted; the button listener branches on it.
     */
    private boolean isRecord = false;

    private TextView recordTimerTextView;
    /**
     * Drives the on-screen clock; a new one is made for each recording and cancelled in
     * stopRecording.
     */
    private Timer mTimer;

    /**
     * The clock fields are written on mTimer's thread and read on the main thread by
     * doActionHandler.
     */
    private int hh = 0;
    private int mm = 0;
    private int ss = 0;

    /**
     * timer runs the exam deadline check, and handler carries its result to the main thread.
     */
    private Timer timer;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        examId = intent.getStringExtra("examId");
        exam = (Exam)intent.getSerializableExtra("exam");
        userSignId = intent.getStringExtra("userSignId");

        infoData =  (InfoResult.Data)intent.getSerializableExtra("InfoData");
        examEndTime = infoData.getExamEndDateVal();
        System.out.println("11111examEndTime is " + examEndTime);
        // The deadline check is skipped only when the value is exactly the string "-60000".
        // infoData must be non-null here, or this line throws.
        if (!examEndTime.equalsIgnoreCase("-60000")){
            startListTimer();
        }

        recordButton = (Button)this.findViewById(R.id.record_button);

        recordTimerTextView = (TextView)this.findViewById(R.id.record_timer_text);
        recordTimerTextView.setText("00 : 00 : 00");

        // One recorder serves the whole screen: stopRecording resets it so benginRecording can
        // configure it again for the next take.
        videoRecorder = new MediaRecorder();
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);

        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The holder is dropped first so onResume does not reopen the camera on a dead
                // surface; any recording is stopped before the camera it uses is released.
                Log.i("camera","surface destroyed.");
                surfaceHolder = null;
                stopRecording();
                releaseCamera();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera is opened only once a surface exists, because openCamera attaches the
                // preview to surfaceHolder.
                Log.i("camera","surface destroyed");
                surfaceHolder = holder;
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i("camera","surface changed.");
                surfaceHolder = holder;
            }

        });

        // The dialog and its view are built once and reused for every stop press; each press
        // resets the texts and replaces both click listeners.
        final View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecord){
                    System.out.println("dialog.isShowing(); is " + dialog.isShowing());
                    TextView alertTitle = (TextView) view.findViewById(R.id.alert_Title_text);
                    TextView alertContent = (TextView) view.findViewById(R.id.alert_content_text);
                    alertTitle.setText("提示");
                    alertContent.setText("录制视频完成");

                    Button  btnCancel  = (Button)view.findViewById(R.id.btn_cancel_high_opion);
                    btnCancel.setText("重新录制");

                    final Button  btnAgree  = (Button)view.findViewById(R.id.btn_agree_high_opion);
                    btnAgree.setText("确认");

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Discard branch: restores the 70 dp round button and stops recording
                            // but writes nothing, so the next press starts a new take with a new
                            // startTime and file name.
                            dialog.dismiss();
                            isRecord = false;
                            recordButton.setBackgroundResource(R.drawable.red_shape);
                            ViewGroup.LayoutParams para = recordButton.getLayoutParams();
                            para.height = Tools.dip2px(RecordActivity.this, 70);
                            para.width = Tools.dip2px(RecordActivity.this, 70);
                            recordButton.setLayoutParams(para);
                            stopRecording();
                        }
                    });

                    btnAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            isRecord = false;
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            s.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                            String str = s.format(new Date());
                            endTime = str;

                            // Looks up a status row for this exam, group, b id, question and
                            // sign-in id; the first match is updated, otherwise a new row is
                            // inserted.
                            ArrayList<StatusModel> statusList = Tools.selectWithExamIdAndTestId(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(),
                                    exam.getQuestionId(), userSignId);
                            if (statusList.size() > 0){
                                StatusModel statusModel = statusList.get(0);
                                // The stored answer count is lowered by one unless it is "-1",
                                // which is kept as is; for example "3" is saved as "2".
                                Tools.updateStatusAndTimesWithExamIdAndTestId(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(),
                                        exam.getQuestionId(), userSignId, "0", "",startTime, endTime, (statusModel.getAnswerCount().equalsIgnoreCase("-1"))?("-1"):(""+(Integer.parseInt(statusModel.getAnswerCount()) -1)));
                            }else{

                                // With no row yet, the count comes from the exam instead: a
                                // negative count becomes "-1", otherwise it is lowered by one, so
                                // 1 is saved as "0".
                                Tools.insertModelType40(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId()
                                        , exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), startTime, endTime, (exam.getAnswerCount()<0)?("-1"):(""+(exam.getAnswerCount()-1)));
                            }

                            recordButton.setBackgroundResource(R.drawable.red_shape);
                            ViewGroup.LayoutParams para = recordButton.getLayoutParams();
                            para.height = Tools.dip2px(RecordActivity.this, 70);
                            para.width = Tools.dip2px(RecordActivity.this, 70);
                            recordButton.setLayoutParams(para);
                            stopRecording();

                            // Leaves the screen after saving; backBtnClicked also cancels both
                            // timers and releases the recorder.
                            backBtnClicked(null);
                        }
                    });

                    dialog.show();
                    // The dialog is three quarters of the display width; for example 1080 px gives
                    // 1080 / 4 * 3 = 810 px.
                    dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 4 *3, ViewGroup.LayoutParams.WRAP_CONTENT);
                }else {
                    // The Timer must exist before setTimerTask, which schedules on mTimer and
                    // resets the counters to zero.
                    mTimer = new Timer();
                    setTimerTask();
                    SimpleDateFormat  s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    s.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                    String  str=s.format(new Date());
                    // startTime must be set before benginRecording, which builds the file name
                    // from it.
                    startTime = str;
                    isRecord = true;
                    //改变按钮样式
                    recordButton.setBackgroundResource(R.drawable.red_block);
                    ViewGroup.LayoutParams para = recordButton.getLayoutParams();
                    para.height = Tools.dip2px(RecordActivity.this, 30);
                    para.width = Tools.dip2px(RecordActivity.this, 30);
                    recordButton.setLayoutParams(para);
                    //调用Strat开始录像
                    benginRecording();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording counts as finishing: the same row update or insert as
        // the confirm button runs, with endTime taken now. The camera is kept here, and
        // surfaceDestroyed releases it when the surface goes away.
        if (isRecord){
            SimpleDateFormat  s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String  str=s.format(new Date());
            endTime = str;

            ArrayList<StatusModel> statusList = Tools.selectWithExamIdAndTestId(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
            if (statusList.size() > 0){
                StatusModel statusModel = statusList.get(0);
                Tools.updateStatusAndTimesWithExamIdAndTestId(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, "0", "", startTime, endTime, (statusModel.getAnswerCount().equalsIgnoreCase("-1"))?("-1"):(""+(Integer.parseInt(statusModel.getAnswerCount()) -1)));
            }else{
                Tools.insertModelType40(RecordActivity.this, examId, exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), startTime, endTime, (exam.getAnswerCount()<0)?("-1"):(""+(exam.getAnswerCount()-1)));
            }

            recordButton.setBackgroundResource(R.drawable.red_shape);
            ViewGroup.LayoutParams para = recordButton.getLayoutParams();
            para.height = Tools.dip2px(RecordActivity.this, 70);
            para.width = Tools.dip2px(RecordActivity.this, 70);
            recordButton.setLayoutParams(para);
            isRecord = false;
            stopRecording();
        }else{
            // When not recording, the camera is released at once while paused, and onResume opens
            // it again.
            stopRecording();
            releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only when no camera is held and the surface is still valid; otherwise
        // surfaceCreated opens it when the surface returns.
        if (camera == null && surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            openCamera();
        }
    }

    // 停止拍摄
    protected void stopRecording() {
        Log.i("videoRecorder", "stopRecording...");
        // mTimer is cancelled but kept, so a later call here only resets the clock text again.
        if (mTimer != null){
            mTimer.cancel();

            recordTimerTextView.setText("00 : 00 : 00");
        }

        if (videoRecorder != null) {
            try {
                // stop() throws when the recorder is not recording, for example after a failed
                // prepare or on a second call; the exception is swallowed so the cleanup below
                // still runs.
                videoRecorder.stop(); // stop the recording
            } catch (Exception e) {

            }
            try {
                // reset() returns the recorder to its idle state so it can be set up again, and
                // lock() takes the camera back from the recorder so the preview keeps running.
                videoRecorder.reset();
                camera.lock();

            } catch (Exception e) {

            }
        }


    }
    /**
     * Used when prepare fails: puts the button and flag back to the not-recording state and tears
     * down the half-configured recorder.
     */
    private void abortRecording() {
        isRecord = false;
        recordButton.setBackgroundResource(R.drawable.red_shape);
        ViewGroup.LayoutParams para = recordButton.getLayoutParams();
        para.height = Tools.dip2px(RecordActivity.this, 70);
        para.width = Tools.dip2px(RecordActivity.this, 70);
        recordButton.setLayoutParams(para);
        stopRecording();
    }

    private void releaseCamera(){
        if(camera != null){
            camera.release();
            camera = null;
        }
    }

    // 开启拍摄
    protected void benginRecording() {
        Log.i("videoRecorder", "beginRecording");

        // Requires an open camera; if openCamera failed, camera is null and this call throws.
        Camera.Parameters para = camera .getParameters();
        List<Camera.Size> supportedPreviewSizes = para.getSupportedVideoSizes();

        // The camera must be unlocked before setCamera so the recorder can drive it; stopRecording
        // locks it again.
        camera.unlock();
        videoRecorder.setCamera(this.camera);
        // MediaRecorder needs its sources set before the output format, and the encoders, size and
        // frame rate after it; changing this order can throw IllegalStateException.
        videoRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); // 视频源
        // 3 * 1024 * 1024 gives 3,145,728 bits per second.
        videoRecorder.setVideoEncodingBitRate(3*1024*1024);
        videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); // 录像输出格式为mp4
        videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 音频编码格式
        videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 视频编码格式
        videoRecorder.setVideoSize(1920,1080); // 视频录制尺寸
        videoRecorder.setVideoFrameRate(30); // 视频每秒的帧数

        // Spaces in the timestamp become underscores, so "yyyy-MM-dd HH:mm:ss" yields a file named
        // like "yyyy-MM-dd_HH:mm:ss.mp4".
        String fileTime = startTime.replace(" ","_");
        exam.getGroupId();
        exam.getbId();
        exam.getQuestionId();
        Tools.getLoginUser(getBaseContext()).getId();

        // The file goes to app-internal storage, so no card is needed.
        String sdPath = this.getFilesDir().getPath();
        videoRecorder.setOutputFile(sdPath + "/" + fileTime + ".mp4");



        // 预览
        videoRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            // prepare() applies all the settings above; if it fails, the recording is aborted and
            // start() is never reached.
            videoRecorder.prepare();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            abortRecording();
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            abortRecording();
            return;
        }
        // start() runs only if prepare() succeeded.
        videoRecorder.start();
    }
    // 打开相机
    private void openCamera()
    {
        Log.i("videoRecorder","openCamera.");

        try {
            // Only the front camera is used; if opening fails, the method returns before any
            // preview starts.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            // Rotates the on-screen preview by 90 degrees; this call does not change the
            // orientation of the recorded file.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            Log.e("camera","open camera error!");
            e.printStackTrace();
            return;
        }
        try
        {
            // If attaching the preview fails, the error is only logged and startPreview still
            // runs.
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        }
        catch (IOException e)
        {
            Log.e("camera","preview failed.");
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * 创建目录
     * @param destDirName
     * 目标目录路径
     * @return 目录创建结果标识
     */
    public static int createDir(String destDirName) {
        // FLAG_EXISTS is returned whenever anything exists at the path; otherwise mkdirs, which
        // also creates missing parents, decides between FLAG_SUCCESS and FLAG_FAILED.
        File dir = new File(destDirName);
        if (dir.exists()) {
            return FLAG_EXISTS;
        }
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        //创建目录
        if (dir.mkdirs()) {
            return FLAG_SUCCESS;
        } else {
            return FLAG_FAILED;
        }
    }

    /**
     * v is not read, so callers pass null. Both timers are cancelled before finish() so no more
     * ticks arrive; then the recorder is stopped and released and the camera taken back, with any
     * exception ignored.
     */
    public void backBtnClicked(View v) {

        stopListTimer();
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        finish();
        if (videoRecorder != null) {
            try {
                videoRecorder.stop(); // stop the recording
                videoRecorder.reset();
                videoRecorder.release();
                videoRecorder = null;
                camera.lock();

            } catch (Exception e) {

            }
        }
    }


    private void setTimerTask() {

        // The counters restart from zero for each take. The first run fires at once, so the clock
        // shows one second right away; 59 seconds rolls over to a new minute, and 00:59:59 becomes
        // 01:00:00.
        ss = 0;
        mm = 0;
        hh = 0;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ss++;
                if (ss == 60) {
                    ss = 0;
                    mm++;
                }
                if (mm == 60) {
                    mm = 0;
                    hh++;
                }
                // The count runs on the Timer thread, so the text is updated through
                // doActionHandler on the main thread.
                Message msg = new Message();
                msg.what = 1;
                doActionHandler.sendMessage(msg);
            }
        }, 0, 1000);

    }

    // 每秒刷新界面上的录制计时
    @SuppressLint("HandlerLeak")
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String hourStr = "";
                String minuStr = "";
                String secoStr = "";

                // Each part is padded to two digits; for example hh 1, mm 5, ss 30 shows "01 : 05
                // : 30".
                if (hh > 9) {
                    hourStr = hh + "";
                } else {
                    hourStr = "0" + hh;
                }

                if (mm > 9) {
                    minuStr = mm + "";
                } else {
                    minuStr = "0" + mm;
                }

                if (ss > 9) {
                    secoStr = ss + "";
                } else {
                    secoStr = "0" + ss;
                }
                recordTimerTextView.setText(hourStr + " : " + minuStr + " : " + secoStr);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the deadline check and drops any queued deadline messages so none reach the dialog
        // code after the screen is gone.
        stopListTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void stopListTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    private void startListTimer(){
        // Reads the stored exam start for this exam and sign-in id; at least one row must exist,
        // or get(0) throws.
        ArrayList<StatusModel> statusList = Tools.selectExamTimeWithExamIdUserSignId(RecordActivity.this, ""+examId, userSignId);
        StatusModel statusModel = statusList.get(0);
        // The start is stored as epoch milliseconds in a string and parsed again on each tick.
        final String startTime = statusModel.getStartTime();
        timer = new Timer();

        TimerTask listTask = new TimerTask() {
            @Override
            public void run() {
                long  currentTime = System.currentTimeMillis();
                // Example: a start of 1,000,000 and a current time of 1,600,000 give 600,000 ms
                // elapsed; with examEndTime "600000" the limit is reached, and a message is sent
                // each second from then on until the timer stops.
                long timeinterval = (currentTime-Long.parseLong(startTime));
                if ( timeinterval >= Long.parseLong(examEndTime)){
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        };
        // handler is assigned before timer.schedule, because the task runs with no delay and would
        // otherwise read a null handler.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1){
                    //判断是否isRecord
                    if (isRecord){
                        // While recording, the timeout acts like a second button press, which
                        // opens the finish dialog.
                        recordButton.callOnClick();
                    }else {
                        // When not recording, the timeout dialog is shown and the check stops, so
                        // the dialog appears once.
                        showDialog();
                        stopListTimer();
                    }
                }
                super.handleMessage(msg);
            }
        };

        timer.schedule(listTask, 0,1000);
    }

    private void showDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.one_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        TextView alertContent = (TextView) view.findViewById(R.id.alert_content_text);
        alertContent.setText("当前考试已超时，不可再进行答题，点击返回已上传本场考试");
        alertContent.setTextSize(15);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_high_opion);
        btnCancel.setText("确定");
        // The only button dismisses the dialog and leaves the screen through backBtnClicked.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backBtnClicked(null);
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
