/*
 * Builds a tappable view that streams one MP3 address through MP3RadioStreamPlayer and tells an
 * AutoReadCallback when playback starts or stops. initView wires the tap to a toggle that calls
 * autoRead when isPlay is false and stopAutoRead when it is true. isPlay changes only in the
 * player's started and stopped delegate callbacks, so the toggle follows what the player reported
 * rather than what was last requested.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamDelegate;
import com.aldetia.artplatform.ui.utils.audio.audio.MP3RadioStreamPlayer;

import java.io.IOException;

public class AutoReadText implements MP3RadioStreamDelegate {

    private Context context;
    private String audioUrl;
    private MP3RadioStreamPlayer player;
    private AutoReadCallback callback;
    private boolean isPlay = false;

    public AutoReadText(Context context, AutoReadCallback callback, String audioUrl){
        this.context = context;
        this.audioUrl = audioUrl;
        this.callback = callback;
    }

    public View initView(){
        // Reset so a freshly inflated view starts on the play side of the toggle, even if this
        // object played before.
        isPlay = false;
        View view = LayoutInflater.from(context).inflate(R.layout.view_auto_read_text, null);
        RelativeLayout layout = view.findViewById(R.id.test_btn_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the started callback arrives isPlay is still false, so a second tap calls
                // autoRead again, which stops and replaces the pending player.
                if (isPlay) {
                    stopAutoRead();
                }else {
                    autoRead();
                }
            }
        });
        return view;
    }

    public void autoRead(){
        try {
            // Any earlier player is stopped and released before a new one replaces it, so
            // stopAutoRead later reaches the only live one.
            stopAutoRead();
            player = new MP3RadioStreamPlayer();
            player.setUrlString(audioUrl);
            player.setDelegate(this);
            player.play();
        } catch (IOException e) {
            // The field was assigned before play, so even when play throws, a later stopAutoRead
            // still stops and releases that instance.
            e.printStackTrace();
        }
    }

    public void stopAutoRead(){
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        isPlay = true;
        callback.onAutoReadPlayCallback();
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        isPlay = false;
        callback.onAutoReadStopCallback();
    }

    /**
     * Errors and buffering leave isPlay and the callback untouched.
     */
    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }
}
