/*
 * Shows one native ad card that can be filled from either a Facebook NativeAd or a b_2 ad,
 * whichever the SavePowerAdManager singleton delivers. loadAd installs a callback on the manager
 * and then starts it. On a result, the callback binds the Facebook ad if it is loaded, or else the
 * b_2 ad if a() is true, records which one was bound in two flags, and reports to the outside
 * AdCallback. registerAdView must be called after a successful bind; it reads the flags to
 * register adContent with the matching ad.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.locker.applock.security.clean.master.R;

import com.duapps.ad.b_2;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.ad.SavePowerAdManager;
import com.brinedor.locker.Utils.EventLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class WallHomeAdView extends FrameLayout {

    RelativeLayout adContent;
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
    ImageView iconView;
    Button ctaButton;
    AdCallback listener;
    private NativeAd nativeAd;
    private b_2 baiduAd;
    /**
     * Event name used for the log of which ad was shown; the source goes in its "Value" parameter.
     */
    private final String adTypeKey = "ShortCut_Ad_TYPE";
    /**
     * At most one of the two flags is true at a time; loadAd's callback sets both on every result,
     * and registerAdView reads them.
     */
    private boolean facebookAdLoaded = false;
    private boolean baiduAdLoaded = false;

    public void setAdViewListener(AdCallback l) {
        listener = l;
    }


    public WallHomeAdView(Context context) {
        super(context);

        initView();
    }

    public WallHomeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad_after_clean, this, true);

        adContent = (RelativeLayout) this.findViewById(R.id.lin_ad_content);
        titleView = (TextView) this.findViewById(R.id.native_ad_title);
        bodyView = (TextView) this.findViewById(R.id.native_ad_body);
        imageView = (ImageView) this.findViewById(R.id.native_ad_img);
        iconView = (ImageView) this.findViewById(R.id.native_ad_icon);
        ctaButton = (Button) this.findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * Keeps the ad so registerAdView can register it later; binding alone does not make the card
     * clickable. Both images are cleared first so a reused view shows no stale picture while the
     * new ones download. Exceptions are printed and swallowed.
     */
    public void bindFacebookAd(NativeAd nativeAd) {

        try {
            this.nativeAd = nativeAd;
            imageView.setImageBitmap(null);
            iconView.setImageBitmap(null);

            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);

            FlurryAgent.logEvent("AD_AppLockView_Register_注册广告点击事件");
            EventLogger.logEvent("AD_AppLockView_Register_注册广告点击事件");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as bindFacebookAd but for the b_2 ad; text is set even when empty, and both
     * images load through Universal Image Loader.
     */
    public void bindBaiduAd(b_2 nativeAd) {

        try {
            this.baiduAd = nativeAd;
            imageView.setImageBitmap(null);
            iconView.setImageBitmap(null);

            ctaButton.setText(nativeAd.g());
            titleView.setText(nativeAd.c());
            bodyView.setText(nativeAd.d());

            ImageLoader.getInstance().displayImage(nativeAd.f(), imageView);
            ImageLoader.getInstance().displayImage(nativeAd.e(), iconView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadAd() {

        // The manager is a shared singleton, so this replaces any callback set earlier; it is set
        // before init so it is in place when loading starts.
        SavePowerAdManager.getInstance().setListener(new SavePowerAdManager.SavePowerAdCallback() {
            @Override
            public void onAdError() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(NativeAd fbNativeAd, b_2 baiduAd) {
                // The Facebook ad is chosen when both are usable. Setting the other flag to false
                // clears a previous result, so a later registerAdView cannot register the wrong
                // ad.
                if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
                    bindFacebookAd(fbNativeAd);
                    facebookAdLoaded = true;
                    baiduAdLoaded = false;
                    // Logging failures are swallowed so they cannot stop the listener call below.
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Value", "FaceBook");
                        FlurryAgent.logEvent(adTypeKey, params);
                        EventLogger.logEvent(adTypeKey, params);
                    } catch (Throwable t) {
                    }
                } else if (baiduAd != null && baiduAd.a()) {
                    bindBaiduAd(baiduAd);
                    baiduAdLoaded = true;
                    facebookAdLoaded = false;
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Value", "Baidu");
                        FlurryAgent.logEvent(adTypeKey, params);
                        EventLogger.logEvent(adTypeKey, params);
                    } catch (Throwable t) {
                    }
                } else {
                    // With neither ad usable, both flags are cleared, yet onAdLoaded below still
                    // fires; registerAdView will then register nothing.
                    baiduAdLoaded = false;
                    facebookAdLoaded = false;
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        SavePowerAdManager.getInstance().init(getContext());
    }


    public ImageView getNativeAdImg() {
        return imageView;
    }

    /**
     * Does nothing until a bind has set a flag and kept its ad, so call it after onAdLoaded. The
     * Facebook ad is checked first, matching the choice made in loadAd.
     */
    public void registerAdView() {

        if (adContent != null) {
            if (facebookAdLoaded && nativeAd != null) {
                nativeAd.registerViewForInteraction(adContent);
                EventLogger.logEvent("AD_Register_注册广告点击事件");
            } else if (baiduAdLoaded && baiduAd != null) {
                baiduAd.a(adContent);
                EventLogger.logEvent("AD_Register_注册广告点击事件");
            }
        }

    }

    /**
     * These callbacks are invoked from the manager's callback set in loadAd; onAdLoaded is also
     * called when no ad could be bound.
     */
    public interface AdCallback {

        void onAdFailed();

        void onAdLoaded();

        void onAdClicked();
    }
}
