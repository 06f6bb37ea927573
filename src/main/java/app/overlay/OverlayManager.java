/*
 * Wraps a caller's FloatBuilder in a FloatWindowController held by an OverlayState. The builder is
 * a set of public fields filled in before construction. The controller keeps the builder, and
 * FloatCallback reads the context and callback back from it.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

public final class OverlayManager {
    public final OverlayState overlayState;

    public OverlayManager(FloatBuilder builder) {
        this.overlayState = new OverlayState(new FloatWindowController(builder));
    }

    public interface ShowCallback {
        void onShown();
    }

    public static final class FloatBuilder {
        public Context context;
        public View floatView;
        public View panelView;
        public OverlayCallback callback;
        public ShowCallback showCallback;
        public boolean showDialog;
    }
}
