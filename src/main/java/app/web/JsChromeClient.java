/*
 * Shows JavaScript alerts as native dialogs when it was built with an activity context. The OK
 * button confirms the JsResult through PermissionDialogListener kind 2. setCancelable(false) keeps
 * a back press from closing the dialog unconfirmed. With any other context, the alert is left to
 * WebChromeClient's default handling.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.overlay.PermissionDialogListener;
import kotlin.jvm.internal.Intrinsics;

public final class JsChromeClient extends WebChromeClient {
    public final Context context;

    public JsChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // a dialog can only be shown from an activity context
        if (context instanceof Activity) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(android.R.string.ok, new PermissionDialogListener(2, result));
            alertDialog.setCancelable(false);
            alertDialog.create().show();
            // Returning true tells WebView that the alert is handled here, so the page stays
            // blocked until result.confirm() runs.
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }
}
