/*
 * Handles dialog button clicks for three purposes, chosen by kind. Kind 0 opens the float window's
 * request dialog, kind 1 shows a short toast using the builder's context, and any other kind
 * confirms a JavaScript alert's result. Each case casts target to the type its kind expects.
 */
package app.overlay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    // kind selects how target is interpreted when the button is clicked
    public final int kind;
    public final Object target;

    public PermissionDialogListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FloatWindowController controller = (FloatWindowController) target;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                // The request dialog is opened first, and only then is the dialog that was clicked
                // closed.
                controller.showRequestDialog();
                dialog.dismiss();
                return;
            case 1:
                AlertDialog.Builder builder = (AlertDialog.Builder) target;
                Intrinsics.checkNotNullParameter(builder, "$builder");
                Toast.makeText(builder.getContext(), "你点击了取消", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            default:
                JsResult result = (JsResult) target;
                Intrinsics.checkNotNullParameter(result, "$result");
                // An AlertDialog button closes its dialog by itself after a click, so this case
                // only confirms the JsResult. That confirmation lets the page script continue past
                // the alert.
                result.confirm();
        }
    }
}
