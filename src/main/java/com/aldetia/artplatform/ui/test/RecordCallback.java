/*
 * Callbacks for a USB recording finishing and for a recording stopping.
 */
package com.aldetia.artplatform.ui.test;

public interface RecordCallback {

    void onUsbRecordFinishedCallback();

    void onRecordStopCallback();

}
