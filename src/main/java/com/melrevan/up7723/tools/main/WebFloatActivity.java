/*
 * Builds the overlay when the activity is created. A FloatBuilder gets this activity as context,
 * the web panel inflated with no parent and a FloatPermissionCallback, and an OverlayManager wraps
 * it. The open button hands this activity to a ViewClickHandler, and the tests show that a click
 * either asks for the overlay permission or attaches the windows. onDestroy unbinds the float
 * window controller before the activity finishes tearing down.
 */
package com.melrevan.up7723.tools.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.melrevan.up7723.tools.zhuli.R;

import app.main.FloatPermissionCallback;
import app.main.ViewClickHandler;
import app.overlay.OverlayManager;

public final class WebFloatActivity extends Activity {
    public OverlayManager overlayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_float);
        OverlayManager.FloatBuilder builder = new OverlayManager.FloatBuilder();
        builder.context = this;
        builder.panelView = LayoutInflater.from(this).inflate(R.layout.web_panel_layout, null);
        builder.callback = new FloatPermissionCallback(this);
        overlayManager = new OverlayManager(builder);
        findViewById(R.id.btn_open_float).setOnClickListener(new ViewClickHandler(1, this));
    }

    @Override
    protected void onDestroy() {
        overlayManager.overlayState.floatWindow.unbind();
        super.onDestroy();
    }
}
