/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.aldetia.artplatform.ui.test.rtc;

public class ObjDetectResult {
}
