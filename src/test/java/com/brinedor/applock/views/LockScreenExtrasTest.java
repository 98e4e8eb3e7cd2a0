/*
 * Checks the lock view's parts that follow the stored config. An update hint appears for a newer
 * latestVersion. Red dots appear while aGiftNumber or aThemeNumber exceeds the numbers stored in
 * GIFT_NUMBER and THEME_NUMBER. A gift panel, AppsRecommdView, opens from the gift button. Each
 * test writes the config JSON straight into CONFIG_JSON before locking, so no server is involved.
 */
package com.brinedor.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.LockScreen;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen's update hint, red dots and gift panel. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenExtrasTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        LockScreen.start(0, 1, "1234");
    }

    /** The config that an earlier start loaded from the config server. */
    private static void config(String json) {
        PreferenceStore.putString(AdTimeKeys.CONFIG_JSON, json);
    }

    @Test
    public void newerVersionShowsTheUpdateHintOnceAndGoSetOpensTheStorePage() throws Exception {
        // A package named com.android.vending is installed before the go-set button is tapped.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        config("{\"latestVersion\": \"1.2.0\"}");
        AppLockView view = LockScreen.lock();
        View hint = view.findViewById(R.id.fra_update_show);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The hint's title joins the app name and the config's version.
        assertEquals("App Locker 1.2.0", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());

        // Go set hides the hint and opens this app's market page. A later relock shows no hint, so
        // the hint appears once per version.
        view.findViewById(R.id.btn_go_set).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(View.GONE, LockScreen.relock().findViewById(R.id.fra_update_show).getVisibility());
    }

    @Test
    public void nextTimeHidesTheHintForThatVersionAndAnUpToDateAppShowsNone() throws Exception {
        config("{\"latestVersion\": \"1.0.10\"}");
        AppLockView view = LockScreen.lock();
        // Next time hides the hint, and the relock that follows keeps it hidden for this version.
        view.findViewById(R.id.txt_next_tip).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.fra_update_show).getVisibility());
        assertEquals(View.GONE, LockScreen.relock().findViewById(R.id.fra_update_show).getVisibility());

        // With the last shown version cleared after freshStart, a latestVersion of 1.0 still shows
        // no hint.
        TestSupport.freshStart();
        PreferenceStore.putString(AdTimeKeys.LAST_SHOWN_VERSION, "");
        config("{\"latestVersion\": \"1.0\"}");
        assertEquals(View.GONE, LockScreen.relock().findViewById(R.id.fra_update_show).getVisibility());
    }

    @Test
    public void redDotsShowForNewerNumbersUntilTheirButtonIsTapped() throws Exception {
        // The config numbers exceed the stored ones, which default to 0, so both dots show.
        config("{\"aGiftNumber\": 3, \"aThemeNumber\": 2}");
        AppLockView view = LockScreen.lock();
        assertEquals(View.VISIBLE, view.findViewById(R.id.red_circle).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.red_circle_theme).getVisibility());

        // Each tap copies its config number into the store (3 and 2) and hides its dot. Stored and
        // config numbers are then equal, so the relock shows neither dot.
        view.findViewById(R.id.img_gift).performClick();
        view.findViewById(R.id.img_theme).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.red_circle).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.red_circle_theme).getVisibility());
        assertEquals(3, PreferenceStore.getInt(AdTimeKeys.GIFT_NUMBER, 0));
        assertEquals(2, PreferenceStore.getInt(AdTimeKeys.THEME_NUMBER, 0));

        view = LockScreen.relock();
        assertEquals(View.GONE, view.findViewById(R.id.red_circle).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.red_circle_theme).getVisibility());
    }

    @Test
    public void giftButtonSlidesInTheGiftAdAndCloseOrBackSlidesItOut() throws Exception {
        AppLockView view = LockScreen.lock();
        view.findViewById(R.id.img_gift).performClick();
        final AppsRecommdView panel = TestSupport.find(view, AppsRecommdView.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Sponsored appears in the panel once its ad has loaded. The ad threads are then allowed
        // to end before the panel is closed.
        TestSupport.waitUntil(() -> TestSupport.findText(panel, "Sponsored") != null);
        TestSupport.waitForAdThreadsToEnd();

        TestSupport.findText(panel, app.getString(R.string.close)).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        view.findViewById(R.id.img_gift).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With the panel open, Back closes only the panel. The lock view stays and no home
        // activity is started, unlike Back without the panel.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(LockScreen.view());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
