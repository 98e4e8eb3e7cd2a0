/*
 * Follows the lock view through the LockScreen helper. There is no view while another app is in
 * front, and there is a view with a red icon on locking. Typing "1234" removes it, and it stays
 * away when the locked app returns. After another app has been in front, locking shows it again.
 */
package com.brinedor.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.views.AppLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    @Before
    public void setUp() throws Exception {
        // Resets the ad and config singletons first, so each test starts from a new app state.
        TestSupport.freshStart();
        LockScreen.start(0, 1, "1234");
    }

    @Test
    public void lockedAppGetsTheLockViewWithItsIconUntilUnlocked() throws Exception {
        LockScreen.bringToFront(LockScreen.OTHER_APP);
        assertNull(LockScreen.view());

        AppLockView view = LockScreen.lock();
        ImageView icon = view.findViewById(R.id.img_app_icon);
        Bitmap shown = ((BitmapDrawable) icon.getBackground()).getBitmap();
        // Reads a pixel of the icon's bitmap, so the check covers the image itself and not only
        // that one is set.
        assertEquals(Color.RED, shown.getPixel(10, 10));

        LockScreen.type("1234");
        assertNull(LockScreen.view());
        LockScreen.bringToFront(LockScreen.LOCKED_APP);
        assertNull(LockScreen.view());

        LockScreen.bringToFront(LockScreen.OTHER_APP);
        assertNotNull(LockScreen.lock());
    }
}
