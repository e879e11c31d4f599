// Replaces com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.10/2.11; removed after 2.11, the registry
// serves 2.14.2): working replacement handing on to SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
