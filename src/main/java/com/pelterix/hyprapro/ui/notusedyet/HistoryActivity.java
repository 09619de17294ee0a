/*
 * Drawer screen that shows the history layout, sets up the navigation drawer after the content
 * view exists, then runs an empty view setup.
 */
package com.pelterix.hyprapro.ui.notusedyet;

import android.os.Bundle;

import app.base.BaseDrawerActivity;

import com.pelterix.hyprapro.R;

public class HistoryActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        super.setupNavigationDrawer();

        initViews();
    }

    private void initViews() {
    }
}
