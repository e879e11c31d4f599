/*
 * Wraps one MediaPlayer created lazily: prepared() builds it and prepares it synchronously on
 * first use, play() starts it, and completion, error or stop() release it and set the state back
 * to Stopped. getDuration() also goes through prepared(), so calling it first leaves a prepared
 * player that play() then reuses. Every state change is reported to the delegate, if one is set.
 */
package com.aldetia.artplatform.ui.utils.audio.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays an MP3 from a local path or an http URL and reports to its delegate. */
public class MP3RadioStreamPlayer {
    public enum State { Retrieving, Stopped, Playing }

    private String urlString;
    private MP3RadioStreamDelegate delegate;
    private MediaPlayer mediaPlayer;
    /**
     * Retrieving only while play() is preparing, Playing after start(), and back to Stopped on
     * completion, error or stop().
     */
    private State state = State.Stopped;

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public void setDelegate(MP3RadioStreamDelegate delegate) {
        this.delegate = delegate;
    }

    public State getState() {
        return state;
    }

    /** Length in microseconds, read before playing; 0 when the source cannot be opened. */
    public long getDuration() {
        // MediaPlayer reports milliseconds, so a 3000 ms file yields 3000000. The prepared player
        // is kept for play() to reuse.
        try {
            return prepared().getDuration() * 1000L;
        } catch (Exception e) {
            return 0;
        }
    }

    public void play() throws IOException {
        state = State.Retrieving;
        if (delegate != null) delegate.onRadioPlayerBuffering(this);
        MediaPlayer player;
        try {
            player = prepared();
        } catch (IOException | RuntimeException e) {
            state = State.Stopped;
            if (delegate != null) delegate.onRadioPlayerError(this);
            // Unchecked failures are wrapped so callers only have to handle IOException; by this
            // point the delegate has already received onRadioPlayerError.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        player.start();
        state = State.Playing;
        if (delegate != null) delegate.onRadioPlayerPlaybackStarted(this);
    }

    public void stop() {
        // Does nothing unless the player is Playing, so repeated calls send onRadioPlayerStopped
        // only once.
        if (mediaPlayer != null && state == State.Playing) {
            mediaPlayer.stop();
            release();
            stopped();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * prepare() blocks until the source is ready. A player that fails is released before the
     * exception is rethrown, so mediaPlayer stays null and the next call starts over.
     */
    private MediaPlayer prepared() throws IOException {
        if (mediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(urlString);
                player.prepare();
            } catch (IOException | RuntimeException e) {
                player.release();
                throw e;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    stopped();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    release();
                    state = State.Stopped;
                    if (delegate != null) delegate.onRadioPlayerError(MP3RadioStreamPlayer.this);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer = player;
        }
        return mediaPlayer;
    }

    private void stopped() {
        state = State.Stopped;
        if (delegate != null) delegate.onRadioPlayerStopped(this);
    }
}
