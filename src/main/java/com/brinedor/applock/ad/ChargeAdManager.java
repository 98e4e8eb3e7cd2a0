/*
 * Decides whether and how to supply a native ad for the charge screen, then announces it to
 * subscribers through the default EventBus. fetchAd allows ads on Wi-Fi, or on any connection when
 * the device country is in the configured 3G list, and then hands off to loadAdWithCache. That
 * method reuses the current ad while it is fresh, keeps showing it while a second ad preloads once
 * it ages, or requests a new one. Each load runs on its own Looper thread and posts its result to
 * the main thread. The load timestamp in PreferenceStore and the adClicked and assetReady flags
 * are the state that ties these steps together.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.b_2;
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
import com.brinedor.locker.common.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Use this as a single shared instance through getInstance, so every caller sees the same cached
 * ads and flags.
 */
public class ChargeAdManager {

    private static ChargeAdManager instance = null;

    //Charge Screen Ad
    private final String fbAdTag = "ChargeFB_AD";
    /**
     * Ad handed to the charge screen. loadFbAd assigns it before the load finishes, and
     * loadAdWithCache may swap in assetAd, so an older reference held elsewhere can point to a
     * different object.
     */
    private NativeAd fbAd;

    private final String assetAdTag = "ChargeAssetFB_AD";
    /**
     * Second ad preloaded in the background while fbAd is still shown. It becomes visible only by
     * being copied into fbAd.
     */
    private NativeAd assetAd;


    //Baidu charge Ad
    private final String bdAdTag = "ChargeBD_AD";
    private b_2 bdAd;

    private boolean loadingFlag = false;

    /**
     * Set once the current fbAd is clicked. Both reuse branches in loadAdWithCache require it to
     * be false, so a clicked ad is not reused and a fresh request follows.
     */
    private boolean adClicked = false;

    /**
     * Set on the main thread when assetAd finishes loading, and cleared when loadAdWithCache
     * promotes it.
     */
    private boolean assetReady = false;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from building two instances.
     */
    public static ChargeAdManager getInstance(){
        if (instance==null){
            synchronized (ChargeAdManager.class){
                if (instance==null){
                    instance = new ChargeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without doing anything on a null context or when ads are not allowed. Nothing is
     * reported to the caller in either case.
     */
    public void fetchAd(Context context){
        if (context==null){
            return;
        }

        boolean adEnable = AdUtils.isWifiConnected(context);

        // Without Wi-Fi, ads are still allowed on a live connection if the default locale's
        // country matches any entry of the configured 3G list, ignoring case; for example, "BR"
        // matches an entry "br". Any exception in this check is swallowed and leaves ads disabled.
        if (!adEnable){
            try{
                boolean connected = TCommUtil.checkNetWorkConnection(context);
                if (connected){
                    AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
                    if (configInfo!=null && configInfo.get3GAdCountry()!=null && configInfo.get3GAdCountry().size()> 0){
                    String locale= Locale.getDefault().getCountry();
                        for (int i=0; i < configInfo.get3GAdCountry().size(); i++){
                            if (locale.equalsIgnoreCase(configInfo.get3GAdCountry().get(i))){
                                adEnable = true;
                                Map<String,String> params = new HashMap<String, String>();
                                params.put("country",locale);
                                FlurryAgent.logEvent("3GRequestCharAd_3G请求广告",params);
                                EventLogger.logEvent("3GRequestCharAd_3G请求广告",params);
                                // The first match is enough, so the request event is logged only
                                // once.
                                break;
                            }
                        }
                    }
                }
            }catch (Exception e){

            }

        }

        if (adEnable){
            loadAdWithCache(context);
        }
    }

    private void loadAdWithCache(Context context){

        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // Fallback freshness window, used only when no config is loaded. AdUtils.isWithinCacheTime
        // reads it in the same units as the 60*3 limit below.
        int cacheTime = 3;

        if (configInfo!=null){
            cacheTime=configInfo.getaFBCgCacheTime();
        }


        //预加载的备用广告已就绪时替换当前广告
        if (assetReady){
            // Promote the preloaded ad before the freshness checks so they evaluate it. Its load
            // already wrote CHARGE_FB_AD_TIME, so its window counts from that load, and the click
            // flag is cleared because this ad has not been clicked.
            fbAd = assetAd;
            assetReady = false;
            adClicked = false;
        }


        //如果距离上次请求时间在给定的缓存时间范围内且上次缓存广告存在
        if(AdUtils.isWithinCacheTime(AdTimeKeys.CHARGE_FB_AD_TIME, cacheTime, context)&& fbAd!=null && fbAd.isAdLoaded() && !adClicked) {
            //在广告使用时 先检查是否含有缓存
            showCachedAd();
        }

        //超出缓存周期重新加载新广告
        else if( AdUtils.isWithinCacheTime(AdTimeKeys.CHARGE_FB_AD_TIME, 60*3, context)&& fbAd!=null && fbAd.isAdLoaded() && !adClicked){
            // Second tier: the ad is older than cacheTime but within 60*3, so it is still shown
            // while loadAssetAd fetches a replacement for the next call. With cacheTime 3, an age
            // of 10 lands here and an age of 200 falls through to loadFbAd. If the configured
            // cacheTime is 180 or more, this tier is never reached.
            showCachedAd();
            loadAssetAd(context);
        }
        //加载广告
        else{
            // The ad is stale, missing, not loaded or clicked, so a fresh one is requested.
            // Subscribers are told only when it loads, not now.
            loadFbAd(context);
        }


        //flurry
        try {
            // Reports the cache window in effect for this call. Analytics failures are ignored so
            // they cannot stop the ad flow.
            Map<String,String> params = new HashMap<>();
            params.put("value", String.valueOf(cacheTime));
            FlurryAgent.logEvent("ChargeFBTime",params);
            EventLogger.logEvent("ChargeFBTime",params);

        }catch (Throwable e){

        }


    }

    private void loadAssetAd(final Context context){
        // The field is replaced at once, so a load still in flight for an earlier assetAd is
        // ignored by the identity check in onAdLoaded.
        final NativeAd requestedAd = assetAd = new NativeAd(context, "YOUR_CHARGE_FB_PLACEMENT_ID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The thread gets its own Looper and runs it after loadAd, so it stays alive
                    // to serve that looper until the load's result quits it.
                    Looper.prepare();
                    // Captured so the listener callbacks can stop this thread's loop.
                    final Looper looper = Looper.myLooper();
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("value","Event_Request");
                    FlurryAgent.logEvent(assetAdTag,params);
                    EventLogger.logEvent(assetAdTag,params);

                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Quitting first ends Looper.loop so the thread exits. The logging is
                            // then posted to the main thread.
                            looper.quit();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Map<String,String> params = new HashMap<String, String>();
                                        params.put("value","Event_Failed");
                                        FlurryAgent.logEvent(assetAdTag,params);
                                        EventLogger.logEvent(assetAdTag,params);

                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {
                            looper.quit();

                            // Only the newest asset request counts: if loadAssetAd ran twice, the
                            // first ad's late onAdLoaded fails this check and is dropped.
                            if (ad == assetAd) {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // No event is posted here. The preloaded ad waits
                                            // until the next loadAdWithCache promotes it, and the
                                            // timestamp write restarts the freshness window.
                                            assetReady = true;
                                            PreferenceStore.putLong(AdTimeKeys.CHARGE_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                                            Map<String,String> params = new HashMap<String, String>();
                                            params.put("value","Event_Loaded");
                                            FlurryAgent.logEvent(assetAdTag,params);
                                            EventLogger.logEvent(assetAdTag,params);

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

    private void loadFbAd(final Context context){

        // fbAd points to the new ad immediately, before it loads. The isAdLoaded checks in
        // loadAdWithCache keep an ad that is still loading from being shown.
        final NativeAd requestedAd = fbAd = new NativeAd(context, "YOUR_CHARGE_FB_PLACEMENT_ID");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives this worker thread its own message loop for the request. Looper.loop
                    // below keeps the thread alive until onError or onAdLoaded quits it.
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("value","Event_Request");
                    FlurryAgent.logEvent(fbAdTag,params);
                    EventLogger.logEvent(fbAdTag,params);

                    //设置监听
                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            looper.quit();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Map<String,String> params = new HashMap<String, String>();
                                        params.put("value","Event_Failed");
                                        FlurryAgent.logEvent(fbAdTag,params);
                                        EventLogger.logEvent(fbAdTag,params);

                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {
                                looper.quit();

                                // Results for an ad that has since been replaced are dropped, so a
                                // stale ad is never announced.
                                if (ad == fbAd) {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the main thread. It clears the click flag
                                            // for the new ad and stamps the load time that
                                            // loadAdWithCache measures age from. It then posts the
                                            // same event as showCachedAd, so subscribers display
                                            // fbAd.
                                            adClicked = false;
                                            PreferenceStore.putLong(AdTimeKeys.CHARGE_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                                            MessageEventBus messageEventBus = new MessageEventBus();
                                            messageEventBus.receiveName = "ChargeViewAd_FB";
                                            messageEventBus.type=1;
                                            EventBus.getDefault().post(messageEventBus);
                                            Map<String,String> params = new HashMap<String, String>();
                                            params.put("value","Event_Loaded");
                                            FlurryAgent.logEvent(fbAdTag,params);
                                            EventLogger.logEvent(fbAdTag,params);

                                        } catch (Exception e) {
                                        }

                                    }
                                });
                            }
                        }
                        @Override
                        public void onAdClicked(Ad ad) {

                            // Sets the click flag on the main thread. The next loadAdWithCache
                            // then skips both reuse branches and requests a new ad.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        adClicked = true;
                                    } catch (Exception e) {
                                    }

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
     * Requires fbAd to be non-null and loaded, which both callers check. Replaces the listener set
     * by loadFbAd so clicks on the reused ad still set adClicked, here directly on the callback
     * thread. It then notifies subscribers right away.
     */
    private void showCachedAd(){

        fbAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {

                adClicked = true;

            }
        });

        MessageEventBus messageEventBus = new MessageEventBus();
        messageEventBus.receiveName = "ChargeViewAd_FB";
        messageEventBus.type=1;
        EventBus.getDefault().post(messageEventBus);

        try {
            Map<String,String> params = new HashMap<String, String>();
            params.put("value","Event_Cache");
            FlurryAgent.logEvent(fbAdTag,params);
            EventLogger.logEvent(fbAdTag,params);

        } catch (Exception e) {
        }

    }





    public b_2 getBdAd(){
        return  bdAd;
    }

    /**
     * May return null before any request, or an ad that is still loading.
     */
    public NativeAd getFbAd(){
        return fbAd;
    }
}
