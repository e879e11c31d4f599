// Replaces io.agora.advancedvideo.rawdata.MediaPreProcessing (JNI bridge of the Agora raw-data plugin, native
// library cannot load here): plain stand-in, the calls do nothing.
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;

public class MediaPreProcessing {
    public static void setCallback(MediaDataObserverPlugin callback) {}
    public static void setVideoCaptureByteBuffer(ByteBuffer byteBuffer) {}
    public static void releasePoint() {}
}
