/*
 * Handles the result of an overlay permission check made for a WebFloatActivity. When permission
 * is denied, it reopens the float window's request dialog through the activity's overlay manager.
 * A grant or a dismissal does nothing.
 */
package app.main;

import com.melrevan.up7723.tools.main.WebFloatActivity;

import app.overlay.OverlayCallback;
import app.overlay.OverlayManager;
import app.overlay.OverlayState;

public final class FloatPermissionCallback implements OverlayCallback {
    public final WebFloatActivity activity;

    public FloatPermissionCallback(WebFloatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOverlayResult(boolean granted) {
        // If the overlay manager or its state is null, the request dialog is skipped.
        if (!granted) {
            OverlayManager overlayManager = this.activity.overlayManager;
            if (overlayManager != null) {
                OverlayState overlayState = overlayManager.overlayState;
                if (overlayState != null) {
                    overlayState.floatWindow.showRequestDialog();
                }
            }
        }
    }

    @Override
    public final void onOverlayDismissed() {
    }
}
