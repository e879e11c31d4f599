/*
 * The dimensions run from small to large: 320x240, 640x360, 640x480 and 1280x720.
 */
package com.aldetia.artplatform.ui.test.rtc;

import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions;

/** Choices the engine config indexes into. */
public class Constants {
    public static final VideoDimensions[] VIDEO_DIMENSIONS = {
            new VideoDimensions(320, 240), new VideoDimensions(640, 360), new VideoDimensions(640, 480), new VideoDimensions(1280, 720)};
    /** Agora mirror modes: 0 auto, 1 mirrored, 2 not mirrored. */
    public static final int[] VIDEO_MIRROR_MODES = {0, 1, 2};
}
