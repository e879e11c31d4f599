// Replaces io.agora.advancedvideo.rawdata.MediaDataVideoObserver (Agora raw-data plugin over a native library):
// plain stand-in interface; the stand-in plugin delivers no frames.
package io.agora.advancedvideo.rawdata;

import android.graphics.Bitmap;

public interface MediaDataVideoObserver {
    void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferType, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);
    void onRenderVideoFrame(int uid, byte[] data, int frameType, int width, int height, int bufferType, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);
    void onPreEncodeVideoFrame(byte[] data, int frameType, int width, int height, int bufferType, int yStride, int uStride, int vStride, int rotation, long renderTimeMs);
    void onSnapShot(Bitmap bitmap, Boolean isFace);
    void onPersonSnapShot(Bitmap bitmap, Boolean isFace);
}
