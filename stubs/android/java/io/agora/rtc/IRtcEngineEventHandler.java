// Replaces io.agora.rtc.IRtcEngineEventHandler (Agora RTC SDK 3.x; its engine is native and cannot load here):
// plain stand-in with the callbacks and stats types the app uses; the stand-in engine calls only onJoinChannelSuccess.
package io.agora.rtc;

/**
 * Declares only a few of the SDK's callbacks, and each stats class holds only a few of the SDK's
 * fields, so anything else is absent here.
 */
public abstract class IRtcEngineEventHandler {
    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
        public static final int CLIENT_ROLE_AUDIENCE = 2;
    }

    public static class LocalVideoStats {
        public int sentFrameRate;
    }

    public static class RtcStats {
        public int lastmileDelay, txVideoKBitRate, rxVideoKBitRate, txAudioKBitRate, rxAudioKBitRate, txPacketLossRate, rxPacketLossRate;
        public double cpuAppUsage, cpuTotalUsage;
    }

    public static class RemoteVideoStats {
        public int uid, width, height, rendererOutputFrameRate, delay;
    }

    public static class RemoteAudioStats {
        public int uid, networkTransportDelay, jitterBufferDelay, audioLossRate, quality;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onConnectionLost() {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
    public void onRtcStats(RtcStats stats) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onAudioMixingStateChanged(int state, int reason) {}
    public void onError(int err) {}
}
