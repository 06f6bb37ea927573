/*
 * Polls the overlay permission every 500 ms for at most 60 s. The first tick that finds the
 * permission granted attaches the controller's windows and reports true to the builder's callback,
 * when one is set.
 */
package app.overlay;

import android.os.CountDownTimer;

import app.permission.PermissionUtils;

/** Started once the overlay-permission settings are open: attaches the windows when the permission is granted. */
public final class FloatCallback extends CountDownTimer {
    public final FloatWindowController controller;

    public FloatCallback(FloatWindowController controller) {
        super(60000, 500);
        this.controller = controller;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        OverlayManager.FloatBuilder builder = controller.mBuilder;
        if (PermissionUtils.hasOverlayPermission(builder.context)) {
            // The timer is stopped first because later ticks would see the same grant and attach
            // the windows again.
            cancel();
            controller.attachViews();
            if (builder.callback != null) {
                builder.callback.onOverlayResult(true);
            }
        }
    }

    @Override
    public final void onFinish() {
    }
}
