/*
 * Keeps two overlay windows, a small float view and a larger panel, each built in onCreate with
 * parameters from applyWindowParams. In-process clients get the service through LocalBinder and
 * add their own content and windows. togglePanel shows exactly one of the two and switches their
 * focus flags. adjustPanelSize keeps the panel within the display after a toggle or a
 * configuration change. The down and current coordinates feed isDragged, and onDestroy removes
 * both windows.
 */
package com.melrevan.up7723.tools.view.server

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.melrevan.up7723.tools.zhuli.R
import floating.FloatClickListener
import floating.FloatingServiceBase
import rom.RomUtils
import java.util.Locale

class FloatingServer : FloatingServiceBase() {
    lateinit var mWindowManager: WindowManager
    var mBinder: LocalBinder? = null
    /**
     * True once a client has added the float window, and reset by the client if adding fails.
     */
    var mFloatAdded = false

    var mLastActionTime: Long = 0
    lateinit var mFloatView: View
    lateinit var mFloatContainer: FrameLayout
    lateinit var mFloatWindowParams: WindowManager.LayoutParams
    var mDownX = 0
    var mDownY = 0
    var mCurrentX = 0
    var mCurrentY = 0

    lateinit var mPanelView: View
    lateinit var mPanelContainer: FrameLayout
    lateinit var mPanelWindowParams: WindowManager.LayoutParams

    var mStartX = 0
    var mStartY = 0

    var mTouchSlopX = 0
    var mTouchSlopY = 0
    var mMinWidth = 0
    var mMinHeight = 0
    var mMaxWidth = 0
    var mMaxHeight = 0
    /**
     * One MATCH_PARENT instance, applied to content placed in either container.
     */
    val mPanelLayoutParams: FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

    /**
     * Clamps one axis only: height in landscape, width in portrait. For example, a 1200 px wide
     * panel on a 1080 px portrait display becomes 1080. If reading the orientation throws,
     * landscape is assumed.
     */
    fun adjustPanelSize() {
        //更新面板大小为最大值
        val widthPixels = mWindowManager.defaultDisplay.width
        val heightPixels = mWindowManager.defaultDisplay.height
        var landscape = true
        try {
            landscape = application.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (landscape) {
            if (mPanelWindowParams.height > heightPixels) {
                mPanelWindowParams.height = heightPixels
                mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
            }
        } else {
            if (mPanelWindowParams.width > widthPixels) {
                mPanelWindowParams.width = widthPixels
                mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
            }
        }
    }

    fun togglePanel() {
        mPanelView.visibility =
            if (mPanelView.visibility == View.GONE) View.VISIBLE else View.GONE
        // The float view always takes the opposite of the panel's new visibility.
        mFloatView.visibility = if (mPanelView.visibility == View.GONE) View.VISIBLE else View.GONE

        adjustPanelSize()
        // While the panel is hidden, FLAG_NOT_FOCUSABLE lets key input go to the app below. While
        // it is shown, FLAG_NOT_TOUCH_MODAL keeps the windows focusable but passes touches outside
        // them to windows behind. Either flag replaces all other flags on both windows.
        val tempFlags =
            if (mPanelView.visibility == View.GONE) WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE else WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        mFloatWindowParams.flags = tempFlags
        mPanelWindowParams.flags = tempFlags
        mWindowManager.updateViewLayout(mPanelView, mPanelWindowParams)
        mWindowManager.updateViewLayout(mFloatView, mFloatWindowParams)
    }

    override fun onCreate() {
        super.onCreate()
        mWindowManager =
            applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mFloatWindowParams = WindowManager.LayoutParams()
        mPanelWindowParams = WindowManager.LayoutParams()
        // Window parameters are configured before the views that will use them are inflated.
        applyWindowParams(mFloatWindowParams)
        applyWindowParams(mPanelWindowParams)

        mFloatView = LayoutInflater.from(application).inflate(R.layout.float_window_layout, null)
        mFloatContainer = mFloatView.findViewById(R.id.llContainer)
        mFloatContainer.setOnClickListener(FloatClickListener())
        mPanelView = LayoutInflater.from(application).inflate(R.layout.float_panel_layout, null)
        mPanelContainer = mPanelView.findViewById(R.id.panel)
        // onBind returns this, so binding before onCreate has run would yield null.
        mBinder = LocalBinder()
    }

    /**
     * Counts as a drag once movement on either axis exceeds the touch slop. With slop 8, down x
     * 100 and current x 109 differ by 9, so it is a drag.
     */
    val isDragged: Boolean
        get() = (Math.abs(mDownX - mCurrentX) > ViewConfiguration.getTouchSlop()
                || Math.abs(mDownY - mCurrentY) > ViewConfiguration.getTouchSlop())

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    inner class LocalBinder : Binder() {
        val service: FloatingServer
            get() = this@FloatingServer
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustPanelSize()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            mWindowManager.removeView(mFloatView)
            mWindowManager.removeView(mPanelView)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Below API 25 the window type depends on a ROM name, detected once from system properties
         * and cached in RomUtils.romName. Only the label from the first property check takes the
         * overlay-type path (or TYPE_PHONE before API 23), and every other name gets TYPE_TOAST.
         * From API 25 on, setOverlayType decides. Format, flags, gravity and wrap-content size are
         * then set the same way for all paths.
         */
        fun applyWindowParams(params: WindowManager.LayoutParams) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                var romName = RomUtils.romName
                if (romName == null) {
                    // Detect the ROM from system properties once and cache it
                    RomUtils.romName = when {
                        !TextUtils.isEmpty(RomUtils.getProp("ro.miui.ui.version.name")) -> "MIUI"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.build.version.emui")) -> "EMUI"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.build.version.opporom")) -> "OPPO"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.vivo.os.version")) -> "VIVO"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.smartisan.version")) -> "SMARTISAN"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.gn.gnromvernumber"))
                                || !TextUtils.isEmpty(RomUtils.getProp("ro.gn.amigo.systemui.support")) -> "AmigoOS"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.letv.release.version"))
                                || !TextUtils.isEmpty(RomUtils.getProp("ro.product.letv_name"))
                                || !TextUtils.isEmpty(RomUtils.getProp("ro.product.letv_model")) -> "EUI"
                        !TextUtils.isEmpty(RomUtils.getProp("ro.yulong.version.release"))
                                || !TextUtils.isEmpty(RomUtils.getProp("ro.yulong.version.tag")) -> "YULONG"
                        // If no property matches, the display string is checked, and failing that
                        // the upper-cased manufacturer becomes the name.
                        Build.DISPLAY.uppercase(Locale.getDefault()).contains("FLYME") -> "FLYME"
                        else -> Build.MANUFACTURER.uppercase(Locale.getDefault())
                    }
                    romName = RomUtils.romName
                }
                if (romName == "MIUI") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setOverlayType(params) else params.type =
                        WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST
                }
            } else {
                setOverlayType(params)
            }
            params.format = PixelFormat.RGBA_8888
            // Overwrites any earlier flags; togglePanel replaces them again later.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            params.gravity = Gravity.TOP or Gravity.START
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        fun setOverlayType(params: WindowManager.LayoutParams) {
            // From API 26, overlay windows from apps must use TYPE_APPLICATION_OVERLAY; earlier
            // releases use TYPE_PHONE.
            params.type =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        }
    }
}
