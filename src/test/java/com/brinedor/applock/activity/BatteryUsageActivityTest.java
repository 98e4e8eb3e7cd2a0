package com.brinedor.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.TestSupport;
import com.brinedor.applock.AppLockService;
import com.brinedor.locker.LockerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUsageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @Test
    public void launcherScreenOpensWithTheAppsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LockerApplication);
        assertSame(app, AppLockService.appContext);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BatteryUsageActivity.class.getName(), launch.getComponent().getClassName());

        BatteryUsageActivity activity = Robolectric.buildActivity(BatteryUsageActivity.class, launch).setup().get();
        Button saveButton = activity.findViewById(R.id.btn_savePower);
        assertEquals(activity.getString(R.string.save_power), saveButton.getText().toString());
    }
}
