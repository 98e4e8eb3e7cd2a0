/*
 * Checks how the lock view fills its THomewallView. The first lock shows a local house ad while
 * FacebookAdManager2 loads a wall ad. Later locks reuse that ad and raise SHOW_FB_COUNT. An ad
 * that has grown old is swapped for a freshly loaded one. A count of 5 switches to the server's
 * house ad and resets the count. A tapped ad is not reused. A short screen, or no network,
 * requests nothing. The class qualifiers give a tall screen, and the one short-screen test
 * overrides them.
 */
package com.brinedor.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.applock.LockScreen;
import com.brinedor.applock.ad.FacebookAdManager2;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wall ad and the house ads of the lock screen, on a screen tall enough for them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LockScreenAdsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        LockScreen.start(0, 1, "1234");
    }

    private static int shownCount() {
        return PreferenceStore.getInt(AdTimeKeys.SHOW_FB_COUNT, 0);
    }

    private static String houseAdText(AppLockView view) {
        THomewallView wall = view.findViewById(R.id.thome_wall_view);
        return ((TextView) wall.getChildAt(0)).getText().toString();
    }

    /** The first lock view asks for the wall ad, shows the local house ad meanwhile; waits for the load. */
    private static NativeAd firstWallAd() throws Exception {
        AppLockView view = LockScreen.lock();
        assertEquals("House ad 2", houseAdText(view));
        assertEquals(0, shownCount());
        TestSupport.waitUntil(() -> FacebookAdManager2.getInstance().getWallAd().isAdLoaded()
                && PreferenceStore.getLong(AdTimeKeys.WALL_AD_LOADED_TIME, 0) > 0);
        return FacebookAdManager2.getInstance().getWallAd();
    }

    @Test
    public void loadedWallAdIsReusedInLogoModeAndReplacedByItsPreloadWhenOld() throws Exception {
        NativeAd wallAd = firstWallAd();

        AppLockView view = LockScreen.relock();
        THomewallView wall = view.findViewById(R.id.thome_wall_view);
        Ad2WithViewpagerView pages = (Ad2WithViewpagerView) wall.getChildAt(0);
        // A reused ad switches the header to logo mode: the app icon is hidden, the app name
        // stays, and the logo gets a background.
        assertEquals("Sponsored", ((TextView) pages.firstAdView.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.img_app_icon).getVisibility());
        assertEquals("Mail", ((TextView) view.findViewById(R.id.txt_app_name)).getText().toString());
        assertNotNull(view.findViewById(R.id.img_logo).getBackground());
        assertEquals(1, shownCount());
        assertSame(wallAd, FacebookAdManager2.getInstance().getWallAd());

        // Moving the load time an hour back makes the ad old. The next relock still shows it
        // (count 2) but starts a new load. Once the stored time passes old, the following relock
        // shows a different ad (count 3).
        final long old = System.currentTimeMillis() - 60 * 60 * 1000L;
        PreferenceStore.putLong(AdTimeKeys.WALL_AD_LOADED_TIME, old);
        LockScreen.relock();
        assertSame(wallAd, FacebookAdManager2.getInstance().getWallAd());
        assertEquals(2, shownCount());
        TestSupport.waitUntil(() -> PreferenceStore.getLong(AdTimeKeys.WALL_AD_LOADED_TIME, 0) > old);
        LockScreen.relock();
        assertNotSame(wallAd, FacebookAdManager2.getInstance().getWallAd());
        assertEquals(3, shownCount());
        TestSupport.waitForAdThreadsToEnd();
    }

    @Test
    public void atTheShowCountTheHouseAdIsShownAndTheCountStartsAgain() throws Exception {
        firstWallAd();
        // At a count of 5 the relock shows the server house ad, which FotoAdStrategy gives as this
        // app's store link, and resets the count to 0.
        PreferenceStore.putInt(AdTimeKeys.SHOW_FB_COUNT, 5);
        AppLockView view = LockScreen.relock();
        assertTrue(houseAdText(view).startsWith("market://"));
        assertEquals(FotoAdStrategy.getMadWallInfo(), houseAdText(view));
        assertEquals(0, shownCount());

        // With the last house-ad request 31 minutes back, a count of 5 shows the local house ad
        // instead, and a newer request time is stored.
        final long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        PreferenceStore.putLong(AdTimeKeys.HOME_AD_REQUEST_TIME, old);
        PreferenceStore.putInt(AdTimeKeys.SHOW_FB_COUNT, 5);
        view = LockScreen.relock();
        assertEquals("House ad 2", houseAdText(view));
        assertTrue(PreferenceStore.getLong(AdTimeKeys.HOME_AD_REQUEST_TIME, 0) > old);
    }

    @Test
    public void tappedWallAdIsNotReused() throws Exception {
        NativeAd wallAd = firstWallAd();
        AppLockView view = LockScreen.relock();
        Ad2WithViewpagerView pages = (Ad2WithViewpagerView) ((THomewallView) view.findViewById(R.id.thome_wall_view)).getChildAt(0);
        // After a tap, the next relock drops the tapped ad and shows the server house ad. The
        // count stays at 1 because no wall ad was shown.
        pages.firstAdView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FacebookAdManager2.getInstance().isAdClicked());

        view = LockScreen.relock();
        assertNotSame(wallAd, FacebookAdManager2.getInstance().getWallAd());
        assertEquals(FotoAdStrategy.getMadWallInfo(), houseAdText(view));
        assertEquals(1, shownCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void shortScreenOrNoConnectionRequestsNothing() throws Exception {
        // On a 320x470 dp screen the lock requests no wall ad at all.
        LockScreen.lock();
        assertNull(FacebookAdManager2.getInstance().getWallAd());

        // The network is removed before freshStart, and the stored load time is zeroed. A relock
        // with no connection must still request no ad.
        TestSupport.setNetwork(null);
        TestSupport.freshStart();
        PreferenceStore.putLong(AdTimeKeys.WALL_AD_LOADED_TIME, 0);
        LockScreen.relock();
        assertNull(FacebookAdManager2.getInstance().getWallAd());
    }
}
