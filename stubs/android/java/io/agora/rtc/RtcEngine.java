// Replaces io.agora.rtc.RtcEngine (Agora RTC SDK 3.x; its engine is native and cannot load here): plain stand-in,
// calls do nothing and return 0, renderer views are plain SurfaceViews; joinChannel answers with onJoinChannelSuccess
// on the main thread (as the engine would from its own thread), no media flows and no other event is raised.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine instance;
    private IRtcEngineEventHandler handler;

    protected RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) instance = new RtcEngine();
        instance.handler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setLogFile(String filePath) { return 0; }
    public int setLogFilter(int filter) { return 0; }
    public int setLogFileSize(int fileSizeInKBytes) { return 0; }
    public int enableDualStreamMode(boolean enabled) { return 0; }
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // A uid of 0 is reported back as 0, where the engine would report the uid it assigns, and
        // elapsed is always 0.
        if (handler != null) new Handler(Looper.getMainLooper()).post(() -> handler.onJoinChannelSuccess(channelName, optionalUid, 0));
        return 0;
    }
    public int leaveChannel() { return 0; }
    public int setupLocalVideo(VideoCanvas local) { return 0; }
    public int setupRemoteVideo(VideoCanvas remote) { return 0; }
    public int setClientRole(int role) { return 0; }
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) { return 0; }
    public int setAudioProfile(int profile, int scenario) { return 0; }
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) { return 0; }
}
