/*
 * Routes view clicks to one of five actions chosen by kind, so one listener class can serve
 * several buttons. The actions are: dismiss a dialog; request the overlay permission and then go
 * to the home screen; open the system overlay settings and start a polling timer; toggle a
 * floating panel; or move the web view back. Each case casts target without checking, so target's
 * type must match kind or a ClassCastException is thrown.
 */
package app.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;

import com.melrevan.up7723.tools.main.WebFloatActivity;
import com.melrevan.up7723.tools.view.server.FloatingServer;
import com.melrevan.up7723.tools.zhuli.R;

import app.overlay.FloatCallback;
import app.overlay.FloatWindowController;
import app.overlay.OverlayCallback;
import app.overlay.OverlayManager;
import app.overlay.OverlayState;
import app.overlay.PermissionDialogListener;
import app.permission.PermissionUtils;
import app.web.WebController;
import kotlin.jvm.internal.Intrinsics;

public final class ViewClickHandler implements View.OnClickListener {
    // kind selects how target is interpreted when the view is clicked
    public final int kind;
    public final Object target;

    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // WebController passes kind 4 for its back button, which falls to the default branch. Any
        // kind outside 0 to 3 is treated the same way, so target must then be a WebController.
        switch (kind) {
            case 0: {
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
                return;
            }
            case 1: {
                WebFloatActivity activity = (WebFloatActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Kind 1 first checks whether the overlay permission is already held. If it is,
                // the float window attaches its views and true is reported to the builder's
                // callback. Otherwise false is reported, or, when there is no callback and
                // showDialog is set, a confirm/cancel dialog is shown.
                OverlayManager overlayManager = activity.overlayManager;
                if (overlayManager != null) {
                    OverlayState overlayState = overlayManager.overlayState;
                    if (overlayState != null) {
                        FloatWindowController floatWindow = overlayState.floatWindow;
                        OverlayManager.FloatBuilder floatBuilder = floatWindow.mBuilder;
                        Context mContext = floatBuilder.context;
                        // A null builder context gives a null application context, which is passed
                        // to the permission check unchanged.
                        Context applicationContext = mContext != null ? mContext.getApplicationContext() : null;
                        if (PermissionUtils.hasOverlayPermission(applicationContext)) {
                            floatWindow.attachViews();
                            OverlayCallback overlayCallback = floatBuilder.callback;
                            if (overlayCallback != null) {
                                overlayCallback.onOverlayResult(true);
                            }
                        } else {
                            OverlayCallback overlayCallback2 = floatBuilder.callback;
                            if (overlayCallback2 != null) {
                                overlayCallback2.onOverlayResult(false);
                            } else if (floatBuilder.showDialog) {
                                AlertDialog.Builder alphaBuilder = new AlertDialog.Builder(floatBuilder.context);
                                alphaBuilder.setTitle("提示");
                                alphaBuilder.setMessage("开启悬浮窗权限，");
                                alphaBuilder.setIcon(R.mipmap.logo_float);
                                alphaBuilder.setCancelable(true);
                                // The positive button opens the float window's request dialog
                                // through PermissionDialogListener kind 0. The negative button
                                // uses kind 1, which shows a toast.
                                alphaBuilder.setPositiveButton("确定", new PermissionDialogListener(0, floatWindow));
                                alphaBuilder.setNegativeButton("取消", new PermissionDialogListener(1, alphaBuilder));
                                alphaBuilder.show();
                            }
                        }
                    }
                }
                // once the overlay permission is granted, send the activity to the home screen
                if (PermissionUtils.hasOverlayPermission(activity)) {
                    // The home-screen check uses the activity itself and runs even when the
                    // overlay manager or state is null. So with the permission granted, a single
                    // click both attaches the float window and moves the user to the launcher
                    // without finishing this activity.
                    Intent homeIntent = new Intent("android.intent.action.MAIN");
                    homeIntent.addCategory("android.intent.category.HOME");
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(homeIntent);
                }
                return;
            }
            case 2: {
                FloatWindowController controller = (FloatWindowController) target;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Context context = controller.mBuilder.context;
                // The overlay settings intent exists only from API 23. On older versions no screen
                // opens, but the timer below still starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // ActivityNotFoundException covers devices that lack this settings screen.
                        // The error is only logged.
                        e.printStackTrace();
                    }
                }
                // Any earlier timer is cancelled before a new FloatCallback replaces it, so
                // repeated clicks leave only one timer running.
                CountDownTimer countDownTimer = controller.mCallback;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                controller.mCallback = new FloatCallback(controller);
                controller.mCallback.start();
                return;
            }
            case 3: {
                FloatingServer server = (FloatingServer) target;
                Intrinsics.checkNotNullParameter(server, "this$0");
                // Kind 3 hands the click to the FloatingServer to toggle its panel.
                server.togglePanel();
                return;
            }
            default:
                WebController webController = (WebController) target;
                Intrinsics.checkNotNullParameter(webController, "this$0");
                WebView webView = webController.webView;
                // webView stays null until setupWebView has run. Before that, the back click does
                // nothing.
                if (webView != null) {
                    webView.goBack();
                }
                return;
        }
    }
}
