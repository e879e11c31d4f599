/*
 * Shows one video-answer exam question and keeps its answer video and attempt counter in step with
 * a locally stored status record. createRecordVideoExam must run first: it sets the context, exam
 * and ids, inflates the stem and answer views, creates the ExoPlayer and wires the buttons. The
 * context is cast to TestBGActivity and Activity, so it must be that screen. Answers come from
 * in-app recording or a gallery pick, and both results return to that activity. copyFile copies a
 * picked video and writes the status record, and setAnswer and setVideoWhenRecordStop rebuild
 * playback and the counter from that record.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RecordVideoExam implements RecordCallback {

    /**
     * The exam's id as a string; with examId it keys every Tools status lookup and write in this
     * class.
     */
    private String userSignId;
    private Context context;
    private String localFilePath;
    private View view;

    /**
     * Paper id of the current exam, taken from MyApplication when the question is built.
     */
    private long examId;

    private RecordCallback recordCallBack;

    public TestStemView testStemView;

    private RelativeLayout no_video_layout;
    /**
     * Millisecond timestamp set in copy and read later by copyFile on the worker thread, both as
     * the copied file's name and as the name stored in the record.
     */
    private long selectVideoTime;
    private AppCompatTextView testRecordButton;
    private SimpleExoPlayer videoPlayer;

    private PlayerView videoView;

    /**
     * Assigned and closed only inside runOnUiThread posts from copyFile.
     */
    private Dialog    mDialog;//系统加载框


    private Exam exam;

    private TextView       examAnswerCount;//答题次数
    private RelativeLayout examStatusLayout;

    /**
     * Builds the question's views into the three layouts the caller passes in. The player starts
     * without a source, and the click handlers read stored records at click time, not at build
     * time.
     */
    public void createRecordVideoExam(final Context context, final Exam model, RelativeLayout testStem_layout, LinearLayout testQuestionsContentLayout, String sffi, RelativeLayout bottomLayout) {

        this.context = context;
        exam = model;
        examId = MyApplication.getInstance().getMyExam().getPaperId();
        userSignId = "" + MyApplication.getInstance().getMyExam().getId();
        model.setAnswerCount(model.getQuestionListModel().getSubmitNum());      //每题重复答题次数

        testStemView = new TestStemView(context, model);
        testStem_layout.addView(testStemView.initView());
        // 视频录制答题视图
        view = LayoutInflater.from(context).inflate(R.layout.view_test_record_video_answer, null);
        examStatusLayout = view.findViewById(R.id.exam_status_layout);

        examAnswerCount = view.findViewById(R.id.exam_answer_count_text);
        // A negative limit hides the counter. Otherwise it starts as "0/N" until setAnswer or
        // setVideoWhenRecordStop rewrite it from the stored record.
        if(model.getAnswerCount()< 0){
            examAnswerCount.setVisibility(View.GONE);
        }else {
            String answerCountStr = "剩余答题次数 " + "0" + "/" + model.getAnswerCount();
            SpannableString answerCountSpanStr = new SpannableString(answerCountStr);
            examAnswerCount.setText(answerCountSpanStr);
        }

        no_video_layout = this.view.findViewById(R.id.no_video_layout);
        testQuestionsContentLayout.addView(view);

        videoView = (PlayerView) view.findViewById(R.id.videoView);
        //示例化视频载体
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        //将控件和videoPlayer绑定
        videoView.setPlayer(videoPlayer);
        // Controls stay hidden until initVideo prepares a source and turns them back on.
        videoView.setUseController(false);

        RelativeLayout select_video_layout = (RelativeLayout) view.findViewById(R.id.select_video_layout);
        select_video_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("---------------select_video_layout");
                // Only an existing status record means a video was saved for this question, so
                // picking among saved takes needs one.
                ArrayList<StatusModel> array = Tools.selectWithExamIdAndTestId(context, examId + "", model.getGroupId(), model.getbId(), model.getQuestionId(), userSignId);
                if (array.size() > 0) {
                    StatusModel jikaoModel = array.get(0);
                    Intent intent = new Intent(context, SelectActivity.class);
                    intent.putExtra("answers", (Serializable) jikaoModel);
                    ((TestBGActivity) context).startActivityForResult(intent, 9090);
                } else {
                    Tools.showToast(context, "请先录制视频");
                }

            }
        });

        testRecordButton = view.findViewById(R.id.test_record_button);
        RelativeLayout test_record_button_layout = this.view.findViewById(R.id.test_record_button_layout);
        test_record_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<StatusModel> array = Tools.selectWithExamIdAndTestId(context, examId + "", model.getGroupId(), model.getbId(), model.getQuestionId(), userSignId);
                if(array.size()>0){
                    // The stored count is the number of attempts left: "0" blocks recording, "-1"
                    // passes as unlimited, and having no record at all means this is the first
                    // attempt.
                    int answerCount = Integer.parseInt(array.get(0).getAnswerCount());
                    if(answerCount == 0){       //答题次数已用完
                        Tools.showToast(context,"该题答题次数已达上限");
                    } else {
                        recordButtonOnClicked(v);
                    }
                } else {
                    recordButtonOnClicked(v);
                }
            }
        });

        View nextView;
        // When sffi is "1" the two-button bottom layout is used, otherwise the one-button layout;
        // both must contain a test_button view.
        if (sffi.equalsIgnoreCase("1")) {
            nextView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            bottomLayout.addView(nextView);
        } else {
            nextView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            bottomLayout.addView(nextView);
        }
        AppCompatTextView nextButton = nextView.findViewById(R.id.test_button);
        nextButton.setText("下一题");
        // The question model rides on the next button's tag.
        nextButton.setTag(model);


    }

    /**
     * 播放器清理
     */
    public void   stopPlayer(){

        // Pauses, rewinds and releases the player, then nulls the field so that a second call does
        // nothing. initVideo relies on this before it builds a fresh player.
        if(videoPlayer != null){
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);
            videoPlayer.release();
            videoPlayer = null;
        }

    }

    public void setAnswer(String url) {

        testRecordButton.setText("重新录制");
        System.out.println("url is " + url);
        // Rejects null, blank and the literal text "null", so an unset answer leaves the
        // placeholder layout showing.
        if (url != null && !url.trim().equalsIgnoreCase("null") && !url.trim().isEmpty()) {

            initVideo(url);
            no_video_layout.setVisibility(View.INVISIBLE);

            ArrayList<StatusModel> arrcy = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
            if(arrcy.size() > 0 ){


                if(Integer.parseInt(arrcy.get(0).getAnswerCount()) >= 0){
                    // The counter is the exam's total minus the stored count: a total of 3 with
                    // "2" stored shows "1/3". A negative stored count (unlimited) hides the
                    // counter instead.
                    String answerCountStr = "剩余答题次数 " + (exam.getAnswerCount() -  Integer.parseInt(arrcy.get(0).getAnswerCount())) + "/" + exam.getAnswerCount();
                    SpannableString answerCountSpanStr = new SpannableString(answerCountStr);
                    examAnswerCount.setText(answerCountSpanStr);
                }else {
                    examAnswerCount.setVisibility(View.GONE);
                }
            }
        }


    }

    public void recordButtonOnClicked(View v){

        // Any comma-separated list with two or more entries offers both sources in a dialog. "1"
        // records in the app and "2" picks from the gallery. Any other single value does nothing.
        if(exam.getQuestionListModel().getFileSourceType().split(",").length > 1){
            openSelectAlert();
        }else if(exam.getQuestionListModel().getFileSourceType().equalsIgnoreCase("1")){         //在线录制
            selectRecordVideo();
        }else if(exam.getQuestionListModel().getFileSourceType().equalsIgnoreCase("2")){
            selectPhoneVideo();
        }

    }

    public void openSelectAlert() {


        View dialogView = LayoutInflater.from(context).inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        System.out.println("dialog.isShowing(); is " + dialog.isShowing());
        TextView alert_Title_text = dialogView.findViewById(R.id.alert_Title_text);//标题
        TextView contentTextView =  dialogView.findViewById(R.id.alert_content_text);//提醒框内容
        alert_Title_text.setText("提示");
        contentTextView.setText("请选择答题方式");
        Button alert_cancle_btn = (Button) dialogView.findViewById(R.id.btn_cancel_high_opion);
        alert_cancle_btn.setText("直接录制");
        Button alert_confirm_btn = (Button) dialogView.findViewById(R.id.btn_agree_high_opion);
        alert_confirm_btn.setText("相册选择");

        //直接录制
        alert_cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRecordVideo();
                dialog.dismiss();
            }
        });
        //相册选择
        alert_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneVideo();
                dialog.dismiss();
            }
        });
        // The window size is set after show() so that it applies to the window show() has created.
        dialog.show();

        //设置窗口大小
        Window dialogWindow = dialog.getWindow();
        Display d = ((TestBGActivity)context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用

        // Width is three quarters of the screen, with integer division done first: 1081 pixels
        // gives 1081/4 = 270, and 270*3 = 810.
        dialogWindow.setLayout(d.getWidth()/4*3, WindowManager.LayoutParams.WRAP_CONTENT);

    }



    public void selectRecordVideo() {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("exam", exam);
        System.out.println("--------exam.getQuestionListModel().getCameraType() is " + exam.getQuestionListModel().getCameraType());
        // A null camera type from the question falls back to "2".
        intent.putExtra("cameraType", exam.getQuestionListModel().getCameraType() == null ? "2" : exam.getQuestionListModel().getCameraType());
        ((TestBGActivity) context).startActivityForResult(intent, 9090);
    }

    public void selectPhoneVideo() {
        // The gallery pick returns under request code 66, separate from the recording code 9090.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((TestBGActivity) context).startActivityForResult(intent, 66);
    }

    public void initVideo(String videoPath) {
        // Stored answers are file names relative to the exam's folder under URLUtils.SAVEPATH.
        String filepath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + videoPath;
        System.out.println("----------filepath is " + filepath);
        if (Tools.fileIsExists(filepath)) {
            // A local file gets a brand-new player; the old one is released first so that two
            // players never share the view.
            stopPlayer();
            File f = new File(filepath);
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, Tools.getAppName(context)));
            Uri uri = Uri.fromFile(f);
            ProgressiveMediaSource sample = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            System.out.println("videoPlayer is " + videoPlayer);
            videoView = (PlayerView) view.findViewById(R.id.videoView);
            //示例化视频载体
            videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
            //将控件和videoPlayer绑定
            videoView.setPlayer(videoPlayer);
            System.out.println("videoPlayer is " + videoPlayer);
            videoPlayer.prepare(sample);
            videoPlayer.setPlayWhenReady(false);
            videoView.setUseController(true);
        } else {
            // When no local file exists, videoPath itself is parsed as a URI and prepared on the
            // current player. This relies on that player still being live and not released by
            // stopPlayer.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, Tools.getAppName(context)));
            ProgressiveMediaSource sample = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
            videoPlayer.prepare(sample);
            videoPlayer.setPlayWhenReady(false);
            videoView.setUseController(true);
        }

    }

    public void setVideoWhenRecordStop() {
        // Reloads after recording returns, reading the same record that copyFile or the recorder
        // writes. Without a record it changes nothing.
        ArrayList<StatusModel> array = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
        if (array.size() > 0) {
            if(Integer.parseInt(array.get(0).getAnswerCount()) >= 0){
                String answerCountStr = "剩余答题次数 " + (exam.getAnswerCount() -  Integer.parseInt(array.get(0).getAnswerCount())) + "/" + exam.getAnswerCount();
                SpannableString answerCountSpanStr = new SpannableString(answerCountStr);
                examAnswerCount.setText(answerCountSpanStr);
            }else {
                examAnswerCount.setVisibility(View.GONE);
            }
            // The record keeps the video file name in its startTime field. Only null and "null"
            // are filtered here, not blank strings.
            String videoPath = array.get(0).getStartTime();
            testRecordButton.setText("重新录制");
            if (videoPath != null && !videoPath.equalsIgnoreCase("null")) {
                initVideo(videoPath);
                no_video_layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 返回本地地址
     */

    public String getLocalFilePath() {
        return localFilePath;
    }


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     */
    public void copy(final String oldPath) {

        // The new file is named after the current milliseconds, so if this returns 1234 the copy
        // becomes "1234.mp4" in the exam's folder.
        selectVideoTime = System.currentTimeMillis();
        final String newPath = selectVideoTime + "";
        // A gallery video can be large, so it is copied off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyFile(oldPath, URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + newPath + ".mp4");
            }
        }).start();
    }

    /**
     * 复制单个文件
     *
     * @param oldPath  String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public void copyFile(String oldPath, String newPath) {

        // Starts at -1, the unlimited marker, and keeps that value unless a finite limit is found
        // below.
        int failuresFrequency = -1;       //剩余答题次数，-1 表示不限

        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for. The finally block always closes it, even when the copy throws.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = LoadDialogUtils.createLoadingDialog(context, "");
            }
        });
        boolean copied = false;

        try {
            int chunkCount = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Bytes are copied in 1444-byte chunks until read returns -1. A source file that
                // does not exist leaves copied false and skips the record update.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    chunkCount++; //已读取的块数
                    fs.write(buffer, 0, byteread);
                    Message message = new Message();
                    message.what = 110;
                    message.arg1 = chunkCount;
                }
                inStream.close();
                fs.close();
                copied = true;
            }

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
            // A missing source or a failed copy leaves the record and its attempts as they were.
            if (!copied) return;
            // The finish time is always formatted in GMT+08, whatever time zone the device uses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String endTime = sdf.format(new Date());
            ArrayList<StatusModel> array = Tools.selectWithExamIdAndTestId(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId);
            if (array.size() > 0) {
                StatusModel jikaoModel = array.get(0);

                // A finite count drops by one per saved video: "3" becomes "2". An unlimited "-1"
                // is written back unchanged.
                if(!jikaoModel.getAnswerCount().equalsIgnoreCase("-1")){
                    failuresFrequency = Integer.parseInt(jikaoModel.getAnswerCount()) - 1;
                }

                // The new file name is appended to the comma-separated toBeSelect list, so
                // earlier takes stay selectable.
                Tools.updateStatusAndTimesWithExamIdAndTestId40(context, examId + "", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), userSignId, "0", "", selectVideoTime + ".mp4", endTime, failuresFrequency + "", exam.getDir(), jikaoModel.getToBeSelect() + "," + selectVideoTime + ".mp4");
            } else {

                // A first save takes the question's total and uses one attempt, so 3 becomes 2. A
                // negative total keeps -1.
                if(exam.getAnswerCount() >= 0){
                    failuresFrequency = exam.getAnswerCount() - 1;
                }


                // The new record holds the same file name as its answer and as its last argument,
                // like the update call above.
                Tools.insertModelType40(context, examId + "", exam.getGroupId(), exam.getbId(), userSignId, exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), selectVideoTime + ".mp4", endTime, failuresFrequency + "", exam.getDir(), selectVideoTime + ".mp4");

            }
        }

    }

    /**
     * These callbacks do no work here: the stop callback is empty and the USB one only logs.
     */
    @Override
    public void onRecordStopCallback() {

    }

    @Override
    public void onUsbRecordFinishedCallback() {
        System.out.println("--------------onUsbRecordFinishedCallback");
    }
}
