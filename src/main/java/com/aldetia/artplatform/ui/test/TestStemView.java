/*
 * Builds the on-screen stem of one exam question from its Exam model and runs the media attached
 * to it. initView inflates the layout and fills up to five parts in turn: rich text that can
 * collapse and expand, an image that opens in a zoom dialog, an audio clip with an optional play
 * limit, a video with its own limit, and an auto-read panel. Play counts are looked up through
 * Tools, keyed by paper, group, b id, question and exam id, so a limit still holds when the view
 * is rebuilt. Label and height changes go to the shared handler as message codes 1 to 7. initView
 * must run before the play methods, and stopPlayer releases the players.
 */
package com.aldetia.artplatform.ui.test;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.wuzy.photoviewex.PhotoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as a controller, not as a drawn widget: callers show the tree returned by initView. It gets
 * audio events from MP3RadioStreamPlayer and auto-read events from the AutoReadText it creates.
 */
public class TestStemView extends View implements MP3RadioStreamDelegate, AutoReadCallback {

    private Exam exam;
    private Context context;
    /**
     * Created by initPlayer, released and set to null by stopPlayer; play() builds a new one when
     * it finds null.
     */
    private MP3RadioStreamPlayer player;
    private AnimationDrawable animationDrawable;
    private TextView soundTimeTextView;
    private String audioUrl;
    private TextView soundPlayTimeTextView;
    private TextView select_sound_content_open_text;
    private TextView content;
    /**
     * Play limit read from the question model; a null limit becomes -1, and any value of zero or
     * below is treated as unlimited.
     */
    public int soundPlayTime;
    /**
     * Audio plays already used. It is restored from the stored record, raised before each limited
     * play, and lowered again if play() throws an IOException.
     */
    public int nowSoundPlayTime = 0;
    private PlayerView videoView;
    /**
     * Video play limit with the same rule: a null limit becomes -1, and zero or below means
     * unlimited.
     */
    public int videoPlayTime;
    public int nowVideoPlayTime = 0;
    private TextView select_video_play_time_text;
    private AutoReadText autoReadText;
    /**
     * Stays null when the two-argument constructor is used, so the forwarding methods below check
     * it first.
     */
    private SoundPlayCallback callBack;
    private SimpleExoPlayer videoPlayer;
    private boolean isNeedAutoRead = false;//题干文字是否默认自动朗读
    private boolean isAutoReadPlayed = false;//自动朗读是否播放中
    /**
     * Gate against overlapping taps. It closes when playback is asked for or starts, and reopens
     * on stop, on error, or when play() fails.
     */
    private boolean isAudioCanPlay;//音频是否可以播放
    private boolean isVideoCanPlay;//视频是否可以播放
    /**
     * Full text height taken by the layout listener once the content grows. Message 5 compares it
     * with 300, and message 7 uses it to size the expanded text.
     */
    private int textContentHeight;
    private boolean isTextViewOpen;//题干内容是否被展开

    /**
     * Each forwarder passes the event on only when a callback was given.
     */
    public void onSoundPlay() {
        if (callBack != null) {
            callBack.onSoundPlayCallback();
        }
    }

    public void onSoundStop() {
        if (callBack != null) {
            callBack.onSoundStopCallback();
        }
    }

    public void onPlaySoundOnClicked(View view) {
        if (callBack != null) {
            callBack.onPlaySoundOnClickedCallback(view);
        }
    }

    public TestStemView(Context context, Exam exam, SoundPlayCallback callBack) {
        super(context);
        this.context = context;
        this.exam = exam;
        this.callBack = callBack;
    }

    /**
     * Without a callback, sound start, stop and click events are not passed on to anyone.
     */
    public TestStemView(Context context, Exam exam) {
        super(context);
        this.context = context;
        this.exam = exam;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        System.out.println("--------onWindowVisibilityChanged");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.out.println("--------onDetachedFromWindow");
    }

    /**
     * Fills the sections in a fixed order: text, image, audio, video, then auto-read. Each section
     * is hidden when its data is absent. The returned view is the inflated layout, not this
     * object.
     */
    public View initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_test_sound_select_title, null);

        System.out.println("----exam.getQuestionListModel().getQuestionDto().getQuestion() is " + exam.getQuestionListModel().getQuestionDto().getQuestion());
        content = view.findViewById(R.id.select_sound_content);
        select_sound_content_open_text = view.findViewById(R.id.select_sound_content_open_text);
        isTextViewOpen = false;//默认题干内容未被展开

        Gson gson = new Gson();
        // The question field is JSON parsed into StringQuestionModel; a null or blank msg hides
        // both the text and its toggle.
        StringQuestionModel stringQuestionModel = gson.fromJson(exam.getQuestionListModel().getQuestionDto().getQuestion(), StringQuestionModel.class);
        if (stringQuestionModel.getMsg() != null && !stringQuestionModel.getMsg().trim().equalsIgnoreCase("") && !stringQuestionModel.getMsg().trim().isEmpty()) {
            content.setVisibility(View.VISIBLE);
            select_sound_content_open_text.setVisibility(View.GONE);
            // The listener removes itself first, so the image and text adaptation runs once, on
            // the first draw after layout, when getWidth returns the laid-out width.
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    Tools.textViewStrAndImageAdapter(exam, content, content.getWidth(), context);
                    return true;
                }
            });//TextView 内容适配图文混排

            // One-element arrays hold state the anonymous listener can change, because captured
            // locals must be effectively final.
            int first[] = {0};
            int second[] = {0};
            int count[] = {0};

            // The first layout pass stores the height in first, and later passes store it in
            // second. Once both are nonzero the listener removes itself. Only growth posts message
            // 5. Example: first 120, then 450 gives textContentHeight 450 and message 5. Equal
            // heights post nothing, so the toggle stays hidden.
            content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if (count[0] == 0) {
                        first[0] = content.getHeight();
                        count[0]++;
                    } else {
                        second[0] = content.getHeight();
                    }

                    if (second[0] != 0 && first[0] != 0) {
                        if (second[0] > first[0]) {
                            textContentHeight = content.getHeight();
                            Message message = new Message();
                            message.what = 5;
                            handler.sendMessage(message);
                        }

                        content.removeOnLayoutChangeListener(this);
                    }
                }
            });

            // Flips the expanded state. When open, message 6 collapses the text to 300. When
            // closed, message 7 expands it.
            select_sound_content_open_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isTextViewOpen) {
                        isTextViewOpen = false;

                        Message message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 7;
                        handler.sendMessage(message);

                        isTextViewOpen = true;

                    }
                }
            });
        } else {
            content.setVisibility(View.GONE);
            select_sound_content_open_text.setVisibility(View.GONE);
        }

        // Image URLs are read only when the detail map exists and the type code is not "170"; for
        // that type all three stay null and the image is hidden.
        String questionImgUrl = null, imgUrl = null, answerImgUrl = null;
        Map detailMap = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
        if (detailMap != null && !exam.getQuestionListModel().getQuestionDto().getTypeCode().equalsIgnoreCase("170")) {
            questionImgUrl = (String) detailMap.get("questionImgUrl");
            imgUrl = (String) detailMap.get("imgUrl");
            answerImgUrl = (String) detailMap.get("answerImgUrl");

        }
        System.out.println("----------detailMap------- is " + detailMap);
        // Any of the three URLs being non-empty is enough to show the image.
        if ((questionImgUrl != null && !questionImgUrl.isEmpty() && !questionImgUrl.equalsIgnoreCase(""))
                || (imgUrl != null && !imgUrl.isEmpty() && !imgUrl.equalsIgnoreCase(""))
                || (answerImgUrl != null && !answerImgUrl.isEmpty() && !answerImgUrl.equalsIgnoreCase(""))
        ) {
            ImageView imageView = view.findViewById(R.id.select_sound_image);

            final String finalImgUrl;

            // The URL is picked by the first non-null value, in this order: questionImgUrl,
            // imgUrl, answerImgUrl. It is resolved against the current exam's directory.
            if (questionImgUrl != null) {
                finalImgUrl = Tools.getLocalFilepath(context, questionImgUrl, MyApplication.getInstance().getMyExam().getDir());
            } else {
                if (imgUrl != null) {
                    finalImgUrl = Tools.getLocalFilepath(context, imgUrl, MyApplication.getInstance().getMyExam().getDir());
                } else {
                    finalImgUrl = Tools.getLocalFilepath(context, answerImgUrl, MyApplication.getInstance().getMyExam().getDir());
                }
            }

            Glide.with(context).load(finalImgUrl).into(imageView);

            // A tap opens a full-screen dialog with a zoomable copy of the same image.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
                    View view1 = LayoutInflater.from(context).inflate(R.layout.image_zoom_dialog, null, false);
                    TextView cancelButton = view1.findViewById(R.id.zoom_dialog_cancel);
                    RelativeLayout layout = view1.findViewById(R.id.zoom_dialog_layout);
                    PhotoView photoView = view1.findViewById(R.id.zoom_dialog_image);
                    photoView.setMaximumScale(100);
                    // Each handler returns false, which reports the tap or double-tap gesture as
                    // not handled here.
                    photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent event) {
                            return false;
                        }
                    });

                    System.out.println("---------finalImgUrl is " + finalImgUrl);

                    // Loads at the image's original size so zooming keeps its detail. RGB_565 uses
                    // 2 bytes per pixel instead of 4, which limits memory for large images.
                    Glide.with(context)
                            .load(finalImgUrl)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(photoView);

                    builder.setView(view1);
                    final AlertDialog dialog = builder.create();

                    // Both the cancel text and the background layout close the dialog.
                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Sizes the dialog window to the full display after show(). The cast means
                    // this view needs a TestBGActivity as its context when the image is tapped.
                    dialog.getWindow().setLayout(((TestBGActivity) context).getWindowManager().getDefaultDisplay().getWidth(), ((TestBGActivity) context).getWindowManager().getDefaultDisplay().getHeight());
                }
            });
        } else {
            ImageView imageView = view.findViewById(R.id.select_sound_image);
            imageView.setVisibility(View.GONE);
        }

        // The audio section is built only when the detail map has a non-empty audioUrl; otherwise
        // sound_layout is hidden.
        if (detailMap != null && exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).equalsIgnoreCase("")) {
            audioUrl = Tools.getLocalFilepath(context, (String) detailMap.get("audioUrl"), MyApplication.getInstance().getMyExam().getDir());

            soundPlayTime = exam.getQuestionListModel().getAudioPlayTime() == null ? -1 : exam.getQuestionListModel().getAudioPlayTime();

            // The used count starts at zero and the stored record below may replace it.
            nowSoundPlayTime = 0;

            isAudioCanPlay = true;//初始化音频可播放

            RelativeLayout layout = view.findViewById(R.id.select_sound_layout);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSoundOnClicked(view);
                }
            });

            ImageView speakerImage = view.findViewById(R.id.select_sound_speaker_image);
            // The speaker image's background must be an AnimationDrawable; play() starts it and
            // the stop callback rewinds it.
            animationDrawable = (AnimationDrawable) speakerImage.getBackground();

            soundTimeTextView = view.findViewById(R.id.select_sound_time_text);
            // Creates the player at once so its duration can fill the time label before any tap.
            initPlayer(audioUrl, soundTimeTextView);

            soundPlayTimeTextView = view.findViewById(R.id.select_sound_play_time_text);
            if (soundPlayTime <= 0) {
                soundPlayTimeTextView.setText("不限播放次数");
            } else {
                soundPlayTimeTextView.setText("剩余次数：" + soundPlayTime);
            }

            // Restores the used count from the first stored record; a blank stored count counts as
            // "0". With no record the count stays 0. Example: limit 3 and stored "2" posts message
            // 1, so the label shows 1 remaining.
            ArrayList answerModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + MyApplication.getInstance().getMyExam().getPaperId(), exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());
            if (answerModelArrayList.size() > 0) {
                if (((StatusModel) answerModelArrayList.get(0)).getSoundPlayCount() != null && !((StatusModel) answerModelArrayList.get(0)).getSoundPlayCount().trim().equalsIgnoreCase("") && !((StatusModel) answerModelArrayList.get(0)).getSoundPlayCount().trim().isEmpty()) {
                    setSoundPlayCount(((StatusModel) answerModelArrayList.get(0)).getSoundPlayCount());
                } else {
                    setSoundPlayCount("0");
                }
            }
        } else {
            LinearLayout layout = view.findViewById(R.id.sound_layout);
            layout.setVisibility(View.GONE);
        }

        // The video section is built only when the detail map has a non-empty videoUrl; otherwise
        // record_video_layout is hidden.
        if (detailMap != null && exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).equalsIgnoreCase("")) {
            String videoUrl = Tools.getLocalFilepath(context, (String) detailMap.get("videoUrl"), MyApplication.getInstance().getMyExam().getDir());

            isVideoCanPlay = true;//初始化视频可播放

            nowVideoPlayTime = 0;

            videoPlayTime = exam.getQuestionListModel().getVideoPlayTime() == null ? -1 : exam.getQuestionListModel().getVideoPlayTime();

            select_video_play_time_text = view.findViewById(R.id.select_video_play_time_text);
            if (videoPlayTime <= 0) {
                select_video_play_time_text.setText("不限播放次数");
            } else {
                select_video_play_time_text.setText("剩余次数：" + videoPlayTime);
            }

            System.out.println("-----videoPlayTime is " + videoPlayTime);

            videoView = view.findViewById(R.id.videoView);
            // The ExoPlayer is prepared with a progressive source but setPlayWhenReady(false)
            // keeps it paused. With the controller hidden, playback starts only through
            // playVideoOnClick.
            videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
            videoView.setPlayer(videoPlayer);
            videoView.setUseController(false);

            DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, Tools.getAppName(context)));

            MediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(videoUrl));
            videoPlayer.prepare(mediaSource);
            videoPlayer.setPlayWhenReady(false);

            // Restores the video count; unlike audio, a blank stored count leaves nowVideoPlayTime
            // at 0 and the label unchanged.
            ArrayList answerModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + MyApplication.getInstance().getMyExam().getPaperId(), exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());
            if (answerModelArrayList.size() > 0) {
                if (((StatusModel) answerModelArrayList.get(0)).getVideoPlayCount() != null && !((StatusModel) answerModelArrayList.get(0)).getVideoPlayCount().trim().equalsIgnoreCase("") && !((StatusModel) answerModelArrayList.get(0)).getVideoPlayCount().trim().isEmpty()) {
                    setVideoPlayCount(((StatusModel) answerModelArrayList.get(0)).getVideoPlayCount());
                }
            }
        } else {
            RelativeLayout layout = view.findViewById(R.id.record_video_layout);
            layout.setVisibility(View.GONE);
        }

        final RelativeLayout layout = view.findViewById(R.id.read_text_layout);
        // Any readQuestion value other than "0" shows the auto-read panel, and "1" also starts
        // reading at once.
        if (!exam.getQuestionListModel().getReadQuestion().equalsIgnoreCase("0")) {
            layout.setVisibility(View.VISIBLE);

            String tempUrl = Tools.getLocalFilepath(context, exam.getQuestionListModel().getQuestionDto().getReadAudioUrl(), MyApplication.getInstance().getMyExam().getDir());
            autoReadText = new AutoReadText(context, this, tempUrl);
            View autoReadView = autoReadText.initView();
            layout.addView(autoReadView);

            if (exam.getQuestionListModel().getReadQuestion().equalsIgnoreCase("1")) {
                autoReadText.autoRead();
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Built during construction, so it is bound to the thread that creates this object. Callbacks
     * from other code can update views by posting to it. Codes 1 to 4 set the audio or video count
     * labels, and codes 5 to 7 set the text height and toggle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Remaining plays equal the limit minus the used count; for example, 3 minus 1
                    // shows 2.
                    soundPlayTimeTextView.setText("剩余次数：" + (soundPlayTime - nowSoundPlayTime));
                    break;
                case 2:
                    soundPlayTimeTextView.setText("不限播放次数");
                    break;
                case 3:
                    select_video_play_time_text.setText("剩余次数：" + (videoPlayTime - nowVideoPlayTime));
                    break;
                case 4:
                    select_video_play_time_text.setText("不限播放次数");
                    break;
                case 5:
                    // Text taller than 300 is clamped to a height of 300 and gets the expand
                    // label. Example: 450 is clamped to 300, while 250 keeps its height and the
                    // toggle stays hidden.
                    if (textContentHeight > 300) {
                        System.out.println("--------------大于300");
                        select_sound_content_open_text.setVisibility(View.VISIBLE);
                        select_sound_content_open_text.setText("展开");
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                        relativeLayoutParams.height = 300;
                        content.setLayoutParams(relativeLayoutParams);
                    } else {
                        select_sound_content_open_text.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    select_sound_content_open_text.setVisibility(View.VISIBLE);
                    select_sound_content_open_text.setText("展开");
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                    relativeLayoutParams.height = 300;
                    content.setLayoutParams(relativeLayoutParams);
                    break;
                case 7:
                    select_sound_content_open_text.setVisibility(View.VISIBLE);
                    select_sound_content_open_text.setText("收起");
                    RelativeLayout.LayoutParams relativeLayoutParams1 = (RelativeLayout.LayoutParams) content.getLayoutParams();
                    // Expanded height is the recorded full height minus 100; for example, 450
                    // gives 350.
                    relativeLayoutParams1.height =textContentHeight-100;
                    content.setLayoutParams(relativeLayoutParams1);
                    break;
            }
        }
    };

    /**
     * Integer.parseInt throws on a non-numeric string. It acts only when the question has an
     * audioUrl, and the label update is posted only after initView has found the label.
     */
    public void setSoundPlayCount(String soundPlayCount) {
        if (exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("audioUrl")).equalsIgnoreCase("")) {
            nowSoundPlayTime = Integer.parseInt(soundPlayCount);
            if (soundPlayTimeTextView != null) {
                if (soundPlayTime <= 0) {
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
    }

    /**
     * Same pattern for video: it parses the count, then posts message 4 for unlimited or 3 for
     * limited once the label exists.
     */
    public void setVideoPlayCount(String videoPlayCount) {
        if (exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl") != null && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).isEmpty() && !((String) exam.getQuestionListModel().getQuestionDto().getDetailInfo().get("videoUrl")).equalsIgnoreCase("")) {
            nowVideoPlayTime = Integer.parseInt(videoPlayCount);
            if (select_video_play_time_text != null) {
                if (videoPlayTime <= 0) {
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * If the video is playing, a tap rewinds it to 0 without using a play. Unlimited mode stops
     * auto-read and starts. Limited mode starts only while used is below the limit; it rewinds an
     * ended video, counts the play and saves it, so the count rises at the tap, not at completion.
     */
    public void playVideoOnClick() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.seekTo(0);
            } else {
                if (videoPlayTime <= 0) {
                    if (isAutoReadPlayed) {
                        autoReadText.stopAutoRead();
                    }
                    videoPlayer.setPlayWhenReady(true);
                } else {
                    if (nowVideoPlayTime < videoPlayTime) {
                        if (isAutoReadPlayed) {
                            autoReadText.stopAutoRead();
                        }
                        if (videoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                            videoPlayer.seekTo(0);
                        }
                        videoPlayer.setPlayWhenReady(true);

                        nowVideoPlayTime = nowVideoPlayTime + 1;
                        saveVideoPlayCount(context, MyApplication.getInstance().getMyExam().getPaperId(), exam);
                    } else {
                        Tools.showToast(context, "已达到规定播放次数");
                    }
                }
            }
        }
    }

    /**
     * Pauses and rewinds but keeps the player, so a later tap can play it again.
     */
    public void stopVideoOnClicked() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);
        }
    }

    /**
     * Stops audio without releasing the player; play() reuses it.
     */
    public void stopSoundOnClicked() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The click is forwarded first, even when the tap is ignored. A closed gate drops the tap
     * silently. Example with limit 2 and used 1: used becomes 2, audio plays and the count is
     * saved; a later tap shows the limit toast.
     */
    public void playSoundOnClicked(View view) {
        onPlaySoundOnClicked(view);
        if (soundPlayTime <= 0) {
            if (isAudioCanPlay) {
                isAudioCanPlay = false;
                play();
            }
        } else {
            if (isAudioCanPlay) {
                if (nowSoundPlayTime < soundPlayTime) {
                    nowSoundPlayTime = nowSoundPlayTime + 1;
                    isAudioCanPlay = false;
                    play();
                    saveSoundPlayCount(context, MyApplication.getInstance().getMyExam().getPaperId(), exam);
                } else {
                    Tools.showToast(context, "已达到规定播放次数");
                }
            }
        }
    }

    /**
     * Any existing player is stopped and released first, so only one exists. The label shows
     * getDuration() divided by 1,000,000 followed by "'s"; for example, 45,000,000 shows "45's".
     */
    private void initPlayer(String audioUrl, TextView soundTimeTextView) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(audioUrl);
        player.setDelegate(this);

        long second = player.getDuration() / 1000000;
        if (soundTimeTextView != null) {
            soundTimeTextView.setText(second + "'s");
        }
    }

    /**
     * Releases audio, stops auto-read and releases video. With videoPlayer null, playVideoOnClick
     * does nothing afterwards, while play() builds a new audio player when needed.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (autoReadText != null) {
            autoReadText.stopAutoRead();
        }
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Builds the player on demand when stopPlayer has cleared it. If an IOException is thrown, the
     * gate reopens and a counted limited play is returned; for example, used 2 goes back to 1.
     */
    private void play() {
        try {
            if (player != null) {
                player.play();
                animationDrawable.start();
                onSoundPlay();
            } else {
                initPlayer(audioUrl, soundTimeTextView);
                player.play();
                animationDrawable.start();
                onSoundPlay();
            }
        } catch (IOException e) {
            e.printStackTrace();
            isAudioCanPlay = true;
            if (soundPlayTime > 0 && nowSoundPlayTime > 0) {
                nowSoundPlayTime = nowSoundPlayTime - 1;
            }
        }
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    /**
     * Stops auto-read so it does not play over the clip, and keeps the gate closed while audio
     * plays.
     */
    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        if (isAutoReadPlayed) {
            autoReadText.stopAutoRead();
        }
        isAudioCanPlay = false;
    }

    /**
     * Reopens the gate, rewinds the speaker animation to its first frame, updates the label
     * through the handler, then forwards the stop event.
     */
    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        isAudioCanPlay = true;
        animationDrawable.selectDrawable(0);
        animationDrawable.stop();

        if (soundPlayTimeTextView != null) {
            if (soundPlayTime <= 0) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }

        onSoundStop();
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        isAudioCanPlay = true;
    }

    /**
     * Writes the current count to the stored record. It updates the record when one matches the
     * keys, or inserts one that also holds the question version and type code. Callers pass the
     * paper id as examId.
     */
    public void saveSoundPlayCount(Context context, long examId, Exam exam) {
        ArrayList answerModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());
        System.out.println("answers size is " + answerModelArrayList.size());
        if (answerModelArrayList.size() > 0) {
            System.out.println("更新了");
            Tools.updateSoundPlayCountWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId(), "" + nowSoundPlayTime);
        } else {
            System.out.println("新增了");
            Tools.insertSoundPlayCount(context, "" + examId, exam.getGroupId(), exam.getbId(), "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), "" + nowSoundPlayTime);
        }
    }

    /**
     * Video version of the same update-or-insert, storing nowVideoPlayTime.
     */
    public void saveVideoPlayCount(Context context, long examId, Exam exam) {
        ArrayList answerModelArrayList = Tools.selectWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());
        System.out.println("answers size is " + answerModelArrayList.size());
        if (answerModelArrayList.size() > 0) {
            System.out.println("更新了");
            Tools.updateVideoPlayCountWithExamIdAndTestId(context, "" + examId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId(), "" + nowVideoPlayTime);
        } else {
            System.out.println("新增了");
            Tools.insertVideoPlayCount(context, "" + examId, exam.getGroupId(), exam.getbId(), "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), "" + nowVideoPlayTime);
        }
    }

    @Override
    public void onAutoReadPlayCallback() {
        isAutoReadPlayed = true;
        System.out.println("-------------------onAutoReadPlayCallback");
    }

    @Override
    public void onAutoReadStopCallback() {
        isAutoReadPlayed = false;
        System.out.println("-------------------onAutoReadStopCallback");
    }
}
