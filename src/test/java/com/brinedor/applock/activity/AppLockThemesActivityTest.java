/*
 * Robolectric tests of the theme list screen. One follows the lock view's theme button to the
 * intent it starts, opens the list with that intent, taps a theme and checks the stored theme and
 * the next lock view. The other checks that the list's ad is reused while fresh and replaced after
 * a tap or once its stored time is old.
 */
package com.brinedor.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.LockScreen;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.views.AppLockCustomTotalView;
import com.brinedor.applock.views.AppLockView;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLockThemesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        // Each test starts from a reset state with a Wi-Fi connection, under which the second
        // test's ads load.
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    private static AppLockThemesActivity open() {
        return Robolectric.buildActivity(AppLockThemesActivity.class).setup().get();
    }

    /** Opens the screen, and waits for the ad it asks for. */
    private static NativeAd openAndLoadAd() throws Exception {
        open();
        // Waits for the stored load time as well as the loaded ad, because the stale case below
        // rewrites that time.
        TestSupport.waitUntil(() -> ThemeListAdManager.getInstance().getNativeAd().isAdLoaded()
                && PreferenceStore.getLong(AdTimeKeys.THEME_LIST_AD_TIME, 0) > 0);
        return ThemeListAdManager.getInstance().getNativeAd();
    }

    @Test
    public void themeButtonOpensTheThemesAndATapAppliesOneToTheNextLockView() throws Exception {
        // Theme type 0 and id 1 to start, with the password 1234 that relock types.
        LockScreen.start(0, 1, "1234");
        AppLockView view = LockScreen.lock();
        view.findViewById(R.id.img_theme).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockThemesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromAppLocker", false));

        AppLockThemesActivity themes = Robolectric.buildActivity(AppLockThemesActivity.class, intent).setup().get();
        ListView list = TestSupport.find(themes.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        // The tap went to child 1 of row 1 of the two-row list; that theme stores type 2 and id 4
        // and the screen finishes itself.
        assertEquals(2, PreferenceStore.getInt(AdTimeKeys.THEME_TYPE, 0));
        assertEquals(4, PreferenceStore.getInt(AdTimeKeys.THEME_ID, 0));
        assertTrue(themes.isFinishing());

        // The lock shown after unlocking and locking again holds an AppLockCustomTotalView, so the
        // chosen theme reaches the next lock view.
        assertNotNull(TestSupport.find(LockScreen.relock(), AppLockCustomTotalView.class));
    }

    @Test
    public void themeListAdIsReusedWithinItsCacheTimeAndRequestedAgainWhenClickedOrStale() throws Exception {
        NativeAd first = openAndLoadAd();
        AppLockThemesActivity themes = open();
        assertSame(first, ThemeListAdManager.getInstance().getNativeAd());
        // A second open within the cache time keeps the same NativeAd instance and shows its
        // Sponsored label.
        assertNotNull(TestSupport.findText(themes.getWindow().getDecorView(), "Sponsored"));

        themes.findViewById(R.id.lin_ad_content).performClick();
        // Idling runs the work the click posted before the next open, which must then load a
        // different ad.
        shadowOf(Looper.getMainLooper()).idle();
        NativeAd second = openAndLoadAd();
        assertNotSame(first, second);

        // Backdating the stored time by 31 minutes, 1,860,000 ms, makes the next open replace the
        // ad; the new instance is there as soon as open returns, with no wait.
        PreferenceStore.putLong(AdTimeKeys.THEME_LIST_AD_TIME, System.currentTimeMillis() - 31 * 60 * 1000L);
        open();
        assertNotSame(second, ThemeListAdManager.getInstance().getNativeAd());
        // Lets the ad requests' background threads end before the next test starts.
        TestSupport.waitForAdThreadsToEnd();
    }
}
