/*
 * Hosts floating overlay content in FloatingServer's windows: the constructor binds that service,
 * and the binder arrives later in onServiceConnected. attachViews then moves the builder's panel
 * view into the service's panel window and the float view into its float window. Binding is
 * asynchronous, so attachViews attaches nothing until the connection has come back. It still sets
 * mShown on that early call, so a later call will not retry. showRequestDialog shows a fixed-width
 * confirmation dialog, and unbind releases the connection made in init.
 */
package app.overlay

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.melrevan.up7723.tools.view.server.FloatingServer
import com.melrevan.up7723.tools.zhuli.R
import floating.TouchListener
import app.main.ViewClickHandler
import app.web.WebClickHandler
import app.web.WebController

class FloatWindowController(builder: OverlayManager.FloatBuilder) {
    @JvmField
    val mBuilder: OverlayManager.FloatBuilder = builder
    var mServiceBinder: FloatingServer.LocalBinder? = null
    @JvmField
    var mCallback: FloatCallback? = null
    /**
     * Set at the start of attachViews whether or not anything gets attached, so attachViews runs
     * at most once per controller.
     */
    var mShown = false
    val mConnection: ServiceConnection

    init {
        val callback = ServiceConnectionCallback()
        mConnection = callback
        // With a null context no binding happens, and mServiceBinder stays null for the
        // controller's life.
        val serviceIntent = Intent(builder.context, FloatingServer::class.java)
        builder.context?.bindService(serviceIntent, callback, Context.BIND_AUTO_CREATE)
    }

    fun showRequestDialog() {
        val context = mBuilder.context as Activity
        val commitAction = ViewClickHandler(2, this)
        val dialog = Dialog(context, R.style.app_dialog_theme_light)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_alert_request)
        dialog.findViewById<TextView>(R.id.dialog_alert_cancel).setOnClickListener(ViewClickHandler(0, dialog))
        val commitBtn = dialog.findViewById<TextView>(R.id.dialog_alert_commit)
        commitBtn.setOnClickListener(WebClickHandler(dialog, 2, commitAction))
        val params = dialog.window!!.attributes
        params.gravity = Gravity.CENTER
        var width = 0
        try {
            // Converts 300 dp to pixels with rounding, e.g. density 2.625 gives 787.5 + 0.5 = 788.
            // If the lookup throws, the width stays 0.
            width = (300f * context.resources.displayMetrics.density + 0.5f).toInt()
        } catch (e: Exception) {
        }
        params.width = width
        dialog.show()
    }

    fun attachViews() {
        if (mShown) return
        mShown = true

        // View
        val floatView: View = if (mBuilder.floatView != null) {
            mBuilder.floatView!!
        } else {
            ImageView(mBuilder.context).apply { setImageResource(R.mipmap.logo_float) }
        }
        val panelView = mBuilder.panelView

        // Panel View
        if (panelView != null && mServiceBinder != null) {
            val service = mServiceBinder?.service
            service?.run {
                try {
                    // A view may have only one parent, and addView throws if it already has one,
                    // so a FrameLayout parent is detached first.
                    val parent = panelView.parent
                    if (parent != null && parent is FrameLayout) {
                        parent.removeView(panelView)
                    }
                    panelView.layoutParams = mPanelLayoutParams
                    mPanelContainer.addView(panelView)

                    // The panel window is 200 by 300 dp, e.g. 600 by 900 px at density 3. It
                    // starts hidden (GONE) until togglePanel shows it.
                    mPanelWindowParams.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 200F, application.resources.displayMetrics
                    ).toInt()
                    mPanelWindowParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 300F, application.resources.displayMetrics
                    ).toInt()
                    mWindowManager.addView(mPanelView, mPanelWindowParams)
                    mPanelWindowParams.x = 20
                    mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
                    mPanelView.visibility = View.GONE

                    mPanelView.findViewById<FrameLayout>(R.id.web_container)?.let {
                        WebController().setupWebView(this, it, mPanelView)
                    }
                    mPanelView.findViewById<View>(R.id.iv_min)?.setOnClickListener(ViewClickHandler(3, this))
                    mPanelView.findViewById<View>(R.id.iv_move)?.setOnTouchListener(TouchListener(this, 0))

                    mPanelView.findViewById<View>(R.id.iv_scale)?.setOnTouchListener(TouchListener(this, 1))

                } catch (ex: Exception) {
                    try {
                        mWindowManager.removeView(mPanelView)
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                }
            }
        }
        // float view
        mServiceBinder?.service?.run {
            // mFloatAdded lives on the shared service, so the float window is added once even if
            // several controllers attach.
            if (!mFloatAdded) {
                try {
                    val parent = floatView.parent
                    if (parent != null && parent is FrameLayout) {
                        parent.removeView(floatView)
                    }
                    // Shares the service's MATCH_PARENT layout params with the panel content.
                    floatView.layoutParams = mPanelLayoutParams
                    mFloatContainer.addView(floatView)
                    mWindowManager.addView(mFloatView, mFloatWindowParams)

                    val width = mWindowManager.defaultDisplay.width
                    val height = mWindowManager.defaultDisplay.height

                    with(mFloatWindowParams) {
                        // With TOP|START gravity from applyWindowParams, x and y are offsets from
                        // the top-left. On a 1080x2340 display this gives x = 1080 (right edge)
                        // and y = 1170.
                        x = width
                        y = height.div(2)
                        mFloatAdded = true
                        mWindowManager.updateViewLayout(mFloatView, this)
                    }

                    mFloatView.visibility = View.VISIBLE
                    mFloatView.findViewById<View>(R.id.ivIcon)?.setOnTouchListener(TouchListener(this, 2))

                } catch (ex: Exception) {
                    try {
                        mWindowManager.removeView(mFloatView)
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                    // Reset so a later attach can try again.
                    mFloatAdded = false
                }
            }
        }

        // Called even when the service was not connected and nothing was attached.
        mBuilder.showCallback?.onShown()
    }

    fun unbind() {
        mBuilder.context?.unbindService(mConnection)
    }

    inner class ServiceConnectionCallback : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast succeeds only for the in-process LocalBinder. Disconnection leaves this
            // reference in place.
            mServiceBinder = iBinder as FloatingServer.LocalBinder
        }

        override fun onServiceDisconnected(componentName: ComponentName) {}
    }
}
