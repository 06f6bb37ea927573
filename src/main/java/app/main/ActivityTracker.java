/*
 * Tracks which activity is in the foreground for the rest of the app. Registered as lifecycle
 * callbacks, it writes each resumed activity into the shared static WebApp.currentActivity, which
 * WebController.shareText reads to start its chooser. The other callbacks only check their
 * arguments, and Kotlin's checkNotNullParameter throws if one is null.
 */
package app.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melrevan.up7723.tools.main.WebApp;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The field is only overwritten on resume and nothing here clears it, so it keeps pointing
        // at the last resumed activity even after that activity is paused or destroyed.
        WebApp.currentActivity = activity;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
