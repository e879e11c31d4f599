/*
 * Keeps the two tab fragments in one container and switches between them with show and hide, so
 * neither is rebuilt when the user changes tabs.
 */
package com.aldetia.artplatform;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldetia.artplatform.ui.exam.MyExamFragment;
import com.aldetia.artplatform.ui.home.HomeFragment;

//首页：首页和我的考试两个标签
public class MainActivity extends AppCompatActivity {
    private Fragment home;
    private Fragment exam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored both fragments under these
        // tags, and adding new ones again would stack duplicates in the container.
        home = fm.findFragmentByTag("home");
        exam = fm.findFragmentByTag("exam");
        if (home == null) {
            home = new HomeFragment();
            exam = new MyExamFragment();
            fm.beginTransaction().add(R.id.main_container, home, "home").add(R.id.main_container, exam, "exam").commit();
            showHome(null);
        }
    }

    /**
     * Has the public void (View) form that an android:onClick layout attribute requires; v is
     * unused, so passing null is fine.
     */
    public void showHome(View v) {
        show(home, exam);
    }

    public void showExam(View v) {
        show(exam, home);
    }

    private void show(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        findViewById(R.id.main_tab_home).setSelected(shown == home);
        findViewById(R.id.main_tab_exam).setSelected(shown == exam);
    }
}
