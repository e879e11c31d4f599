/*
 * A plain WebView subclass with only the XML-inflation constructor, so code cannot build it from a
 * Context alone.
 */
package com.aldetia.artplatform.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of the web steps and web questions (layout view_web, id webview). */
public class WebViewMod extends WebView {
    public WebViewMod(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
