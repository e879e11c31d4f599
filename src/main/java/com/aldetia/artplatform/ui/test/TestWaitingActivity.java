/*
 * Back, from either the screen's button or the system key, does the same thing.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.BaseActivity;

/**
 * Shown after a paper without instant review was saved. witchView is the screen the paper came
 * from: "level" (practice) returns there, the others go back to the home screen.
 */
public class TestWaitingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_waiting);
    }

    public void backBtnClicked(View view) {
        // Any value other than "level", including a missing extra, goes home. CLEAR_TOP closes the
        // screens above an existing MainActivity.
        if (!"level".equals(getIntent().getStringExtra("witchView"))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The activity finishes on both paths. For "level" this simply shows the screen
        // underneath.
        finish();
    }

    @Override
    public void onBackPressed() {
        // backBtnClicked never reads its view, so null can be passed here.
        backBtnClicked(null);
    }
}
