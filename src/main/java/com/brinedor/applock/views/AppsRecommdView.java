/*
 * A grey panel with a close button above a gift ad view. Building it registers the panel as
 * FacebookAdManager's gift listener and then asks for a gift ad; a loaded ad is bound to the ad
 * view and registered for taps. The close button only informs the RecommendListener, and onHide
 * only logs an event.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.ad.FacebookAdManager;
import com.brinedor.locker.Utils.EventLogger;
import com.facebook.ads.NativeAd;

/**
 * The gift panel: the gift ad from FacebookAdManager, and a close control.
 */
public class AppsRecommdView extends LinearLayout {

    public interface RecommendListener {
        void onStateChanged(boolean isFullScreen);
    }

    private RecommendListener recommendListener;
    final WallHomeAdView giftAdView;

    public AppsRecommdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF2F2F2);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendListener != null) {
                    // The panel does not hide itself; the listener, if set, must act on false.
                    recommendListener.onStateChanged(false);
                }
            }
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        giftAdView = new WallHomeAdView(context);
        addView(giftAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The listener is set before loadGiftAd, so a result delivered during that call still
        // reaches this panel.
        FacebookAdManager.getInstance().setGiftListener(new FacebookAdManager.GiftAdListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                giftAdView.bindFacebookAd(nativeAd);
                // Registering makes the ad view respond to taps as the ad.
                nativeAd.registerViewForInteraction(giftAdView);
            }

            @Override
            public void onAdClicked() {
            }
        });
        FacebookAdManager.getInstance().loadGiftAd(context);
    }

    public void setAppsRecommdListener(RecommendListener listener) {
        this.recommendListener = listener;
    }

    public void onHide() {
        EventLogger.logEvent("GiftPanel_hide");
    }
}
