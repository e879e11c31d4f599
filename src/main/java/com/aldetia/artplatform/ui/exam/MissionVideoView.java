/*
 * Plays the step's video, taken from the step message as a URI, in a looping ExoPlayer inside
 * mission_layout. It also adds one confirm button to mission_btn_layout that stays disabled during
 * a countdown. initView inflates the layout, builds and prepares the player in a paused state, and
 * wires a tap on the play overlay to videoPlayOnClick, which toggles playback and the overlay's
 * visibility. resetPlayerButton brings the overlay back in line with the player's state. stopVideo
 * releases the player, after which the null checks make the other player methods do nothing.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class MissionVideoView extends View {

    private Context context;
    private RelativeLayout mission_layout, mission_btn_layout, record_video_play_button_layout;
    private StepListModel stepListModel;
    private SimpleExoPlayer videoPlayer;
    private PlayerView videoView;
    private AppCompatTextView test_button;
    private Timer countDowntimer;
    /**
     * Runs on the thread the handler was created on, so the Timer thread never touches test_button
     * directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // The immediate first tick makes the countdown 5..1, and the button is enabled
                // about five seconds after initView. The Timer is cancelled once the countdown ends.
                countDown = countDown - 1;
                if(countDown >= 1) {
                    test_button.setText("(" + countDown + ") " + "我已查看");
                } else{
                    test_button.setText( "我已查看");
                    test_button.setEnabled(true);
                    countDowntimer.cancel();
                }
            }
        }
    };
    /**
     * Start value of the countdown, shown on the button before the first tick.
     */
    private int countDown = 6;

    public MissionVideoView(Context context, StepListModel stepListModel, RelativeLayout mission_layout, RelativeLayout mission_btn_layout) {
        super(context);
        this.context= context;
        this.stepListModel = stepListModel;
        this.mission_layout = mission_layout;
        this.mission_btn_layout = mission_btn_layout;
    }
    public void initView(){
        View missionView = LayoutInflater.from(context).inflate(R.layout.view_mission_video, null);

        videoView = (PlayerView) missionView.findViewById(R.id.videoView);
        // Must run after videoView is looked up, because initVideo attaches the player to it.
        initVideo();

        record_video_play_button_layout=missionView.findViewById(R.id.record_video_play_button_layout);

                    //视频播放按钮控制
        record_video_play_button_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayOnClick();
            }
        });

        mission_layout.addView(missionView);

        // There is only one button here: it is first given the missionButton background, then
        // switched to missionPdfButton and used for the countdown.
        View test_btn_zero = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
        test_btn_zero.findViewById(R.id.test_button).setBackground(Tools.getThemeDrawable(context, R.attr.missionButton));
        mission_btn_layout.addView(test_btn_zero);


        test_button = (AppCompatTextView)test_btn_zero.findViewById(R.id.test_button);

        test_button.setText("(" + countDown + ") " + "我已查看");
        test_button.setEnabled(false);

        test_button.setBackground(Tools.getThemeDrawable(context, R.attr.missionPdfButton));

        countDowntimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // First tick at 0 ms, then one every 1000 ms.
        countDowntimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 播放视频的播放与暂停
     */
    public  void videoPlayOnClick() {
        // The overlay is visible while the video is paused and hidden while it plays.
        // setPlayWhenReady toggles playback without preparing the source again.
        if(videoPlayer != null){
            if (videoPlayer.isPlaying()) {
                record_video_play_button_layout.setVisibility(View.VISIBLE);
                videoPlayer.setPlayWhenReady(false);
            } else {
                record_video_play_button_layout.setVisibility(View.INVISIBLE);
                videoPlayer.setPlayWhenReady(true);
            }
        }
    }


    public void initVideo() {
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        videoView.setPlayer(videoPlayer);
        // The built-in controls are hidden, so the overlay tap is the only way to start or pause
        // playback.
        videoView.setUseController(false);

        // The user agent for the data source's requests is built from the app name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, Tools.getAppName(context)));
        System.out.println("------------stepListModel.getStepMsg() is " + stepListModel.getStepMsg());
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(stepListModel.getStepMsg()));

        // The player is prepared but left paused, so buffering can start right away while playback
        // waits for a tap. REPEAT_MODE_ONE makes the clip loop.
        videoPlayer.prepare(mediaSource);
        videoPlayer.setPlayWhenReady(false);
        videoPlayer.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
    }

    /**
     * Sets the overlay to match whether the player is actually playing: hidden while it plays,
     * visible otherwise.
     */
    public void resetPlayerButton(){
        //视频播放按钮控制
        if(videoPlayer != null){
            if (videoPlayer.isPlaying()) {
                record_video_play_button_layout.setVisibility(View.INVISIBLE);
            } else {
                record_video_play_button_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopVideo(){
        if(videoPlayer != null){
            System.out.println("---------------mission video stop");
            if (videoPlayer.isPlaying()) {
                videoPlayer.setPlayWhenReady(false);
            }
            // After release the field is set to null, so videoPlayOnClick, resetPlayerButton and a
            // second stopVideo do nothing. initVideo must be called again to play.
            videoPlayer.seekTo(0);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

}
