/*
 * Builds a view that plays a local video file with ExoPlayer and releases the player on demand.
 * initView finds the file under the save path and the current exam's directory, prepares a
 * progressive source, and attaches a new player to the layout's PlayerView, paused with controls
 * shown. stopVideo stops and frees that player.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class SelectVideoPlayView {
    private Context context;
    private String fileName;

    private PlayerView videoView;

    private SimpleExoPlayer videoPlayer;

    public SelectVideoPlayView(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public View initView() {
        View videoInstructionView = LayoutInflater.from(context).inflate(R.layout.dialog_select_video_play, null, false);
        // For example, directory "d1" and file "a.mp4" give SAVEPATH/d1/a.mp4.
        String filePath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + fileName;
        System.out.println("----------filepath is " + filePath);
        File file = new File(filePath);
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, Tools.getAppName(context)));
        //create an media source
        Uri playUri = Uri.fromFile(file);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(playUri);
        System.out.println("videoPlayer is " + videoPlayer);
        videoView = (PlayerView) videoInstructionView.findViewById(R.id.videoView);
        videoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        videoView.setPlayer(videoPlayer);
        System.out.println("videoPlayer is " + videoPlayer);

        videoPlayer.prepare(mediaSource);
        // The player is prepared but paused, so playback starts only from the on-screen controls.
        videoPlayer.setPlayWhenReady(false);
        videoView.setUseController(true);
        return videoInstructionView;
    }

    /**
     * Rewinds, releases and nulls the player, so further calls do nothing until initView builds a
     * new one.
     */
    public void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.seekTo(0);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

}
