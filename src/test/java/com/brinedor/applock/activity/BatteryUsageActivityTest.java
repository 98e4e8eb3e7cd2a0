/*
 * Robolectric tests of the battery screen: its list of running apps, how it shows battery
 * broadcasts, the save action that ends apps and shows the time saved, the ad and card after
 * saving, and the card's links. Running apps are real host processes started through HostApps, and
 * the KillingActivityManager shadow routes killBackgroundProcesses to HostApps.kill, so a save
 * really ends them; tearDown stops whatever remains. The screen's AsyncTask work goes to a paused
 * executor, so each test decides when the app list arrives.
 */
package com.brinedor.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.SavePowerAdManager;
import com.brinedor.applock.views.WaterWave;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.AdUtils;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;

/**
 * With this shadow, ActivityManager.killBackgroundProcesses ends the matching HostApps processes
 * unless HostApps.killable is false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostApps.KillingActivityManager.class)
public class BatteryUsageActivityTest {
    /**
     * Holds AsyncTask work queued by the screen until runAll, so a test can see the screen before
     * its app list loads.
     */
    private final PausedExecutorService appsLoader = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // A null network means no connection; only the ad test switches to Wi-Fi.
        TestSupport.setNetwork(null);
        ShadowPausedAsyncTask.overrideExecutor(appsLoader);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the test's processes and resets killable, so neither carries into the next test.
        HostApps.stopAll();
        appsLoader.shutdown();
    }

    private BatteryUsageActivity launch() {
        // The launcher intent of the app's own package is passed in, as a launch from the home
        // screen would deliver it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(BatteryUsageActivity.class, launch).setup().get();
    }

    private BatteryUsageActivity launchAndLoadApps() {
        BatteryUsageActivity activity = launch();
        // runAll runs the queued app loading, and idling the main looper then delivers its result
        // to the screen.
        appsLoader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(BatteryUsageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the save button and waits for the flip, the card and the minutes saved. */
    private static void save(final BatteryUsageActivity activity, final String savedMinutes) throws Exception {
        // Waits until the card's text view exists and the minute field shows savedMinutes; tests
        // with no running apps pass an empty string, which the field must then show.
        activity.findViewById(R.id.btn_savePower).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.tv_re_supper_clean_down) != null
                && text(activity, R.id.tv_useTime_minute).equals(savedMinutes));
    }

    private void battery(int level, int status) {
        // The scale is 100, so the level is a percent; idling delivers the broadcast to the
        // screen's receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String packageName, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER activity is registered for launchable packages, so
        // getLaunchIntentForPackage finds one for them.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void launcherScreenOpensWithTheAppsApplication() {
        assertTrue(app instanceof LockerApplication);
        // AppLockService.appContext already holds this application before any screen opens.
        assertSame(app, AppLockService.appContext);
        BatteryUsageActivity activity = launchAndLoadApps();
        assertEquals(activity.getString(R.string.save_power), text(activity, R.id.btn_savePower));
    }

    @Test
    public void leavingTheScreenEndsItAndItsEvents() {
        ActivityController<BatteryUsageActivity> screen = Robolectric.buildActivity(BatteryUsageActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        // Pausing alone already finishes the screen; after stop and destroy it is no longer
        // registered on the default EventBus.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        screen.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void batteryBroadcastShowsLevelTimeLeftAndStatusByTier() {
        BatteryUsageActivity activity = launchAndLoadApps();
        // At 60 percent while discharging, the screen shows 60, a water level of 108, 14 h 24 min
        // (864 minutes, 14.4 per percent) and no status text.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("60", text(activity, R.id.tv_batteryNumber));
        assertEquals(108, ((WaterWave) activity.findViewById(R.id.wave)).getWaterLevel());
        assertEquals("14", text(activity, R.id.tv_useTime_hour));
        assertEquals("24", text(activity, R.id.tv_useTime_minute));
        assertEquals("", text(activity, R.id.tv_batteryStatus));

        // At 20 percent the hours drop to 4 and the status asks to charge; at 15 percent the time
        // is 2 h 24 min, 144 minutes or 9.6 per percent, a lower rate than at 60.
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("4", text(activity, R.id.tv_useTime_hour));
        assertEquals(activity.getString(R.string.goto_charge), text(activity, R.id.tv_batteryStatus));
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("2", text(activity, R.id.tv_useTime_hour));
        assertEquals("24", text(activity, R.id.tv_useTime_minute));

        // Charging at 90 percent gives 25 h 12 min, 1512 minutes or 16.8 per percent, and the
        // charging status.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("25", text(activity, R.id.tv_useTime_hour));
        assertEquals("12", text(activity, R.id.tv_useTime_minute));
        assertEquals(activity.getString(R.string.charging), text(activity, R.id.tv_batteryStatus));
    }

    @Test
    public void runningAppsShowWithTheirIconsWhileTheAppsOwnAreLeftOut() throws Exception {
        // Two processes of one package and uid, a second package, and a :remote process of the
        // app's own package, which the list must skip.
        HostApps.start("com.example.mail", 10061);
        HostApps.start("com.example.mail:sync", 10061);
        HostApps.start("com.example.maps", 10062);
        HostApps.start("cm.locker.applock.security.clean.master:remote", 10063);
        // Only mail is installed, with its own bitmap icon; maps is not installed at all.
        install("com.example.mail", false);
        Bitmap mailIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new BitmapDrawable(app.getResources(), mailIcon));

        BatteryUsageActivity activity = launch();
        // Before the executor runs, the loading panel shows and the save button does not take
        // taps.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_savePower).isClickable());

        appsLoader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_savePower).isClickable());
        // Mail's two processes count as one app and the own package is left out, so the count is
        // 2.
        assertEquals("2", text(activity, R.id.tv_appsCount));
        GridView grid = activity.findViewById(R.id.gv_runningApps);
        Set<Integer> launcherIcons = new HashSet<Integer>();
        Set<Bitmap> bitmaps = new HashSet<Bitmap>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Icons are set as view backgrounds; getCreatedFromResId gives the resource a drawable
            // was loaded from, here ic_launcher for the app without an installed icon.
            Drawable icon = ((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_runningApps)).getBackground();
            if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() == mailIcon) {
                bitmaps.add(mailIcon);
            } else {
                launcherIcons.add(shadowOf(icon).getCreatedFromResId());
            }
        }
        assertEquals(1, bitmaps.size());
        assertEquals(Set.of(R.drawable.ic_launcher), launcherIcons);
    }

    @Test
    public void noRunningAppsShowAnEmptyGridAndCount() {
        BatteryUsageActivity activity = launchAndLoadApps();
        assertEquals("0", text(activity, R.id.tv_appsCount));
        // With no running apps the grid gets no adapter at all rather than an empty one.
        assertEquals(null, ((GridView) activity.findViewById(R.id.gv_runningApps)).getAdapter());
    }

    @Test
    public void saveKillsTheAppsFlipsTheCircleAndShowsTheTimeSaved() throws Exception {
        HostApps.start("com.example.mail", 10061);
        HostApps.start("com.example.maps", 10062);
        BatteryUsageActivity activity = launchAndLoadApps();
        // Taken before saving, so its translation afterwards shows that the icons slid left.
        View firstIcon = ((GridView) activity.findViewById(R.id.gv_runningApps)).getChildAt(0);

        // Ending the two apps saves 16 minutes, under an hour.
        save(activity, "16");
        assertTrue(firstIcon.getTranslationX() < 0);
        assertEquals("0", text(activity, R.id.tv_useTime_hour));
        assertEquals(activity.getString(R.string.prolong_use_time), text(activity, R.id.tv_beforeTime));
        ImageView circle = activity.findViewById(R.id.iv_circle_outer);
        assertEquals(R.drawable.battery_saved, shadowOf(circle.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_stars).getVisibility());
    }

    @Test
    public void timeSavedIsAtLeastOneMinute() throws Exception {
        HostApps.start("com.example.mail", 10061);
        // The process survives the kill, yet one minute is still shown as saved.
        HostApps.killable = false;
        BatteryUsageActivity activity = launchAndLoadApps();
        save(activity, "1");
        assertEquals("0", text(activity, R.id.tv_useTime_hour));
    }

    @Test
    public void timeSavedIsAtMostThreeHours() throws Exception {
        // Twenty-three apps under distinct uids; the saved time shows 3 h 0 min, the upper bound.
        for (int i = 0; i < 23; i++) {
            HostApps.start("com.example.app" + i, 10100 + i);
        }
        BatteryUsageActivity activity = launchAndLoadApps();
        save(activity, "0");
        assertEquals("3", text(activity, R.id.tv_useTime_hour));
    }

    @Test
    public void loadedAdSlidesTheHeaderUpAndATapMakesTheNextScreenLoadAnother() throws Exception {
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        final BatteryUsageActivity activity = launchAndLoadApps();
        // The ad must be loaded before the save, so the result screen has it to show.
        TestSupport.waitUntil(() -> SavePowerAdManager.getInstance().getNativeAd().isAdLoaded());
        save(activity, "");
        // The header slides up to a negative translation and the back button appears once the ad
        // is placed.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rl_top).getTranslationY() < 0
                && activity.findViewById(R.id.iv_back).getVisibility() == View.VISIBLE);
        View card = ((View) activity.findViewById(R.id.tv_re_supper_clean_down).getParent());
        // With an ad, the card sits 100 dp from the top, where the test without an ad expects the
        // header height plus 20 dp.
        assertEquals(AdUtils.dip2px(activity, 100), ((RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thome_wall_view).getVisibility());
        assertEquals("Sponsored", text(activity, R.id.native_ad_title));

        NativeAd shown = SavePowerAdManager.getInstance().getNativeAd();
        // Launching again keeps the shown ad; after it is tapped, the next launch has a different
        // one.
        launch();
        assertSame(shown, SavePowerAdManager.getInstance().getNativeAd());

        activity.findViewById(R.id.lin_ad_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        assertNotSame(shown, SavePowerAdManager.getInstance().getNativeAd());
        // Lets the ad's background threads end before the next test.
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    public void withoutAnAdTheCardShowsBelowTheHeader() throws Exception {
        BatteryUsageActivity activity = launchAndLoadApps();
        save(activity, "");
        View card = ((View) activity.findViewById(R.id.tv_re_supper_clean_down).getParent());
        // Without an ad the card sits the header height plus 20 dp down, the wall view stays gone
        // and the header keeps translation 0.
        int headerHeight = activity.findViewById(R.id.rl_top).getHeight();
        assertEquals(headerHeight + AdUtils.dip2px(activity, 20), ((RelativeLayout.LayoutParams) card.getLayoutParams()).topMargin);
        assertEquals(View.GONE, activity.findViewById(R.id.thome_wall_view).getVisibility());
        assertEquals(0f, activity.findViewById(R.id.rl_top).getTranslationY(), 0f);
    }

    @Test
    public void cardLinksOpenTheBatterySaverOrTheirPagesAndBackCloses() throws Exception {
        // With the store package installed but no battery saver, the recommend link opens the web
        // redirect screen on an https address.
        install("com.android.vending", false);
        BatteryUsageActivity activity = launchAndLoadApps();
        save(activity, "");

        activity.findViewById(R.id.tv_junk_to_recommend_store).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra("webUriString").startsWith("https://"));

        // Once the saver package is installed with a launcher activity, the same link starts that
        // package instead.
        install("cm.du.go.battery.saver", true);
        activity.findViewById(R.id.tv_junk_to_recommend_store).performClick();
        assertEquals("cm.du.go.battery.saver", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // The clean link also opens the web redirect screen on an https address.
        activity.findViewById(R.id.tv_re_supper_clean_down).performClick();
        Intent clean = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), clean.getComponent().getClassName());
        assertTrue(clean.getStringExtra("webUriString").startsWith("https://"));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
