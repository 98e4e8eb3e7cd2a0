/*
 * Shows one Facebook native ad (title, body, cover image and call-to-action) for the theme list.
 * loadAd reuses the ad held by the ThemeListAdManager singleton when that ad is loaded, does not
 * need a reload and is within the configured cache window. Otherwise it only asks the manager to
 * initialize and binds nothing. bindAd fills the views from a NativeAd and registers the content
 * area for the ad's click handling.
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

import com.facebook.ads.NativeAd;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.config.AppLockConfigManager;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.locker.Utils.AdUtils;
import com.brinedor.locker.common.AdTimeKeys;

public class ThemeAdView extends FrameLayout {

    RelativeLayout adContent;
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
    Button ctaButton;
    AdViewListener listener;

    public void setAdViewListener(AdViewListener l) {
        listener = l;
    }


    public ThemeAdView(Context context) {
        super(context);

        initView();
    }

    public ThemeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_theme_ad, this, true);

        adContent = (RelativeLayout) this.findViewById(R.id.lin_ad_content);
        titleView = (TextView) this.findViewById(R.id.native_ad_title);
        bodyView = (TextView) this.findViewById(R.id.native_ad_body);
        imageView = (ImageView) this.findViewById(R.id.native_ad_img);
        ctaButton = (Button) this.findViewById(R.id.native_ad_call_to_action);

    }

    /**
     * The image is cleared first so a reused view does not keep the previous ad's cover while the
     * new one downloads. Any exception, including one from a null ad, is printed and swallowed,
     * which can leave the views partly filled.
     */
    public void bindAd(NativeAd nativeAd) {

        try {

            imageView.setImageBitmap(null);

            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);

            // Registering adContent makes the content area and its children respond as the ad's
            // clickable area, not just the button.
            nativeAd.registerViewForInteraction(adContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {

        // Fallback used when no config is available; otherwise the config's theme cache time
        // replaces it.
        int cacheTime = 30;
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            cacheTime = configInfo.getaThemeCacheTime();
        }

        // The expired-cache case and the missing or stale ad case both end in initialize with the
        // service's application context, and neither binds anything in this call.
        if (AdUtils.isWithinCacheTime(AdTimeKeys.THEME_LIST_AD_TIME, cacheTime, getContext())) {
            if (ThemeListAdManager.getInstance().getNativeAd() != null && ThemeListAdManager.getInstance().getNativeAd().isAdLoaded() && !ThemeListAdManager.getInstance().needsReload()) {
                bindAd(ThemeListAdManager.getInstance().getNativeAd());
            } else {
                ThemeListAdManager.getInstance().initialize(AppLockService.appContext);
            }
        } else {
            ThemeListAdManager.getInstance().initialize(AppLockService.appContext);
        }
    }


    public ImageView getNativeAdImg() {
        return imageView;
    }


    public interface AdViewListener {
    }
}
