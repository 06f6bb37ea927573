/*
 * Runs the app as a test. bindFloatingServer is also AppTest's setup step, so every test starts
 * the app the same way this one does. The visible views are printed as an indented tree, with each
 * view's class, any text and its size.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevan.up7723.tools.main.WebFloatActivity;
import com.melrevan.up7723.tools.view.server.FloatingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric, the app's host here, creates FloatingServer and
 * registers its binder for binding, then launches WebFloatActivity from the manifest, prints what
 * the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        bindFloatingServer();
        // setup() takes the activity through create, start, resume and visible, which gives the
        // decor view the size the bitmap uses.
        WebFloatActivity activity = Robolectric.buildActivity(WebFloatActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ", title " + activity.getTitle() + ":");
        print(screen, "  ");
        // Native graphics mode makes draw render real pixels into this bitmap, which matches the
        // decor view's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG ignores the quality value of 100. The target directory must already exist, or
            // the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    /** The host's part: Robolectric does not create a bound service by itself. */
    public static FloatingServer bindFloatingServer() {
        FloatingServer server = Robolectric.setupService(FloatingServer.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatingServer.class);
        // onBind is called by hand to get the binder that Robolectric then returns to any
        // bindService for this component.
        IBinder binder = server.onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FloatingServer.class), binder);
        return server;
    }

    private static void print(View view, String indent) {
        // Views that are not visible are left out of the printout, together with their subtrees.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews, buttons included, print their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
