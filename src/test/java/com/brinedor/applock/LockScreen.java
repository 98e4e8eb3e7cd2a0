/*
 * Test helper that sets up a running app lock and then plays the user's part. start writes the
 * theme, password and locked-app list to PreferenceStore, installs two packages on the shadow
 * package manager and creates AppLockService, so it must run before the other methods.
 * bringToFront feeds a usage event and advances the main looper, view looks among the window
 * manager's root views, and lock, relock and type are built from those two.
 */
package com.brinedor.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.brinedor.TestSupport;
import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Drives the lock screen from its start, AppLockService, as the host would: installed apps, usage
 * events, and the settings that the setup screens write.
 */
public final class LockScreen {
    /**
     * Only LOCKED_APP is in the list that start writes; OTHER_APP is installed but left out of it.
     */
    public static final String LOCKED_APP = "com.example.mail";
    public static final String OTHER_APP = "com.example.notes";

    private LockScreen() {
    }

    /** Settings as the setup screens write them, two installed apps, and the service started. */
    public static void start(int themeType, int themeId, String password) {
        PreferenceStore.putInt(AdTimeKeys.THEME_TYPE, themeType);
        PreferenceStore.putInt(AdTimeKeys.THEME_ID, themeId);
        PreferenceStore.putString(AdTimeKeys.PASSWORD, password);
        PreferenceStore.putString(AdTimeKeys.LOCKED_APPS, "com.example.bank;" + LOCKED_APP);
        install(LOCKED_APP, "Mail", Color.RED);
        install(OTHER_APP, "Notes", Color.GREEN);
        // Preferences and packages are set up first, so they are in place when the service's
        // onCreate runs; create() delivers no start command.
        Robolectric.buildService(AppLockService.class).create();
    }

    private static void install(String packageName, String label, int color) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Label lookups use nonLocalizedLabel when it is set, so the label needs no string
        // resource.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        // A 48x48 icon in the given color with one white pixel at (0,0); the two apps get red and
        // green, so their icons differ.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        icon.setPixel(0, 0, Color.WHITE);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(context.getResources(), icon));
    }

    /** The app comes to the foreground; the service's polls run. */
    public static void bringToFront(String packageName) throws Exception {
        UsageStatsManager usageStats = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Each of four rounds sleeps 5 ms of real time and then advances the main looper by one
        // poll interval, running whatever the service has due in that span.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppLockService.POLL_INTERVAL_MILLIS));
        }
    }

    /** The lock view in its overlay window, or null. */
    public static AppLockView view() {
        // Only root views added through the window manager are searched, and the first AppLockView
        // found is returned.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof AppLockView) {
                return (AppLockView) view;
            }
        }
        return null;
    }

    public static AppLockView lock() throws Exception {
        bringToFront(LOCKED_APP);
        // Waits through TestSupport until view() finds the lock view, then looks it up again for
        // the result.
        TestSupport.waitUntil(() -> view() != null);
        return view();
    }

    /** Unlocks with the code 1234, and locks again after another app came to the foreground. */
    public static AppLockView relock() throws Exception {
        // Bringing OTHER_APP forward between the unlock and lock() lets the service see a
        // different app before LOCKED_APP returns.
        type("1234");
        bringToFront(OTHER_APP);
        return lock();
    }

    public static void type(String keys) {
        // Each key is found by its text inside the current lock view and clicked; the main looper
        // is idled once after the last key, so work posted by the clicks runs.
        for (char key : keys.toCharArray()) {
            TestSupport.findText(view(), String.valueOf(key)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
