/*
 * Keeps one Facebook native ad for the theme list and requests a new one when the current ad can
 * no longer be used. initialize() requests a new ad when any of these holds: the stored load time
 * falls outside the config's cache window, there is no ad, the ad is not loaded, or reloadPending
 * is set. A failure or a click sets reloadPending, and a successful load clears it and stamps the
 * load time. The listener hears only of failures and clicks. A successful load is recorded only in
 * the timestamp and flag, so callers read the ad through getNativeAd() and needsReload().
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.config.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.common.AdTimeKeys;
import com.brinedor.locker.common.PreferenceStore;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.HashMap;

public class ThemeListAdManager {
    private static ThemeListAdManager instance = null;

    /**
     * Event name used for every Flurry and EventLogger record of this ad.
     */
    private final String themeListTag = "ThemeListAd_FB";

    /**
     * Latest requested ad, reassigned before each load starts, so it may still be loading when
     * read.
     */
    private NativeAd themeListAd;
    /**
     * True after a failure or a click and false after a successful load. It is written only on the
     * main thread and forces the next initialize() to request a new ad.
     */
    private boolean reloadPending = false;
    private ThemeListAdListener listener;

    public ThemeListAdManager() {
    }

    public static ThemeListAdManager getInstance() {
        if (instance == null) {
            synchronized (ThemeListAdManager.class) {
                if (instance == null) {
                    instance = new ThemeListAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing without a context or a network connection. Crashlytics is set up before
     * anything is logged to it.
     */
    public void initialize(final Context context) {
        if (context != null) {
            try {
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            if (TCommUtil.checkNetWorkConnection(context)) {
                AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
                // 30 minutes applies only when there is no config; otherwise the config's theme
                // cache time is used.
                int cacheTimeMinutes = 30;
                if (configInfo != null) {
                    cacheTimeMinutes = configInfo.getaThemeCacheTime();
                }
                // 1. get cache info
                if (!AdUtils.isWithinCacheTime(AdTimeKeys.THEME_LIST_AD_TIME, cacheTimeMinutes, context) ||
                        themeListAd == null || !themeListAd.isAdLoaded() || reloadPending) {
                    // Example: with a 30-minute window and an ad loaded 10 minutes ago, nothing
                    // happens; if that ad has since been clicked, reloadPending forces a new
                    // request.
                    requestAd(context);
                }
            }
        }
    }

    private void requestAd(final Context context) {
        // Replacing the field here makes the identity check in onAdLoaded reject any earlier
        // request that is still in flight.
        final NativeAd requestedAd = themeListAd = new NativeAd(context, "YOUR_PLACEMENT_ID_THEME_LIST");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();

                    HashMap<String, String> tempmap = new HashMap<String, String>();
                    tempmap.put("value", "Event_Request");
                    FlurryAgent.logEvent(themeListTag, tempmap);
                    EventLogger.logEvent(themeListTag, tempmap);

                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Ends Looper.loop() so the thread can exit; the follow-up work runs
                            // on the main looper.
                            looper.quit();
                            // Ad error callback
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        if (listener != null) {
                                            listener.onAdFailed();
                                        }

                                        // Set after the listener runs, so the listener sees the
                                        // old value if it calls needsReload().
                                        reloadPending = true;

                                        HashMap<String, String> tempmap = new HashMap<String, String>();
                                        tempmap.put("value", "Event_Failed");
                                        FlurryAgent.logEvent(themeListTag, tempmap);
                                        EventLogger.logEvent(themeListTag, tempmap);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quit();
                            // An earlier request that was replaced is only logged. It does not
                            // update the timestamp or the flag.
                            if (ad != themeListAd) {
                                FlurryAgent.logEvent("ThemeListNativeAdDif_广告对象不一致");
                                EventLogger.logEvent("ThemeListNativeAdDif_广告对象不一致");
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The timestamp starts the cache window that
                                            // initialize() checks, and clearing the flag means the
                                            // next initialize() inside that window requests
                                            // nothing.
                                            PreferenceStore.putLong(AdTimeKeys.THEME_LIST_AD_TIME, Calendar.getInstance().getTimeInMillis());

                                            reloadPending = false;

                                            HashMap<String, String> tempmap = new HashMap<String, String>();
                                            tempmap.put("value", "Event_Loaded");
                                            FlurryAgent.logEvent(themeListTag, tempmap);
                                            EventLogger.logEvent(themeListTag, tempmap);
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
                                    try {
                                        // A clicked ad is treated as used, so the next
                                        // initialize() requests a new one even inside the cache
                                        // window.
                                        reloadPending=true;
                                        if (listener != null) {
                                            listener.onAdClicked();
                                        }
                                        FlurryAgent.logEvent("ThemeListAdClick_主题列表点击广告");
                                        EventLogger.logEvent("ThemeListAdClick_主题列表点击广告");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    });

                    requestedAd.loadAd();

                    // Blocks until the success or error callback quits the looper.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setListener(ThemeListAdListener listener) {
        this.listener = listener;
    }

    public NativeAd getNativeAd() {
        return themeListAd;
    }

    /**
     * True after a failure or a click until the next successful load.
     */
    public boolean needsReload() {
        return reloadPending;
    }

    /**
     * Both callbacks are posted to the main thread. There is no load callback, so callers check
     * getNativeAd() to find the loaded ad.
     */
    public interface ThemeListAdListener {
        void onAdFailed();

        void onAdClicked();
    }
}
