/*
 * Adds each screen to ActivityCollector right after super.onCreate and removes it before
 * super.onDestroy, so the list holds only activities that are between those two calls.
 */
package com.aldetia.artplatform.ui.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the exam screens: keeps them registered in ActivityCollector while they live. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
