/*
 * Keeps one Facebook native ad for the main wall and refreshes the wall strategy info, reporting
 * both through EventBus. initialize() checks the network, then either reuses the current ad or
 * requests a new one on a looper thread, then asks refreshWallAd() whether the strategy info is
 * still cached. The ad is reused only if it is loaded, unclicked and younger than a fixed 30
 * minutes. A click on the ad sets adClicked from a main-thread callback, which forces the next
 * initialize() to request a new ad. Both the reuse path and a successful load post a type 1
 * message under the Facebook tag.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.b_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.config.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Main wall ad manager.
 */
public class MainWallAdManager {
    /**
     * Shared instance created on the first getInstance() call.
     */
    private static MainWallAdManager instance = null;

    private final String facebookTag = "MainWallAd_FB";
    private final String baiduTag = "MainWallAd_BD";
    private final String baiduUnionTag = "MainWallAd_BDU";

    /**
     * receiveName for the strategy messages of type 4 and 5 posted by refreshWallAd().
     */
    private final String mainWallTag = "MainWallAd";

    /**
     * Set to true by any click and back to false only by a fresh successful load; showOrLoadAd()
     * treats a clicked ad as unusable. It is written only on the main thread.
     */
    private boolean adClicked = false;

    /**
     * Latest requested ad. It is reassigned before its load starts, so getNativeAd() may return an
     * ad that is still loading.
     */
    private NativeAd mainWallAd;
    private b_2 duAd;
    private boolean requestPending = false;
    public MainWallAdManager() {

    }

    public static MainWallAdManager getInstance() {
        if (instance == null) {
            synchronized (MainWallAdManager.class) {
                if (instance == null) {
                    instance = new MainWallAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Sets up Crashlytics, then loads the ad and refreshes the strategy info, but only when the
     * network is connected.
     */
    public void initialize(final Context context) {
        if (context != null) {
            try {
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            if (TCommUtil.checkNetWorkConnection(context)) {
                showOrLoadAd(context);

                // Runs even when the ad came from the cache, so the strategy info is checked on
                // every connected initialize().
                refreshWallAd(context);
            }

        }
    }

    /**
     * Decides whether the wall strategy info is still fresh. The window comes from the config's
     * home cache time, or 30 minutes when there is no config. Example: cached info stamped 10
     * minutes ago with a 30-minute window posts type 5; stamped 45 minutes ago, it reloads and
     * posts type 4.
     */
    public void refreshWallAd(final Context context) {
        // get cache time
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int cacheTimeMinutes = 30;
        if (configInfo != null) {
            cacheTimeMinutes = configInfo.getaHomeCacheTime();
        }

        String mainWallCachedStr = FotoAdStrategy.getMadWallInfo();
        // Both must hold: the cached info string is non-empty and the strategy timestamp is inside
        // the window. The context passed to isWithinCacheTime here is null.
        if (!TextUtils.isEmpty(mainWallCachedStr) && AdUtils.isWithinCacheTime(AdTimeKeys.MAIN_WALL_STRATEGY_TIME, cacheTimeMinutes, null)) {
            MessageEventBus msg = new MessageEventBus();
            msg.type = 5; // wall info still cached
            msg.receiveName = mainWallTag;
            EventBus.getDefault().post(msg);
        } else {
            // save state
            if (AdUtils.isAdLoadAllowed(context)) {

                // The reload uses the service's application context, not the context passed in.
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(AppLockService.appContext);

                // The timestamp is written when the reload starts, not when it finishes. It is
                // written only when loading is allowed, yet type 4 below is posted either way.
                PreferenceStore.putLong(AdTimeKeys.MAIN_WALL_STRATEGY_TIME,
                        Calendar.getInstance().getTimeInMillis());
            }
            MessageEventBus msg = new MessageEventBus();
            msg.type = 4; // wall info refreshed
            msg.receiveName = mainWallTag;
            EventBus.getDefault().post(msg);
        }
    }

    private void showOrLoadAd(final Context context) {
        // A new ad is requested if any one holds: the last load is older than a fixed 30 minutes
        // (this check ignores the config), no ad exists, the ad is not loaded, or it was clicked.
        // Otherwise the cached ad is served.
        if (context != null) {
            // 1. get cache info
            if (!AdUtils.isWithinCacheTime(AdTimeKeys.MAIN_WALL_AD_TIME, 30, context) || mainWallAd == null ||
                    !mainWallAd.isAdLoaded() || adClicked) {
                requestFacebookAd(context);
            } else {
                try {
                    HashMap<String, String> tempmap = new HashMap<String, String>();
                    tempmap.put("value", "Event_Cache");
                    FlurryAgent.logEvent(facebookTag, tempmap);
                    EventLogger.logEvent(facebookTag, tempmap);
                } catch (Exception e) {

                }

                showCachedAd(context);
            }
        }

    }

    // 1. use facebook ad
    private void requestFacebookAd(final Context context) {
        // The field is replaced before the thread starts, so a success from any earlier request
        // now fails the identity check in onAdLoaded.
        final NativeAd requestedAd = mainWallAd = new NativeAd(context, "YOUR_PLACEMENT_ID_MAIN_WALL");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();

                    HashMap<String, String> tempmap = new HashMap<String, String>();
                    tempmap.put("value", "Event_Request");
                    FlurryAgent.logEvent(facebookTag, tempmap);
                    EventLogger.logEvent(facebookTag, tempmap);

                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // A failure is only logged. No EventBus message is posted and
                            // adClicked keeps its value, so the next initialize() tries again.
                            looper.quit();


                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        HashMap<String, String> tempmap = new HashMap<String, String>();
                                        tempmap.put("value", "Event_Failed");
                                        FlurryAgent.logEvent(facebookTag, tempmap);
                                        EventLogger.logEvent(facebookTag, tempmap);

                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quit();
                            // A success from a replaced request is dropped without logging or a
                            // message.
                            if (ad != mainWallAd) {
                                return;
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Clears the click flag and stamps MAIN_WALL_AD_TIME,
                                            // which starts the 30-minute window that
                                            // showOrLoadAd() checks.
                                            adClicked = false;

                                            PreferenceStore.putLong(AdTimeKeys.MAIN_WALL_AD_TIME,
                                                    Calendar.getInstance().getTimeInMillis());

                                            MessageEventBus msg = new MessageEventBus();
                                            msg.receiveName = facebookTag;
                                            msg.type = 1; // loaded
                                            EventBus.getDefault().post(msg);

                                            HashMap<String, String> tempmap = new HashMap<String, String>();
                                            tempmap.put("value", "Event_Loaded");
                                            FlurryAgent.logEvent(facebookTag, tempmap);
                                            EventLogger.logEvent(facebookTag, tempmap);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks the ad as used so that the next showOrLoadAd()
                                    // requests a new one.
                                    adClicked = true;
                                }
                            });


                        }
                    });

                    requestedAd.loadAd();

                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * use cached ad
     * @param context
     */
    private void showCachedAd(final Context context) {
        // Precondition: mainWallAd is non-null and loaded, which showOrLoadAd() checks first. The
        // listener is replaced only so that clicks still set adClicked; load and error callbacks
        // are empty because the ad has already loaded.
        mainWallAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adClicked = true;
                    }
                });

            }
        });

        // Posted on the caller's thread right away, with the same type 1 and receiveName as a
        // fresh load, so subscribers cannot tell the two apart.
        MessageEventBus msg = new MessageEventBus();
        msg.receiveName = facebookTag;
        msg.type = 1; // loaded
        EventBus.getDefault().post(msg);
    }

    public NativeAd getNativeAd() {
        return mainWallAd;
    }


    public b_2 getDuAd() {
        return duAd;
    }

}
