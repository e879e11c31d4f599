/*
 * Declares every RTC engine event a live screen must answer, from joining the channel and peers
 * coming and going to the stats reports and errors. As a plain interface with no default methods,
 * an implementer has to supply all thirteen, even the ones it ignores.
 */
package com.aldetia.artplatform.ui.test.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/** The RTC engine callbacks a live screen receives once registered (BaseActivity.registerRtcEventHandler). */
public interface EventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onConnectionStateChanged(int state, int reason);
    void onConnectionLost();
    void onUserJoined(int uid, int elapsed);
    void onUserOffline(int uid, int reason);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);
    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);
    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);
    void onAudioMixingStateChanged(int state, int errorCode);
    void onError(int err);
}
