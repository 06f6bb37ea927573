/*
 * Hands every download the WebView starts to an external app by opening its URL through
 * WebController.openInBrowser. The user agent, content disposition, MIME type and length are
 * ignored.
 */
package app.web;

import android.content.Context;
import android.webkit.DownloadListener;

import kotlin.jvm.internal.Intrinsics;

public final class WebDownloadListener implements DownloadListener {
    public final WebController controller;
    public final Context context;

    public WebDownloadListener(WebController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullExpressionValue(url, "url");
        // No exception is caught here, so a URL that no app can open throws from this callback.
        WebController.openInBrowser(context, url);
    }
}
