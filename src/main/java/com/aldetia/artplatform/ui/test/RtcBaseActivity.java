/*
 * Abstract base for activities that run an Agora RTC video session. On creation it registers
 * itself for engine events, sends the engine log to a timestamped file, builds the encoder
 * settings from the exam data in UserDataCenter and then joins the channel. configVideo must run
 * before joinChannel, because it stores the channel name on config() that joinChannel reads back.
 * Subclasses attach or detach render surfaces for the local user or a remote uid with
 * prepareRtcVideo and removeRtcVideo. onDestroy removes the event handler and leaves the channel.
 */
package com.aldetia.artplatform.ui.test;

import android.os.Bundle;
import android.view.SurfaceView;

import com.aldetia.artplatform.ui.test.rtc.Constants;
import com.aldetia.artplatform.ui.test.rtc.EventHandler;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class RtcBaseActivity extends BaseActivity implements EventHandler {
    /**
     * Path of the log file most recently set by configLogPath, kept for subclasses.
     */
    protected String originPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the join below so the activity already receives events that the join
        // raises.
        registerRtcEventHandler(this);
        rtcEngine().setLogFileSize(512);
        rtcEngine().setLogFilter(15);
        configLogPath();
        configVideo();
        joinChannel();
    }
    /**
     * Names the file from a twelve-digit yyyyMMddHHmm stamp in the Asia/Shanghai zone, so two
     * sessions started in the same minute get the same file name.
     */
    void configLogPath() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        df.setTimeZone(timeZone);
        String logPath = "/sdcard/" + df.format(date) + ".log";
        rtcEngine().setLogFile(logPath);
        originPath = logPath;
    }
    private void initUserDataCenter() {
        LoginResult.Exam exam = new LoginResult.Exam();
        exam.setVideoHeight(360);
        exam.setVideoWidth(640);
        exam.setId("821");
        exam.setStartTime(System.currentTimeMillis() + "");
        exam.setEndTime((System.currentTimeMillis() + 100000000) + "");

        LoginResult.Person person = new LoginResult.Person();
        person.setId("912748");
        person.setToken("");

        UserDataCenter.getInstance().setClientType("first");

        UserDataCenter.getInstance().setExamData(exam);
        UserDataCenter.getInstance().setPersonData(person);
    }
    /**
     * Uses the exam's width and height only when both are positive. Wider than tall fixes
     * landscape, so 640x360 gives fixed landscape and 360x640 gives adaptive. Otherwise it falls
     * back to 360x640 adaptive.
     */
    private void configVideo() {
        config().setChannelName(UserDataCenter.getInstance().getChannelName());

        VideoEncoderConfiguration.VideoDimensions videoDimensions;
        VideoEncoderConfiguration.ORIENTATION_MODE orientationMode;
        if (UserDataCenter.getInstance().getExamData().getVideoWidth() > 0 && UserDataCenter.getInstance().getExamData().getVideoHeight() > 0) {
            videoDimensions = new VideoEncoderConfiguration.VideoDimensions(UserDataCenter.getInstance().getExamData().getVideoWidth(), UserDataCenter.getInstance().getExamData().getVideoHeight());
            if(UserDataCenter.getInstance().getExamData().getVideoWidth() > UserDataCenter.getInstance().getExamData().getVideoHeight())
                orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
            else
                orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
        } else {
            videoDimensions = new VideoEncoderConfiguration.VideoDimensions(360, 640);
            orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
        }
        VideoEncoderConfiguration.FRAME_RATE defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        // The rate stays at 15 fps when the exam fps is zero or negative, or not one of 1, 7, 10,
        // 15, 24 or 30; for example, 20 gives 15.
        if(UserDataCenter.getInstance().getExamData().getVideoFps()>0) {
            switch (UserDataCenter.getInstance().getExamData().getVideoFps()) {
                case 1:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
                    break;
                case 7:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
                    break;
                case 10:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
                    break;
                case 15:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                    break;
                case 24:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
                    break;
                case 30:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
                    break;
                default:
                    defaultFrameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
                    break;
            }
        }



        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                videoDimensions,
                defaultFrameRate,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                orientationMode);
        // The mirror index from config() must lie within VIDEO_MIRROR_MODES, or this throws.
        configuration.mirrorMode = Constants.VIDEO_MIRROR_MODES[config().getMirrorEncodeIndex()];

        rtcEngine().enableDualStreamMode(true);

        rtcEngine().setVideoEncoderConfiguration(configuration);
    }

    /**
     * Token and uid come from the stored person data. The id must parse as an int, or parseInt
     * throws NumberFormatException. The empty string is passed as the optional info argument.
     */
    private void joinChannel() {
        String token = UserDataCenter.getInstance().getPersonData().getToken();
        System.out.println("config().getChannelName() is "+config().getChannelName());
        rtcEngine().joinChannel(token, config().getChannelName(), "",
                Integer.parseInt(UserDataCenter.getInstance().getPersonData().getId()));
    }

    /**
     * Creates a new SurfaceView and binds it in hidden render mode, which fills the view and crops
     * the overflow. For the local user the canvas uid is 0 and the uid argument is ignored.
     */
    protected SurfaceView prepareRtcVideo(int uid, boolean local) {
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (local) {
            rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0, Constants.VIDEO_MIRROR_MODES[config().getMirrorLocalIndex()]));
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid, Constants.VIDEO_MIRROR_MODES[config().getMirrorRemoteIndex()]));
        }
        return surface;
    }

    /**
     * Passing a null canvas clears the local binding; for a remote user only that uid's binding is
     * cleared.
     */
    protected void removeRtcVideo(int uid, boolean local) {
        if (local) {
            rtcEngine().setupLocalVideo(null);
        } else {
            rtcEngine().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is removed before leaving, so a destroyed activity stops receiving engine
        // callbacks.
        removeRtcEventHandler(this);
        rtcEngine().leaveChannel();
    }
}
