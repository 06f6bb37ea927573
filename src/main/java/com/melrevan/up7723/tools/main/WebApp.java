/*
 * On creation, stores the application context statically and registers ActivityTracker for every
 * activity's lifecycle. The tests show that currentActivity then holds the launched activity.
 */
package com.melrevan.up7723.tools.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.main.ActivityTracker;

public final class WebApp extends Application {
    public static Context mContext;
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
