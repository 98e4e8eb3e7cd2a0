/*
 * Sets up process-wide state when the app starts: it hands the application to AppLockService,
 * opens PreferenceStore and gives the image loader its default configuration, then starts
 * AppLockService.
 */
package com.brinedor.locker;

import android.app.Application;
import android.content.Intent;

import com.brinedor.applock.AppLockService;
import com.brinedor.locker.common.PreferenceStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LockerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLockService.appContext = this;
        // Must come before anything reads preferences, because PreferenceStore's getters use the
        // field set here.
        PreferenceStore.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        startService(new Intent(this, AppLockService.class));
    }
}
