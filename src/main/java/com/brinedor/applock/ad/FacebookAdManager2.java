/*
 * Decides on each loadAds call whether receivers should show a Facebook native "wall" ad or a
 * "home" ad, and keeps the Facebook ad cached between calls. loadAds first gates on screen height
 * and on Wi-Fi or a configured country list. A persisted counter then chooses between showWallAd
 * and showHomeAd. showWallAd reuses the cached NativeAd, swaps in a preloaded one, or starts
 * loadWallAd. Loads run on short-lived looper threads and post their results to the main looper,
 * where adClicked, pendingAdReady and the load timestamp change; receivers learn what to display
 * through MessageEventBus posts (type 1 for a ready Facebook ad, 4 or 5 for the two home paths).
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
import java.util.Locale;

public class FacebookAdManager2 {
    private final String wallAndHomeTagFB = "LockAd_FB";
    private final String AssistTagFB = "AssistNewAD_Fb";
    private final String wallAndHomeTagAD = "LockViewAd_BD";
    private final String wallAndHomeTagAdmob = "LockViewAd_Admob";
    private final String AD_TYPE = "Wall_Ad_TYPE";
    /**
     * Single shared manager created lazily by getInstance, so every caller sees the same cached
     * ads and flags.
     */
    private static FacebookAdManager2 instance = null;
    /**
     * Facebook ad that receivers read through getWallAd; replaced either by loadWallAd or by a
     * finished preload that showWallAd promotes.
     */
    private NativeAd wallAd;
    /**
     * Ad fetched in the background while an older wallAd is still in use; it becomes wallAd only
     * after its load succeeds and pendingAdReady is set.
     */
    private NativeAd preloadAd;
    private b_2 bdAd;
    /**
     * Set when the user clicks the current wall ad and cleared when a new ad finishes loading;
     * showWallAd never reuses a clicked ad from cache.
     */
    private boolean adClicked = false;
    private boolean isAdShown = false;
    private boolean isAdLoading = false;
    private boolean loadedFromCache = false;
    private boolean isFbReady = false;
    private boolean isBdLoading = false;
    /**
     * Set on the main looper when a preload finishes; consumed by the next showWallAd, which moves
     * preloadAd into wallAd.
     */
    private boolean pendingAdReady = false;
    private boolean isPrefetched = false;
    /**
     * Milliseconds when loadWallAd issued its request; the load callback subtracts it to report
     * load duration.
     */
    private long requestStartTime = 0l;
    public FacebookAdManager2() {

    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating a manager.
     */
    public static FacebookAdManager2 getInstance() {
        if (instance == null) {
            synchronized (FacebookAdManager2.class) {
                if (instance == null) {
                    instance = new FacebookAdManager2();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing for a null context, for a screen height below 800, or when neither Wi-Fi nor a
     * country exemption applies; otherwise it picks the wall or home ad and updates the persisted
     * counter.
     */
    public void loadAds(final Context context) {


        if (context != null) {
            try {
                // Crashlytics is set up on every call, and a failure here is only logged, so ad
                // selection still proceeds.
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            boolean isWIFI = AdUtils.isWifiConnected(context);
            boolean isInstallFacebook = AdUtils.isAppInstalled(context, "com.facebook.katana");
            int screenHeight = AdUtils.getScreenHeight(context);
            int screenWidth = AdUtils.getScreenWidth(context);

            // Analytics is wrapped in try/catch so a logging failure cannot stop the ad request.
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("isWIFI", isWIFI ? "true" : "false");
                map.put("isInstallFacebook", isInstallFacebook ? "true" : "false");
                map.put("screenHeight", String.valueOf(screenHeight));
                map.put("screenWidth", String.valueOf(screenWidth));
                FlurryAgent.logEvent("AppLockViewUser_AD_RequestInfo_广告请求用户状态", map);
                EventLogger.logEvent("AppLockViewUser_AD_RequestInfo_广告请求用户状态", map);
            } catch (Exception e) {

            }

            if (screenHeight >= 800) {

                // On a mobile connection, ads are only requested in the configured countries
                if (!isWIFI && TCommUtil.checkNetWorkConnection(context)) {

                    // The device locale's country is compared case-insensitively with each
                    // configured entry; for example "br" matches "BR". A match treats the mobile
                    // connection like Wi-Fi so the code below runs. A null or empty list, or no
                    // match, leaves isWIFI false and nothing is requested.
                    AppLockConfigInfo appLockConfigInfo = AppLockConfigManager.getInstance().getConfigInfo();

                    if (appLockConfigInfo != null && appLockConfigInfo.get3GAdCountry() != null && appLockConfigInfo.get3GAdCountry().size() > 0) {
                        String country = Locale.getDefault().getCountry();
                        for (int i = 0; i < appLockConfigInfo.get3GAdCountry().size(); i++) {
                            if (country.equalsIgnoreCase(appLockConfigInfo.get3GAdCountry().get(i))) {

                                isWIFI = true;
                                try {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("country", country);
                                    FlurryAgent.logEvent("3GRequestAd_3G请求广告", map);
                                    EventLogger.logEvent("3GRequestAd_3G请求广告", map);
                                } catch (Exception e) {

                                }
                                isWIFI = true;
                                // Stops at the first match, so a country listed twice is logged
                                // only once.
                                break;
                            }

                        }
                    }

                }
                if (isWIFI) {

                    // Falls back to 5 when no config is available.
                    int showFBNum = 5;
                    AppLockConfigInfo appLockConfigInfo = AppLockConfigManager.getInstance().getConfigInfo();
                    if (appLockConfigInfo == null) {
                        showFBNum = 5;
                    } else {
                        showFBNum = appLockConfigInfo.getShowFBNum();
                    }
                    // SHOW_FB_COUNT counts wall ads served in the current cycle. With showFBNum 5,
                    // counts 0 to 4 try the wall ad; at count 5 one home ad is shown and the count
                    // resets to 0.
                    int count = PreferenceStore.getInt(AdTimeKeys.SHOW_FB_COUNT, 0);
                    if (count < showFBNum) {
                        showWallAd(context);
                        // The count advances only when a wall ad is usable right now. After a
                        // cache branch in showWallAd, loadedFromCache is true. After a fresh load
                        // it is false, so unless isFbReady or isBdLoading is set, the home ad is
                        // shown as well, and loadWallAd posts its own type 1 event once the load
                        // finishes.
                        if (loadedFromCache || isFbReady || isBdLoading) {
                            try {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("Value", "FaceBook");
                                FlurryAgent.logEvent(AD_TYPE, map);
                                EventLogger.logEvent(AD_TYPE, map);

                            } catch (Throwable e) {

                            }

                            PreferenceStore.putInt(AdTimeKeys.SHOW_FB_COUNT, ++count);
                        } else {
                            showHomeAd(context);
                        }

                    } else {
                        // The limit has been reached: one home ad is served and the counter is
                        // reset so the next call starts a new cycle.
                        showHomeAd(context);

                        PreferenceStore.putInt(AdTimeKeys.SHOW_FB_COUNT, 0);
                    }

                    // Records the threshold actually used, including the default of 5.
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("value", String.valueOf(showFBNum));
                        FlurryAgent.logEvent("showFbNum", map);
                        EventLogger.logEvent("showFbNum", map);
                    } catch (Exception e) {

                    }
                }


            }

        }


    }

    /**
     * Chooses between the server-provided home ad (type 5) and the local fallback (type 4). The
     * cache window defaults to 30 when no config is available.
     */
    public void showHomeAd(Context context) {
        AppLockConfigInfo appLockConfigInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int HomeCahceTime = 0;
        if (appLockConfigInfo == null) {
            HomeCahceTime = 30;
        } else {
            HomeCahceTime = appLockConfigInfo.getaHomeCacheTime();
        }
        // The server path needs non-empty wall info from FotoAdStrategy and a previous request
        // time inside the cache window. Otherwise the strategy is refreshed and the local path is
        // used.
        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) &&
                AdUtils.isWithinCacheTime(AdTimeKeys.HOME_AD_REQUEST_TIME, HomeCahceTime, null)) {

            MessageEventBus eventBus = new MessageEventBus();
            eventBus.type = 5;
            eventBus.receiveName = "LockViewAd_FB";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "HomeServer");
                FlurryAgent.logEvent(AD_TYPE, map);
                EventLogger.logEvent(AD_TYPE, map);

            } catch (Throwable e) {

            }

        } else {
            // The refresh and the new timestamp happen only on Wi-Fi, so calls inside the window
            // afterwards can take the server branch. On mobile data the timestamp is left alone,
            // and the next call tries again.
            if (AdUtils.isWifiConnected(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(AppLockService.appContext);
                PreferenceStore.putLong(AdTimeKeys.HOME_AD_REQUEST_TIME,
                        Calendar.getInstance().getTimeInMillis());
            }
            // Type 4 is posted whether or not a refresh was started.
            MessageEventBus eventBus = new MessageEventBus();
            eventBus.type = 4;
            eventBus.receiveName = "LockViewAd_FB";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Local");
                FlurryAgent.logEvent(AD_TYPE, map);
                EventLogger.logEvent(AD_TYPE, map);

            } catch (Throwable e) {

            }

        }
        // Logs the cache window that was applied on this call.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Value", String.valueOf(HomeCahceTime));
            FlurryAgent.logEvent("HomeCahceTime", map);
            EventLogger.logEvent("HomeCahceTime", map);

        } catch (Throwable e) {

        }
    }


    /**
     * Serves the Facebook wall ad with a two-tier cache. Inside the configured window the ad is
     * reused as is. Up to 180 it is reused while a replacement preloads. Otherwise a fresh load
     * starts, and loadedFromCache reports to loadAds which of these happened.
     */
    private void showWallAd(final Context context) {
        if (context != null) {
            // The swap comes first so the cache checks below look at the newly preloaded ad, whose
            // load time preloadAd has already stored.
            if (pendingAdReady) {
                wallAd = preloadAd;
                pendingAdReady = false;
            }
            int aWallCacheTime = 0;
            AppLockConfigInfo appLockConfigInfo = AppLockConfigManager.getInstance().getConfigInfo();
            if (appLockConfigInfo == null) {
                aWallCacheTime = 30;
            } else {
                aWallCacheTime = appLockConfigInfo.getaWallCacheTime();
            }

            // With aWallCacheTime 30, an unclicked ad loaded 10 units ago is reused with no new
            // request. Receivers are told through bindWallAdListener's type 1 post.
            if (AdUtils.isWithinCacheTime(AdTimeKeys.WALL_AD_LOADED_TIME, aWallCacheTime, context) && wallAd != null && wallAd.isAdLoaded() && !adClicked) {
                try {
                    FlurryAgent.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                    EventLogger.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Cache");
                    FlurryAgent.logEvent(wallAndHomeTagFB, map);
                    EventLogger.logEvent(wallAndHomeTagFB, map);
                } catch (Exception e) {

                }

                bindWallAdListener(context);
                loadedFromCache = true;
            } else if (AdUtils.isWithinCacheTime(AdTimeKeys.WALL_AD_LOADED_TIME, 180, context) && wallAd != null && wallAd.isAdLoaded() && !adClicked) {
                // Older cached ad is still shown, while a fresh one is preloaded
                try {
                    FlurryAgent.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                    EventLogger.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Cache");
                    FlurryAgent.logEvent(wallAndHomeTagFB, map);
                    EventLogger.logEvent(wallAndHomeTagFB, map);
                } catch (Exception e) {

                }
                // This branch is reached between aWallCacheTime and 180. With 30, an ad loaded 60
                // units ago is still shown while preloadAd fetches a replacement for the next
                // call. When aWallCacheTime is 180 or more, the first branch already covers this
                // range.
                bindWallAdListener(context);
                loadedFromCache = true;
                preloadAd(context);
            } else {
                // No ad, an unloaded ad, a clicked ad or one older than 180 all lead here;
                // loadedFromCache false tells loadAds nothing is ready yet.
                loadedFromCache = false;
                loadWallAd(context);
            }

            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("time", String.valueOf(aWallCacheTime));
                FlurryAgent.logEvent("Config", map);
                EventLogger.logEvent("Config", map);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each call creates a new NativeAd and overwrites preloadAd, so only the most recent request
     * can be promoted.
     */
    private void preloadAd(final Context context) {
        final NativeAd requestedAd = preloadAd = new NativeAd(context, "YOUR_FB_PLACEMENT_ID");

        // The request runs on its own thread with a prepared Looper so the SDK has a looper to
        // deliver callbacks on, until the load's result quits it. The callbacks then post to the
        // main looper, so the shared flags are only changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(AssistTagFB, map);
                    EventLogger.logEvent(AssistTagFB, map);

                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Quitting ends Looper.loop below, which lets this thread finish after
                            // the single result.
                            looper.quit();

                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("value", "Event_Failed");
                                        FlurryAgent.logEvent(AssistTagFB, map);
                                        EventLogger.logEvent(AssistTagFB, map);
                                    } catch (Exception e) {

                                    }
                                }
                            });

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quit();
                            // If a later preloadAd call has replaced the field, this stale result
                            // is only logged and never promoted.
                            if (ad != preloadAd) {
                                FlurryAgent.logEvent("AssistNativeAdDif_广告对象不一致");
                                EventLogger.logEvent("AssistNativeAdDif_广告对象不一致");
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Clearing adClicked lets showWallAd treat the
                                            // promoted ad as reusable. The new timestamp restarts
                                            // both cache windows.
                                            adClicked = false;
                                            pendingAdReady = true;
                                            PreferenceStore.putLong(AdTimeKeys.WALL_AD_LOADED_TIME, Calendar.getInstance().getTimeInMillis());

                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("value", "Event_Loaded");
                                            FlurryAgent.logEvent(AssistTagFB, map);
                                            EventLogger.logEvent(AssistTagFB, map);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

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
     * Starts a fresh wall ad request that replaces wallAd at once, so getWallAd returns the
     * unloaded ad until the load completes.
     */
    private void loadWallAd(final Context context) {
        final NativeAd requestedAd = wallAd = new NativeAd(context, "YOUR_FB_PLACEMENT_ID");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Request");
                    FlurryAgent.logEvent(wallAndHomeTagFB, map);
                    EventLogger.logEvent(wallAndHomeTagFB, map);

                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            looper.quit();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("value", "Event_Failed");
                                        FlurryAgent.logEvent(wallAndHomeTagFB, map);
                                        EventLogger.logEvent(wallAndHomeTagFB, map);
                                    } catch (Exception e) {

                                    }
                                }
                            });

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quit();
                            // The identity check drops results for an ad that is no longer wallAd,
                            // for example after a newer loadWallAd call or a promotion in
                            // showWallAd.
                            if (ad != wallAd) {
                                FlurryAgent.logEvent("AppLockViewNativeAdDif_广告对象不一致");
                                EventLogger.logEvent("AppLockViewNativeAdDif_广告对象不一致");
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            adClicked = false;
                                            PreferenceStore.putLong(AdTimeKeys.WALL_AD_LOADED_TIME, Calendar.getInstance().getTimeInMillis());

                                            // Type 1 tells receivers that getWallAd now returns a
                                            // loaded ad.
                                            MessageEventBus eventBus = new MessageEventBus();
                                            eventBus.receiveName = "LockViewAd_FB";
                                            eventBus.type = 1;
                                            EventBus.getDefault().post(eventBus);

                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("value", "Event_Loaded");
                                            FlurryAgent.logEvent(wallAndHomeTagFB, map);
                                            EventLogger.logEvent(wallAndHomeTagFB, map);
                                            // Integer division gives whole seconds, so a 2,700 ms
                                            // load is reported as 2.
                                            long fbLoadedTime = (Calendar.getInstance().getTimeInMillis() - requestStartTime) / 1000;

                                            map = new HashMap<String, String>();
                                            map.put("value", String.valueOf(fbLoadedTime));
                                            FlurryAgent.logEvent("ResTimeForFB_请求FB时间", map);
                                            EventLogger.logEvent("ResTimeForFB_请求FB时间", map);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // A click marks the ad as used, so the next showWallAd skips the cache
                            // and loads or promotes another ad.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        adClicked = true;
                                        FlurryAgent.logEvent("AppLockViewClick_悬浮窗点击广告");
                                        EventLogger.logEvent("AppLockViewClick_悬浮窗点击广告");
                                    } catch (Exception e) {

                                    }
                                }
                            });

                        }
                    });
                    requestedAd.loadAd();
                    // The start time is recorded on this thread just after loadAd returns.
                    requestStartTime = Calendar.getInstance().getTimeInMillis();

                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Callers reach this only after checking that wallAd is non-null and loaded. The load listener
     * is replaced by one that keeps only click tracking. onError and onAdLoaded are left empty
     * because the ad is already loaded.
     */
    private void bindWallAdListener(final Context context) {
        wallAd.setAdListener(new AdListener() {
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
                        try {
                            adClicked = true;
                            FlurryAgent.logEvent("AppLockViewClick_悬浮窗点击广告");
                            EventLogger.logEvent("AppLockViewClick_悬浮窗点击广告");
                        } catch (Exception e) {

                        }
                    }
                });

            }
        });

        // Posted immediately, because a cached ad needs no load callback before it can be
        // displayed.
        MessageEventBus eventBus = new MessageEventBus();
        eventBus.receiveName = "LockViewAd_FB";
        eventBus.type = 1;
        EventBus.getDefault().post(eventBus);
    }

    /**
     * May be null before the first load, or an unloaded ad while a loadWallAd request is in
     * flight.
     */
    public NativeAd getWallAd() {
        return wallAd;
    }

    /**
     * Reflects clicks on both freshly loaded and cached ads, since both listeners set it on the
     * main looper.
     */
    public boolean isAdClicked() {
        return adClicked;
    }

    public b_2 getBdAd() {
        return bdAd;
    }

}
