/*
 * Sends the user home and closes itself in one step, whether the bar button or the system back key
 * is used.
 */
package com.aldetia.artplatform.ui.newexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.BaseActivity;

/** Shown after the answer sheet was submitted; the only way on is back to the home screen. */
public class NewExamFinishedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_exam_finished);
    }

    public void backBtnClicked(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, so the
        // exam screens stacked in between are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backBtnClicked(null);
    }
}
