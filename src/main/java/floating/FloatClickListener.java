package floating;

import android.view.View;

/** Makes the float container clickable; the icon's own taps and drags are TouchListener's. */
public final class FloatClickListener implements View.OnClickListener {
    /**
     * Left empty; having a listener is what makes the view clickable.
     */
    @Override
    public final void onClick(View view) {
    }
}
