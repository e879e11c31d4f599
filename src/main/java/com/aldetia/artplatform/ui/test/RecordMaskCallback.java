/*
 * Notified when the standby button on the mask screen is pressed.
 */
package com.aldetia.artplatform.ui.test;

public interface RecordMaskCallback {
    void onMaskStandbyCallback();
}
