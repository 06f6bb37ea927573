package app.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {
    /** The draw-over-other-apps permission; before API 23 it is granted at install. */
    public static boolean hasOverlayPermission(Context context) {
        // The short-circuit keeps Settings.canDrawOverlays, added in API 23, from running on older
        // devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
