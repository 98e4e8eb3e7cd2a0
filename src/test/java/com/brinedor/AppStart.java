/*
 * Drives the launch path with a fixed battery state and saves the result as an image. A sticky
 * battery broadcast at 64 of 100, discharging, is sent first. BatteryUsageActivity is then built
 * from the package's own launch intent and taken through setup. The main looper runs for about a
 * second before the window's decor view is drawn into a bitmap and written out as PNG.
 */
package com.brinedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.brinedor.applock.activity.BatteryUsageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as Android does: the Application, then the launcher activity, with
 * the battery's sticky broadcast; what the screen shows is written to target/start-screen.png.
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before the activity exists: a sticky broadcast stays stored, so a receiver
        // registered later for ACTION_BATTERY_CHANGED gets it at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(BatteryUsageActivity.class, launch).setup().get();
        // Each round sleeps 10 ms of real time for background threads and moves the looper's clock
        // 10 ms so delayed messages run; 100 rounds give about a second of each.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 411 by 891 dp at xxhdpi, three pixels per dp, so the bitmap is about
        // 1233 by 2673 pixels; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}
