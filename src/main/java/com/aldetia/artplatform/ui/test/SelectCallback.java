/*
 * Callback for option events: a video URL to play, or an answer string.
 */
package com.aldetia.artplatform.ui.test;

public interface SelectCallback {

    public void onSelectPlayVideoCallback(String url);

    public void onSelectCallback(String answerStr);

}
