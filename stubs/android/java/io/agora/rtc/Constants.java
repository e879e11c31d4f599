// Replaces io.agora.rtc.Constants (Agora RTC SDK 3.x; its engine is native and cannot load here):
// plain stand-in with the audio-mixing states the app reads; the stand-in engine reports none.
package io.agora.rtc;

public class Constants {
    public static final int MEDIA_ENGINE_AUDIO_EVENT_MIXING_STOPPED = 713;
    public static final int MEDIA_ENGINE_AUDIO_EVENT_MIXING_ERROR = 714;
}
