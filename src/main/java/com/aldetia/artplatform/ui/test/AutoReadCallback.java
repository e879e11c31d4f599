/*
 * Two notifications a listener receives when audio playback starts and when it stops.
 */
package com.aldetia.artplatform.ui.test;

public interface AutoReadCallback {
    void onAutoReadPlayCallback();
    void onAutoReadStopCallback();
}
