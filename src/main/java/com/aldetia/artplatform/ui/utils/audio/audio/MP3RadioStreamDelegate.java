/*
 * Callbacks through which MP3RadioStreamPlayer reports buffering, start, stop and errors. Each
 * passes the player itself, so one delegate can serve several players.
 */
package com.aldetia.artplatform.ui.utils.audio.audio;

/** Playback events of an MP3RadioStreamPlayer; they may arrive off the UI thread. */
public interface MP3RadioStreamDelegate {
    void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player);

    void onRadioPlayerStopped(MP3RadioStreamPlayer player);

    void onRadioPlayerError(MP3RadioStreamPlayer player);

    void onRadioPlayerBuffering(MP3RadioStreamPlayer player);
}
