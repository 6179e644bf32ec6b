/*
 * Minimal screen that sets the ui_test layout, stores one image view and attaches a click listener
 * to one button, whose switch has only a default branch that returns.
 */
package com.veltafen.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.veltafen.R;

public class TestActivity extends Activity {

    private ImageView iv_test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_test);

        initViews();
        setListener();
    }

    private void initViews() {
        iv_test = (ImageView) findViewById(R.id.tv_test);
    }

    private void setListener() {
        findViewById(R.id.btn_test).setOnClickListener(view_onClick);
    }

    /**
     * Built when the object is constructed, before onCreate, so it already exists when setListener
     * attaches it.
     */
    private final View.OnClickListener view_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                default:
                    return;
            }
        }
    };
}
