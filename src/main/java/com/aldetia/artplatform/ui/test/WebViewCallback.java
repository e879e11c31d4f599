/*
 * Two callbacks, each taking a View, for previous and next navigation.
 */
package com.aldetia.artplatform.ui.test;

import android.view.View;

public interface WebViewCallback {
     void webViewToPrevCallback(View view);
     void webViewToNextCallback(View view);
}
