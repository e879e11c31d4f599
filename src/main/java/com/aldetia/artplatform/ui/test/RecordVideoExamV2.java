/*
 * Builds one video-answer question inside an exam screen and keeps it in step with a locally
 * stored status row. createRecordVideoExam inflates the prompt (title, an optional image with a
 * zoom dialog, and content text) into recordLayout. It then adds an answer panel with an ExoPlayer
 * view and a record button, and starts a one-second timer. Each tick posts to a Handler, which
 * reads the row for this exam, question and user through Tools and refreshes the remaining-attempt
 * count, the status label, the upload progress and the player through initVideo. Recording goes to
 * RecordActivity, while a gallery pick comes back as a path to copy(), which stores the file under
 * a timestamp name and writes the row that later ticks display. The gallery picker and the chooser
 * dialog cast the context to TestBGActivity, so they need that activity as the context.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoExamV2 {
    private Context context;
    private TextView examStatusText;
    private TextView examProgressText;
    private RelativeLayout examStatusLayout;
    private RelativeLayout examProgressLayout;
    private ProgressBar examProgressBar;
    private Exam exam;
    private View view;
    private PlayerView videoView;
    private SimpleExoPlayer videoPlayer;
    private Timer timer;
    private AppCompatTextView testRecordButton;
    private RelativeLayout videoPlayButtonView;
    private Handler handler;
    private RelativeLayout recordLayout;
    /**
     * Starts empty so the first real name passed to initVideo always differs and loads; afterwards
     * it holds the last loaded name so repeated ticks with the same name skip re-preparing the
     * player.
     */
    private String currentVideo = "";
    private String localFilePath;
    /**
     * Loading dialog shown for the length of copyFile and closed in its finally block.
     */
    private Dialog mDialog;
    private TextView examAnswerCount;
    private ImageView movieIcon;
    /**
     * Shown and hidden together with examAnswerCount and movieIcon whenever the count is visible
     * or not.
     */
    private TextView block;
    /**
     * Timestamp of the last gallery pick, set by copy() and read by copyFile when it writes the
     * status row, so copy must run before that write.
     */
    private String selectVideoTime;
    private ExamModel examModel;
    private long examId;
    private String userSignId;
    /**
     * Forwarded to RecordActivity as the exam end value inside InfoResult.Data.
     */
    private long endTime;
    private String dir;

    /**
     * Caches the arguments in fields used by later callbacks, builds both views, and starts the
     * status timer unless one is already running. fragNum and examLebels are accepted but not read
     * here.
     */
    public void createRecordVideoExam(final Context context, final int fragNum, final Exam exam, RelativeLayout
            recordLayout, String dir, final LinearLayout testRecordLayout, final String nextQues, final RelativeLayout
                                              testButtonView, int examLebels, final long examId, ExamModel examModel, final String
                                              userSignId, final long endTime){
        this.context = context;
        this.exam = exam;
        this.examId = examId;
        this.examModel = examModel;
        this.userSignId = userSignId;
        this.endTime = endTime;
        this.dir = dir;

        // Seeds the allowance from the submit count; a negative value means no limit: the count
        // views are hidden, the record button never blocks, and copyFile keeps it at -1 instead of
        // decrementing.
        exam.setAnswerCount(exam.getQuestionListModel().getSubmitNum());
        System.out.println("==============endTime is "+endTime);


        // Question details keyed by name; "contentVal" decides whether an image is shown and
        // "imgUrl" holds one or more comma-separated image addresses.
        Map detailInfo = exam.getQuestionListModel().getQuestionDto().getDetailInfo();

        System.out.println("detailMap is "+detailInfo);
        View textTitle = LayoutInflater.from(context).inflate(R.layout.view_text_and_image_title,null);
        ((TextView)textTitle.findViewById(R.id.select_text_title)).setText(exam.getQuestionListModel().getQuestionDto().getTypeName());

        final TextView title = (TextView) textTitle.findViewById(R.id.select_text_content);


        // The text adapter needs the measured width, which is still 0 before layout, so the work
        // waits for the first pre-draw; the listener removes itself so it runs once, and returning
        // true lets that draw go ahead.
        title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                title.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam,title, title.getWidth(), context);
                return true;
            }
        });



        if (detailInfo.get("contentVal") != null && !detailInfo.get("contentVal").toString().equalsIgnoreCase("")){
            String imageUrl = (String) detailInfo.get("imgUrl");
            System.out.println("imgUrl is "+imageUrl);
            // The inline thumbnail shows only the first of several comma-separated images; the
            // zoom dialog shows them all.
            if (imageUrl.contains(",")){
                imageUrl = imageUrl.split(",")[0];
            }
            final ImageView testImage = (ImageView) textTitle.findViewById(R.id.record_video_image);
            testImage.setVisibility(View.VISIBLE);
            // Only the part after the last slash is kept, and the image is read from savePath/dir
            // on the device; for example "a/b/pic.png" becomes "pic.png".
            String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);


            testImage.setImageBitmap(Tools.getNativeImage(exam.getSavePath()+"/"+exam.getDir()+"/"+name));
            testImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView zoomButton = (TextView) textTitle.findViewById(R.id.zoom_exam_btn);
            zoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("查看完整题目=======================");

                    // A fresh dialog view is inflated on each tap, so nothing from an earlier zoom
                    // is reused.
                    View dialog = LayoutInflater.from(context).inflate(R.layout.zoom_dialog, null, false);
                    final AlertDialog dialog1 = new AlertDialog.Builder(context).setView(dialog).create();

                    final TextView title = (TextView) dialog.findViewById(R.id.zoom_title_text);

                    title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            title.getViewTreeObserver().removeOnPreDrawListener(this);


                            Tools.textViewStrAndImageAdapter(exam,title, title.getWidth(), context);
                            return true;
                        }
                    });
                    final TextView content = (TextView) dialog.findViewById(R.id.zoom_content_text);
                    content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            content.getViewTreeObserver().removeOnPreDrawListener(this);

                            Tools.textViewStrAndImageAdapterRecordVideo(exam,content, content.getWidth(), context);
                            return true;
                        }
                    });
                    RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.image_layout);
                    // Clears the image container before filling it, so each image is added once
                    // per dialog.
                    layout.removeAllViews();
                    String imgUrl = (String) detailInfo.get("imgUrl");
                    System.out.println("imgUrl is "+imgUrl);
                    if (imgUrl != null && !imgUrl.equalsIgnoreCase("")){
                        List<ImageView> imagesRecordVideo = new ArrayList<ImageView>();
                        // Each comma-separated address becomes its own ImageView, stacked
                        // vertically in list order.
                        String[] recordVideo = imgUrl.split(",");
                        for (int i = 0; i < recordVideo.length; i++) {
                            ImageView imageView =new ImageView(context);
                            // A generated id is needed because the next image refers to this one
                            // in a RelativeLayout BELOW rule.
                            imageView.setId(View.generateViewId());
                            String name = recordVideo[i].substring(recordVideo[i].lastIndexOf("/") + 1);
                            String str = exam.getSavePath()+"/"+exam.getDir()+"/"+name;
                            System.out.println("str is "+str);
                            Bitmap bitmap = Tools.getNativeImage(str);
                            System.out.println("bitmap width is "+bitmap.getWidth()+" bitmap height is "+bitmap.getHeight());

                            DisplayMetrics dm = new DisplayMetrics();
                            dm = context.getResources().getDisplayMetrics();
                            float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
                            int densityDPI = dm.densityDpi; // 屏幕密度（每寸像素：120/160/240/320）
                            float xdpi = dm.xdpi;
                            float ydpi = dm.ydpi;
                            int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
                            int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）

                            System.out.println("screenWidth width is "+screenWidth+" screenHeight height is "+screenHeight);

                            // The factor screenWidth / bitmapWidth scales the image to the full
                            // screen width and the height by the same ratio, keeping the aspect;
                            // for a 540x300 bitmap on a 1080-pixel screen the factor is 2, giving
                            // 1080x600.
                            float width = (screenWidth * 1f / bitmap.getWidth()) * bitmap.getWidth();
                            System.out.println("newWidth is "+width);

                            float height = (screenWidth * 1f / bitmap.getWidth()) * bitmap.getHeight();
                            System.out.println("newHeight is "+height);

                            imageView.setImageBitmap(bitmap);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
                            // The first image has no rule and sits at the top; each later one goes
                            // below the previous image, and index i-1 matches because exactly one
                            // view is added per loop pass.
                            if (imagesRecordVideo.size() > 0){
                                layoutParams.addRule(RelativeLayout.BELOW,imagesRecordVideo.get(i-1).getId());
                            }
                            imageView.setLayoutParams(layoutParams);
                            layout.addView(imageView);
                            imagesRecordVideo.add(imageView);
                        }
                    }
                    Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                }
            });
        }else{
            ((ImageView)textTitle.findViewById(R.id.record_video_image)).setVisibility(View.GONE);
            TextView zoomButton = (TextView) textTitle.findViewById(R.id.zoom_exam_btn);
            zoomButton.setVisibility(View.GONE);
        }



        // The content text is wired up on both branches, whether or not an image is shown.
        final TextView content = (TextView) textTitle.findViewById(R.id.text_contentVal);
        content.setVisibility(View.VISIBLE);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapterRecordVideo(exam,content, content.getWidth(), context);
                return true;
            }
        });

        // The prompt goes into recordLayout and the answer panel into testRecordLayout, so the two
        // parts can sit in separate containers.
        recordLayout.addView(textTitle);
        view = LayoutInflater.from(context).inflate(R.layout.view_test_record_video_answer,null);
        examStatusLayout = (RelativeLayout) view.findViewById(R.id.exam_status_layout);
        examStatusText = (TextView) view.findViewById(R.id.exam_status_text);
        examProgressText = (TextView) view.findViewById(R.id.exam_progress_text);
        examAnswerCount = (TextView) view.findViewById(R.id.exam_answer_count_text);
        movieIcon = (ImageView) view.findViewById(R.id.exam_movie_icon);
        block = (TextView) view.findViewById(R.id.block);
        // Negative count means unlimited, so the "x N" counter and its icon are hidden; otherwise
        // it shows the starting allowance until the first tick replaces it with the stored value.
        if (exam.getAnswerCount() < 0){
            examAnswerCount.setVisibility(View.GONE);
            movieIcon.setVisibility(View.GONE);
            block.setVisibility(View.GONE);
        }else{
            examAnswerCount.setText(" x "+exam.getAnswerCount());

        }

        examProgressLayout = (RelativeLayout) view.findViewById(R.id.exam_progress_layout);
        // INVISIBLE keeps the progress area's space reserved so the panel does not shift when a
        // tick shows it.
        examProgressLayout.setVisibility(View.INVISIBLE);
        examProgressBar = (ProgressBar) view.findViewById(R.id.exam_progress);
        videoPlayButtonView = (RelativeLayout) view.findViewById(R.id.no_video_layout);
        testRecordLayout.addView(view);
        videoView = (PlayerView) view.findViewById(R.id.videoView);
        // A player exists from the start so initVideo's remote branch has one to prepare; the
        // local-file branch replaces it with a new instance.
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        videoView.setPlayer(videoPlayer);
        videoView.setUseController(false);
        testRecordButton = (AppCompatTextView) view.findViewById(R.id.test_record_button);
        testRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row is the authority for attempts left: an allowance of exactly 0
                // blocks recording, while no row yet or a negative (unlimited) value lets it
                // through.
                ArrayList<StatusModel> statusModels =  Tools.selectWithExamIdAndTestId(context, examId+"" ,exam.getGroupId(), exam.getbId(),exam.getQuestionId(),userSignId);
                if (statusModels.size() > 0){
                    StatusModel statusModel = statusModels.get(0);
                    int answerCount = Integer.parseInt(statusModel.getAnswerCount());
                    if (answerCount == 0){
                        Tools.showToast(context, "该题录制次数已达上限");
                        return;
                    }
                }
                System.out.println("public void onClick(View v)");
                recordButtonOnClicked(v);
            }
        });


        View testButton;
        // nextQues "1" selects the two-button layout; any other value selects the single-button
        // one.
        if (nextQues.equalsIgnoreCase("1")){
            testButton = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two,null);
            testButtonView.addView(testButton);
        }else{
            testButton = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one,null);
            testButtonView.addView(testButton);
        }
        AppCompatTextView testButtonOne = (AppCompatTextView) testButton.findViewById(R.id.test_button);
        testButtonOne.setText("下一题");
        // The button carries the Exam as its tag, so whatever handles its click can tell which
        // question it belongs to.
        testButtonOne.setTag(exam);
        // Guards against a second timer when this question is built again on the same instance.
        if (this.timer == null){
            startVideoTimer();
        }
    }

    /**
     * Pauses, rewinds and releases the player, then nulls the field; any later use needs a new
     * instance, which initVideo's local-file branch creates.
     */
    public void stopPlayer() {
        if(videoPlayer != null){
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Shows an existing answer: the button switches to the re-record label, and a real path is
     * loaded into the player with the placeholder hidden.
     */
    public void setAnswer(String path){
        testRecordButton.setText("重新录制");
        System.out.println("url is "+path);
        // The literal text "null" is treated like a missing path, so nothing is loaded.
        if (path == null || path.equalsIgnoreCase("null")){
        }else{
            initVideo(path);
            videoPlayButtonView.setVisibility(View.INVISIBLE);
        }
        // Restarts status polling if stopTimer was called earlier.
        if (timer == null){
            startVideoTimer();
        }

    }

    /**
     * fileSourceType picks the input route: any comma-separated list (for example "1,2", which
     * splits into 2 parts) opens the chooser, "1" or an empty value records directly, and "2"
     * opens the gallery; any other single value does nothing.
     */
    public void recordButtonOnClicked(View v){
        // 先判断是直录或者相册选择
        System.out.println("exam.getQuestionListModel().getFileSourceType() is "+exam.getQuestionListModel().getFileSourceType());
        if (exam.getQuestionListModel().getFileSourceType().split(",").length > 1){
            this.openSelectAlert();
        }else if (exam.getQuestionListModel().getFileSourceType().equalsIgnoreCase("1")){
            this.selectRecordVideo();
        }else if (exam.getQuestionListModel().getFileSourceType().equalsIgnoreCase("2")){
            this.selectPhoneVideo();
        }else if (exam.getQuestionListModel().getFileSourceType().equalsIgnoreCase("")){
            this.selectRecordVideo();
        }
    }

    // 视频选择
    public void openSelectAlert(){
        // Reuses a generic two-button alert layout, relabelled so the cancel button records and
        // the agree button opens the gallery.
        View dialogAlert = LayoutInflater.from(context).inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogAlert).create();
        System.out.println("dialog.isShowing(); is "+dialog.isShowing());
        TextView alertTitle = (TextView) dialogAlert.findViewById(R.id.alert_Title_text);
        TextView alertContent = (TextView) dialogAlert.findViewById(R.id.alert_content_text);

        alertTitle.setText("提示");
        alertContent.setText("请选择答题方式");

        Button earlyExam = (Button) dialogAlert.findViewById(R.id.btn_cancel_high_opion);
        earlyExam.setText("直接录制");
        Button agreeExam = (Button) dialogAlert.findViewById(R.id.btn_agree_high_opion);
        agreeExam.setText("相册选择");

        // Each choice starts its route and then closes the dialog, so the dialog never stays open
        // behind the launched screen.
        earlyExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRecordVideo();
                dialog.dismiss();
            }
        });

        agreeExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneVideo();
                dialog.dismiss();
            }
        });

        dialog.show();
        // Sets the dialog width to three quarters of the display; a 1080-pixel display gives
        // (1080/4)*3 = 810 pixels, with the height wrapping its content.
        int width=((TestBGActivity) context).getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout((width/4)*3,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Hands RecordActivity the exam id as text, the Exam itself, the user id, and the end time
     * wrapped in an InfoResult.Data.
     */
    public void selectRecordVideo() {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("examId",examId+"");
        intent.putExtra("exam",exam);
        intent.putExtra("userSignId", userSignId);

        InfoResult.Data infoData = new InfoResult.Data();
        infoData.setExamEndDateVal(endTime+"");
        intent.putExtra("InfoData", infoData);
        context.startActivity(intent);
    }

    /**
     * The chosen video comes back to TestBGActivity's onActivityResult under request code 66.
     */
    public void selectPhoneVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((TestBGActivity)context).startActivityForResult(intent,66);
    }

    /**
     * Stopping any previous timer first ensures only one polling loop runs per instance.
     */
    public void startVideoTimer() {
        stopTimer();
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only posts message 1 and leaves all view
        // updates to the handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The handler is assigned before schedule() is called, so even the first tick at delay 0
        // finds it; it runs on the looper of the thread that calls this method.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Only message 1 is handled; status "-1" means not yet recorded, "0" means
                // recorded and not yet uploaded, and "1" means uploaded.
                switch (msg.what) {
                    case 1:
                        System.out.println("111111111111");
                        ArrayList<StatusModel> statusModels = Tools.selectWithExamIdAndTestId(context,examId+"",exam.getGroupId(),exam.getbId(),exam.getQuestionId(),userSignId);
                        if (statusModels.size() > 0){
                            StatusModel statusModel = statusModels.get(0);
                            // The stored allowance is shown as "x N" when zero or more and hidden
                            // when negative, matching the unlimited rule used at creation.
                            if (Integer.parseInt(statusModel.getAnswerCount()) >= 0){
                                examAnswerCount.setText(" x "+statusModels.get(0).getAnswerCount());
                                movieIcon.setVisibility(View.VISIBLE);
                                block.setVisibility(View.VISIBLE);
                            }else{
                                examAnswerCount.setVisibility(View.GONE);
                                movieIcon.setVisibility(View.GONE);
                                block.setVisibility(View.GONE);
                            }
                            if (statusModel.getStatus().equalsIgnoreCase("-1")){
                                examProgressLayout.setVisibility(View.INVISIBLE);
                                examStatusLayout.setVisibility(View.VISIBLE);
                                examStatusText.setText("未录制");
                            }else {
                                if (statusModel.getStatus().equalsIgnoreCase("0")){
                                    // The video name is the recording's start time with spaces
                                    // turned into underscores, the same naming that copy() uses
                                    // for its file, so "yyyy-MM-dd HH:mm:ss" becomes
                                    // "yyyy-MM-dd_HH:mm:ss".
                                    String testName = statusModel.getStartTime().replace(" ","_");
                                    System.out.println("videoName is "+testName);
                                    testRecordButton.setText("重新录制");
                                    System.out.println("url is "+testName);
                                    if (testName == null || testName.equalsIgnoreCase("null")){
                                    }else{
                                        // Called every tick, but initVideo returns early when the
                                        // name matches currentVideo, so the player is prepared
                                        // only once per video.
                                        initVideo(testName);
                                        videoPlayButtonView.setVisibility(View.INVISIBLE);
                                    }

                                    // Without size data the panel shows the ready-to-upload text
                                    // and hides the bar.
                                    examProgressLayout.setVisibility(View.VISIBLE);
                                    examProgressBar.setVisibility(View.GONE);
                                    examStatusLayout.setVisibility(View.INVISIBLE);
                                    examProgressText.setText("准备上传 ");
                                    // The bar appears only when both sizes are non-zero and
                                    // differ, which means an upload is under way; equal sizes keep
                                    // the ready text.
                                    if (Integer.parseInt(statusModel.getCurrentSize()) != 0 && Integer.parseInt(statusModel.getTotalSize()) != 0
                                            && Integer.parseInt(statusModel.getCurrentSize()) != Integer.parseInt(statusModel.getTotalSize())){
                                        examStatusLayout.setVisibility(View.INVISIBLE);
                                        examProgressLayout.setVisibility(View.VISIBLE);
                                        examProgressBar.setVisibility(View.VISIBLE);
                                        examProgressBar.setMax(Integer.parseInt(statusModel.getTotalSize()));
                                        examProgressBar.setProgress(Integer.parseInt(statusModel.getCurrentSize()));
                                        // Float division keeps the fraction from truncating to 0;
                                        // for a current size of 250 and a total of 1000 the text
                                        // reads 25%.
                                        examProgressText.setText("正在上传 "+(int)((Float.parseFloat(statusModel.getCurrentSize())/Float.parseFloat(statusModel.getTotalSize()))*100f)+"%");
                                    }
                                }else if (statusModel.getStatus().equalsIgnoreCase("1")){
                                    examProgressLayout.setVisibility(View.INVISIBLE);
                                    examStatusLayout.setVisibility(View.VISIBLE);
                                    examStatusText.setText("已上传");
                                }

                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Loads a video only when the name differs from currentVideo. A file named name.mp4 in the
     * app's files directory replaces the player with a new one; otherwise the name is parsed as a
     * URI and prepared on the existing player.
     */
    public void initVideo(String videoName){
        if (!currentVideo.equalsIgnoreCase(videoName)){
            currentVideo = videoName;
            // Files are looked up in the same directory and with the same .mp4 suffix that copy()
            // writes to.
            String filepath = context.getFilesDir().getPath()+"/"+currentVideo+".mp4";
            System.out.println("filepath is "+filepath);
            boolean fileIsExists = Tools.fileIsExists(filepath);
            if (fileIsExists){
                // The old player is released before its replacement is created and attached to the
                // same PlayerView.
                stopPlayer();
                File file = new File(filepath);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory
                        (context, Util.getUserAgent(context, Tools.getAppName(context)));
                Uri cipherVideoUri = Uri.fromFile(file);

                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(cipherVideoUri);
                System.out.println("videoPlayer is "+videoPlayer);
                videoView = (PlayerView) view.findViewById(R.id.videoView);
                videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
                videoView.setPlayer(videoPlayer);

                System.out.println("videoPlayer is "+videoPlayer);
                videoPlayer.prepare(mediaSource);
                // Playback stays paused; the controller is turned on so the user can start it.
                videoPlayer.setPlayWhenReady(false);
                videoView.setUseController(true);

            }else{
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory
                        (context, Util.getUserAgent(context, Tools.getAppName(context)));

                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoName));
                videoPlayer.prepare(mediaSource);
                videoPlayer.setPlayWhenReady(false);
                videoView.setUseController(true);
            }

        }
    }

    /**
     * purge drops cancelled tasks and cancel stops the thread; nulling the field lets setAnswer
     * and createRecordVideoExam start polling again.
     */
    public void stopTimer(){
        if (this.timer != null){
            timer.purge();
            timer.cancel();
            timer = null;
        }

    }

    public String getLocalFilePath(){
        return localFilePath;
    }


    /**
     * The pick time is formatted in a fixed GMT+08 zone, kept in selectVideoTime for the status
     * row, and with spaces turned into underscores becomes the file name, the same form the timer
     * later resolves through initVideo.
     */
    public void copy(final String path){


        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //指定时区
        formatDate.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        //当前时间
        selectVideoTime = formatDate.format(new Date());

        String videoName = selectVideoTime.replace(" " ,"_");

        copyFile(path, context.getFilesDir().getPath()+"/"+videoName+".mp4");
    }

    /**
     * Runs the copy on the calling thread in 1444-byte chunks behind a loading dialog; copied
     * turns true only after both streams close, so a missing source or an exception counts as not
     * copied.
     */
    public void copyFile(final String oldPath, final String newPath) {
        mDialog = LoadDialogUtils.createLoadingDialog(context, "");
        boolean copied = false;
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int size = 0;
                // read returns -1 at end of stream; each chunk is written with its actual length,
                // so a short final read copies only the bytes it got.
                while ( (byteread = inStream.read(buffer)) != -1) {
                    size++;
                    fs.write(buffer, 0, byteread);
                    Message message = new Message();
                    message.what = 110;
                    message.arg1 = size;

                }
                inStream.close();
                fs.close();
                copied = true;
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        } finally {
            // The status row is written only when the copy succeeded; a missing source or a
            // failed copy leaves it and the allowance as they were.
            LoadDialogUtils.closeDialog(mDialog);
            if (!copied) return;
            // The saved timestamp uses the same GMT+08 formatting as the pick time.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //指定时区
            formatDate.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String nowTime = formatDate.format(new Date());

            // An existing row for this exam, question and user is updated and otherwise a new row
            // is inserted, so each question keeps one row.
            ArrayList list = Tools.selectWithExamIdAndTestId(context,examId+"" ,exam.getGroupId(), exam.getbId(),exam.getQuestionId(),userSignId);
            if (list.size() > 0){
                StatusModel statusModel = (StatusModel) list.get(0);

                // Sets status "0" and records pick and save times; the allowance drops by one
                // unless it is -1 (for example "3" becomes "2"), and the new pick time is appended
                // to the comma-separated to-be-selected list.
                Tools.updateStatusAndTimesWithExamIdAndTestId40(context,examId+"",exam.getGroupId(), exam.getbId(),exam.getQuestionId(),userSignId,"0","", selectVideoTime,nowTime,statusModel.getAnswerCount().equalsIgnoreCase("-1")?-1+"":Integer.parseInt(statusModel.getAnswerCount())-1+"",exam.getDir(),statusModel.getToBeSelect()+","+selectVideoTime);
            }else{
                // A first answer creates the row from the Exam's own allowance, minus one or -1
                // when unlimited, with the pick time as the only to-be-selected entry.
                Tools.insertModelType40(context,examId+"" ,exam.getGroupId(), exam.getbId(),userSignId,exam.getQuestionId(),exam.getQuestionListModel().getQuestionVer(),exam.getQuestionListModel().getQuestionDto().getTypeCode(), selectVideoTime,nowTime,exam.getAnswerCount() < 0?-1+"":(exam.getAnswerCount()-1)+"",exam.getDir(),selectVideoTime);
            }
        }
    }





}
