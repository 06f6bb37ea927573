/*
 * Dispatches clicks by kind. Kinds 0 and 1 open Constants.HEAD_URL or Constants.BOTTOM_URL in an
 * external app through WebController.openInBrowser. Any other kind dismisses a dialog and then
 * forwards the click to an optional listener. target and extra must hold the types each kind
 * expects, or the casts throw.
 */
package app.web;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melrevan.up7723.tools.Constants;

import kotlin.jvm.internal.Intrinsics;

public final class WebClickHandler implements View.OnClickListener {
    // kind selects how target and extra are interpreted when the view is clicked
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * The argument order differs from ViewClickHandler: target comes first, then kind, then extra.
     */
    public WebClickHandler(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                WebController controller = (WebController) target;
                Context context = (Context) extra;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Intrinsics.checkNotNullParameter(context, "$context");
                // TextUtils.isEmpty is true for both null and "", so an unset URL makes the logo
                // click do nothing.
                if (!TextUtils.isEmpty(Constants.HEAD_URL)) {
                    String url = Constants.HEAD_URL;
                    Intrinsics.checkNotNullExpressionValue(url, "HEAD_URL");
                    WebController.openInBrowser(context, url);
                }
                return;
            }
            case 1: {
                WebController controller = (WebController) target;
                Context context = (Context) extra;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Intrinsics.checkNotNullParameter(context, "$context");
                // The same null-or-empty check applies to the bottom logo's URL.
                if (!TextUtils.isEmpty(Constants.BOTTOM_URL)) {
                    String url = Constants.BOTTOM_URL;
                    Intrinsics.checkNotNullExpressionValue(url, "BOTTOM_URL");
                    WebController.openInBrowser(context, url);
                }
                return;
            }
            default: {
                Dialog dialog = (Dialog) target;
                View.OnClickListener listener = (View.OnClickListener) extra;
                // The dialog is dismissed before the forwarded listener runs, so that listener
                // finds it already closed. A null listener just ends the click.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                    return;
                }
                return;
            }
        }
    }
}
