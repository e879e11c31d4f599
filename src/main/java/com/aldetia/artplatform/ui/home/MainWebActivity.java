/*
 * Reuses WebActivity's page loading and then fills the bar. super.onCreate must run first, since
 * it sets the layout that holds web_title and web_bar.
 */
package com.aldetia.artplatform.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** The home tiles' web page: extras "url", "title" for the bar, "hide" = true when the page brings its own bar. */
public class MainWebActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(com.aldetia.artplatform.R.id.web_title)).setText(getIntent().getStringExtra("title"));
        // A missing extra counts as false, so the bar stays visible.
        if (getIntent().getBooleanExtra("hide", false)) {
            findViewById(com.aldetia.artplatform.R.id.web_bar).setVisibility(View.GONE);
        }
    }
}
