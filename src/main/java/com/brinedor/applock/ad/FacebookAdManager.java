/*
 * Loads three Facebook native ads (theme detail, clean memory and gift) and hands each result back
 * on the main thread. Each load stores its new NativeAd in a field before starting a short-lived
 * thread with its own Looper. That thread attaches a listener, calls loadAd() and loops until the
 * load succeeds or fails. When the load succeeds, the returned ad is compared with the field, so a
 * result from an older request that a newer one has replaced is only logged. Theme-detail results
 * are broadcast on EventBus under its tag, while clean-memory and gift results go to the listener
 * set for them. Clean memory first tries to reuse the wall ad held by FacebookAdManager2 while
 * that ad is still fresh.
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
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.common.AdTimeKeys;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class FacebookAdManager {
    /**
     * Event names for Flurry and EventLogger; the theme-details tag is also the EventBus
     * receiveName that subscribers match on.
     */
    private final String cleanMemoryTag = "CleanMemoryAd_FB";
    private final String giftTag = "GiftAd_FB";
    private final String themeDetailsTag = "ThemeDetails_FB";
    private final String mainActivityTag = "MainActicity_FB";
    /**
     * Read on the main thread at the moment each result is delivered, not when the load starts, so
     * changing or clearing a listener also changes where an in-flight load reports.
     */
    private CleanMemoryAdListener cleanMemoryListener;
    private GiftAdListener giftListener;
    /**
     * Each holds the latest request for its slot and is reassigned at the start of every load.
     * onAdLoaded compares the returned ad against it.
     */
    private NativeAd cleanMemoryAd;
    private NativeAd giftAd;
    private NativeAd themeDetailAd;
    private InterstitialAd interstitialAd;
    /**
     * Shared instance created on first getInstance() call.
     */
    private static FacebookAdManager instance = null;

    public FacebookAdManager() {}

    /**
     * Returns the latest theme-detail request, which may still be loading or may have failed;
     * subscribers that receive a type 1 message read the loaded ad from here.
     */
    public NativeAd getThemeDetailAd() {
        return themeDetailAd;
    }

    public void setCleanMemoryListener(CleanMemoryAdListener aListener) {
        cleanMemoryListener = aListener;
    }
    public void setGiftListener(GiftAdListener aListener){
        giftListener = aListener;
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * creating an instance.
     */
    public static FacebookAdManager getInstance() {
        if (instance == null) {
            synchronized (FacebookAdManager.class) {
                if (instance == null) {
                    instance = new FacebookAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing unless an interstitial exists and has finished loading.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Starts an asynchronous theme-detail load, but only when AdUtils.isAdLoadAllowed agrees. The
     * outcome is sent only as an EventBus message, never through a listener.
     */
    public void loadThemeDetailAd(final Context context) {
        if (context != null && AdUtils.isAdLoadAllowed(context)) {
            try {
                // Crashlytics is set up before this method logs anything to it. A setup failure is
                // logged and the load still goes ahead.
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // Instantiate a NativeAd object.
            final NativeAd requestedAd = themeDetailAd = new NativeAd(context, "YOUR_PLACEMENT_ID_THEME_DETAILS");

            // Each request gets its own thread with a Looper, because Handlers and ad callbacks
            // need a prepared looper. Looper.loop() keeps the thread alive to receive those
            // callbacks, until the load's result quits it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // prepare() must run before myLooper(), which would otherwise return null;
                        // a fresh thread is used each time because prepare() fails on a thread
                        // that already has a Looper.
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();

                        HashMap<String, String> tempmap = new HashMap<String, String>();
                        tempmap.put("value", "Event_Request");
                        FlurryAgent.logEvent(themeDetailsTag, tempmap);
                        EventLogger.logEvent(themeDetailsTag, tempmap);

                        // The listener is attached before loadAd() so that no result can arrive
                        // without a handler.
                        requestedAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                // Quitting ends Looper.loop() below and lets the thread finish;
                                // the follow-up work is posted to the main looper, so it still
                                // runs after this looper stops.
                                looper.quit();
                                // Ad error callback
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MessageEventBus msg = new MessageEventBus();
                                            msg.receiveName = themeDetailsTag;
                                            msg.type = 2; // load failed
                                            EventBus.getDefault().post(msg);

                                            HashMap<String, String> tempmap = new HashMap<String, String>();
                                            tempmap.put("value", "Event_Failed");
                                            FlurryAgent.logEvent(themeDetailsTag, tempmap);
                                            EventLogger.logEvent(themeDetailsTag, tempmap);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                looper.quit();
                                // themeDetailAd is reassigned on every call, so it points at the
                                // newest request. For example, if load A starts and then load B
                                // starts, A's success finds the field holding B and is only
                                // logged, while B's success is posted as type 1.
                                if (ad != themeDetailAd) {
                                    FlurryAgent.logEvent("ThemeDetailAdDif_广告对象不一致");
                                    EventLogger.logEvent("ThemeDetailAdDif_广告对象不一致");
                                } else {
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                MessageEventBus msg = new MessageEventBus();
                                                msg.receiveName = themeDetailsTag;
                                                msg.type = 1; // loaded
                                                EventBus.getDefault().post(msg);

                                                HashMap<String, String> tempmap = new HashMap<String, String>();
                                                tempmap.put("value", "Event_Loaded");
                                                FlurryAgent.logEvent(themeDetailsTag, tempmap);
                                                EventLogger.logEvent(themeDetailsTag, tempmap);

                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                                            MessageEventBus msg = new MessageEventBus();
                                            msg.receiveName = themeDetailsTag;
                                            msg.type = 3; // clicked
                                            EventBus.getDefault().post(msg);

                                            FlurryAgent.logEvent("ThemeDetailAdClick_点击内存广告");
                                            EventLogger.logEvent("ThemeDetailAdClick_点击内存广告");
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        });

                        // After loadAd(), Looper.loop() blocks this thread until onError or
                        // onAdLoaded quits the looper.
                        requestedAd.loadAd();

                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike the other two loads, this one is gated only on network connectivity. When the wall ad
     * can be reused, it answers right away without starting a thread.
     */
    public void loadCleanMemoryAd(final Context context) {
        if (context != null && TCommUtil.checkNetWorkConnection(context)) {
            try {
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // use AppLock's wall ad when it is retrievable
            NativeAd adToShow = FacebookAdManager2.getInstance().getWallAd();

            // get cache time
            AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
            // 30 minutes applies only when no config is available; otherwise the config's wall
            // cache time is used.
            int cacheTimeMinutes = 30;
            if (configInfo != null) {
                cacheTimeMinutes = configInfo.getaWallCacheTime();
            }
            // All four conditions must hold for reuse. For example, with a 30-minute window, a
            // wall ad that loaded 20 minutes ago, is still loaded and was not clicked is reused;
            // if it loaded 40 minutes ago, or was clicked, a new clean-memory ad is requested
            // instead.
            if (AdUtils.isWithinCacheTime(AdTimeKeys.WALL_AD_LOADED_TIME, cacheTimeMinutes, context) && adToShow != null && adToShow.isAdLoaded() && !FacebookAdManager2.getInstance().isAdClicked()) {
                try {
                    FlurryAgent.logEvent("CleanMemoryUseAppLockAD_内存广告引用AppLock");
                    EventLogger.logEvent("CleanMemoryUseAppLockAD_内存广告引用AppLock");
                } catch (Throwable e) {
                }

                // On the reuse path the listener is called on the caller's own thread, not posted
                // to the main thread, and with isFromAppLockCache set to true.
                if (cleanMemoryListener != null) {
                    cleanMemoryListener.onAdLoaded(adToShow, true);
                }
            } else {

                // Instantiate a NativeAd object.
                final NativeAd requestedAd = cleanMemoryAd = new NativeAd(context, "YOUR_PLACEMENT_ID_CLEAN_MEMORY");

                // Same thread-and-looper pattern as the theme-detail load; results go to
                // cleanMemoryListener instead of EventBus.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();

                            HashMap<String, String> tempmap = new HashMap<String, String>();
                            tempmap.put("value", "Event_Request");
                            FlurryAgent.logEvent(cleanMemoryTag, tempmap);
                            EventLogger.logEvent(cleanMemoryTag, tempmap);

                            requestedAd.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError error) {
                                    looper.quit();
                                    // Ad error callback
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Failures reach only the listener; nothing is
                                                // posted on EventBus for this slot.
                                                if (cleanMemoryListener != null) {
                                                    cleanMemoryListener.onAdFailed();
                                                }

                                                HashMap<String, String> tempmap = new HashMap<String, String>();
                                                tempmap.put("value", "Event_Failed");
                                                FlurryAgent.logEvent(cleanMemoryTag, tempmap);
                                                EventLogger.logEvent(cleanMemoryTag, tempmap);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    looper.quit();
                                    // A success from a request that a later call has replaced is
                                    // only logged, and the listener is not told.
                                    if (ad != cleanMemoryAd) {
                                        FlurryAgent.logEvent("CleanMemoryAdDif_广告对象不一致");
                                        EventLogger.logEvent("CleanMemoryAdDif_广告对象不一致");
                                    } else {
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (cleanMemoryListener != null) {
                                                        // false marks a freshly loaded ad, as opposed to the
                                                        // reused wall ad passed with true.
                                                        cleanMemoryListener.onAdLoaded(requestedAd, false);
                                                    }

                                                    HashMap<String, String> tempmap = new HashMap<String, String>();
                                                    tempmap.put("value", "Event_Loaded");
                                                    FlurryAgent.logEvent(cleanMemoryTag, tempmap);
                                                    EventLogger.logEvent(cleanMemoryTag, tempmap);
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


                                                if (cleanMemoryListener != null) {
                                                    // Clicks are forwarded to the listener on the main
                                                    // thread, whether or not the listener has shown the
                                                    // ad yet.
                                                    cleanMemoryListener.onAdClicked();
                                                }
                                                FlurryAgent.logEvent("CleanMemoryAdClick_点击内存广告");
                                                EventLogger.logEvent("CleanMemoryAdClick_点击内存广告");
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
        }
    }

    /**
     * Gift load, gated on AdUtils.isAdLoadAllowed like the theme-detail load, but it reports to
     * giftListener. It has no cache or reuse step.
     */
    public void loadGiftAd(final Context context) {
        if (context != null && AdUtils.isAdLoadAllowed(context)) {
            try {
                Fabric.with(context, new Crashlytics());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // Instantiate a NativeAd object.
            final NativeAd requestedAd = giftAd = new NativeAd(context, "YOUR_PLACEMENT_ID_GIFT");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        final Looper looper = Looper.myLooper();

                        HashMap<String, String> tempmap = new HashMap<String, String>();
                        tempmap.put("value", "Event_Request");
                        FlurryAgent.logEvent(giftTag, tempmap);
                        EventLogger.logEvent(giftTag, tempmap);

                        requestedAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                looper.quit();
                                // Ad error callback
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (giftListener != null) {
                                                // Listener is told of the failure before the failure
                                                // event is logged.
                                                giftListener.onAdFailed();
                                            }
                                            HashMap<String, String> tempmap = new HashMap<String, String>();
                                            tempmap.put("value", "Event_Failed");
                                            FlurryAgent.logEvent(giftTag, tempmap);
                                            EventLogger.logEvent(giftTag, tempmap);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                looper.quit();
                                // Only the newest gift request may reach the listener; older
                                // successes are logged and dropped.
                                if (ad != giftAd) {
                                    FlurryAgent.logEvent("GiftAdDif_广告对象不一致");
                                    EventLogger.logEvent("GiftAdDif_广告对象不一致");
                                } else {
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (giftListener != null) {
                                                    // Passes requestedAd, which the check above has
                                                    // shown to be the same object as giftAd.
                                                    giftListener.onAdLoaded(requestedAd);
                                                }

                                                HashMap<String, String> tempmap = new HashMap<String, String>();
                                                tempmap.put("value", "Event_Loaded");
                                                FlurryAgent.logEvent(giftTag, tempmap);
                                                EventLogger.logEvent(giftTag, tempmap);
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
                                            if (giftListener != null) {
                                                giftListener.onAdClicked();
                                            }
                                            FlurryAgent.logEvent("GiftAdClick_点击礼物FB广告");
                                            EventLogger.logEvent("GiftAdClick_点击礼物F广告");
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        });

                        requestedAd.loadAd();

                        // Keeps the thread alive for callbacks until the result quits the looper.
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Callbacks for fresh loads arrive on the main thread. onAdLoaded can also be called straight
     * from loadCleanMemoryAd on the caller's thread when the wall ad is reused.
     */
    public interface CleanMemoryAdListener {
        void onAdFailed();

        void onAdLoaded(NativeAd nativeAd, boolean isFromAppLockCache);

        void onAdClicked();
    }
    /**
     * All three callbacks are posted to the main thread from the gift load's listener.
     */
    public interface GiftAdListener {
        void onAdFailed();

        void onAdLoaded(NativeAd nativeAd);

        void onAdClicked();
    }
}
