package app.web;

import android.content.Context;
import android.webkit.DownloadListener;

import w0.e;

public final class WebDownloadListener implements DownloadListener {
    public final WebController controller;
    public final Context context;

    public WebDownloadListener(WebController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        e.e(controller, "this$0");
        Context context = this.context;
        e.e(context, "$context");
        e.d(url, "url");
        WebController.openInBrowser(context, url);
    }
}
