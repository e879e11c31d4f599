/*
 * Builds one exam question in which the user records an MP3 answer while a prompt video plays,
 * then uploads the recording and stores its URL as the answer. createVideoRecordMp3Exam must run
 * first: it inflates the title, video and record views into the caller's layouts and prepares a
 * paused ExoPlayer. recordButtonOnClicked toggles between recording, with the video running, and
 * stopping, which leads to checkOSS, then getOSS when the cached STS credentials in the "userData"
 * preferences have expired, then uploadFile, then saveAnswers. The recorded file can be replayed
 * through MP3RadioStreamPlayer, whose delegate callbacks keep isCanPlay in step with playback and
 * rewind the video.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.nordavik.mp3recorderlib.IAudioRecorder;
import com.nordavik.mp3recorderlib.Mp3Recorder;
import com.nordavik.mp3recorderlib.listener.AudioRecordListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements MP3RadioStreamDelegate so the replay player can report start, stop and error back
 * here.
 */
public class VideoRecordMp3Exam implements MP3RadioStreamDelegate {

    private Context context;
    /**
     * Count of replays used so far, checked against playTime; it starts at 0 and is only increased
     * in playSountOnClicked.
     */
    private int nowPlayTime;
    /**
     * Replay limit; createVideoRecordMp3Exam sets it to -1, and any value of 0 or less is treated
     * as unlimited by playSountOnClicked.
     */
    private int playTime;
    private RelativeLayout videoPlayButtonView;
    private AnimationDrawable recordAnimationDrawable;
    private TextView recordTimeTextView;
    private PlayerView videoView;
    private SimpleExoPlayer videoPlayer;
    private AppCompatTextView testRecordButton;
    private RelativeLayout recordPlayLayout;
    private RelativeLayout recordLayout;
    private IAudioRecorder mRecorder;
    /**
     * Path of the current recording, set by createFile for a new take or by setAnswer for a saved
     * answer; the replay player and the upload both read it.
     */
    private String localFilePath;
    /**
     * True between resolveRecord and resolveStopRecord; recordButtonOnClicked uses it to decide
     * whether a tap starts or stops recording.
     */
    private boolean isRecordMP3 = false;
    private long soundPlayTime;
    private Exam exam;
    private Map<Integer,Integer > soundmap;
    private Dialog mDialog;
    private String userSignId;
    private long examId;
    private ExamModel examModel;
    private MP3RadioStreamPlayer player;
    /**
     * True while no replay is running; play clears it and the stop and error callbacks set it
     * again, so a second tap on the play button stops playback.
     */
    private boolean isCanPlay = true;


    public VideoRecordMp3Exam(){
        soundmap = new HashMap<Integer, Integer>();
    }
    /**
     * Reads the question's detail map, which must hold a "videoUrl" entry, and adds views to
     * questionLayout, elementLayout and naviLayout. index and total are not used here.
     */
    public void createVideoRecordMp3Exam(final Context context, final int index, final Exam exam, RelativeLayout questionLayout, String questionVer, LinearLayout elementLayout, String type, RelativeLayout naviLayout,final int total,final long examId,final ExamModel examModel,final String userSignId){
        this.context = context;
        this.exam = exam;
        this.examId = examId;
        this.examModel = examModel;
        this.userSignId = userSignId;
        // -1 marks the replay count as unlimited for both limit checks.
        playTime = -1;

        Map<String,Object> detailParams = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        //题目
        View titleView = LayoutInflater.from(context).inflate(R.layout.view_test_text_select_title, null);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.select_text_title);
        titleTextView.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());
        final TextView contentTextView = (TextView) titleView.findViewById(R.id.select_text_content);
        contentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the text is laid out only once, at the
                // first draw, when the view's width is known rather than 0.
                contentTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentTextView, contentTextView.getWidth(), context);
                return true;
            }
        });
        //设置 title
        questionLayout.addView(titleView);

        //添加答案选择模块
        final View selectView = LayoutInflater.from(context).inflate(R.layout.view_test_record_sound_answer, null);
        videoPlayButtonView = (RelativeLayout) selectView.findViewById(R.id.record_video_play_button_layout);
        // Resolves the video through Tools.getLocalFilepath using questionVer.
        final String videoUrl = Tools.getLocalFilepath(context,(String)detailParams.get("videoUrl"),questionVer);
        videoPlayButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video area does the same as tapping the record button, so it can
                // also start or stop a recording.
                recordButtonOnClicked(view);
            }
        });
        //设置 element
        elementLayout.addView(selectView);

        //视频播放
        videoView = (PlayerView) selectView.findViewById(R.id.videoView);
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        videoView.setPlayer(videoPlayer);
        //去掉控制器
        videoView.setUseController(false);
        // 创建用于读取视频数据的 DataSource 工厂
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, Tools.getAppName(context)));
        // 这是表示将video的uri传递进exoplayer
        ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        //准备播放器
        videoPlayer.prepare(videoSource);
        // The video is prepared but held paused; it starts only when recording or replay begins.
        videoPlayer.setPlayWhenReady(false);


        testRecordButton = (AppCompatTextView) selectView.findViewById(R.id.test_record_button);
        testRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordButtonOnClicked(view);
            }
        });

        // The replay button stays hidden until a recording exists; recordButtonOnClicked and
        // setAnswer make it visible.
        recordPlayLayout = (RelativeLayout) selectView.findViewById(R.id.test_play_record_button_layout);
        recordPlayLayout.setVisibility(View.GONE);
        recordPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new player is built for every tap, so replay always reads whatever
                // localFilePath currently holds.
                initPlayer(localFilePath,recordTimeTextView);
                playSountOnClicked(view);
            }
        });

        // While no recording exists the record button is centred; after a take it is also aligned
        // to the right, next to the replay button.
        recordLayout = (RelativeLayout) selectView.findViewById(R.id.test_record_button_layout);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        recordLayout.setLayoutParams(layoutParams1);
        ImageView recordImageView = (ImageView) selectView.findViewById(R.id.record_sound_speaker_image);
        recordAnimationDrawable = (AnimationDrawable) recordImageView.getBackground();
        recordTimeTextView = (TextView) selectView.findViewById(R.id.record_sound_time_text);

        //底部按钮
        View buttonView;
        // type "1" selects the layout with a previous button as well as the test button; any other
        // value selects the single-button layout.
        if (type.equalsIgnoreCase("1")) {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            naviLayout.addView(buttonView);
        } else {
            buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            naviLayout.addView(buttonView);
        }
        // The button gets its text and is tagged with the Exam; no click listener is attached
        // here.
        AppCompatTextView btn = (AppCompatTextView) buttonView.findViewById(R.id.test_button);
        btn.setText("下一题");
        btn.setTag(exam);

    }

    /**
     * Stops and releases any existing player before creating a new one for urlString, so only one
     * replay player exists at a time.
     */
    private void initPlayer(final String urlString,TextView timeTextView) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(urlString);
        player.setDelegate(this);
        long duration = player.getDuration();
        if (timeTextView != null){
            // The label shows getDuration divided by 1,000,000 using integer division, so
            // 12,500,000 gives "12's".
            timeTextView.setText((duration/1000000)+"'s");
        }
    }

    /**
     * Releases both players and sets both fields to null. The replay callbacks and
     * recordButtonOnClicked use videoPlayer without a null check, so this belongs after the
     * question is finished with.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;

        }
        if (videoPlayer != null){
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);

            videoPlayer.release();
            videoPlayer = null;
        }
    }

    public void playSountOnClicked(View view) {
        //限制播放次数
        if (playTime <= 0) {
            if (isCanPlay) {
                play(view);
            } else {
                // When reached from the replay button's click handler, initPlayer has just
                // replaced player, so this stop is sent to the new instance.
                isCanPlay = true;
                player.stop();
            }
        }else {
            if (isCanPlay) {
                // With playTime 2, the first two taps raise nowPlayTime to 1 and then 2 and play;
                // the third tap only shows the limit toast.
                if (nowPlayTime < playTime) {
                    nowPlayTime += 1;
                    play(view);
                } else {
                    Tools.showToast(context, "已达到规定播放次数");
                }
            }else {
                isCanPlay = true;
                player.stop();
            }

        }
    }

    private void play(final View view) {
        // isCanPlay is cleared before starting so a tap that arrives during startup is treated as
        // a stop request.
        isCanPlay = false;
        try {
            soundPlayTime = System.currentTimeMillis();
            player.play();
            recordAnimationDrawable.start();
            // The video starts with the audio so the recording is heard alongside the prompt;
            // onRadioPlayerStopped pauses and rewinds it.
            videoPlayer.setPlayWhenReady(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        isCanPlay = false;
    }

    /**
     * Makes play available again, resets the speaker animation to its first frame, and rewinds the
     * video so the next replay starts in step.
     */
    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        isCanPlay = true;
        if (recordAnimationDrawable != null) {
            recordAnimationDrawable.selectDrawable(0);
            recordAnimationDrawable.stop();
        }
        videoPlayer.setPlayWhenReady(false);
        videoPlayer.seekTo(0);
    }

    /**
     * An error only re-enables playing; the animation and the video are left as they are.
     */
    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        isCanPlay = true;
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    private void createFile(){
        // Each take gets a new file named from the current milliseconds in the app's private files
        // directory, so an earlier take is not overwritten.
        localFilePath = context.getFilesDir().getPath()+"/record"+System.currentTimeMillis()+".mp3";
        File audioFile = new File(localFilePath);
        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * createFile must run before setAudioPath so the recorder writes to the new path; the volume
     * callback is ignored.
     */
    private void resolveRecord() {
        createFile();
        mRecorder = new Mp3Recorder();
        System.out.println("filepath is "+localFilePath);
        mRecorder.setAudioPath(localFilePath);
        mRecorder.setAudioListener(new AudioRecordListener() {
            @Override
            public void onGetVolume(int i) {

            }
        });
        mRecorder.startRecord();
        isRecordMP3 = true;
    }


    /**
     * Stops and drops the recorder, then starts the upload. The object name takes a fresh
     * timestamp at this moment, so it can differ from the local file name.
     */
    public void resolveStopRecord() {

        if (mRecorder != null) {
            mRecorder.stopRecord();
            mRecorder = null;
        }
        isRecordMP3 = false;

        checkOSS(context,getLocalFilePath(),"record"+System.currentTimeMillis());
    }
    //重新赋值problem
    public void setAnswer(String path) {
        // Puts the view in its answered state, the same state recordButtonOnClicked shows after a
        // take. path must not be null; an empty path changes only the layout and keeps the current
        // localFilePath and player.
        testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.blue_shape));
        testRecordButton.setText("重新录制");
        videoPlayButtonView.setVisibility(View.INVISIBLE);
        recordPlayLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recordLayout.setLayoutParams(layoutParams1);

        if (!path.equalsIgnoreCase("")) {
            localFilePath = path;
            initPlayer(localFilePath,recordTimeTextView);
        }
    }

    /**
     * Acts as a three-way toggle: stop a running recording, stop a running replay, or start a new
     * recording.
     */
    public void recordButtonOnClicked(View view) {

        // Stopping: the layout switches to "re-record" with the replay button shown, the video is
        // rewound, and the file is uploaded before a replay player is built for it.
        if (isRecordMP3){
            testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.blue_shape));
            testRecordButton.setText("重新录制");
            videoPlayButtonView.setVisibility(View.INVISIBLE);
            recordPlayLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            recordLayout.setLayoutParams(layoutParams1);
            //停止播放
            if (videoPlayer != null){
                videoPlayer.setPlayWhenReady(false);
                videoPlayer.seekTo(0);
            }

            resolveStopRecord();
            System.out.println("停止");


            initPlayer(localFilePath,recordTimeTextView);
        }else {
            // While a replay is running, the tap only stops it and does not start recording.
            if (player != null && player.getState() == MP3RadioStreamPlayer.State.Playing) {
                player.stop();
            } else {


                System.out.println("nowPlayTime is "+nowPlayTime);
                // This check applies only when playTime is not -1; with playTime 2 it blocks once
                // nowPlayTime reaches 3, which playSountOnClicked's own check never allows.
                if (nowPlayTime > playTime && playTime != -1){
                    Tools.showToast(context,"已达到规定播放次数");
                    return;
                }
                // Starting: the replay button is hidden and the record button is centred and
                // turned red as a stop button, before the video and the recorder start.
                recordPlayLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
                layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                recordLayout.setLayoutParams(layoutParams1);
                testRecordButton.setBackground(context.getResources().getDrawable(R.drawable.red_lable_shape));
                testRecordButton.setText("停止录制");
                videoPlayButtonView.setVisibility(View.INVISIBLE);
                //播放
                videoPlayer.setPlayWhenReady(true);

                System.out.println("开始");
                resolveRecord();

            }
        }

    }

    public String getLocalFilePath() {
        return localFilePath;
    }


    /**
     * Shows the upload dialog and, when the login user id is not empty, picks a credential path.
     * Both paths start a new thread because uploadFile blocks until the upload ends.
     */
    public void checkOSS(final Context context,final String uri,final String name){
        mDialog = LoadDialogUtils.createLoadingDialog(context,"上传中...");
        // If the id is empty, no upload starts and the dialog shown above stays open.
        if (!Tools.getLoginUser(context).getId().isEmpty()) {
            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            final String accessKeyId = sp.getString("accessKeyId", "");
            final String accessKeySecret = sp.getString("accessKeySecret", "");
            String expiration = sp.getString("expiration", "");
            sp.getString("requestId", "");
            final String securityToken = sp.getString("securityToken", "");

            System.out.println("expiration is "+expiration);
            System.out.println("dateToString is "+DateTools.dateToString(expiration));



            // now equals System.currentTimeMillis(); it is compared with the long that
            // DateTools.dateToString returns for the stored expiration.
            long now = Long.parseLong(""+System.currentTimeMillis());
            // Expired credentials are fetched again through getOSS; otherwise the cached key id,
            // secret and security token are used at once.
            if (now > DateTools.dateToString(expiration)){//Token 过期
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOSS(context,uri,name);
                    }
                }).start();
            }else {//有效期内的 Token
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("checkOSS is "+uri);
                        uploadFile(context,accessKeyId,accessKeySecret,securityToken,uri,name);
                    }
                }).start();
            }
        }
    }
    /**
     * Requests fresh STS credentials from the server asynchronously, stores them, then uploads.
     * The same time value feeds both the AES key and the signature header.
     */
    public void getOSS(final Context context, final String uri, final String name){
        //生成时间戳
        System.out.println("usermodel is "+Tools.getLoginUser(context));
        // Runs Tools.checkTokenExpiry on the login token before that token is used in the key and
        // the header.
        Tools.checkTokenExpiry(context);
        String time = ""+System.currentTimeMillis();
        // The key is the first 16 characters of EncryptUtils.md5 applied to the login token
        // followed by the timestamp; it encrypts the request body and is also given to the
        // response converter.
        final String aesKey = EncryptUtils.md5(Tools.getLoginUser(context).getToken()+time).substring(0,16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();

        PostRequest_Interface request =retrofit.create(PostRequest_Interface.class);

        Map<String,Object> params = new HashMap<>();
        params.put("uid", Tools.getLoginUser(context).getId());


        String paramsJson = new Gson().toJson(params);
        // The body is the JSON {"uid": id}, encrypted with aesKey before being wrapped as a JSON
        // request body.
        String encryptInfo = Tools.JsonToAesParams(paramsJson,aesKey);



        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType,encryptInfo);
        System.out.println("getSignature(context,time) is "+Tools.getSignature(context,time));
        Call<StsInfoResult> call = request.stsInfo(
                Tools.getLoginUser(context).getToken(),
                Tools.getAppName(context),
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(context),
                time,
                Tools.getSignature(context,time),
                requestBody
        );
        call.enqueue(new Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, final Response<StsInfoResult> response) {

                if (response.body() == null){
                    return;
                }
                // Code 0 means success; codes 2 and 3 ask Tools.getToken for a new token, code 4
                // is only logged, and any other code does nothing. A non-numeric code makes
                // parseInt throw.
                if (Integer.parseInt(response.body().getCode()) == 0){
                    //子线程中处理数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("getOSS is "+response.body().getData());
                            // The endpoint, bucket and url are written here because uploadFile
                            // reads them from the same preferences.
                            SharedPreferences.Editor editor = context.getSharedPreferences("userData", Context.MODE_PRIVATE).edit();
                            editor.putString("accessKeyId", response.body().getData().getAccessKeyId());
                            editor.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                            editor.putString("expiration", response.body().getData().getExpiration());
                            editor.putString("requestId", response.body().getData().getRequestId());
                            editor.putString("securityToken", response.body().getData().getSecurityToken());
                            editor.putString("bucket", response.body().getData().getBucket());
                            editor.putString("endpoint", response.body().getData().getEndpoint());
                            editor.putString("url", response.body().getData().getUrl());
                            // commit writes synchronously on this worker thread, so uploadFile,
                            // called next on the same thread, reads the new values.
                            editor.commit();

                            // Uploads with the freshly returned credentials rather than the cached
                            // ones.
                            uploadFile(context,response.body().getData().getAccessKeyId(),response.body().getData().getAccessKeySecret(),response.body().getData().getSecurityToken(),uri,name);
                        }
                    }).start();

                }else if (Integer.parseInt(response.body().getCode()) == 4){
                    System.out.println("加密错误");
                }else if (Integer.parseInt(response.body().getCode()) == 2){
                    Tools.getToken(context);
                    System.out.println("token错误");
                }else if (Integer.parseInt(response.body().getCode()) == 3){
                    System.out.println("token过期");
                    Tools.getToken(context);
                }
            }
            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                // A network failure closes the dialog and shows the "upload failed" toast; no
                // retry happens here.
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(context, "上传失败");
            }
        });
    }

    /**
     * Runs a blocking multipart upload to OSS and, on success, saves the file URL as the answer.
     * It must run off the main thread, as both callers do.
     */
    public void uploadFile(final Context context, final String accessKeyId, final String accessKeySecret, final String securityToken, final String filepath, final String name){
        final SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Endpoint, bucket and base URL come from the last STS response and fall back to URLUtils
        // constants when none has been stored.
        final String endpoint = sp.getString("endpoint", URLUtils.ENDPOINT);
        final String bucket = sp.getString("bucket", URLUtils.BUCKET);
        final String ossUrl = sp.getString("url", URLUtils.OSSURL);

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // 60-second connect and socket timeouts, up to 5 concurrent requests and up to 10 retries
        // for each failed request.
        conf.setConnectionTimeout(60 * 1000);
        conf.setSocketTimeout(60 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(10);
        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);

        // 构造上传请求
        final ObjectMetadata metadata = new ObjectMetadata();
        // The object is uploaded as public-read so the saved URL can be fetched without signing.
        metadata.setHeader("x-oss-object-acl", "public-read");
        MultipartUploadRequest request;
        // The key is URLUtils.OSSNAME + examId + "/" + userSignId + "/" + name + ".mp3"; for
        // examId 42, userSignId "u7" and name "record123" it becomes OSSNAME +
        // "42/u7/record123.mp3".
        request = new MultipartUploadRequest(bucket,  URLUtils.OSSNAME +examId+"/"+userSignId+"/"+ name + ".mp3", filepath, metadata);
        // 1 MiB parts, so a 2.5 MiB recording is sent as three parts.
        request.setPartSize(1 * 1024 * 1024);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                System.out.println("[testMultipartUpload] - " + currentSize + " " + totalSize);
            }
        });
        try {
            CompleteMultipartUploadResult multipartUploadResult = oss.multipartUpload(request);
            System.out.println("result is "+multipartUploadResult);
            // The answer is saved only after multipartUpload returns, once the upload is complete.
            // The URL is built the same way as the object key.
            final String fileUrl = ossUrl+"/"+URLUtils.OSSNAME +examId+"/"+userSignId+"/"+ name + ".mp3";
            System.out.println("上传完成-------------------finished®"+fileUrl);
            LoadDialogUtils.closeDialog(mDialog);
            saveAnswers(context,examId,exam,fileUrl);
        } catch (ClientException e) {
            // On a client or service error only the dialog is closed; no answer is saved and no
            // retry happens here.
            e.printStackTrace();
            LoadDialogUtils.closeDialog(mDialog);
        } catch (ServiceException e) {
            e.printStackTrace();
            LoadDialogUtils.closeDialog(mDialog);
        }

    }


    /**
     * Writes url as the answer for this exam, group, bId, question and user, updating an existing
     * row or inserting a new one.
     */
    public void saveAnswers(final Context context, final long testId, final Exam current, final String url) {
        ArrayList answers = Tools.selectWithExamIdAndTestId(context,""+testId,current.getGroupId(),current.getbId(),current.getQuestionId(),userSignId);
        System.out.println("answers size is "+answers.size());
        // A non-empty result means an answer already exists, so it is updated rather than
        // duplicated.
        if (answers.size() > 0){
            System.out.println("更新了");
            //改变答案
            Tools.updateAnswerWithExamIdAndTestId(context,""+testId,current.getGroupId(),current.getbId(),current.getQuestionId(),userSignId,url);
        }else {
            System.out.println("新增了");
            // insertAnswer takes userSignId before questionId, unlike the select and update calls,
            // and stores "-1" in the slot before the url.
            Tools.insertAnswer(context, ""+testId, current.getGroupId(),current.getbId(),userSignId,current.getQuestionId(),current.getQuestionListModel().getQuestionVer(),current.getQuestionListModel().getQuestionDto().getTypeCode(),"-1",url);
        }
    }
}
