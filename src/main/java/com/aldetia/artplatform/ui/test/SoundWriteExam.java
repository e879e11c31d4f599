/*
 * Builds one exam question in which the candidate plays an audio clip a limited or unlimited
 * number of times and answers with a picture uploaded to OSS object storage. createSoundWriteExam
 * must run first: it stores the exam context, inflates the prompt, audio and navigation views, and
 * prepares the MP3 player, whose delegate callbacks report back to this object. Clicks on the
 * audio area start or stop playback, and each counted play is written to the local answer store
 * through saveAnswerCount. checkOSS starts an upload of a local image file, reusing cached STS
 * credentials or fetching new ones through getOSS; uploadFile then sends the file, and saveAnswers
 * records its public URL. Worker threads and player callbacks reach the views only through the
 * handler's numbered messages, and setAnswer restores a saved play count and picture the same way.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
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
 * Acts as its own player delegate, so the start, stop and error callbacks below drive the
 * isCanPlay flag and the speaker animation.
 */
public class SoundWriteExam implements MP3RadioStreamDelegate {

    private Exam exam;
    private ExamModel examModel;

    private TextView soundPlayTimeTextView;
    private TextView answerInfomationText;
    private ImageView answerImageView;
    private Context context;

    /**
     * examId and userSignId key both the local answer rows and the remote object path built in
     * uploadFile.
     */
    private long examId;
    private String userSignId;
    /**
     * Local path of the image being uploaded. checkOSS sets it, and handler case 3 decodes it once
     * the upload finishes.
     */
    private String url;
    private Dialog mDialog;
    private AnimationDrawable animationDrawable;

    private ImageView examPicImage;
    private ImageView selectPicImage;

    /**
     * Written by the download thread in setAnswer and read by handler case 4, which that thread
     * triggers only after the assignment.
     */
    private Bitmap answerBitmap;

    private View nowSelected = null;

    /**
     * Must be called before any other method, because it sets context, exam, examId, examModel,
     * userSignId, playTime and the view fields that the other methods use.
     */
    public void createSoundWriteExam(final Context context, int pos, Exam exam, RelativeLayout title, String filePath, LinearLayout picLayout, String isStart, RelativeLayout nextLayout, int totalCount, long examId, ExamModel examModel, String userSignId) {

        this.context = context;
        this.exam = exam;
        this.examId = examId;
        this.examModel = examModel;
        this.userSignId = userSignId;

        View selectSoundView = LayoutInflater.from(context).inflate(R.layout.view_test_sound_select_title, null);
        title.addView(selectSoundView);

        TextView selectSoundTitle = (TextView) selectSoundView.findViewById(R.id.select_sound_title);
        selectSoundTitle.setText(exam.getQuestionListModel().getQuestionDto().getTypeName());

        TextView contentText = (TextView) selectSoundView.findViewById(R.id.select_sound_content);
        // The text view's width is still 0 until layout has run. Waiting for the first pre-draw
        // gives Tools a real width to fit text and images into, and removing the listener first
        // keeps this from running on every later frame.
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Tools.textViewStrAndImageAdapter(exam, contentText, contentText.getWidth(), context);
                return true;
            }
        });


        Map<String, Object> dataDto = exam.getQuestionListModel().getQuestionDto().getDetailInfo();

        // The detail map must hold playTime as a Double, because the cast and the unboxing both
        // require it. The fraction is dropped, so 2.0 becomes 2. Zero or a negative value means
        // unlimited plays.
        double dPlayTime = (Double) dataDto.get("playTime");
        playTime = (int) dPlayTime;
        // Starts each question with no plays used and playback allowed. setAnswer may later
        // overwrite the count from a saved answer.
        nowPlayTime = 0;
        isCanPlay = true;

        // Resolves the clip's URL against filePath to a local path, which the player is then built
        // from.
        audioUrl = Tools.getLocalFilepath(context, (String) dataDto.get("audioUrl"), filePath);

        TextView timeText = (TextView) selectSoundView.findViewById(R.id.select_sound_time_text);
        initPlayer(audioUrl, timeText);

        RelativeLayout soundLayout = (RelativeLayout) selectSoundView.findViewById(R.id.select_sound_layout);
        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSountOnClicked(v);
            }
        });

        ImageView speakerImage = (ImageView) selectSoundView.findViewById(R.id.select_sound_speaker_image);
        animationDrawable = (AnimationDrawable) speakerImage.getBackground();

        soundPlayTimeTextView = (TextView) selectSoundView.findViewById(R.id.select_sound_play_time_text);
        // The label shows the remaining plays as "X n". The same two texts are reused by handler
        // cases 1 and 2 after each stop.
        if (playTime <= 0) {
            soundPlayTimeTextView.setText("不限播放次数");
        } else {
            soundPlayTimeTextView.setText("X " + playTime);
        }

        TextView infomationText = (TextView) selectSoundView.findViewById(R.id.select_sound_infomation_text);
        infomationText.setText("点击音频部分播放");

        View pic_answer = LayoutInflater.from(context).inflate(R.layout.view_test_pic_answer, null);
        picLayout.addView(pic_answer);

        AppCompatTextView exam_pic_button = (AppCompatTextView) pic_answer.findViewById(R.id.exam_pic_button);
        exam_pic_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picAnswerClicked(v);
            }
        });

        examPicImage = (ImageView) pic_answer.findViewById(R.id.exam_pic_image);
        selectPicImage = (ImageView) pic_answer.findViewById(R.id.select_pic_image);
        // The select image is shown until a picture is set; handler cases 3 and 4 hide it.
        selectPicImage.setVisibility(View.VISIBLE);

        View next_view;
        // An isStart of "1", compared without case, chooses the two-button layout; any other value
        // gets the single-button one. Both layouts must contain a view with id test_button.
        if (isStart.equalsIgnoreCase("1")) {
            next_view = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
            nextLayout.addView(next_view);

        } else {
            next_view = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
            nextLayout.addView(next_view);
        }

        AppCompatTextView nextBtn = (AppCompatTextView) next_view.findViewById(R.id.test_button);
        // Only the exam is stored as the button's tag and its text is set. No click listener is
        // attached in this method.
        nextBtn.setTag(exam);
        nextBtn.setText("下一题");
    }

    public void picAnswerClicked(View view) {

    }

    private MP3RadioStreamPlayer player;
    private String audioUrl;
    private int playTime;

    private int nowPlayTime;
    private boolean isCanPlay;

    /**
     * Stops and releases any earlier player first, so calling this again never leaves two players
     * alive. The new player reports to this object through setDelegate.
     */
    private void initPlayer(String url, TextView timeText) {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new MP3RadioStreamPlayer();
        player.setUrlString(url);
        player.setDelegate(this);
        // Integer division by 1,000,000 truncates, so 2,500,000 gives 2, shown as "2's".
        long seconds = player.getDuration() / 1000000;

        if (timeText != null) {
            timeText.setText(seconds + "'s");
        }

    }

    /**
     * Releases the player and clears the field. After this, the click handler has no player to use
     * until initPlayer runs again.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

    }

    /**
     * The first click while idle starts playback. A click during playback stops it, and
     * onRadioPlayerStopped then sets isCanPlay back to true.
     */
    public void playSountOnClicked(View view) {

        if (playTime <= 0) {

            if (isCanPlay) {
                isCanPlay = false;
                play();

            } else {
                player.stop();

            }
        } else {

            if (isCanPlay) {
                // With playTime 3, the first three idle clicks each add one to the count and play.
                // The fourth click only shows a toast. The count is raised and saved when the
                // click happens, before the player reports that playback started.
                if (nowPlayTime < playTime) {
                    nowPlayTime++;
                    isCanPlay = false;
                    play();
                    // Keeps the stored play count in step with nowPlayTime so that setAnswer can
                    // restore it later.
                    saveAnswerCount(context, examId, exam);
                } else {
                    Tools.showToast(context, "已达到规定播放次数");
                }
            } else {
                player.stop();

            }
        }
    }

    /**
     * If play() throws IOException, the animation is not started, because start() comes after it.
     */
    private void play() {
        try {

            player.play();
            animationDrawable.start();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        isCanPlay = false;
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        isCanPlay = true;
        animationDrawable.selectDrawable(0);
        animationDrawable.stop();

        if (soundPlayTimeTextView != null) {

            if (playTime <= 0) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        }
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        isCanPlay = true;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that built this object. Case 1
     * shows the plays left, for example playTime 3 and nowPlayTime 1 gives "X 2". Case 2 shows the
     * unlimited label. Case 3 shows the uploaded local file, and case 4 shows the downloaded
     * answer bitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    soundPlayTimeTextView.setText("X " + (playTime - nowPlayTime));
                    break;
                case 2:
                    soundPlayTimeTextView.setText("不限播放次数");
                    break;
                case 3:

                    // Uses the url field that checkOSS set. If the file cannot be opened, the
                    // select image stays visible.
                    Uri uri = Uri.fromFile(new File(url));
                    Bitmap bm = null;

                    try {
                        bm = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
                        examPicImage.setImageBitmap(bm);
                        selectPicImage.setVisibility(View.INVISIBLE);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }


                    break;
                case 4:
                    examPicImage.setImageBitmap(answerBitmap);
                    selectPicImage.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * The path is stored in url so that handler case 3 can show the same file after the upload.
     * The loading dialog is created here and closed by uploadFile's completion callback or by
     * uploadFailed.
     */
    public void checkOSS(final Context context, final String str, final String fileName) {

        url = str;

        mDialog = LoadDialogUtils.createLoadingDialog(context, "上传中...");
        // The cached credentials are read only when a login user id is present.
        if (!Tools.getLoginUser(context).getId().isEmpty()) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            final String AccessKeyId = sharedPreferences.getString("accessKeyId", "");
            final String AccessKeySecret = sharedPreferences.getString("accessKeySecret", "");
            final String expiination = sharedPreferences.getString("expiration", "");
            sharedPreferences.getString("requestId", "");
            final String SecurityToken = sharedPreferences.getString("securityToken", "");
            System.out.println("expiration is " + expiination);
            System.out.println("dateToString is " + DateTools.dateToString(expiination));

            // The string round trip leaves the value unchanged, so this is simply the current time
            // in milliseconds.
            long timeLong = Long.parseLong(System.currentTimeMillis() + "");

            // Fetches new credentials only when now is past the cached expiration; otherwise the
            // cached key, secret and token are used. Both paths run on a new thread because
            // uploadFile blocks until the upload ends.
            if (timeLong > DateTools.dateToString(expiination)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getOSS(context, str, fileName);
                    }
                }).start();
            } else {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("checkOSS is " + str);
                        uploadFile(context, AccessKeyId, AccessKeySecret, SecurityToken, str, fileName);

                    }
                }).start();
            }


        }

    }

    /**
     * Requests fresh STS credentials for the logged-in user, caches them, and then uploads with
     * them on a worker thread.
     */
    public void getOSS(final Context context, final String str, final String fileName) {

        System.out.println("usermodel is " + Tools.getLoginUser(context));


        Tools.checkTokenExpiry(context);
        final String timestamp = System.currentTimeMillis() + "";
        // request key: first 16 characters of md5(token + timestamp)
        final String key = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + timestamp).substring(0, 16);

        // The converter gets the same key as the request body, which ties response decoding to
        // this call's timestamp.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);


        Map<String, String> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(context).getId());

        // The body is the JSON object {"uid": id}, passed through Tools.JsonToAesParams with the
        // key before it is sent.
        String aesJson = new Gson().toJson(map);

        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(aesJson, key));

        System.out.println("getSignature(context,time) is " + Tools.getSignature(context, timestamp));

        // The signature is computed from the same timestamp that was used for the key, so both
        // values match the timestamp sent with the request.
        Call<StsInfoResult> call = request.stsInfo(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context),
                timestamp, Tools.getSignature(context, timestamp), jsonBody);

        call.enqueue(new Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, final Response<StsInfoResult> response) {

                // An empty body ends the flow without uploading, and the loading dialog is
                // closed here.
                if (response.body() == null) {
                    uploadFailed(context);
                    return;
                }

                // Code 0 means the credentials arrived. Codes 2 and 3 trigger a token refresh, and
                // code 4 is logged. None of the codes other than 0 retries the upload.
                if (Integer.parseInt(response.body().getCode()) != 0) {
                    uploadFailed(context);
                }
                if (Integer.parseInt(response.body().getCode()) == 0) {

                    // Moves the work off the callback thread, because uploadFile calls the
                    // blocking multipartUpload.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            System.out.println("getOSS is " + response.body().getData());
                            // All eight fields are saved so that a later checkOSS can reuse the
                            // credentials before they expire. commit() writes them synchronously,
                            // so the endpoint, bucket and url that uploadFile reads next are
                            // already the new ones.
                            SharedPreferences sharedpreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("accessKeyId", response.body().getData().getAccessKeyId());
                            editor.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                            editor.putString("expiration", response.body().getData().getExpiration());
                            editor.putString("requestId", response.body().getData().getRequestId());
                            editor.putString("securityToken", response.body().getData().getSecurityToken());
                            editor.putString("bucket", response.body().getData().getBucket());
                            editor.putString("endpoint", response.body().getData().getEndpoint());
                            editor.putString("url", response.body().getData().getUrl());
                            editor.commit();

                            uploadFile(context,
                                    response.body().getData().getAccessKeyId(),
                                    response.body().getData().getAccessKeySecret(),
                                    response.body().getData().getSecurityToken(),
                                    str,
                                    fileName);
                        }
                    }).start();


                } else if (Integer.parseInt(response.body().getCode()) == 4) {
                    System.out.println("加密错误");
                } else if (Integer.parseInt(response.body().getCode()) == 2) {
                    Tools.getToken(context);
                    System.out.println("token错误");
                } else if (Integer.parseInt(response.body().getCode()) == 3) {
                    System.out.println("token过期");
                    Tools.getToken(context);
                }
            }

            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                uploadFailed(context);
            }
        });
    }


    /**
     * Blocks the calling thread until the multipart upload ends, so callers run it on a worker
     * thread. Endpoint, bucket and base URL fall back to URLUtils values when nothing is cached.
     */
    public void uploadFile(final Context context, String accessKeyId, String accessKeySecret, String token, final String str, final String name) {


        SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        final String endPoint = sharedPreferences.getString("endpoint", URLUtils.ENDPOINT);
        final String bucketName = sharedPreferences.getString("bucket", URLUtils.BUCKET);
        final String ossurl = sharedPreferences.getString("url", URLUtils.OSSURL);


        // The object key is OSSNAME + examId/userSignId/name.jpg. With examId 12, userSignId "u7"
        // and name "q3", it becomes OSSNAME + "12/u7/q3.jpg".
        final String uploadObject = name + ".jpg";
        final String uploadFilePath = str;

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId,
                accessKeySecret, token);
        ClientConfiguration configuration = new ClientConfiguration();
        // Uses a 60-second connect timeout and a 60-second socket timeout, at most 5 parallel
        // requests, and up to 10 retries per failed request.
        configuration.setConnectionTimeout(60 * 1000);
        configuration.setSocketTimeout(60 * 1000);
        configuration.setMaxConcurrentRequest(5);
        configuration.setMaxErrorRetry(10);

        final OSS oss = new OSSClient(context, endPoint, credentialProvider, configuration);

        ObjectMetadata metadata = new ObjectMetadata();
        // Requests a public-read ACL, so the URL built in the progress callback can be opened
        // without signing.
        metadata.setHeader("x-oss-object-acl", "public-read");

        MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(bucketName, URLUtils.OSSNAME + examId + "/" + userSignId + "/" + uploadObject, uploadFilePath, metadata);

        // Uses 1 MiB parts, so a 2.5 MiB file is sent in three parts.
        multipartUploadRequest.setPartSize(1 * 1024 * 1024);

        multipartUploadRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                System.out.println("[testMultipartUpload] - " + currentSize + " " + totalSize);
                // The answer is treated as done when the reported progress reaches the total. The
                // public URL is built from the same path as the object key, the dialog is closed,
                // the URL is saved as the answer, and message 3 shows the local file.
                if (currentSize >= totalSize) {

                    final String str = ossurl + "/" + URLUtils.OSSNAME + examId + "/" + userSignId + "/" + name + ".jpg";

                    System.out.println("str is " + str);

                    System.out.println("上传完成-------------------finished®");
                    LoadDialogUtils.closeDialog(mDialog);

                    saveAnswers(context, examId, exam, str);

                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });

        try {
            // A client or service exception goes to uploadFailed, which closes the dialog and
            // shows a toast.
            CompleteMultipartUploadResult multipartUploadResult = oss.multipartUpload(multipartUploadRequest);
            System.out.println("result is " + multipartUploadResult);
        } catch (ClientException e) {
            e.printStackTrace();
            uploadFailed(context);
        } catch (ServiceException e) {
            e.printStackTrace();
            uploadFailed(context);
        }


    }

    /**
     * Posted to the handler because it is called from worker threads and network callbacks, while
     * the dialog and toast need the handler's looper thread.
     */
    private void uploadFailed(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(context, "上传失败");
            }
        });
    }

    /**
     * Looks for an existing row for this exam, group, b id, question and user. If one exists, only
     * its answer is updated. Otherwise a new row is inserted with the question version, type code,
     * the current play count and the answer.
     */
    public void saveAnswers(Context context, long examId, Exam exam, String answer) {

        ArrayList answerListModels = Tools.selectWithExamIdAndTestId(context, examId + "",
                exam.getGroupId(),
                exam.getbId(), exam.getQuestionId(), userSignId);

        System.out.println("answers size is " + answerListModels.size());

        if (answerListModels.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, examId + "",
                    exam.getGroupId(), exam.getbId(),
                    exam.getQuestionId(),
                    userSignId, answer);

        } else {
            System.out.println("新增了");
            Tools.insertAnswer(context, examId + "", exam.getGroupId(),
                    exam.getbId(), userSignId,
                    exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), nowPlayTime + "", answer);
        }
    }

    /**
     * Mirrors saveAnswers for the play count. Whichever of the two runs first inserts the row, and
     * the other then updates it.
     */
    public void saveAnswerCount(Context context, long examId, Exam exam) {

        ArrayList answerListModels = Tools.selectWithExamIdAndTestId(context, examId + "",
                exam.getGroupId(),
                exam.getbId(), exam.getQuestionId(), userSignId);

        System.out.println("answers size is " + answerListModels.size());

        if (answerListModels.size() > 0) {
            System.out.println("更新了");
            Tools.updateSoundPlayCountWithExamIdAndTestId(context, examId + "",
                    exam.getGroupId(), exam.getbId(),
                    exam.getQuestionId(),
                    userSignId, nowPlayTime + "");

        } else {
            System.out.println("新增了");
            Tools.insertSoundPlayCount(context, examId + "", exam.getGroupId(),
                    exam.getbId(), userSignId,
                    exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),
                    exam.getQuestionListModel().getQuestionDto().getTypeCode(), nowPlayTime + "");
        }
    }

    /**
     * Restores a saved answer. playCount must parse as an int, or Integer.parseInt throws
     * NumberFormatException. The label refresh is queued before the bitmap download starts.
     */
    public void setAnswer(final String url, String playCount) {
        nowPlayTime = Integer.parseInt(playCount);
        if (playTime <= 0) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }

        // The download runs on a new thread, and message 4 displays the result once answerBitmap
        // has been assigned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                answerBitmap = Tools.getBitmapFromURL(url);
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }).start();

    }

}
