/*
 * Receives the outcome of an overlay-permission request, and a dismissal notice.
 */
package app.overlay;

public interface OverlayCallback {
    void onOverlayResult(boolean granted);

    void onOverlayDismissed();
}
