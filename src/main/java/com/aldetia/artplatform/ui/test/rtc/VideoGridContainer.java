/*
 * Lays out one SurfaceView per uid in equal shares of this LinearLayout and keeps StatsManager's
 * per-user entries in step with the views that are added and removed.
 */
package com.aldetia.artplatform.ui.test.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.aldetia.artplatform.ui.test.rtc.stats.StatsManager;

import java.util.HashMap;
import java.util.Map;

/** The video of each user in the channel, the local one first, sharing the screen side by side in landscape, stacked in portrait. */
public class VideoGridContainer extends LinearLayout {
    private final Map<Integer, SurfaceView> views = new HashMap<>();
    private StatsManager statsManager;

    public VideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatsManager(StatsManager statsManager) { this.statsManager = statsManager; }

    public void addUserVideoSurface(int uid, SurfaceView surface, boolean isLocal, boolean isLandscape) {
        // A null surface or a uid that is already shown is ignored, so repeated join callbacks
        // never add a second view or stats entry.
        if (surface == null || views.containsKey(uid)) return;
        setOrientation(isLandscape ? HORIZONTAL : VERTICAL);
        views.put(uid, surface);
        // A size of 0 along the layout axis with weight 1 splits that axis evenly: with two users
        // in landscape, each gets half the width.
        addView(surface, isLocal ? 0 : getChildCount(), new LayoutParams(isLandscape ? 0 : LayoutParams.MATCH_PARENT, isLandscape ? LayoutParams.MATCH_PARENT : 0, 1));
        if (statsManager != null) statsManager.addUserStats(uid, isLocal);
    }

    public void removeUserVideo(int uid, boolean isLocal) {
        SurfaceView surface = views.remove(uid);
        if (surface != null) removeView(surface);
        // The stats entry is dropped even when no view was found for the uid.
        if (statsManager != null) statsManager.removeUserStats(uid);
    }
}
