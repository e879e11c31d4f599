/*
 * Declares callbacks for a sound stopping, a sound starting, and a play control being clicked.
 */
package com.aldetia.artplatform.ui.test;

import android.view.View;

public interface SoundPlayCallback {

    public void onSoundStopCallback();

    public void onSoundPlayCallback();

    public void onPlaySoundOnClickedCallback(View view);
}
