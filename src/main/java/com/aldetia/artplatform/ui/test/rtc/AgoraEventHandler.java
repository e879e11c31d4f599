/*
 * Stands between the engine and the live screens. The engine calls this one object, and each
 * override passes the same arguments on to every registered EventHandler in the order they
 * registered. Only the events overridden here reach the screens.
 */
package com.aldetia.artplatform.ui.test.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's one event handler: hands every event on to the registered screens. */
public class AgoraEventHandler extends IRtcEngineEventHandler {
    /**
     * Iteration runs over a snapshot, so a screen can register or unregister, even from inside a
     * callback or from another thread, without disturbing a dispatch already in progress.
     */
    private final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * addIfAbsent keeps a screen that registers twice from getting each event twice.
     */
    public void addHandler(EventHandler handler) { handlers.addIfAbsent(handler); }
    /**
     * Removing a handler that was never added does nothing.
     */
    public void removeHandler(EventHandler handler) { handlers.remove(handler); }

    /**
     * Each event is forwarded on the thread the engine calls it on. Any handler that touches views
     * must move that work to the UI thread itself.
     */
    @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { for (EventHandler h : handlers) h.onJoinChannelSuccess(channel, uid, elapsed); }
    @Override public void onConnectionStateChanged(int state, int reason) { for (EventHandler h : handlers) h.onConnectionStateChanged(state, reason); }
    @Override public void onConnectionLost() { for (EventHandler h : handlers) h.onConnectionLost(); }
    @Override public void onUserJoined(int uid, int elapsed) { for (EventHandler h : handlers) h.onUserJoined(uid, elapsed); }
    @Override public void onUserOffline(int uid, int reason) { for (EventHandler h : handlers) h.onUserOffline(uid, reason); }
    @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { for (EventHandler h : handlers) h.onFirstRemoteVideoDecoded(uid, width, height, elapsed); }
    @Override public void onLocalVideoStats(LocalVideoStats stats) { for (EventHandler h : handlers) h.onLocalVideoStats(stats); }
    @Override public void onRtcStats(RtcStats stats) { for (EventHandler h : handlers) h.onRtcStats(stats); }
    @Override public void onNetworkQuality(int uid, int txQuality, int rxQuality) { for (EventHandler h : handlers) h.onNetworkQuality(uid, txQuality, rxQuality); }
    @Override public void onRemoteVideoStats(RemoteVideoStats stats) { for (EventHandler h : handlers) h.onRemoteVideoStats(stats); }
    @Override public void onRemoteAudioStats(RemoteAudioStats stats) { for (EventHandler h : handlers) h.onRemoteAudioStats(stats); }
    @Override public void onAudioMixingStateChanged(int state, int errorCode) { for (EventHandler h : handlers) h.onAudioMixingStateChanged(state, errorCode); }
    /**
     * If a handler throws, the handlers after it in the list do not get that event.
     */
    @Override public void onError(int err) { for (EventHandler h : handlers) h.onError(err); }
}
