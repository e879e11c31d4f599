/*
 * Declares a single no-argument callback, onFinishCallback, for implementers to provide.
 */
package com.aldetia.artplatform.ui.exam;

public interface DeviceDialogCallback {
    void onFinishCallback();
}
