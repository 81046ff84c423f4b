package com.evlevan.remixlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evlevan.remixlive.app.HomeUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command, not a test: Robolectric is the host that stands in for the device.
 * It starts the launcher activity that the manifest names, starts the services that the app asks
 * for, and writes what the screen shows into target/screenshots/ (home.png, then pads.png once a
 * project is opened).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartOnHost {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The engine asks for a frame on every frame: frames run only as the host's clock moves on.
        ShadowChoreographer.setPaused(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeUi hands = new HomeUi();
        Activity home = launch(launch);
        screenshot(home, "home.png");

        // A person's tap on the projects tab's add button: the home creates a project, loads it and
        // starts the pads screen.
        hands.click(home.getString(R.string.add_button_desc));
        hands.await("the pads screen started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity pads = launch(shadowOf(app).getNextStartedActivity());
        screenshot(pads, "pads.png");
    }

    /** Creates the activity that the intent names, and the services that it starts. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1);
        }
        runFor(1000);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Service> serviceClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper's frames for that long, 16 ms apart. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Writes what the activity's window shows to target/screenshots/NAME (kept out of the repository). */
    public static void screenshot(Activity activity, String name) throws IOException {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Writes what the window of the view shows (a dialog's, say) to target/screenshots/NAME. */
    public static void screenshot(View view, String name) throws IOException {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(dir, name).getAbsolutePath());
    }
}
