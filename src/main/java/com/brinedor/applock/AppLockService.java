/*
 * Runs as a sticky started service that polls UsageStatsManager every half second on the main
 * looper and tracks the latest app moved to the foreground. When that app is in the ';'-separated
 * locked list, it adds a full-screen overlay window. The poll runnable reschedules itself until
 * onDestroy removes it. checkForegroundApp acts only when the foreground package changes, and no
 * new view is shown while one exists. The listener's onClose removes the overlay through
 * closeLockView, which also runs on destroy, so the lockView reference alone tells whether a lock
 * is showing.
 */
package com.brinedor.applock;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import java.util.Arrays;

/**
 * The start of the lock screen: watches which app comes to the foreground and, when it is one of
 * LOCKED_APPS, shows an AppLockView over it. Once the view is gone, that app is not locked again
 * until another app has come to the foreground.
 */
public class AppLockService extends Service {
    public static Context appContext;

    /**
     * Both the poll period and the width of the first usage-event query window, since onCreate
     * starts lastQueryTime this far back.
     */
    static final long POLL_INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * End of the last queried event window; each poll queries from here to now, so consecutive
     * windows meet without overlap or gap.
     */
    private long lastQueryTime;
    /**
     * Last package seen moving to the foreground; a lock is considered only when this changes.
     */
    private String foregroundPackage;
    /**
     * Non-null exactly while an overlay is added to the window manager.
     */
    private AppLockView lockView;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // Rescheduled after the check, so the next poll starts 500 ms after this one finishes
            // rather than on a fixed clock.
            handler.postDelayed(this, POLL_INTERVAL_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the first query window one interval in the past, so the first poll can see a
        // foreground move that just happened.
        lastQueryTime = System.currentTimeMillis() - POLL_INTERVAL_MILLIS;
        handler.post(poll);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // carries nothing this service reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending poll first keeps a late poll from adding a new overlay after the
        // view is closed.
        handler.removeCallbacks(poll);
        closeLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkForegroundApp() {
        UsageStatsManager usageStats = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(lastQueryTime, now);
        lastQueryTime = now;
        String latest = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // Walks every event in the window, and the last MOVE_TO_FOREGROUND wins: A then B in one
        // window leaves latest = B.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                latest = event.getPackageName();
            }
        }
        // With no foreground move in the window, or the same app again, state is unchanged; this
        // keeps an unlocked app from locking again while it stays in front.
        if (latest == null || latest.equals(foregroundPackage)) {
            return;
        }
        foregroundPackage = latest;
        String lockedApps = PreferenceStore.getString(AdTimeKeys.LOCKED_APPS, "");
        // Exact match against the split list: 'a.b;c.d' locks c.d but not c, and an empty list
        // splits to one empty entry that no package name equals.
        if (lockView == null && Arrays.asList(lockedApps.split(";")).contains(latest)) {
            showLockView(latest);
        }
    }

    private void showLockView(String packageName) {
        PackageManager packageManager = getPackageManager();
        Drawable icon;
        String label;
        try {
            // Icon and label are read before the view is built, so an uninstalled package returns
            // with lockView still null.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            icon = packageManager.getApplicationIcon(info);
            label = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AppLockService", "locked app not installed: " + packageName);
            return;
        }
        lockView = new AppLockView(this);
        lockView.setAppLockerViewListener(new AppLockView.AppLockListener() {
            @Override
            public void onUnlock(boolean unlockSuccess) {
                // The app stays unlocked while it stays in the foreground: only a change of the
                // foreground app shows the lock again.
            }

            @Override
            public void onClose(boolean unlockSuccess) {
                closeLockView();
            }
        });
        lockView.setAppInfo(icon, label);
        lockView.setWallpaper(icon);
        // Android O and later require TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(lockView, params);
    }

    private void closeLockView() {
        if (lockView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(lockView);
            // Released after removal and then cleared, so the next foreground change to a locked
            // app can show a fresh view.
            lockView.release();
            lockView = null;
        }
    }
}
