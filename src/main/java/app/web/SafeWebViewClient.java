/*
 * Controls navigation and TLS errors for the WebView. Web links load in place, while other schemes
 * such as tel: become ACTION_VIEW intents for other apps. Certificate errors either proceed or
 * fall back to the default handling, depending on SwitchFlags.sslOpen.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

public final class SafeWebViewClient extends WebViewClient {
    public final Context context;

    public SafeWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Any URL that begins with "http" passes this test, which already covers https. The
        // default then returns false, so the WebView loads the URL itself.
        if (url.startsWith("http") || url.startsWith("https")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // non-web schemes are handed to other apps
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // NEW_TASK is set because the stored context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true, even when no app could open the link, stops the WebView from trying to
        // load a non-web URL itself.
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Boolean sslOpen = SwitchFlags.sslOpen;
        Intrinsics.checkNotNullExpressionValue(sslOpen, "SSL_OPEN");
        // sslOpen is false as defined, so the default path runs, and WebViewClient's default
        // cancels the load.
        if (sslOpen) {
            if (handler != null) {
                handler.proceed();
            }
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
