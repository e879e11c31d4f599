// Replaces io.agora.advancedvideo.rawdata.MediaDataObserverPlugin (Agora raw-data plugin fed by a native library
// that cannot load here): plain stand-in; no frames, and so no snapshots, ever reach its observers.
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;

public class MediaDataObserverPlugin {
    private static final MediaDataObserverPlugin INSTANCE = new MediaDataObserverPlugin();
    /**
     * Capacity is zero, so nothing can be written into it, while the plugin allocates one large
     * enough for a captured frame.
     */
    public final ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(0);
    public boolean isVertically;

    public static MediaDataObserverPlugin the() {
        return INSTANCE;
    }

    public void addVideoObserver(MediaDataVideoObserver observer) {}
    public void removeVideoObserver(MediaDataVideoObserver observer) {}
    public void removeAudioObserver(MediaDataAudioObserver observer) {}
    public void addDecodeBuffer(int uid) {}
    public void removeDecodeBuffer(int uid) {}
    public void removeAllBuffer() {}
    /** Would hand the next captured frame to the video observers' onSnapShot(bitmap, true). */
    public void saveFaceSnapshot() {}
    /** Would hand the next captured frame to the video observers' onPersonSnapShot. */
    public void savePersonSnapshot() {}
}
