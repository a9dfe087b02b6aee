package com.bralerix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvonix.stubserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: on a device with the packages in the start.packages property installed (by
 * default the keyboard the theme is for), starts the manifest's launcher activity (or the activity
 * named by the start.activity property) as Android would, runs the main looper until no new screen opens for
 * 10 s, prints each activity that starts and saves a PNG of each screen under target/screens/ as it
 * hands on (or, for the last one, once it has settled). The app's servers are the local stand-in
 * in stubs/, serving stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static LocalServer server;

    /**
     * Runs before the app is created, on the address the app's settings default to.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start(new File("stubs/data"), 8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String pkg : System.getProperty("start.packages", "com.emoji.coolkeyboard").split(",")) {
            if (!pkg.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                shadowOf(context.getPackageManager()).installPackage(info);
            }
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        long quiet = 0;
        int screen = 0;
        Activity current = null;
        while (intent != null || quiet < 10000) {
            if (intent != null) {
                if (current != null) {
                    save(current, ++screen);
                }
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("started: " + type.getName());
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
                quiet += 100;
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        save(current, ++screen);
    }

    private static void save(Activity activity, int index) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
