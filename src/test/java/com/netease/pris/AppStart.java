package com.netease.pris;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivityReadTaste;
import com.netease.social.activity.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (`mvn -Pstart test`): creates the manifest's application, launches
 * the launcher activity through its launcher intent, lets the main looper settle, and follows each screen
 * the app opens: the start screen's countdown runs out, and on the first run the reading-taste screen's
 * button goes on to the main screen. A loopback server answers the reading-taste categories. Saves a PNG
 * of each window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The reading-taste categories the first-run screen asks the server for. */
    private static final String TASTE = "{\"read\":[{\"name\":\"Fiction\",\"id\":\"p1\",\"node\":["
            + "{\"name\":\"Mystery\",\"id\":\"c1\"},{\"name\":\"History\",\"id\":\"c2\"},"
            + "{\"name\":\"Romance\",\"id\":\"c3\"}]},{\"name\":\"Learning\",\"id\":\"p2\",\"node\":["
            + "{\"name\":\"Science\",\"id\":\"c4\"},{\"name\":\"Business\",\"id\":\"c5\"}]}]}";

    @Test
    public void start() throws Exception {
        Loopback server = new Loopback();
        server.answers.put("/store/getUserReadTaste.json", TASTE);
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = launch(launch, "start-1");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity start = launch(next(app, splash), "start-2");
            // the start screen's countdown runs out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Activity screen = launch(next(app, start), "start-3");
            if (screen instanceof PRISActivityReadTaste) {
                // the first-run reading taste: its categories come, then the button that goes on
                final PRISActivityReadTaste taste = (PRISActivityReadTaste) screen;
                Loopback.waitFor(() -> taste.findViewById(R.id.tv_bottom).isShown());
                png(taste, "start-3");
                taste.findViewById(R.id.tv_bottom).performClick();
                launch(next(app, taste), "start-4");
            }
        } finally {
            server.stop();
        }
    }

    /** The next screen the app started, waited for while its requests are answered. */
    private static Intent next(Application app, Activity from) throws Exception {
        Loopback.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null ? next : shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent, String name) throws IOException {
        String className = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("could not load " + className + " (not in the build yet)", e);
        }
        System.out.println("launching " + className);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        png(activity, name);
        return activity;
    }

    private static void png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
