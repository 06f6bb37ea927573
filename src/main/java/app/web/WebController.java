/*
 * Builds and drives the app's main WebView and exposes a small JavaScript bridge to its pages.
 * setupWebView must run first: it creates the view, installs SafeWebViewClient,
 * WebDownloadListener and JsChromeClient, loads Constants.MAIN_URL, and wires the back, head-logo
 * and bottom-logo views to click handlers. The bridge methods read the shared WebApp.mContext and
 * WebApp.currentActivity, so they depend on the application having set those fields. The click
 * handlers and the download listener also reuse openInBrowser to hand URLs to an external app.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrevan.up7723.tools.Constants;
import com.melrevan.up7723.tools.main.WebApp;
import com.melrevan.up7723.tools.zhuli.R;

import app.main.ViewClickHandler;
import kotlin.jvm.internal.Intrinsics;

public final class WebController {
    /**
     * Null until setupWebView runs. ViewClickHandler's back action reads this field.
     */
    public WebView webView;

    /**
     * frameLayout receives the WebView, which fills it. v is searched for the optional back and
     * logo views, and any view that is missing is skipped.
     */
    public final void setupWebView(Context context, FrameLayout frameLayout, View v) {
        Intrinsics.checkNotNullParameter(context, "context");

        // The view is built on the application context, while JsChromeClient and SafeWebViewClient
        // receive the caller's context. That way alert dialogs can still use an activity.
        WebView webView = new WebView(context.getApplicationContext());
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        // Mixed content is refused, so an https page cannot load http subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new SafeWebViewClient(context));
        webView.setDownloadListener(new WebDownloadListener(this, context));
        // exposes the @JavascriptInterface methods of this class to page scripts
        webView.addJavascriptInterface(this, "Bz7723ToolsJs");
        this.webView = webView;
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(Constants.MAIN_URL);
        webView.setWebChromeClient(new JsChromeClient(context));
        View view = v.findViewById(R.id.iv_back);
        if (view != null) {
            Boolean showBack = Constants.SHOW_BACK;
            Intrinsics.checkNotNullExpressionValue(showBack, "SHOW_BACK");
            // Each view's visibility follows its Constants flag, but the click handler is attached
            // either way. A view set to GONE receives no clicks.
            view.setVisibility(showBack.booleanValue() ? View.VISIBLE : View.GONE);
            // Kind 4 falls to ViewClickHandler's default branch, which calls webView.goBack().
            view.setOnClickListener(new ViewClickHandler(4, this));
        }
        View view2 = v.findViewById(R.id.logo_top);
        if (view2 != null) {
            Boolean showHead = Constants.SHOW_HEAD;
            Intrinsics.checkNotNullExpressionValue(showHead, "SHOW_HEAD");
            view2.setVisibility(showHead.booleanValue() ? View.VISIBLE : View.GONE);
            // The context is passed as extra so the head and bottom logo handlers can start the
            // browser intent.
            view2.setOnClickListener(new WebClickHandler(this, 0, context));
        }
        View view3 = v.findViewById(R.id.logo_bottom);
        if (view3 != null) {
            Boolean showBottom = Constants.SHOW_BOTTOM;
            Intrinsics.checkNotNullExpressionValue(showBottom, "SHOW_BOTTOM");
            view3.setVisibility((showBottom.booleanValue() ? View.VISIBLE : View.GONE));
            view3.setOnClickListener(new WebClickHandler(this, 1, context));
        }
    }

    @JavascriptInterface
    public final void exitApp() {
        // At a page script's request this ends the whole process with status 0, not just the
        // current activity.
        System.exit(0);
    }

    @JavascriptInterface
    public final String getAndroidID() {
        String id;
        try {
            Context context = WebApp.mContext;
            // Reads the ID with the "android_id" key. Any exception is caught, including the one
            // thrown for a null WebApp.mContext or a null result failing the not-null check, so
            // scripts receive "" instead of an error.
            if (context != null) {
                id = Settings.System.getString(context.getContentResolver(), "android_id");
                Intrinsics.checkNotNullExpressionValue(id, "id");
                return id;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @JavascriptInterface
    public final void jumpUriToBrowser(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Unlike getAndroidID, nothing is caught here. A null WebApp.mContext, or no app able to
        // handle the URL, throws out of the bridge call.
        Context context = WebApp.mContext;
        if (context != null) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.intent.action.VIEW");
            mIntent.setData(Uri.parse(url));
            // NEW_TASK is required because mContext is not necessarily an activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mContext");
            throw null;
        }
    }

    @JavascriptInterface
    public final void shareText(String url, String title) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Uses the last resumed activity recorded by ActivityTracker, and the share is dropped if
        // none has been recorded. url is sent as the shared text, while title only captions the
        // chooser.
        Activity activity = WebApp.currentActivity;
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }

    /**
     * The BROWSABLE category limits the candidate apps to activities that accept browsable links.
     * NEW_TASK lets a non-activity context start the intent. Nothing is caught, so a URL that no
     * app can open throws ActivityNotFoundException to the caller.
     */
    public static void openInBrowser(Context context, String url) {
        Intent mIntent = new Intent();
        mIntent.addCategory("android.intent.category.BROWSABLE");
        mIntent.setAction("android.intent.action.VIEW");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setData(Uri.parse(url));
        context.startActivity(mIntent);
    }
}
