/*
 * Moves or resizes an overlay window by writing straight into FloatingServer's shared fields.
 * ACTION_DOWN saves the raw touch point together with the window's start position or size. Each
 * ACTION_MOVE adds the finger's offset to that saved start and pushes the params to the window
 * manager. Kind 2 works on the float window and any other kind on the panel.
 */
package floating

import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.melrevan.up7723.tools.view.server.FloatingServer

/**
 * Touches on the overlay: kind 0 drags the panel window, kind 1 resizes it within the server's
 * bounds, kind 2 drags the float window and, on a tap that is no drag, opens the panel.
 */
class TouchListener(private val server: FloatingServer, private val kind: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean = with(server) {
        val window = if (kind == 2) mFloatView else mPanelView
        val params = if (kind == 2) mFloatWindowParams else mPanelWindowParams
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = event.rawX.toInt()
                mDownY = event.rawY.toInt()
                mCurrentX = mDownX
                mCurrentY = mDownY
                // Kind 1 saves the start size and the other kinds save the start position, so MOVE
                // adds the same offset to either.
                mStartX = if (kind == 1) params.width else params.x
                mStartY = if (kind == 1) params.height else params.y
                if (kind == 1) {
                    val metrics = application.resources.displayMetrics
                    // The bounds are read again on each DOWN: at least 100 by 150 dp, at most the
                    // display's current size. A rotation therefore changes the limits for the next
                    // gesture.
                    mMinWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100F, metrics).toInt()
                    mMinHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150F, metrics).toInt()
                    mMaxWidth = mWindowManager.defaultDisplay.width
                    mMaxHeight = mWindowManager.defaultDisplay.height
                }
            }
            MotionEvent.ACTION_MOVE -> {
                mCurrentX = event.rawX.toInt()
                mCurrentY = event.rawY.toInt()
                if (kind == 1) {
                    // For example, a start width of 600, DOWN at x 100 and MOVE to 110 give 610,
                    // unless that falls outside the bounds.
                    params.width = (mStartX + mCurrentX - mDownX).coerceIn(mMinWidth, mMaxWidth)
                    params.height = (mStartY + mCurrentY - mDownY).coerceIn(mMinHeight, mMaxHeight)
                } else {
                    params.x = mStartX + mCurrentX - mDownX
                    params.y = mStartY + mCurrentY - mDownY
                }
                mWindowManager.updateViewLayout(window, params)
            }
            // Only kind 2 can toggle the panel, and only when isDragged is false on release.
            MotionEvent.ACTION_UP -> if (kind == 2 && !isDragged) togglePanel()
        }
        // Every event is consumed, so the view's own click handling never sees these touches.
        true
    }
}
