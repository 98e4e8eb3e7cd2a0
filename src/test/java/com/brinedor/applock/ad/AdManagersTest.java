/*
 * Robolectric tests that call the ad managers' singletons directly and judge them by the
 * MessageEventBus messages they post, the ad instances they return, and the load times they store
 * in PreferenceStore. Inbox is registered on the default EventBus in setUp and keeps each message
 * as its receiveName and type joined by a space, which the tests count. Ads are made stale by
 * backdating stored times and tapped through a plain View registered for interaction; several
 * tests end by waiting for the ad threads.
 */
package com.brinedor.applock.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.brinedor.TestSupport;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;
import com.duapps.ad.b_2;
import com.facebook.ads.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The ad managers whose screens are not part of this code, called as those screens would. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Inbox inbox = new Inbox();

    public static class Inbox {
        final List<String> messages = new ArrayList<String>();

        /**
         * Runs each subscriber call on the main thread, so messages land in the list when the main
         * looper runs.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessage(MessageEventBus message) {
            messages.add(message.receiveName + " " + message.type);
        }

        /**
         * Counts exact matches, so a message posted twice counts two.
         */
        int count(String message) {
            int count = 0;
            for (String received : messages) {
                count += received.equals(message) ? 1 : 0;
            }
            return count;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Registered after the reset; the 3G test registers again after its second freshStart.
        EventBus.getDefault().register(inbox);
    }

    /** The user taps the ad where its screen shows it. */
    private void tap(NativeAd ad) {
        // A new View is registered with the ad and clicked; idling runs the work the click posts
        // to the main looper.
        View view = new View(app);
        ad.registerViewForInteraction(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chargeAdIsReusedInItsCacheTimePreloadedWhenOlderAndReloadedWhenTapped() throws Exception {
        ChargeAdManager.getInstance().fetchAd(app);
        TestSupport.waitUntil(() -> inbox.count("ChargeViewAd_FB 1") == 1);
        NativeAd first = ChargeAdManager.getInstance().getFbAd();

        // A second fetch inside the cache time returns the same ad and posts the loaded message
        // again, making two.
        ChargeAdManager.getInstance().fetchAd(app);
        assertSame(first, ChargeAdManager.getInstance().getFbAd());
        assertEquals(2, inbox.count("ChargeViewAd_FB 1"));

        // With the stored time an hour back, fetch still returns the old ad but starts a new load,
        // whose stored time is newer; the next fetch switches to that ad.
        final long old = System.currentTimeMillis() - 60 * 60 * 1000L;
        PreferenceStore.putLong(AdTimeKeys.CHARGE_FB_AD_TIME, old);
        ChargeAdManager.getInstance().fetchAd(app);
        assertSame(first, ChargeAdManager.getInstance().getFbAd());
        TestSupport.waitUntil(() -> PreferenceStore.getLong(AdTimeKeys.CHARGE_FB_AD_TIME, 0) > old);
        ChargeAdManager.getInstance().fetchAd(app);
        NativeAd backup = ChargeAdManager.getInstance().getFbAd();
        assertNotSame(first, backup);

        // After a tap, the next fetch returns a different ad right away.
        tap(backup);
        ChargeAdManager.getInstance().fetchAd(app);
        assertNotSame(backup, ChargeAdManager.getInstance().getFbAd());
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    public void chargeAdNeedsWifiOrAMobileConnectionInAConfigured3GCountry() throws Exception {
        // With no network, and then on mobile with a country list of only BR, fetch leaves the ad
        // null.
        TestSupport.setNetwork(null);
        ChargeAdManager.getInstance().fetchAd(app);
        assertNull(ChargeAdManager.getInstance().getFbAd());

        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        PreferenceStore.putString(AdTimeKeys.CONFIG_JSON, "{\"3GAdCountry\": [\"BR\"]}");
        ChargeAdManager.getInstance().fetchAd(app);
        assertNull(ChargeAdManager.getInstance().getFbAd());

        TestSupport.freshStart();
        EventBus.getDefault().register(inbox);
        // After another reset, a list holding br and us lets the load through and the loaded
        // message arrives once.
        PreferenceStore.putString(AdTimeKeys.CONFIG_JSON, "{\"3GAdCountry\": [\"br\", \"us\"]}");
        ChargeAdManager.getInstance().fetchAd(app);
        TestSupport.waitUntil(() -> inbox.count("ChargeViewAd_FB 1") == 1);
    }

    @Test
    public void themeDetailAdReportsItsLoadAndTap() throws Exception {
        FacebookAdManager.getInstance().loadThemeDetailAd(app);
        TestSupport.waitUntil(() -> inbox.count("ThemeDetails_FB 1") == 1);
        // The load posts type 1 under ThemeDetails_FB, and the tap on that ad posts type 3.
        tap(FacebookAdManager.getInstance().getThemeDetailAd());
        TestSupport.waitUntil(() -> inbox.count("ThemeDetails_FB 3") == 1);
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void cleanMemoryAdReusesTheLockScreensFreshWallAdElseLoadsItsOwn() throws Exception {
        final List<String> loaded = new ArrayList<String>();
        // Records whether the delivered ad is the wall ad of FacebookAdManager2, and the
        // isFromAppLockCache flag.
        FacebookAdManager.getInstance().setCleanMemoryListener(new FacebookAdManager.CleanMemoryAdListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd, boolean isFromAppLockCache) {
                loaded.add((nativeAd == FacebookAdManager2.getInstance().getWallAd()) + " " + isFromAppLockCache);
            }

            @Override
            public void onAdClicked() {
            }
        });
        FacebookAdManager.getInstance().loadCleanMemoryAd(app);
        TestSupport.waitUntil(() -> loaded.size() == 1);
        // With no wall ad yet, the clean memory ad is loaded on its own.
        assertEquals("false false", loaded.get(0));

        FacebookAdManager2.getInstance().loadAds(app);
        TestSupport.waitUntil(() -> inbox.count("LockViewAd_FB 1") == 1);
        FacebookAdManager.getInstance().loadCleanMemoryAd(app);
        // Once the wall ad is loaded, it is handed over with the cache flag set, with no wait.
        assertEquals("true true", loaded.get(1));

        // A wall ad time an hour back makes the next call load its own ad again.
        PreferenceStore.putLong(AdTimeKeys.WALL_AD_LOADED_TIME, System.currentTimeMillis() - 60 * 60 * 1000L);
        FacebookAdManager.getInstance().loadCleanMemoryAd(app);
        TestSupport.waitUntil(() -> loaded.size() == 3);
        assertEquals("false false", loaded.get(2));
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    public void mainWallAdIsReusedUntilTappedAndItsStrategyRefreshedWhenStale() throws Exception {
        MainWallAdManager.getInstance().initialize(app);
        // The first initialize posts MainWallAd 4 once and stores a strategy time.
        assertEquals(1, inbox.count("MainWallAd 4"));
        assertTrue(PreferenceStore.getLong(AdTimeKeys.MAIN_WALL_STRATEGY_TIME, 0) > 0);
        TestSupport.waitUntil(() -> inbox.count("MainWallAd_FB 1") == 1);
        NativeAd first = MainWallAdManager.getInstance().getNativeAd();

        MainWallAdManager.getInstance().initialize(app);
        assertSame(first, MainWallAdManager.getInstance().getNativeAd());
        assertEquals(2, inbox.count("MainWallAd_FB 1"));
        // The second initialize reuses the ad, posts the loaded message again and posts MainWallAd
        // 5 once.
        assertEquals(1, inbox.count("MainWallAd 5"));

        tap(first);
        // After a tap, initialize replaces the ad at once with another, non-null one.
        MainWallAdManager.getInstance().initialize(app);
        assertNotSame(first, MainWallAdManager.getInstance().getNativeAd());
        assertNotNull(MainWallAdManager.getInstance().getNativeAd());
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    public void savePowerAdIsReportedOnTheMainThreadOnceItsLoadTimeIsStored() throws Exception {
        final List<String> loaded = new ArrayList<String>();
        SavePowerAdManager.getInstance().setListener(new SavePowerAdManager.SavePowerAdCallback() {
            @Override
            public void onAdLoaded(NativeAd fbAd, b_2 bdAd) {
                // Records whether the callback runs on the main thread and whether the load time
                // was already stored at that point.
                loaded.add((Looper.myLooper() == Looper.getMainLooper()) + " "
                        + (PreferenceStore.getLong(AdTimeKeys.SAVE_POWER_FB_AD_TIME, 0) > 0));
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdError() {
            }
        });
        // Both must hold for the single callback.
        SavePowerAdManager.getInstance().requestAd(app);
        TestSupport.waitUntil(() -> loaded.size() == 1);
        assertEquals("true true", loaded.get(0));
    }
}
