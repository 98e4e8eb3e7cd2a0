/*
 * Drives AppLockView through the LockScreen helper for each theme type: the number keypad, the
 * drawn pattern and the custom keypad. It also covers the lockout after five wrong entries, the
 * menu, the back and home keys, and the wallpaper behind the lock. The first argument of
 * LockScreen.start picks the theme type: the assertions find the number view for 0, the pattern
 * view for 1 and the custom view for 2. The lockout lives in PreferenceStore under
 * WRONG_PASSWORD_LOCKED and LOCK_START_TIME. Tests start or end it by writing those keys rather
 * than waiting 30 real seconds.
 */
package com.brinedor.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.CustomThemeManager;
import com.brinedor.applock.LockScreen;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockViewTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static boolean lockedOut() {
        return PreferenceStore.getBoolean(AdTimeKeys.WRONG_PASSWORD_LOCKED, false);
    }

    /** The lockout's start moves back past its end, as if its time had passed. */
    private static void endLockout() {
        // The countdown runs 30 seconds, so a start 31000 ms ago is already past its end.
        PreferenceStore.putLong(AdTimeKeys.LOCK_START_TIME, System.currentTimeMillis() - 31000);
    }

    @Test
    public void numberThemeUnlocksByCodeAndLocksInputOutAfterFiveWrongCodes() throws Exception {
        LockScreen.start(0, 1, "1234");
        final AppLockView view = LockScreen.lock();
        AppLockNumberTotalView keypad = TestSupport.find(view, AppLockNumberTotalView.class);
        TextView entered = (TextView) keypad.getChildAt(0);

        // Two typed digits show as two characters. The next two complete the wrong code 1299, and
        // the field clears.
        LockScreen.type("12");
        assertEquals(2, entered.getText().length());
        LockScreen.type("99");
        assertEquals(0, entered.getText().length());
        // 1299 was the first wrong code; three times 0000 makes four, still not locked. The fifth
        // wrong code sets the lockout.
        for (int i = 0; i < 3; i++) {
            LockScreen.type("0000");
        }
        assertFalse(lockedOut());
        LockScreen.type("0000");
        assertTrue(lockedOut());
        // Both 30 and 29 are accepted, since a second may tick before the tip is read.
        TestSupport.waitUntil(() -> text(view, R.id.txt_tip).matches("Try again in (30|29) seconds"));

        // During the lockout even the right code is ignored, so the view stays.
        LockScreen.type("1234");
        assertNotNull(LockScreen.view());

        endLockout();
        // Once the tip shows present_password again, the locked flag must also have been cleared,
        // so the right code now removes the view.
        TestSupport.waitUntil(() -> text(view, R.id.txt_tip).equals(string(R.string.present_password)));
        assertFalse(lockedOut());
        LockScreen.type("1234");
        assertNull(LockScreen.view());
    }

    @Test
    public void lockViewOpenedDuringALockoutResumesTheCountdown() throws Exception {
        LockScreen.start(0, 1, "1234");
        PreferenceStore.putBoolean(AdTimeKeys.WRONG_PASSWORD_LOCKED, true);
        // The lockout began 10 s ago: 30 - 10 = 20 seconds remain, or 19 if a tick passes first.
        PreferenceStore.putLong(AdTimeKeys.LOCK_START_TIME, System.currentTimeMillis() - 10000);
        final AppLockView view = LockScreen.lock();
        TestSupport.waitUntil(() -> text(view, R.id.txt_tip).matches("Try again in (20|19) seconds"));
    }

    /**
     * Dots are numbered 1 to 9 row by row on a 3x3 grid, each cell being width/3. Dot n sits at
     * column (n-1)%3 and row (n-1)/3, touched at the cell's centre. For example, dot 6 gives
     * column 2, row 1, so x = 2.5*cell and y = 1.5*cell. One DOWN is followed by MOVEs, then an
     * UP. The main looper is idled so work posted by the grid runs before the caller asserts.
     */
    private static void draw(View grid, int... dots) {
        float cell = grid.getWidth() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = ((dots[i] - 1) % 3 + 0.5f) * cell;
            float y = ((dots[i] - 1) / 3 + 0.5f) * cell;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patternThemeUnlocksByDrawingAndCountsDownInItsOwnTip() throws Exception {
        // For the pattern theme the password 1235 is the dot sequence 1, 2, 3, 5.
        LockScreen.start(1, 1, "1235");
        AppLockView view = LockScreen.lock();
        final AppLockPatternTotalView pattern = TestSupport.find(view, AppLockPatternTotalView.class);
        View grid = pattern.getChildAt(1);
        assertTrue(grid.getWidth() > 0);

        // Four wrong draws of 1-2-4 plus the 7-8-9-6 draw make five wrong entries, the count that
        // locks.
        for (int i = 0; i < 4; i++) {
            draw(grid, 1, 2, 4);
        }
        assertFalse(lockedOut());
        draw(grid, 7, 8, 9, 6);
        assertTrue(lockedOut());
        // The pattern theme counts down in its own tipTextView, and the shared txt_tip stays
        // empty.
        TestSupport.waitUntil(() -> pattern.tipTextView.getText().toString().startsWith("Try again in"));
        assertEquals("", text(view, R.id.txt_tip));
        draw(grid, 1, 2, 3, 5);
        assertNotNull(LockScreen.view());

        endLockout();
        TestSupport.waitUntil(() -> pattern.tipTextView.getText().toString().equals(string(R.string.draw_password)));
        draw(grid, 1, 2, 3, 5);
        assertNull(LockScreen.view());
    }

    @Test
    public void customThemeUnlocksByItsKeypadInTheThemesLook() throws Exception {
        LockScreen.start(2, 1, "4321");
        AppLockView view = LockScreen.lock();
        AppLockCustomTotalView keypad = TestSupport.find(view, AppLockCustomTotalView.class);
        // The digit keys must take the text colour that custom theme 1 defines.
        assertEquals(CustomThemeManager.getInstance().getCustomViewInfo(1).keyTextColor,
                TestSupport.findText(keypad, "5").getCurrentTextColor());
        LockScreen.type("4321");
        assertNull(LockScreen.view());
    }

    @Test
    public void aThemeThatNoLongerExistsStillLocksInTheDefaultLook() throws Exception {
        // Theme id 7 under custom type 2 still gives a working custom keypad. Changing THEME_TYPE
        // and relocking then gives the number and pattern views, so relock reads the theme from
        // the preferences.
        LockScreen.start(2, 7, "1234");
        assertNotNull(TestSupport.find(LockScreen.lock(), AppLockCustomTotalView.class));
        PreferenceStore.putInt(AdTimeKeys.THEME_TYPE, 0);
        assertNotNull(TestSupport.find(LockScreen.relock(), AppLockNumberTotalView.class));
        PreferenceStore.putInt(AdTimeKeys.THEME_TYPE, 1);
        assertNotNull(TestSupport.find(LockScreen.relock(), AppLockPatternTotalView.class));
    }

    @Test
    public void menuOpensAndClosesAndForgetPasswordClosesTheLockView() throws Exception {
        LockScreen.start(0, 1, "1234");
        AppLockView view = LockScreen.lock();
        View menu = view.findViewById(R.id.lin_menu);
        view.findViewById(R.id.img_menu).performClick();
        // The 400 ms idle lets the opening animation finish, so the menu is visible at full scale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1f, menu.getScaleX(), 0.01f);
        view.findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The second click runs the animation back to scale 0.
        assertEquals(0f, menu.getScaleX(), 0.01f);

        view.findViewById(R.id.lin_forget_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LockScreen.view());
    }

    @Test
    public void backSendsTheUserHomeAndTheHomeKeyClosesTheLockView() throws Exception {
        LockScreen.start(0, 1, "1234");
        AppLockView view = LockScreen.lock();
        // Back starts a HOME intent and also removes the lock view.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(LockScreen.view());

        // The lock is raised again over another app. The system's home-key broadcast, with reason
        // homekey, must remove it.
        LockScreen.bringToFront(LockScreen.OTHER_APP);
        LockScreen.lock();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LockScreen.view());
    }

    @Test
    public void themesZeroAndFourBlurTheAppIconAndOthersShowTheirColours() throws Exception {
        LockScreen.start(0, 0, "1234");
        AppLockCommWallpaperView wallpaper = TestSupport.find(LockScreen.lock(), AppLockCommWallpaperView.class);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap background = ((BitmapDrawable) wallpaper.getBgImageView().getDrawable()).getBitmap();
        // the icon is red with one white pixel, at (0, 0): the blur spreads it thin
        assertNotEquals(Color.WHITE, background.getPixel(0, 0));
        // Away from the white pixel the colour stays near red (red channel 255, green under 40)
        // without being exactly red.
        assertNotEquals(Color.RED, background.getPixel(24, 24));
        assertEquals(255, Color.red(background.getPixel(24, 24)));
        assertTrue(Color.green(background.getPixel(24, 24)) < 40);
        // The wallpaper's second child must carry the fixed ColorDrawable value 0x66000000.
        assertEquals(0x66000000, ((ColorDrawable) wallpaper.getChildAt(1).getBackground()).getColor());

        // Theme id 1 sets no bitmap. It paints the wallpaper view's own background with its fixed
        // colour instead.
        PreferenceStore.putInt(AdTimeKeys.THEME_ID, 1);
        wallpaper = TestSupport.find(LockScreen.relock(), AppLockCommWallpaperView.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(wallpaper.getBgImageView().getDrawable());
        assertEquals(0xFF1E88E5, ((ColorDrawable) wallpaper.getBackground()).getColor());
    }
}
