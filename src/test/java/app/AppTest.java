/*
 * Robolectric tests covering the whole app. Each test starts with a bound FloatingServer and a
 * launched WebFloatActivity, opens the overlay through the activity's button, and then checks the
 * window manager's views, the server's window params and the intents the activity started. Overlay
 * permission starts out denied, so tests that need the windows grant it through ShadowSettings
 * first. The server's fields are shared state that tests read and write directly.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melrevan.up7723.tools.Constants;
import com.melrevan.up7723.tools.main.WebApp;
import com.melrevan.up7723.tools.main.WebFloatActivity;
import com.melrevan.up7723.tools.view.server.FloatingServer;
import com.melrevan.up7723.tools.zhuli.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.overlay.FloatWindowController;
import app.overlay.OverlayManager;
import app.web.JsChromeClient;
import app.web.WebController;
import rom.RomUtils;

/** The app's jobs, from WebFloatActivity as launched from the manifest with FloatingServer bound as the start command binds it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private FloatingServer server;
    private WebFloatActivity activity;

    @Before
    public void launch() {
        // The server is bound first because setup() runs the activity through create, start and
        // resume, and a bind made there can only reach a binder that is already registered.
        server = StartApp.bindFloatingServer();
        activity = Robolectric.buildActivity(WebFloatActivity.class).setup().get();
    }

    private FloatWindowController controller() {
        return activity.overlayManager.overlayState.floatWindow;
    }

    private void clickOpen() {
        activity.findViewById(R.id.btn_open_float).performClick();
        // Runs whatever the click posted to the main looper, so its effects are in place before
        // the assertions.
        shadowOf(getMainLooper()).idle();
    }

    /** The overlay windows that the window manager holds, the activity's own left out. */
    private List<View> windows() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(server.mWindowManager)).getViews();
        // The filter keeps the list order, so a test can check which overlay view was added first.
        return views.stream().filter(v -> v == server.mPanelView || v == server.mFloatView).toList();
    }

    private void openGranted() {
        // Granting the permission before the click lets the open path find it at once, without the
        // request dialog.
        ShadowSettings.setCanDrawOverlays(true);
        clickOpen();
    }

    private static void touch(View view, int action, float x, float y) {
        // The drag assertions rely on the raw coordinates TouchListener reads moving by exactly
        // the x and y difference given here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float dx, float dy) {
        // Every gesture starts at (100, 100), and only the difference matters, because
        // TouchListener adds it to what it saved on DOWN. A zero drag is a tap.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private WebView openWebView() {
        openGranted();
        // Opening queues a home intent. Clearing it means the next getNextStartedActivity returns
        // what the web panel itself started.
        shadowOf(activity).clearNextStartedActivities();
        FrameLayout webContainer = server.mPanelView.findViewById(R.id.web_container);
        return (WebView) webContainer.getChildAt(0);
    }

    private int dp(float value) {
        // Uses the same conversion as TouchListener, so sizes compare at the test display's
        // density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void startTracksTheActivityAndBindsTheServer() {
        // WebApp.onCreate ran under Robolectric, and the tracker recorded the launched activity.
        assertSame(RuntimeEnvironment.getApplication(), WebApp.mContext);
        assertSame(activity, WebApp.currentActivity);
        // The controller's binder hands back the very server instance registered in
        // bindFloatingServer.
        assertSame(server, controller().getMServiceBinder().getService());
    }

    @Test
    public void openWithPermissionAddsBothWindowsLoadsTheMainPageAndGoesHome() {
        openGranted();
        // The panel is added before the float window.
        assertEquals(List.of(server.mPanelView, server.mFloatView), windows());
        // The panel starts hidden, so only the float icon shows.
        assertEquals(View.GONE, server.mPanelView.getVisibility());
        // The default panel is 200 by 300 dp, placed at x 20.
        assertEquals(dp(200), server.mPanelWindowParams.width);
        assertEquals(dp(300), server.mPanelWindowParams.height);
        assertEquals(20, server.mPanelWindowParams.x);
        WindowManager display = server.mWindowManager;
        // The icon starts at the display's right edge, halfway down.
        assertEquals(display.getDefaultDisplay().getWidth(), server.mFloatWindowParams.x);
        assertEquals(display.getDefaultDisplay().getHeight() / 2, server.mFloatWindowParams.y);
        FrameLayout webContainer = server.mPanelView.findViewById(R.id.web_container);
        assertEquals(Constants.MAIN_URL, shadowOf((WebView) webContainer.getChildAt(0)).getLastLoadedUrl());
        assertNull("the callback heard true: no request dialog", ShadowDialog.getLatestDialog());
        Intent home = shadowOf(activity).getNextStartedActivity();
        // When the permission is already granted, opening also sends the user to the home screen.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // A second open adds no windows, so the count stays 2.
        clickOpen();
        assertEquals(2, windows().size());
    }

    @Test
    public void openWithoutPermissionAsksAndAttachesOnceGranted() {
        clickOpen();
        // Without the permission, opening shows the request dialog instead of windows.
        Dialog request = ShadowDialog.getLatestDialog();
        assertTrue(request.isShowing());
        // Cancel closes the dialog and attaches nothing.
        request.findViewById(R.id.dialog_alert_cancel).performClick();
        assertFalse(request.isShowing());
        assertTrue(windows().isEmpty());

        clickOpen();
        request = ShadowDialog.getLatestDialog();
        // Commit closes the dialog, opens the overlay-permission settings for this package, and
        // leaves a callback set on the controller.
        request.findViewById(R.id.dialog_alert_commit).performClick();
        assertFalse(request.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertNotNull(controller().mCallback);

        // Ticks without the permission attach nothing. Once the permission is granted, the next
        // ticks within two seconds attach both windows, well inside the 60 s limit.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(windows().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, windows().size());
    }

    @Test
    public void withoutCallbackTheAlertDialogLeadsToTheRequestOrAToast() {
        // This builder has no panel and no callbacks but has showDialog set. It replaces the
        // activity's own builder.
        OverlayManager.FloatBuilder builder = new OverlayManager.FloatBuilder();
        builder.context = activity;
        builder.showDialog = true;
        activity.overlayManager = new OverlayManager(builder);
        clickOpen();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Positive leads on to the same request dialog the permission path uses.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_commit));

        clickOpen();
        // Negative ends in a toast rather than the request dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("你点击了取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void floatIconDragsAndTapsOpenThePanelThatMinCloses() {
        openGranted();
        View icon = server.mFloatView.findViewById(R.id.ivIcon);
        int x = server.mFloatWindowParams.x;
        int y = server.mFloatWindowParams.y;
        // A real drag moves the icon window by the same offset and leaves the panel closed.
        drag(icon, 30, -40);
        assertEquals(x + 30, server.mFloatWindowParams.x);
        assertEquals(y - 40, server.mFloatWindowParams.y);
        assertEquals(View.GONE, server.mPanelView.getVisibility());

        // A zero drag counts as a tap: the panel shows, the icon hides, and both windows become
        // not touch modal.
        drag(icon, 0, 0);
        assertEquals(View.VISIBLE, server.mPanelView.getVisibility());
        assertEquals(View.GONE, server.mFloatView.getVisibility());
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, server.mPanelWindowParams.flags);
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, server.mFloatWindowParams.flags);

        // Minimising reverses the tap: the icon comes back, the panel hides, and the icon window
        // is not focusable again.
        server.mPanelView.findViewById(R.id.iv_min).performClick();
        assertEquals(View.GONE, server.mPanelView.getVisibility());
        assertEquals(View.VISIBLE, server.mFloatView.getVisibility());
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, server.mFloatWindowParams.flags);
    }

    @Test
    public void panelMovesResizesWithinBoundsAndClampsOnRotation() {
        openGranted();
        // Moving adds the offset to the starting x of 20 and y of 0, giving 35 and 25.
        drag(server.mPanelView.findViewById(R.id.iv_move), 15, 25);
        assertEquals(35, server.mPanelWindowParams.x);
        assertEquals(25, server.mPanelWindowParams.y);

        View scale = server.mPanelView.findViewById(R.id.iv_scale);
        // Resizing adds the offset to the width and height, here +10 and -20.
        drag(scale, 10, -20);
        assertEquals(dp(200) + 10, server.mPanelWindowParams.width);
        assertEquals(dp(300) - 20, server.mPanelWindowParams.height);
        // A huge drag stops at the bounds TouchListener takes on DOWN: the width at the display
        // width and the height at the 150 dp minimum.
        drag(scale, 5000, -5000);
        assertEquals(server.mWindowManager.getDefaultDisplay().getWidth(), server.mPanelWindowParams.width);
        assertEquals(dp(150), server.mPanelWindowParams.height);

        // An oversize height is pulled back to the display height when the server sees the switch
        // to landscape. The same happens to the width in portrait.
        server.mPanelWindowParams.height = 5000;
        RuntimeEnvironment.setQualifiers("+land");
        server.onConfigurationChanged(new Configuration());
        assertEquals(server.mWindowManager.getDefaultDisplay().getHeight(), server.mPanelWindowParams.height);
        server.mPanelWindowParams.width = 5000;
        RuntimeEnvironment.setQualifiers("+port");
        server.onConfigurationChanged(new Configuration());
        assertEquals(server.mWindowManager.getDefaultDisplay().getWidth(), server.mPanelWindowParams.width);
    }

    @Test
    public void webPanelGoesBackAndOpensHeadAndBottomPages() {
        WebView webView = openWebView();
        // Back calls goBack once the WebView reports that it can go back.
        shadowOf(webView).setCanGoBack(true);
        server.mPanelView.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The head and bottom logos start view intents for HEAD_URL and BOTTOM_URL.
        server.mPanelView.findViewById(R.id.logo_top).performClick();
        assertEquals(Constants.HEAD_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        server.mPanelView.findViewById(R.id.logo_bottom).performClick();
        Intent bottom = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bottom.getAction());
        assertEquals(Constants.BOTTOM_URL, bottom.getDataString());
    }

    @Test
    public void linksDownloadsAndAlertsLeaveThePageAsTheirKindSays() {
        WebView webView = openWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Web links stay in the WebView and start nothing, so the client returns false. Other
        // schemes are handed to an intent and return true.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        // A download starts a view intent for its URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/f.apk", "", "", "", 1);
        assertEquals("https://example.com/f.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves. The client
        // still returns true for such a link, and the exception does not reach the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "nothing-takes:this"));

        boolean[] confirmed = new boolean[1];
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // The panel's own chrome client returns false and leaves alerts to the WebView default.
        // JsChromeClient instead shows an AlertDialog and confirms the result on its positive
        // button.
        assertFalse(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "hi", result));
        assertTrue(new JsChromeClient(activity).onJsAlert(webView, "", "hi", result));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }

    @Test
    public void pageScriptBridgeReadsTheIdAndStartsBrowserAndShare() {
        WebView webView = openWebView();
        // The bridge object registered under the page's script interface name.
        WebController bridge = (WebController) shadowOf(webView).getJavascriptInterface("Bz7723ToolsJs");
        // scripts of a page come over its own secure connection only, not a plain one beside it
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // a device hands System's android_id on to Secure; Robolectric keeps it where it is put
        Settings.System.putString(activity.getContentResolver(), "android_id", "a1b2");
        // getAndroidID returns the value stored under android_id.
        assertEquals("a1b2", bridge.getAndroidID());

        // jumpUriToBrowser starts a view intent for the URL, and shareText wraps a text send in a
        // chooser.
        bridge.jumpUriToBrowser("https://example.com/j");
        assertEquals("https://example.com/j", shadowOf(activity).getNextStartedActivity().getDataString());
        bridge.shareText("https://example.com/s", "share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("https://example.com/s", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serverSetsOverlayParamsReadsPropsAndRemovesItsWindows() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Checks the shared params setup on its own, using a fresh LayoutParams.
        FloatingServer.Companion.applyWindowParams(params);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(android.graphics.PixelFormat.RGBA_8888, params.format);
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, params.flags);
        assertEquals(Gravity.TOP | Gravity.START, params.gravity);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.height);

        // An overridden property reads back its value, and an unset one reads as empty rather than
        // null.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertEquals("V14", RomUtils.getProp("ro.miui.ui.version.name"));
        assertTrue(RomUtils.getProp("ro.vivo.os.version").isEmpty());

        // A server that never added windows can be destroyed without error. Destroying the bound
        // server after opening removes both overlay windows.
        Robolectric.setupService(FloatingServer.class).onDestroy();
        openGranted();
        server.onDestroy();
        assertTrue(windows().isEmpty());
    }
}
