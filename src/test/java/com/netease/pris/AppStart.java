package com.netease.pris;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
 * the launcher activity through its launcher intent, lets the main looper settle, follows the screen it
 * opens, and saves a PNG of each window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch, "start-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next != null) {
            launch(next, "start-2");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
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
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        return activity;
    }
}
