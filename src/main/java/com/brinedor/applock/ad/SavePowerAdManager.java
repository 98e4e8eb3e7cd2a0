/*
 * Supplies a cached or freshly loaded native ad for the power-saving screen and reports it through
 * a single SavePowerAdCallback. requestAd needs a network connection. It reuses nativeAd while its
 * load timestamp is within the configured window and it has not been clicked, and otherwise starts
 * loadNewAd. That load runs on a worker thread with its own Looper and posts its load, error and
 * click results to the main thread, where the clicked flag and SAVE_POWER_FB_AD_TIME are updated
 * before the listener is called. Results that arrive with no listener set are only logged, so
 * setListener must come before requestAd for the result to be received.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.b_2;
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
import java.util.Map;

/**
 * Use this as a single shared instance through getInstance, so every screen that requests the ad
 * shares one nativeAd and one listener.
 */
public class SavePowerAdManager {

    private static SavePowerAdManager instance = null;

    private final String fbTag = "SavePower_FB";
    /**
     * Public, and reassigned by loadNewAd when a request starts, so it can refer to an ad that has
     * not loaded yet.
     */
    public NativeAd nativeAd;

    private final String assistTag = "AssistAD_Fb";



    private final String wallTag = "SavePower_Wall_Ad_TYPE";


    private final String bdTag = "SavePower_BD";
    public b_2 bdAd;


    /**
     * True once the current ad is clicked, which stops requestAd from reusing it. Reset only when
     * a new ad loads.
     */
    private boolean clicked = false;

    /**
     * Records whether the latest requestAd served the cached ad rather than starting a load.
     */
    private boolean cached = false;

    private boolean loadPending = false;

    /**
     * Holds a single callback: setListener replaces any previous one, and every call site checks
     * for null.
     */
    private SavePowerAdCallback listener;


    /**
     * Wall-clock time when the latest load was started, used to report load latency in seconds.
     */
    private long requestTime = 0;

    private boolean loadFlag = false;


    /**
     * Creates the instance lazily. The check repeated inside the lock stops two racing threads
     * from each building one.
     */
    public static SavePowerAdManager getInstance(){
        if (instance==null){
            synchronized (SavePowerAdManager.class){
                if (instance==null){
                    instance = new SavePowerAdManager();
                }
            }
        }

        return instance;
    }


    /**
     * A null context returns before anything runs. Otherwise it sets up Fabric with Crashlytics,
     * logging a failure instead of throwing it, and then calls requestAd, which repeats that
     * setup.
     */
    public void init(final Context context){

        if (context==null){
            return;
        }

        try{
            Fabric.with(context, new Crashlytics());
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        requestAd(context);

    }



    public  void setListener(SavePowerAdCallback listener){
        this.listener = listener;
    }

    /**
     * Does nothing without a context or a network connection. Unlike the charge screen, there is
     * no Wi-Fi or country check.
     */
    public void requestAd(final Context context){

        if(context==null){
            return;
        }

        boolean connected =  TCommUtil.checkNetWorkConnection(context);

        if (!connected){
            return;
        }

        try{
            Fabric.with(context, new Crashlytics());
        }catch (Exception e){
            Crashlytics.logException(e);
        }



        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // Fallback window when no config is loaded. With 10, an ad stamped within that window that
        // is loaded and not clicked is rebound instead of requested again.
        int cacheTime = 10;

        if (configInfo!=null){
            cacheTime=configInfo.getaFBSavePowerCacheTime();
        }


        if(AdUtils.isWithinCacheTime(AdTimeKeys.SAVE_POWER_FB_AD_TIME, cacheTime, context)&& nativeAd!=null && nativeAd.isAdLoaded() && !clicked) {
            //在广告使用时 先检查是否含有缓存
            try {
                FlurryAgent.logEvent("SavePowerADLoadFromCache_获取缓存广告");
                EventLogger.logEvent("SavePowerADLoadFromCache_获取缓存广告");

                Map<String,String> params = new HashMap<String, String>();
                params.put("value","Event_Cache");
                FlurryAgent.logEvent(fbTag,params);
                EventLogger.logEvent(fbTag,params);

            } catch (Exception e) {
            }
            // The cached path reports through bindCachedAd at once on the calling thread, while a
            // fresh load reports later on the main thread.
            bindCachedAd(context);
            cached = true;
        }

        //加载广告
        else{
            cached=false;
            loadNewAd(context);
        }


        try {

            Map<String,String> params = new HashMap<String, String>();
            params.put("time",String.valueOf(cacheTime));
            FlurryAgent.logEvent("SavePowerConfig",params);
            EventLogger.logEvent("SavePowerConfig",params);
        }catch (Exception e){

        }

    }



    private void loadNewAd(final Context context){



        // nativeAd points to the new ad before it loads. That is why onAdLoaded compares against
        // it, to drop results from requests that a later call replaced.
        final NativeAd requestedAd = nativeAd = new NativeAd(context, "YOUR_SAVE_POWER_FB_PLACEMENT_ID");



        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    final Looper looper = Looper.myLooper();

                    Map<String,String> params = new HashMap<String, String>();
                    params.put("value","Event_Request");
                    FlurryAgent.logEvent(fbTag,params);
                    EventLogger.logEvent(fbTag,params);




                    //设置监听
                    requestedAd.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError error) {
                            // Quits the loop so the worker thread ends. The error is then handed
                            // to the listener on the main thread.
                            looper.quit();
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (listener!=null){
                                            listener.onAdError();
                                        }

                                        Map<String,String> params = new HashMap<String, String>();
                                        params.put("value","Event_Failed");
                                        FlurryAgent.logEvent(fbTag,params);
                                        EventLogger.logEvent(fbTag,params);

                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                        @Override
                        public void onAdLoaded(Ad ad) {
                           looper.quit();
                           {
                               // A later loadNewAd replaced nativeAd, so this result is logged as
                               // a mismatch and never given to the listener.
                               if (ad!=nativeAd){
                                   FlurryAgent.logEvent("SavePowerAdViewNativeAdDif_广告对象不一致");
                                   EventLogger.logEvent("SavePowerAdViewNativeAdDif_广告对象不一致");
                               }else{
                                   new Handler(context.getMainLooper()).post(new Runnable() {
                                       @Override
                                       public void run() {
                                           try {
                                               // Clears the click flag and stamps the load time
                                               // that requestAd measures freshness from, then
                                               // notifies the listener with this ad and bdAd.
                                               clicked = false;
                                               PreferenceStore.putLong(AdTimeKeys.SAVE_POWER_FB_AD_TIME, Calendar.getInstance().getTimeInMillis());
                                               if (listener!=null){
                                                   listener.onAdLoaded(requestedAd,bdAd);
                                               }
                                               Map<String,String> params = new HashMap<String, String>();
                                               params.put("value","Event_Loaded");
                                               FlurryAgent.logEvent(fbTag,params);
                                               EventLogger.logEvent(fbTag,params);

                                               //请求fb时间统计
                                               long nowTime = Calendar.getInstance().getTimeInMillis();
                                               // Whole seconds from the request to this main-thread
                                               // callback, truncated by integer division; for
                                               // example, 2,700 ms gives 2.
                                               long timePace = (nowTime - requestTime)/1000;


                                               Map<String,String> resTime = new HashMap<String, String>();
                                               resTime.put("value", String.valueOf(timePace));
                                               FlurryAgent.logEvent("ResTimeForFB_请求FB时间",resTime);
                                               EventLogger.logEvent("ResTimeForFB_请求FB时间",resTime);

                                           } catch (Exception e) {
                                           }

                                       }
                                   });

                               }

                            }


                        }
                        @Override
                        public void onAdClicked(Ad ad) {

                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Marks the ad as used, so the next requestAd loads a new
                                        // one instead of rebinding this ad.
                                        clicked = true;

                                        if (listener!=null){
                                            listener.onAdClicked();
                                        }

                                        FlurryAgent.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                                        EventLogger.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                    });


                    requestedAd.loadAd();
                    // Stamped on this worker thread after loadAd returns and before the loop
                    // starts. The latency figure in onAdLoaded is measured from this value.
                    requestTime = Calendar.getInstance().getTimeInMillis();
                    // Keeps this thread running to serve its looper until the load's result quits it.
                    Looper.loop();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    /**
     * Requires nativeAd to be non-null and loaded, as requestAd checks. Replaces the listener from
     * loadNewAd so clicks on the reused ad still mark it clicked and reach the callback on the
     * main thread. Error and load events are ignored because the ad has already loaded.
     */
    private void bindCachedAd(final Context context){


        nativeAd.setAdListener(new AdListener() {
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

                            clicked = true;

                            if (listener!=null){
                                listener.onAdClicked();
                            }

                            FlurryAgent.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                            EventLogger.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                        } catch (Exception e) {
                        }

                    }
                });

            }
        });



        // Delivers at once on the caller's thread, passing bdAd along as the load path does.
        if (listener!=null){
            listener.onAdLoaded(nativeAd,bdAd);
        }

    }


    /**
     * May return null before any request, or an ad that is still loading.
     */
    public NativeAd getNativeAd(){

        return nativeAd;

    }


    public b_2 getBdAd(){

        return  bdAd;

    }


    /**
     * Receives the results of requestAd: onAdLoaded for both fresh and cached ads, onAdClicked on
     * a click, and onAdError when a fresh load fails. Cached delivery runs on the caller's thread
     * and all other calls on the main thread.
     */
    public interface SavePowerAdCallback{

        public void onAdLoaded(NativeAd fbAd,b_2 bdAd);
        public void onAdClicked();
        public void onAdError();

    }

}
