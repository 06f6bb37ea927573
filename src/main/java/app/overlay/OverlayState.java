/*
 * Holds the float window controller, which the activity and tests reach through OverlayManager.
 */
package app.overlay;

public final class OverlayState {
    public final FloatWindowController floatWindow;

    public OverlayState(FloatWindowController floatWindow) {
        this.floatWindow = floatWindow;
    }
}
